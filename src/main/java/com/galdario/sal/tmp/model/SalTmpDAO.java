/*
 * Reads and writes a SalTmp and its child rows across BK_SAL_TMP and the BK_SAL_TMP_FILTER, _STD,
 * _INDEX, _VAR and _F tables, all joined on TMPID. Each public wrapper without a Connection
 * parameter opens a connection with admin authorization and turns off auto-commit. It then calls
 * the same-named overload that takes a Connection, and commits, or rolls back on any exception,
 * before closing. The Connection overloads build one DBRow per record and upsert it by first
 * looking the row up through BaseBO.getByIdentify, so several of them can share one transaction,
 * as saveTmp does. The clear methods delete a tmpid's child rows whose codes are absent from a
 * kept list; loadSalTmp rebuilds the whole object graph, and RemoveSalTmp deletes it along with
 * rows in related tables before dropping its data table.
 */
package com.galdario.sal.tmp.model;

import com.galdario.dbutil.UUID;
import com.galdario.sal.tmp.bean.SalTmp;
import com.galdario.sal.tmp.bean.SalTmpF;
import com.galdario.sal.tmp.bean.SalTmpFilter;
import com.galdario.sal.tmp.bean.SalTmpIndex;
import com.galdario.sal.tmp.bean.SalTmpStd;
import com.galdario.sal.tmp.bean.SalTmpVar;
import com.galdario.sal.util.ChangTargetUtil;
import com.galdario.sal.util.TableUtil;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.query.Query;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class SalTmpDAO{
	
	
	/**
	 * Builds a new DataBaseFactory with admin authorization on each call; if authorization is
	 * refused it prints the trace and returns null instead of throwing.
	 */
	public DataBaseFactory getDatabase()
	  {
	    
	    try
	    {
	      return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
	    }
	    catch (UnauthorizedException e)
	    {
	      e.printStackTrace();
	    }
		return null;
	   
	  }
	/**
	 * Returns true when a BK_SAL_TMP row exists for this TMPID; the lookup row carries only the
	 * key field.
	 */
	public boolean tmpIsSave(String tmpid){
		DBRow row = new DBRow();
    	// Only key fields get true as the fifth DataField argument; every row passed to
    	// getByIdentify in this class follows that pattern, with the other columns set to false.
    	row.add(new DataField("BK_SAL_TMP" , "TMPID" , "string", true ,true ,tmpid));
    	DBRow orow = BaseBO.getInstance().getByIdentify("BK_SAL_TMP" , row);
		if(orow!=null){
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * 
	 * @param tmp  object that contains all saltmp fields
	 * @return boolean
	 */
public boolean saveTmp(SalTmp tmp ){
		Connection con = null;
		boolean oldStatu=true;
		try {
			 con = getDatabase().getConnection();
			 // The original auto-commit mode is kept so it can be restored on both the commit path
			 // and the rollback path before the connection is closed.
			 oldStatu = con.getAutoCommit();
			 con.setAutoCommit(false);
			 // Every step is keyed by tmp.getTmpid(); the header overload may also fill in tmp's
			 // tbname when it is an empty string.
			 saveTmp(tmp , con  , tmp.getTmpid());
			 // Clear has to run before save. saveTmpIndex gives a fresh random UUID to an index
			 // whose tmpid differs from this one, and that UUID is not in the kept list that clear
			 // builds from obj.getUuid(). If clear ran afterwards, it would delete the rows just
			 // inserted.
			 clearTmpIndexs(tmp.getTmpindexs() , con , tmp.getTmpid());
			 saveTmpIndexs(tmp.getTmpindexs() , con , tmp.getTmpid());
			 // Same clear-then-save order for stds; clearTmpStds keeps rows whose STD_CODE appears
			 // in the list.
			 clearTmpStds(tmp.getTmpstds() , con , tmp.getTmpid());
			 saveTmpStds(tmp.getTmpstds() , con , tmp.getTmpid());
			 saveTmpFilter(tmp.getTmpfilter() , con , tmp.getTmpid());
			 con.commit();
			 con.setAutoCommit(oldStatu);
			 return true;
			}
		 catch (Exception e) {
			 e.printStackTrace();
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			}
		 finally{
			 // Runs on success and failure alike, so the connection is closed after either the
			 // commit or the rollback.
			 try {
				if(con!=null){
					 con.close();
				 }
				 con=null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		 }
		return false;
	}
	/**
	 * Delegates to TableUtil to alter or create the data table for this SalTmp; it runs outside
	 * saveTmp's transaction, so callers invoke it separately.
	 */
	public void synchronTabInfo(SalTmp tmp){
		TableUtil.alterOrCreateDataTable(tmp);
	}
	
	
	/**
	 * 
	 * @param tmp SalTmp  object that contains all saltmp fields
	 * @param con Connection database connection which auto commit is false
	 * @param tmpid the table field which set is true 
	 * @return boolean
	 */
public boolean saveTmp(SalTmp tmp ,Connection con  , String tmpid){
		
		String tbname = "BK_SAL_TMP";
		DBRow row= new DBRow();
    	row.add(new DataField(tbname , "TMPID" ,"string" ,  true , true , tmpid));
		// A null TYPE_ID is stored as an empty string; every other column is passed through as-is,
		// nulls included.
		row.add(new DataField(tbname , "TYPE_ID" ,"string" ,  true , false , tmp.getType_id()==null?"":tmp.getType_id()));
		row.add(new DataField(tbname , "TMP_NAME" ,"string" ,  true , false , tmp.getTmp_name()));
		row.add(new DataField(tbname , "TMP_DES" ,"string" ,  true , false , tmp.getTmp_des()));
		row.add(new DataField(tbname , "TEMPLATE" ,"string" ,  true , false , tmp.getTemplate()));
		row.add(new DataField(tbname , "IF_USE_STD" ,"string" ,  true , false , tmp.getIf_use_std()));
		row.add(new DataField(tbname , "STATUS" ,"string" ,  true , false , tmp.getStatus()));
		// SORDER and MAX_COL are sent with type "string", but loadSalTmp parses them back with
		// Integer.parseInt, so they must hold digits.
		row.add(new DataField(tbname , "SORDER" ,"string" ,  true , false , tmp.getSorder()));
		row.add(new DataField(tbname , "CTIME" ,"string" ,  true , false , tmp.getCtime()));
		row.add(new DataField(tbname , "MAX_COL" ,"string" ,  true , false , tmp.getMax_col()));
		// The default table name is the tmpid uppercased, with hyphens removed and cut to 10
		// characters. For example, "ab12-cd34-ef56" becomes "AB12CD34EF56" and then "AB12CD34EF".
		// A tmpid with fewer than 10 non-hyphen characters makes substring throw. A null tbname is
		// not replaced, because "".equals(null) is false.
		if("".equals(tmp.getTbname())){
			String _tbname = tmpid.toUpperCase().replaceAll("-", "").substring(0, 10);
			tmp.setTbname(_tbname);
		}
		row.add(new DataField(tbname , "TBNAME" ,"string" ,  true , false , tmp.getTbname()));
		
		TableData td = new TableData(tbname);
		td.addRow(row);
		// The lookup by the TMPID key decides the upsert: no row means insert through save, an
		// existing row means a full-row update through the same connection.
		DBRow orow=   BaseBO.getInstance().getByIdentify(tbname , row);
		if(orow==null){
			getDatabase().save(td , con);
		}else{
			getDatabase().update(td  ,con);
		}
		 
		 
		return true;
	}

/**
 * 
 * @param tmpfilter SalTmpFilter  object that contains all SalTmpFilter fields
 * @param tmpid the table field which set is true 
 * @return boolean
 */
public boolean saveTmpFilter(SalTmpFilter tmpfilter , String tmpid){
	Connection con = null;
	boolean oldStatu=true;
	try {
		 con = getDatabase().getConnection();
		 oldStatu = con.getAutoCommit();
		 con.setAutoCommit(false);
		 saveTmpFilter(tmpfilter , con ,  tmpid);
		 con.commit();
		 con.setAutoCommit(oldStatu);
		 return true;
		}
	 catch (Exception e) {
		 e.printStackTrace();
		try {
			con.rollback();
			con.setAutoCommit(oldStatu);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		}
	 finally{
		 try {
			if(con!=null){
				 con.close();
			 }
			 con=null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	 }
	return false;
}

/**
 * 
 * @param obj SalTmpFilter  object that contains all SalTmpFilter fields
 * @param con Connection database connection which auto commit is false
 * @param tmpid the table field which set is true 
 * @return boolean
 */
public boolean saveTmpFilter(SalTmpFilter obj ,Connection con , String tmpid){
	if(obj==null){
		return true;
	}
	String tbname = "BK_SAL_TMP_FILTER";
	DBRow row= new DBRow();
	row.add(new DataField(tbname , "TMPID" , "string" ,  true , true , tmpid));
	row.add(new DataField(tbname , "FORMULA" , "string" ,  true , false , obj.getFormula()));
	row.add(new DataField(tbname , "SQLTEXT" , "string" ,  true , false , obj.getSqltext()));
	row.add(new DataField(tbname , "SETTING_STORE" , "string" ,  true , false , obj.getSetting_store()));
	row.add(new DataField(tbname , "NLSQL" , "string" ,  true , false , obj.getNlsql()));
	TableData td = new TableData(tbname);
	td.addRow(row);
	DBRow orow= BaseBO.getInstance().getByIdentify(tbname , row);
	if(orow==null){
		getDatabase().save(td,con);
	}else{
		getDatabase().update(td, con);
	}
	
	return true;
}
/**
 * 
 * @param tmpvars ArrayList<SalTmpVar> object that contains all SalTmpVar fields
 * @param tmpid the table field which set is true 
 * @return boolean
 */
public boolean saveTmpVars(ArrayList<SalTmpVar>tmpvars ,String tmpid){
	Connection con = null;
	boolean oldStatu=true;
	try {
		 con = getDatabase().getConnection();
		 oldStatu = con.getAutoCommit();
		 con.setAutoCommit(false);
		 saveTmpVars(tmpvars , con ,  tmpid);
		 con.commit();
		 con.setAutoCommit(oldStatu);
		 return true;
		}
	 catch (Exception e) {
		 e.printStackTrace();
		try {
			con.rollback();
			con.setAutoCommit(oldStatu);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		}
	 finally{
		 try {
			if(con!=null){
				 con.close();
			 }
			 con=null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	 }
	return false;
}
/**
 * 
 * @param tmpvars ArrayList<SalTmpVar> object that contains all SalTmpVar fields
 * @param con Connection database connection which auto commit is false
 * @param tmpid the table field which set is true 
 * @return boolean
 */
public boolean saveTmpVars(ArrayList<SalTmpVar>tmpvars ,Connection con , String tmpid ){
	for(SalTmpVar obj : tmpvars){
		saveTmpVar(obj,con, tmpid);
	}
	return true;
}
/**
 * 
 * @param obj SalTmpVar object that contains all SalTmpVar fields
 * @param con Connection database connection which auto commit is false
  * @param tmpid the table field which set is true 
 * @return boolean
 */
public boolean saveTmpVar(SalTmpVar obj,Connection con , String tmpid){
	
	String tbname = "BK_SAL_TMP_VAR";
	DBRow row= new DBRow();
	String _varcode ;
	// The key is kept only when the var already belongs to this tmpid (null codes get a fresh
	// UUID). A var whose tmpid differs, such as one copied from another SalTmp, always gets a new
	// random code. It is therefore inserted as a new row and leaves the source's row untouched. A
	// null tmpid argument throws here.
	if(tmpid.equals(obj.getTmpid())){
		_varcode = obj.getVar_code()==null?UUID.randomUUID().toString():obj.getVar_code();
	}else{
		_varcode=UUID.randomUUID().toString();
	}
	row.add(new DataField(tbname , "VAR_CODE" , "string" ,  true , true ,_varcode));
	row.add(new DataField(tbname , "VAR_NAME" , "string" ,  true , false , obj.getVar_name()));
	row.add(new DataField(tbname , "VAR_TYPE" , "string" ,  true , false , obj.getVar_type()));
	row.add(new DataField(tbname , "TAGLENGTH" , "string" ,  true , false , obj.getTaglength()));
	row.add(new DataField(tbname , "TAGPRECISION" , "string" ,  true , false , obj.getTagprecision()));
	row.add(new DataField(tbname , "VAR_FORMULA" , "string" ,  true , false , obj.getVar_formula()));
	row.add(new DataField(tbname , "VAR_F_SHOW" , "string" ,  true , false , obj.getVar_f_show()));
	row.add(new DataField(tbname , "ISVALID" , "string" ,  true , false , obj.getIsvalid()));
	row.add(new DataField(tbname , "SORDER" , "string" ,  true , false , obj.getSorder()));
	row.add(new DataField(tbname , "TMPID" , "string" ,  true , false , tmpid));
	TableData td = new TableData(tbname);
	td.addRow(row);
	DBRow orow = BaseBO.getInstance().getByIdentify(tbname,row);
	if(orow==null){
		getDatabase().save(td , con);
	}else{
		getDatabase().update(td , con);
	}
	return true;
}

/**
 * 
 * @param tmpfs ArrayList<SalTmpF> object that contains all SalTmpF fields
 * @param tmpid the table field which set is true 
 * @return boolean
 */
public boolean saveTmpFs(ArrayList<SalTmpF> tmpfs , String tmpid){
	Connection con = null;
	boolean oldStatu=true;
	try {
		 con = getDatabase().getConnection();
		 oldStatu = con.getAutoCommit();
		 con.setAutoCommit(false);
		 saveTmpFs(tmpfs , con ,  tmpid);
		 con.commit();
		 con.setAutoCommit(oldStatu);
		 return true;
		}
	 catch (Exception e) {
		 e.printStackTrace();
		try {
			con.rollback();
			con.setAutoCommit(oldStatu);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		}
	 finally{
		 try {
			if(con!=null){
				 con.close();
			 }
			 con=null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	 }
	return false;
}

/**
 * 
 * @param tmpfs ArrayList<SalTmpF> object that contains all SalTmpF fields
 * @param con Connection database connection which auto commit is false
 * @param tmpid the table field which set is true 
 * @return boolean
 */
public boolean saveTmpFs(ArrayList<SalTmpF> tmpfs,Connection con , String tmpid){
	// Upserts each SalTmpF on the caller's connection; an empty list returns true without writing.
	for(SalTmpF obj : tmpfs ){
		saveTmpF(obj, con , tmpid);
	}
	return true;
}

/**
 * 
 * @param obj SalTmpF object that contains all SalTmpF fields
 * @param con Connection database connection which auto commit is false
 * @param tmpid the table field which set is true 
 * @return boolean
 */
public boolean saveTmpF(SalTmpF obj , Connection con , String tmpid){
	
	String tbname = "BK_SAL_TMP_F";
	DBRow row = new DBRow();
	String _fcode ;
	// Same key rule as saveTmpVar: the stored F_CODE is reused only for an F already owned by this
	// tmpid (or generated when null); otherwise a fresh UUID is used, so the row is inserted as
	// new.
	if(tmpid.equals(obj.getTmpid())){
		_fcode = obj.getF_code()==null?UUID.randomUUID().toString():obj.getF_code();
	}else{
		_fcode=UUID.randomUUID().toString();
	}
	row.add(new DataField(tbname , "F_CODE" , "string" ,  true , true , _fcode));
	row.add(new DataField(tbname , "TMPID" , "string" ,  true , false , tmpid));
	row.add(new DataField(tbname , "F_NAME" , "string" ,  true , false , obj.getF_name()));
	row.add(new DataField(tbname , "EXT_TYPE" , "string" ,  true , false , obj.getExt_type()));
	row.add(new DataField(tbname , "F_FORMULA" , "string" ,  true , false , obj.getF_formula()));
	row.add(new DataField(tbname , "F_F_SHOW" , "string" ,  true , false , obj.getF_f_show()));
	row.add(new DataField(tbname , "F_VALID" , "string" ,  true , false , obj.getF_valid()));
	row.add(new DataField(tbname , "F_SORDER" , "string" ,  true , false , obj.getF_sorder()));
	row.add(new DataField(tbname , "STD_CODE" , "string" ,  true , false , obj.getStd_code()));
	row.add(new DataField(tbname , "UUID" , "string" ,  true , false , obj.getStd_code()));
	
	TableData td = new TableData(tbname);
	td.addRow(row);
	DBRow orow = BaseBO.getInstance().getByIdentify(tbname,row);
	if(orow==null){
		getDatabase().save(td,con);
	}else{
		getDatabase().update(td,con);
	}
	return true;
}


/**
 * 
 * @param tmpstds ArrayList<SalTmpStd> object that contains all SalTmpStd fields
 * @param tmpid the table field which set is true 
 * @return boolean
 */
public boolean saveTmpStds(ArrayList<SalTmpStd> tmpstds , String tmpid){
	Connection con = null;
	boolean oldStatu=true;
	try {
		 con = getDatabase().getConnection();
		 oldStatu = con.getAutoCommit();
		 con.setAutoCommit(false);
		 saveTmpStds(tmpstds , con ,  tmpid);
		 con.commit();
		 con.setAutoCommit(oldStatu);
		 return true;
		}
	 catch (Exception e) {
		 e.printStackTrace();
		try {
			con.rollback();
			con.setAutoCommit(oldStatu);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		}
	 finally{
		 try {
			if(con!=null){
				 con.close();
			 }
			 con=null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	 }
	return false;
}

/**
 * 
 * @param tmpstds ArrayList<SalTmpStd> object that contains all SalTmpStd fields
 * @param con Connection database connection which auto commit is false
 * @param tmpid  the table field which set is true 
 * @return boolean
 */
public boolean saveTmpStds(ArrayList<SalTmpStd> tmpstds ,Connection con , String tmpid){
	// Each SalTmpStd is written on the caller's connection; an empty list writes nothing.
	for(SalTmpStd obj : tmpstds){
		saveTmpStd(obj,con , tmpid);
	}
	return true;
}

/**
 * 
 * @param obj SalTmpStd object that contains all SalTmpStd fields
 * @param con Connection database connection which auto commit is false
 * @param tmpid  the table field which set is true 
 * @return boolean
 */
public boolean saveTmpStd(SalTmpStd obj ,Connection con , String tmpid){
	String tbname = "BK_SAL_TMP_STD";
	DBRow row= new DBRow();
	row.add(new DataField(tbname , "STD_CODE" , "string" ,  true , true , obj.getStd_code()));
	row.add(new DataField(tbname , "TMPID" , "string" ,  true , true , tmpid));
	TableData td = new TableData(tbname);
	td.addRow(row);
	DBRow orow = BaseBO.getInstance().getByIdentify(tbname,row);
	if(orow==null){
		getDatabase().save(td,con);
	}
	return true;
	
}

/**
 * 
 * @param tmpindexs ArrayList<SalTmpIndex> object that contains all SalTmpIndex fields
 * @param tmpid    the table field which set is true 
 * @return boolean
 */
public boolean saveTmpIndexs(ArrayList<SalTmpIndex> tmpindexs , String tmpid){
	
	Connection con = null;
	boolean oldStatu=true;
	try {
		 con = getDatabase().getConnection();
		 oldStatu = con.getAutoCommit();
		 con.setAutoCommit(false);
		 saveTmpIndexs(tmpindexs , con ,  tmpid);
		 con.commit();
		 con.setAutoCommit(oldStatu);
		 return true;
		}
	 catch (Exception e) {
		 e.printStackTrace();
		try {
			con.rollback();
			con.setAutoCommit(oldStatu);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		}
	 finally{
		 try {
			if(con!=null){
				 con.close();
			 }
			 con=null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	 }
	return false;
}

/**
 * 
 * @param tmpindexs ArrayList<SalTmpIndex> object that contains all SalTmpIndex fields
 * @param con Connection database connection which auto commit is false
 * @param tmpid   the table field which set is true 
 * @return boolean
 */
public boolean saveTmpIndexs(ArrayList<SalTmpIndex> tmpindexs,Connection con , String tmpid){
	// Upserts indexes in list order on the caller's connection; an empty list returns true.
	for(SalTmpIndex obj :tmpindexs){
		saveTmpIndex(obj,con , tmpid);
	}
	return true;
	
}

/**
 * 
 * @param obj SalTmpIndex object that contains all SalTmpIndex fields
 * @param con Connection database connection which auto commit is false
 * @param tmpid   the table field which set is true 
 * @return boolean
 */
public boolean saveTmpIndex(SalTmpIndex obj,Connection con , String tmpid){
	
	String tbname = "BK_SAL_TMP_INDEX";
	
	DBRow row = new DBRow();
	String _uuid ;
	// An index already owned by this tmpid keeps its UUID, or gets a new one when it is null; an
	// index from another tmpid always gets a new UUID, so it is inserted rather than overwriting
	// the source row.
	if(tmpid.equals(obj.getTmpid())){
		_uuid = obj.getUuid()==null?UUID.randomUUID().toString():obj.getUuid();
	}else{
		_uuid=UUID.randomUUID().toString();
	}
	row.add(new DataField(tbname , "UUID" , "string" ,  true , true , _uuid));
	row.add(new DataField(tbname , "TMPID" , "string" ,  true , false , tmpid));
	row.add(new DataField(tbname , "F_INDEX_CODE" , "string" ,  true , false , obj.getF_index_code()));
	row.add(new DataField(tbname , "INDEX_CODE" , "string" ,  true , false , obj.getIndex_code()));
	row.add(new DataField(tbname , "INDEX_NAME" , "string" ,  true , false , obj.getIndex_name()));
	row.add(new DataField(tbname , "INDEXTYPE" , "string" ,  true , false , obj.getIndextype()));
	row.add(new DataField(tbname , "DATA_FORMAT" , "string" ,  true , false , obj.getData_format()));
	row.add(new DataField(tbname , "DPRE" , "string" ,  true , false , obj.getDpre()));
	row.add(new DataField(tbname , "NPRE" , "string" ,  true , false , obj.getNpre()));
	row.add(new DataField(tbname , "PRECISIONS" , "string" ,  true , false , obj.getPrecision()));
	row.add(new DataField(tbname , "IS_MAIN" , "string" ,  true , false , obj.getIs_main()));
	row.add(new DataField(tbname , "INDEX_IO" , "string" ,  true , false , obj.getIndex_io()));
	row.add(new DataField(tbname , "HIS_REC_CTR" , "string" ,  true , false , obj.getHis_rec_ctr()));
	row.add(new DataField(tbname , "CTR_STYLE" , "string" ,  true , false , obj.getCtr_style()));
	row.add(new DataField(tbname , "CTR_NUM" , "string" ,  true , false , obj.getCtr_num()));
	row.add(new DataField(tbname , "CTL_DIR" , "string" ,  true , false , obj.getCtl_dir()));
	// P, X, ENDX, Y and ENDY are read back with Integer.parseInt in loadSalIndex, and
	// loadSalIndexs sorts on P, X and Y.
	row.add(new DataField(tbname , "P" , "string" ,  true , false , obj.getP()));
	row.add(new DataField(tbname , "X" , "string" ,  true , false , obj.getX()));
	row.add(new DataField(tbname , "ENDX" , "string" ,  true , false , obj.getEndx()));
	row.add(new DataField(tbname , "Y" , "string" ,  true , false , obj.getY()));
	row.add(new DataField(tbname , "ENDY" , "string" ,  true , false , obj.getEndy()));
	
	row.add(new DataField(tbname , "COL_NAME" , "string" ,  true , false , obj.getCol_name()));
	
	TableData td = new TableData(tbname);
	td.addRow(row);
	DBRow orow = BaseBO.getInstance().getByIdentify(tbname,row);
	if(orow==null){
		getDatabase().save(td , con);
	}else{
		getDatabase().update(td , con);
	}
	
	return true;
	
}

/**
 * 
 * @param tmpindexs ArrayList<SalTmpIndex> object that contains all SalTmpIndex fields
 * @param con Connection database connection which auto commit is false
 * @param tmpid  the table field which set is true 
 * @return boolean
 */
public boolean clearTmpIndexs(ArrayList<SalTmpIndex>tmpindexs , Connection con , String tmpid){
	String _tmpid = null ;
	StringBuffer instr  =new StringBuffer();
	// the kept codes are bound as parameters after the template id
	ArrayList<String> params = new ArrayList<String>();
	params.add(tmpid);
	for(SalTmpIndex obj:tmpindexs){
		// The placeholder list is comma-separated. The first pass stores a value in _tmpid, and
		// the passes after it append a separator before the next "?".
		if(_tmpid==null){
			_tmpid=obj.getTmpid();
		}else{
			instr.append(",");
		}
		instr.append("?");
		// String.valueOf turns a null UUID into the text "null", which is bound like any other
		// kept code.
		params.add(String.valueOf(obj.getUuid()));
	}
	String del_index_sql ="delete from BK_SAL_TMP_INDEX where TMPID=? " ;
	// The not-in clause is added only for a non-empty list, since "in ()" is not valid SQL. With
	// an empty list, every index row of the tmpid is deleted.
	if(tmpindexs.size()>0)
		del_index_sql+=" and UUID not in (" + instr +")" ;
	// Parameters bind in order: the tmpid fills the first "?" and the kept codes fill the
	// placeholders inside the in list.
	Object []cond = params.toArray(new String[0]);
	return BaseBO.getInstance().getDatabase().executeQuery(
		      new Query(del_index_sql, cond), con);
}

/**
 * Deletes the tmpid's BK_SAL_TMP_STD rows whose STD_CODE is not in the list, built the same way as
 * clearTmpIndexs; an empty list removes all of them.
 */
public boolean clearTmpStds(ArrayList<SalTmpStd>tmpstds , Connection con , String tmpid){
	String _tmpid = null ;
	StringBuffer instr  =new StringBuffer();
	// the kept codes are bound as parameters after the template id
	ArrayList<String> params = new ArrayList<String>();
	params.add(tmpid);
	for(SalTmpStd obj:tmpstds){
		if(_tmpid==null){
			_tmpid=obj.getTmpid();
		}else{
			instr.append(",");
		}
		instr.append("?");
		params.add(String.valueOf(obj.getStd_code()));
	}
	String del_std_sql ="delete from BK_SAL_TMP_STD where TMPID=? " ;
	if(tmpstds.size()>0)
		del_std_sql+=" and STD_CODE not in (" + instr +")" ;
	Object []cond = params.toArray(new String[0]);
	return BaseBO.getInstance().getDatabase().executeQuery(
		      new Query(del_std_sql, cond), con);
}

/**
 * 
 * @param tmpfs ArrayList<SalTmpF> object that contains all SalTmpF fields
 * @param con Connection database connection which auto commit is false
 * @param tmpid  the table field which set is true 
 * @return boolean
 */
public boolean clearTmpFs(ArrayList<SalTmpF>tmpfs , Connection con , String tmpid){
	String _tmpid = null ;
	StringBuffer instr  =new StringBuffer();
	// the kept codes are bound as parameters after the template id
	ArrayList<String> params = new ArrayList<String>();
	params.add(tmpid);
	for(SalTmpF obj:tmpfs){
		if(_tmpid==null){
			_tmpid=obj.getTmpid();
		}else{
			instr.append(",");
		}
		instr.append("?");
		params.add(String.valueOf(obj.getF_code()));
	}
	String del_sql ="delete from BK_SAL_TMP_F where TMPID=? " ;
	// As in the other clear methods, the kept-code filter exists only when the list is non-empty.
	if(tmpfs.size()>0)
		del_sql+=" and F_CODE not in (" + instr +")" ;
	Object []cond = params.toArray(new String[0]);
	return BaseBO.getInstance().getDatabase().executeQuery(
		      new Query(del_sql, cond), con);
}

/**
 * 
 * @param tmpvars ArrayList<SalTmpVar> object that contains all SalTmpVar fields
 * @param con Connection database connection which auto commit is false
 * @param tmpid  the table field which set is true 
 * @return boolean
 */
public boolean clearTmpVars(ArrayList<SalTmpVar>tmpvars , Connection con , String tmpid){
	String _tmpid = null ;
	StringBuffer instr  =new StringBuffer();
	// the kept codes are bound as parameters after the template id
	ArrayList<String> params = new ArrayList<String>();
	params.add(tmpid);
	for(SalTmpVar obj:tmpvars){
		if(_tmpid==null){
			_tmpid=obj.getTmpid();
		}else{
			instr.append(",");
		}
		instr.append("?");
		params.add(String.valueOf(obj.getVar_code()));
	}
	
	String del_sql ="delete from BK_SAL_TMP_VAR where TMPID=? " ;
	if(tmpvars.size()>0)
		del_sql+=" and VAR_CODE not in (" + instr +")" ;
	Object []cond = params.toArray(new String[0]);
	return BaseBO.getInstance().getDatabase().executeQuery(
		      new Query(del_sql, cond), con);
}
	/**
	 * Builds a new SalTmp from the database. The header load comes first and throws when there is
	 * no BK_SAL_TMP row, so no child query runs for an unknown tmpid. Each child load then
	 * replaces the matching list or filter.
	 */
	public  SalTmp loadSalTmp(String tmpid) throws Exception {
		
		SalTmp saltmp  = new SalTmp();
		loadSalTmp(saltmp,  tmpid);
		loadTmpFilter(saltmp , tmpid);
		loadTmpStds(saltmp,tmpid);
		loadSalIndexs(saltmp,tmpid);
		loadTmpVars(saltmp,tmpid);
		loadTmpFs(saltmp,tmpid);
		return saltmp;
		
	}
	
	/**
	 * Copies the BK_SAL_TMP row into saltmp field by field. SORDER and MAX_COL go through
	 * Integer.parseInt, so a null or non-numeric value throws NumberFormatException.
	 */
	public void loadSalTmp(SalTmp saltmp , String tmpid) throws Exception{
		String  tbname = "BK_SAL_TMP";
    	DBRow row = new DBRow();
    	row.add(new DataField(tbname , "TMPID" , "string", true ,true ,tmpid));
    	DBRow orow = BaseBO.getInstance().getByIdentify(tbname , row);
    	if(orow != null ){
    		saltmp.setTmpid(orow.getStringValue("TMPID"));
    		saltmp.setType_id(orow.getStringValue("TYPE_ID"));
    		saltmp.setTmp_name(orow.getStringValue("TMP_NAME"));
    		saltmp.setTmp_des(orow.getStringValue("TMP_DES"));
    		saltmp.setTemplate(orow.getStringValue("TEMPLATE"));
    		saltmp.setIf_use_std(orow.getStringValue("IF_USE_STD"));
    		saltmp.setStatus(orow.getStringValue("STATUS"));
    		saltmp.setSorder(Integer.parseInt(orow.getStringValue("SORDER")));
    		// CTIME is cast straight to java.sql.Date from the raw value that getValue returns.
    		saltmp.setCtime((Date)orow.getValue("CTIME"));
    		saltmp.setMax_col(Integer.parseInt(orow.getStringValue("MAX_COL")));
    		saltmp.setTbname(orow.getStringValue("TBNAME"));
    		
    	}
		else{
			// A missing header row is reported as a checked Exception whose message ends with the
			// tmpid.
			throw new Exception("没有定义SalTMP："+tmpid);
		}
	}
	
	/**
	 * Loads the single filter row for the tmpid. When none exists, saltmp's filter is left
	 * unchanged rather than being set to an empty object.
	 */
	public void loadTmpFilter(SalTmp saltmp , String tmpid) throws Exception{
		String  tbname = "BK_SAL_TMP_FILTER";
    	DBRow row = new DBRow();
    	row.add(new DataField(tbname , "TMPID" , "string", true ,true ,tmpid));
    	DBRow orow = BaseBO.getInstance().getByIdentify(tbname , row);
    	SalTmpFilter obj = new SalTmpFilter();
    	if(orow != null ){
    		obj.setTmpid(orow.getStringValue("TMPID"));
    		obj.setFormula(orow.getStringValue("FORMULA"));
    		obj.setSqltext(orow.getStringValue("SQLTEXT"));
    		 obj.setSetting_store(orow.getStringValue("SETTING_STORE"));
    		 obj.setNlsql(orow.getStringValue("NLSQL"));
    		saltmp.setTmpfilter(obj);
    	}
	}
	
	
	/**
	 * Loads all index rows of the tmpid sorted by P, then X, then Y, so the list order follows
	 * those three columns and not insertion order. No rows gives an empty list.
	 */
	public void loadSalIndexs(SalTmp saltmp ,String tmpid) throws Exception {
		String  tbname = "BK_SAL_TMP_INDEX";
		ArrayList<SalTmpIndex> _index = new ArrayList<SalTmpIndex>();
		StringBuffer selectsql  = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append(tbname);
		selectsql.append(" where ");
		selectsql.append(" TMPID=? order by P ASC,X ASC,Y ASC");
		// The tmpid is bound as the only query parameter rather than concatenated into the SQL.
		Collection <DBRow> co = BaseBO.getInstance().output(selectsql.toString(), new String[]{tmpid});
		 SalTmpIndex tmpindex;
		 for (DBRow dr : co)
		    {
	    	
		      tmpindex = loadSalIndex(dr);
		      _index.add(tmpindex);
		    } 
		 saltmp.setTmpindexs(_index);
	}
	
	/**
	 * Maps one index row. PRECISIONS, CTR_NUM, P, X, ENDX, Y and ENDY are parsed with
	 * Integer.parseInt and have no default for null.
	 */
	public SalTmpIndex loadSalIndex(DBRow orow){
		SalTmpIndex tmpindex = new SalTmpIndex();
		tmpindex.setTmpid(orow.getStringValue("TMPID"));
		tmpindex.setUuid(orow.getStringValue("UUID"));
		tmpindex.setF_index_code(orow.getStringValue("F_INDEX_CODE"));
		tmpindex.setIndex_code(orow.getStringValue("INDEX_CODE"));
		tmpindex.setIndex_name(orow.getStringValue("INDEX_NAME"));
		tmpindex.setIndextype(orow.getStringValue("INDEXTYPE"));
		tmpindex.setData_format(orow.getStringValue("DATA_FORMAT"));
		tmpindex.setDpre(orow.getStringValue("DPRE"));
		tmpindex.setNpre(orow.getStringValue("NPRE"));
		tmpindex.setPrecision(Integer.parseInt(orow.getStringValue("PRECISIONS")));
		tmpindex.setIs_main(orow.getStringValue("IS_MAIN"));
		tmpindex.setIndex_io(orow.getStringValue("INDEX_IO"));
		tmpindex.setHis_rec_ctr(orow.getStringValue("HIS_REC_CTR"));
		tmpindex.setCtr_style(orow.getStringValue("CTR_STYLE"));
		tmpindex.setCtr_num(Integer.parseInt(orow.getStringValue("CTR_NUM")));
		tmpindex.setCtl_dir(orow.getStringValue("CTL_DIR"));
		tmpindex.setP(Integer.parseInt(orow.getStringValue("P")));
		tmpindex.setX(Integer.parseInt(orow.getStringValue("X")));
		tmpindex.setEndx(Integer.parseInt(orow.getStringValue("ENDX")));
		tmpindex.setY(Integer.parseInt(orow.getStringValue("Y")));
		tmpindex.setEndy(Integer.parseInt(orow.getStringValue("ENDY")));
		tmpindex.setCol_name(orow.getStringValue("COL_NAME"));
		
		return tmpindex;
	}
	
	/**
	 * Loads the tmpid's vars sorted by SORDER ascending; no rows gives an empty list.
	 */
	public void loadTmpVars(SalTmp saltmp ,String tmpid) throws Exception {
		String  tbname = "BK_SAL_TMP_VAR";
		ArrayList<SalTmpVar> ar = new ArrayList<SalTmpVar>();
		StringBuffer selectsql  = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append(tbname);
		selectsql.append(" where ");
		selectsql.append(" TMPID=? order by SORDER ASC" );
		Collection <DBRow> co = BaseBO.getInstance().output(selectsql.toString(), new String[]{tmpid});
		 SalTmpVar tmpvar;
		 for (DBRow dr : co)
		    {
	    	
		      tmpvar = loadTmpVar(dr);
		      ar.add(tmpvar);
		    } 
		 saltmp.setTmpvars(ar);
	}
	
	/**
	 * Maps one var row. A null TAGLENGTH becomes 8 and a null TAGPRECISION becomes 0 before
	 * parsing, but SORDER has no such default and must be numeric.
	 */
	public SalTmpVar loadTmpVar(DBRow orow){
		SalTmpVar obj = new SalTmpVar();
		obj.setTmpid(orow.getStringValue("TMPID"));
		obj.setVar_code(orow.getStringValue("VAR_CODE"));
		obj.setVar_name(orow.getStringValue("VAR_NAME"));
		obj.setVar_type(orow.getStringValue("VAR_TYPE"));
		String taglength =orow.getStringValue("TAGLENGTH") ;
		taglength = taglength==null?"8":taglength;
		String tagprecision = orow.getStringValue("TAGPRECISION") ;
		tagprecision = tagprecision==null?"0":tagprecision;
		obj.setTaglength(Integer.parseInt(taglength));
		obj.setTagprecision(Integer.parseInt(tagprecision));
		obj.setVar_formula(orow.getStringValue("VAR_FORMULA"));
		obj.setVar_f_show(orow.getStringValue("VAR_F_SHOW"));
		obj.setIsvalid(orow.getStringValue("ISVALID"));
		obj.setSorder(Integer.parseInt(orow.getStringValue("SORDER")));
		return obj;
	}
	/**
	 * Loads the tmpid's F rows sorted by F_SORDER ascending into the tmpfs list.
	 */
	public void loadTmpFs(SalTmp saltmp ,String tmpid) throws Exception {
		String  tbname = "BK_SAL_TMP_F";
		ArrayList<SalTmpF> ar = new ArrayList<SalTmpF>();
		StringBuffer selectsql  = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append(tbname);
		selectsql.append(" where ");
		selectsql.append(" TMPID=? order by F_SORDER ASC");
		Collection <DBRow> co = BaseBO.getInstance().output(selectsql.toString(), new String[]{tmpid});
		 SalTmpF tmpvar;
		 for (DBRow dr : co)
		    {
	    	
		      tmpvar = loadTmpF(dr);
		      ar.add(tmpvar);
		    } 
		 saltmp.setTmpfs(ar);
	}
	
	/**
	 * Maps one F row. F_SORDER must parse as an integer, and UUID is read into its own field
	 * separately from STD_CODE.
	 */
	public SalTmpF loadTmpF(DBRow orow){
		SalTmpF obj = new SalTmpF();
		obj.setTmpid(orow.getStringValue("TMPID"));
		obj.setF_code(orow.getStringValue("F_CODE"));
		obj.setF_name(orow.getStringValue("F_NAME"));
		obj.setExt_type(orow.getStringValue("EXT_TYPE"));
		obj.setF_formula(orow.getStringValue("F_FORMULA"));
		obj.setF_f_show(orow.getStringValue("F_F_SHOW"));
		obj.setF_valid(orow.getStringValue("F_VALID"));
		obj.setF_sorder(Integer.parseInt(orow.getStringValue("F_SORDER")));
		obj.setStd_code(orow.getStringValue("STD_CODE"));
		obj.setUuid(orow.getStringValue("UUID"));
		return obj;
	}
	
	
	/**
	 * Loads the tmpid's std rows with no ORDER BY, so list order is whatever the database returns.
	 */
	public void loadTmpStds(SalTmp saltmp ,String tmpid) throws Exception {
		String  tbname = "BK_SAL_TMP_STD";
		ArrayList<SalTmpStd> ar = new ArrayList<SalTmpStd>();
		StringBuffer selectsql  = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append(tbname);
		selectsql.append(" where ");
		selectsql.append(" TMPID=? ");
		Collection <DBRow> co = BaseBO.getInstance().output(selectsql.toString(), new String[]{tmpid});
		 SalTmpStd tmpvar;
		 for (DBRow dr : co)
		    {
	    	
		      tmpvar = loadTmpStd(dr);
		      ar.add(tmpvar);
		    } 
		 saltmp.setTmpstds(ar);
	}
	
	/**
	 * Only the two key columns exist in a std row, so the mapping copies just TMPID and STD_CODE.
	 */
	public SalTmpStd loadTmpStd(DBRow orow){
		SalTmpStd obj = new SalTmpStd();
		obj.setTmpid(orow.getStringValue("TMPID"));
		obj.setStd_code(orow.getStringValue("STD_CODE"));
		return obj;
	}
	
	
	
	
	/**
	 * Removes a SalTmp with all its rows and its data table. loadSalTmp runs before any connection
	 * opens, so an unknown tmpid throws its Exception to the caller instead of returning false. It
	 * also supplies the stored tbname for the final drop.
	 */
	public boolean RemoveSalTmp(String tmpid) throws Exception{
		
		SalTmp saltmp  = new SalTmp();
		loadSalTmp(saltmp,  tmpid);
		Connection con = null;
		boolean oldStatu=true;
		try {
			con = getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			
			
			// The two BK_SAL_CHANG tables are cleared before the SalTmp's own tables, and
			// BK_SAL_TMP itself is the last of the TMPID deletes.
			String del_1_sql_0="delete from BK_SAL_CHANG_EMP where TMPID=?";
        	String del_2_sql_0="delete from BK_SAL_CHANG where TMPID=?";
        	
        	String del_1_sql = "delete from BK_SAL_TMP_FILTER where TMPID=?";
			String del_2_sql ="delete from BK_SAL_TMP_F where TMPID=?";
			String del_3_sql ="delete from BK_SAL_TMP_INDEX where TMPID=?" ;
			String del_4_sql ="delete from  BK_SAL_TMP_VAR where TMPID=?" ;
			String del_5_sql ="delete from  BK_SAL_TMP_STD where TMPID=?" ;
			String del_6_sql ="delete from  BK_SAL_TMP where TMPID=?" ;
			// The TMPID delete statements bind the same single parameter array.
			Object []cond = new String[]{tmpid};
			BaseBO.getInstance().getDatabase().executeQuery(
		      new Query(del_1_sql_0, cond), con);
			BaseBO.getInstance().getDatabase().executeQuery(
		      new Query(del_2_sql_0, cond), con);
			
			BaseBO.getInstance().getDatabase().executeQuery(
		      new Query(del_1_sql, cond), con);
			BaseBO.getInstance().getDatabase().executeQuery(
			      new Query(del_2_sql, cond), con);
			BaseBO.getInstance().getDatabase().executeQuery(
			      new Query(del_3_sql, cond), con);
			BaseBO.getInstance().getDatabase().executeQuery(
			      new Query(del_4_sql, cond), con);
			BaseBO.getInstance().getDatabase().executeQuery(
			      new Query(del_5_sql, cond), con);
			BaseBO.getInstance().getDatabase().executeQuery(
			      new Query(del_6_sql, cond), con);
			
			// The name is derived from tmpid with the same rule saveTmp uses for a default tbname,
			// not read from the stored TBNAME. For example, "ab12-cd34-ef56" gives "AB12CD34EF",
			// which is then prefixed with TableUtil.TBPRE for the code lookups.
			String _tbname = tmpid.toUpperCase().replaceAll("-", "").substring(0, 10);
			String tcode = TableUtil.TBPRE+_tbname;
			String del_r_sql_0="delete from  TARGET_MANAGE where code=?" ;
        	String del_r_sql_1="delete from  TARGETMENT_MANAGE where fcode=?" ;
        	Object []cond_r = new String[]{tcode};
        	// TARGETMENT_MANAGE rows matching fcode are deleted before the TARGET_MANAGE row
        	// matching code, both with the prefixed name.
        	BaseBO.getInstance().getDatabase().executeQuery(
  			      new Query(del_r_sql_1, cond_r), con);
        	BaseBO.getInstance().getDatabase().executeQuery(
    			      new Query(del_r_sql_0, cond_r), con);
        	// View rows use the same derived name with ChangTargetUtil.VIEWPRE and are removed
        	// from the search-custom, search, view-manage and view tables in that order.
        	String vcode =ChangTargetUtil.VIEWPRE+_tbname;
        	String del_v_sql_0="delete from  TARGET_VIEW where vcode=?" ;
        	String del_v_sql_1="delete from  TARGETMENT_VIEW_MANAGE where vcode=?" ;
        	String del_v_sql_2="delete from  TARGETMENT_SERACH_MANAGE where vcode=?" ;
        	String del_v_sql_3="delete from  TARGETMENT_SEARCH_CONSTOM where vcode=?" ;
        	Object []cond_v= new String[]{vcode};
        	BaseBO.getInstance().getDatabase().executeQuery(
    			      new Query(del_v_sql_3, cond_v), con);
        	BaseBO.getInstance().getDatabase().executeQuery(
    			      new Query(del_v_sql_2, cond_v), con);
        	BaseBO.getInstance().getDatabase().executeQuery(
    			      new Query(del_v_sql_1, cond_v), con);
        	BaseBO.getInstance().getDatabase().executeQuery(
    			      new Query(del_v_sql_0, cond_v), con);
			// The row deletes commit as one unit before the table is dropped. If DropTable then
			// throws, the rollback in the catch block cannot undo the committed deletes, and the
			// method returns false.
			con.commit();
			con.setAutoCommit(oldStatu);
			TableUtil.DropTable(saltmp.getTbname());
			
			return true;
		}
		 catch (Exception e) {
			 
			// On failure, pending deletes are rolled back and the auto-commit mode is restored
			// before the finally block closes the connection.
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			}
		 finally{
			 try {
				if(con!=null){
					 con.close();
				 }
				 con=null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		 }
		return false;
	}
}
