/*
 * Describes one table in a conversion: its name, description, field definitions, query text with
 * where and order parts, two id strings and an update mode. It only stores and returns values.
 */
package com.galdario.middle.convert;

public class TableBean {

	/**
	 * The string fields start as empty strings rather than null, so reading an unset one gives an
	 * empty value; fileds starts as null.
	 */
	private String tbname="";

	private String des="";
	
	private FiledBean[] fileds;
	
	private String sql="";
	
	private String where="";
	
	private String order="";

	private String srcidcard="";
	
	private String idcard="";
	
	/**
	 * The setter stores any int without checking it against the two modes in the note.
	 */
	private int upateType=1; //0-先删除再插入,1-定主键更新

	
	
	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getTbname() {
		return tbname;
	}

	public void setTbname(String tbname) {
		this.tbname = tbname;
	}

	public FiledBean[] getFileds() {
		return fileds;
	}

	public void setFileds(FiledBean[] fileds) {
		this.fileds = fileds;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public String getSrcidcard() {
		return srcidcard;
	}

	public void setSrcidcard(String srcidcard) {
		this.srcidcard = srcidcard;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public int getUpateType() {
		return upateType;
	}

	public void setUpateType(int upateType) {
		this.upateType = upateType;
	}

}
