package com.galdario.impexp.action;

/**
 * 数据导出表配置文件bean
 *
 */
public class TableConfig {
	/**
	 * 表名
	 */
	private String tableName;
	/**
	 * 删除语句
	 */
	private String deleteWhereClause;
	
	/**
	 * 构造函数
	 */
	public TableConfig(){
		
	}
	
	/**
	 * 构造函数
	 * @param tableName 表名
	 * @param deleteWhereClause 删除语句
	 */
	public TableConfig(String tableName,String deleteWhereClause){
		// Both values are stored as given, with no check for null or blank.
		this.tableName=tableName;
		this.deleteWhereClause=deleteWhereClause;
	}
	
	/**
	 * 获取表名
	 * @return 表名
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * 设置表名
	 * @param tableName 表名
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * 获取删除语句
	 * @return 删除语句
	 */
	public String getDeleteWhereClause() {
		// Returns null when the no-arg constructor was used and no setter has been called.
		return deleteWhereClause;
	}

	/**
	 * 设置删除语句
	 * @param deleteWhereClause 删除语句
	 */
	public void setDeleteWhereClause(String deleteWhereClause) {
		this.deleteWhereClause = deleteWhereClause;
	}
	
	

}
