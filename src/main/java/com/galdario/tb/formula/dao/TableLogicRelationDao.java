/*
 * Runs the in-table check formulas of one report table for one unit and year. It loads the
 * formulas from BK_TB_TABLELOGICRELATION and indexes the report's rows by ROWSID. For each formula
 * it fills a value matrix, one row per entry of the formula's range, and hands it to FormulaParse
 * for batch evaluation. Failed results are collected, written as HTML progress to an optional
 * PrintWriter, and turned into cells to mark through ErrorsColorInit. tableCheck reads the cells
 * itself, clears and rewrites the records in bk_tb_tableProofread, while tableNrpCheck takes rows
 * from the caller and only reports. The instance fields must be set before either check runs.
 */
package com.galdario.tb.formula.dao;

import com.galdario.tb.formula.bean.TableLogicRelation;
import com.galdario.tb.formula.script.FormulaParse;
import com.galdario.tb.formula.script.Result;
import com.galdario.tb.statistic.CellDataReader;
import com.galdario.tb.statistic.errorscolor.ErrorsColorInit;
import com.galdario.tb.util.UnitImp;
import com.altedor.base.BaseBO;
import com.altedor.software.database.local.LocalDataBaseFactory;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Title:TableLogicRelation </p>
 * <p>Description:TableLogicRelation</p>
 */
public class TableLogicRelationDao extends LogicRelationDao {
	private String rptId; //类型ID
	private String rptTable;
	/**
	 * Narrows the formula query only when it equals VALID_TYPE_BOTH; otherwise formulas of every
	 * type are loaded.
	 */
	private String fType; //公式类型
	/**
	 * getTableLogicRelations filters on this value unless it equals ALLVALID.
	 */
	private int valid = VALID;
	private String mtype; //校验程序
	private String rptYear;
	private String deptId;

	/**
	 * When null, every progress message is skipped but the checks still run and return results.
	 */
	private PrintWriter out = null;
	/**
	 * Any value other than "1" gives the detailed output, which adds each formula's type and range
	 * and its passing rows.
	 */
	private  String outmanner = "1"; //输出形式(1-[精简性],0-详细性)
	
	/**
	 * Leaves fType null and outmanner at "1". deptId must be non-null, because both checks call
	 * replaceAll on it.
	 */
	public TableLogicRelationDao(String rptId, String rptTable,String rptYear,String deptId,String mtype){
		this.rptYear=rptYear;
		this.rptId=rptId;
		this.rptTable=rptTable;
		this.deptId=deptId;  
		this.mtype=mtype;
	}

	public TableLogicRelationDao(String rptId, String rptTable,String rptYear,String deptId,String mtype,String outmanner){
		this.rptYear=rptYear;
		this.rptId=rptId;
		this.rptTable=rptTable;
		this.deptId=deptId;  
		this.mtype=mtype;
		this.outmanner=outmanner;
	}

	/**
	 * All fields stay unset here, so the setters must supply rptTable, rptYear, deptId and the
	 * rest before a check.
	 */
	public TableLogicRelationDao() {
	}

	public String getRptId() {
		return rptId;
	}

	public void setRptId(String rptId) {
		this.rptId = rptId;
	}

	public String getRptTable() {
		return rptTable;
	}

	public void setRptTable(String rptTable) {
		this.rptTable = rptTable;
	}

	public String getFType() {
		return fType;
	}

	public void setFType(String type) {
		fType = type;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}
	public String getOutmanner(){
		return outmanner;
	}
	public void setOutmanner(String outmanner){
		this.outmanner=outmanner;
	}
	
