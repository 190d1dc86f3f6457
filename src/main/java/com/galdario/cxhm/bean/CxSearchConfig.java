/*
 * Holds one search configuration as a mutable bean: identifiers, a search type, an and/or mode,
 * and the query in several textual forms such as SQL, full-text and formula. Static fields give
 * operator symbols and type codes that are shared by every instance.
 */
package com.galdario.cxhm.bean;

public class CxSearchConfig {
	//搜索公式
	public static String AND="+";//同时满足
	public static String OR="*";//或
	/**
	 * The type codes are plain strings, and setCxtype does not check against them, so any string
	 * can be stored.
	 */
	public static String CX_TYPE_JD="JD";//阶段
	public static String CX_TYPE_TY="TY";//统一
	public static String CX_TYPE_FZ="FZ";//分站类型
	private String cxselid;//搜索ID
	private String cxname;//搜索名称
	private String maincode;//实体库ID
	private String nmtype;//名称组件类型
	private String unitcode; //单元代码
	private String cxtype;
	private String and_or;//搜素类型(全文搜索)
		/**
		 * 数据库搜索
		 * mysql
		 * like 全文检索公式(阶段)
		 * 拼接全文检索(阶段)
		 * oracle_contains格式
		 */
		private String sql="";
		/**
		 * sql and sqltext start as empty strings, so their getters never return null until set
		 * otherwise; the other fields start as null.
		 */
		private String sqltext="";//全文检索格式
		/**
		 * IFW
		 */
		private String formula;//检索公式
		/**
		 * mysql
		 *key1-key2-...
		 */
		private String setting_store;//设置关键字
		/**
		 * The fl accessors come before the field, which Java allows.
		 */
		public String getFl() {
			return fl;
		}
		public void setFl(String fl) {
			this.fl = fl;
		}
		private String fl;
	/**
	 * The accessors store and return values unchanged, with no checks.
	 */
	public String getCxselid() {
		return cxselid;
	}
	public void setCxselid(String cxselid) {
		this.cxselid = cxselid;
	}
	public String getCxname() {
		return cxname;
	}
	public void setCxname(String cxname) {
		this.cxname = cxname;
	}
	public String getMaincode() {
		return maincode;
	}
	public void setMaincode(String maincode) {
		this.maincode = maincode;
	}

	public String getUnitcode() {
		return unitcode;
	}
	public void setUnitcode(String unitcode) {
		this.unitcode = unitcode;
	}
	public String getCxtype() {
		return cxtype;
	}
	public void setCxtype(String cxtype) {
		this.cxtype = cxtype;
	}
	public String getAnd_or() {
		return and_or;
	}
	public void setAnd_or(String and_or) {
		this.and_or = and_or;
	}
	public String getSql() {
		return sql;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}
	public String getSqltext() {
		return sqltext;
	}
	public void setSqltext(String sqltext) {
		this.sqltext = sqltext;
	}
	public String getFormula() {
		return formula;
	}
	public void setFormula(String formula) {
		this.formula = formula;
	}
	public String getSetting_store() {
		return setting_store;
	}
	public void setSetting_store(String setting_store) {
		this.setting_store = setting_store;
	}
	public String getNmtype() {
		return nmtype;
	}
	public void setNmtype(String nmtype) {
		this.nmtype = nmtype;
	}
}
