/*
 * Runs cross-table validation formulas for one report, unit and year, and keeps their failures in
 * the bk_tb_tablesProofread table. tableCheck reads formula rows through getTablesLogicRelations
 * and clears earlier failures for the report. It then caches the data rows of each table by table
 * id and row id, and resolves formula cell references against that cache with getCellValueByCache
 * and loadData. batchCaculateByFormula evaluates every row or column instance of one formula in a
 * single BeanShell run and builds readable messages with replaceAll, Explain and formatErrMsg.
 * Each failure is written with UpdateTablesErrorsList and collected for ErrorsColorInit, and the
 * static helpers also read or delete stored failures for other callers.
 */
package com.galdario.tb.formula.dao;

import bsh.Interpreter;

import com.galdario.tb.dao.TbDAO;
import com.galdario.tb.formula.bean.TablesLogicRelation;
import com.galdario.tb.formula.script.FormulaParse;
import com.galdario.tb.formula.script.Result;
import com.galdario.tb.statistic.CellDataReader;
import com.galdario.tb.statistic.errorscolor.ErrorsColorInit;
import com.galdario.tb.util.NameOffx;
import com.galdario.tb.util.TbCfgInstance;
import com.altedor.base.BaseBO;
import com.altedor.database.DBHelper;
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
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Holds the report, table, year, unit and type filters that pick both the formulas and the data
 * they read; set them through a constructor or the setters before tableCheck, which parses rptYear
 * as an int.
 */
public class TablesLogicRelationDao extends LogicRelationDao{
	private String rptId;
	private String rptTable;
	/**
	 * Compared with the inherited ALLVALID in getTablesLogicRelations; any other value adds an
	 * equality filter on the valid column.
	 */
	private int valid;

	private String mtype;
	private String rptYear;
	private String deptId;
	/**
	 * Optional progress sink; every write to it is guarded by a null check, so leaving it null
	 * runs the checks silently.
	 */
	private PrintWriter out = null;
	/**
	 * "1" prints one star per formula as progress; any other value prints each formula's script
	 * instead.
	 */
	private String outmanner="1";
	/**
	 * When true, getTablesLogicRelations drops the rptid and mtype filters and selects formulas by
	 * table and validity only.
	 */
	private boolean rptscheck=false;
	
	/**
	 * Leaves rptscheck false and outmanner at "1"; the no-argument constructor leaves every filter
	 * null.
	 */
	public TablesLogicRelationDao( String rptId, String rptTable,String rptYear, String deptId,String mtype){
	    this.rptYear = rptYear;
		this.rptId = rptId;
		this.rptTable = rptTable;
		this.deptId = deptId;
		this.mtype= mtype;
	}
	public TablesLogicRelationDao(String rptId, String rptTable,String rptYear,String deptId,String mtype,boolean _rptscheck){
		this.rptYear = rptYear;
		this.rptId = rptId;
		this.rptTable = rptTable;
		this.deptId = deptId;
		this.mtype= mtype;
		this.rptscheck=_rptscheck;
	}
	public TablesLogicRelationDao(String rptId, String rptTable,String rptYear,String deptId,String mtype,boolean _rptscheck,String outmanner){
		this.rptYear = rptYear;
		this.rptId = rptId;
		this.rptTable = rptTable;
		this.deptId = deptId;
		this.mtype= mtype;
		this.rptscheck=_rptscheck;
		this.outmanner=outmanner;
	}
	public TablesLogicRelationDao(){}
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

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	/**
	 * @return the outmanner
	 */
	public String getOutmanner() {
		return outmanner;
	}

	/**
	 * @param outmanner the outmanner to set
	 */
	public void setOutmanner(String outmanner) {
		this.outmanner = outmanner;
	}
	/**
	 * Accepts an optional minus sign, digits, then optionally one more character followed by
	 * digits, so "-12.5" and "3" match while "" and ".5" do not.
	 */
	public static boolean isNumber(String str){      
		java.util.regex.Pattern pattern=Pattern.compile("^-?[0-9]+(.[0-9]*)?$");
		java.util.regex.Matcher match=pattern.matcher(str);
		return match.matches();
	}
	/**
	 * Supplies the map whose keys name the tables tableCheck preloads for this report.
	 */
	private TbDAO tbdao= new TbDAO();
	/**
	 * 对当前报表的所有表间校验公式逐条进行计算
	 * @return Object[]中[0]保存了着色用的错误公式列表，[1]保存了所有未通过的校验结果
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public Object[] tableCheck() throws Exception {
		// errList collects the failed Result objects; errorscriptList collects their expanded
		// scripts, which ErrorsColorInit turns into the coloring list in ro[0].
		ArrayList errList = new ArrayList();
		ArrayList errorscriptList = new ArrayList();
		/**
		 * 步骤：从数据库中取出该表的所有校验公式
		 * 循环所有的校验公式进行计算
		 */
		ArrayList tablelogics = this.getTablesLogicRelations();
		// Stored failures for this report are deleted before any formula runs, so afterwards the
		// table holds only this run's failures; this happens even when no formula is found.
		EmptyTablesErrorsListByRpt(deptId,Integer.parseInt(rptYear),rptId,this.mtype);
		
