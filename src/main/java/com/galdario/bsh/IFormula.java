package com.galdario.bsh;

/**
 * Describes a formula. getResult gives the evaluated value, and the other methods give descriptive
 * text.
 */
public interface IFormula {

	Object getResult();
	
	/**
	 * 语法名称
	 * @return String
	 */
	String getName();
	/**
	 * 语法说明
	 * @return String
	 */
	String getNote();
	/**
	 * 语法释义
	 * @return String
	 */
	String getDesc();
	/**
	 * 语法类型
	 * @return String
	 */
	String getFuncType();
	/**
	 * 语法适用范围
	 * @return String
	 */
	String getExplainPos();
	
	
	}