	/**
	 * 对公式进行校验
	 * @param values Collection {DBRow}
	 * @return Object[] {错误标注列, 未通过的结果列表}
	 * @throws Exception
	 */
	public Object[] tableNrpCheck(Collection values) throws Exception {
		// errList keeps the failed Result objects. errorscriptList keeps each failed formula with
		// "@" replaced by the failing row or column number, for colouring.
		ArrayList errList = new ArrayList();
		ArrayList errorscriptList = new ArrayList(); 
		ArrayList tablelogics = getTableLogicRelations();
		// Used only for the display name: the second element of the first entry, or else deptId
		// with "ZYHZ_" removed.
		List list=UnitImp.getSubUnit(deptId.replaceAll("ZYHZ_",""),UnitImp.MY);
		if (out != null) outPrintln(out, "");
		if (out != null) outPrintln(out, "......单位ID："+deptId+"; 单位:<b>"+(list.size()>0?((Object[])list.get(0))[1]:deptId.replaceAll("ZYHZ_",""))+"</b>; 表类："+rptId+"; 报表：<b>"+rptTable+"</b>");
		if (tablelogics != null) {
			long starttime = System.currentTimeMillis();

			//将其分类存放
			Hashtable rowh = new Hashtable();
			// Rows with a null ROWSID are dropped. If two rows share an id, the later one replaces
			// the earlier in the Hashtable.
			if (values != null) {
				Iterator it = values.iterator();
				while (it.hasNext()) {
					DBRow row = (DBRow) it.next();
					DataField outField = row.getField("ROWSID");
					Object value = outField.getValue();
					if (value !=null) {
						String rowsid = (String)value;

						rowh.put(rowsid,row);
					}
				}
          }
			Iterator it = tablelogics.iterator();
			if (out != null) outPrintln(out, "......表内校验公式总数为:" +tablelogics.size());
			// In compact mode lnum numbers the formulas. lflag turns true after the first formula
			// that passes on every range entry; from then on numbers are appended as ",n", with a
			// line break after the last.
			int lnum = 1;boolean lflag=false;
			//开始校验
			while (it.hasNext()) {
				TableLogicRelation tlr = (TableLogicRelation) it.next();
				if ("1".equals(outmanner)){
					if (out != null) {
						if (lflag){
							if (lnum == tablelogics.size()){
								outPrintln(out,","+lnum);
							}else {
								outPrint(out,","+lnum);
							}
						}else{
							if (lnum == 1){
							outPrint(out,"......公式:"+lnum);
							}else{
								outPrintln(out,"......公式:"+lnum);
							}
						}
					}
					++lnum;
				}else{
					if (out != null) outPrintln(out, "......公式:"+tlr.getScript());
					if (out != null) outPrintln(out, "......类型："+tlr.getFType()+";范围："+tlr.getRange());
				}
				String oldscript = tlr.getScript();
				// Both the original and the rewritten script are evaluated, each with its own
				// parameter list and data matrix.
				String script = FormulaParse.getNewScript(oldscript);

          int rcvalue = 0;
				// The range is a comma list such as "3,5,7". Each entry is a row number for "row"
				// formulas and a column number otherwise, and each yields one row of datas.
				String[] rcvalues=tlr.getRange().split(",");
				String errorRows = "";
				String sucRows = "";
				// The initial pattern is always replaced. "row" parameters look like A_@_4, where
				// "@" stands for the range entry and the last part is the column. Other parameters
				// look like A_3_@, where the middle part is the row.
				String regStr = "\\w+_\\d+_\\d+";
				if (tlr.getFType().equals("row")) {
					regStr = "\\w+_@_\\d+";
				} else {
					regStr = "\\w+_\\d+_@";
				}
	    		ArrayList oldparamList = (ArrayList) LogicRelationDao.getParamNames(oldscript,regStr);
	    		double[][] olddatas = new double[rcvalues.length][oldparamList.size()];
					ArrayList paramList = (ArrayList) LogicRelationDao.getParamNames(script,regStr);
		    		double[][] datas = new double[rcvalues.length][paramList.size()];
 		    	        for(int i=0;i<rcvalues.length;i++){
		    			Iterator paramit = paramList.iterator();
		    			HashMap map = new HashMap();
		    			int j = 0;
		    			while (paramit.hasNext()) {
		    				String param = (String) paramit.next();
		    				String[] nameInfo = param.split("_");
		    				String paramValue = null;
		    				if (tlr.getFType().equals("row")) {
		    					// Example: for type "row", range "3,5" and parameter "A_@_4", i=0
		    					// reads row "3", column J4, and i=1 reads row "5", column J4.
		    					paramValue = getCellValue(rcvalues[i],nameInfo[2],rowh);
		    				} else {
		    					paramValue = getCellValue(nameInfo[1],rcvalues[i],rowh);
		    				}
		    				// getCellValue returns only text matching isNumber, or "0", so a
		    				// missing or non-numeric cell counts as zero.
		    				datas[i][j]=Double.parseDouble(paramValue);
		    				j++;
		    			}
		                    	Iterator oldparamit = oldparamList.iterator();
		            		  	j = 0;
		            		  	while (oldparamit.hasNext()) {
		            		  		String param = (String) oldparamit.next();
		            		  		String[] nameInfo = param.split("_");
		                    				String paramValue = null;
		            		  		if (tlr.getFType().equals("row")) {
		            		  			paramValue = getCellValue(rcvalues[i],nameInfo[2],rowh);
		            		  		} else {
		            		  			paramValue = getCellValue(nameInfo[1],rcvalues[i],rowh);
		            		  		}
		            		  		olddatas[i][j]=Double.parseDouble(paramValue);
		            		  		j++;
		            		  	}
		    	     }

				long lastTime = System.currentTimeMillis();
				Result[] ds = null;
				 // A formula that throws is logged to the console and leaves ds null.
				 try {
				 	ds = FormulaParse.batchCaculateByFormula(regStr, script,datas,oldscript,olddatas,rcvalues);
				 } catch (Exception e) {
					 System.out.println("......公式错误："+script);
				 	e.printStackTrace();
				 }
				 long nowTime = System.currentTimeMillis();
				 // A formula that cannot be evaluated is skipped, so the later formulas are still
				 // checked.
				 if (ds == null){
					 if (out!=null) outPrintErr(out, "<br>......公式错误："+script);
					 continue;
				 }
				// Results are read in range order: ds[kk] belongs to rcvalues[kk]. errorRows and
				// sucRows build up as text such as "3;5;".
				for (int kk = 0; kk < ds.length; kk++){
					Result rs = ds[kk];
					if (!rs.isPassed()){
						errList.add(rs);
						errorRows += rcvalues[kk]+";";
						// rptYear is parsed here, so it must be an integer once output is on and a
						// formula fails.
						if (out != null) outPrintlnErr(out, "<br>",rs.getScript(),rs.getMsgText(),deptId,rptId,Integer.parseInt(rptYear),mtype);
						errorscriptList.add(script.replaceAll("@",rcvalues[kk]));
					}else{
						sucRows +=  rcvalues[kk]+";";
					}
				}
				// Compact mode prints only the failing entries. A formula with none sets lflag,
				// which switches the numbering to the comma form.
				if ("1".equals(outmanner)){
					if (!"".equals(errorRows)){
						if (out != null) outPrintlnErr(out,"<br>............未通过行列：" + errorRows);
					}else{
						lflag=true;
					}
				}else{
					if (!"".equals(sucRows) && out != null) outPrintlnSuc(out,"<br>............成功行列：" + sucRows);
					if (!"".equals(errorRows) && out != null) outPrintlnErr(out,"<br>............未通过行列：" + errorRows);
				}
				if (out != null)outPrintscroll(out);
			}
			if (out != null)outPrintln(out, "......表内校验公式完成!:");
			long endtime = System.currentTimeMillis();
		} else {
			if (out != null) outPrintln(out, "......没有表内校验公式!:");
		}
		if (out != null)outPrintscroll(out);
		// Returns {cells to mark from ErrorsColorInit, failed Results}. With no formulas both come
		// from empty lists.
		ErrorsColorInit colorinit = new ErrorsColorInit(rptTable);
		Object[] ro = new Object[2];
		ro[0] = colorinit.ErrorsColorAddList(errorscriptList,null);
		ro[1] = errList;
		return ro;
	}