		// Each table id key of this map is read once for the unit and year and indexed as
		// tableId_rowsid, e.g. table tax row 2 under "tax_2"; other tables are loaded on demand by
		// getCellValueByCache.
		Map tablesmap = tbdao.getTbSubDataUtilMap(rptId);
		Object[] tables = tablesmap.keySet().toArray();
		DBHelper db = new DBHelper();
		CellDataReader reader = new CellDataReader();
		Hashtable table_rowh = new Hashtable();
		for(int i=0;i<tables.length;i++){
			Collection values = reader.getListValues(deptId, Integer.parseInt(rptYear), (String) tables[i]);
			if (values != null ) { 		
			   Iterator it = values.iterator(); 
			   while (it.hasNext()) {			 
				     DBRow row =  (DBRow)it.next();
					DataField outField = row.getField("ROWSID");
					Object value = outField.getValue();
					// Rows without a ROWSID cannot be addressed by a formula and are left out of
					// the cache.
					if (value != null) {
						String rowsid = (String) value;
						table_rowh.put(tables[i] + "_" + rowsid, row);
					}
				}
			
			}
		}
		if(tablelogics!=null) {
			if(out!=null) outPrintln(out,"......校验公式总数为:"+tablelogics.size());
			Iterator it = tablelogics.iterator();
			int lnum=1;
			boolean lflag = false;
			while(it.hasNext()){
				TablesLogicRelation tlr = (TablesLogicRelation)it.next();
				// In star mode every branch below prints the same single star, so the output is
				// one star per formula.
				if("1".equals(this.outmanner)){
					if(out!=null){
						if(lflag){
							if(lnum==tablelogics.size()){
								outPrint(out,"*");
							}else if((lnum % 50) ==0){
								outPrint(out,"*");
							}else{
								outPrint(out,"*");
							}
						}else{
							outPrint(out,"*");
						}
					}
					lnum++;
				} else {
				  if(out!=null) outPrint(out,"............执行校验公式:"+tlr.getScript());
				}
				
				String oldscript = tlr.getScript();
				// getNewScript gives the script that is evaluated; oldscript is kept for the
				// failure message and the all-zero test, so references are resolved for both
				// scripts.
				String script = FormulaParse.getNewScript(oldscript);
				int rcvalue = 0;
				// The range lists the row or column numbers the formula is applied to, e.g.
				// "3,4,5" runs it three times; a blank range gives a single run with an empty
				// value.
				String[] rcvalues = StringUtils.isBlank(tlr.getRange()) ? new String[]{""} : tlr.getRange().split(",");
				String errorRows = "";
				String sucRows="";
				// A cell reference is table_row_col, e.g. tax_2_1. Row formulas also accept @ in
				// the row slot and column formulas in the column slot, meaning the current range
				// value plus the digits after @.
				String regStr = "\\w+_\\d+_\\d+";
			    if("row".equals(tlr.getFtype())){
					regStr = "(\\w+_@\\d*_\\d+)|(\\w+_\\d+_\\d+)";
				}else if("col".equals(tlr.getFtype())){
					regStr = "(\\w+_\\d+_@\\d*)|(\\w+_\\d+_\\d+)";
				}
			String[] varNames = new String[rcvalues.length];
			double[][] datas= new double[rcvalues.length][];
			String[][] varnameInfos = new String[rcvalues.length][3]; 	
			ArrayList oldparamList = (ArrayList)this.getParamNames(oldscript,regStr);
			// olddatas and datas get one row per range value and one slot per reference found in
			// their own script.
			double[][] olddatas= new double[rcvalues.length][oldparamList.size()];							
			ArrayList paramList = (ArrayList)this.getParamNames(script,regStr);
			for(int i=0; i<rcvalues.length;i++){
				datas[i] = new double[paramList.size()];
				int j=0;
				Iterator paramit = paramList.iterator();
				while(paramit.hasNext()){
					String param = (String)paramit.next();
					String[] nameInfo = param.split("_");//tax_2_1 
					String paramValue = "0";
					if ("row".equals(tlr.getFtype())){
						String name =nameInfo[1];
						String row = "";
						// Relative row: with range value 7, tax_@2_1 reads row 9 and tax_@_1 reads
						// row 7.
						if (name.startsWith("@")) {
							String num = name.length()> 1 ? name.substring(1):"0";
							row = Integer.toString(Integer.parseInt(rcvalues[i])+Integer.parseInt(num));
						} else {
							row = name;
						}
						// A missing row, a missing column or a non-numeric cell comes back as "0".
						paramValue = getCellValueByCache(deptId,rptId,nameInfo[0],row,nameInfo[2],Integer.parseInt(rptYear),table_rowh);
					}else if(("col").equals(tlr.getFtype())){
						String name =nameInfo[2];
						String col = "";
						if (name.startsWith("@")) {
							String num = name.length()> 1 ? name.substring(1):"0";
							col = Integer.toString(Integer.parseInt(rcvalues[i])+Integer.parseInt(num));
						} else {
							col = name;
						}
						paramValue = getCellValueByCache(deptId,rptId,nameInfo[0],nameInfo[1],col,Integer.parseInt(rptYear),table_rowh);
					} else {
						paramValue = getCellValueByCache(deptId,rptId,nameInfo[0],nameInfo[1],nameInfo[2],Integer.parseInt(rptYear),table_rowh);
					}
					
					// A value that still fails to parse counts as zero rather than aborting the
					// formula.
					try{
						datas[i][j]=Double.parseDouble(paramValue);
					} catch (Exception e){
						datas[i][j] = 0;
					}
					j++;
				}
				//旧公式
				olddatas[i]= new double[oldparamList.size()];	
				
				j=0;
				Iterator oldparamit = oldparamList.iterator();
				while(oldparamit.hasNext()){
					String param = (String)oldparamit.next();
					String[] nameInfo = param.split("_");//tax_2_1 
					String paramValue = "0";
					if ("row".equals(tlr.getFtype())){
						String name =nameInfo[1];
						String row = "";
						if (name.startsWith("@")) {
							String num = name.length()> 1 ? name.substring(1):"0";
							row = Integer.toString(Integer.parseInt(rcvalues[i]) +Integer.parseInt(num));
						} else {
							row = name;
						}
						paramValue = getCellValueByCache(deptId,rptId,nameInfo[0],row,nameInfo[2],Integer.parseInt(rptYear),table_rowh);
					}else if(("col").equals(tlr.getFtype())){
						String name =nameInfo[2];
						String col = "";
						if (name.startsWith("@")) {
							String num = name.length()> 1 ? name.substring(1):"0";
							col = Integer.toString(Integer.parseInt(rcvalues[i]) +Integer.parseInt(num));
						} else {
							col = name;
						}
						paramValue = getCellValueByCache(deptId,rptId,nameInfo[0],nameInfo[1],col,Integer.parseInt(rptYear),table_rowh);
					} else {
						paramValue = getCellValueByCache(deptId,rptId,nameInfo[0],nameInfo[1],nameInfo[2],Integer.parseInt(rptYear),table_rowh);
					}
					
					try{
						olddatas[i][j]=Double.parseDouble(paramValue);
					} catch (Exception e){
						olddatas[i][j]=0;
					}
					j++;
				}
		        
			}

			Result[] ds = null;
			try{
				// An exception here leaves ds null, and the check below then skips this formula,
				// so one broken formula does not stop the others.
				ds = batchCaculateByFormula(regStr,oldscript,script,olddatas,datas,rcvalues);
			}catch(Exception e){
				System.out.println("......公式错误："+oldscript);
				if(out!=null) outPrintErr(out,"......错误："+oldscript);
				e.printStackTrace();
			}
			
			long calcEndTime = System.currentTimeMillis();
			
			// Skipping here prints the formula but stores nothing in the proofread table for it.
			if(ds == null) {
				if(out!=null) outPrintErr(out,"......错误："+script);
				continue;
			}
		    // ds lines up with rcvalues by index, so kk identifies the row or column that failed.
		    for(int kk=0;kk<ds.length;kk++){
		    	Result rs=ds[kk];
				if (!rs.isPassed() ) {
					errList.add(rs);
					errorRows += (rcvalues[kk]+";") ;
					lflag = false;

					if(out!=null) {
						outPrintErr(out,"<br>..................：",rs.getScript(),rs.getMsgText(),deptId,rptId,Integer.parseInt(rptYear),mtype);
					}
					// Each failure is upserted per formula, unit, year, type and range value, so a
					// formula failing on three rows stores three records.
					UpdateTablesErrorsList(rs,rcvalues[kk],deptId, tlr.getRptId(),tlr.getRptTables(), Integer.parseInt(rptYear),tlr.getFormulaID(),this.mtype);
					errorscriptList.add(rs.getScript());
				} else { 
				  sucRows += (rcvalues[kk]+";");
				}
		    }
		}
     }
		// ro[0] is the coloring list built from the failed scripts and ro[1] the failed Result
		// objects; the two branches differ only in the ErrorsColorInit constructor.
		Object[] ro = new Object[2];
		if(!StringUtils.isBlank(rptTable)){
	   ErrorsColorInit colorinit = new ErrorsColorInit(rptTable);
	   ro[0] = colorinit.ErrorsColorAddList(errorscriptList,null);
	   ro[1] = errList;
	}else{
		ErrorsColorInit colorinit = new ErrorsColorInit();
		ro[0] = colorinit.ErrorsColorAddList(errorscriptList,null);
		ro[1] = errList;
	}
		return ro;
	}
	/**
	 * 对每个行/列取值批量计算校验公式
	 * 返回与rcvalues一一对应的校验结果，未通过的结果带有格式化的错误信息
	 * @param regStr
	 * @param oldscript
	 * @param olddatas
	 */
	public static Result[] batchCaculateByFormula(String regStr,String oldscript, String script, double[][] olddatas, double[][] datas,String[] rcvalues)
			throws Exception {
		// results is handed to the interpreter and filled in place by the evaluated assignments.
		boolean[] results = new boolean[rcvalues.length];
		StringBuffer epb = new StringBuffer();
		// Builds one BeanShell statement per range value. Reference matches are replaced left to
		// right with datas[i][j], so the j-th value must belong to the j-th match; e.g.
		// tax_2_1>=tax_3_1 at i 0 gives results[0]=datas[0][0]>=datas[0][1];
		for (int i = 0; i < (rcvalues.length); i++) {
			String ep = script;
			for (int j = 0; j < datas[i].length; j++) {
				ep = ep.replaceFirst(regStr, "datas[" + i + "][" + j + "]");
			}
			epb.append("results[" + i + "]=" + ep + ";");
			epb.append("\r\n");
		}
		Interpreter interpreter = new Interpreter();
		// The BeanShell import lets formulas call CUtils by its simple name.
		String importstr = "import com.galdario.tb.util.CUtils;\r\n";
		interpreter.set("datas",datas);
		interpreter.set("results", results);
		// All statements run in one eval, so an error in any of them throws out of this method for
		// the whole formula.
		interpreter.eval(importstr+epb.toString());
		
		Result[] ds = new Result[results.length];
		for(int kk=0;kk< results.length;kk++){
			boolean bvalue = results[kk];
			ds[kk]=new Result();
			// A false result counts as a failure only when FormulaParse.DataIsAllZero does not
			// accept the old values for that range value.
			if (!bvalue&& !FormulaParse.DataIsAllZero(olddatas[kk])) {
				ds[kk].setPassed(false);
				// The message uses the old script with @ offsets resolved for this range value,
				// turned into labels, plus a copy with the cell values filled in.
				String noldscript = replaceAll(oldscript, rcvalues[kk]);
				ds[kk].setScript(noldscript);
				String showscript = Explain(regStr,noldscript);
				ds[kk].setMsgText(formatErrMsg(regStr, oldscript, olddatas[kk], rcvalues[kk], showscript));
			} else {
				ds[kk].setPassed(true);
			}
		}
		return ds;
	}
	/**
	 * Label pattern: table alias, then row, then column.
	 */
	private static String ShowF = "%s表%d行%d列";
	/**
	 * Rewrites each reference as a label from the table's NameOffx, adding offy to the row and
	 * offx to the column; e.g. tax_2_1 with alias A, offy 3 and offx 1 becomes A表5行2列. A reference
	 * whose table has no NameOffx is skipped by the loop and stays as written.
	 */
	private static String Explain(String regStr,String oldscript) throws Exception {
		Pattern p1 = Pattern.compile(regStr);
		Matcher m1 = p1.matcher(oldscript);
		StringBuffer sb1 = new StringBuffer();
        while (m1.find()) {
            String v1 = m1.group();
            //tax_2_1
            String[] nameInfo = v1.split("_");
            NameOffx info = TbCfgInstance.getInstance().getNameOffx(nameInfo[0]);
            if(info==null) continue;
            m1.appendReplacement(sb1, String.format(ShowF,info.getAlnm(),Integer.parseInt(nameInfo[1])+info.getOffy(),Integer.parseInt(nameInfo[2])+info.getOffx()));
        }
        m1.appendTail(sb1);
        return sb1.toString();
	}
	private static String _regex = "@\\d*";
	private static String replaceAll(String oldscript,String rcvalue){
		Pattern p = Pattern.compile(_regex);
		Matcher m = p.matcher(oldscript);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String v = m.group();
            String shiftedValue = "";
            if (v.startsWith("@")) {
            	String num = v.length()> 1 ? v.substring(1):"0";
            	shiftedValue = Integer.toString(Integer.parseInt(rcvalue)+Integer.parseInt(num));
            } else { 
            	shiftedValue = rcvalue;
            }
            m.appendReplacement(sb, shiftedValue);
        }
        m.appendTail(sb);
        return sb.toString();
	}
	/**
	 * Replaces the references of oldscript in order with the old values as formatted by
	 * FormulaParse.FormatZero, and returns the labelled text in 〖〗 followed by --->> and that
	 * filled-in expression.
	 */
	private static String formatErrMsg(String regStr,String oldscript, double[] olddatas,String rcvalue,String noldscript){
		String ep = oldscript;
		for (int i = 0; i < olddatas.length; i++) {
			ep = ep.replaceFirst(regStr,FormulaParse.FormatZero(olddatas[i])+"");
		}
		return "〖"+noldscript+"〗 --->> "+ep;
	}
	/**
	 * Returns the cell as a numeric string, or "0" whenever the row, the column or a numeric value
	 * is missing. On a cache miss, a table whose id starts with rptId gives "0" at once; any other
	 * table is loaded into the cache by loadData and looked up again.
	 */
	public static String getCellValueByCache(String unitId,String rptId, String tableId, String rowId, String colId,
			int year,Hashtable table_rowh) {
		DBRow row = (DBRow) table_rowh.get(tableId+"_"+rowId);
		if(row==null){	
			if(tableId.startsWith(rptId)) return "0";
			loadData(unitId,tableId,year,table_rowh);
			DBRow ot_row = (DBRow) table_rowh.get(tableId+"_"+rowId);
			if(ot_row == null) return "0";
			String _colId = colId;
			// Data columns carry a J prefix, so column 1 is read from field J1; an id already
			// starting with J is used as given.
			if(!colId.startsWith("J"))  _colId = "J"+colId;
			DataField outField = ot_row.getField(_colId);
			if(outField==null) return "0";
			Object value = outField.getValue();
			if (value != null)
				
				return isNumber((String) value) ? (String) value :"0";
			return "0";
		}
		String _colId = colId;
		if(!colId.startsWith("J"))  _colId = "J"+colId;
		DataField outField = row.getField(_colId);
		if(outField==null) return "0";
		Object value = outField.getValue();
		if (value != null)
			
			return isNumber((String) value) ? (String) value :"0";
		return "0";
	}
	/**
	 * Adds a table's rows under tableId_rowsid and a marker under the bare tableId, so later
	 * misses on that table do not read it again. Tables preloaded by tableCheck carry no marker,
	 * so a miss on one of them reads it here once.
	 */
	static public void loadData(String unitId,String tableId, int year,Hashtable table_rowh) {
	    if(table_rowh.get(tableId)!=null) return;	    	 
	    CellDataReader reader = new CellDataReader();
		Collection values = reader.getListValues(unitId, year, tableId);
		if (values != null) { 		
		   Iterator it = values.iterator(); 
		   while (it.hasNext()) {			 
			     DBRow row =  (DBRow)it.next();			        
				DataField outField = row.getField("ROWSID");
				Object value = outField.getValue();
				if (value != null) {
					String rowsid = (String) value;
					table_rowh.put(tableId+"_"+rowsid, row);
				}
			}
		}
	    table_rowh.put(tableId,true);
	}
	/**
	 * Single-pass variant: each formula is evaluated once with FormulaParse.caculateByFormula,
	 * using values found by scanning rows. Range and ftype are not used, and failures are stored
	 * with an empty range value, which is saved as "0".
	 */
	@SuppressWarnings("unchecked")
	public Object[] tableCheck_bak() throws Exception {
		ArrayList errList = new ArrayList();
		ArrayList errorscriptList = new ArrayList();
		/**
		 * 步骤：从数据库中取出该表的所有校验公式
		 * 循环所有的校验公式进行计算
		 */
		ArrayList tablelogics = this.getTablesLogicRelations();
		EmptyTablesErrorsListByRpt(deptId,Integer.parseInt(rptYear),rptId,this.mtype);
		if(tablelogics!=null) {
			if(out!=null) outPrintln(out,"......校验公式总数为:"+tablelogics.size());
			Iterator it = tablelogics.iterator();
			// Caches each table's rows for the whole run by table id, so each table is read once.
			Map<String, Collection> rptTableDataMap = new HashMap<String, Collection>();
			int lnum=1;
			boolean lflag = false;
			while(it.hasNext()){
				TablesLogicRelation tlr = (TablesLogicRelation)it.next();				
				if("1".equals(this.outmanner)){
					if(out!=null){
						// lflag is true after a passing formula; then a line break follows every
						// 50th star and the last one.
						if(lflag){
							if(lnum==tablelogics.size()){
								outPrintln(out,"*");
							}else if((lnum % 50) ==0){
								outPrintln(out,"*");
							}else{
								outPrint(out,"*");
							}
						}else{
							outPrint(out,"*");
						}
					}
					lnum++;
				} else {
				  if(out!=null) outPrint(out,"............执行校验公式:"+tlr.getScript());
				}
				
				String script = tlr.getScript();
				ArrayList paramList = (ArrayList)this.getParamNames(script);
				Map paramValues = new HashMap();
				Iterator paramit = paramList.iterator();
				String tmpRptTable = null;
				Collection values = null;
				while(paramit.hasNext()){
					String param = (String)paramit.next();
					String[] nameInfo = param.split("_");
					// values is refreshed only when the table prefix differs from the previous
					// reference; consecutive references to one table reuse it.
					if(!nameInfo[0].equals(tmpRptTable)){
						if(!rptTableDataMap.containsKey(nameInfo[0])){
							CellDataReader reader = new CellDataReader();
							values = reader.getListValues(deptId, nameInfo[0]);
							rptTableDataMap.put(nameInfo[0], values);
						}else{
							values = rptTableDataMap.get(nameInfo[0]);
						}
					}					
					if(values!=null && !values.isEmpty()){
						DBRow dbRow = null;
						Iterator valuesit = values.iterator();
						while(valuesit.hasNext()){
							dbRow = (DBRow)valuesit.next();
							// Every row is scanned, so a later row with the same ROWSID overwrites
							// the earlier value.
							if(nameInfo[1].equals((String)dbRow.getValue("ROWSID"))){
								paramValues.put(param, (String)dbRow.getValue("J"+nameInfo[2]));
							}
						}
					}
					tmpRptTable = nameInfo[0];					
				}
				Result rs = null;
				try{
					rs = FormulaParse.caculateByFormula(script, paramValues);
				}catch(Exception e){
					System.out.println("......公式错误："+script);
					e.printStackTrace();
				}
				
				if(rs == null) {
					if(out!=null) outPrintErr(out,"......公式错误："+script);
					// Unlike tableCheck, an evaluation failure here ends the whole run and returns
					// null instead of the result pair.
					return null;
				}
							
				if (!rs.isPassed() ) {
					errList.add(rs);
					if("1".equals(this.outmanner)){
						if(out!=null) outPrintln(out,"......公式："+(lnum-1)+"&nbsp;未通过数据校验");
						lflag = false;
					} else {
						if(out!=null) outPrintln(out,"......未通过数据校验");
					}
					
					if(out!=null) {
						outPrintErr(out,"..................未通过信息：",rs.getScript(),rs.getMsgText(),deptId,rptId,Integer.parseInt(rptYear),this.mtype);
					}
					UpdateTablesErrorsList(rs,"",deptId, tlr.getRptId(),tlr.getRptTables(), Integer.parseInt(rptYear),tlr.getFormulaID(),this.mtype);
					errorscriptList.add(script);
				} else {
				  if("1".equals(this.outmanner)){
					  lflag = true;
				  } else {
					  if(out!=null) outPrintlnSuc(out,"......校验通过");
				  }
				}
				if(out!=null) outPrintscroll(out);
			}
			rptTableDataMap = null;
			if(out!=null) outPrintln(out,"......表间校验公式完成!");
		} else {
			if(out!=null) outPrintln(out,"......没有表间校验公式!");
		}
		if(out!=null) outPrintscroll(out);
		Object[] ro = new Object[2];
		// With a blank rptTable both slots of ro stay null.
		if(!StringUtils.isBlank(rptTable)){
	      ErrorsColorInit colorinit = new ErrorsColorInit(rptTable);
	      ro[0] = colorinit.ErrorsColorAddList(errorscriptList,null);
	      ro[1] = errList;
	}
		return ro;
	}
	/*
	 * 根据单位ID、报表ID、数据日期获取该表上的所有错误项
	 */
	public static List getErrorsColorList(String unitID,String rptID,String rptTable, int dataDate,String mtype){
		ArrayList errorscriptList = (ArrayList)getErrorScriptList(unitID,rptID,rptTable,dataDate,mtype);
		ErrorsColorInit colorinit = new ErrorsColorInit(rptTable);
		return colorinit.ErrorsColorAddList(null,errorscriptList);
	}
	/**
	 * A null rptID drops the report, date and unit filters and a null rptTable drops the type and
	 * table filters, so passing both as null selects every stored failure. Returns null when
	 * nothing matches or when a query error is caught.
	 */
	public static List getErrorScriptList(String unitID,String rptID,String rptTable, int dataDate,String mtype){
		Connection conn = null; 
		PreparedStatement st = null;
		ResultSet rs = null;
		ArrayList errorscriptList = null;	
		try {
		 LocalDataBaseFactory factory = (LocalDataBaseFactory)BaseBO.getInstance().getDatabase();
		 conn = factory.getConnection();
		 StringBuffer sbSql = new StringBuffer("select t.unitid,t.datadate,t.formulaid,t.rptid,t.script,t.rpttables,t.msgtext from bk_tb_tablesProofread t ");
		 sbSql.append(" where 1=1 ");
		 if (rptID != null){
			 // The parameters below are bound in the same order and under the same null checks as
			 // these clauses, counted by i.
			 sbSql.append(" and t.rptid =? and t.datadate=? and t.unitid=? ");
			}
		 if (rptTable != null)
				sbSql.append(" and mtype=? and rptTables like ?");
		 st = conn.prepareStatement(sbSql.toString());
		 int i = 1;
		 if (rptID != null){
			 st.setString(i++, rptID);
			 st.setInt(i++, dataDate);
			 st.setString(i++, unitID);
			}
		 if (rptTable != null){
			 st.setString(i++, mtype);
			 st.setString(i++, "%"+rptTable+"%");
			}
		 rs = st.executeQuery();
		 while (rs.next()) {
			   if (errorscriptList == null)
					errorscriptList = new ArrayList();		   
				//取出错误公式，用于着色显示
			   errorscriptList.add(rs.getString("script"));
			}
		 return errorscriptList;
		}
		 catch(Exception e)
		 {
			 e.printStackTrace();
			 return null;
		 }finally{
			 try {
				 if(rs!=null) rs.close();
				 if(st!=null) st.close();
			     if(conn!=null) conn.close();
			     conn = null;
			 } catch (SQLException e) {
				 e.printStackTrace();
			   }
			}
	}
	/**
	 * Both statements take the same nine-value array: the first four values fill the data columns
	 * and the last five form the key of formula, unit, date, type and range value.
	 */
	private static String update_tables_list= "update bk_tb_tablesProofread set  rptID=?,script=?,msgText=?,rptTables=? where formulaID=?  and unitID=? and dataDate=? and mtype=? and RCVALUE=?";
    private static String create_tables_list= "insert into bk_tb_tablesProofread(rptID,script,msgText,rptTables,formulaID,unitID,dataDate,mtype,RCVALUE) values(?,?,?,?,?,?,?,?,?)";
	/**
	 * Upserts one failure: it updates the row for its key and inserts only when the update touched
	 * no row. An empty rcvalue is stored as "0". Returns false only when an exception was caught.
	 */
	public  static boolean UpdateTablesErrorsList(Result rs,String rcvalue,String unitID,String rptID,String rptTables,int dataDate,String formulaID,String mtype){
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			String[] values=(String[])null;
			values=new String[]{rptID,rs.getScript(),rs.getMsgText(),rptTables,formulaID,unitID,Integer.toString(dataDate),mtype,("".equals(rcvalue)?"0":rcvalue)};
			LocalDataBaseFactory factory = (LocalDataBaseFactory)BaseBO.getInstance().getDatabase();
			conn = factory.getConnection();
			ps = factory.getPreparedStatement(conn,update_tables_list,values);
			int r_i = ps.executeUpdate();
			if(r_i==0){
				 ps = factory.getPreparedStatement(conn,create_tables_list,values);
				 r_i = ps.executeUpdate();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			try {
				if (ps != null) ps.close();
			    if (conn != null) conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	/*
	 * 根据单位号和年度、类型等 清空当前机构号下
	 * 的所有校验公式的错误提示
	 */
	private static String empty_All_tables_list = "delete from bk_tb_tablesProofread  where   unitid=? and datadate=? and mtype=?";
	/**
	 * Deletes every stored failure of one unit, date and type across all reports; false means an
	 * exception was caught and printed.
	 */
	public static boolean EmptyAllTablesErrorsList(String unitID,int dataDate,String mtype){
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			String[] values=(String[])null;
			values = new String[] { unitID,Integer.toString(dataDate),mtype };
			LocalDataBaseFactory factory = (LocalDataBaseFactory)BaseBO.getInstance().getDatabase();
			conn = factory.getConnection();
			ps = factory.getPreparedStatement(conn,empty_All_tables_list,values);
			ps.executeUpdate();					
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			try {
				if (ps != null) ps.close();
			    if (conn != null) conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	/*
	 * 根据报表、单位号和年度、类型等 清空当前机构号下
	 * 该报表的校验公式错误提示
	 */
	private static String empty_tables_list_byrpt = "delete from bk_tb_tablesProofread  where  RPTID like ? and unitid=? and datadate=? and mtype=?";
	/**
	 * The report id is matched with LIKE %rpt%, so this also clears reports whose ids contain it,
	 * e.g. rpt A1 also matches A10.
	 */
	public static boolean EmptyTablesErrorsListByRpt(String unitID,int dataDate,String rpt,String mtype){
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			String[] values=(String[])null;
			values = new String[] { "%"+rpt+"%" ,unitID,Integer.toString(dataDate),mtype };
			LocalDataBaseFactory factory = (LocalDataBaseFactory)BaseBO.getInstance().getDatabase();
			conn = factory.getConnection();
			ps = factory.getPreparedStatement(conn,empty_tables_list_byrpt,values);
			ps.executeUpdate();					
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			try {
				if (ps != null) ps.close();
			    if (conn != null) conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	/*
	 * 根据单位号和年度、类型还有公式编号清空当前机构号下
	 * 的某个校验公式错误提示
	 */
	private static String empty_tables_list = "delete from bk_tb_tablesProofread  where  formulaid=? and unitid=? and datadate=? and mtype=?";
	/**
	 * Clears the stored failures of one formula for the unit, date and type, across all range
	 * values.
	 */
	public static boolean EmptyTablesErrorsList(String unitID,int dataDate,String formulaID,String mtype){
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			String[] values=(String[])null;
			values = new String[] { formulaID ,unitID,Integer.toString(dataDate),mtype };
			LocalDataBaseFactory factory = (LocalDataBaseFactory)BaseBO.getInstance().getDatabase();
			conn = factory.getConnection();
			ps = factory.getPreparedStatement(conn,empty_tables_list,values);
			ps.executeUpdate();					
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			try {
				if (ps != null) ps.close();
			    if (conn != null) conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return true;
	}	
	
	/**
	 * Reads the formula rows matching this object's filters as TablesLogicRelation beans, or
	 * returns null when no row matches, so callers must check for null. Database errors are
	 * printed and rethrown as RuntimeException.
	 */
	public ArrayList getTablesLogicRelations(){
		Connection conn = null; 
		PreparedStatement st = null;
		ResultSet rs = null;
		ArrayList list = null;
		try {
		 LocalDataBaseFactory factory = (LocalDataBaseFactory)BaseBO.getInstance().getDatabase();
		 conn = factory.getConnection();
		 StringBuffer sbSql = new StringBuffer("SELECT formulaid,rptid,rpttables,script,scripttext,valid,mtype,ftype,ranges FROM BK_TB_TABLESLOGICRELATION ");
		 sbSql.append(" where 1=1 ");
		 // rptId and rptTable are matched as substrings; rptscheck removes the rptid and mtype
		 // filters.
		 if (rptId != null&&!rptscheck)
			  sbSql.append(" and rptid like ?");
		 if (rptTable != null)
			  sbSql.append(" and rptTables like ?"); 
		 if (valid != ALLVALID)
			  sbSql.append(" and valid =?");	
		 if (mtype != null&&!rptscheck)
			  sbSql.append(" and mtype =?");	
		 st = conn.prepareStatement(sbSql.toString());	
		 // Binding must follow the same order and conditions as the clauses above; changing one
		 // list without the other misbinds the parameters.
		 int i = 1;
		 if (rptId != null&&!rptscheck)
			  st.setString(i++, "%"+rptId+"%");
		 if(rptTable!=null) st.setString(i++, "%"+rptTable+"%");
		 if(valid!=ALLVALID) st.setInt(i++, valid);
		 if(mtype!=null&&!rptscheck) st.setString(i++, mtype);
		 rs = st.executeQuery();
		 while (rs.next()) {
			   if (list == null)
					list = new ArrayList();	
			   TablesLogicRelation tlr = new TablesLogicRelation();			   
			   tlr.setFormulaID(rs.getString("formulaid"));
			   tlr.setRptId(rs.getString("rptid"));
			   tlr.setRptTables(rs.getString("rpttables"));
			   String script = rs.getString("script");
			   // 公式中的全角符号替换为半角符号
			   script = script.replaceAll("（", "(");
			   script = script.replaceAll("）", ")");
			   script = script.replaceAll("，", ",");
			   script = script.replaceAll("；", ";");
			   tlr.setScript(script);
			   tlr.setMtype(rs.getString("mtype"));
			   tlr.setScriptText(rs.getString("scripttext"));
			   tlr.setValid(rs.getInt("valid"));
			   tlr.setFtype(rs.getString("ftype"));
			   tlr.setRange(rs.getString("ranges"));
			   list.add(tlr);
			}
		 return list;
		}
		 catch(Exception e)
		 {
			 e.printStackTrace();
			 throw new RuntimeException(e);
		 }finally{
			 try {
				 if(rs!=null) rs.close();
				 if(st!=null) st.close();
			     if(conn!=null) conn.close();
			     conn = null;
			 } catch (SQLException e) {
				 e.printStackTrace();
			   }
			}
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
	
	public PrintWriter getOut() {
		return out;
	}
	/**
	 * Must be set before tableCheck for progress and failure output to be written.
	 */
	public void setOut(PrintWriter out) {
		this.out = out;
	}	
}
