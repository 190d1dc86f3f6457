/*
 * A system config export item with a code, name and description, plus an ordered list of
 * TableConfig entries that addTable builds from a table name and a delete where-clause;
 * getTableList hands out the live list itself.
 */
package com.galdario.impexp.action;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统配置导出项：代码、名称、描述及其涉及的表(TableConfig：表名、删除语句)
 */
public class SysConfigItem {
	private String code;
	private String name;
	private String desc;
	private List<TableConfig> tableList = new ArrayList<TableConfig>();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<TableConfig> getTableList() {
		return tableList;
	}

	public void addTable(String tableName, String deleteWhereClause) {
		tableList.add(new TableConfig(tableName, deleteWhereClause));
	}
}
