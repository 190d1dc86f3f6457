/*
 * Rewrites SQL text between MySQL and Oracle forms with regular expressions, without parsing the
 * statement. The insert converter turns a multi-row VALUES list into selects from dual joined by
 * UNION ALL. The two select converters wrap quoted date and date-time literals in date_format or
 * to_date calls. Convert2OracleSelect first turns concat(...) calls into || chains and then
 * applies the Oracle date step.
 */
package com.galdario.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlConvertUtil{
	/**
	 * Sample three-row insert that main converts.
	 */
	private static String testStr = "insert into `J08100101`  (rowsId,unitId,datadate,`J3`,`J5`,`J7`,`J2`,`J4`,`J1`,`J6`) values ('3','1224486005348465','2008-1-1','12','11','0','11','10','11','1'), ('2','1224486005348465','2008-1-1','13','13','1','12','11','12','2'), ('1','1224486005348465','2008-1-1','25','24','1','23','21','23','3')";
	
	/**
	 * Turns INSERT ... VALUES (...),(...) into INSERT ... SELECT ... FROM dual UNION ALL SELECT ....
	 * Only parentheses next to a quote are touched, so the column list stays. For testStr the
	 * first row becomes "select '3','1224486005348465',to_date('2008-1-1','YYYY-MM-DD'),... from
	 * dual union all".
	 */
	public static String InsertIntoMysql2Oracle(String sql){
		// With testStr, "values ('3'" becomes " ('3'", which the next line turns into " select
		// '3'".
		sql = sql.replaceFirst("\\bvalues\\s*\\("," (");
		sql = sql.replaceAll("\\('", "select '");
		// Runs after the line above, so the next row already starts with "select"; the last row
		// has no comma and falls to the following line.
		sql = sql.replaceAll("'\\),","'  from dual union all ");
		sql = sql.replaceAll("'\\)","'  from dual ");	
		
		//这里有个很大的错误，就是默认插入mysql的date型字段为null时，都是采用的"0000-00-00"，
		//这里为了能够正确解析，先将'0000-00-00'这些非法的进行替换，采用一种占位的方式，
		//放在正则表达式中识别出正确的日期格式，然后执行转换
		sql = sql.replaceAll("'0000-00-00'", "'xxxx-xxxx-xxxx'");
	
		// The leading comma restricts matches to dates that follow another value, such as
		// ",'2008-1-1'".
		String regexp = ",'\\d{4}+-\\d+-\\d+'";
		
		Pattern pattern = Pattern.compile(regexp);
		Matcher  matcher = pattern.matcher(sql);

		String relation = "";
		// The matcher scans the original text while sql is rewritten; replaceFirst still reaches
		// the next unconverted copy because converted ones now read ",to_date('" and no longer
		// match. In testStr each of the three ",'2008-1-1'" becomes
		// ",to_date('2008-1-1','YYYY-MM-DD')".
		while(matcher.find()){
			String value= matcher.group();
			sql = sql.replaceFirst(value,",to_date("+value.substring(1)+",'YYYY-MM-DD')");
		}
		//2005.10.15的格式
		String regexpdot = ",'\\d{4}+\\.{1}\\d+\\.{1}\\d+'";
		Pattern patterndot = Pattern.compile(regexpdot);
		Matcher  matcherdot = patterndot.matcher(sql);
		
		String relationdot = "";
		while(matcherdot.find()){
			String value= matcherdot.group();
			sql = sql.replaceFirst(value,",to_date("+value.substring(1)+",'YYYY.MM.DD')");
		}
		
		//还原占位的'xxxx-xxxx-xxxx'
		sql = sql.replaceAll("'xxxx-xxxx-xxxx'", "'0000-00-00'");
		return sql;
	}
	
	public static String ConvertDate2MysqlSelect(String sql){
		// Drops every "values", leaving the bracketed value lists as plain select expressions.
		sql = sql.replaceAll("values"," ");
		
		//这里有个很大的错误，就是默认插入mysql的date型字段为null时，都是采用的"0000-00-00"，
		//这里为了能够正确解析，先将'0000-00-00'这些非法的进行替换，采用一种占位的方式，
		//放在正则表达式中识别出正确的日期格式，然后执行转换
		sql = sql.replaceAll("'0000-00-00'", "'xxxx-xxxx-xxxx'");
		
		//先处理date_time型的
		String timeregexp = "'\\d{4}+-\\d+-\\d+\\s{1}\\d+:\\d+:\\d+'";
		// Date-times go first; the plain-date pattern below needs a quote right after the day, so
		// it cannot match them again.
		Pattern timepattern = Pattern.compile(timeregexp);
		Matcher  timematcher = timepattern.matcher(sql);
		
		String value;
		StringBuffer sbr=new StringBuffer();
		while(timematcher.find()){
			value= timematcher.group();
			// appendReplacement treats $ and backslash specially; the matched literals contain
			// neither.
			timematcher.appendReplacement(sbr,"date_format("+value+",'%Y-%m%-%d %H:%i:%s')");
		}
		timematcher.appendTail(sbr);  			 			
		sql = sbr.toString();	
		
		String regexp = "'\\d{4}+-\\d+-\\d+'";
		Pattern pattern = Pattern.compile(regexp);
		Matcher  matcher = pattern.matcher(sql);
		
		sbr=new StringBuffer();
		while(matcher.find()){
			value= matcher.group();
			matcher.appendReplacement(sbr,"date_format("+value+",'%Y-%m%-%d')");
		}
		matcher.appendTail(sbr);
		sql = sbr.toString();
		//2005.10.15的格式
		String regexpdot = "'\\d{4}+\\.{1}\\d+\\.{1}\\d+'";
		Pattern patterndot = Pattern.compile(regexpdot);
		Matcher  matcherdot = patterndot.matcher(sql);
		
		sbr=new StringBuffer();
		while(matcherdot.find()){
			value= matcherdot.group();
			matcherdot.appendReplacement(sbr,"date_format("+value+",'%Y.%m%.%d')");
		}
		matcherdot.appendTail(sbr);
		sql = sbr.toString();
		
		//还原占位的'xxxx-xxxx-xxxx'
		sql = sql.replaceAll("'xxxx-xxxx-xxxx'", "'0000-00-00'");
		return sql;
	}
	
	/**
	 * Same three passes as ConvertDate2MysqlSelect with Oracle masks: '2008-1-1' becomes
	 * to_date('2008-1-1','yyyy-MM-dd').
	 */
	public static String ConvertDate2OracleSelect(String sql){
		sql = sql.replaceAll("values"," ");
		
//		这里有个很大的错误，就是默认插入mysql的date型字段为null时，都是采用的"0000-00-00"，
//		这里为了能够正确解析，先将'0000-00-00'这些非法的进行替换，采用一种占位的方式，
//		放在正则表达式中识别出正确的日期格式，然后执行转换
		sql = sql.replaceAll("'0000-00-00'", "'xxxx-xxxx-xxxx'");
		
		//先处理date_time型的
		String timeregexp = "'\\d{4}+-\\d+-\\d+\\s{1}\\d+:\\d+:\\d+'";
		Pattern timepattern = Pattern.compile(timeregexp);
		Matcher  timematcher = timepattern.matcher(sql);
		
		String value;
		StringBuffer sbr=new StringBuffer();
		while(timematcher.find()){
			value= timematcher.group();
			timematcher.appendReplacement(sbr,"to_date("+value+",'yyyy-MM-dd hh24:mi:ss')");
		}
		timematcher.appendTail(sbr);  			 			
		sql = sbr.toString();	
		
		String regexp = "'\\d{4}+-\\d+-\\d+'";
		Pattern pattern = Pattern.compile(regexp);
		Matcher  matcher = pattern.matcher(sql);
		
		sbr=new StringBuffer();
		while(matcher.find()){
			value= matcher.group();
			matcher.appendReplacement(sbr,"to_date("+value+",'yyyy-MM-dd')");
		}
		matcher.appendTail(sbr);
		sql = sbr.toString();
		//2005.10.15的格式
		String regexpdot = "'\\d{4}+\\.{1}\\d+\\.{1}\\d+'";
		Pattern patterndot = Pattern.compile(regexpdot);
		Matcher  matcherdot = patterndot.matcher(sql);
		
		sbr=new StringBuffer();
		while(matcherdot.find()){
			value= matcherdot.group();
			matcherdot.appendReplacement(sbr,"to_date("+value+",'yyyy.MM.dd')");
		}
		matcherdot.appendTail(sbr);
		sql = sbr.toString();
		
		//还原占位的'xxxx-xxxx-xxxx'
		sql = sql.replaceAll("'xxxx-xxxx-xxxx'", "'0000-00-00'");
		
		return sql;
	}
	
	/**
	 * The class [[^\)].] accepts any character but ')', so a match runs from "concat(" to the
	 * first closing parenthesis; the pattern below ignores case.
	 */
	private static String concatReg = "concat\\([[^\\)].]+\\)";
	private static Pattern concatpattern = Pattern.compile(concatReg, Pattern.CASE_INSENSITIVE);
	
	public static String Convert2OracleSelect(String sql){

		if(hasNoConcat(sql)){
			return ConvertDate2OracleSelect(sql);
		}
		
		Matcher  matcher = concatpattern.matcher(sql);
		String value;
		String relation = sql;
		while(matcher.find()){
			value = matcher.group();
			
			
			// For "concat(a,b,c)" this yields " a,b,c)", then " a,b,c", then " a||b||c ".
			String newvalue = value.replaceAll("concat\\(", " ");
			newvalue = newvalue.replaceAll("CONCAT\\(", " ");
			newvalue = newvalue.substring(0,newvalue.length()-1);
			
			newvalue = newvalue.replaceAll(",", "||");
			newvalue = newvalue + " ";
			
			// Edits the first remaining copy in the working string, while the matcher keeps
			// walking the unchanged input.
			int start = relation.indexOf(value);
			relation = relation.substring(0,start)+newvalue+relation.substring(start+value.length());
		}
	
		return ConvertDate2OracleSelect(relation);
	}
	
	
	public static boolean hasNoConcat(String sql){
		
		// The check lowercases the text first, so any letter case of "concat(" counts.
		if(sql.toLowerCase().indexOf("concat(") == -1){
			return true;
		}else{
			return false;
		}
	}
	
	public static void main(String[] args) {
		System.out.println(InsertIntoMysql2Oracle(testStr));
	}
}
