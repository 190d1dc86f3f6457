/*
 * Computes and stores one employee's salary item values for one pay period, working on the DBRow
 * in info and the related rows in InfoH. The caller supplies cy, info, InfoH, empid and the
 * period. initValues then works through the configuration in order: variables first, then import
 * items taken from related rows, then accumulated items summed from the pay table. calValue next
 * evaluates the remaining item formulas. It needs the variable map that initValues leaves in
 * InfoH. ConfirmSalFF writes the results into a target table and then syncs its sub table.
 */
package com.galdario.sal.ff.bean;

import bsh.EvalError;

import com.galdario.bsh.FormulaEvalError;
import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.translate.ShowTranslate;
import com.galdario.bsh.translate.Translate;
import com.galdario.dbutil.UUID;
import com.galdario.nrp.model.CellDAO;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.sal.cy.bean.CY;
import com.galdario.sal.cy.bean.CYF;
import com.galdario.sal.cy.bean.CYItems;
import com.galdario.sal.cy.bean.CYItemsVar;
import com.galdario.sal.std.bean.stdBean;
import com.galdario.sal.util.CyTableUtil;
import com.galdario.target.export.Column;
import com.galdario.util.Calhelper;
import com.galdario.util.CloneUtil;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.lantaria.util.SubTarget;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class EmpOffer implements Serializable,Cloneable{
	/**
	 * Key under which calVars stores the map of variable name to computed value in InfoH.
	 * calFormula and calStdValue read that map back from the same key.
	 */
	public static String VARNAMEH = "empoffer_vars";
	/**
	 * Pay table that calAccItems sums over, filtered by sid and by the period columns named below.
	 */
	public static String gz_table = "RS_ABK03";//工资表
	public static String gz_ym = "ABK0301";//年月
	public static String gz_n = "ABK0400";//次数
	/**
	 * Shared by all instances; only calAccItems uses its JdbcTemplate.
	 */
	private static CellDAO celldao = new CellDAO();
	
	private String empid;
	/**
	 * Period as a yyyymm integer; setYm also derives y, m and q from it.
	 */
	private int ym;
	private int y;
	private int m;
	private int q;
	private int n = 0;//发放次数
	

	private DBRow info;//开始内容，只含employee表的内容
	/**
	 * Maps a table code (the part before the dot in a formula reference) to an ArrayList of DBRow,
	 * and VARNAMEH to the variable map.
	 */
	private HashMap InfoH;//与之相关的内容
	
	
	
	
	
	public DBRow getInfo() {
		return info;
	}

	
	public void setInfo(DBRow info) {
		this.info = info;
	}

	
	public HashMap getInfoH() {
		return InfoH;
	}

	
	public void setInfoH(HashMap infoH) {
		InfoH = infoH;
	}
	//得到offer中的值，需要先初始化好
	public void calValue() throws EvalError, NotDefinedError, FormulaEvalError{
		// Evaluates only CYF entries whose f_valid is exactly "1", that are not STAND and that
		// have a non-blank formula. Each result is written into info under the column of the item
		// matching cy_item_code.
		ArrayList<CYF> cyfs = cy.getCyfs();
		for(CYF cyf : cyfs){
			if("0".equals(cyf.getF_valid()))
				continue;
			String f_formula = cyf.getF_formula();
			if(CYF.STAND.equals(cyf.getExt_type())){//标准
				//不进行计算
			}else{
				if(StringUtils.isBlank(f_formula))
					continue;
				if(!"1".equals(cyf.getF_valid()))
					continue;
				
				Object o = calFormula(cyf.getF_formula());
				CYItems item = getItemsInfo(cyf.getCy_item_code());
				putImpItemsInfo(item,o);
			}
			
		}
	}
	/**
	 * Linear search returning the first item with an equal code, or null when none matches.
	 */
	public CYItems getItemsInfo(String cy_item_code) {
		ArrayList<CYItems> cyItems = cy.getCyItems();
		for(CYItems items : cyItems){
			if(items.getCy_item_code().equals(cy_item_code))
				return items;
		}
		return null;
	}
	//针对不同的项进行处理
	private Object calFormula(String f_formula) throws EvalError, NotDefinedError, FormulaEvalError {
		
		HashMap fileds = new HashMap();
		HashMap varsH = new HashMap();
		ArrayList<CYItems> cyItems = this.cy.getCyItems();
		
		// Each item becomes a variable keyed by its display name, so formulas refer to items by
		// name. A column absent from info gets a type default from getNullValue; a present one is
		// typed by getValue, and null becomes "".
		for(CYItems items : cyItems){
			String fieldName = CyTableUtil.TPRE + items.getCol_name();
			DataField df = info.getField(fieldName);
			if(df==null){
				//因为后加入的原因，在原始的表中可能没有字段
				Object o = getNullValue(items.getFcode(), items.getCode(),fieldName);
				varsH.put(items.getCy_item_name(), o);

				continue;
			}
			Object o = getValue(items.getFcode(), items.getCode(),fieldName,info);
			varsH.put(items.getCy_item_name(), (o==null?"":o));
			
		}
		fileds.clear();
		fileds = null;
		// Variable values override item names on a clash because they are added afterwards. This
		// needs the map that calVars put in InfoH, so initValues must run before calValue.
		varsH.putAll((HashMap)InfoH.get(VARNAMEH));

		ArrayList<CYItemsVar> cyItemVars = this.cy.getCyItemVars();
		// Variables with a blank formula take their fixed var_value, typed by getVarValue, whether
		// isvalid is "1" or "0". Other isvalid values are skipped. These are added last, so they
		// win over the computed variables.
		for(CYItemsVar itemsvar : cyItemVars){
			if(StringUtils.isBlank(itemsvar.getVar_formula().trim())&&"1".equals(itemsvar.getIsvalid())){//有效的var需要得到值进行替换
				varsH.put(itemsvar.getVar_name(),getVarValue(itemsvar));
			}else if(StringUtils.isBlank(itemsvar.getVar_formula().trim())&&"0".equals(itemsvar.getIsvalid())){//无效的var需要得到值进行替换
				varsH.put(itemsvar.getVar_name(),getVarValue(itemsvar));
			}
		}
		
		
		return this.translate.explain(f_formula,varsH);
	}	
	//得到Var的值
	public static Object getVarValue(CYItemsVar itemsvar) {
		// A NUMBER variable is parsed, so "12.5" becomes 12.5; a non-numeric value throws
		// NumberFormatException.
		if("NUMBER".equalsIgnoreCase(itemsvar.getVar_type())){
			return Double.parseDouble(itemsvar.getVar_value());
		}else
			return itemsvar.getVar_value();
		
	}
	public static Object getNullValue(String fcode, String code,
			String fieldName) {
		// The lookup key is code_fcode, so code "X1" with fcode "T1" gives "X1_T1". With no known
		// column the default is "".
		String index_key = code+"_"+fcode;
		Column c = NrpUtils.getColumn(index_key);
		if(c==null){
			return "";
		}
		if("DATE".equalsIgnoreCase(c.getType())){//日期
			return "";
		}else if("TIMESTAMP".equalsIgnoreCase(c.getType())){//时间
			return "";
		}else if("CLOB".equalsIgnoreCase(c.getType())){//大文本
			return "";
		}else if("NUMBER".equalsIgnoreCase(c.getType())){
			// Only numeric columns default to 0.0, so arithmetic in a formula still works for a
			// column the row lacks.
			return new Double(0);
		}else
			return "";
		
		
	}
	public static Object getValue(String fcode, String code,
			String fieldName,DBRow dr) {
		String index_key = code+"_"+fcode;
		Object o = null;
		if(dr!=null)
			o = dr.getValue(fieldName);
		
		Column c = NrpUtils.getColumn(index_key);
		if(c==null)
			return (o==null?"":o);
		if("DATE".equalsIgnoreCase(c.getType())){//日期
			return (o==null?"":o);
		}else if("TIMESTAMP".equalsIgnoreCase(c.getType())){//时间
			return (o==null)?"":o;
		}else if("CLOB".equalsIgnoreCase(c.getType())){//大文本
			return (o==null)?"":o;
		}else if("NUMBER".equalsIgnoreCase(c.getType())){
			// A numeric value is parsed from its toString(), so a stored "3" yields 3.0. Null
			// yields 0.0 and non-numeric text throws.
			return (o==null)?new Double(0).doubleValue():Double.parseDouble(o.toString());
		}else
			return (o==null)?"":o;

	}
	/**
	 * Adds a string-typed field when the name is missing; otherwise overwrites the existing
	 * field's value.
	 */
	public void Update(String name,String value){
		DataField df = info.getField(name);
		if(df==null){
			info.add(new DataField("",name,"string",true,false,value));
		}else
			df.setValue(value);
	}
	
	
	public void initValues() throws EvalError, NotDefinedError, FormulaEvalError{
		//对于需要导入的项目进行导入
		//1.将var全部进行替换，因为va的换算可能对其他他的公式造成影响
		//2.对于vars进行取值
		//3.分别对于导入的项目和累计项进行,豚导入项需要确定
		calVars(InfoH);
		ArrayList<CYItems> cyItems = this.cy.getCyItems();
		for(CYItems items : cyItems){
			if(CYItems.TYPE_IMP.equals(items.getCy_item_type())){
				if(StringUtils.isBlank(items.getCy_imp_formula()))
					continue;
				Object o = calIMPItems(items.getCy_imp_formula());
				putImpItemsInfo(items, o);
				
			}else if(CYItems.TYPE_SUM.equals(items.getCy_item_type())){
				if(StringUtils.isBlank(items.getCy_acc_formula()))
					continue;
				Object o = calAccItems(items);
				putImpItemsInfo(items, o);
			}
		}
		//将计算后的var值序列化后放入info中
		HashMap varH = (HashMap)InfoH.get(VARNAMEH);
		// The variable map is serialized into a CALVARS field so the computed variables travel
		// with the row.
		String objstr = CloneUtil.object2String(varH);
		info.add(new DataField("","CALVARS","string",true,false,objstr));
		
	}
	//将项目的值写入info
	
	public void putImpItemsInfo(CYItems items,Object o) {
		// Inserts the field when absent, otherwise replaces its value; calValue and initValues
		// both write through here.
		String fieldName =CyTableUtil.TPRE+items.getCol_name();
		DataField df = info.getField(fieldName);
		if(df==null){
			info.add(new DataField("",fieldName,"string",true,false,o));
		}else{
			df.setValue(o);
		}
	}
	//得到累计项的值
	//按累计类型在工资表中汇总公式的值
	private Object calAccItems(CYItems items) throws FormulaEvalError {
		String formula = items.getSum_acc_formula();
		StringBuffer sb = new StringBuffer();
		ArrayList parameters = new ArrayList();
		// Builds, for example with formula "X+Y" and the month type: select sum(X+Y) from RS_ABK03
		// where sid=? and BkYearMonth(ABK0301)=?, with parameters [empid, ym].
		sb.append("select sum(");
		sb.append(formula);
		sb.append(") from ");
		sb.append(gz_table);
		sb.append(" where sid=? ");
		parameters.add(empid);
		// Each branch appends its placeholders and values in the same order. An unrecognised type
		// leaves only the sid filter, which sums every pay row of the employee.
		if(CYItems.ACC_TYPE_M.equals(items.getCy_acc_type())){
			sb.append(" and  BkYearMonth(");sb.append(gz_ym);sb.append(")=?");//年月字段
			parameters.add(ym);
		}else if(CYItems.ACC_TYPE_Q.equals(items.getCy_acc_type())){//季度
			sb.append(" and  BkQuarter(");sb.append(gz_ym);sb.append(")=?");//年月字段
			parameters.add(q);
		}else if(CYItems.ACC_TYPE_Y.equals(items.getCy_acc_type())){//年度
			sb.append(" and  BkYear(");sb.append(gz_ym);sb.append(")=?");//年月字段
			parameters.add(y);
		}else if(CYItems.ACC_TYPE_T.equals(items.getCy_acc_type())){//次数
			sb.append(" and  ");sb.append(gz_n);sb.append("=?");//次数
			parameters.add(n);
		}else if(CYItems.ACC_TYPE_QT.equals(items.getCy_acc_type())){//季度_次数
			sb.append(" and  BkQuarter(");sb.append(gz_ym);sb.append(")=?");//年月字段
			parameters.add(q);
			sb.append(" and  ");sb.append(gz_n);sb.append("=?");//次数
			parameters.add(n);
		}else if(CYItems.ACC_TYPE_YT.equals(items.getCy_acc_type())){//年度_次数
			sb.append(" and  BkYear(");sb.append(gz_ym);sb.append(")=?");//年字段
			parameters.add(y);
			sb.append(" and  ");sb.append(gz_n);sb.append("=?");//次数
			parameters.add(n);
		}
		Double d = null;
		
		try {
			// SQL SUM over no matching rows gives NULL, so d can be null. Any query failure is
			// reported as a FormulaEvalError carrying the formula.
			d = celldao.getJdbcTemplate().queryForObject(sb.toString(), parameters.toArray(), Double.class);
		} catch (Exception e) {
			 
			e.printStackTrace();
			throw new FormulaEvalError(formula);
		}
		
		return  d;
		
	}
	private Object calIMPItems(String cy_imp_formula) throws EvalError, NotDefinedError, FormulaEvalError {
		//得到执行的参数,格式为data.empid,情况保留大小写，但是用的时候,用能转成大写utils
		//格式如下: a01.a0101 as 姓名
		//得到字段和值
		HashMap fileds = new HashMap();
		// Collects each distinct table.column reference in the formula as a key of fileds.
		getFormulaFileds(cy_imp_formula,fileds);
		//对于排序无所谓
		Set<String> index_codes = fileds.keySet();
		//有效的值
		HashMap varsH = new HashMap();
		for(String index_code : index_codes){
			String[] indexcode = index_code.split("\\.");
			// Only the first related row of the table is used; an empty list passes null, which
			// getValue turns into a type default.
			ArrayList infos = (ArrayList)InfoH.get(indexcode[0]);
			DBRow dr = infos.size()>0?(DBRow)infos.get(0):null;
			Object o = getValue(index_code,dr);
			
			// A reference such as a01.a0101 becomes the variable a01$a0101.
			varsH.put(index_code.replace(".", "$"),o);
		}
		fileds.clear();
		fileds = null;
		return this.translate.explain(cy_imp_formula,varsH);
	}
	public HashMap getCalIMPItems(String cy_imp_formula) throws EvalError, NotDefinedError {
		// Builds the same variables as calIMPItems but returns them instead of evaluating. When
		// the formula uses an array function, it also adds "A$table$column" holding one value per
		// related row, in list order.
		boolean bfun = Translate.BArrayFunc(cy_imp_formula);
		
		//得到执行的参数,格式为data.empid,情况保留大小写，但是用的时候,用能转成大写utils
		//格式如下: a01.a0101 as 姓名
		//得到字段和值
		HashMap fileds = new HashMap();
		getFormulaFileds(cy_imp_formula,fileds);
		//对于排序无所谓
		Set<String> index_codes = fileds.keySet();
		//有效的值
		HashMap varsH = new HashMap();
		for(String index_code : index_codes){
			String[] indexcode = index_code.split("\\.");
			ArrayList<DBRow> infos = (ArrayList)this.InfoH.get(indexcode[0]);
			DBRow dr = infos.size()>0?infos.get(0):null;
			Object o = getValue(index_code,dr);
			
			varsH.put(index_code.replace(".", "$"),o);
			if(bfun){
				Object[] Os = new Object[infos.size()];
				int i = 0;
				for(DBRow _dr:infos){
					Object _o = getValue(index_code,_dr);
					Os[i] = _o;
					i++;
				}
				varsH.put("A$"+index_code.replace(".", "$"), Os);
			}
		}
		return varsH;
	}
	/**
	 * Splits "table.column" and looks up the column as column_table, the reverse of the reference
	 * order, so "t1.c1" gives "c1_t1". Unlike the static getValue, there is no fallback when no
	 * Column is found. A numeric value is cast to String before parsing.
	 */
	public Object getValue(String index_code,DBRow dr){
		
		
		String[] indexcode = index_code.split("\\.");
		String index_key = indexcode[1]+"_"+indexcode[0];
		Object o = null;
		if(dr!=null)
			o = dr.getValue(indexcode[1]);
		
		Column c = NrpUtils.getColumn(index_key);
		if("DATE".equalsIgnoreCase(c.getType())){//日期
			return (o==null)?"":o;
		}else if("TIMESTAMP".equalsIgnoreCase(c.getType())){//时间
			return (o==null)?"":o;
		}else if("CLOB".equalsIgnoreCase(c.getType())){//大文本
			return (o==null)?"":o;
		}else if("NUMBER".equalsIgnoreCase(c.getType())){//数字
			 
			return (o==null)?new Double(0).doubleValue():Double.parseDouble((String)o);
			 
		}else
			return (o==null)?"":o;
		
	}
	
	//先计算var，再计算imp计算sum
	private void calVars(HashMap InfoH) throws EvalError, NotDefinedError, FormulaEvalError{
		//1.得到所有的var,公式替换
		HashMap varH = new HashMap();
		// Only variables with a non-blank formula are computed here. The new map replaces any
		// earlier VARNAMEH entry, and blank-formula variables are added later in calFormula.
		ArrayList<CYItemsVar> cyItemVars = this.cy.getCyItemVars();
		for(CYItemsVar itemsvar : cyItemVars){
			if(!StringUtils.isBlank(itemsvar.getVar_formula()))
				varH.put(itemsvar.getVar_name(), calVar(itemsvar,InfoH));
		}
		InfoH.put(VARNAMEH, varH);
	}
	/**
	 * One ShowTranslate instance evaluates every formula of this offer.
	 */
	ShowTranslate translate = new ShowTranslate();
	private Object calVar(CYItemsVar var,HashMap InfoH) throws EvalError, NotDefinedError, FormulaEvalError {
		boolean bfun = Translate.BArrayFunc(var.getVar_formula());
		
		HashMap fileds = new HashMap();
		getFormulaFileds(var.getVar_formula(),fileds);
		Set<String> index_codes = fileds.keySet();
		HashMap varsH = new HashMap();
		// The scalar variable takes the first row's raw value, with "" for null and no numeric
		// conversion. The array form is typed through getValue.
		for(String index_code : index_codes){
			String[] indexcode = index_code.split("\\.");
			ArrayList<DBRow> infos = (ArrayList)InfoH.get(indexcode[0]);
			DBRow dr = infos.size()>0?infos.get(0):null;
			Object o = null;
			if(dr!=null)
				o = dr.getValue(indexcode[1]);
			
			varsH.put(index_code.replace(".", "$"),o==null?"":o);
			if(bfun){
				Object[] Os = new Object[infos.size()];
				int i = 0;
				for(DBRow _dr:infos){
					Object _o = getValue(index_code,_dr);
					Os[i] = _o;
					i++;
				}
				varsH.put("A$"+index_code.replace(".", "$"), Os);
			}
			
		}
		fileds.clear();
		fileds = null;
		return this.translate.explain(var.getVar_formula(),varsH);
	}
	
	
	
	/**得到执行的HaSH表,包含有所有可执行的字段
	 * @param var
	 * @return
	 */
	public HashMap getCalVarH(CYItemsVar var) {
		// Like calVar's map, but not evaluated. Numeric scalars become double, 0.0 when null. The
		// column key is upper-cased, so "t1.c1" is looked up as "C1_T1".
		boolean bfun = Translate.BArrayFunc(var.getVar_formula());
		HashMap fileds = new HashMap();
		getFormulaFileds(var.getVar_formula(),fileds);
		Set<String> index_codes = fileds.keySet();
		HashMap varsH = new HashMap();
		for(String index_code : index_codes){
			String[] indexcode = index_code.split("\\.");
			ArrayList<DBRow> infos = (ArrayList)this.InfoH.get(indexcode[0]);
			DBRow dr = infos.size()>0?infos.get(0):null;
			Object o = null;
			if(dr!=null)
				o = dr.getValue(indexcode[1]);
			
			//有些公式对是否为number进行判断，因此下面的方法的，值到number全部为0的方法
			String index_key = indexcode[1].toUpperCase()+"_"+indexcode[0].toUpperCase();
			Column c = NrpUtils.getColumn(index_key);
			if("NUMBER".equals(c.getType())){
				varsH.put(index_code.replace(".", "$"),o==null?new Double(0).doubleValue():Double.parseDouble((String)o));
			}else
				varsH.put(index_code.replace(".", "$"),o==null?"":o);
			
			
			if(bfun){//如果是函数的格式
				//得到所有的字段的值全部转化为数组
				Object[] Os = new Object[infos.size()];
				int i = 0;
				for(DBRow _dr:infos){
					Object _o = getValue(index_code,_dr);
					//转化为number的格式
					
					if("NUMBER".equals(c.getType())){
						// getValue may already return a Number, hence the instanceof check before
						// parsing a string.
						Os[i] = (_o==null)?new Double(0):((_o instanceof Number)?_o:Double.valueOf(Double.parseDouble((String)_o)));
					}else
						Os[i] = (_o==null)?"":_o;
					i++;
				}
				varsH.put("A$"+index_code.replace(".", "$"), Os);
			}
			
		}
		fileds.clear();
		fileds = null;
		return varsH;
		
	}
	
	private String Null(String v){
		// Maps null or whitespace-only text to "".
		return StringUtils.isBlank(v)?"":v;
	}
	/**得到formaula中的字段和序号
	 * 
	 * 
	 * @param formula
	 * @param fileds
	 */
	public static void getFormulaFileds(String formula, HashMap fileds) {
		// Matches two identifiers joined by a dot, each a letter followed by at least one word
		// character. So "a01.a0101" matches while "a.b" and "1.5" do not. Duplicates are kept
		// once, with the value always false.
		String regexp = "([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)";
	    Pattern pattern = Pattern.compile(regexp);
	    Matcher m = pattern.matcher(formula);
	    while(m.find()){
	    	StringBuffer sb = new StringBuffer();
	    	String v = m.group();
	    	v.split("\\.");
	    	if(fileds.get(v)==null)
	    		fileds.put(v, new Boolean(false));
	    }
	    
	}
	public String getEmpid() {
		return empid;
	}
	public void setEmpid(String empid) {
		this.empid = empid;
	}
	public int getYm() {
		return ym;
	}
	/**
	 * Expects six digits: the first four give y and the next two give m. y and m are filled only
	 * while still 0, so earlier explicit values win. q is recomputed on every call, e.g. month 7
	 * gives 3, and it stays 1 when m is outside 1 to 12.
	 */
	public void setYm(int ym) {
		this.ym = ym;
		String _ym = Integer.toString(this.ym);
		if(y == 0)
			y = Integer.parseInt(_ym.substring(0, 4));
		if(m == 0)
			m = Integer.parseInt(_ym.substring(4, 6));
		q = 1;
		if (m >= 1 && m<= 3) {
			q = 1;
		} else if (m >= 4 && m <= 6) {
			q = 2;
		} else if (m >= 7 && m <= 9) {
			q = 3;
		} else if (m >= 10 && m <= 12) {
			q = 4;
		}
	}

	public int getN() {
		return n;
	}
	/**
	 * Used as the count filter in calAccItems and as the count column value in ConfirmSalFF.
	 */
	public void setN(int n) {
		this.n = n;
	}
	//在使用前，必须先进行计算，才能得到值
	private CY cy=null;
	
	
	public CY getCy() {
		return cy;
	}
	
	public void setCy(CY cy) {
		this.cy = cy;
	}


	public int getY() {
		return y;
	}


	public void setY(int y) {
		this.y = y;
	}


	public int getM() {
		return m;
	}


	public void setM(int m) {
		this.m = m;
	}


	public int getQ() {
		return q;
	}


	public void setQ(int q) {
		this.q = q;
	}







	//计算完成后得到具体的值
	public Object getValue(CYItems items) {
		// Reads a computed item back from info, typed by its column. For numbers, null or blank
		// gives 0.0 and "3" gives 3.0; other types give "" for null.
		String name = CyTableUtil.TPRE + items.getCol_name();
		DataField df = info.getField(name);
		Object value = null;
		if(df!=null)
			value = df.getValue();
		String index_key = items.getCode()+"_"+items.getFcode();
		Column c = NrpUtils.getColumn(index_key);
		if("NUMBER".equalsIgnoreCase(c.getType())){//数字类型直接转化为Double
			if(value==null)
				return new Double(0);
			else
				return (StringUtils.isBlank(value.toString())?new Double(0).doubleValue():Double.parseDouble(value.toString()));
		}else if("DATE".equalsIgnoreCase(c.getType())){
			return (value==null)?"":value;
		}else if("TIMESTAMP".equalsIgnoreCase(c.getType())){
			return (value==null)?"":value;
		}else
			return (value==null)?"":value;
		
	}
	//增加/修改一个子集对象(有唯一项的)

	public boolean ConfirmSalFF(Hashtable h, String fcode, 
			String operator, Offer offer) {
		// With a config, config[2] names the period column and config[3] the count column. When
		// the period column is DATE, ym is turned into the first day of that month.
		String[] config = Offer.getGzConfig(fcode);
		BaseBO bo = BaseBO.getInstance();
		DBRow newrow = null;
		ArrayList col = null;
		String index_key = config==null?null:config[2]+"_"+fcode;
		Column c = index_key==null?null:NrpUtils.getColumn(index_key);
		Object _ym = null;
		if(c!=null && "DATE".equalsIgnoreCase(c.getType())){
			_ym = new Date((Calhelper.CovertStringToDate(ym+"01","yyyyMMdd")).getTime());
		}else
			_ym = ym;
		
		
		
		
		
		//数据库操作，有唯一项的
		if(config == null){
			// Only active rows (SYS001=1) of the employee are read, newest SYS002 first, so
			// col.get(0) is the latest.
			col = (ArrayList)bo.output("select * from "+fcode+" where SID=?  and SYS001=1 order by  SYS002 desc", new String[]{empid});
		}else{
			col = (ArrayList)bo.output("select * from "+fcode+" where SID=?  and SYS001=1 and "+
					config[2] + "=? and "+config[3]+"=? order by SYS002 desc", new Object[]{empid,_ym,n});
		}
		String ID = UUID.randomUUID().toString();
		boolean add = false;
		//存在永远只保存时间最近的一条
		if(operator.equals(Offer.ADD) || col==null || col.size()==0){//增加，先从数据库中取，如果没有或者本身为增加，那么直接增加
			add = true;
			newrow = new DBRow();
			DataField df = new DataField();
			df.setPrimaryKey(true);
			df.setFieldID("SID");
			df.setValue(empid);
			newrow.add(df);
			
			DataField df1 = new DataField();
			df1.setPrimaryKey(true);
			df1.setFieldID("ID");
			df1.setValue(ID);
			newrow.add(df1);
			
			if(config != null){
				DataField df2 = new DataField();
				df2.setFieldID(config[2]);
				df2.setValue(_ym);
				newrow.add(df2);
				
				
				DataField df3 = new DataField();
				df3.setFieldID(config[3]);
				df3.setValue(n);
				newrow.add(df3);
			}
		}else{
			
			if(operator.equals(Offer.UPDATE)){//修改一条
				add = false;
				newrow = (DBRow)col.get(0);
				newrow.getField("SID").setPrimaryKey(true);
				newrow.getField("ID").setPrimaryKey(true);
			}
		}
		
		
		ArrayList<CYItems> cyItems = offer.getCy().getCyItems();
		// Only items belonging to the target table fcode are copied, each typed by
		// getValue(items). Missing columns are added to the row.
		for(CYItems items : cyItems){
			if(!fcode.equals(items.getFcode()))//判断是不是非子集的数值
				continue;
			String indexcode = items.getCode();
			DataField df1 = newrow.getField(indexcode);
			if(df1==null){
				df1 = new DataField();
				df1.setFieldID(indexcode);
				newrow.add(df1);
			}
			Object ov = getValue(items);
			df1.setValue(ov);
		}
		TableData td = new TableData(fcode);
		td.addRow(newrow);
		boolean rok = false;
		// A new row is saved; a reused one is updated.
		if(add)
			rok = bo.getDatabase().save(td);
		else
			rok = bo.getDatabase().update(td);
			
		
		//保存完成后保存对应的sub表端
		String targettable = fcode;
		String sid = empid;
		// After an insert, the sub table is filled for the new ID. Every other case runs
		// UpdateSub, and the result is also false when the earlier save or update failed.
		if (rok&& add){//对于增加/修改的,因为没有对sub进行赋值，因此需要全部都进行修改一次
			String id = ID;
			rok = SubTarget.AddSub(targettable, sid,id);
		}else{
			//包括修改/增加/删除,都需要根据实际值进行修改
			rok = SubTarget.UpdateSub(targettable,  sid) && rok;
		}
		return rok;
	}
	 
	
	
	/**根据表标准得到结果
	 * 
	 * @param std
	 * @return
	 */
	public double calStdValue(stdBean std,Offer offer){
		// Looks up the horizontal and vertical index names in the variable map. A blank index or a
		// missing variable passes null to getStdVal, and a found value is cast to String.
		Object hvalue = null;
		Object vvalue = null;
		if(!StringUtils.isBlank(std.getStd_h_index())){
			
			String std_h_index =std.getStd_h_index();
			HashMap varH = (HashMap)this.getInfoH().get(EmpOffer.VARNAMEH);
			hvalue =  varH.get(std_h_index);
		}
		
		if(!StringUtils.isBlank(std.getStd_v_index())){
			String std_v_index =std.getStd_v_index();
			HashMap varH = (HashMap)this.getInfoH().get(EmpOffer.VARNAMEH);
			vvalue =  varH.get(std_v_index);
		}
		return std.getStdVal(hvalue==null?null:(String)hvalue, vvalue==null?null:(String)vvalue);
	}
	
	public static void main(String[] args) {
		
	}
	
	

	
	
}
