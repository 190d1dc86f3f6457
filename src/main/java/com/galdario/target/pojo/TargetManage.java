/*
 * Serializable bean for one indicator set: code, name, description, type, order, importance,
 * parent code, validity and report flags, plus template column count and size, reached through
 * plain getters and setters.
 */
package com.galdario.target.pojo;

import java.io.Serializable;

/**
 * 指标集
 */ 
public class TargetManage implements Serializable {

	// Fields
	/**
	 * 指标编号
	 */
	private String code;
	/**
	 * 指标名称
	 */
	private String name;
	/**
	 * 指标描述
	 */
	private String tdesc;
	/**
	 * 指标类型
	 */
	private Long type;
	/**
	 * 指标顺序
	 */
	private Long orderid;
	/**
	 * 重要级别
	 */
	private Long importance;
	/**
	 * 父级指标
	 */
	private String fcode;
	/**
	 * 是否有效
	 */
	private String isvali;
	/**
	 * The three layout fields are primitive ints, so they read 0 until a setter runs; no
	 * constructor assigns them.
	 */
	private int colsumn;     //模版列数
	private int width;       //模版宽度
	private int height;      //模版高度
	private String isreport; //是否生成报表指标
	
	
	
	/**
	 * Bean tools see this property under the field's own spelling, colsumn, so any binding must
	 * use that name.
	 */
	public int getColsumn() {
		return colsumn;
	}

	public void setColsumn(int colsumn) {
		this.colsumn = colsumn;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	// Constructors

	/** default constructor */
	public TargetManage() {
	}

	/** minimal constructor */
	public TargetManage(String code) {
		// Only the code is assigned; the Long wrappers and other references stay null.
		this.code = code;
	}

	/** full constructor */
	public TargetManage(String code, String name, String tdesc, Long type,
			Long orderid, Long importance, String fcode, String isvali) {
		// Arguments follow field declaration order; colsumn, width, height and isreport are not
		// among them and need their setters after construction.
		this.code = code;
		this.name = name;
		this.tdesc = tdesc;
		this.type = type;
		this.orderid = orderid;
		this.importance = importance;
		this.fcode = fcode;
		this.isvali = isvali;
	}

	// Property accessors

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTdesc() {
		return this.tdesc;
	}

	public void setTdesc(String tdesc) {
		this.tdesc = tdesc;
	}

	public Long getType() {
		return this.type;
	}

	public void setType(Long type) {
		this.type = type;
	}

	public Long getOrderid() {
		return this.orderid;
	}

	public void setOrderid(Long orderid) {
		this.orderid = orderid;
	}

	public Long getImportance() {
		return this.importance;
	}

	public void setImportance(Long importance) {
		this.importance = importance;
	}

	public String getFcode() {
		return this.fcode;
	}

	public void setFcode(String fcode) {
		this.fcode = fcode;
	}

	public String getIsvali() {
		return this.isvali;
	}

	public void setIsvali(String isvali) {
		this.isvali = isvali;
	}

	public String getIsreport() {
		return isreport;
	}

	public void setIsreport(String isreport) {
		this.isreport = isreport;
	}
	
}
