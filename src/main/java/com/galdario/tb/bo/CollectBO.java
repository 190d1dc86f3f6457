/*
 * Collects reporting-unit data for a parent unit and year, recomputes the report's cell formulas,
 * and records the review and description state of the run. Formulas from BK_TB_FORMULA run either
 * through a generated BaseF subclass named after the report, when ReflectClass can load one, or
 * through BeanShell interpreters over rows cached by table and row id. Table aggregation
 * definitions from bk_tb_tbl run between two formula passes, so each pass sees the other's stored
 * results. The servlet entry points Collect and CollectRpt stream HTML progress through the static
 * out* helpers and then call allCaculate, descCollect, the validators and the PROOFREAD upserts in
 * that order. Template cell positions and drill-down grids for the page are built here as well.
 */
package com.galdario.tb.bo;

import bsh.Interpreter;

import com.galdario.tb.action.Tpl;
import com.galdario.tb.action.XY;
import com.galdario.tb.dao.CollectProcessorImplement;
import com.galdario.tb.dao.CollectProcessorInterface;
import com.galdario.tb.dao.DealUnitDao;
import com.galdario.tb.dao.DefineRptIsDoing;
import com.galdario.tb.dao.TbDAO;
import com.galdario.tb.formula.bean.CaculateFormula;
import com.galdario.tb.formula.bean.TblBean;
import com.galdario.tb.formula.bean.TblCfgBean;
import com.galdario.tb.formula.dao.LogicRelationDao;
import com.galdario.tb.formula.dao.TableLogicRelationDao;
import com.galdario.tb.formula.dao.TablesLogicRelationDao;
import com.galdario.tb.statistic.CellDataReader;
import com.galdario.tb.statistic.StatisticCell;
import com.galdario.tb.util.ConvertExp;
import com.galdario.tb.util.UnitImp;
import com.galdario.util.ReflectHelper;
import com.galdario.util.StringHelper;
import com.altedor.base.BaseBO;
import com.altedor.database.DBHelper;
import com.altedor.software.database.local.LocalDataBaseFactory;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * Holds only the progress writer and a few format and pattern strings, so a new instance can be
 * created per request without sharing calculation data between runs.
 */
public class CollectBO {
	/**
	 * Progress writer for the HTML page; innerCaculate writes each formula's text, type and range
	 * only when this is non-null, so callers set it through setOut before allCaculate.
	 */
	private PrintWriter out = null;

/**
  * 月季年整合计算过程
 */

	public void allCaculate(String rptId,String currentUnitId,int year,String[] units,
			String[] tables,String datatablename)throws Exception{
		// Loads the active formulas of the listed tables; like the loaders below, this returns
		// null rather than an empty list when there are no rows or the query fails.
		List caculatelist = loadCaculateList(tables);
		List<TblBean> TBLlist = null;
		// With a data table name, only aggregation definitions that use that table as a source are
		// loaded; otherwise every definition of the report is loaded in torder order.
		if(StringUtils.isNotBlank(datatablename)){
			TBLlist = loadTBLList(rptId,datatablename);
		}else{
			TBLlist = loadTBLList(rptId);
		}
		// Both lists are null when nothing is configured, because the loaders create their list
		// only on the first row read.
		if(caculatelist==null&&TBLlist==null){
			return;
		}
		if(caculatelist!=null&&caculatelist.size()>0){
			// A loadable class named exactly rptId selects the generated-class path; a null
			// instance falls back to the interpreter path that evaluates each formula from its
			// text.
			BaseF bf = ReflectClass(rptId);
			if(bf!=null){
				long starttime = System.currentTimeMillis();
				innerClassCaculate(rptId,currentUnitId,year,units,tables,datatablename,caculatelist);
				System.out.println("innerClassCaculate:"+(System.currentTimeMillis()-starttime));
			}else{
				long starttime = System.currentTimeMillis();
				innerCaculate(rptId,currentUnitId,year,units,tables,datatablename,caculatelist);
				System.out.println("innerCaculate:"+(System.currentTimeMillis()-starttime));	
			}
		}
		// Aggregation sits between two identical formula passes: the first pass stores formula
		// results that the aggregation reads back from the database, and the second pass
		// recomputes formulas over the aggregated values it wrote.
		if(TBLlist!=null&&TBLlist.size()>0){
			TblCaculatesLists(TBLlist,rptId,currentUnitId,year);
		}
		// Repeats the first pass unchanged, including the fresh ReflectClass lookup, so formula
		// cells that depend on aggregated tables pick up the new totals.
		if(caculatelist!=null&&caculatelist.size()>0){
			BaseF bf = ReflectClass(rptId);
			if(bf!=null){
				long starttime = System.currentTimeMillis();
				innerClassCaculate(rptId,currentUnitId,year,units,tables,datatablename,caculatelist);
			}else{
				long starttime = System.currentTimeMillis();
				innerCaculate(rptId,currentUnitId,year,units,tables,datatablename,caculatelist);
			}
		}
	}

	/**
	 * Runs the same sequence as allCaculate: formulas, then table aggregation, then formulas
	 * again, with timing printed for both formula passes.
	 */
	public void allCaculateA(String rptId,String currentUnitId,int year,String[] units,
			String[] tables,String datatablename)throws Exception{
		List caculatelist = loadCaculateList(tables);
		List<TblBean> TBLlist = null;
		if(StringUtils.isNotBlank(datatablename)){
			TBLlist = loadTBLList(rptId,datatablename);
		}else{
			TBLlist = loadTBLList(rptId);
		}
		if(caculatelist==null&&TBLlist==null){
			return;
		}
		if(caculatelist!=null&&caculatelist.size()>0){
			BaseF bf = ReflectClass(rptId);
			if(bf!=null){
				long starttime = System.currentTimeMillis();
				innerClassCaculate(rptId,currentUnitId,year,units,tables,datatablename,caculatelist);
				System.out.println("innerClassCaculate:"+(System.currentTimeMillis()-starttime));
			}else{
				long starttime = System.currentTimeMillis();
				innerCaculate(rptId,currentUnitId,year,units,tables,datatablename,caculatelist);
				System.out.println("innerCaculate:"+(System.currentTimeMillis()-starttime));	
			}
		}
		if(TBLlist!=null&&TBLlist.size()>0){
			TblCaculatesLists(TBLlist,rptId,currentUnitId,year);
		}
		if(caculatelist!=null&&caculatelist.size()>0){
			BaseF bf = ReflectClass(rptId);
			if(bf!=null){
				long starttime = System.currentTimeMillis();
				innerClassCaculate(rptId,currentUnitId,year,units,tables,datatablename,caculatelist);
				System.out.println("innerClassCaculate:"+(System.currentTimeMillis()-starttime));
			}else{
				long starttime = System.currentTimeMillis();
				innerCaculate(rptId,currentUnitId,year,units,tables,datatablename,caculatelist);
				System.out.println("innerCaculate:"+(System.currentTimeMillis()-starttime));
			}
		}
	}
	/**
	 * Resolves the simple name cls inside package com.galdario.tb.bo and creates a new instance on
	 * every call; any failure, such as a missing class, a class that is not a BaseF, or no usable
	 * no-argument constructor, yields null.
	 */
	public BaseF ReflectClass(String cls){
		Class clazz = null;
		try {
			clazz = ReflectHelper.classForName("com.galdario.tb.bo."+cls);
			return (BaseF)clazz.newInstance();
		} catch (Exception ex) {
			return null;
		} 
	}
	
	/**
	 * Rounds the exact binary value of the double half up to scale decimals, so round(3.14159, 2)
	 * gives "3.14", round(2.5, 0) gives "3" and round(-2.5, 0) gives "-3".
	 */
	public static String round(double value, int scale)
	{
		BigDecimal bd = new BigDecimal(value);
		
		bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
		
		return "" + bd.toString();
	}
	
	/**
	 * Key layout table_row_index used by convM, for example "T1_10_5" for table T1, row 10, field
	 * position 5.
	 */
	private String KeyFMT = "%s_%s_%s";
	
	/**
	 * Returns 0 for a null field, a null value or a string that isNumber rejects; the value is
	 * cast to String, so a non-string value raises ClassCastException.
	 */
	private double getV(DataField field) {
		if (field == null)
			return 0;
		Object value = field.getValue();
		if (value != null) {
			return isNumber((String) value)?Double.parseDouble((String) value):0;
		}
		return 0;
	}
	
	/** 把一行里所有 J 列的值按 表_行_列序号 放入 tablev */
	private void convM(String tableid, HashMap tablev, DBRow row) {
		// The third key part is the field's position i in the row, not a number parsed from the J
		// column name, so the keys depend on the order in which the reader returns fields.
		DataField rowfield = row.getField("ROWSID");
		String rowsid = (String) rowfield.getValue();
		for (int i = 0; i < row.size(); i++) {
			Object obj = row.get(i);
			DataField field = (DataField) obj;
			String code = field.getFieldID();
			if (code.startsWith("J")) {
				tablev.put(String.format(KeyFMT, tableid, rowsid, i), getV(field));
			}
		}
	}
	
	/**
	 * Stores the row under tablev[tableid][rowsid]; innerClassCaculate creates the inner map for
	 * tableid before looping, and without it the put would throw NullPointerException.
	 */
	private void convclassM(String tableid, HashMap<String,Map> tablev, DBRow m) {
		
		
		String rowsid = m.getStringValue("ROWSID");
		// ROWSID, UNITID and DATADATE are flagged as key fields because innerClassCaculate later
		// hands these same DBRow objects to save and update; a row lacking any of the three fails
		// here with NullPointerException.
		m.getField("ROWSID").setPrimaryKey(true);
		m.getField("UNITID").setPrimaryKey(true);
		m.getField("DATADATE").setPrimaryKey(true);
		tablev.get(tableid).put(rowsid, m);

	}
	
	/**
	 * Same parse rule as getV for a raw value: null or non-numeric text gives 0.
	 */
	private double getMV(Object v) {
		if (v == null)
			return 0;
		return isNumber((String)v)?Double.parseDouble((String) v):0;
	}
	
	/**
	 * Call text emitted for each cell read, for example GetV("J1_2_3").
	 */
	private String ConvF = "GetV(\"%s\")";
	
	/** 把脚本里的单元格变量替换成 GetV("...") 调用 */
	public String ConvRegex(String script,String _regex){
		// Wraps each cell name matched by _regex in GetV("..."), for example "J1_2_3*2" becomes
		// "GetV(\"J1_2_3\")*2". Each replaced name has its J letters turned into XX first, so a
		// repeated name in "J1_2_3+J1_2_3" makes the second replaceFirst hit the second occurrence
		// and not the text already inside the first call; the final replaceAll turns XX back into
		// J.
		Pattern p = Pattern.compile(_regex);
		Matcher m = p.matcher(script);
		while (m.find()) {
			String v = m.group();
			script = script.replaceFirst(v, String.format(ConvF, v.replaceAll("J", "XX")));
		}
		return script.replaceAll("XX", "J");
	}
	
	/** 把 SUM(...) 依次替换成 GetSUMV("SUMn") */
	public String toMakeRegex(String script,String regStr,HashMap cM)throws Exception{
		// The pattern comes from the regex field, which finds a SUM opener up to its first '(';
		// regStr is only carried through the recursion.
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(script);
		// Each call replaces the first SUM span with GetSUMV("SUMn"), where n is cM's COUNT, bumps
		// COUNT and recurses until no opener remains. For example "SUM(a)+SUM(b)" with COUNT 0
		// becomes "GetSUMV(\"SUM0\")+GetSUMV(\"SUM1\")" and leaves COUNT at 2. toClassRegex
		// numbers the same spans in the same order, so the two must see identical scripts.
		if (m.find()) {
			Integer it = (Integer)cM.get("COUNT");
			StringBuffer sb = new StringBuffer();
			String v = m.group();
			v.substring(0, v.length() - 1);
			int start = m.start();
			// findMatch starts just after the opening parenthesis at depth 1 and returns the index
			// of the matching ')'; the text after it is kept unchanged.
			int end = findMatch(script, start + v.length());
			sb.append(script.substring(0, start));
			sb.append("GetSUMV(\"SUM"+it+"\")");
			sb.append(script.substring(end + 1));
			cM.put("COUNT",it+1);
			return toMakeRegex(sb.toString(),regStr,cM);
		}
		return script;
	}
	
	/**
	 * Loads the formulas of the listed tables and writes the report class source; nothing is
	 * written when the tables have no active formulas.
	 */
	public void makeClassFile(String rptId,String[] tables) throws Exception {
		List caculatelist = loadCaculateList(tables);
		if(caculatelist!=null&&caculatelist.size()>0){
			makeClassFile(rptId,caculatelist);
		}
	}
	
