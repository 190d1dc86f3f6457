/*
 * Serializable value holder describing one spreadsheet column and its mapping: the column number
 * and header text, the target it maps to, the table, whether it is a dictionary column with its
 * dictionary entries, and the type limits for the stored value. It has only accessors; nothing
 * here reads a spreadsheet or checks the values.
 */
package com.galdario.exceltodb.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 项目名称：excelToDb
 * 类名称：BkExcelIndex
 * 类描述：	Excel表头信息  中间类
 */
public class BkExcelIndex implements Serializable {
	/*指标id*/
	private String indexid;
	/*excel指标code--原始Excel中对应的列号*/
	private int excelIndexCode;
	/*excel指标名称*/
	private String excelIndexName;	
	/*目标指标id*/
	private String targetindexid;
	/*目标指标*/
	private String targetindex;
	/*目标指标值集*/
	private String targetindexset;	
	/*关联编码*/
	private String aboutcode;
	/*表名*/
	private String tablecode;
	/*是否为字典*/
	private boolean dictype;
	/*字典表集合*/
	private List mapdiclist = new ArrayList<>();
	/*模板id*/
	private String templateid;
	/*映射指标数据类型*/
	private String type;
	/*是否允许为空*/
	private String isempty;
	/*字符串长度*/
	private Integer taglength;
	/*数字精度*/
	private Integer tagprecision;
	/*数字标度*/
	private Integer tagscale;
	
	public String getIndexid() {
		return indexid;
	}
	public void setIndexid(String indexid) {
		this.indexid = indexid;
	}
	
	/**
	 * A primitive int, so a column number that was never set reads as 0 rather than null.
	 */
	public int getExcelIndexCode() {
		return excelIndexCode;
	}
	public void setExcelIndexCode(int excelIndexCode) {
		this.excelIndexCode = excelIndexCode;
	}	
	public String getExcelIndexName() {
		return excelIndexName;
	}
	public void setExcelIndexName(String excelIndexName) {
		this.excelIndexName = excelIndexName;
	}
	public String getTargetindexid() {
		return targetindexid;
	}
	public void setTargetindexid(String targetindexid) {
		this.targetindexid = targetindexid;
	}	
	
	public String getTargetindex() {
		return targetindex;
	}
	public void setTargetindex(String targetindex) {
		this.targetindex = targetindex;
	}
	public String getTargetindexset() {
		return targetindexset;
	}
	public void setTargetindexset(String targetindexset) {
		this.targetindexset = targetindexset;
	}	
	public String getAboutcode() {
		return aboutcode;
	}
	public void setAboutcode(String aboutcode) {
		this.aboutcode = aboutcode;
	}	
	public String getTablecode() {
		return tablecode;
	}
	public void setTablecode(String tablecode) {
		this.tablecode = tablecode;
	}
	/**
	 * Defaults to false because the field is a primitive boolean.
	 */
	public boolean isDictype() {
		return dictype;
	}
	public void setDictype(boolean dictype) {
		this.dictype = dictype;
	}	
	
	/**
	 * Returns the stored list itself, so adding to it changes this object; the raw List type
	 * leaves element types unchecked, and the list starts as an empty ArrayList.
	 */
	public List getMapdiclist() {
		return mapdiclist;
	}
	/**
	 * Replaces the reference; passing null makes the getter return null instead of an empty list.
	 */
	public void setMapdiclist(List mapdiclist) {
		this.mapdiclist = mapdiclist;
	}
	
	public String getTemplateid() {
		return templateid;
	}
	public void setTemplateid(String templateid) {
		this.templateid = templateid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	public String getIsempty() {
		return isempty;
	}
	public void setIsempty(String isempty) {
		this.isempty = isempty;
	}
	/**
	 * Length, precision and scale are Integer wrappers that may be null when unset; unboxing a
	 * null one into an int throws NullPointerException.
	 */
	public Integer getTaglength() {
		return taglength;
	}
	public void setTaglength(Integer taglength) {
		this.taglength = taglength;
	}
	public Integer getTagprecision() {
		return tagprecision;
	}
	public void setTagprecision(Integer tagprecision) {
		this.tagprecision = tagprecision;
	}
	public Integer getTagscale() {
		return tagscale;
	}
	public void setTagscale(Integer tagscale) {
		this.tagscale = tagscale;
	}
	
	
}