	/**
	 * 对公式进行校验
	 * @return Object[] {错误标注列, 未通过的结果列表}
	 * @throws Exception
	 */
	public  Object[]  tableCheck() throws Exception {
		ArrayList errList = new ArrayList();
		ArrayList errorscriptList = new ArrayList();
		ArrayList tablelogics = getTableLogicRelations();
		List list=UnitImp.getSubUnit(deptId.replaceAll("ZYHZ_",""),UnitImp.MY);
		if ("1".equals(outmanner)){
			if (out != null && tablelogics==null) outPrintln(out,  "......报表：<b>"+rptTable+"</b>");
		}else {
			if (out != null) outPrintln(out, ""); 			if (out != null) outPrintln(out,
					"......单位ID："+deptId+"; 单位:<b>"+(list.size()>0?((Object[])list.get(0))[1]:deptId.replaceAll("ZYHZ_",""))+"</b>;年份："+rptYear+"; 表类："+rptId+"; 报表：<b>"+rptTable+"</b>");
		}

		if (tablelogics != null) {
			long starttime = System.currentTimeMillis();


			CellDataReader reader = new CellDataReader();
			// Cells are read from storage for this unit, year and table. rptYear must parse as an
			// int.
			Collection values = reader.getListValues(deptId,Integer.parseInt(rptYear), rptTable);

			// 根据deptid, year和rptTable删除未通过校验的公式的记录
			EmptySingleTableErrorsList(deptId,Integer.parseInt(rptYear), rptTable, mtype);


			//将其分类存放
			Hashtable rowh = new Hashtable();
			if (values != null) {
				Iterator it = values.iterator();
				while (it.hasNext()) {
					DBRow row = (DBRow) it.next();
					DataField outField = row.getField("ROWSID");
					Object value = outField.getValue();
					if (value !=null) {
						String rowsid = (String)value;

						rowh.put(rowsid,row);
					}
				}
          }
			Iterator it = tablelogics.iterator();
			if ("1".equals(outmanner)){
				if (out != null) outPrint(out, "......报表：<b>"+rptTable+"</b>&nbsp;公式总数:<b>" +tablelogics.size()+"</b>");
			}else{
				if (out != null) outPrintln(out, "......表内校验公式总数为:" +tablelogics.size());
			}
			// Compact mode prints one "*" per formula. Once lflag is set, it breaks the line at
			// every 50th formula and after the last one.
			int lnum = 1;boolean lflag=false;
			//开始校验
			while (it.hasNext()) {
				TableLogicRelation tlr = (TableLogicRelation) it.next();
				if ("1".equals(outmanner)){
					if (out != null) {
						if (lflag){
							if (lnum == tablelogics.size()){
								outPrintln(out,"*");
							}else{
								if (lnum % 50 == 0 ){
									outPrintln(out,"*");
								}else{
									outPrint(out,"*");
								}
							}
						}else{
							// A single formula ends its line at once, because no later formula
							// would break it.
							if (tablelogics.size() == 1){
							outPrintln(out,"*");
							}else{
								outPrint(out,"*");
							}
						}
					}
					++lnum;
				}else{
					if (out != null) outPrintln(out, "......类型："+tlr.getFType()+";范围："+tlr.getRange());
				}
				String oldscript = tlr.getScript();
				String script = FormulaParse.getNewScript(oldscript);

				int rcvalue = 0;
				String[] rcvalues=tlr.getRange().split(",");
				String errorRows = "";
				String sucRows = "";
				String regStr = "\\w+_\\d+_\\d+";
				if (tlr.getFType().equals("row")) {
					regStr = "\\w+_@_\\d+";
				} else {
					regStr = "\\w+_\\d+_@";
				}
	    	ArrayList oldparamList = (ArrayList) LogicRelationDao.getParamNames(oldscript,regStr);
	    	double[][] olddatas = new double[rcvalues.length][oldparamList.size()];
					ArrayList paramList = (ArrayList) LogicRelationDao.getParamNames(script,regStr);
		    	    double[][] datas = new double[rcvalues.length][paramList.size()];
 		    	        for(int i=0;i<rcvalues.length;i++){
		    			Iterator paramit = paramList.iterator();
		    			int j = 0;
		    			while (paramit.hasNext()) {
		    				String param = (String) paramit.next();
		    				String[] nameInfo = param.split("_");
		    				String paramValue = null;
		    				if (tlr.getFType().equals("row")) {
		    					paramValue = getCellValue(rcvalues[i],nameInfo[2],rowh);
		    				} else {
		    					paramValue = getCellValue(nameInfo[1],rcvalues[i],rowh);
		    				}
		    				datas[i][j]=Double.parseDouble(paramValue);
		    				j++;
		    			}
		                    	Iterator oldparamit = oldparamList.iterator();
		            		  	j = 0;
		            		  	while (oldparamit.hasNext()) {
		            		  		String param = (String) oldparamit.next();
		            		  		String[] nameInfo = param.split("_");
		                    				String paramValue = null;
		            		  		if (tlr.getFType().equals("row")) {
		            		  			paramValue = getCellValue(rcvalues[i],nameInfo[2],rowh);
		            		  		} else {
		            		  			paramValue = getCellValue(nameInfo[1],rcvalues[i],rowh);
		            		  		}
		            		  		olddatas[i][j]=Double.parseDouble(paramValue);
		            		  		j++;
		            		  	}
		    	     }

				long lastTime = System.currentTimeMillis();
				Result[] ds = null;
				 try {
				 	ds = FormulaParse.batchCaculateByFormula(regStr, script,datas,oldscript,olddatas,rcvalues);
				 } catch (Exception e) {
					 System.out.println("......公式错误："+script);
				 	e.printStackTrace();
				 }
				 long nowTime = System.currentTimeMillis();
				 // A formula that cannot be evaluated is skipped here, so the later formulas are
				 // still checked after the error table has been emptied.
				 if (ds == null){
					 if (out!=null) outPrintErr(out, "......公式错误："+script);
					 if (out!=null) outPrintErr(out, "......公式错误："+script);
					 continue;
				 }
				for (int kk = 0; kk < ds.length; kk++){
					Result rs = ds[kk];
					if (!rs.isPassed()){
						errList.add(rs);
						errorRows += rcvalues[kk]+";";
						if (out != null) outPrintlnErr(out, "",rs.getScript(),rs.getMsgText(),deptId,rptId,Integer.parseInt(rptYear),mtype);
						//若公式未通过校验，则将其更新到表内校验公式错误校验表中
						UpdateTableErrorsList(rs,deptId,rptId,rptTable,Integer.parseInt(rptYear),tlr.getFormulaID(),tlr.getFType(),Integer.parseInt(rcvalues[kk]),mtype);
						errorscriptList.add(script.replaceAll("@",rcvalues[kk]));
					}else{
						sucRows += rcvalues[kk]+";";
					}
				}
				if ("1".equals(outmanner)){
					if (!"".equals(errorRows)){
						// Unlike tableNrpCheck, compact mode here also lists the passing entries
						// of a formula that has failures.
						if (!"".equals(sucRows) && out != null) outPrintlnSuc(out,"<br>............成功行列：" + sucRows);
						if (out != null) outPrintlnErr(out,"<br>............未通过行列：" + errorRows);
					}else{
						lflag=true;
					}
				}else{
					if (!"".equals(sucRows) && out != null) outPrintlnSuc(out,"<br>............成功行列：" + sucRows);
					if (!"".equals(errorRows) && out != null) outPrintlnErr(out,"<br>............未通过行列：" + errorRows);
				}
			}
			long endtime = System.currentTimeMillis();
		} else {
			if (out != null) outPrintln(out, "<br>......没有表内校验公式!:");
		}
		// Returns {cells to mark, failed Results}, as tableNrpCheck does.
		ErrorsColorInit colorinit = new ErrorsColorInit(rptTable);
			Object[] ro = new Object[2];
			ro[0] = colorinit.ErrorsColorAddList(errorscriptList,null);
			ro[1] = errList;
	    	return ro;
	}

