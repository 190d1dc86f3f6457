/*
 * Carries the pieces of a person query (main table, join text, where clause, an outer filter,
 * order clause) and assembles them into SQL text. building merges an extra condition into the
 * stored whereSql with and/or, and buildFullSql joins the select list, mainTable, join text and
 * whereSql into one statement. It optionally wraps that statement in an outer filter. Both methods
 * read the fields whereSql, where_cal and mainTable, so these must be set before the builders are
 * called.
 */
package com.lantaria.personnel.model;

public class PersonSql  {
	/**
	 * Join text that buildFullSql places right after mainTable with no separator, so it has to
	 * bring its own leading space.
	 */
	private String leftSql;

	private String whereSql;

	private String orderSql;

	private String lastSql;

	private String fullSql;

	private String sizeSql;
	private String fileds;
	/**
	 * Outer filter applied by buildFullSql to the columns of the inner select; the exact text "
	 * 1=1 " or null means no outer filter.
	 */
	private String where_cal;
	private String mainTable;
	private String leftNid;
	
	public String getLeftSql() {
		return leftSql;
	}

	public void setLeftSql(String leftSql) {
		this.leftSql = leftSql;
	}

	public String getWhereSql() {
		return whereSql;
	}

	public void setWhereSql(String whereSql) {
		this.whereSql = whereSql;
	}

	public String getOrderSql() {
		return orderSql;
	}

	public void setOrderSql(String orderSql) {
		this.orderSql = orderSql;
	}

	public String getLastSql() {
		return lastSql;
	}

	public void setLastSql(String lastSql) {
		this.lastSql = lastSql;
	}

	public String getFullSql() {
		return fullSql;
	}

	public void setFullSql(String fullSql) {
		this.fullSql = fullSql;
	}
	/**
	 * 
	 * @param sql 需要拼凑的SQL语句
	 * @param queryType append 代表 or ,in 代表and
	 */
	public String building(String sql,String queryType){
		// With no stored whereSql the new condition is returned alone whatever queryType is, and
		// an unknown queryType also returns sql unchanged. Example: whereSql "a=1", sql "b=2",
		// "in" gives " ( a=1 ) and ( b=2 ) ".
		if(this.whereSql!=null&&!"".equals(this.whereSql)){
			if("in".equals(queryType)){
				return new StringBuilder().append(" ( ").append(this.whereSql).append(" ) and ( ").append(sql).append(" ) ").toString();
			}else if("append".equals(queryType)){
				return new StringBuilder().append(" ( ").append(this.whereSql).append(" ) or ( ").append(sql).append(" ) ").toString();
			}else{
				return sql;
			}
		}else{
			return sql;
		}
	}
	/**
	 * 拼凑查询结果SQL
	 */
	public String buildFullSql(String fileds,String leftSql,String orderSql){
		StringBuffer sql=new StringBuffer();
		// A real outer filter turns the distinct select into a subquery aliased search_table, so
		// where_cal may name its output columns. The order clause then goes after the outer where.
		if(!" 1=1 ".equals(this.where_cal)&&this.where_cal!=null){
			sql.append("select * from ( select distinct ").append(fileds).append(" from ").append(mainTable).append(leftSql).append("  where ").append(whereSql).append(" ) search_table ")
			.append(" where ").append(this.where_cal);
			// An empty or null order clause adds nothing, leaving the row order to the database.
			if(!"".equals(orderSql)&&orderSql!=null){
				sql.append("  ").append(orderSql);
			}
		}else{
			sql.append(" select distinct ").append(fileds).append(" from ").append(mainTable).append(leftSql).append("  where ").append(whereSql);
			if(!"".equals(orderSql)&&orderSql!=null){
				sql.append("  ").append(orderSql);
			}
		}
		return sql.toString();
	}
	public String getSizeSql() {
		return sizeSql;
	}

	public void setSizeSql(String sizeSql) {
		this.sizeSql = sizeSql;
	}

	public String getFileds() {
		return fileds;
	}

	public void setFileds(String fileds) {
		this.fileds = fileds;
	}

	public String getWhere_cal() {
		return where_cal;
	}

	public void setWhere_cal(String where_cal) {
		this.where_cal = where_cal;
	}

	public String getMainTable() {
		return mainTable;
	}

	public void setMainTable(String mainTable) {
		this.mainTable = mainTable;
	}

	public String getLeftNid() {
		return leftNid;
	}

	public void setLeftNid(String leftNid) {
		this.leftNid = leftNid;
	}

}
