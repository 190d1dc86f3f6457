/*
 * Supplies the values behind an expression and evaluates it. getExpressionValue extracts the
 * parameter names and fetches each value from a database table by splitting the name into table,
 * row, column and unit. It then has ScriptAbacus evaluate the expression with those values.
 * Fetched values are cached by name for the life of the instance, so a name repeated across cells
 * hits the database once.
 */
package com.gartanor.hrims.j62.stat.analyse;

import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 集成即将需要的方法.
 * 
 */

public class StatAnalyseUtil {

	private ScriptAbacus abacus = null;
	
	/**
	 * Keyed by the full parameter name and never cleared, so this instance keeps returning the
	 * first value read for a name.
	 */
	private Map valuesCache=null;
	public StatAnalyseUtil() {
		abacus = new ScriptAbacus();
		valuesCache=new HashMap();
	}
	/**
	 * 通过表表达式求得值.
	 * @return double
	 * @param expression
	 */
	public double getExpressionValue(String expression) {
			Map values = this.getExpressionValues(expression);
		return abacus.getExpressionValue(values, expression);
	}
	/**
	 * 使用正则表达式从表达式中解析出表达式中的参数.
	 * @param expression
	 *            与CellProp集成中的expression属性一致
	 */
	public List getExpressionParamList(String expression) {
		List paramList = new ArrayList();
		//此正则式针对表达式的解析可以在ConfigMappingParse类中寻求资料
		String patternText = "\\w+_\\w+_[A-Za-z]*\\d+_\\w+";
		Pattern pattern = Pattern.compile(patternText);
		Matcher matcher = pattern.matcher(expression);
		while (matcher.find()) {
			paramList.add(matcher.group());
		}
		return paramList;
	}
	/**
	 * 通过expression 求得该表达式中的 多个值,并且将多个值给以名字,在结束get...Value()函数中 用来作为 BeanShell解释器中的
	 * 变量名字.
	 */
	public Map getExpressionValues(String expression) {
		
		Map paramValues=new HashMap();
		List params= this.getExpressionParamList(expression);
		Iterator it= params.iterator();
		while(it.hasNext()){
			String paramName=(String)it.next();
			Object value=null;
			if(valuesCache.containsKey(paramName)){
				value=valuesCache.get(paramName);
			}else{
				// The parts are table, row, column and unit: T1_3_5_U9 reads column 5 of table T1
				// for row 3 and unit U9. The year passed is always 2005.
				String[] info=paramName.split("_");
				value=this.getCellValue(info[3],info[0], info[1], info[2],2005);
				valuesCache.put(paramName, value);
			}
			paramValues.put(paramName, value);
		}
		return paramValues;
	}
	/**
	 * 取得表中的值的函数.
	 * @param unitID 单位ID
	 * @param dataTableID 表ID
	 * @param rowID 行ID
	 * @param colID 列ID
	 * @param year 年
	 * @return Object
	 */
	public Object getCellValue(String unitID,String dataTableID,String rowID,String colID,int year){
		// The column and table names are concatenated into the SQL, while row, unit and year are
		// bound parameters. The Oracle and MySQL branches build the same text, and on any other
		// database select stays empty.
		String select = "";
		if (JGlobals.isOracle())
		{
			select =  "select " + colID + " from "+ dataTableID +" where rowsid=? and unitId=?" + " and datadate=?";
		}
		else if (JGlobals.isMysql())
		{
			select = "select " + colID + " from "+ dataTableID +" where rowsid=? and unitId=?" + " and datadate=?";
		}
		String[] values = {rowID,unitID,new StringBuffer().append(year).toString()};
		Collection coll = this.getDataBase().output(select, values);
		// Only the first row's column value is returned. With no rows the result is the string 0.
		Iterator it=coll.iterator();
		while(it.hasNext()){
			DBRow row=(DBRow)it.next();
			return row.getField(colID).getValue();
		}
		return "0";
	}
	private DataBaseFactory getDataBase(){
		DataBaseFactory db;
		try {
			// Uses an admin authorization. On UnauthorizedException this returns null, and
			// getCellValue then throws NullPointerException.
			db = DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
			return db;
		} catch (UnauthorizedException e) {
			return null;
		}
	}
	public static void main(String[] args) {

	}
}