	/**
	 * Accepts an optional leading minus, digits, and an optional point with a fraction. "-12.5"
	 * and "7." match, while "+3", ".5", "1e3" and " 4" do not.
	 */
	public static boolean isNumber(String str) {

		 Pattern pattern =  Pattern.compile("^-?[0-9]+(\\.[0-9]*)?$");
		 Matcher match = pattern.matcher(str);
		 return match.matches();

	}

	/**
	 * The column gets a "J" prefix unless it already starts with J, so "4" and "J4" both read
	 * field J4. A missing row, missing field, null value or non-numeric text all give "0".
	 */
	public static String getCellValue(String rowId,String colId,Hashtable rowh) {
		DBRow row = (DBRow) rowh.get(rowId);
		if (row==null) return "0";
		String _colId = colId;
		if (!colId.startsWith("J")) _colId ="J"+colId;
		DataField outField = row.getField(_colId);
		if (outField==null) return "0";
		Object value = outField.getValue();
		if (value != null) {
			return isNumber((String)value)?(String)value:"0";
		} else
		{
			return "0";
		}

	}

	/**根据公式返回要错误标注的列**/
	public static List getErrorsColorList(String unitID,String rptID,String rptTable,int dataDate){
		ArrayList errorscriptList = (ArrayList) getErrorScriptList(unitID,rptID,rptTable,dataDate);
		ErrorsColorInit colorinit = new ErrorsColorInit(rptTable);
		return colorinit.ErrorsColorAddList(errorscriptList,null);
	}

