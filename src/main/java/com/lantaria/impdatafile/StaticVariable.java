/*
 * Holds the table-name prefixes and the converters that map a field row's type letter, length,
 * dictionary code and validity flag to column types, form types and flag strings. Type letters A
 * and M map to VARCHAR2, N to NUMBER and D to TIMESTAMP; any other letter maps to an empty string.
 */
package com.lantaria.impdatafile;

/**
 * <b>引用接口: </b><br>
 * 数据导入公共参数
 */
public class StaticVariable {

	/**
	 * 索引表名前缀
	 */
	public static final String INDEX_TABLE_PREFIX = "RS_";
	
	/***
	 * 字典表名前缀
	 */
	public static final String DIC_TABLE_PREFIX = "DIC_RS_";
	
	/***
	 * 部门表名
	 */
	public static final String TABLE_RS_UNMK =  "RS_UNMK";
	
	/**
	 * 导入数据类型及长度转换
	 */
	public static String FieldTypeNumConversion(String fieldtype,String num){
		String str = "";
		if("A".equals(fieldtype)){
			str = "VARCHAR2("+checkSize(num)+")";
		}else if("D".equals(fieldtype)){
			str = "TIMESTAMP(6)";
		}else if("N".equals(fieldtype)){
			str = "NUMBER("+checkSize(num)+")";
		}else if("M".equals(fieldtype)){
			str = "VARCHAR2("+checkSize(num)+")";
		}
		return str;
	}
	
	/**
	 * Accepts a digit run optionally followed by a comma and more digits, e.g. 20 or 10,2;
	 * anything else, null included, throws, because the value is spliced into DDL.
	 */
	private static String checkSize(String num){
		if(num==null||!num.matches("\\d+(,\\d+)?")){
			throw new IllegalArgumentException("Invalid field length: "+num);
		}
		return num;
	}
	
	/**
	 * 导入数据类型转换
	 */
	public static String FieldTypeConversion(String fieldtype){
		String str = "";
		if("A".equals(fieldtype)){
			str = "VARCHAR2";
		}else if("D".equals(fieldtype)){
			str = "TIMESTAMP";
		}else if("N".equals(fieldtype)){
			str = "NUMBER";
		}else if("M".equals(fieldtype)){
			str = "VARCHAR2";
		}
		return str;
	}
	/**
	 * 导入数据长度转换
	 */
	public static String FieldNumConversion(String fieldtype,String num){
		String str = "";
		// Dates get length 6, matching the TIMESTAMP(6) column from FieldTypeNumConversion; other
		// types pass num through unchecked.
		if("D".equals(fieldtype)){
			str = "6";
		}else{
			str = num;
		}
		return str;
	}
	
	/**
	 * 表单类型转换
	 */
	public static String FormTypeConversion(String fieldtype,String diccode){
		String str = "";
		if("0".equals(diccode)){
			if("A".equals(fieldtype)){
				str = "TEXT";
			}else if("D".equals(fieldtype)){
				str = "DATETIME";
			}else if("N".equals(fieldtype)){
				str = "NUMBER";
			}else if("M".equals(fieldtype)){
				str = "TEXT";
			}	
		}else{
			str = "SELECT";
		}
		return str;
	}
	/**
	 * 字典编码转换
	 */
	public static String AboutCodeConversion(String diccode){
		String str = "";
		if(!"0".equals(diccode)){
			str = diccode;
		}
		return str;
	}
	/**
	 * 是否有效转换
	 */
	public static String IsValiConversion(String value){
		String str = "";
		// Only the exact string 0 means false; null, empty or any other value gives true.
		if("0".equals(value)){
			str = "false";
		}else{
			str = "true";
		}
		return str;
	}
	/**
	 * 转换成字符串及是否为Null
	 */
	public static String IsNull(String value){
		String str = "";
		// Only the literal text null is blanked; a real null is returned as null.
		if("null".equals(value)){
			str = "";
		}else{
			str = value;
		}
		return str;
	}
}
