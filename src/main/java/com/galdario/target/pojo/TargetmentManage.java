/*
 * Serializable bean describing one leaf-level indicator field: a composite id, storage sizes, form
 * and validation settings, display flags and search or report options. Most flags are Strings
 * rather than booleans. A few fields get defaults where they are declared, and the long
 * constructor sets only some fields, so the rest keep those defaults until a setter runs. toString
 * joins every field into one line and reads the code and fcode through the id.
 */
package com.galdario.target.pojo;

import java.io.Serializable;

/**
 * 指标细分至叶子节点的数据
 */ 
public class TargetmentManage implements Serializable {

	// Fields

	private TargetmentManageId id;

	private String name;

	private String type;

	private String tdesc;

	/**
	 * Length, precision and scale are Long wrappers and stay null unless the full constructor or a
	 * setter supplies them.
	 */
	private Long taglength;

	private Long tagprecision;

	private Long tagscale;

	private Long orderid;

	private String isvali;

	private String formtype;

	private String aboutcode;

	private String vtype;

	private String format;

	/**
	 * Both bounds are Long wrappers, so null means no value was given, as distinct from 0.
	 */
	private Long minlength;

	private Long maxlength;

	private String isempty;

	private String defaultvalue;

	private String isdisabled;

	private String isreadonly;
	/**
	 * Starts as null and, unlike isreadonly, is never set by the full constructor; only
	 * setIsPriReadonly changes it.
	 */
	private String isPriReadonly = null;

	/**
	 * This getter sits above the locked field it returns. Java resolves fields by class, not by
	 * position, so the order is harmless.
	 */
	public String getLocked() {
		return locked;
	}
	public void setLocked(String locked) {
		this.locked = locked;
	}
	private String ismultiple;

	private String groupid;

	private String iskey;

	private String isorder;

	private Long gridwidth;

	private String rege;

	private String regexText;

	private String dataUrl;

	/**
	 * Both flags start as the string "0", and neither constructor touches them, so the getters
	 * return "0" until a setter changes it.
	 */
	private String is_search="0";
	private String isindex ="0"; //是否填充到项目主表
	private String isreport; //是否生成报表指标
	/**
	 * The lock flag is a string, "false" by default, so callers compare text rather than a
	 * boolean.
	 */
	private String locked = "false";
	private String validatefun;
	/**
	 * A primitive boolean, false until setCal(true); with the isCal()/setCal pair, bean tools see
	 * the property as cal.
	 */
	private boolean isCal; //是否为计算出来的数据

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	// Constructors

	/** default constructor */
	public TargetmentManage() {
	}

	/** minimal constructor */
	public TargetmentManage(TargetmentManageId id) {
		// Only the id is set; every other field keeps its declared default: null, "0", "false" or
		// false.
		this.id = id;
	}

	/** full constructor */
	public TargetmentManage(TargetmentManageId id, String name, String type,
			String tdesc, Long taglength, Long tagprecision, Long tagscale,
			Long orderid, String isvali, String formtype, String aboutcode,
			String vtype, String format, Long minlength, Long maxlength,
			String isempty, String defaultvalue, String isdisabled,
			String isreadonly, String ismultiple, String groupid, String iskey,
			String isorder, Long gridwidth, String rege, String regexText,String dataUrl) {
		// Parameters follow field declaration order from id to dataUrl. validatefun,
		// isPriReadonly, is_search, isindex, isreport, locked and isCal are not parameters and
		// keep their defaults.
		this.id = id;
		this.name = name;
		this.type = type;
		this.tdesc = tdesc;
		this.taglength = taglength;
		this.tagprecision = tagprecision;
		this.tagscale = tagscale;
		this.orderid = orderid;
		this.isvali = isvali;
		this.formtype = formtype;
		this.aboutcode = aboutcode;
		this.vtype = vtype;
		this.format = format;
		this.minlength = minlength;
		this.maxlength = maxlength;
		this.isempty = isempty;
		this.defaultvalue = defaultvalue;
		this.isdisabled = isdisabled;
		this.isreadonly = isreadonly;
		this.ismultiple = ismultiple;
		this.groupid = groupid;
		this.iskey = iskey;
		this.isorder = isorder;
		this.gridwidth = gridwidth;
		this.rege = rege;
		this.regexText = regexText;
		this.dataUrl = dataUrl;
	}

	// Property accessors

	public TargetmentManageId getId() {
		return this.id;
	}

