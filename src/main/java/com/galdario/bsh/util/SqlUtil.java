/*
 * Static SQL helpers. toFilterSql passes a condition script to a shared FilterTranslate.
 * changeTableName adds a prefix to rs_ table names. dealJoinSql keeps only the LEFT JOIN clauses
 * that mention tables the query uses. The last two methods reduce a string to letters, digits and
 * Chinese characters, or report whether it has no Chinese characters.
 */
package com.galdario.bsh.util;

import bsh.EvalError;

import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.translate.FilterTranslate;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class  SqlUtil {
	
	/**
	 * One instance is shared by every caller of toFilterSql.
	 */
	private static FilterTranslate filtert = new FilterTranslate();
	
    /**
     * 将导读条件解析成sql
     * @param script
     * @return
     * @throws EvalError
     */
	public static String toFilterSql(String script) throws EvalError, NotDefinedError {
		return filtert.toRegexSql(script);
	}
	
	/**
	 * 为语句中以rs_开头的表名加上前缀
	 * @param script
	 * @param prefixName
	 * @return
	 */
	public static String changeTableName(String script,String prefixName){
		if(!"".equals(prefixName) && prefixName!=null){
			// Matching ignores case, but the replacement writes a lowercase "rs_". For example,
			// with prefix "x_", "from RS_A01" becomes "from x_rs_A01". A null or empty prefix
			// returns the script unchanged.
			script = script.replaceAll("(?i)\\s+rs_", " " + prefixName + "rs_");
			script = script.replaceAll("(?i)\\(rs_", " (" + prefixName + "rs_");
			script = script.replaceAll("(?i),rs_", " ," + prefixName + "rs_");
			script = script.replaceAll("(?i)=rs_", " =" + prefixName + "rs_");
			// Unlike the other patterns, a minus sign gets spaces on both sides, so "a-rs_b"
			// becomes "a - x_rs_b".
			script = script.replaceAll("(?i)-rs_", " - " + prefixName + "rs_");
			script = script.replaceAll("(?i)\\+rs_", " +" + prefixName + "rs_");
			script = script.replaceAll("(?i)\\*rs_", " *" + prefixName + "rs_");
			script = script.replaceAll("(?i)\\/rs_", " /" + prefixName + "rs_");
			script = script.replaceAll("(?i)`rs_", " `" + prefixName + "rs_");
		}
		return script;
	}
	
	/**
	 * 根据查询语句
	 * 过滤关联语句
	 * @param leftjoin
	 * @param _reSql
	 * @return
	 */
	public static String dealJoinSql(String leftjoin,String _reSql){
		String JOINSQL = "";
 		leftjoin=leftjoin.toUpperCase();
 		// Both inputs are uppercased, so the returned joins are uppercase and the split on "LEFT
 		// JOIN" works whatever the input case.
 		_reSql=_reSql.toUpperCase();
		Set<String> set = new HashSet<String>();
		set.add("RS_UNMK");
 		// The pattern matches names such as RS_A05, RS_ABK12, RS_AJS01 or RS_AZ3. RS_UNMK is
 		// always kept, and RS_A01 is removed after matching.
 		String regex = "RS_A\\d{2}|RS_ABK\\d{2}|RS_AJS\\d{2}|RS_AZ\\d{1}";
 		Matcher matcher = Pattern.compile(regex).matcher(_reSql);
 		String restr="";
 		while (matcher.find()) {
 			restr = matcher.group();
 			set.add(restr);
 		}
 		set.remove("RS_A01");
 		String jstr = "LEFT JOIN";
 		// For example, with joins "LEFT JOIN RS_A05 B ON .. LEFT JOIN RS_A07 C ON .." and a query
 		// that uses only RS_A05, only the first clause is returned. Text before the first LEFT
 		// JOIN splits off as its own piece and is re-prefixed if it names a kept table.
 		String[] sqls = leftjoin.split(jstr);
 		for (String sql : sqls) {
  			if(!"".equals((sql))){
	 			Iterator<String> it = set.iterator();
	 			while (it.hasNext()) {
	 				String str = it.next();
	 				// The match is a plain substring test, and the break stops a clause from being
	 				// added twice.
	 				if (sql.indexOf(str) != -1) {
	 					JOINSQL = JOINSQL + jstr + sql;
	 					break;
 	 				}
	 			}
 	 		}
 		}
		return JOINSQL;
	}
	
	/**
	 * 过滤正则影响导米的符号
	 * 返回就剩下数字字母和汉字字符
	 * @param str
	 * @return 
	 */
	public static String regexpStr(String str){
		String rnstr = "";
		String regex = "([a-zA-Z0-9\u4e00-\u9fa5]+)";
 		Matcher matcher = Pattern.compile(regex).matcher(str);
 		while (matcher.find()) {
 			// For example, "张三-01" gives "张三%01%". Each run is followed by '%', and input with no
 			// matching characters gives "".
 			rnstr = rnstr + matcher.group() + "%";
 		}
		return rnstr;
	}
	
	/**
	 * 判断是否包含中文，不包含时返回true
	 * @param str
	 */
	public static boolean judgeChar(String str){
		boolean flag = true;
		String regex = "([\u4e00-\u9fa5]+)";
 		Matcher matcher = Pattern.compile(regex).matcher(str);
 		while (matcher.find()) {
 			// Any single Chinese character makes the result false; an empty string returns true.
 			flag = false;
 		}
		return flag;
	}
}