	/** 根据公式生成报表计算类的 java 源文件 */
	public void makeClassFile(String rptId, List caculatelist)
			throws Exception {
		// Produces one SetV(target, expression) statement per formula and per range value; the
		// statements become the body of the BaseF subclass that ReflectClass later loads under the
		// same rptId.
		List<String> finalscriptList = new ArrayList<String>();
		Iterator it = caculatelist.iterator();
		// COUNT starts at 0 here and in innerClassCaculate, so both assign SUM0, SUM1 and so on in
		// the same formula and range order; the two loops must stay in step.
		HashMap cM = new HashMap();
		cM.put("COUNT", 0);
		while (it.hasNext()) {
			CaculateFormula tlr = (CaculateFormula) it.next();
			String script = tlr.getScript();
			int rcvalue = 0;

			// Ranges is a comma-separated list of row or column numbers; each value is substituted
			// for @ to produce one statement.
			String[] rcvalues = tlr.getRanges().split(",");
			// The default pattern matches only fixed names table_row_col; row formulas also accept
			// @ or @n in the row slot and col formulas in the column slot.
			String regStr = "\\w+_\\d+_\\d+";

			if ("row".equals(tlr.getFtype())) {
				regStr = "(\\w+_@\\d*_\\d+)|(\\w+_\\d+_\\d+)";
			} else if ("col".equals(tlr.getFtype())) {
				regStr = "(\\w+_\\d+_@\\d*)|(\\w+_\\d+_\\d+)";
			}

			// The script has the form target=expression; only the first two pieces of the split
			// are used, so text after a second '=' is not part of the expression.
			String[] pa_script = script.split("=");

			String setscript = pa_script[0].trim();
			String vscript = pa_script[1];
			
			// Without SUM, cell names are wrapped once before the range loop; with SUM, wrapping
			// has to wait until toMakeRegex has replaced every SUM span, otherwise names inside
			// the SUM arguments would be wrapped too.
			if(vscript.indexOf("SUM")==-1)
			vscript = ConvRegex(vscript,regStr);

			for (int i = 0; i < rcvalues.length; i++) {
				// The target is one cell name, so replacing its first match with the @-substituted
				// text yields that name with the range value in it, for example "T_@_3" with value
				// 5 gives "T_5_3".
				String key = setscript.replaceFirst(regStr, setscript
						.replace("@", rcvalues[i]));
				
				// Every @ in the expression takes the current range value, for example "J1_@_2"
				// with value 5 becomes "J1_5_2".
				String nvscript = vscript.replaceAll("@", rcvalues[i]);
				
				if(vscript.indexOf("SUM")!=-1){
				nvscript = toMakeRegex(nvscript, regStr,cM);
				nvscript = ConvRegex(nvscript,regStr);
				}
				
				// FCAL yields statements such as SetV("T_5_3",GetV("J1_5_2")+1).
				finalscriptList.add(String.format(FCAL,key,nvscript)); 
			}
		}
		
		// The directory comes from the JGlobals property jyclasspath and is used as a plain
		// prefix; the file is named rptId.java so that the class name, the file name and the
		// ReflectClass lookup all agree.
		String path = JGlobals.getInstance().getProperty("JGlobals.jyclasspath");
		
		String filepath = path + rptId + ".java";  

		File file = new File(filepath);  
		boolean isExist = file.exists();  
		if (!isExist)   
			file.createNewFile();  
		
		// FileWriter truncates any existing source, so each call rewrites the whole class.
		BufferedWriter output = new BufferedWriter(new FileWriter(filepath));
		
		output.write("package com.galdario.tb.bo;\r\n\r\n");
		output.write("import com.galdario.tb.util.CUtils;\r\n\r\n");
		
		output.write("public class "+rptId+" extends BaseF {\r\n");
		// funi counts the evalN methods written so far and names the next one eval(funi-1).
		int funi = 0;  
		StringBuffer sb = new StringBuffer();
		String F = "\tpublic void eval%d() {\r\n %s \t}\r\n";
		
		// 每个 evalN 方法的体积限制在约 50000 字符内
		for(String script:finalscriptList){
			sb.append("\t\t");
			sb.append(script);
			sb.append(";\r\n");
			// Once the buffer passes the limit, it is written as eval(funi-1) and a new buffer
			// starts, so statements keep their order across eval0, eval1 and so on.
			if(sb.length()>50000){
			funi++;
			String os = String.format(F, funi-1,sb.toString());
			output.write("\r\n");
			output.write(os);
			sb = new StringBuffer();
			}
		}
		// The remaining statements become the last evalN; with no statements at all, funi stays 0
		// and eval() is empty.
		if(sb.length()>0){
			funi++;
			String os = String.format(F, funi-1,sb.toString());
			output.write("\r\n");
			output.write(os);
			sb = new StringBuffer();
		}
		// eval() calls eval0 through eval(funi-1) in order, which follows the load order of the
		// formulas, RPTTABLE then UORDER.
		output.write("\tpublic void eval() {\r\n");
		for(int i=0;i<funi;i++){  
		output.write("\t\teval"+i+"();\r\n");
		}
		output.write("\t}\r\n");  
		output.write("}\r\n"); 
		output.flush();
		output.close(); 
	}
	
	/** 计算各 SUM(...) 在所有单位上的合计，存入 sumv */
	public String toClassRegex(String script,int year,String[] units,String rptId,String regStr,HashMap cM,HashMap sumv)throws Exception{  
		// Unlike toMakeRegex, this walks every SUM opener of the unchanged script with one matcher
		// and returns the script as it came; its effect is the sumv entries SUMn, each the total
		// of the inner expression evaluated separately for every unit.
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(script);
		while (m.find()) {
			Integer it = (Integer)cM.get("COUNT");
			String v = m.group();
			int start = m.start();
			
			// The inner expression is the text between the opener and its matching ')'. For
			// example, "SUM(J1_2_3*2)" over units A and B, where A holds 1 and B holds 4, stores
			// 2+8=10 as SUMn.
			int end = findMatch(script, start + v.length());
			
			String _subscript = script.substring(start + v.length(), end);
			double sumd = 0; 
			for(int i=0;i<units.length;i++){
				// Each parameter name is split on '_' into table, row and column and read for that
				// unit and year through StatisticCell.
				ArrayList paramList = (ArrayList)LogicRelationDao.getParamNames(_subscript);
				Map paramValues = new HashMap();
				Iterator paramit = paramList.iterator();
				while(paramit.hasNext()){
					String param = (String)paramit.next();
		    		String[] nameInfo = param.split("_"); 
		    		String paramValue = getCellValue(units[i],rptId,nameInfo[0],nameInfo[1],nameInfo[2],year);
		            paramValues.put(param,paramValue);
				}
				// caculateByFormula turns NaN and infinite results into 0, so one bad unit adds 0
				// to the total.
				Double dv = caculateByFormula(_subscript,paramValues);
				sumd = sumd+dv.doubleValue();
			}
		   // COUNT rises once per SUM span, matching the GetSUMV names that toMakeRegex wrote into
		   // the class for the same formulas and ranges.
		   cM.put("COUNT",it+1);
		   sumv.put("SUM"+it, sumd);
		}  
		return script; 
	}  
    
