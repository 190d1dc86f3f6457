/*
 * Describes one column of a database table. The fields keep underscore names, and the accessors
 * copy them, as in getTable_name. Sizes and the position are held as Long so that they can be
 * null, and nullable and the default value are held as text.
 */
package com.galdario.target.pojo;

import java.io.Serializable;

/**
 * 数据库表的字段信息(表名、字段名、类型、长度、精度、标度、是否为空、顺序号、默认值)
 */
public class TableColumn implements Serializable {

	private String table_name;

	private String column_name;

	private String data_type;

	/**
	 * data_length, data_precision and data_scale are kept separately and may each be null; nothing
	 * here relates them to data_type.
	 */
	private Long data_length;

	private Long data_precision;

	private Long data_scale;

	/**
	 * Text rather than boolean, so compare it with the flag string it carries.
	 */
	private String nullable;

	/**
	 * The column's position number, which is the order the columns come in.
	 */
	private Long column_id;

	private String data_default;

	public String getTable_name() {
		return table_name;
	}

	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}

	public String getColumn_name() {
		return column_name;
	}

	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}

	public String getData_type() {
		return data_type;
	}

	public void setData_type(String data_type) {
		this.data_type = data_type;
	}

	public Long getData_length() {
		return data_length;
	}

	public void setData_length(Long data_length) {
		this.data_length = data_length;
	}

	public Long getData_precision() {
		return data_precision;
	}

	public void setData_precision(Long data_precision) {
		this.data_precision = data_precision;
	}

	public Long getData_scale() {
		return data_scale;
	}

	public void setData_scale(Long data_scale) {
		this.data_scale = data_scale;
	}

	public String getNullable() {
		return nullable;
	}

	public void setNullable(String nullable) {
		this.nullable = nullable;
	}

	public Long getColumn_id() {
		return column_id;
	}

	public void setColumn_id(Long column_id) {
		this.column_id = column_id;
	}

	public String getData_default() {
		return data_default;
	}

	public void setData_default(String data_default) {
		this.data_default = data_default;
	}

}
