/*
 * Runs prepared aggregate SQL statements, one query per SumSqlInfo, and returns the integer
 * results. These come either as a map keyed by sqlKey or as a JSON-like array of cell values with
 * their column, row and sheet positions. Each statement is printed to standard output before it
 * runs.
 */
package com.galdario.report.dao;

import com.galdario.report.domain.SumSqlInfo;
import com.galdario.report.face.dao.ICSumSqlDAO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * 执行汇总sql的DAO
 *
 */
public class CSumSqlDAOImpl extends JdbcDaoSupport implements ICSumSqlDAO {

	/**
	 * 执行sql列表，返回key--value的map,它会执行列表的次数
	 * @param list sql列表
	 * @return Map key--value的map
	 */
	public Map exeCellSql(List list) {
		Map map=new HashMap();
		for(Iterator it=list.iterator();it.hasNext();){
			SumSqlInfo info=(SumSqlInfo) it.next();
			String sql=info.getReturnSql();
			System.out.println(sql);
			// queryForInt expects the statement to yield one row with one numeric column. A later
			// info with the same sqlKey overwrites the earlier value.
			int value=this.getJdbcTemplate().queryForInt(sql);
			map.put(info.getSqlKey(), value);
		}
		return map;
	}
	/**
	 * 执行sql列表，返回json的字符串,它会执行列表的次数
	 * @param list sql列表
	 * @return String json的字符串
	 */
	public String exeCellSqlToJson(List list) {
		StringBuffer returnJsonStr=new StringBuffer() ;
		String returnStr="";
		returnJsonStr.append("[");
		for(Iterator it=list.iterator();it.hasNext();){
			SumSqlInfo info=(SumSqlInfo) it.next();
			String sql=info.getReturnSql();
			System.out.println(sql);
			int value=this.getJdbcTemplate().queryForInt(sql);
			// Keys are unquoted and every value is single-quoted, for example
			// [{x:'2',y:'3',cursheet:'s1',value:'15'}]. A null sheet is written as the text null.
			returnJsonStr.append("{x:'"+info.getColIndex()+"',");
			returnJsonStr.append("y:'"+info.getRowIndex()+"',");
			returnJsonStr.append("cursheet:'"+info.getCursheet()+"',");//多sheet页
			returnJsonStr.append("value:'"+value+"'},");
		}
		// A length above 1 means at least one cell was appended, so the trailing comma is cut
		// before the array is closed. An empty list gives [].
		if(returnJsonStr.length()>1){
			returnStr=returnJsonStr.substring(0,returnJsonStr.length()-1)+"]";
		}else{
			returnStr=returnJsonStr.append("]").toString();
		}
		return returnStr;
	}
	
	

}
