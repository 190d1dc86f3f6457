/*
 * Loads and saves salary change records: a header row in BK_SAL_CHANG and one row per employee in
 * BK_SAL_CHANG_EMP, plus employee details read from RS_A01 joined twice to RS_UNMK. Loading fills
 * the header first, then attaches the template from SalTmpDAO and its linked standard configs,
 * then builds the employee map; each employee gets its own copy of the template indexes.
 * saveSalChang runs on one connection with auto-commit off. It upserts the header, deletes
 * employee rows no longer in the map, then inserts or updates the rest in batches, and commits
 * only when every step succeeds. Id lists are split into chunks of MaxPageSize before they go into
 * IN clauses.
 */
package com.galdario.sal.change.model;

import com.galdario.dbutil.UUID;
import com.galdario.sal.change.bean.SalChang;
import com.galdario.sal.change.bean.SalChangEMP;
import com.galdario.sal.std.bean.stdBean;
import com.galdario.sal.std.model.stdDAO;
import com.galdario.sal.tmp.bean.SalTmp;
import com.galdario.sal.tmp.bean.SalTmpIndex;
import com.galdario.sal.tmp.bean.SalTmpStd;
import com.galdario.sal.tmp.model.SalTmpDAO;
import com.galdario.sal.util.TableUtil;
import com.galdario.util.CloneUtil;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.query.Query;
import com.lantaria.formtemplate.map.BaseMap;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang.StringUtils;