	public void setId(TargetmentManageId id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTdesc() {
		return this.tdesc;
	}

	public void setTdesc(String tdesc) {
		this.tdesc = tdesc;
	}

	public Long getTaglength() {
		return this.taglength;
	}

	public void setTaglength(Long taglength) {
		this.taglength = taglength;
	}

	public Long getTagprecision() {
		return this.tagprecision;
	}

	public void setTagprecision(Long tagprecision) {
		this.tagprecision = tagprecision;
	}

	public Long getTagscale() {
		return this.tagscale;
	}

	public void setTagscale(Long tagscale) {
		this.tagscale = tagscale;
	}

	public Long getOrderid() {
		return this.orderid;
	}

	public void setOrderid(Long orderid) {
		this.orderid = orderid;
	}

	public String getIsvali() {
		return this.isvali;
	}

	public void setIsvali(String isvali) {
		this.isvali = isvali;
	}

	public String getFormtype() {
		return this.formtype;
	}

	public void setFormtype(String formtype) {
		this.formtype = formtype;
	}

	public String getAboutcode() {
		return this.aboutcode;
	}

	public void setAboutcode(String aboutcode) {
		this.aboutcode = aboutcode;
	}

	public String getVtype() {
		return this.vtype;
	}

	public void setVtype(String vtype) {
		this.vtype = vtype;
	}

	public String getFormat() {
		return this.format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public Long getMinlength() {
		return this.minlength;
	}

	public void setMinlength(Long minlength) {
		this.minlength = minlength;
	}

	public Long getMaxlength() {
		return this.maxlength;
	}

	public void setMaxlength(Long maxlength) {
		this.maxlength = maxlength;
	}

	public String getIsempty() {
		return this.isempty;
	}

	public void setIsempty(String isempty) {
		this.isempty = isempty;
	}

	public String getDefaultvalue() {
		return this.defaultvalue;
	}

	public void setDefaultvalue(String defaultvalue) {
		this.defaultvalue = defaultvalue;
	}

	public String getIsdisabled() {
		return this.isdisabled;
	}

	public void setIsdisabled(String isdisabled) {
		this.isdisabled = isdisabled;
	}

	public String getIsreadonly() {
		return this.isreadonly;
	}

	public void setIsreadonly(String isreadonly) {
		this.isreadonly = isreadonly;
	}

	public String getIsmultiple() {
		return this.ismultiple;
	}

	public void setIsmultiple(String ismultiple) {
		this.ismultiple = ismultiple;
	}

	public String getGroupid() {
		return this.groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getIskey() {
		return this.iskey;
	}

	public void setIskey(String iskey) {
		this.iskey = iskey;
	}

	public String getIsorder() {
		return this.isorder;
	}

	public void setIsorder(String isorder) {
		this.isorder = isorder;
	}

	public Long getGridwidth() {
		return this.gridwidth;
	}

	public void setGridwidth(Long gridwidth) {
		this.gridwidth = gridwidth;
	}

	public String getRege() {
		return this.rege;
	}

	public void setRege(String rege) {
		this.rege = rege;
	}

	public String getRegexText() {
		return this.regexText;
	}

	public void setRegexText(String regexText) {
		this.regexText = regexText;
	}

	public String getValidatefun() {
		return validatefun;
	}

	public void setValidatefun(String validatefun) {
		this.validatefun = validatefun;
	}

	public String getIsPriReadonly() {
		return isPriReadonly;
	}

	public void setIsPriReadonly(String isPriReadonly) {
		this.isPriReadonly = isPriReadonly;
	}

	/**
	 * The boolean getter uses the is prefix, so together with setCal the bean property name is
	 * cal, not isCal.
	 */
	public boolean isCal() {
		return isCal;
	}

	public void setCal(boolean isCal) {
		this.isCal = isCal;
	}

	/**
	 * The underscore is kept in the accessor names, so the bean property is named is_search.
	 */
	public String getIs_search() {
		return is_search;
	}

	public void setIs_search(String is_search) {
		this.is_search = is_search;
	}

	public String getIsindex() {
		return isindex;
	}

	public void setIsindex(String isindex) {
		this.isindex = isindex;
	}

	public String getIsreport() {
		return isreport;
	}

	public void setIsreport(String isreport) {
		this.isreport = isreport;
	}

	@Override
	public String toString() {
		// The id must be set before this runs, because its code and fcode are read directly. Other
		// unset references print as null, and the flags print their defaults.
		return "TargetmentManage [id=" + id.getCode() + ":" + id.getFcode()
				+ ", name="
				+ name + ", type=" + type + ", tdesc=" + tdesc + ", taglength="
				+ taglength + ", tagprecision=" + tagprecision + ", tagscale="
				+ tagscale + ", orderid=" + orderid + ", isvali=" + isvali
				+ ", formtype=" + formtype + ", aboutcode=" + aboutcode
				+ ", vtype=" + vtype + ", format=" + format + ", minlength="
				+ minlength + ", maxlength=" + maxlength + ", isempty="
				+ isempty + ", defaultvalue=" + defaultvalue + ", isdisabled="
				+ isdisabled + ", isreadonly=" + isreadonly + ", isPriReadonly="
				+ isPriReadonly + ", ismultiple=" + ismultiple + ", groupid="
				+ groupid + ", iskey=" + iskey + ", isorder=" + isorder
				+ ", gridwidth=" + gridwidth + ", rege=" + rege + ", regexText="
				+ regexText + ", dataUrl=" + dataUrl + ", is_search="
				+ is_search + ", isindex=" + isindex + ", isreport=" + isreport
				+ ", locked=" + locked + ", validatefun=" + validatefun
				+ ", isCal=" + isCal + "]";
	}

}
