/*
 * Describes grid and search columns as rows of string settings and indexes them by source table
 * and column. Every row of SYSINDEX goes into the shared static map h, which is built on the first
 * getH call or the first constructor call, whichever comes first. After that, all instances reuse
 * the same map. The private fields carry the same names as the rows' dataIndex values.
 */
package com.galdario.sal.cy.bean;

import com.lantaria.formtemplate.map.BaseMap;

import java.util.Hashtable;

public class CYTabModel {

	/**
	 * Each row has 17 entries in the order named on the first row. Numbers such as MaxLength,
	 * Width and Sorder are kept as strings, and Hidden and NullAble hold either "HIDDEN" or an
	 * empty string.
	 */
	static public String[][] SYSINDEX = { 
		{"s_a0101_name", "string","64","0","RS_A01","A0101" ,"姓名",  "70", "true", "false","like","true","1","false","false","",""},//dataIndex,dataType,MaxLength,AutoValue,MapTabName,MapData,FieldName,Width,UseGrid,UseGridRowNumberer,Searching,Saving,Sorder,SearchingHasListbox,SearchingOnlyListbox,Hidden,NullAble
		{"s_un_name",   "string","150","0","SYS","S_UN_NAME",      "单位名称",  "100", "true", "false","like","true","2","false","false","",""},
		{"s_um_id",   "string","64","0","RS_A01","MID",      "部门",  "80", "true", "false","like","true","1001","false","false","",""},
		{"s_ym",  "int","6","0","SYS","S_YM",     "年月",  "80", "true", "false","=","true","1002","false","false","HIDDEN",""},
		{"s_n",   "int","4","0","SYS","S_N",      "次数",  "60", "true", "false","=","true","1003","false","false","HIDDEN",""},

		{"s_id",   "string","64","0","RS_A01","ID",      "人员ID",  "80", "false", "true","=","true","1004","false","false","","HIDDEN"},
		{"op_un_id",   "string","64","0","SYS","OP_UN_ID",      "操作（单位）",  "80", "true", "false","=","true","1005","false","false","HIDDEN","HIDDEN"},
		{"s_lib",   "string","5","0","RS_A01",BaseMap.state,      "人员库",  "80", "true", "false","in","true","1010","false","false","","HIDDEN"},
		{"s_y",   "int","4","0","SYS","S_Y",      "年",  "80", "false", "false","=","true","1007","false","false","","HIDDEN"},
		{"s_m",   "int","2","0","SYS","S_M",      "月",  "80", "false", "false","=","true","1008","false","false","","HIDDEN"},
		{"s_un_id",   "string","64","0","RS_A01","NID",      "单位",  "80", "true", "false","like","true","1009","false","false","HIDDEN","HIDDEN"},
		{"s_um_name",  "string","150","0","SYS","S_UM_NAME",     "部门名称",  "80", "true", "false","in","true","1006","false","false","","HIDDEN"},	
		{"s_a01z0",   "string","150","0","RS_A01","S_A01Z0",      "停发标识",  "80", "false", "false","in","true","1011","false","false","","HIDDEN"},	
		{"cat_code",   "string","150","0","SYS","CAT_CODE",      "类别编码",  "80", "false", "true","=","true","1012","false","false","HIDDEN","HIDDEN"}
	};

	/**
	 * Stays null until first built. Because it is public and static, setting it back to null makes
	 * the next getH call build it again.
	 */
	static public Hashtable h = null;

	static public Hashtable getH() {
		if (h == null) {
			h= new Hashtable();
			for (String[] index : SYSINDEX) {
				// Keys look like "RS_A01.A0101" for the first row, and the values are the SYSINDEX
				// row arrays themselves. If two rows gave the same key, the later row would
				// replace the earlier.
				h.put((index[4]+"."+index[5]), index);
			}
		}
		return h;
	}

	public CYTabModel(){
		if (h == null) {
			h= new Hashtable();
			for (String[] index : SYSINDEX) {
				h.put((index[4]+"."+index[5]), index);
			}
		}
	}

	private int s_ym;
	private int s_n;
	private String s_id;
	private String op_un_id;
	
	private String s_a0101_name;
	
	private String s_lib;
	private int s_y;
	private int s_m;
	private String s_un_id;
	private String s_un_name;
	private String s_um_id;
	private String s_um_name;
	private String s_a01z0;
	private String cat_code;
}