public class ChangDAO {
	/**
	 * Builds a database factory under an admin authorization; when authorization is refused, the
	 * stack trace is printed and null is returned.
	 */
	public DataBaseFactory getDatabase() {
		try {
			return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization()); 
		} catch(UnauthorizedException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The header must be read first because its TMPID selects the template, and the template must
	 * be on salchang before loadSalChangEmps, which reads it for every employee row.
	 */
	public SalChang loadSalChang(String changid) throws Exception{
		SalChang salchang=new SalChang();
		loadSalChang(salchang,changid);
		SalTmpDAO saltmpdao=new SalTmpDAO();
		SalTmp saltmp=saltmpdao.loadSalTmp(salchang.getTmpid());
		salchang.setSaltmp(saltmp);
		//加载执行标准模板的关联标准
		if("1".equals(saltmp.getIf_use_std())){
			stdDAO stadao=new stdDAO();
			ArrayList<SalTmpStd> tmpstds=saltmp.getTmpstds();
			ArrayList<stdBean> stdBeans=new ArrayList<stdBean>();
			for(SalTmpStd tmpstd:tmpstds){
				stdBean stdbean=stadao.LoadStdConfig(tmpstd.getStd_code());
				// A loaded config with a blank code is treated as not found, so that standard is
				// left out of the list.
				if(!StringUtils.isBlank(stdbean.getStd_code())){
					stdBeans.add(stdbean);
				}
			}
			salchang.setStdBeans(stdBeans);
		}
		loadSalChangEmps(salchang,changid);
		return salchang;
	}

	/**
	 * Puts one SalChangEMP per BK_SAL_CHANG_EMP row of this change into the change's own selEmps
	 * map, keyed by employee id, so entries appear on the passed salchang.
	 */
	public void loadSalChangEmps(SalChang salchang,String changid) throws Exception{
		String tbname="BK_SAL_CHANG_EMP";
		StringBuffer selectsql=new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append(tbname);
		selectsql.append(" where ");
		selectsql.append(" CHANGID=? ");
		Collection<DBRow> co=BaseBO.getInstance().output(selectsql.toString(), new String[]{changid});
		LinkedHashMap<String,SalChangEMP> selEmps=salchang.getSelEmps();
		for(DBRow dr:co){
			SalChangEMP tmpemp=loadSalChangEmp(dr);
			//加载现有薪酬项目信息和值
			ArrayList<SalTmpIndex> nindex=(ArrayList<SalTmpIndex>)CloneUtil.deepClone(salchang.getSaltmp().getTmpindexs());

			// The deep clone above gives each employee separate index objects, so values
			// loadEmpSalChange writes into nindex stay with that employee and leave the shared
			// template untouched.
			ArrayList<HashMap<String,Object>> varl=new ArrayList<HashMap<String,Object>>();

			tmpemp.loadEmpSalChange(salchang.getSaltmp(), nindex, salchang.getChangid(),varl);
			tmpemp.setNindex(nindex);
			// Only the first map added to varl is kept; if none was added, an empty map is used
			// instead of null.
			tmpemp.setVarH((varl.size()>0)?varl.get(0):new HashMap<String,Object>());
			tmpemp.setSaltmp(salchang.getSaltmp());
			// A repeated EMPID overwrites the entry read earlier.
			selEmps.put(tmpemp.getEmpid(), tmpemp);
		}
		co.clear();co=null;
	}
	/**
	 * Copies one row into a new bean; the three time columns are cast to java.sql.Date, so they
	 * must hold that type or null.
	 */
	public SalChangEMP loadSalChangEmp(DBRow orow){
		SalChangEMP obj=new SalChangEMP();
		obj.setOp_un_id(orow.getStringValue("OP_UN_ID"));
		obj.setEmpid(orow.getStringValue("EMPID"));
		obj.setEmpname(orow.getStringValue("EMPNAME"));
		obj.setUn_id(orow.getStringValue("UN_ID"));
		obj.setUn_name(orow.getStringValue("UN_NAME"));
		obj.setUm_id(orow.getStringValue("UM_ID"));
		obj.setUm_name(orow.getStringValue("UM_NAME"));
		obj.setState(orow.getStringValue("STATE"));
		obj.setIs_cal(orow.getStringValue("IS_CAL"));
		obj.setIs_submit(orow.getStringValue("IS_SUBMIT"));
		obj.setChang_deal(orow.getStringValue("CHANG_DEAL"));
		obj.setCtime((Date)orow.getValue("CTIME"));
		obj.setCal_time((Date)orow.getValue("CAL_TIME"));
		obj.setSubmit_time((Date)orow.getValue("SUBMIT_TIME"));
		return obj;
	}
	
	/**
	 * Reads the header by CHANGID; a missing row throws an Exception carrying the id, so the
	 * caller never goes on with an empty header.
	 */
	public void loadSalChang(SalChang salchang, String changid) throws Exception{
		String tbname="BK_SAL_CHANG";
		DBRow row=new DBRow();
		row.add(new DataField(tbname,"CHANGID","string",true,true,changid));
		DBRow orow=BaseBO.getInstance().getByIdentify(tbname, row);
        if (orow != null) {
        	salchang.setChangid(orow.getStringValue("CHANGID"));
        	salchang.setTmpid(orow.getStringValue("TMPID"));
        	salchang.setTitle(orow.getStringValue("TITLE"));
        	salchang.setUnid(orow.getStringValue("UNID"));
        	salchang.setStatus(orow.getStringValue("STATUS"));
        	salchang.setCtime((Date)orow.getValue("CTIME"));
        }else{
        	throw new Exception("没有定义SalChang："+changid);
        }
	}
	/**
	 * Returns true only after commit; any exception rolls back, restores the previous auto-commit
	 * setting and returns false, and the connection is closed in every case.
	 */
	public boolean saveSalChang(SalChang salchang){
		Connection con=null;
		boolean oldStatu=true;
	    try{
	    	con=this.getDatabase().getConnection();
	    	oldStatu=con.getAutoCommit();
	    	con.setAutoCommit(false);
	    	// A change without an id gets a random UUID, written back to the bean so the header,
	    	// the employee rows and the caller all use the same id.
	    	String changeid=(salchang.getChangid()!=null)?salchang.getChangid():UUID.randomUUID().toString();
	    	salchang.setChangid(changeid);
	    	saveChang(salchang,con);
	    	// Deleting before saving keeps BK_SAL_CHANG_EMP in step with the map: rows for
	    	// employees dropped from selEmps go first, then the rest are inserted or updated.
	    	clearSelEmps(salchang.getSelEmps(),con,salchang);
	    	saveSelEmps(salchang.getSelEmps(),con,salchang);
	    	con.commit();
	    	con.setAutoCommit(oldStatu);
	    	return true;
	    }catch(Exception e){
	    	e.printStackTrace();
		    try{
		    	con.rollback();
		    	con.setAutoCommit(oldStatu);
		    }catch(SQLException se){
		    	se.printStackTrace();
		    	return false;
		    }
	    }finally{
	    	  try {
			        if (con != null) {
			          con.close();
			        }
			        con = null;
			      }
			      catch (SQLException e)
			      {
			        e.printStackTrace();
			      }
	    }
		return false;
	}
	/**
	 * New rows collect in Itd and existing rows in Utd; saveSelEmp may already have flushed full
	 * batches, and whatever remains is written here. All writes use con, so they commit or roll
	 * back with the caller.
	 */
	public boolean saveSelEmps(LinkedHashMap<String,SalChangEMP> selEmps, Connection con,SalChang salchang) {
		Collection<SalChangEMP> _cs = selEmps .values();
		String tbname = "BK_SAL_CHANG_EMP";
		TableData Itd = new TableData(tbname);
		TableData Utd = new TableData(tbname);
		for (SalChangEMP obj : _cs) {
			saveSelEmp(obj, con, salchang,Itd,Utd);
		}
		if (Itd.size() > 0) {
			BaseBO.getInstance().getDatabase().save(Itd, con);
			Itd.clear();
		}
		if (Utd.size() > 0) {
			BaseBO.getInstance().getDatabase().update(Utd, con);
			Utd.clear();
		}
		return true;
	}
	/**
	 * Looks the row up with CHANGID and EMPID. A new row gets all descriptive columns and is
	 * queued for insert. An existing row keeps its stored columns and only has the calculation,
	 * submission and handling fields overwritten.
	 */
	public boolean saveSelEmp(SalChangEMP obj, Connection con,SalChang salchang,TableData Itd,TableData Utd) {
		String tbname = "BK_SAL_CHANG_EMP";
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "CHANGID", "string", true, true, salchang.getChangid()));
		row.add(new DataField(tbname, "EMPID", "string", true, true, obj.getEmpid()));
		row.add(new DataField(tbname, "TMPID", "string", true, false, salchang.getTmpid()));
		DBRow orow=BaseBO.getInstance().getByIdentify(tbname, row);
		if(orow==null){
			row.add(new DataField(tbname, "EMPNAME", "string", true, false, obj.getEmpname()));
			row.add(new DataField(tbname, "OP_UN_ID", "string", true, false, obj.getOp_un_id()));
			row.add(new DataField(tbname, "UN_ID", "string", true, false, obj.getUn_id()));
			row.add(new DataField(tbname, "UN_NAME", "string", true, false, obj.getUn_name()));
			row.add(new DataField(tbname, "UM_ID", "string", true, false, obj.getUm_id()));
			row.add(new DataField(tbname, "UM_NAME", "string", true, false, obj.getUm_name()));
			row.add(new DataField(tbname, "IS_CAL", "string", true, false, obj.getIs_cal()));
			row.add(new DataField(tbname, "IS_SUBMIT", "string", true, false, obj.getIs_submit()));
			row.add(new DataField(tbname, "CHANG_DEAL", "string", true, false, obj.getChang_deal()));
			row.add(new DataField(tbname, "CTIME", "string", true, false, obj.getCtime()));
			row.add(new DataField(tbname, "STATE", "string", true, false, obj.getState()));
			Itd.addRow(row);
			// A batch is written and cleared once it holds more than 100 rows; with 250 new
			// employees, writes happen after rows 101 and 202, and the last 48 are left for
			// saveSelEmps.
			if (Itd.size() > 100) {
				BaseBO.getInstance().getDatabase().save(Itd, con);
				Itd.clear();
			}
		}else{
			// The key columns are flagged on the stored row so the batched update has fields to
			// match on.
			orow.getField("CHANGID").setPrimaryKey(true);
			orow.getField("EMPID").setPrimaryKey(true);
			orow.getField("IS_CAL").setValue(obj.getIs_cal());
			// Times are overwritten only when the bean has one; a null leaves the stored time in
			// place.
			if(obj.getCal_time()!=null){
				orow.getField("CAL_TIME").setValue(obj.getCal_time());
			}
			orow.getField("IS_SUBMIT").setValue(obj.getIs_submit());
			if(obj.getSubmit_time()!=null){
				orow.getField("SUBMIT_TIME").setValue(obj.getSubmit_time());
			}
			orow.getField("CHANG_DEAL").setValue(obj.getChang_deal());
			Utd.addRow(orow);
			if (Utd.size() > 100) {
				BaseBO.getInstance().getDatabase().update(Utd, con);
				Utd.clear();
			}
		}
		return true;
	}

	/**
	 * Largest number of ids joined into one IN or NOT IN list.
	 */
	private int MaxPageSize=900;

	/**
	 * With an empty map, only the CHANGID condition remains, so every employee row of the change
	 * is deleted.
	 */
	public boolean clearSelEmps(LinkedHashMap<String, SalChangEMP> selEmps, Connection con, SalChang salchang){
		StringBuffer sqlbuf = new StringBuffer();
		ArrayList<String> al = new ArrayList<String>();

		Collection<SalChangEMP> _cs = selEmps.values();
		for(SalChangEMP obj:_cs){
			al.add(obj.getEmpid());
		}
		long tsize=al.size();
		String[] tmpids=escapeSqlValues(al.toArray(new String[]{}));
		int osize=0;
		String snql="";
		sqlbuf=new StringBuffer();
		if(tsize>0){
			sqlbuf.append("(");
			// 1000 ids give pagesize 0 (ids 0 to 899) and pagesize 1 (ids 900 to 999); pagesize 2
			// stops the loop because 1800 exceeds 1000.
			for(int pagesize=0;pagesize*MaxPageSize<=tsize;pagesize++){
				String _ids=join("','",tmpids,pagesize*MaxPageSize,MaxPageSize);
				if(osize>0){
					// Chunks are joined with and because a row is deleted only when its EMPID is
					// absent from every chunk.
					sqlbuf.append(" and ");
				}
				sqlbuf.append(" EMPID not in ('");sqlbuf.append(_ids);sqlbuf.append("') ");
				osize++;
			}
			sqlbuf.append(")");
			// The ids are inlined as escaped literals; only CHANGID stays a bound parameter.
			String del_index_sql="delete from BK_SAL_CHANG_EMP where NEED_REPLACE_IDS and CHANGID=? ";
			snql=del_index_sql.replaceAll("NEED_REPLACE_IDS", sqlbuf.toString());
		}else{
			String del_index_sql="delete from BK_SAL_CHANG_EMP where CHANGID=? ";
			snql=del_index_sql;
		}
		Object[] cond=new String[]{salchang.getChangid()};
		
		boolean rok=false;
		// Runs on the caller's connection, so the delete belongs to saveSalChang's transaction.
		rok=BaseBO.getInstance().getDatabase().executeQuery(new Query(snql,cond),con);
		return rok;
	}
	public final String EMPTY_STRING = "";
	/**
	 * Joins at most number strings from index start, with the separator only between them; a start
	 * at or past the end gives an empty string. Example: start 900 and number 900 over 1000
	 * strings join indexes 900 to 999.
	 */
	public String join(String seperator, String[] strings,int start,int number) {
		int length = strings.length;
		if (length == 0)
			return EMPTY_STRING;
		StringBuffer buf = new StringBuffer();
		for (int i = start; i < length&&i < number+start; i++) {
			buf.append(i == start ? "" : seperator).append(strings[i]);
		}
		return buf.toString();
	}
	//把单引号转义，用于拼入 SQL 字符串常量
	private String[] escapeSqlValues(String[] values) {
		if (values == null)
			return values;
		// Returns a new array and leaves the input unchanged; null entries stay null, and a'b
		// becomes a''b.
		String[] escaped = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			escaped[i] = (values[i] == null) ? null : values[i].replace("'", "''");
		}
		return escaped;
	}
	/**
	 * Upserts only TMPID, CHANGID and STATUS, using save and update without a connection argument.
	 * A missing id gets a UUID for this row only; the bean is not given it.
	 */
	public boolean saveChangStatus(SalChang salchang){
		String tbname = "BK_SAL_CHANG";
		DBRow row = new DBRow();
		String changeid=(salchang.getChangid()!=null)?salchang.getChangid():UUID.randomUUID().toString();
		row.add(new DataField(tbname, "TMPID", "string", true, true, salchang.getTmpid()));
		row.add(new DataField(tbname, "CHANGID", "string", true, true, changeid));
		row.add(new DataField(tbname, "STATUS", "string", true, false, salchang.getStatus()));
		TableData td=new TableData(tbname);
		td.addRow(row);
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if(orow==null){
			getDatabase().save(td);
		}else{//update
			getDatabase().update(td);
		}
		return true;
	}
	/**
	 * Header upsert used by saveSalChang, which has already set the id; both save and update run
	 * on con.
	 */
	public boolean saveChang(SalChang salchang,Connection con){
		String tbname = "BK_SAL_CHANG";
		DBRow row = new DBRow();
		String changeid=(salchang.getChangid()!=null)?salchang.getChangid():UUID.randomUUID().toString();
		row.add(new DataField(tbname, "TMPID", "string", true, true, salchang.getTmpid()));
		row.add(new DataField(tbname, "CHANGID", "string", true, true, changeid));
		row.add(new DataField(tbname, "TITLE", "string", true, false, salchang.getTitle()));
		row.add(new DataField(tbname, "UNID", "string", true, false, salchang.getUnid()));
		row.add(new DataField(tbname, "STATUS", "string", true, false, salchang.getStatus()));
		row.add(new DataField(tbname, "CTIME", "string", true, false, salchang.getCtime()));
		TableData td=new TableData(tbname);
		td.addRow(row);
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if(orow==null){
			getDatabase().save(td,con);
		}else{//update
			getDatabase().update(td,con);
		}
		return true;
	}

	/**
	 * 按附加查询条件加载人员信息，op_un_id 为操作机构
	 */
	public ArrayList<SalChangEMP> loadAppendEMPInfo(String appendsql,
			String op_un_id) {
		// appendsql is placed inside rs_a01.id in (...) as is, with no bound parameters, so it
		// must be a valid id list or subquery. The state column name comes from BaseMap.state.
		String sql = "select rs_a01.id empid,rs_a01.a0101 empname,rs_a01."+BaseMap.state+" state,"
				+ " rs_b01_n.id un_id, rs_b01_n.name un_name,"
				+ " rs_b01_m.id um_id,rs_b01_m.name um_name "
				+ " from RS_A01 rs_a01 "
				+ " left join RS_UNMK rs_b01_n on rs_b01_n.ID=RS_A01.NID "
				+ " left join RS_UNMK rs_b01_m on rs_b01_m.ID=RS_A01.MID "
				+ " where NEED_REPLACE_IDS ";
		String snql = sql.replaceAll("NEED_REPLACE_IDS", new StringBuilder()
				.append(" rs_a01.id in (").append(appendsql).append(")")
				.toString());
		Collection<DBRow> co = BaseBO.getInstance().output(snql.toString(),
				new String[] {});
		ArrayList<SalChangEMP> emps=new ArrayList<SalChangEMP>();
		for (DBRow orow : co) {
			SalChangEMP emp = new SalChangEMP();
			emp.setOp_un_id(op_un_id);
			emp.setEmpid(orow.getStringValue("EMPID"));
			emp.setEmpname(orow.getStringValue("EMPNAME"));
			emp.setUn_id(orow.getStringValue("UN_ID"));
			emp.setUn_name(orow.getStringValue("UN_NAME"));
			emp.setUm_id(orow.getStringValue("UM_ID"));
			emp.setUm_name(orow.getStringValue("UM_NAME"));
			// Each bean gets the current time as ctime and the given op_un_id; the calculation and
			// submission fields stay unset.
			emp.setCtime(new Date(new java.util.Date().getTime()));
			emp.setState(orow.getStringValue("STATE"));
			emps.add(emp);
		}
		return emps;
	}
	/**
	 * 按人员编号加载人员信息，op_un_id 为操作机构
	 */
	public ArrayList<SalChangEMP> loadEMPInfo(String[] usercodes,
			String op_un_id) {
		String sql = "select rs_a01.id empid,rs_a01.a0101 empname,rs_a01."+BaseMap.state+" state,"
				+ " rs_b01_n.id un_id, rs_b01_n.name un_name,"
				+ " rs_b01_m.id um_id,rs_b01_m.name um_name "
				+ " from RS_A01 rs_a01 "
				+ " left join RS_UNMK rs_b01_n on rs_b01_n.ID=RS_A01.NID "
				+ " left join RS_UNMK rs_b01_m on rs_b01_m.ID=RS_A01.MID "
				+ " where NEED_REPLACE_IDS ";
		// usercodes must not be null, since its length is read directly; an empty array still
		// builds one chunk, giving rs_a01.id in ('').
		long tsize = usercodes.length;
		String[] safecodes = escapeSqlValues(usercodes);
		int osize = 0;
		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append("(");
		for (int pagesize = 0; pagesize * MaxPageSize <= tsize; pagesize++) {
			String _ids = join("','", safecodes, pagesize * MaxPageSize,
					MaxPageSize);
			if (osize > 0) {
				// Chunks are joined with or, since a row matches when its id is in any chunk.
				sqlbuf.append(" or ");
			}
			sqlbuf.append(" rs_a01.id in ('");
			sqlbuf.append(_ids);
			sqlbuf.append("') ");
			osize++;
		}
		sqlbuf.append(")");
		String snql = sql.replaceAll("NEED_REPLACE_IDS", sqlbuf.toString());
		Collection<DBRow> co = BaseBO.getInstance().output(snql.toString(),
				new String[] {});
		ArrayList<SalChangEMP> emps=new ArrayList<SalChangEMP>();
		for (DBRow orow : co) {
			SalChangEMP emp = new SalChangEMP();
			emp.setOp_un_id(op_un_id);
			emp.setEmpid(orow.getStringValue("EMPID"));
			emp.setEmpname(orow.getStringValue("EMPNAME"));
			emp.setUn_id(orow.getStringValue("UN_ID"));
			emp.setUn_name(orow.getStringValue("UN_NAME"));
			emp.setUm_id(orow.getStringValue("UM_ID"));
			emp.setUm_name(orow.getStringValue("UM_NAME"));
			emp.setCtime(new Date(new java.util.Date().getTime()));
			emp.setState(orow.getStringValue("STATE"));
			emps.add(emp);
		}
		return emps;
	}

	/**
	 * Deletes the change's employee rows, its header and its rows in the template's business table
	 * in one transaction, and returns true only after commit.
	 */
	public boolean RemoveSalChange(String changeid){
		Connection con=null;
		boolean oldStatu=true;
		try{
	    	con=this.getDatabase().getConnection();
	    	oldStatu=con.getAutoCommit();
	    	con.setAutoCommit(false);
			String del_1_sql_0="delete from BK_SAL_CHANG_EMP where CHANGID=?";
			String del_2_sql_0="delete from BK_SAL_CHANG where CHANGID=?";
			
			String tbname="BK_SAL_CHANG";
			DBRow row=new DBRow();
			row.add(new DataField(tbname,"CHANGID","string",true,true,changeid));
			DBRow orow=BaseBO.getInstance().getByIdentify(tbname, row);
			// The header is read before deleting because its TMPID names the business table.
			String tmpid=orow.getStringValue("TMPID");
			//通过模板获取业务表的表名
			String _tbname=tmpid.toUpperCase().replaceAll("-", "").substring(0,10);
			// Example: TMPID ab12-cd34-ef56 becomes AB12CD34EF56 and is cut to AB12CD34EF, then
			// gets the TableUtil.TBPRE prefix. Fewer than 10 characters after removing hyphens
			// makes substring throw, which leads to rollback and false.
			String realtbname= TableUtil.TBPRE+_tbname.toUpperCase();
			String del_3_sql_0="delete from "+realtbname+" where CHANGID=?  ";

	
			Object[] cond=new String[]{changeid};

			BaseBO.getInstance().getDatabase().executeQuery(new Query(del_1_sql_0.toString(),cond),con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(del_2_sql_0.toString(),cond),con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(del_3_sql_0.toString(),cond),con);
			con.commit();
			con.setAutoCommit(oldStatu);
			return true;
	    }catch(Exception e){
		    // This path prints nothing for the original exception; the caller sees only the false
		    // return.
		    try{
		    	con.rollback();
		    	con.setAutoCommit(oldStatu);
		    }catch(SQLException se){
		    	se.printStackTrace();
		    	return false;
		    }
		}finally{
			  try {
			        if (con != null) {
			          con.close();
			        }
			        con = null;
			      }
			      catch (SQLException e)
			      {
			        e.printStackTrace();
			      }
		}
		return false;
	}
}
