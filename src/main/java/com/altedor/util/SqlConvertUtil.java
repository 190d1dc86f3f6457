/*
 * Rewrites a MySQL INSERT statement by plain regex text substitution rather than by parsing it.
 * The Oracle variant turns the VALUES tuple list into a chain of SELECT ... FROM DUAL UNION ALL
 * rows. Both variants then replace each comma-preceded quoted date literal with the bare number
 * 2009. Zero dates '0000-00-00' are swapped to a placeholder before that pass and restored after
 * it, so they survive. main prints the Oracle conversion of the sample statement.
 */
package com.altedor.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public class SqlConvertUtil{
	/**
	 * Sample three-row statement used by main; once converted, each tuple becomes select
	 * '3',...,2009,... from dual, and the tuples are joined by union all.
	 */
	private static String testStr="insert into `J08100101`  (rowsId,unitId,datadate,`J3`,`J5`,`J7`,`J2`,`J4`,`J1`,`J6`) values ('3','1224486005348465','2008-1-1','12','11','0','11','10','11','1'), ('2','1224486005348465','2008-1-1','13','13','1','12','11','12','2'), ('1','1224486005348465','2008-1-1','25','24','1','23','21','23','3')";
	 
	 
/**
 * 将insert mysql语句转为oracle语句
 * @param sql
 * @return
 */
	public static String InsertIntoMysql2Oracle(String sql){
		 
		//去掉values
		sql=sql.replaceFirst("\\bvalues\\s*\\("," (");
		//将所有('xxx' 转为  select 'xxx'
		sql=sql.replaceAll("\\('","select '");
		//将所有'),转为  ' from dual union all 
		sql=sql.replaceAll("'\\),", "'  from dual union all ");
		//将所有')转为  ' from dual 
		sql=sql.replaceAll("'\\)", "'  from dual ");
		// Hides zero dates until the restore at the end, because the date pattern below would
		// otherwise match them.
		sql=sql.replaceAll("'0000-00-00'", "'xxxx-xxxx-xxxx'");
		
		//将被'号包围的日期替换为 ,2009
		/**
		           2008-1-1
		           2008-11-11
		           2008-01-01
		                                                          */
		//注意这里日期必须满足yyyy-M-d或yyyy-MM-dd样式
		String regexp = ",'\\d{4}+-\\d+-\\d+'";	//匹配,'2001-1-1'	
		Pattern pattern = Pattern.compile(regexp);		//定义实例对象
		Matcher matcher = pattern.matcher(sql);		//字符串匹配正则表达式
		String relation="";								//关系符号
		while(matcher.find()){							//循环取出 
			String value = matcher.group();
 
			// The matcher keeps scanning the original text, while each hit replaces the earliest
			// equal text in the updated sql; for example ,'2008-1-1' becomes ,2009.
			sql=sql.replaceFirst(value, ",2009");
		}
		// Second pass, for dot-separated dates such as ,'2001.1.1'.
		String regexpdot = ",'\\d{4}+\\.{1}\\d+\\.{1}\\d+'";	//匹配,'2001.1.1'	
		Pattern patterndot = Pattern.compile(regexpdot);		//定义实例对象
		Matcher matcherdot = patterndot.matcher(sql);		//字符串匹配正则表达式
		String relationdot="";								//关系符号
		while(matcherdot.find()){							//循环取出 
			String value = matcherdot.group();
 
			sql=sql.replaceFirst(value, ",2009");
		}
		 
		// Restores the zero dates hidden before the date passes.
		sql=sql.replaceAll("'xxxx-xxxx-xxxx'", "'0000-00-00'");
		return sql;
	}
 
	/**
	 * 描述:mysqlinsert 到 mysql<br>
	 */
	public static String InsertIntoMysql2Mysql(String sql){
		 
		sql=sql.replaceAll("'0000-00-00'", "'xxxx-xxxx-xxxx'");
		
		
		//将被'号包围的日期替换为 ,2009
		/**
		           2008-1-1
		           2008-11-11
		           2008-01-01
		                                                          */
		//注意这里日期必须满足yyyy-M-d或yyyy-MM-dd样式
		String regexp = ",'\\d{4}+-\\d+-\\d+'";	//匹配,'2001-1-1'	
		Pattern pattern = Pattern.compile(regexp);		//定义实例对象
		Matcher matcher = pattern.matcher(sql);		//字符串匹配正则表达式
		String relation="";								//关系符号
		while(matcher.find()){							//循环取出 
			String value = matcher.group();
 
			sql=sql.replaceFirst(value, ",2009");
		}
		String regexpdot = ",'\\d{4}+\\.{1}\\d+\\.{1}\\d+'";	//匹配,'2001.1.1'	
		Pattern patterndot = Pattern.compile(regexpdot);		//定义实例对象
		Matcher matcherdot = patterndot.matcher(sql);		//字符串匹配正则表达式
		String relationdot="";								//关系符号
		while(matcherdot.find()){							//循环取出 
			String value = matcherdot.group();
 
			sql=sql.replaceFirst(value, ",2009");
		}
		sql=sql.replaceAll("'xxxx-xxxx-xxxx'", "'0000-00-00'");
		return sql;
	}
 
	public static void main(String[] args) {
	
	
		System.out.println(InsertIntoMysql2Oracle(testStr));
 
 
	}
}