	public void innerClassCaculate(String rptId,String currentUnitId,int year,
			String[] units,String[] tables,String datatablename,List caculatelist) throws Exception {
		// Generated-class path: caches the current unit's rows, computes SUM totals across units,
		// lets the class's eval() change the cached rows, and writes back the rows it reports as
		// inserted or updated.
		long starttime = System.currentTimeMillis();
		new DBHelper();
		CellDataReader reader = new CellDataReader();
		
		// Maps table id to (ROWSID to DBRow); the generated class reads and writes these same row
		// objects, which are later saved as a whole.
		HashMap<String,Map> tablev = new HashMap<String,Map>();
		
		for (int i = 0; i < tables.length; i++) {
			Collection values = reader.getListValues(currentUnitId, year, tables[i]);
			if (values != null) {
				Iterator it = values.iterator();
				tablev.put(tables[i],new HashMap());
				while (it.hasNext()) {
					DBRow row = (DBRow) it.next();
					convclassM(tables[i], tablev, row);
				}
			}
		}
		
		System.out.println("loaddata:"+(System.currentTimeMillis()-starttime));
		
		starttime = System.currentTimeMillis();
		
		List<String> finalscriptList = new ArrayList<String>();
		
		Iterator it = caculatelist.iterator();
		
		HashMap cM = new HashMap();
		cM.put("COUNT", 0);
		
		// allCaculate calls this only after ReflectClass returned an instance, and bf is used
		// without a null check; its sumv map receives the SUMn totals.
		BaseF bf = ReflectClass(rptId);
		
		HashMap sumv = bf.getSumv();
		
		while (it.hasNext()) {
			CaculateFormula tlr = (CaculateFormula) it.next();
			
			String script = tlr.getScript();
			
			int rcvalue = 0;

			String[] rcvalues = tlr.getRanges().split(",");
			
			String regStr = "\\w+_\\d+_\\d+";

			if ("row".equals(tlr.getFtype())) {
				regStr = "(\\w+_@\\d*_\\d+)|(\\w+_\\d+_\\d+)";
			} else if ("col".equals(tlr.getFtype())) {
				regStr = "(\\w+_\\d+_@\\d*)|(\\w+_\\d+_\\d+)";
			}

			String[] pa_script = script.split("=");

			String setscript = pa_script[0].trim();
			String vscript = pa_script[1];
			
			// Only SUM totals are computed here; every other part of the expressions is already
			// compiled into the generated class.
			for (int i = 0; i < rcvalues.length; i++) {

				String nvscript = vscript.replaceAll("@", rcvalues[i]);
				
				if(vscript.indexOf("SUM")!=-1){
				toClassRegex(nvscript,year,units,rptId,regStr,cM,sumv);
				}
				
			}
			
		}
		
		System.out.println("parse script:"+(System.currentTimeMillis()-starttime));
		
		starttime = System.currentTimeMillis();

		// Year, unit, cached rows and SUM totals are the inputs of eval(), so they must be set
		// before it runs.
		bf.setDatadate(Integer.toString(year));
		bf.setUnitid(currentUnitId);
		bf.setTablev(tablev);
		bf.setSumv(sumv);
		bf.eval();
		
		// rv_i and rv_u are read from the class after eval(); each key is split on '_' and its
		// first two parts pick the table and ROWSID of the row to write.
		HashMap rv_i = bf.getRv_i();
		HashMap rv_u = bf.getRv_u();
		tablev.keySet();
		System.out.println(System.currentTimeMillis()-starttime);
		
		starttime = System.currentTimeMillis();
		boolean oldStatu = true;
		Connection con = null;
		try {
			// All saves and updates share one connection and transaction; the previous auto-commit
			// setting is restored after commit or rollback.
			con = BaseBO.getInstance().getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			if(rv_i.size()>0){
				Object[] tb_rows_u = rv_i.keySet().toArray();
				// Keys are sorted, so rows are written in table order and then in key string order
				// within a table.
				Arrays.sort(tb_rows_u);
				String tableId = null;
				TableData td = null;
				for (Object rowKey:tb_rows_u){
					String[] keys = ((String)rowKey).split("_");
					if(keys[0]!=tableId){
						if(td!=null&&td.size()>0){
							BaseBO.getInstance().getDatabase().save(td,con);
							td.clear();
						}
						tableId = keys[0];
						td = new TableData(tableId);
					}
					// The whole cached DBRow is written, with every field the class changed, not
					// just one cell.
					td.addRow((DBRow)tablev.get(keys[0]).get(keys[1]));
				}
				if(td!=null&&td.size()>0){
					BaseBO.getInstance().getDatabase().save(td,con);
				}
			}

			if(rv_u.size()>0){
				Object[] tb_rows_u = rv_u.keySet().toArray();
				Arrays.sort(tb_rows_u);
				String tableId = null;
				TableData td = null;
				for (Object rowKey:tb_rows_u){
					String[] keys = ((String)rowKey).split("_");
					if(keys[0]!=tableId){
						if(td!=null&&td.size()>0){
							BaseBO.getInstance().getDatabase().update(td,con);
							td.clear();
						}
						tableId = keys[0];
						td = new TableData(tableId);
					}
					td.addRow((DBRow)tablev.get(keys[0]).get(keys[1]));
				}
				if(td!=null&&td.size()>0){
					BaseBO.getInstance().getDatabase().update(td,con);
				}
			}
			
			// Commit happens only after both the inserts and the updates succeed.
			con.commit();
			con.setAutoCommit(oldStatu);

		}catch(Exception e) {
			e.printStackTrace();
			try {
				if (con != null) {
					con.rollback();
					con.setAutoCommit(oldStatu);
				}
			}catch(SQLException se) {
				se.printStackTrace();
			}
			// After a rollback the original exception is rethrown, so allCaculate and the servlet
			// flow stop; the finally block still closes the connection.
			throw e;
		} finally {
			try {
				if (con != null){
					 con.close();
				}
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// Clearing the cache releases the rows once they are written.
		tablev.clear();
		tablev = null;
		
		System.out.println("update:"+(System.currentTimeMillis()-starttime));

	}
	
	/**
	 * Statement template SetV("target",expression) for one computed cell.
	 */
	private String FCAL = "SetV(\"%s\",%s)";
	
	/**
	 * Variant of the formula pass that flattens every J field into tablev as table_row_index
	 * mapped to a double, builds SetV statements as makeClassFile does but with SUM totals inlined
	 * as numbers, passes them to batchCaculate, and then inserts rv_i keys and updates rv_u keys
	 * with formatted SQL in one transaction.
	 */
	public void innerCaculateB(String rptId,String currentUnitId,int year,
			String[] units,String[] tables,String datatablename,List caculatelist) throws Exception {
		
		DBHelper helper = new DBHelper();
		CellDataReader reader = new CellDataReader();
		
		HashMap tablev = new HashMap();
		
		for (int i = 0; i < tables.length; i++) {
			Collection values = reader.getListValues(currentUnitId, year, tables[i]);
			if (values != null) {
				Iterator it = values.iterator();
				while (it.hasNext()) {
					DBRow row = (DBRow) it.next();
					convM(tables[i], tablev, row);
				}
			}
		}
		
		List<String> finalscriptList = new ArrayList<String>();
		
		Iterator it = caculatelist.iterator();
		
		while (it.hasNext()) {
			CaculateFormula tlr = (CaculateFormula) it.next();
			String script = tlr.getScript();
			int rcvalue = 0;

			String[] rcvalues = tlr.getRanges().split(",");
			String regStr = "\\w+_\\d+_\\d+";

			if ("row".equals(tlr.getFtype())) {
				regStr = "(\\w+_@\\d*_\\d+)|(\\w+_\\d+_\\d+)";
			} else if ("col".equals(tlr.getFtype())) {
				regStr = "(\\w+_\\d+_@\\d*)|(\\w+_\\d+_\\d+)";
			}

			String[] pa_script = script.split("=");

			String setscript = pa_script[0].trim();
			String vscript = pa_script[1];
			
			if(vscript.indexOf("SUM")==-1)
			vscript = ConvRegex(vscript,regStr);
			
			for (int i = 0; i < rcvalues.length; i++) {

				
				String key = setscript.replaceFirst(regStr, setscript
						.replace("@", rcvalues[i]));
				
				String nvscript = vscript.replaceAll("@", rcvalues[i]);
				
				if(vscript.indexOf("SUM")!=-1){
				// toRegex replaces each SUM span with its literal total over all units, unlike
				// toMakeRegex, which leaves a named GetSUMV call.
				nvscript = toRegex(nvscript,year,units,rptId,regStr);
				nvscript = ConvRegex(nvscript,regStr);
				}
				
				finalscriptList.add(String.format(FCAL, key,nvscript));
				
			}

		}
		
		long starttime = System.currentTimeMillis();
		Object[] rviu = batchCaculate(finalscriptList,tablev);
		
		System.out.println(System.currentTimeMillis()-starttime);
		
		System.out.println(tablev.get("J1603001_10_3"));
		System.out.println(tablev.get("J1603002_10_23"));
		
		// %f prints six decimals, so 12.5 becomes 12.500000 (with the default locale's decimal
		// mark); %d prints the year and the row id goes in unquoted.
		String USQL = "UPDATE %s SET J%s=%f WHERE UNITID='%s' AND DATADATE=%d  AND ROWSID=%s ";
		String ISQL = "INSERT INTO %s ( J%s,UNITID, DATADATE, ROWSID) VALUES (%f,'%s',%d,%s)  ";
		Statement stmt = null;
		boolean oldStatu = true;
		Connection conn = null;
		try {
			
			conn = helper.getConnection();
			oldStatu = conn.getAutoCommit();
			conn.setAutoCommit(false);
			
			HashMap rv_i = (HashMap)rviu[0];
			HashMap rv_u = (HashMap)rviu[1];
			Iterator itD = rv_i.keySet().iterator();

			stmt = conn.createStatement();

			while (itD.hasNext()) {
				String key = (String)itD.next();
				String[] fs = key.split("_");
				// Only keys with exactly three parts, table, row and column, become statements.
				if(fs.length!=3)continue;
				Double v = (Double)tablev.get(key);
				String sql = String.format(ISQL, fs[0],fs[2],v.doubleValue(),currentUnitId,year,fs[1]);
				stmt.addBatch(sql);
			}
			stmt.executeBatch();
			stmt.clearBatch();
			
			Iterator utD = rv_u.keySet().iterator();

			stmt = conn.createStatement();

			while (utD.hasNext()) {
				String key = (String)utD.next();
				String[] fs = key.split("_");
				if(fs.length!=3)continue;
				Double v = (Double)tablev.get(key);
				String sql = String.format(USQL, fs[0],fs[2],v.doubleValue(),currentUnitId,year,fs[1]);
				stmt.addBatch(sql);
			}
			
			stmt.executeBatch();
			
			conn.commit();
			conn.setAutoCommit(oldStatu);

		} catch (SQLException sqle) {
			try {
				conn.rollback();
				conn.setAutoCommit(oldStatu);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} finally {

			try {
				helper.cleanUp(conn, stmt, null);
			} catch (SQLException ex1) {
				ex1.printStackTrace(System.err);
			}

		}

		tablev.clear();
		tablev = null;
		

	}
	/**
	 * Sets up a BeanShell interpreter holding tablev and two empty maps, defines the script
	 * methods SetV and GetV, evaluates the script and returns [rv_i, rv_u].
	 */
	public static Object[] batchCaculate(List<String> finalscriptList,HashMap tablev)throws Exception{
		Interpreter interpreter = new Interpreter();
		interpreter.set("tablev",tablev);
		interpreter.set("rv_i",new HashMap());
		interpreter.set("rv_u",new HashMap());
		StringBuffer epb = new StringBuffer();
		
		// SetV zeroes NaN and infinite values, records the key in rv_i when the cell had no value
		// yet or was already inserted in this run, otherwise in rv_u, and then stores the value;
		// GetV returns 0 for a missing key. For example, the first SetV on an absent key goes to
		// rv_i, and a later SetV on the same key stays in rv_i.
		epb.append(
		"SetV(String key,double value) {             \r\n"+
		"\tif(Double.isNaN(value))\tvalue=0;        \r\n"+
		"\tif(Double.isInfinite(value)) value=0;   \r\n"+
		"\tif(tablev.get(key)==null \t\t\t\t\r\n"+
		"\t\t||rv_i.get(key)!=null) {\t\t\t\r\n"+
		"\t\trv_i.put(key, value);\t\t\t\t\r\n"+
		"\t} else rv_u.put(key, value);            \r\n"+
		"\tif(value>0) System.out.println(value);   \r\n"+
		"\ttablev.put(key, value);\t\t\t\t\t\r\n"+
		"}                                           \r\n"+
		"GetV(String key) {                           \r\n"+
		"\tif(tablev.get(key)==null) return 0;      \r\n"+
		"\treturn (Double)tablev.get(key);          \r\n"+
		"}                                            \r\n");
		
		
		for(String ep:finalscriptList){
		}
		
		System.out.println(epb.toString());
		
		interpreter.eval(epb.toString());
		
		return new Object[]{interpreter.get("rv_i"),interpreter.get("rv_u")};
	}
	
	/**
	 * Interpreter path: caches each table's rows for the current unit and year under table_ROWSID,
	 * then, per formula, computes every range value in one BeanShell run, writes the results into
	 * the cache so later formulas read them, and upserts each cell in a transaction of its own.
	 */
	public void innerCaculate(String rptId,String currentUnitId,int year,
			String[] units,String[] tables,String datatablename,List caculatelist) throws Exception {
		
		DBHelper helper = new DBHelper();
		CellDataReader reader = new CellDataReader();
		
		Hashtable table_rowh = new Hashtable();
		
		for (int i = 0; i < tables.length; i++) {
			
			Collection values = reader.getListValues(currentUnitId, year, tables[i]);
			if (values != null) {
				Iterator it = values.iterator();
				while (it.hasNext()) {
					DBRow row = (DBRow) it.next();
					DataField outField = row.getField("ROWSID");
					Object value = outField.getValue();
					// Rows without a ROWSID value are not cached, so reads of them return "0".
					if(value==null)continue;
					String rowsid = (String) value;
					table_rowh.put(tables[i]+"_"+rowsid, row);
				}
				
			}
			
		}
		
		Iterator it = caculatelist.iterator();
		
		while (it.hasNext()) {
			CaculateFormula tlr = (CaculateFormula) it.next();
	        
			// Progress lines appear only when setOut supplied a writer.
			if(out!=null)
			outPrintln(out,"......公式:"+tlr.getScript());
			if(out!=null)
			outPrintln(out,"......类型："+tlr.getFtype()+";范围："+tlr.getRanges()+
					";单元格："+tlr.getRpttable()+"_"+tlr.getRowcol());
			
			String script = tlr.getScript();
			int rcvalue = 0;

			String[] rcvalues = tlr.getRanges().split(",");
			String regStr = "\\w+_\\d+_\\d+";
			
			if ("row".equals(tlr.getFtype())) {
				regStr = "(\\w+_@\\d*_\\d+)|(\\w+_\\d+_\\d+)";
			} else if ("col".equals(tlr.getFtype())) {
				regStr = "(\\w+_\\d+_@\\d*)|(\\w+_\\d+_\\d+)";
			}

			
			// All four arrays are indexed by the position of the range value.
			String[] vars = new String[rcvalues.length];
			double[][] datas = new double[rcvalues.length][];
			String[][] varnameInfos = new String[rcvalues.length][3];
			String[] finalscripts = new String[rcvalues.length];
			
			for (int i = 0; i < rcvalues.length; i++) {

				String[] pa_script = script.split("=");

				String vai = pa_script[0].trim();
				vars[i] = vai;
				String[] varnameInfo = vai.split("_");
				
				varnameInfos[i] = varnameInfo;
				String calscript = pa_script[1].trim(); 
				
				// SUM spans are replaced by literal totals over all units after @ takes the range
				// value; without SUM the text comes back with @ intact, and the parameter loop
				// below resolves @ and @n.
				String finalscript = toRegexA(calscript,year, units, rptId, regStr,rcvalues[i]);
				
				finalscripts[i] = finalscript;
				
				// datas[i][j] holds the value of the j-th name listed here; batchCaculateByFormula
				// replaces names in left-to-right regStr order, so both must see the names in the
				// same order.
				ArrayList paramList = (ArrayList)LogicRelationDao.getParamNames(finalscript,regStr);
				datas[i] = new double[paramList.size()];
				Iterator paramit = paramList.iterator();
				int paramIdx=0;
				while(paramit.hasNext()){
					String param = (String)paramit.next();
		    		String[] nameInfo = param.split("_"); 
		    		String paramValue = "0";
		    		if("row".equals(tlr.getFtype())){
		    			String name = nameInfo[1];
			    		String row = "";
						// "@" alone means the range value and "@n" means range value plus n, for
						// example range 5 with "@2" reads row 7 and "@" reads row 5.
						if(name.startsWith("@")){
							String num = name.length()>1?name.substring(1):"0";
							row = Integer.toString(Integer.parseInt(rcvalues[i])+Integer.parseInt(num));
						}else{
							row = name;
						}
		    			// Cache reads give "0" for a missing row, a missing field or a non-numeric
		    			// value; formula types other than row and col leave every parameter at
		    			// "0".
		    			paramValue = 
		    			getCellValueByCache(currentUnitId,rptId,nameInfo[0],row,nameInfo[2],year,table_rowh);
		    		}else if("col".equals(tlr.getFtype())){
		    			String name = nameInfo[2];
			    		String col = "";
						if(name.startsWith("@")){
							String num = name.length()>1?name.substring(1):"0";
							col = Integer.toString(Integer.parseInt(rcvalues[i])+Integer.parseInt(num));
						}else{
							col = name;
						}
						paramValue = getCellValueByCache(currentUnitId,rptId,nameInfo[0],nameInfo[1],col,year,table_rowh);
		    		}
		    		// Text that cannot be parsed counts as 0 instead of stopping the formula.
		    		try{
		    			datas[i][paramIdx] = Double.parseDouble(paramValue);
		    		}catch(Exception ex){
		    			datas[i][paramIdx] = 0;
		    		}
		    		
		    		paramIdx++;
				}
				
			}
			
			// One interpreter evaluation covers every range value of this formula.
			double[] ds = batchCaculateByFormula(regStr,finalscripts,datas,rcvalues);
			
	        PreparedStatement ps = null;
	        
			
			boolean oldStatu = true;
			Connection conn = null;
			try {
				conn = helper.getConnection();
				oldStatu = conn.getAutoCommit();
				conn.setAutoCommit(false);
				
				for(int i=0;i<rcvalues.length;i++){
					String tableid = varnameInfos[i][0];
					String rowId = null;
					String colId = null;
					// Results are stored as text rounded half up to two decimals, for example
					// 3.14159 becomes "3.14".
					String value = round(ds[i],2);
		    		if("row".equals(tlr.getFtype())){
		    			
		    			String name = varnameInfos[i][1];
			    		String row = "";
						if(name.startsWith("@")){
							String num = name.length()>1?name.substring(1):"0";
							row = Integer.toString(Integer.parseInt(rcvalues[i])+Integer.parseInt(num));
						}else{
							row = name;
						}
		    			rowId = row;
		    			colId = varnameInfos[i][2];
		    			
		    		}else if("col".equals(tlr.getFtype())){
		    			
		    			String name = varnameInfos[i][2];
			    		String col = "";
						if(name.startsWith("@")){
							String num = name.length()>1?name.substring(1):"0";
							col = Integer.toString(Integer.parseInt(rcvalues[i])+Integer.parseInt(num));
						}else{
							col = name;
						}
						colId = col;
		    			rowId = varnameInfos[i][1];
					}
					
					String _colId = colId;
					// Database columns carry a J prefix, so a bare "3" becomes "J3".
					if(!colId.startsWith("J")){
						_colId = "J"+colId;
					}
					
					// Table and column names are spliced into the SQL text while the values are
					// bound as parameters.
					String sqlupdate = "UPDATE " + tableid + " SET " + _colId + " =? WHERE unitId =? AND datadate =?  AND rowsId = ? ";
					String sqlinsert = "INSERT INTO " + tableid + " ( unitId, datadate, rowsId," + _colId + ") VALUES (?,?,?,?)";
					
					// The cache is updated before the write so later formulas in the list read
					// this result even within the same run.
					setCellValueByCache(tableid,year,currentUnitId,rowId,_colId,table_rowh,value);
					
					ps = conn.prepareStatement(sqlupdate);
					ps.setString(1, value);
					ps.setString(2, currentUnitId);
					ps.setString(3, String.valueOf(year));
					ps.setString(4, rowId);
					int updated = ps.executeUpdate();
					// An UPDATE that changes no row means the row does not exist yet, so it is
					// inserted with only the key columns and this cell.
					if (updated == 0) {
						ps = conn.prepareStatement(sqlinsert);
						ps.setString(1, currentUnitId);
						ps.setString(2, String.valueOf(year));
						ps.setString(3, rowId);
						ps.setString(4, value);
						ps.executeUpdate();
					}
					
				}
				
				conn.commit();
				conn.setAutoCommit(oldStatu);

			} catch (SQLException sqle) {
				try {
					if (conn != null) {
						conn.rollback();
						conn.setAutoCommit(oldStatu);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Rolled back and rethrown; the finally block releases the connection and the last
				// statement, and any remaining formulas are skipped.
				throw sqle;
			} finally {

				try {
					helper.cleanUp(conn, ps, null);
				} catch (SQLException ex1) {
					ex1.printStackTrace(System.err);
				}

			}
		}

		table_rowh.clear();
		table_rowh = null;
	}

/**
  * 表整合计算过程
 */
	
	
	public void TblCaculatesLists(List<TblBean> TBLlist,String rptId,String currentUnitId,int year){
		 // Runs each aggregation definition in list order, so a later definition can read a table
		 // written by an earlier one.
		 for(TblBean tbl:TBLlist){
			 TblCaculatesList(tbl,rptId,currentUnitId,year);
		 }
	}
	/**
	 * Builds a zero-filled grid for the target table, adds the mapped cells of each configured
	 * source table for the current unit and year, and saves the whole grid.
	 */
	public void TblCaculatesList(TblBean tbl,String rptId,String currentUnitId,int year){
		
		   ArrayList<TblCfgBean> list = tbl.getCfgs();
		   
		   String tableId = tbl.getTableid();
		   
		   TbDAO dao = new TbDAO();
		   
		   // The result holds two comma-separated lists, the target table's row ids and column
		   // ids, in that order.
		   String[] rowcol = dao.getTableCRS(tableId);
		   String[] mrows = rowcol[0].split(",");
		   String[] mcols = rowcol[1].split(",");
		   
		   Map rowmap = new HashMap();
			
			String rowId = null;
			
			Map _colValues = null;
			// rowmap maps row id to an ordered map of column id to a decimal string, starting at
			// "0".
			for(String row:mrows){
				_colValues = new LinkedHashMap();
				for(String col:mcols){
					_colValues.put(col, "0");
				}
				rowmap.put(row, _colValues);
			}
		   
		   CellDataReader reader = new CellDataReader();
		   
		   for(TblCfgBean cfg:list){
			   String subtableid = cfg.getSubtableid();
			   String cfg_tjrows = cfg.getTjrows();
			   String cfg_tjcols = cfg.getTjcols();
			   String m_cfg_tjrows = cfg.getMtjrows();
			   String m_cfg_tjcols = cfg.getMtjcols();
			   
			   // tjrows and tjcols are source ids; mtjrows and mtjcols are the target ids at the
			   // same positions. For example, tjrows "3,4" with mtjrows "1,2" adds source row 4
			   // into target row 2.
			   String[] cfg_rows = cfg_tjrows.split(",");
			   String[] cfg_cols = cfg_tjcols.split(",");
			   
			   String[] rows = m_cfg_tjrows.split(",");
			   String[] cols = m_cfg_tjcols.split(",");
			   
			    Collection values = reader.getListValues(currentUnitId, year,subtableid);
				
			   if (values != null) {
					Iterator it = values.iterator();
					rowId = null;
					
					while (it.hasNext()) {
						DBRow row = (DBRow) it.next();
						
						rowId = row.getField("ROWSID").getValue().toString();
						
						int rowIdx=0;
						String pprow = null;
						// A linear search finds the position of the source row; rows not listed in
						// tjrows are skipped.
						for(String rowid:cfg_rows){
						if(rowid.equals(rowId)){
							pprow = rows[rowIdx];
							break;
						}
						rowIdx++;
						}
						if(pprow==null)continue;
						_colValues = (Map)rowmap.get(pprow);
						int colIdx = 0;
						// Target column j takes source column J plus tjcols[j], so tjcols must be
						// at least as long as mtjcols; a null value or the text "null" counts as
						// 0.
						for(String col:cols){
							String _v = (String)_colValues.get(col);
							String v = (String)row.getValue("J"+cfg_cols[colIdx]);
							
							if(v==null||"null".equals(v)){
								v="0";
							}
							double nv = Double.parseDouble(_v)+
							Double.parseDouble(v);
							// new BigDecimal(double) writes the exact binary value: 2.0+3.0 gives
							// "5", while 0.1+0.2 gives
							// "0.3000000000000000444089209850062616169452667236328125".
							_colValues.put(col, new BigDecimal(nv).toString());
							colIdx++;
						}
						
					}
			   }
		   }
		  
		  // Every grid row is written, including rows no source touched, which are stored as
		  // zeros.
		  saveTblChang(tableId,currentUnitId, year, rowmap);

	}
	
	/**
	 * Turns the grid into rows keyed by rowsId, unitId and datadate, updates those that
	 * getByIdentify already finds and inserts the rest, all in one transaction.
	 */
	public void saveTblChang(String tableId,String currentUnitId,int year,Map rowmap) {
		
		DBRow row;
		
		TableData Itd = new TableData(tableId);
		TableData Utd = new TableData(tableId);
		for(Iterator it = rowmap.keySet().iterator();it.hasNext();){
			String rowid = (String)it.next();
			row = new DBRow();
			row.add(new DataField(tableId,"rowsId","string",true,true,rowid));
			row.add(new DataField(tableId,"unitId","string",true,true,currentUnitId));
			row.add(new DataField(tableId,"datadate","string",true,true,year));
			// The lookup runs before the J columns are added, so only the three key fields take
			// part in it.
			DBRow orow = BaseBO.getInstance().getByIdentify(tableId, row);
			Map _cvs = (Map)rowmap.get(rowid);
			for(Iterator cit = _cvs.keySet().iterator();cit.hasNext();){
				String ckey = (String)cit.next();
				row.add(new DataField(tableId,"J"+ckey,"string",true,false,_cvs.get(ckey)));
			}
			
			if(orow==null){
				Itd.addRow(row);
			}else{
				Utd.addRow(row);
			}
			
		}
		Connection con = null;
		 boolean oldStatu = true;
		// Updates run before inserts on the same connection; any failure is rolled back and
		// rethrown wrapped in RuntimeException.
		try{
		 con= BaseBO.getInstance().getDatabase().getConnection();
		 oldStatu = con.getAutoCommit();
		 con.setAutoCommit(false);
		 if(Utd.size() > 0)
		 BaseBO.getInstance().getDatabase().update(Utd,con);
		 if(Itd.size() > 0)
		 BaseBO.getInstance().getDatabase().save(Itd,con);
		 con.commit();
		 con.setAutoCommit(oldStatu);
		}catch (Exception e){
			e.printStackTrace();
			try{
			 if (con != null){
			 con.rollback();
			 con.setAutoCommit(oldStatu);
			 }
			}catch (SQLException se){
				se.printStackTrace();
			}
			throw new RuntimeException(e);
		}finally{
			try
			{
				if (con != null)
				{
					con.close();
				}
				con = null;
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
		}
	}
	
	/** 匹配 SUM(...) 的开头，直到第一个左括号 */
	public String regex = "SUM(.*?)\\(";
	
	/**
	  * 合计行列
	 */
	
	
	public String toRegex(String script,int year,String[] units,String rptId,String regStr) throws Exception{  
		// Replaces the first SUM span with the literal total of its inner expression over all
		// units and recurses until none remain, for example "SUM(J1_2_3)+1" with units holding 2
		// and 3 becomes "5.0+1".
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(script);
		if (m.find()) {
			
			StringBuffer sb = new StringBuffer();
			String v = m.group();
			
			v.substring(0, v.length() - 1);
			int start = m.start();
			// The lazy opener pattern stops at the first '(', so findMatch starts scanning right
			// after it at depth 1.
			int end = findMatch(script, start + v.length());
			
			String _subscript = script.substring(start + v.length(), end);
			double sumd = 0; 
			for(int i=0;i<units.length;i++){
				ArrayList paramList = (ArrayList)LogicRelationDao.getParamNames(_subscript);
				Map paramValues = new HashMap();
				Iterator paramit = paramList.iterator();
				while(paramit.hasNext()){
					String param = (String)paramit.next();
		    		String[] nameInfo = param.split("_"); 
		    		String paramValue = getCellValue(units[i],rptId,nameInfo[0],nameInfo[1],nameInfo[2],year);
		            paramValues.put(param,paramValue);
		    	
				}
	        
				Double dv = caculateByFormula(_subscript,paramValues);
				sumd = sumd+dv.doubleValue();
			}
		   String value = Double.toString(sumd);
			sb.append(script.substring(0, start));
			sb.append(value);
			sb.append(script.substring(end + 1));
			
			// Recursion handles the next SUM in the rewritten text; nested SUM inside an argument
			// is evaluated as part of that argument's own formula text.
			return toRegex(sb.toString(),year,units,rptId,regStr);
		}
        return script; 
	}  
	
	/**
	  * SUM动态行列转换，替换
	  * @param script
	  * @param year
	  * @param units
	  * @param rptId
	  * @param regStr
	  * @param rcvalues
	  * @return
	  * @throws Exception 
	 */
	public String toRegexA(String script,int year,String[] units,String rptId,String regStr,String rcvalues) throws Exception{  
		// Same as toRegex, except every @ takes the range value before matching.
		Pattern p = Pattern.compile(regex);
		String _script = script.replace("@", rcvalues);
		Matcher m = p.matcher(_script);
		if (m.find()) {
			StringBuffer sb = new StringBuffer();
			String v = m.group();
			
			v.substring(0, v.length() - 1);
			int start = m.start();
			int end = findMatch(_script, start + v.length());
			
			String _subscript = _script.substring(start + v.length(), end);
			double sumd = 0; 
			for(int i=0;i<units.length;i++){
				ArrayList paramList = (ArrayList)LogicRelationDao.getParamNames(_subscript);
				Map paramValues = new HashMap();
				Iterator paramit = paramList.iterator();
				while(paramit.hasNext()){
					String param = (String)paramit.next();
		    		String[] nameInfo = param.split("_"); 
		    		String paramValue = getCellValue(units[i],rptId,nameInfo[0],nameInfo[1],nameInfo[2],year);
		            paramValues.put(param,paramValue);
		    	
				}
	        
				Double dv = caculateByFormula(_subscript,paramValues);
				sumd = sumd+dv.doubleValue();
			}
		   String value = Double.toString(sumd);

			sb.append(_script.substring(0, start));
			sb.append(value);
			sb.append(_script.substring(end + 1));
			
			return toRegexA(sb.toString(),year,units,rptId,regStr,rcvalues);
		}
        // Returns the argument, not _script, so when no SUM is present the @ markers survive; in
        // recursive calls the argument already has them replaced.
        return script; 
	}  
	
	/**
	  * 批处理计算
	  * @param regStr
	  * @param finalscripts
	  * @param datas
	  * @param rcvalues
	  * @return 
	  * @throws Exception
	 */
	  
	public static double[] batchCaculateByFormula(String regStr,
			String[] finalscripts, double[][] datas, String[] rcvalues)
			throws Exception {
		// Builds one statement per range value, results[i]=expression, where each successive
		// regStr match in expression i becomes datas[i][j] for j = 0, 1 and so on. For example
		// "J1_@_2+J1_@1_2" as formula 0 becomes "results[0]=datas[0][0]+datas[0][1];".
		double[] results = new double[rcvalues.length];

		StringBuffer epb = new StringBuffer();
		

		for (int i = 0; i < finalscripts.length; i++) {
			String ep = finalscripts[i];
			
			for(int j=0;j<datas[i].length;j++){
				// replaceFirst takes the leftmost remaining name each time, so the j-th name gets
				// index j; the count comes from datas[i].length.
				ep = ep.replaceFirst(regStr, "datas[" + i + "][" + j + "]");
			}
			epb.append("results[" + i + "]=" + ep + ";");
			epb.append("\r\n");
		}

		Interpreter interpreter = new Interpreter();
		// The same arrays are shared with the interpreter, and results is read back after
		// evaluation.
		interpreter.set("datas", datas);
		interpreter.set("results", results);
		// The import lets expressions call CUtils by its simple name.
		String importstr = "import com.galdario.tb.util.CUtils;\r\n";
		
		interpreter.eval(importstr+epb.toString());

		results = (double[]) interpreter.get("results");
		// NaN and infinite results, such as those from a division by zero in doubles, are stored
		// as 0.
		for(int kk=0;kk<results.length;kk++){
			if(Double.isNaN(results[kk])){
				results[kk] = 0;
			}
			if(Double.isInfinite(results[kk])){
				results[kk] = 0;
			}
		}
		
		return results;
	}
	  
	

	/**
	  * 表达式求值
	  * @param script
	  * @param paramValues
	  * @return
	  * @throws Exception 
	 */
	
	public static Double caculateByFormula(String script,Map paramValues) throws Exception{
		// Declares each cell name in the script as a double variable, sets it from paramValues or
		// to 0 when absent, evaluates result=script and maps NaN or infinity to 0.
		Interpreter interpreter = new Interpreter(); 
		  
		
		ArrayList paramList = (ArrayList)LogicRelationDao.getParamNames(script);
		Iterator paramIt = paramList.iterator();
	    while(paramIt.hasNext()){
	    	String paramInfo = (String)paramIt.next();
	    	// Declaring the names as double makes expressions over cells produce a double, which
	    	// the Double cast below requires.
	    	String declare = "double "+paramInfo;
	    	interpreter.eval(declare);
	    	Object obj = paramValues.get(paramInfo);
	    	if(obj!=null){
	    		// Values go through Double.parseDouble, so a non-numeric string throws
	    		// NumberFormatException and stops the evaluation.
	    		interpreter.set(paramInfo, Double.parseDouble(obj.toString()));
	    	}else{
	    		interpreter.set(paramInfo, Double.parseDouble("0"));
	    	}
	    }
	    
	    
	    String importstr = "import com.galdario.tb.util.CUtils;\r\n";
	    interpreter.eval(importstr+"result="+script);	    
	    
	    
	    Double value = (Double)interpreter.get("result");
	    if(Double.isNaN(value)){
	    	value = new Double(0);
	    }
	    if(Double.isInfinite(value)){
	    	value = new Double(0);
	    }
	    return value;
	}
	
    /**
     * Writes value into the cached row table_rowId, creating a row that holds only this J field
     * when none is cached, so later getCellValueByCache calls return the new value.
     */
    public static void setCellValueByCache(String tableId,int year,String currentUnitId,
    		String rowId,String colId,Hashtable table_rowh,String value){
		
		// The cache key has the form table_row, the same form innerCaculate uses when it fills the
		// cache.
		DBRow row = (DBRow)table_rowh.get(tableId+"_"+rowId);
		if(row==null){
			row = new DBRow();
			String _colId = colId;
			if(!colId.startsWith("J")){
				_colId = "J"+colId;
			}
			DataField fieldData = new DataField();
			fieldData.setValue(value);
			fieldData.setFieldID(_colId);
			fieldData.setName(_colId);
			fieldData.setType("string");
			fieldData.setTableID(tableId);
			row.add(fieldData);
			table_rowh.put(tableId+"_"+rowId, row);
		}else{
			String _colId = colId;
			if(!colId.startsWith("J")){
				_colId = "J"+colId;
			}
			DataField outField = row.getField(_colId);
			if(outField==null){
				row.add(new DataField(tableId,_colId,"string",true,false,value));
			}else{
				outField.setValue(value);
			}
		}
		
    }

	  
	/**
	 * Accepts an optional minus sign, digits, and then any single character followed by optional
	 * digits: "12", "-3.5" and "7." match, while ".5", "+1" and "1e3" do not; a null argument
	 * throws NullPointerException.
	 */
	public static boolean isNumber(String str){   
	    Pattern pattern = Pattern.compile("^-?[0-9]+(.[0-9]*)?$"); 
	    Matcher match=pattern.matcher(str);   
	    return match.matches();   
	}   

    /**
     * Reads a cell from the rows cached by innerCaculate and returns it as text, or "0" when no
     * numeric value is found.
     */
    public static String getCellValueByCache(String unitId,String rptId,
			String tableId,String rowId,String colId,int year,
			Hashtable table_rowh){
		
		    // A missing row, a missing field, a null value or non-numeric text all give "0".
		    DBRow row = (DBRow)table_rowh.get(tableId+"_"+rowId);
		    if(row==null){
		    	return "0";
		    }
			// Column ids may come with or without the J prefix; both resolve to the same field.
			String _colId = colId;
			if(!colId.startsWith("J")){
				_colId = "J"+colId;
			}
		    DataField outField = row.getField(_colId);
		    if(outField==null){
		    	return "0";
		    }
			Object value = outField.getValue();
			if(value!=null){
				return isNumber((String)value)?(String)value:"0";
			}
		
		return "0";
	}
	
	/**
	 * Reads one stored cell for a unit and year through StatisticCell; the cast expects its value
	 * as a String.
	 */
	public static String getCellValue(String unitId,String rptId,
			String tableId,String rowId,String colId,int year){
		StatisticCell cell =new StatisticCell(rptId,tableId,rowId,colId,unitId,year);
		return (String)cell.getValue();
	}
	
	
	/**
	 * Writes one cell through StatisticCell and returns its success flag.
	 */
	public static boolean setCellValue(String unitId,String rptId,
			String tableId,String rowId,String colId,int year,String value){
		StatisticCell cell =new StatisticCell(rptId,tableId,rowId,colId,unitId,year);
		return cell.setValue(value);
	}

	
	/**
	 * Quotes s as an SQL string literal by doubling single quotes, so a'b becomes 'a''b'; null
	 * gives the unquoted word null.
	 */
	public static String format(String s) {
		if (s == null) {
			return "null";
		}
		s = s.replaceAll("'", "''");
		s = "'" + s + "'";
		
		return s; 
	}
	/**
	  * 查找括号的成对
	  * @param formula
	  * @param start
	  * @return
	 */
	  
	public int findMatch(String formula, int start)  {  
		// Scans from start at depth 1, as if just past an opening parenthesis, and returns the
		// index of the ')' that brings depth to 0, or -1 when none does. For example,
		// "SUM(a*(b+c))+d" with start 4 returns 11.
		boolean exprFlag = false;  
		int bracket = 1;  
		char s;  

		for (int i = start; i < formula.length(); i++)  
		{  
			s = formula.charAt(i);  

			if (s == '(')   
				bracket++;  

			if (s == ')')   
				bracket--;  

			if (bracket == 0)   
				return i;  
		}  

		return -1;  
	}  
	
	/**
	 * Counts valid formulas whose script contains the table id anywhere, so "T1" also counts
	 * scripts that mention "T12".
	 */
	public long getCaculateListSize(String table){
		
		
		StringBuffer sbSql = new StringBuffer("SELECT COUNT(*) count FROM BK_TB_FORMULA ");
		sbSql.append(" where SCRIPT like ? and VALID=1");
		return BaseBO.getInstance().getSize(sbSql.toString(),new String[]{"%"+table+"%"});
	}
	
	/**
	 * Counts aggregation configs whose source table id contains the given text.
	 */
	public long getTBLListSize(String table){
		
		
		StringBuffer sbSql = new StringBuffer("SELECT COUNT(*) count FROM bk_tb_tbl_cfg ");
		sbSql.append(" where subtableid like ?");
		return BaseBO.getInstance().getSize(sbSql.toString(),new String[]{"%"+table+"%"});
	}
	
	/**
	 * Counts rows whose RPTABLEID equals the table id exactly.
	 */
	public long getMRPTCFGSize(String table){
			
		StringBuffer _sbSql = new StringBuffer("SELECT COUNT(*) COUNT FROM M_RPT_CFG T WHERE T.RPTABLEID=? ");
			
		return BaseBO.getInstance().getSize("SELECT COUNT(*) COUNT FROM M_RPT_CFG T WHERE T.RPTABLEID=? ",new String[]{table});
	}
	
	
	/**
	  * 获取单个报表模板行列配置数据
	 */
	public Object[] getRptCfgs(String rptId) {
          		
		// Loads each table layout of the report whose VT is blank, null or equal to the configured
		// VT, in tableId order, and returns [list of XY grids, list of table ids] at matching
		// positions.
		BaseBO bo = new BaseBO();
		String rptsql = "select tableId,NAME_X,NAME_Y,YEAR_X,YEAR_Y,XCONFIG,YCONFIG,COFFSETX,COFFSETY,APPENDORIPOS from BK_TB_CONFIG T WHERE rptId = ? and " +
							"(T.VT='' OR T.VT IS NULL " +
							" OR T.VT=?) order by tableId asc";
		String vt = JGlobals.getInstance().getVT();
		Collection cl = BaseBO.getInstance().output(rptsql,new Object[]{rptId,vt});		
        Iterator iterRow = cl.iterator();
        int rows = cl.size();
        ArrayList xylst = new ArrayList();
        ArrayList tableIds = new ArrayList();
        while (iterRow.hasNext()) {
            DBRow dbRow = (DBRow) iterRow.next();
            String tableId = dbRow.getStringValue("TABLEID");
            Tpl tplxy = this.getPosTpl_XY(tableId, dbRow);
            XY[][] posxy = tplxy.getPosxy();
           
      
            xylst.add(posxy);
            tableIds.add(tableId);
            
        }
        
		return new Object[]{xylst,tableIds};
	}
	
	/**
	 * Returns [list of Tpl layouts, list of cell row collections] for the given unit and year, one
	 * entry per configured table in tableId order.
	 */
	public Object[] getRptNewDatas(String year,String rptId,String unitId){
		BaseBO bo = new BaseBO();
		String rptsql = "select tableId,NAME_X,NAME_Y,YEAR_X,YEAR_Y,XCONFIG,YCONFIG,COFFSETX,COFFSETY,APPENDORIPOS from BK_TB_CONFIG T WHERE rptId = ? and (T.VT='' OR T.VT IS NULL OR T.VT=?) order by tableId asc";
		String vt = JGlobals.getInstance().getVT();
		Collection cl = BaseBO.getInstance().output(rptsql,new Object[]{rptId,vt});		
        Iterator iterRow = cl.iterator();
        int i = 0;
        int rows = cl.size();
        ArrayList tplxys = new ArrayList();
        ArrayList tbvalues = new ArrayList();
        while (iterRow.hasNext()) {
            DBRow dbRow = (DBRow) iterRow.next();
            String tableId = dbRow.getStringValue("TABLEID");
            Tpl tplxy = this.getPosTpl_XY(tableId, dbRow);
            CellDataReader reader = new CellDataReader();
			Collection values = reader.getListValues(unitId, Integer.parseInt(year),tableId);
			tplxys.add(tplxy);
			tbvalues.add(values);
        }
		return new Object[]{tplxys,tbvalues};
	}
	
	/**
	 * Returns three array texts: the config rows without their layout strings, the position grids
	 * as JSON, and each table's cell data, joined in tableId order.
	 */
	public Object[] getRptDatas(String year,String rptId,String unitId){
		BaseBO bo = new BaseBO();
		String rptsql = "select tableId,NAME_X,NAME_Y,YEAR_X,YEAR_Y,XCONFIG,YCONFIG,COFFSETX,COFFSETY,APPENDORIPOS from  BK_TB_CONFIG T WHERE rptId = ? AND (T.VT='' OR T.VT IS NULL " +
					" OR T.VT=?) "+
					" order by tableId asc";
		String vt = JGlobals.getInstance().getVT();
		Collection cl = BaseBO.getInstance().output(rptsql,new Object[]{rptId,vt});		
        Iterator iterRow = cl.iterator();
        int i = 0;
        int rows = cl.size();
        StringBuffer templatelst = new StringBuffer();
        StringBuffer xylst = new StringBuffer();
        StringBuffer sb = new StringBuffer();
        templatelst.append("[");
        xylst.append("[");
        sb.append("[");
        
		DataField df1 = new DataField();
		df1.setFieldID("XCONFIG");
		DataField df2 = new DataField();
		df2.setFieldID("YCONFIG");
        while (iterRow.hasNext()) {
            DBRow dbRow = (DBRow) iterRow.next();
            String tableId = dbRow.getStringValue("TABLEID");
            Tpl tplxy = this.getPosTpl_XY(tableId, dbRow);
            
            DBRow r_row = tplxy.getR_row();
            // The two layout strings are dropped from the row before it is serialised, since the
            // grids carry the same positions.
            r_row.removeField(df1);
            r_row.removeField(df2);
            
            XY[][] posxy = tplxy.getPosxy();
            
            CellDataReader reader = new CellDataReader();
			Collection values = reader.getListValues(unitId, Integer.parseInt(year),tableId);
			
			// A comma goes before every entry but the first, keeping each array text valid.
			if(i!=0){
                templatelst.append(",");
	            xylst.append(",");
	            sb.append(",");
            }
            templatelst.append(r_row.toString());
            xylst.append(JSONArray.fromObject(posxy).toString());
            sb.append(bo.outJsonString(values));
            i++;
        }
        sb.append("]");
        xylst.append("]");
        templatelst.append("]");
		return new Object[]{templatelst.toString(),xylst.toString(),sb.toString()};
	}
	
	
	/**
	 * Computes the sheet position of every template cell as posxy[row][column] and returns it with
	 * the config row; positions are built only when XCONFIG, YCONFIG, COFFSETX and COFFSETY are
	 * all non-blank, otherwise the grid is null.
	 */
	public Tpl getPosTpl_XY(String tableid,DBRow dbRow){
		
		BaseBO bo = new BaseBO();
		
		DBRow r_row = null;
		
		// Without a given row, the BK_TB_CONFIG row is looked up by TABLEID.
		if(dbRow==null){
			DBRow row = new DBRow();
			DataField df = new DataField();
			df.setPrimaryKey(true); 
			df.setFieldID("TABLEID");
			df.setValue(tableid);
			row.add(df);
		    r_row = bo.getByIdentify("BK_TB_CONFIG", row);
		}else{
			r_row = dbRow;
		}
		
		
	    String XCONFIG = r_row.getStringValue("XCONFIG");
	    String YCONFIG = r_row.getStringValue("YCONFIG");
        String COFFSETX = r_row.getStringValue("COFFSETX");
        String COFFSETY = r_row.getStringValue("COFFSETY");
        
		XY[][] posxy = null;
		if(StringUtils.isNotBlank(COFFSETX)&&
				StringUtils.isNotBlank(COFFSETY)&&
				StringUtils.isNotBlank(XCONFIG)
				&&StringUtils.isNotBlank(YCONFIG)
				){
			int offx = Integer.parseInt(COFFSETX);
			int offy = Integer.parseInt(COFFSETY);
			String APPENDORIPOS = r_row.getStringValue("APPENDORIPOS");
		if(StringUtils.isBlank(APPENDORIPOS)){
		
		
			// XCONFIG and YCONFIG are ';'-separated entries with comma-separated parts; an entry
			// with more than two parts supplies its own coordinate in part 1, otherwise the
			// coordinate is offset plus index plus 1.
			String[] cols = XCONFIG.split(";");
			String[] rows = YCONFIG.split(";");
			posxy = new XY[rows.length][cols.length];
			
			
			for(int j=0;j<rows.length;j++){
				String[] cellrow = rows[j].split(",");
				for(int i=0;i<cols.length;i++){
					
					String[] cellcol = cols[i].split(",");
					// For example, with COFFSETX 2, column 0 with entry "a,b" gets x=3, while
					// entry "a,7,c" gets x=7.
					int x = cellcol.length>2?Integer.parseInt(cellcol[1]):(offx+i)+1;
					int y = cellrow.length>2?Integer.parseInt(cellrow[1]):(offy+j)+1;
					
					posxy[j][i] = new XY(x, y);
					
				}
			}
		}else{
		// APPENDORIPOS: 以分号分隔的若干段，每段第 2 项为行偏移，第 3 项为起始列
		String[] poscfg = APPENDORIPOS.split(";");
		int posi = 0;
		String[] orixycol = poscfg[posi].split(",");
		
    	String[] cols = XCONFIG.split(";");
    	String[] rows = YCONFIG.split(";");
    	posxy = new XY[rows.length][cols.length];
    	
    	
    	// Columns before nextcol-1 keep COFFSETY; from there each segment's second part becomes
    	// the row offset until the next segment's start column. For example, COFFSETY 4 with
    	// APPENDORIPOS "x,10,3" and five columns gives columns 0 and 1 y=5+j and columns 2 to 4
    	// y=11+j.
    	int nextcol = Integer.parseInt(orixycol[2]);
    	
    	for(int i=0;i<cols.length;i++){
        	// When no segment remains, nextcol becomes the column count, so the last offset stays
        	// in force.
        	if(i>=nextcol-1){
        		offy = Integer.parseInt(orixycol[1]);
        		posi++;
        		if(posi<poscfg.length){
        			 orixycol = poscfg[posi].split(",");
        			 nextcol = Integer.parseInt(orixycol[2]);
        		}else{
        			 nextcol = cols.length;
        		}
        		
        	}
        	

        	String[] cellcol = cols[i].split(",");
        
    	for(int j=0;j<rows.length;j++){
			String[] cellrow = rows[j].split(",");
			
			int x = cellcol.length>2?Integer.parseInt(cellcol[1]):(offx+i)+1;
			// In this mode rows never supply their own coordinate; y always follows the current
			// offset.
			int y = (offy+j)+1;
			
			posxy[j][i] = new XY(x, y);
					
		}
		
    	}
		}
		}
		
		return new Tpl(r_row,posxy);
	}
	
	/**
	  * 获取表配置
	 */
	public ArrayList<TblCfgBean> loadTBLCfgList(String rptId,String tableid){
		// Returns the configs of one target table in query order, or null when there are none or
		// any error occurs; the error is printed and the resources are closed in finally.
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		 ArrayList<TblCfgBean> list = null;
		TblCfgBean tlr = null;
		try
		{
			    LocalDataBaseFactory factory = (LocalDataBaseFactory)BaseBO.getInstance().getDatabase();
				conn = factory.getConnection();
				StringBuffer sbSql = new StringBuffer("select * FROM bk_tb_tbl_cfg where rptid=? and tableid=?");
                st = conn.prepareStatement(sbSql.toString());
                st.setString(1, rptId);
                st.setString(2, tableid);
                rs = st.executeQuery();
		        while(rs.next()){
		    		if(list==null){
		    		list = new ArrayList<TblCfgBean>();
		    		}
		    		tlr = new TblCfgBean();
		    		tlr.setRptid(rs.getString("rptid"));
		    		tlr.setTableid(rs.getString("tableid"));
		    		tlr.setSubtableid(rs.getString("subtableid"));
		    		tlr.setMtjrows(rs.getString("mtjrows"));
		    		tlr.setMtjcols(rs.getString("mtjcols"));
		    		tlr.setTjrows(rs.getString("tjrows"));
		    		tlr.setTjcols(rs.getString("tjcols"));
		    		list.add(tlr);
		    	}
		        return list;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}

				if (st != null)
				{
					st.close();
				}

				if (conn != null)
				{
					conn.close();
				}
				conn = null;
			}
			catch (SQLException e)
			{
				e.printStackTrace();

			}
		}
		
	}
	
	/**
	  * 查询多表汇总
	 */
	
	public ArrayList<TblBean> loadTBLList(String rptId,String tableid){
		// Returns the aggregation definitions of the report that use tableid as a source table,
		// each with its configs, or null on no rows or error.
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		 ArrayList<TblBean> list = null;
		TblBean tlr = null;
		try
		{
			    LocalDataBaseFactory factory = (LocalDataBaseFactory)BaseBO.getInstance().getDatabase();
				conn = factory.getConnection();
				// The subquery picks every target table that has tableid among its sources.
				StringBuffer sbSql = new StringBuffer("select * FROM bk_tb_tbl where rptid=? and tableid in (select distinct tableid from bk_tb_tbl_cfg t where subtableid=?) ");
                st = conn.prepareStatement(sbSql.toString());
                st.setString(1, rptId);
                st.setString(2, tableid);
                rs = st.executeQuery();
		        while(rs.next()){
		    		if(list==null){
		    		list = new ArrayList<TblBean>();
		    		}
		    		tlr = new TblBean();
		    		tlr.setRptid(rs.getString("rptid"));
		    		tlr.setTableid(rs.getString("tableid"));
		    		// Each definition runs one more query through loadTBLCfgList on a separate
		    		// connection while this one is still open.
		    		tlr.setCfgs(loadTBLCfgList(tlr.getRptid(),tlr.getTableid()));
		    		
		    		list.add(tlr);
		    	}
		        return list;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}

				if (st != null)
				{
					st.close();
				}

				if (conn != null)
				{
					conn.close();
				}
				conn = null;
			}
			catch (SQLException e)
			{
				e.printStackTrace();

			}
		}
		
	}
	
	/**
	  * 查询全部报表多表汇总
	 */
	
	public ArrayList<TblBean> loadTBLList(String rptId){
		// Returns all aggregation definitions of the report ordered by torder, each with its
		// configs, or null on no rows or error.
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		 ArrayList<TblBean> list = null;
		TblBean tlr = null;
		try
		{
			    LocalDataBaseFactory factory = (LocalDataBaseFactory)BaseBO.getInstance().getDatabase();
				conn = factory.getConnection();
				StringBuffer sbSql = new StringBuffer("select * FROM bk_tb_tbl where rptid=? order by torder asc");
                st = conn.prepareStatement(sbSql.toString());
                st.setString(1, rptId);
                rs = st.executeQuery();
		        while(rs.next()){
		    		if(list==null){
		    		list = new ArrayList<TblBean>();
		    		}
		    		tlr = new TblBean();
		    		tlr.setRptid(rs.getString("rptid"));
		    		tlr.setTableid(rs.getString("tableid"));
		    		tlr.setCfgs(loadTBLCfgList(tlr.getRptid(),tlr.getTableid()));
		    		
		    		list.add(tlr);
		    	}
		        return list;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}

				if (st != null)
				{
					st.close();
				}

				if (conn != null)
				{
					conn.close();
				}
				conn = null;
			}
			catch (SQLException e)
			{
				e.printStackTrace();

			}
		}
		
	}
	/**
	  * 根据表列表批量查询公式
	 */
	public ArrayList loadCaculateList(String[] tables){
		// Returns the valid formulas of the given tables ordered by RPTTABLE then UORDER, an order
		// every formula pass and the generated class follow, or null on no rows or error.
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		 ArrayList list = null;
		 CaculateFormula tlr = null;
		try
		{
			    LocalDataBaseFactory factory = (LocalDataBaseFactory)BaseBO.getInstance().getDatabase();
				conn = factory.getConnection();
				// 每个表编号一个占位符
				StringBuffer marks = new StringBuffer();
				// One placeholder per table id, for example "?,?,?" for three tables.
				for(int i=0;i<tables.length;i++){
					marks.append(i==0?"?":",?");
				}
				StringBuffer sbSql = new StringBuffer("SELECT * FROM BK_TB_FORMULA ");
				// With no tables, the list becomes '' so the SQL stays well-formed and matches
				// only an empty RPTTABLE.
				sbSql.append(" where RPTTABLE in ("+(marks.length()>0?marks.toString():"''")+") and VALID=1 order by RPTTABLE asc,UORDER asc");
                st = conn.prepareStatement(sbSql.toString());
                for(int i=0;i<tables.length;i++){
                	st.setString(i+1, tables[i]);
                }
                rs = st.executeQuery();
		        while(rs.next()){
		    		if(list==null){
		    		list = new ArrayList();
		    		}
		    		tlr = new CaculateFormula();
		    		tlr.setFormulaid(rs.getString("formulaid"));
		    		tlr.setRptid(rs.getString("rptid"));
		    		tlr.setRpttable(rs.getString("rpttable"));
		    		tlr.setFtype(rs.getString("ftype"));
		    		tlr.setScript(rs.getString("script"));
		    		tlr.setScripttext(rs.getString("scripttext"));
		    		tlr.setRanges(rs.getString("ranges"));
		    		tlr.setValid(rs.getString("valid"));
		    		tlr.setRowcol(rs.getInt("rowcol"));
		    		tlr.setUorder(rs.getInt("uorder"));
		    		tlr.setOffsetnum(rs.getInt("offsetnum"));
		    		list.add(tlr);
		    	}
		        return list;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}

				if (st != null)
				{
					st.close();
				}

				if (conn != null)
				{
					conn.close();
				}
				conn = null;
			}
			catch (SQLException e)
			{
				e.printStackTrace();

			}
		}
		
	}

	/**
	 *   分表汇总表
	  * @param rptId
	  * @param currentUnitId
	  * @param year
	  * @param units
	  * @param ziylist
	  * @param TBS
	  * @throws Exception
	 */
	 
	
	public void allCollectRpt(String rptId,String currentUnitId,int year,String[] units,List<Map> ziylist,String TBS)throws Exception{
		
		// For each table row of ziylist, SumRptsCollect totals the units across the report ids
		// listed in TBS; the totals, keyed by TABLEID in insertion order, are written for the
		// parent unit and year by InsertCollect.
		Map tableValues = new LinkedHashMap();

		CollectProcessorInterface collect = new CollectProcessorImplement();
		
		 String[] alltables = new String[ziylist.size()];
		 Map ffs = new LinkedHashMap();
		 for(int i=0;i<ziylist.size();i++)
	     {
			 	Map mp = ziylist.get(i);
	    	 	String tableId = (String)mp.get("TABLEID");
	    	 	alltables[i] = tableId;  
	     }
		 
		 // TBS is a comma-separated list of report ids.
		 String[] selrptids = TBS.split(",");
		 
		 for(int i=0;i<ziylist.size();i++){
			 Map mp = ziylist.get(i);
	    	 String tableId = (String)mp.get("TABLEID");
			 tableValues.put(tableId, collect.SumRptsCollect(units,rptId, mp,selrptids, year));
		 }
		
		collect.InsertCollect(tableValues,currentUnitId,year);
	}
	/**
	 *  分表汇总
	  * @param rptId
	  * @param currentUnitId
	  * @param year
	  * @param units
	  * @param tables
	  * @throws Exception
	 */
	 
	
	public void allCollect(String rptId,String currentUnitId,int year,String[] units,
			String[] tables)throws Exception{
		
		// Sums each table over the units and writes all totals for the parent unit and year in one
		// InsertCollect call.
		Map tableValues = new LinkedHashMap();

		CollectProcessorInterface collect = new CollectProcessorImplement();
		
		for(int i=0;i<tables.length;i++){
			String tableId = tables[i];
			// A failure in one table is printed and leaves that table out, while the other tables
			// are still written.
			try {
				tableValues.put(tableId, collect.SumCollect(units,rptId,tableId, year));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		collect.InsertCollect(tableValues,currentUnitId,year);		
	}  
	
	/**
	 * Both statements take their parameters in the same order, so one value array serves the
	 * update and the fallback insert.
	 */
	private static String update_Proofread = "update PROOFREAD set STATE=?,COLLECT=? where UNITID=? and  RPTID=? and DATADATE=?";
	private static String create_Proofread = "insert into PROOFREAD(DESCSTATE,STATE,COLLECT,UNITID,RPTID,DATADATE) values(0,?,?,?,?,?)";
	/**
	 * Upsert of STATE and COLLECT: update first, insert with DESCSTATE 0 when no row changed;
	 * returns false on any exception, otherwise true, with no explicit transaction.
	 */
	public static boolean UpdateProofreadStateCollect(String state,String collect,String unitid,String rptid,String datadate){
		Connection conn = null;
		PreparedStatement ps = null;
		
		try  
		{
		 String[] values = null;
		 values = new String[] {state,collect,unitid,rptid,datadate};
		
		 	LocalDataBaseFactory factory = (LocalDataBaseFactory)BaseBO.getInstance().getDatabase();
			conn = factory.getConnection();
			ps = factory.getPreparedStatement(conn,update_Proofread,values);
			int r_i = ps.executeUpdate();
			
			// Zero updated rows means no PROOFREAD row exists yet for this unit, report and date.
			if(r_i==0){
				ps = factory.getPreparedStatement(conn,create_Proofread,values);
				r_i = ps.executeUpdate();
			}
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			try
			{

				if (ps != null)
				{
					ps.close();
				}

				if (conn != null)
				{
					conn.close();
				}
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
	}
		return true;
	}

	
/**
  * 汇总审核状态
  * @param state
  * @param unitid
  * @param rptid
  * @param datadate
  * @return
 */
   
	private static String update_ProofreadState = "update PROOFREAD set STATE=? where UNITID=? and  RPTID=? and DATADATE=?";
	/**
	 * Insert fallback for UpdateProofreadState, with DESCSTATE 0 and the same parameter order as
	 * the update.
	 */
	private static String create_ProofreadState = "insert into PROOFREAD(DESCSTATE,STATE,UNITID,RPTID,DATADATE) values(0,?,?,?,?)";
	/**
	 * Upsert of STATE alone, following the same update-then-insert rule and return values as
	 * UpdateProofreadStateCollect.
	 */
	public static boolean UpdateProofreadState(String state,String unitid,String rptid,String datadate){
		Connection conn = null;
		PreparedStatement ps = null;
		
		try  
		{
		 String[] values = null;
		 values = new String[] {state,unitid,rptid,datadate};
		
		 	LocalDataBaseFactory factory = (LocalDataBaseFactory)BaseBO.getInstance().getDatabase();
			conn = factory.getConnection();
			ps = factory.getPreparedStatement(conn,update_ProofreadState,values);
			int r_i = ps.executeUpdate();
			
			if(r_i==0){
				ps = factory.getPreparedStatement(conn,create_ProofreadState,values);
				r_i = ps.executeUpdate();
			}
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			try
			{

				if (ps != null)
				{
					ps.close();
				}

				if (conn != null)
				{
					conn.close();
				}
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
	}
		return true;
	}
	
	/**
	 * The insert sets STATE and COLLECT to 0 and binds the description state first, matching the
	 * update's order.
	 */
	private static String update_Proofreaddesc = "update PROOFREAD set  DESCSTATE=? where UNITID=? and  RPTID=? and DATADATE=?";
	private static String create_Proofreaddesc = "insert into PROOFREAD(DESCSTATE,STATE,COLLECT,UNITID,RPTID,DATADATE) values(?,0,0,?,?,?)";
	/**
	 * Upsert of DESCSTATE with the same update-then-insert rule; returns false only when an
	 * exception was printed.
	 */
	public static boolean UpdateProofreadDescState(String descstate,String unitid,String rptid,String datadate){
		Connection conn = null;
		PreparedStatement ps = null;
		
		try  
		{
		 String[] values = null;
		 values = new String[] {descstate,unitid,rptid,datadate};
		
		 	LocalDataBaseFactory factory = (LocalDataBaseFactory)BaseBO.getInstance().getDatabase();
			conn = factory.getConnection();
			ps = factory.getPreparedStatement(conn,update_Proofreaddesc,values);
			int r_i = ps.executeUpdate();
			
			if(r_i==0){
				ps = factory.getPreparedStatement(conn,create_Proofreaddesc,values);
				r_i = ps.executeUpdate();
			}
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			try
			{

				if (ps != null)
				{
					ps.close();
				}

				if (conn != null)
				{
					conn.close();
				}
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
	}
		return true;
	}
	
	/**
	  * 报表填报说明汇总
	  * @param rptId
	  * @param unitid 上级单位
	  * @param year
	  * @param units
	  * @throws Exception
	 */
	 
	public void descCollect(String rptId,String unitid,int year,String[] units)throws Exception{
		
		// One placeholder per unit; with no units the IN list becomes '' and selects nothing.
		StringBuffer unitMarks = new StringBuffer();
		for(int i=0;i<units.length;i++){
			unitMarks.append(i==0?"?":",?");
		}
		String unitIdIn = unitMarks.length()>0?unitMarks.toString():"''";
		
		StringBuffer CollectSql = new StringBuffer(" select t.descdate" +
				",t.unitid,t.tableid,t.rptid,t.flag,t.content,t1.name " +
				"from reportdesc t,");
		
		// The unit table name comes from the JGlobals property sysunmk and supplies each unit's
		// NAME through the join.
		CollectSql.append(JGlobals.getInstance().getProperty("JGlobals.sysunmk"));
		CollectSql.append(" t1 ");
		CollectSql.append(" where t.unitid=t1.id and t.rptid =?");
        CollectSql.append(" and t.descdate=");  
        CollectSql.append(year);  
		CollectSql.append(" and t.unitId in (");
		CollectSql.append(unitIdIn+")");
		CollectSql.append(" order by t.tableid asc,t.unitid asc");
		String[] descParams = new String[units.length+1];
		descParams[0] = rptId;
		System.arraycopy(units, 0, descParams, 1, units.length);
		Collection coll = BaseBO.getInstance().getDatabase().output(CollectSql.toString(),descParams);
		String pretableid = "";
		String content = "";
		Iterator rowit = coll.iterator();
        // Rows arrive ordered by table and unit; consecutive non-blank rows of one table are
        // joined as "NAME:\r\n    CONTENT\r\n\r\n" and written once for the parent unit when the
        // table id changes.
        while (rowit.hasNext()) { 
        	DBRow row = (DBRow) rowit.next();
        	String CONTENT = row.getField("CONTENT").getValue()!=null?row.getField("CONTENT").getValue().toString():"";
        	if("".equals(CONTENT))continue;
        	String TABLEID = row.getField("TABLEID").getValue().toString();
        	String NAME = row.getField("NAME").getValue().toString();
        	// A table switch flushes the previous table's text; the first non-blank row only
        	// starts the text.
        	if(!pretableid.equals("")&&!pretableid.equals(TABLEID)){
        		UpdateDesc(pretableid,unitid,rptId,Integer.toString(year),content);
        		content = "";
        	}
        	content += NAME+":\r\n    ";
        	content += CONTENT+"\r\n\r\n";
        	
        	pretableid = TABLEID;
        } 
        // The last table is written after the loop, since no later row triggers its flush.
        if(!content.equals("")){
        	UpdateDesc(pretableid,unitid,rptId,Integer.toString(year),content);
        	System.out.println(pretableid+" "+content);
        }
	}  
	
	/**
	 * Both statements take content, date, unit, table and report in the same order, so one array
	 * serves both.
	 */
	private static String update_REPORTDESC = "update REPORTDESC set CONTENT=? where DESCDATE=? and  UNITID=? and TABLEID=? and RPTID=?";
	private static String create_REPORTDESC = "insert into REPORTDESC(CONTENT,DESCDATE,UNITID,TABLEID,RPTID) values(?,?,?,?,?)";
	/**
	 * Upsert of one table's merged description; returns false on any exception.
	 */
	public static boolean UpdateDesc(String tableid,String unitid,String rptid,String datadate,String content){
		Connection conn = null;
		PreparedStatement ps = null;
		
		try  
		{
		 String[] values = null;
		 values = new String[] {content,datadate,unitid,tableid,rptid};
		
		 	LocalDataBaseFactory factory = (LocalDataBaseFactory)BaseBO.getInstance().getDatabase();
			conn = factory.getConnection();
			ps = factory.getPreparedStatement(conn,update_REPORTDESC,values);
			int r_i = ps.executeUpdate();
			
			if(r_i==0){
				ps = factory.getPreparedStatement(conn,create_REPORTDESC,values);
				r_i = ps.executeUpdate();
			}
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			try
			{

				if (ps != null)
				{
					ps.close();
				}

				if (conn != null)
				{
					conn.close();
				}
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
	}
		return true;
	}

	public PrintWriter getOut() {
		return out;
	}

	public void setOut(PrintWriter out) {
		this.out = out;
	}
	
	/**
	 * Each writer helper prints HTML and then a script that scrolls the page to the bottom, and
	 * flushes so the browser shows progress while the work continues.
	 */
	public static void outPrintln(PrintWriter out,String message){
		out.println(message+"<br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}
	
	/**
	 * Like outPrintln, without the line break.
	 */
	public static void outPrint(PrintWriter out,String message){
		out.println(message);
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}
	
	/**
	 * Prints the message in the error colour with a line break.
	 */
	public static void outPrintlnErr(PrintWriter out,String message){
		out.println("<FONT  COLOR=\"#FF0066\">"+message+"</FONT><br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}
	
	/**
	 * Adds a link that calls top.go2TableError with unit, report, year and message as
	 * single-quoted arguments.
	 */
	public static void outPrintlnErr(PrintWriter out,String message,String msg,String deptid,String rptId,int year){
		out.println(message+"【<A HREF=\"javascript:void(0)\" onclick=\"top.go2TableError('"+deptid+"','"+rptId+"','"+year+"','"+msg+"')\">" +
				"<FONT  COLOR=\"#FF0066\">"+msg+"</FONT></a>】"+"<br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}
	/**
	 * Adds a link that calls top.go2TablesError, with mtype as a fifth argument.
	 */
	public static void outPrintErr(PrintWriter out,String message,String msg,String deptid,String rptId,int year,String mtype){
		out.println(message+"【<A HREF=\"javascript:void(0)\" onclick=\"top.go2TablesError('"+deptid+"','"+rptId+"','"+year+"','"+msg+"','"+mtype+"')\">" +
				"<FONT  COLOR=\"#FF0066\">"+msg+"</FONT></a>】"+"<br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}
	
	/**
	 * Error colour without a line break.
	 */
	public static void outPrintErr(PrintWriter out,String message){
		out.println("<FONT  COLOR=\"#FF0066\">"+message+"</FONT>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}
	
	/**
	 * Success colour with a line break.
	 */
	public static void outPrintlnSuc(PrintWriter out,String message){
		out.println("<FONT  COLOR=\"#33FF00\">"+message+"</FONT>"+"<br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}
	
	public static void outPrintSuc(PrintWriter out,String message){
		out.println("<FONT  COLOR=\"#33FF00\">"+message+"</FONT>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}
	
	/**
	 * Opens the HTML page that the progress helpers append to and returns its writer.
	 */
	public static PrintWriter initOutPut(HttpServletResponse response) throws IOException{
	    // The UTF-8 charset is set before getWriter because the writer takes its encoding from the
	    // charset set before it is obtained.
	    response.setHeader("Content-Type", "text/html; charset=utf-8");
		PrintWriter out = response.getWriter();
		StringBuffer initstr = new StringBuffer();
		initstr.append("<html><head>");
		initstr.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
		initstr.append("<title></title><style type=\"text/css\">");
		initstr.append("\t.{");
		initstr.append("\t\tfont-size: 12px;");
		initstr.append("\t}");
		initstr.append("\t.red{");
		initstr.append("\t\tcolor: red;");
		initstr.append("\t}");
		initstr.append("</style>");
		initstr.append("</head><body>");
		out.println(initstr.toString());
		return out;
	}
	
	/**
	 * Emits a script calling top.ChangeBaseInfo with the report and root unit so the parent page
	 * reloads them.
	 */
	public static void outPrintlnRefresh(PrintWriter out,String message,String rptid,String rootunitId){
		
		out.println("<script type=\"text/javascript\">");
		
		out.println("top.ChangeBaseInfo({RPTID:'"+rptid+"',UNITID:'"+rootunitId+"'})");
		
		out.println("</script>");
		
		out.flush();
		
	}
	
	/**
	 * Request flow for a custom report set: reads the root unit, report and year from the
	 * collect_* request attributes, loads the table list from BK_TB_WUY, optionally sums units,
	 * recalculates formulas, merges descriptions, validates or clears old errors, records the
	 * states and asks the page to refresh.
	 */
	public void CollectRpt(HttpServletRequest request,HttpServletResponse response,
			String[] units,boolean check,boolean collect,String TBS) throws Exception{
			PrintWriter out = initOutPut(response);
			
            String rootunitId = (String)request.getAttribute("collect_rootunitid");
           	String rptID = (String)request.getAttribute("collect_rptId");
			String year = (String)request.getAttribute("collect_year");
           
            String[] unitNames = new String[units.length];
            
            Map unitsMps =(Map)request.getAttribute("collect_unitsMap");
            
            for(int i=0;i<units.length;i++){
            	// The names are only shown on the page; a unit absent from the map shows as null.
            	unitNames[i] = (String)unitsMps.get(units[i]);
            }
            
			String uid = rootunitId;
			
			// Table ids come from BK_TB_WUY for this report; the rows are also passed to
			// allCollectRpt as the table definitions.
			List<Map> ziylist = (List) new DealUnitDao().getJdbcTemplate().queryForList("select * from BK_TB_WUY where RPTID=?",new Object[]{rptID});
			String[] tables = new String[ziylist.size()];
			for(int i=0;i<ziylist.size();i++){
				tables[i] = (String)ziylist.get(i).get("TABLEID");
			}
			
			if(collect){
				if(out!=null)
			    outPrintln(out,"开始汇总......");
				
				outPrintln(out,"");

				// Returning here skips the whole recalculation and the completion message.
				if(units.length==0){
					if(out!=null)
					outPrintlnErr(out,"没有汇总单位;请选择汇总单位!");
					return;
				}
				
				if(out!=null)
				outPrintln(out,"<b>汇总单位</b>："+StringHelper.join(",",unitNames));

				
				if(tables.length==0){
					if(out!=null)
					outPrintlnErr(out,"<br>没有配置自定义套表汇总关系;请定义自定义套表汇总关系!");
					return;
				}
				
				outPrintln(out,"汇总......");
				
				allCollectRpt(rptID,uid,Integer.parseInt(year),units,ziylist,TBS);
				
				outPrintln(out,"汇总 OK!");
				
				outPrintln(out,"");	
			}
			
			setOut(out);
			// Formulas run for every table of the set; a null data table name loads all
			// aggregation definitions of the report.
			allCaculate(rptID,uid,Integer.parseInt(year),units,tables,null);
			
			// STATE 0 with COLLECT 1 marks the data as collected but not yet checked; the checks
			// below overwrite STATE.
			UpdateProofreadStateCollect(Integer.toString(0),"1",uid,rptID,year);
			
            outPrintln(out,"................................................................................................");

			
			outPrintln(out,"填报说明 汇总......");
			descCollect(rptID,uid,Integer.parseInt(year),units);
			
			outPrintln(out,"填报说明 OK!");
				
			outPrintln(out,"");
			
			if(check){
				
                outPrintln(out,"................................................................................................");
				outPrintln(out,"执行校验过程......");
				
				
				TableLogicRelationDao _tabledao = new TableLogicRelationDao() ;
				// Earlier "M" errors are cleared first so only this run's findings remain.
				_tabledao.EmptyAllTableErrorsList(uid,Integer.parseInt(year),"M");
				TablesLogicRelationDao _tablesdao = new TablesLogicRelationDao() ;
				_tablesdao.EmptyAllTablesErrorsList(uid,Integer.parseInt(year),"M");
				
				outPrintln(out,"<b>开始执行【表内】校验</b>......");
				
				boolean tablecheck = true;
				
				for(int i=0;i<tables.length;i++){
					LogicValidBO bo = new LogicValidBO(rptID,tables[i],year,uid,"M");
					bo.setOut(out);
					Object[] _olist = bo.ValidTableService();
					// Element 1 of the result is the error list, and any non-empty list marks the
					// check as failed.
					if(((List)_olist[1]).size()>0)tablecheck = false;
				}
				
				outPrintln(out,"");
				
				if(!tablecheck){
					
					outPrintlnErr(out,"检测到【表内】未通过!");
				}else{
					outPrintlnSuc(out,"没有检测到【表内】未通过!");
				}	
				
				outPrintln(out,"<b>表内校验结束!</b>");
				
				outPrintln(out,"");
				
				outPrintln(out,"................................................................................................");

				outPrintln(out,"<b>开始执行【表间】校验</b>......");
				
				boolean tablescheck = true;
				
				LogicValidBO bo = new LogicValidBO(rptID,null,year,uid,"M");
				bo.setOut(out);
				Object[] olist = bo.ValidTablesService();
				if(((List)olist[1]).size()>0)tablescheck = false;

				outPrintln(out,"");
				
				if(!tablescheck){
					
					outPrintlnErr(out,"检测到【表间】未通过!");
				}else{
					outPrintlnSuc(out,"没有检测到【表间】!");
				}	
				
				outPrintln(out,"<b>表间校验结束!</b>");
				
				outPrintln(out,"");
				
				// State codes: 1 means all passed, -1 only the in-table check failed, -2 only the
				// cross-table check failed, and -3 both failed.
				int state = 0;
				
				if(!tablecheck&&!tablescheck){
					state = -3;
				    outPrintlnErr(out,"检测到【表间】【表内】未通过!");
				}else if(!tablecheck&&tablescheck){
					state = -1;
					outPrintlnErr(out,"只检测到【表内】未通过!");
				}else if(tablecheck&&!tablescheck){
					state = -2;
					outPrintlnErr(out,"只检测到【表间】未通过!");
				}else{
					state = 1;
					outPrintlnSuc(out,"本次汇总审核通过!");
				}
				
				UpdateProofreadStateCollect(Integer.toString(state),"1",uid,rptID,year);
			}else{
				// Without checks, old errors are still cleared so none outlast the newly collected
				// data.
				TableLogicRelationDao _tabledao = new TableLogicRelationDao() ;
				TablesLogicRelationDao _tablesdao = new TablesLogicRelationDao() ;
				_tabledao.EmptyAllTableErrorsList(uid,Integer.parseInt(year),"M");
				_tablesdao.EmptyAllTablesErrorsList(uid,Integer.parseInt(year),"M");
			}
			
			
			DefineRptIsDoing rptstate = new DefineRptIsDoing() ;
			// isDesc decides the DESCSTATE stored for this unit, report and year.
			int isDesc = rptstate.isDesc(rptID, Integer.parseInt(year), uid) ;
			UpdateProofreadDescState(Integer.toString(isDesc),uid,rptID,year);

			outPrintlnSuc(out,"<hr>完成!");
			outPrintlnRefresh(out,"",rptID,rootunitId);
	}

	/**
	 * Runs the full flow and ends with the completion message and page refresh.
	 */
	public void Collect(HttpServletRequest request,HttpServletResponse response,
			String[] units,String[] tables,boolean check,boolean collect) throws Exception{
		Collect(request,response,units,tables,check,collect,true);
	}
	
	/**
	 * Same flow as CollectRpt, but the chosen tables are summed with allCollect, and fresh decides
	 * whether the completion message and page refresh are written.
	 */
	public void Collect(HttpServletRequest request,HttpServletResponse response,
			String[] units,String[] tables,boolean check,boolean collect,boolean fresh) throws Exception{
			PrintWriter out = initOutPut(response);
			
            String rootunitId = (String)request.getAttribute("collect_rootunitid");
           	String rptID = (String)request.getAttribute("collect_rptId");
			String year = (String)request.getAttribute("collect_year");
           
            String[] unitNames = new String[units.length];
            
            Map unitsMps =(Map)request.getAttribute("collect_unitsMap");
            
            for(int i=0;i<units.length;i++){
            	unitNames[i] = (String)unitsMps.get(units[i]);
            }
            
			String uid = rootunitId;
			
			
			if (collect)
			{
				if (out != null)
					outPrintln(out, "开始汇总......");

				if (units.length == 0)
				{
					if (out != null)
						outPrintlnErr(out, "没有汇总单位;请选择汇总单位!");
					return;
				}

				if (out != null)
					outPrintln(out, "<b>汇总单位</b>："
							+ StringHelper.join(",", unitNames));

				// Table names are looked up only for display; the map comes from the
				// collect_tablesMap attribute.
				String[] tablesNames = new String[tables.length];
				
				Map tablesMps = (Map) request.getAttribute("collect_tablesMap");

				for (int i = 0; i < tables.length; i++)
				{
					tablesNames[i] = (String) tablesMps.get(tables[i]);
				}

				if (tables.length == 0)
				{
					if (out != null)
						outPrintlnErr(out, "没有汇总表;请选择汇总表!");
					return;
				}

				outPrintln(out, "汇总计算 ......");

				// Failures in single tables are printed inside allCollect and do not stop the run.
				allCollect(rptID, uid, Integer.parseInt(year), units, tables);

				outPrintln(out, "汇总计算 OK!");

				outPrintln(out, "");
			}
			
			setOut(out);
			// The writer is stored before allCaculate so innerCaculate can log each formula.
			allCaculate(rptID,uid,Integer.parseInt(year),units,tables,null);
			
			UpdateProofreadStateCollect(Integer.toString(0),"1",uid,rptID,year);
			
            outPrintln(out,"................................................................................................");

			
			outPrintln(out,"填报说明 汇总......");
			
			descCollect(rptID,uid,Integer.parseInt(year),units);
			
			outPrintln(out,"填报说明  OK!");
				
			outPrintln(out,"");
			
			if(check){
				
                outPrintln(out,"................................................................................................");

				outPrintln(out,"执行校验过程......");
				TableLogicRelationDao _tabledao = new TableLogicRelationDao() ;
				_tabledao.EmptyAllTableErrorsList(uid,Integer.parseInt(year),"M");
				TablesLogicRelationDao _tablesdao = new TablesLogicRelationDao() ;
				_tablesdao.EmptyAllTablesErrorsList(uid,Integer.parseInt(year),"M");
				
				outPrintln(out,"<b>开始执行【表内】校验</b>......");
				
				boolean tablecheck = true;
				
				for(int i=0;i<tables.length;i++){
					LogicValidBO bo = new LogicValidBO(rptID,tables[i],year,uid,"M");
					bo.setOut(out);
					Object[] _olist = bo.ValidTableService();
					if(((List)_olist[1]).size()>0)tablecheck = false;
				}
				
				outPrintln(out,"");
				
				if(!tablecheck){
					
					outPrintlnErr(out,"检测到【表内】未通过!");
				}else{
					outPrintlnSuc(out,"没有检测到【表内】未通过!");
				}	
				
				outPrintln(out,"<b>表内校验结束!</b>");
				
				outPrintln(out,"");

				outPrintln(out,"................................................................................................");

				outPrintln(out,"<b>开始执行【表间】校验</b>......");
				
				boolean tablescheck = true;
				
				LogicValidBO bo = new LogicValidBO(rptID,null,year,uid,"M");
				bo.setOut(out);
				Object[] olist = bo.ValidTablesService();
				if(((List)olist[1]).size()>0)tablescheck = false;

				outPrintln(out,"");
				
				if(!tablescheck){
					
					outPrintlnErr(out,"检测到【表间】未通过!");
				}else{
					outPrintlnSuc(out,"没有检测到【表间】!");
				}	
				
				outPrintln(out,"<b>表间校验结束!</b>");
				
				outPrintln(out,"");
				
				int state = 0;
				
				if(!tablecheck&&!tablescheck){
					state = -3;
					outPrintlnErr(out,"检测到【表间】【表内】未通过!");
				}else if(!tablecheck&&tablescheck){
					state = -1;
					outPrintlnErr(out,"只检测到【表内】未通过!");
				}else if(tablecheck&&!tablescheck){
					state = -2;
					outPrintlnErr(out,"只检测到【表间】未通过!");
				}else{
					state = 1;
					outPrintlnSuc(out,"本次汇总审核通过!");
				}
				
				UpdateProofreadStateCollect(Integer.toString(state),"1",uid,rptID,year);
			}else{
				TableLogicRelationDao _tabledao = new TableLogicRelationDao() ;
				TablesLogicRelationDao _tablesdao = new TablesLogicRelationDao() ;
				_tabledao.EmptyAllTableErrorsList(uid,Integer.parseInt(year),"M");
				_tablesdao.EmptyAllTablesErrorsList(uid,Integer.parseInt(year),"M");
			}
			
			
			DefineRptIsDoing rptstate = new DefineRptIsDoing() ;
			int isDesc = rptstate.isDesc(rptID, Integer.parseInt(year), uid) ;
			UpdateProofreadDescState(Integer.toString(isDesc),uid,rptID,year);

			// With fresh false, the page gets neither the completion line nor the refresh call.
			if (fresh)
			{
				 outPrintlnSuc(out,"<hr>完成!");
				 outPrintlnRefresh(out,"",rptID,rootunitId);
			}
	}

	/**
	 * #TBNM#, #CID#, #RID#, #YEAR# and #UN# are replaced as plain text; the unit list becomes
	 * placeholders bound at run time.
	 */
	private static String tbdrillsql = "select J#CID# cv,unitid,rowsId,#CID# colsid from #TBNM# where rowsId=#RID# and DATADATE=#YEAR# and unitid in (#UN#)";
	
	/**
	 * Only values that fully match the pattern are returned for splicing into SQL; anything else,
	 * null included, throws IllegalArgumentException carrying the value.
	 */
	private static String checkedToken(String value, String pattern) {
		if (value == null || !value.matches(pattern)) {
			throw new IllegalArgumentException(String.valueOf(value));
		}
		return value;
	}
	
	/**
	 * Caption query for one cell; row and column ids replace their markers as text.
	 */
	private static String celldrillsql = "select colname,rowname,rowsId,#CID# colsid from bk_tb_config_cell  where rowsid=#RID# and colid=#CID# and tableid='#TBNM#'";
	
	/**
	 * Builds a drill-down grid for the chosen cells of jsa, each {x: column, y: row}: every unit's
	 * value in table TBNM for year YEAR, plus row and column captions. Returns [unit id to {uncd,
	 * unnm, J_row_col values}, C_row_col to [rowname, colname]].
	 */
	public Object[] tbdrill(String YEAR,String unitid,String rptid,String TBNM,JSONArray jsa,boolean bifdeepdrill){
		// A unit id that contains "DW" after its first character uses the free summary units;
		// otherwise the configured set is used, with the unit itself first.
		Map units = null;
		// 根据单位返回可选择的单位
		if(unitid.indexOf("DW")>0){
			units = UnitImp.getFreeSummaryUnits(unitid, rptid);
		}else{
			units = UnitImp.getSetUnitMap(YEAR,rptid,unitid,bifdeepdrill);
			Map mp = UnitImp.getSubUnitMap(unitid,UnitImp.MY,null);
			Map _units = new LinkedHashMap();
			_units.put(unitid, (String)mp.get(unitid));
			_units.putAll(units);
			units = _units;
		}
		// The table name and year are checked before they are spliced into the SQL text.
		TBNM = checkedToken(TBNM, "\\w+");
		YEAR = checkedToken(YEAR, "\\d+");
		List<String> unitIds = new ArrayList<String>();
		StringBuffer unMarks = new StringBuffer();
		for (Object key : units.keySet()) {
			// One placeholder per unit, matching the order of unitIds.
			unitIds.add(String.valueOf(key));
			unMarks.append(unMarks.length() == 0 ? "?" : ",?");
		}
		// With no units, '' keeps the IN clause valid and selects nothing.
		String UN = unMarks.length() > 0 ? unMarks.toString() : "''";
		String rp = tbdrillsql.replaceAll("#TBNM#", TBNM).replaceAll("#UN#", UN).replaceAll("#YEAR#", YEAR);
		List<String> drillParams = new ArrayList<String>();
		
		String cellnm = celldrillsql.replaceAll("#TBNM#", TBNM);
		
		StringBuffer sb = new StringBuffer();
		StringBuffer cellsb = new StringBuffer();
		
		for(int i=0;i<jsa.size();i++){
			JSONObject jo=(JSONObject)jsa.get(i);
			// Row and column ids must be all digits before they replace #RID# and #CID#.
			String RID = checkedToken(jo.get("y").toString(), "\\d+"); 
			String CID = checkedToken(jo.get("x").toString(), "\\d+");
			
			// Each cell adds one SELECT joined by union, which also drops duplicate result rows.
			if(i>0)sb.append(" union ");
			if(i>0)cellsb.append(" union ");
			
			sb.append(rp.replaceAll("#RID#", RID).replaceAll("#CID#", CID));
			cellsb.append(cellnm.replaceAll("#RID#", RID).replaceAll("#CID#", CID));
			// Each union part has its own IN list, so the unit ids are bound once per cell, in the
			// same order.
			drillParams.addAll(unitIds);
		}

		Map rowmap = new LinkedHashMap();
		
		String rowId = null;
		
		Map _colValues = null;
		
		Object[] nms = units.keySet().toArray();
		
		Iterator it = units.keySet().iterator();
		
		int ui = 0;
		// Every unit gets "0" for every chosen cell up front, so cells without a stored row still
		// show a value.
		while(it.hasNext()){
			_colValues = new LinkedHashMap();
			String uncd = (String)it.next();
			String unnm = (String)units.get(uncd);
			_colValues.put("uncd", uncd); 
			_colValues.put("unnm", unnm); 
			for(int i=0;i<jsa.size();i++){
				JSONObject jo=(JSONObject)jsa.get(i);
				String RID = jo.get("y").toString(); 
				String CID = jo.get("x").toString();
				_colValues.put("J_"+RID+"_"+CID, "0");
			}
			rowmap.put(uncd, _colValues);
			ui++;
		}
		
	    Collection cols = BaseBO.getInstance().getDatabase().output(sb.toString(), drillParams.toArray(new String[0]));
			
		Iterator rowit = cols.iterator();
		
		while(rowit.hasNext()){
			DBRow row = (DBRow)rowit.next();
			String _unitid = row.getField("unitid").getValue().toString();
			String _rowsId = row.getField("rowsId").getValue().toString();
			String _colsid = row.getField("colsid").getValue().toString();
			Object v = row.getField("cv").getValue();
			String cv = v==null?"":v.toString();
			
			// The IN list holds only keys of units, so each result row finds its unit's map; a
			// null value is shown as an empty string.
			_colValues = (Map)rowmap.get(_unitid);
			_colValues.put("J_"+_rowsId+"_"+_colsid, cv);
		}
		
		// The caption query binds no parameters, since every variable part was checked and spliced
		// in.
		Collection cellcols = BaseBO.getInstance().getDatabase().output(cellsb.toString(), new String[0]);
		
		Map cellmap = new LinkedHashMap();
		Iterator rowit1 = cellcols.iterator();
		while(rowit1.hasNext()){
			DBRow row = (DBRow)rowit1.next();
			String colname = row.getField("COLNAME").getValue().toString();
			String rowname = row.getField("rowname").getValue().toString();
			String rowsId = row.getField("rowsId").getValue().toString();
			String colsid = row.getField("colsid").getValue().toString();
			// Captions are keyed C_row_col, parallel to the J_row_col value keys.
			cellmap.put("C_"+rowsId+"_"+colsid, new String[]{rowname,colname});
		}
		
		return new Object[]{rowmap,cellmap};
	}

	/**
	 * Builds a per-unit summary query over the comma-separated unit ids: for item ik, column J_ik
	 * sums cv where itemrow is ik+1, with null counted as 0, across subqueries from
	 * ConvertExp.convertSearchSql, grouped and ordered by unit. Returns [result rows as JSON with
	 * NO and UNNM added, C_k to pnames[k]].
	 */
	public Object[] searchSOM(String YEAR,String unitid,JSONArray jsa,String[] pnames,String[] tablesRC){
		
		unitid.replaceAll(",", "','");
		
		Object[] uncds =  unitid.split(",");
		
		StringBuffer sb = new StringBuffer();
		
		for (int ij = 0; ij < uncds.length; ij++)
		{
			if (ij == 0)
			{
				for (int ik = 0; ik < jsa.size(); ik++)
				{
					if (ik == 0)
					{
						sb.append("select T.UN ,(select NAME FROM  " + JGlobals.getInstance().getProperty("JGlobals.sysunmk") + " UK WHERE UK.ID = T.UN) NAME ");
						
					}
					// Items are numbered from 1 in itemrow while the columns are numbered from 0,
					// so item 1 fills J_0.
					sb.append(",sum(case when itemrow = " + (ik + 1) + " then (case when cv is null then 0 else cv end) else 0 end ) J_" + ik);
					if (ik == jsa.size() - 1)
					{
						sb.append(" from (");
					}
				}
				// The SELECT list and the opening of the inner union are written only for the
				// first unit; later units add union parts.
				sb.append(ConvertExp.convertSearchSql(tablesRC, YEAR, uncds[ij].toString()));
			}
		
			sb.append(" union " + ConvertExp.convertSearchSql(tablesRC, YEAR, uncds[ij].toString()));

			if (ij == uncds.length-1)
			{
				sb.append(") t group by t.un order by t.un ");
			}
		}

		DealUnitDao dao = new DealUnitDao() ;
		List list = dao.getUnCNlist(sb.toString()) ;
		
		JSONArray jsdata = JSONArray.fromObject(list) ;
		
		// NO is the 1-based position in the sorted result, and UNNM copies the joined unit NAME.
		for(int i=0;i<jsdata.size();i++){
			JSONObject jo=(JSONObject)jsdata.get(i);
			String uncd = jo.get("UN").toString();	
			jsdata.getJSONObject(i).put("NO", i+1);
			jsdata.getJSONObject(i).put("UNNM", jo.get("NAME").toString());
		}
		
		// Captions are keyed C_0, C_1 and so on, one per entry of pnames.
		Map cellmap = new LinkedHashMap();

		for(int k=0;k<pnames.length;k++){
			
			cellmap.put("C_"+k, pnames[k]);
			
		}
		
		return new Object[]{jsdata,cellmap};
	}
	
}
