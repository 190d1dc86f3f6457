/*
 * Registers a salary-change data table and its columns in the TARGET_MANAGE and TARGETMENT_MANAGE
 * metadata tables, then builds a list and search view over that table left-joined with
 * BK_SAL_CHANG_EMP. alterOrCreateDataIndex drives the sequence: it upserts the table entry and its
 * view header, upserts the three fixed columns from SYSINDEX, and copies each template column's
 * definition from its source column. It then deletes metadata columns outside the current set and
 * syncs the view's column, search and custom-search rows. SQL text is built by concatenation, with
 * values quoted through sqlLiteral, and every method is static and shares the static DAO and
 * table-name constants.
 */
package com.galdario.sal.util;

import com.galdario.sal.tmp.bean.SalTmp;
import com.galdario.sal.tmp.bean.SalTmpIndex;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.pojo.TargetmentManage;
import com.galdario.target.pojo.TargetmentManageId;
import com.galdario.target.util.TargetException;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.query.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class ChangTargetUtil {
	/**
	 * Shared DAO, used only by genCommIndex to insert or update the fixed column rows.
	 */
	private static TargetDAO targetdao = new TargetDAO();
	/**
	 * Parent code written to FCODE of the TARGET_MANAGE row, so each registered table hangs under
	 * this node.
	 */
	private static String superindexcode = "BK_CHANGE_ADMIN";
	
	/**
	 * Employee table that every generated view joins to the data table on CHANGID and EMPID.
	 */
	private static String BK_SAL_CHANG_EMP="BK_SAL_CHANG_EMP";
	private static String target_manage="TARGET_MANAGE";
	private static String targetment_manage="TARGETMENT_MANAGE";
	/**
	 * VIEWPRE is prefixed to the last 10 characters of the table name to form the view code, and
	 * ADMINNODE is written as that view's parent FVCODE.
	 */
	public static String VIEWPRE = "VIEW_SAL_CHANGE";
	public static String ADMINNODE = "VIEW_SAL_CHANGE";
	
	public static String target_view =  "TARGET_VIEW";//列表
	public static String targetment_view_manage = "TARGETMENT_VIEW_MANAGE";//列表%
	public static String targetment_serach_manage = "TARGETMENT_SERACH_MANAGE";//条件%,issearch
	public static String targetment_search_constom = "TARGETMENT_SEARCH_CONSTOM";//配置%
	
	/**
	 * Wraps a value in single quotes and doubles any embedded quote, so O'Brien becomes
	 * 'O''Brien'.
	 */
	private static String sqlLiteral(Object value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Joins quoted values with commas for an IN list, e.g. [EMPID, CHANGID] gives
	 * 'EMPID','CHANGID'; an empty collection yields an empty string.
	 */
	private static String sqlLiteralList(Collection values) {
		StringBuilder sb = new StringBuilder();
		for (Object value : values) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(sqlLiteral(value));
		}
		return sb.toString();
	}

	/**
	 * Order matters: the table entry and fixed columns must exist before saveView copies
	 * TARGETMENT_MANAGE rows into the view, and stale columns are removed only after the current
	 * ones are written. Always returns true; failures surface only as TargetException or inside
	 * the database layer.
	 */
	public static boolean alterOrCreateDataIndex(String realtbname,SalTmp tmp,String name) throws TargetException{
		createTargetIndex(realtbname,name);
		
		ArrayList<SalTmpIndex> tmpindexs=tmp.getTmpindexs();
		genCommIndex(realtbname);
		// Collects every column code that must survive: the three SYSINDEX codes plus one prefixed
		// code per template column.
		ArrayList valid_l= new ArrayList();
		valid_l.add("EMPID");
		valid_l.add("CHANGID");
		valid_l.add("EMPVARS");
		for(SalTmpIndex index:tmpindexs){
			
			// The code must be built exactly as genIndex builds it, or removeIndex would delete
			// the row genIndex just wrote.
			String colname = TableUtil.TPRE+index.getCol_name();
			valid_l.add(colname);
			genIndex(realtbname,index);
		}
		removeIndex(valid_l,realtbname);
		// The table name needs at least 10 characters, otherwise substring throws
		// StringIndexOutOfBoundsException; for T_SAL_ABCDEFGHIJ the view code is
		// VIEW_SAL_CHANGEABCDEFGHIJ.
		String vcode = VIEWPRE+realtbname.substring(realtbname.length()-10);
		// saveView adds view rows for columns of both tables that are not yet in the view, and
		// removeView then drops view rows whose code is no longer valid.
		saveView(realtbname +","+BK_SAL_CHANG_EMP,vcode);
		removeView(valid_l, realtbname, vcode);
		return true;
	}
	
	/**
	 * Fixed columns every change table gets; each row is read by position following the header
	 * comment, e.g. [6] is the display name, [7] the grid width, [12] the order id.
	 */
	public static String[][] SYSINDEX = new String[][] { 
		//{code, type, taglength,scale, iskey, formtype, name,gridwidth, isvali, is_search, operator,issearch_pro,orderid,is_partition,is_subpartition_config,multi_value,partition_value}
		{"EMPID", "string", "64", "0", 	"KEY", 	"HIDDEN", "员工ID", 			"100", 	"true", "false", 	"=","true",	"99997","false","false","",""},
		{"CHANGID", "string", "150", "0", 	"KEY", 	"HIDDEN", "变动批次", 		"100", 	"true", "false", 	"=","true",	"99998","false","false","",""},
		{"EMPVARS", "string", "150", "0", 	"NOTKEY","HIDDEN", "计算变量", 		"80", 	"false", "false", 	"=","false",	"99999","false","false","",""}
	};

	/**
	 * Upserts one TARGETMENT_MANAGE row per SYSINDEX entry, keyed by (CODE, FCODE = table name),
	 * choosing save or update by whether the key already exists.
	 */
	public static void genCommIndex(String realtbname) throws TargetException {
		for (String[] sysindex : SYSINDEX) {
			DBRow row = new DBRow();
			row.add(new DataField(targetment_manage, "CODE", "string", true,true, sysindex[0]));
			row.add(new DataField(targetment_manage, "FCODE", "string", true,true, realtbname));
			DBRow orow = BaseBO.getInstance().getByIdentify(targetment_manage,row);

			TargetmentManageId id = new TargetmentManageId();
			id.setCode(sysindex[0]);
			id.setFcode(realtbname);

			TargetmentManage mana = new TargetmentManage();
			mana.setId(id);
			mana.setName(sysindex[6]);
			mana.setTdesc(sysindex[6]);
			
			// Order ids 99997 to 99999 push these hidden columns after the template columns, whose
			// order ids stay below 100000.
			mana.setOrderid(new Long(Long.parseLong(sysindex[12])));

			mana.setIsvali("true");
			mana.setIsempty("false");
			mana.setIsreadonly("true");
			
			mana.setGridwidth(Long.parseLong(sysindex[7]));
			
			mana.setIskey(sysindex[4]);
			mana.setIs_search("0");
			mana.setIsindex("1");

			// Only string and int types set a database type; all three current entries are string,
			// so each becomes VARCHAR2 with its length, e.g. 64 for EMPID.
			if ("string".equalsIgnoreCase(sysindex[1])) {
				mana.setType("VARCHAR2");
				mana.setFormtype(sysindex[5]);
				mana.setTaglength(Long.parseLong(sysindex[2]));
			} else if ("int".equalsIgnoreCase(sysindex[1])) {
				mana.setType("NUMBER");
				mana.setFormtype(sysindex[5]);
				mana.setTaglength(Long.parseLong(sysindex[2]));
				// For an int entry, scale is length minus the scale column and precision is the
				// scale column, so length 10 and scale 2 give tagscale 8 and tagprecision 2.
				mana.setTagscale(Long.parseLong(sysindex[2])
						- Long.parseLong(sysindex[3]));
				mana.setTagprecision(Long.parseLong(sysindex[3]));
			}

			if (orow == null) {
				targetdao.SaveTagMent(mana);
			} else {
				targetdao.UpdateTagMent(mana);
			}
		}
	}
	
	/**
	 * 删除在修改表中不存在的字段
	 * */
	public static void removeIndex(ArrayList valid_l,String realtbname){
		// Without this guard the statement would end in not in (), which is not valid SQL.
		if(valid_l.size()==0){
			return;
		}
		String ids = sqlLiteralList(valid_l);
		// Deletes every column row of this table whose code is not in the keep list, so columns
		// dropped from the template disappear from the metadata.
		String delsql = "delete from "+targetment_manage+" where fcode="+sqlLiteral(realtbname)+" and code not in ("+ids+")";
		BaseBO.getInstance().getDatabase().executeQuery(new Query(delsql,null));
	}
	
	//删除视图里面已经移除的列
	public static void removeView(ArrayList valid_l,String realtbname,String vcode){
		if(valid_l.size()==0){
			return;
		}
		String ids = sqlLiteralList(valid_l);
		String vcodeLiteral = sqlLiteral(vcode);
		String fcodeLiteral = sqlLiteral(realtbname);
		// The view column and search tables are matched on CODE, while the custom-search table is
		// matched on ACODE.
		String delsql01 = "delete from "+targetment_view_manage+" where vcode="+vcodeLiteral+" and fcode="+fcodeLiteral+" and code not in ("+ids+")";
		String delsql02 = "delete from "+targetment_serach_manage+" where vcode="+vcodeLiteral+" and fcode="+fcodeLiteral+" and code not in ("+ids+")";
		String delsql03 = "delete from "+targetment_search_constom+" where vcode="+vcodeLiteral+" and fcode="+fcodeLiteral+" and acode not in ("+ids+")";
		
		BaseBO.getInstance().getDatabase().executeQuery(new Query(delsql01,null));
		BaseBO.getInstance().getDatabase().executeQuery(new Query(delsql02,null));
		BaseBO.getInstance().getDatabase().executeQuery(new Query(delsql03,null));
		
	}
	/**
	 * Copies the definition of an existing source column to a new column of this table, keyed by
	 * the prefixed column name.
	 */
	public static void genIndex(String realtbname,SalTmpIndex index) throws TargetException {
		String colname = TableUtil.TPRE+index.getCol_name();

		DBRow row = new DBRow();
		row.add(new DataField(targetment_manage, "CODE", "string", true, true, colname));
		row.add(new DataField(targetment_manage, "FCODE", "string", true, true, realtbname));
		BaseBO.getInstance().getByIdentify(targetment_manage,row);

		TargetmentManageId id = new TargetmentManageId();
		id.setCode(colname);
		id.setFcode(realtbname);

		String index_code = index.getIndex_code();

		// The index code must have the form FCODE.CODE; T_BASE.SALARY yields fcode T_BASE and code
		// SALARY, and a code without a dot makes indexcode[1] throw
		// ArrayIndexOutOfBoundsException.
		String[] indexcode = index_code.split("\\.");
		String code = indexcode[1];
		String fcode = indexcode[0];
		
		DBRow prerow = new DBRow();
		prerow.add(new DataField(targetment_manage, "CODE", "string", true,true, code));
		prerow.add(new DataField(targetment_manage, "FCODE", "string",true, true, fcode));
		DBRow oprerow = BaseBO.getInstance().getByIdentify(targetment_manage,prerow);

		// When the source column is not registered, nothing is written for this template column.
		if (oprerow != null) {
			TableData _td = new TableData(targetment_manage);
			
			// The fetched source row is reused as the new row by overwriting its key fields, so
			// all its other attributes carry over unchanged.
			oprerow.getField("CODE").setPrimaryKey(true);
			oprerow.getField("CODE").setValue(colname);

			oprerow.getField("FCODE").setPrimaryKey(true);
			oprerow.getField("FCODE").setValue(realtbname);

			oprerow.getField("ISKEY").setValue("NOTKEY");

			// Order is built from position: p mod 10 times 10000, plus x times 100, plus y; p=13,
			// x=2, y=5 gives 30000+200+5 = 30205.
			Object orderObj = index.getP()%10*10000 + index.getX()*100 + index.getY();
			Integer orderValue ;
			if(orderObj instanceof Integer){
				orderValue = (Integer)orderObj;
			}else{
				orderValue = Integer.parseInt(orderObj.toString());
			}
			oprerow.getField("ORDERID").setValue(new Long(orderValue.intValue()));

			_td.addRow(oprerow);

			// Looks up the rewritten key (prefixed code, this table) to decide between insert and
			// update.
			DBRow _oprerow = BaseBO.getInstance().getByIdentify(targetment_manage,oprerow);
			if (_oprerow == null) {
				BaseBO.getInstance().getDatabase().save(_td);
			} else {
				BaseBO.getInstance().getDatabase().update(_td);
			}
		}

	}

	/**
	 * Upserts the TARGET_MANAGE entry for the table, then the TARGET_VIEW header that saveView
	 * later fills with columns.
	 */
	public static void createTargetIndex(String realtbname,String name) throws TargetException {
		
		DBRow row = new DBRow();
		row.add(new DataField(target_manage, "CODE", "string", true,true, realtbname));
		// The lookup runs before the non-key fields are added, so it matches on CODE alone.
		DBRow orow = BaseBO.getInstance().getByIdentify(target_manage,row);
			
		row.add(new DataField(target_manage, "NAME", "string", true, false, name));
		row.add(new DataField(target_manage, "TDESC", "string", true, false, name));
		row.add(new DataField(target_manage, "TYPE", "string", true, false, new Long( 1)));
		row.add(new DataField(target_manage, "ORDERID", "string", true, false, new Long( 1)));
		row.add(new DataField(target_manage, "IMPORTANCE", "string", true,false, new Long( 1)));
		row.add(new DataField(target_manage, "FCODE", "string", true, false,superindexcode));
		row.add(new DataField(target_manage, "ISVALI", "string", true, false,"true"));
		
		TableData _td = new TableData(target_manage);
		_td.addRow(row);
			
		if (orow == null) {
			BaseBO.getInstance().getDatabase().save(_td);
		} else {

			BaseBO.getInstance().getDatabase().update(_td);

		}
			//现在需要配置视图
		String vcode = VIEWPRE + realtbname.substring(realtbname.length() - 10);
		String fvcode = ADMINNODE;
		
		DBRow vrow = new DBRow();
		vrow.add(new DataField(target_view, "VCODE","string", true, true, vcode));
		// Same pattern: the existence check uses only VCODE, before the other fields are appended.
		orow = BaseBO.getInstance().getByIdentify(target_view, vrow);

		vrow.add(new DataField(target_view, "FVCODE","string", true, false, fvcode));
		vrow.add(new DataField(target_view, "VIEWNAME","string", true, false, name));
		vrow.add(new DataField(target_view, "TDESC","string", true, false, name));
		vrow.add(new DataField(target_view, "ICONCLS","string", true, false, ""));
		vrow.add(new DataField(target_view, "MORDER","string", true, false, 1));
		vrow.add(new DataField(target_view, "VTYPE","string", true, false, "1"));
		vrow.add(new DataField(target_view, "TABLES","string", true, false, realtbname +","+BK_SAL_CHANG_EMP));
		// The join needs both CHANGID and EMPID so each data row matches a single employee row
		// within the same change batch.
		String leftjoinstr ="left join  "+BK_SAL_CHANG_EMP +" on  "+realtbname+".CHANGID="+BK_SAL_CHANG_EMP+".CHANGID " +" AND "+realtbname+".EMPID="+
				BK_SAL_CHANG_EMP+".EMPID  ";
		vrow.add(new DataField(target_view, "LEFTJOINSTR","string", true, false, leftjoinstr));
		vrow.add(new DataField(target_view, "MAINTABLE","string", true, false, realtbname));
		
		vrow.add(new DataField(target_view, "COLSNUM","string", true, false, 2));
		vrow.add(new DataField(target_view, "WIDTH","string", true, false, 500));
		vrow.add(new DataField(target_view, "HEIGHT","string", true, false, 600));
		
		TableData _vtd = new TableData(target_view);
		_vtd.addRow(vrow);
		if (orow == null) {
			BaseBO.getInstance().getDatabase().save(_vtd);
		} else {
			BaseBO.getInstance().getDatabase().update(_vtd);
		}
		
	}
	
	/**
	 * Display settings for BK_SAL_CHANG_EMP columns, read by position as in the header comment;
	 * order ids 1 to 3 put unit name, department name and employee name first.
	 */
	public static String[][] CHANGINDEX = new String[][] { 
//		{code,is_search,isvali,form_type,orderid,operator}
		{"TMPID", 			"false", 	"true", 	"HIDDEN", 	"9001","="},
		{"EMPID", 			"false", 	"true", 	"HIDDEN", 	"9002","="},
		{"OP_UN_ID", 		"false", 	"false", 	"HIDDEN", 	"9003","in"},
		{"EMPNAME", 		"false", 	"false", 	"HIDDEN", 	"3","like"},
		{"UN_ID", 			"true", 	"true", 	"HIDDEN", 	"9005","like"},
		{"UN_NAME", 		"true", 	"true", 	"", 		"1","like"},
		{"UM_ID", 			"true", 	"true", 	"HIDDEN", 	"9007","like"},
		{"UM_NAME", 		"true", 	"true", 	"", 		"2","like"},
		{"CTIME", 			"false", 	"true", 	"", 		"9009","="},
		{"IS_CAL", 			"true", 	"true", 	"", 		"9010","in"},
		{"CAL_TIME", 		"false", 	"true", 	"", 		"9011","="},
		{"IS_SUBMIT", 		"true", 	"true", 	"", 		"9012","in"},
		{"SUBMIT_TIME", 	"false", 	"true", 	"", 		"9013","="},
		{"CHANG_DEAL", 		"true", 	"true", 	"", 		"9014","in"},
		{"CHANGID", 		"false", 	"true", 	"", 		"9015","="},
		{"STATE", 			"true", 	"true", 	"", 		"9016","in"}
	};
	
	/**
	 * Syncs the view's TARGETMENT_VIEW_MANAGE and TARGETMENT_SERACH_MANAGE rows with the columns
	 * of the given comma-separated tables, then cascades deletions to the custom-search table.
	 * Each step runs only if the previous one reported success, and the last result is returned.
	 */
	private static boolean saveView(String tables,String vcode){
		BaseBO bo = new BaseBO();
		boolean rok = true;
		if(tables ==null){
			tables = "";
		}
		// The -1 limit keeps empty pieces, so a null or empty argument becomes the single literal
		// '' and matches no real table.
		tables = sqlLiteralList(Arrays.asList(tables.split(",", -1)));
		// Selects columns of the listed tables that have no view row yet, comparing on CODE_FCODE,
		// so existing view rows are left untouched.
		String viewsql = "select * from  (select * from targetment_manage t where t.fcode in ("+tables+") ) t1 " +
		" where CONCAT(t1.code,'_',t1.fcode) not in "
		+" (select CONCAT(ta.code,'_',ta.fcode) from targetment_view_manage ta  where ta.vcode="+sqlLiteral(vcode)+" )";
		Collection co = bo.output(viewsql);
		
		Iterator it = co.iterator();
		TableData td = new TableData(targetment_view_manage);
		while(it.hasNext()) {
			DBRow _viewrow = new DBRow();
			DBRow row = (DBRow) it.next();
			
			DataField _tdcode = row.getField("CODE");
			_viewrow.add(_tdcode);
			
			DataField _tdfcode = row.getField("FCODE");
			// FCODE is marked as a key, and together with the VCODE field added below it forms the
			// key the save uses.
			_tdfcode.setPrimaryKey(true);
			_viewrow.add(_tdfcode);
			
			
			// 以下字段由系统进行操作设计
			DataField _tdisorder = row.getField("ISORDER");
			DataField _isvali = row.getField("ISVALI");
			
			_tdisorder.setValue("false");
			_isvali.setValue("true");
			
		
			
			String code = _tdcode.getValue().toString();
			String fcode = _tdfcode.getValue().toString();
			
			
			// Fixed columns take ISORDER from SYSINDEX[9] and ISVALI from SYSINDEX[11] instead of
			// the defaults false and true.
			for (String[] sysindex : SYSINDEX) {
				if(code.equalsIgnoreCase(sysindex[0])){
					_tdisorder.setValue(sysindex[9]);
					_isvali.setValue(sysindex[11]);
					break;
				}
			}
			DataField _tdorderid = row.getField("ORDERID");
				
			// Runs after the SYSINDEX pass and so wins; it applies only when FCODE equals
			// BK_SAL_CHANG_EMP exactly, e.g. its EMPID gets order 9002 and ISVALI true.
			for (String[] changindex : CHANGINDEX) {
					if(code.equalsIgnoreCase(changindex[0])&&fcode.equals(BK_SAL_CHANG_EMP)){
						_tdisorder.setValue("false");
						_tdorderid.setValue(changindex[4]);
						_isvali.setValue(changindex[2]);
						break;
					}
			}
			
			_viewrow.add(_tdisorder);
			_viewrow.add(_isvali);
			
			_viewrow.add(row.getField("NAME"));
			DataField df = row.getField("NAME");
			// SHOWNAME and ACODE start as copies of NAME and CODE.
			DataField ndf = new DataField(df.getTableID(),"SHOWNAME","string",false,false,df.getValue());
			_viewrow.add(ndf);
			
			DataField df_c = row.getField("CODE");
			DataField ndf_c = new DataField(df_c.getTableID(),"ACODE","string",false,false,df_c.getValue());
			_viewrow.add(ndf_c);
			
			_viewrow.add(row.getField("ORDERID"));
			_viewrow.add(row.getField("ISDISABLED"));
			_viewrow.add(row.getField("ISREADONLY"));
			_viewrow.add(new DataField("","VCODE","String",true,true,vcode.toUpperCase()));
			
			
			
			td.addRow(_viewrow);
		}
		rok = bo.getDatabase().save(td);
		
		//对于不存在的进行删除
		if(rok){
			// Drops view rows whose source table is no longer listed, except those with iscal
			// equal to 1.
			String deletesql = "delete from "+targetment_view_manage
			+"  where vcode="+sqlLiteral(vcode)+" and fcode not in ("+tables+") and iscal!=1";
			Query query = new Query();
			query.setQueryText(deletesql);
			rok= bo.getDatabase().executeQuery(query);
		}
		
		
		// Same selection as above, but checked against existing search rows so only new search
		// conditions are added.
		String searchViewsql = "select * from  (select * from targetment_manage t where t.fcode in ("+tables+") ) t1 " +
		" where CONCAT(t1.code,'_',t1.fcode) not in "
		+" (select CONCAT(ta.code,'_',ta.fcode) from TARGETMENT_SERACH_MANAGE"
		+" ta  where ta.vcode="+sqlLiteral(vcode)+" )";
		
		Collection searchCo = bo.output(searchViewsql);
		Iterator searchIt = searchCo.iterator();
		TableData searchTd = new TableData(targetment_serach_manage);
		while(searchIt.hasNext()) {
			DBRow conditionRow = new DBRow();
			DBRow row = (DBRow) searchIt.next();
			
			DataField _tdcode = row.getField("CODE");
			conditionRow.add(_tdcode);
			
			DataField _tdfcode = row.getField("FCODE");
			_tdfcode.setPrimaryKey(true);
			conditionRow.add(_tdfcode);
			
			// 以下字段由系统进行操作设计
			DataField _isreadonly = row.getField("ISREADONLY");
			
			DataField _formtype = row.getField("FORMTYPE");
			
			DataField _isvali = row.getField("ISVALI");
			
			DataField _isdisabled = row.getField("ISDISABLED");
			// Search conditions default to the = operator, hidden from validation (ISVALI false)
			// and enabled.
			DataField _operator = new DataField("","OPERATOR","String",true,true,"=");
			
			_isdisabled.setValue("false");
			_isvali.setValue("false");
			
			
			String code = _tdcode.getValue().toString();
			String fcode = _tdfcode.getValue().toString();
			
			// Fixed columns take ISVALI from [8], the operator from [10] and ISREADONLY from [13];
			// FORMTYPE changes only when [15] is not blank, which holds for no current entry.
			for (String[] sysindex : SYSINDEX) {
				if(code.equalsIgnoreCase(sysindex[0])){
					_isvali.setValue(sysindex[8]);
					_operator.setValue(sysindex[10]);
					_isreadonly.setValue(sysindex[13]);
					if (!StringUtils.isBlank(sysindex[15])) {
						_formtype.setValue(sysindex[15]);
					}
					break;
				}
			}
				
			// For BK_SAL_CHANG_EMP columns the search flag and operator come from CHANGINDEX, e.g.
			// UN_NAME becomes searchable with like.
			for (String[] changindex : CHANGINDEX) {
					if(code.equalsIgnoreCase(changindex[0])&&fcode.equals(BK_SAL_CHANG_EMP)){
						_isvali.setValue(changindex[1]);
						_operator.setValue(changindex[5]);
						_isreadonly.setValue("false");
						if (!StringUtils.isBlank(changindex[3])) {
							_formtype.setValue(changindex[3]);
						}
						break;
					}
			}
				
			//condition中的orderid，和viewmanage中的orderid分别处理。
			
			
			conditionRow.add(_operator);
			conditionRow.add(_isvali);
			conditionRow.add(_isdisabled);
			conditionRow.add(_isreadonly);
			conditionRow.add(_formtype);
			
			conditionRow.add(row.getField("NAME"));
			DataField df = row.getField("NAME");
			DataField ndf = new DataField(df.getTableID(),"SHOWNAME","string",false,false,df.getValue());
			conditionRow.add(ndf);
			
			DataField acode = row.getField("CODE");
			DataField _acode = new DataField(df.getTableID(),"ACODE","string",false,false,acode.getValue());
			conditionRow.add(_acode);
			conditionRow.add(row.getField("ORDERID"));
			
			conditionRow.add(row.getField("DEFAULTVALUE"));
			conditionRow.add(new DataField("","VCODE","String",true,true,vcode.toUpperCase()));
			
			searchTd.addRow(conditionRow);
		}
		rok = bo.getDatabase().save(searchTd);
		
		if(rok){
			// Removes search rows whose ACODE no longer appears among the view column rows of the
			// listed tables.
			String deletesql = "delete from "+targetment_serach_manage
			+"  where vcode="+sqlLiteral(vcode)+" and acode not in (select acode from targetment_view_manage "
			+" where fcode in ("+tables+")) ";
			Query query = new Query();
			query.setQueryText(deletesql);
			rok = bo.getDatabase().executeQuery(query);
		}
		
		if(rok){
			// Then removes custom-search rows whose ACODE no longer has a search row in this view,
			// keeping the three tables consistent.
			String deletesql = "delete from "+targetment_search_constom
			+"  where vcode="+sqlLiteral(vcode)+" and acode not in (select acode from TARGETMENT_SERACH_MANAGE "
			+" where vcode="+sqlLiteral(vcode)+")";
			Query query = new Query();
			query.setQueryText(deletesql);
			rok = bo.getDatabase().executeQuery(query);
		}

		
		return rok;
	}
	
}