	/**根据公式返回错误脚本列表**/
	public  static List  getErrorScriptList(String unitID,String rptID,String rptTable,int dataDate){
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		ArrayList errorscriptList = null;
		try {
		    LocalDataBaseFactory factory = (LocalDataBaseFactory)BaseBO.getInstance().getDatabase();
			conn = factory.getConnection();

			StringBuffer sbSql = new StringBuffer("select t.unitid,t.datadate,t.formulaid,t.rptid,t.script,t.tableid,t.msgtext from bk_tb_tableProofread t ");
			sbSql.append(" where 1=1 ");
			if (rptID != null) sbSql.append(" and t.rptid =? and t.datadate=? and t.unitid=?");
			if (rptTable != null) sbSql.append(" and tableid=?");

			st = conn.prepareStatement(sbSql.toString());
			int i = 1;
			if (rptID != null)  {st.setString(i++,rptID);st.setInt(i++,dataDate);st.setString(i++,unitID);}
			if (rptTable != null) st.setString(i++,rptTable);

			rs = st.executeQuery();

			while (rs.next()) {
				// The list is created only when a row exists, so no matching records and a failed
				// query both return null.
				if (errorscriptList == null) {
					errorscriptList = new ArrayList();
				}
		  		errorscriptList.add(rs.getString("script"));
			}
			return errorscriptList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (rs!=null) rs.close();
				if (st!=null) st.close();
				if (conn!=null) conn.close();
				conn = null;
			} catch (SQLException ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Both statements take the same ten-value array. The insert lists its columns in the update's
	 * order (four set values, then six key values), so the array works for both.
	 */
	private static String update_table_list = "update bk_tb_tableProofread set  rptID=?,tableID=?,script=?,msgText=? where formulaID=? and  fType=? and unitID=? and dataDate=? and rcvalue=? and mtype=?";
	private static String create_table_list = "insert into bk_tb_tableProofread(rptID,tableID,script,msgText,formulaID,fType,unitID,dataDate,rcvalue,mtype) values(?,?,?,?,?,?,?,?,?,?)";

	/**将未通过校验的公式结果更新至bk_tb_tableProofread表中，不存在时插入*/
	public static boolean UpdateTableErrorsList(Result rs,String unitID, String rptID, String tableID, int dataDate,String formulaID,String fType,int rcvalue,String mtype) {
		Connection conn=null;
    	PreparedStatement ps=null;
        try {
       		String[] values=(String[])null;
        		values=new String[]{rptID,tableID,rs.getScript(),rs.getMsgText(),formulaID,fType,unitID,Integer.toString(dataDate),Integer.toString(rcvalue),mtype};
		    LocalDataBaseFactory factory = (LocalDataBaseFactory)BaseBO.getInstance().getDatabase();
			conn = factory.getConnection();
			ps=factory.getPreparedStatement(conn,update_table_list,values);
			int r_i=ps.executeUpdate();
			if(r_i==0){
			    	ps=factory.getPreparedStatement(conn,create_table_list,values);
			    	r_i =ps.executeUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (ps != null) ps.close();
				if (conn != null) conn.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
       }
		return true;
	}

	private static String empty_table_list = "delete from bk_tb_tableProofread where  formulaid=? and  unitid=? and  datadate=?  and mtype=?";

	/**删除bk_tb_tableProofread表中该公式的所有记录*/
	public static boolean EmptyTableErrorsList(String unitID, int dataDate,String formulaID,String mtype) {
		Connection conn=null;
    	PreparedStatement ps=null;
        try {
       		String[] values=(String[])null;
        		values=new String[]{formulaID,unitID,Integer.toString(dataDate),mtype};
        	      LocalDataBaseFactory factory = (LocalDataBaseFactory)BaseBO.getInstance().getDatabase();
			conn = factory.getConnection();
			ps=factory.getPreparedStatement(conn,empty_table_list,values);
			ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (ps != null) ps.close();
				if (conn != null) conn.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
       }
		return true;
	}

	/**
	 * The table id comes first, matching the order of the values array in
	 * EmptySingleTableErrorsList.
	 */
	private static String empty_Single_table_list = "delete from bk_tb_tableProofread where   TABLEID=? and  unitid=? and  datadate=? and mtype=?";

	/**删除bk_tb_tableProofread表中该报表的所有记录*/
	public static boolean EmptySingleTableErrorsList(String unitID, int dataDate,String tableid,String mtype) {
		Connection conn=null;
    	PreparedStatement ps=null;
        try {
       		String[] values=(String[])null;
        		values=new String[]{tableid,unitID,Integer.toString(dataDate),mtype};
        	      LocalDataBaseFactory factory = (LocalDataBaseFactory)BaseBO.getInstance().getDatabase();
			conn = factory.getConnection();
			ps=factory.getPreparedStatement(conn,empty_Single_table_list,values);
			ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (ps != null) ps.close();
				if (conn != null) conn.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
       }
		return true;
	}

	private static String empty_All_table_list = "delete from bk_tb_tableProofread   where  unitid=? and  datadate=? and mtype=?";

	/**删除bk_tb_tableProofread表中该单位该年份的所有记录*/
	public static boolean EmptyAllTableErrorsList(String unitID, int dataDate,String mtype) {
		Connection conn=null;
    	PreparedStatement ps=null;
        try {
       		String[] values=(String[])null;
        		values=new String[]{unitID,Integer.toString(dataDate),mtype};
        	      LocalDataBaseFactory factory = (LocalDataBaseFactory)BaseBO.getInstance().getDatabase();
			conn = factory.getConnection();
			ps=factory.getPreparedStatement(conn,empty_All_table_list,values);
			ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (ps != null) ps.close();
				if (conn != null) conn.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
       }
		return true;
	}

	/**获取表内校验公式**/
	public ArrayList getTableLogicRelations() {
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		ArrayList list = null;
		try {
	            LocalDataBaseFactory factory = (LocalDataBaseFactory)BaseBO.getInstance().getDatabase();
			conn = factory.getConnection();

			StringBuffer sbSql = new StringBuffer("SELECT formulaid,rptid,rpttable,ftype,script,scripttext,ranges,valid,mtype FROM BK_TB_TABLELOGICRELATION ");
			sbSql.append(" where 1=1 ");
			if (rptId != null) sbSql.append(" and rptid =?");
			if (rptTable != null) sbSql.append(" and rpttable =?");
			if (fType != null && fType.equals(VALID_TYPE_BOTH)) sbSql.append(" and ftype =?");
			if (valid != ALLVALID) sbSql.append(" and valid =?");
			if (mtype != null) sbSql.append(" and mtype =?");

			st = conn.prepareStatement(sbSql.toString());
			int i = 1;
			if (rptId != null) st.setString(i++, rptId);
			if (rptTable != null) st.setString(i++, rptTable);
			if (fType != null && fType.equals(VALID_TYPE_BOTH)) st.setString(i++, fType);
			if (valid != ALLVALID) st.setInt(i++, valid);
			if (mtype != null) st.setString(i++, mtype);

			rs = st.executeQuery();

			while (rs.next()) {
				if (list == null) {
					list = new ArrayList();
				}
				TableLogicRelation tlr = new TableLogicRelation();
				tlr.setFormulaID(rs.getString("formulaid"));
				tlr.setRptId(rs.getString("rptid"));
				tlr.setRptTable(rs.getString("rpttable"));
				tlr.setFType(rs.getString("ftype"));
				tlr.setMType(rs.getString("mtype"));
				String script = rs.getString("script");
				// Full-width parentheses, comma and semicolon in stored scripts become their ASCII
				// forms, so regStr and FormulaParse see plain punctuation.
				script = script.replaceAll("（","(").replaceAll("）",")").replaceAll("，",",").replaceAll("；",";");
				tlr.setScript(script);
				tlr.setScriptText(rs.getString("scripttext"));
				tlr.setRange(rs.getString("ranges"));
				tlr.setValid(rs.getInt("valid"));
				list.add(tlr);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			try {
				if (rs!=null) rs.close();
				if (st!=null) st.close();
				if (conn!=null) conn.close();
				conn = null;
			} catch (SQLException ex) {
				ex.printStackTrace();
			}

		}
	}
	public PrintWriter getOut(
			) {
				return out;
			}

	/**
	 * Setting a writer turns on the HTML progress output of both checks.
	 */
	public void setOut(PrintWriter out) {
				this.out = out;
			}

	public String getRptYear() {
		return rptYear;
	}

	public void setRptYear(String rptYear) {
		this.rptYear = rptYear;
	}
	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getMtype() {
		return mtype;
	}

	public void setMtype(String mtype) {
		this.mtype = mtype;
	}

}
