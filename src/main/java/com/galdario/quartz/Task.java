/*
 * A single task read from the XML. XStream fills the fields directly, since there are no setters:
 * name and valid come from attributes and sql from a child element.
 */
package com.galdario.quartz;

/**
 * TaskInfo.xml 中的一个定时计算任务：名称、以';'分隔的SQL、是否启用
 */
public class Task {

	private String name;

	private String sql;

	private boolean valid;

	public String getName() {
		return name;
	}

	public String getSql() {
		return sql;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Puts the SQL last, so a long script does not hide the name and the flag.
	 */
	public String toString() {
		return "Task[" + name + ",valid=" + valid + "]:" + sql;
	}
}
