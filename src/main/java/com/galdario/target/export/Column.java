/*
 * Serializable holder for one exported column's settings: the ExportAbstract loaders fill code,
 * name, aboutcode, type and gridwidth, and loadDicValue and loadHeadValue read aboutcode and name
 * back.
 */
package com.galdario.target.export;

import java.io.Serializable;

/**
 * 
 * 数据源列类：主要存储列 的信息
 *
 */
public class Column  implements Serializable
{
	private String fcode;
	private String formtype;
	/**
	 * Holds the view column's ACODE, which is also the key this Column is stored under in
	 * ExportAbstract.index_h.
	 */
	private String code;
	private String name;
	/**
	 * Name of the dictionary used to turn stored codes into display text; the loaders store an
	 * empty string when none is set, and loadDicValue then returns values unchanged.
	 */
	private String aboutcode;
	/**
	 * Database type name; the loaders store VARCHAR2 when the source row has no type.
	 */
	private String type;
	/**
	 * Display width set by the loaders, either from the configured width or as 14 per caption
	 * character; for example, a six-character caption gives 84.
	 */
	private int gridwidth;
	private int isabstract;
	private int isindex;
	private String convertsql;
	/**
	 * bkey and ismultiple start false and the three tag sizes start at 0 until a setter changes
	 * them.
	 */
	private boolean bkey=false;
	private boolean ismultiple=false;
	private int taglength=0;
	private int tagprecision=0;
	private int tagscale=0;
	
	public String getFcode() {
		return fcode;
	}
	public void setFcode(String fcode) {
		this.fcode = fcode;
	}
	public String getFormtype() {
		return formtype;
	}
	public void setFormtype(String formtype) {
		this.formtype = formtype;
	}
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
	public String getAboutcode() {
		return aboutcode;
	}
	public void setAboutcode(String aboutcode) {
		this.aboutcode = aboutcode;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getGridwidth() {
		return gridwidth;
	}
	public void setGridwidth(int gridwidth) {
		this.gridwidth = gridwidth;
	}
	public int getIsabstract() {
		return isabstract;
	}
	public void setIsabstract(int isabstract) {
		this.isabstract = isabstract;
	}
	public int getIsindex() {
		return isindex;
	}
	public void setIsindex(int isindex) {
		this.isindex = isindex;
	}
	public String getConvertsql() {
		return convertsql;
	}
	public void setConvertsql(String convertsql) {
		this.convertsql = convertsql;
	}
	public boolean isBkey() {
		return bkey;
	}
	public void setBkey(boolean bkey) {
		this.bkey = bkey;
	}
	public boolean isIsmultiple() {
		return ismultiple;
	}
	public void setIsmultiple(boolean ismultiple) {
		this.ismultiple = ismultiple;
	}
	public int getTaglength() {
		return taglength;
	}
	public void setTaglength(int taglength) {
		this.taglength = taglength;
	}
	public int getTagprecision() {
		return tagprecision;
	}
	public void setTagprecision(int tagprecision) {
		this.tagprecision = tagprecision;
	}
	public int getTagscale() {
		return tagscale;
	}
	public void setTagscale(int tagscale) {
		this.tagscale = tagscale;
	}
	
}
