/*
 * Carries the same field names as BaseMap but a different set of codes, so switching a reader
 * between the two classes changes the columns it reads. For example, sex is A0107 here but A0104
 * in BaseMap, and the unit table is RS_A07 rather than RS_A02. There is no educationType field
 * here, so BaseMap.educationType has no counterpart in this class.
 */
package com.lantaria.formtemplate.map;

public class BaseMapSL {   
	public static String name  = "A0101";
	/**
	 * sex here takes A0107, the code that BaseMap gives to birthday and age.
	 */
	public static String sex  = "A0107";
	public static String birthday  = "A0111";
	public static String age  = "C0102";
	public static String nation  = "A0117";
	public static String unitPostS  = "A0192";
	public static String unitPostF  = "A0192A";
	public static String idcard  = "A0177";
	public static String rylb  = "A0154";
	public static String gllb  = "A0165";
	public static String state  = "STATE";
	public static String nid  = "NID";
	public static String mid  = "MID";
	public static String workTime = "A0141";	//参加工作时间
	public static String mperson = "MPERSON";	
	public static String mtime = "MTIME";	//更新时间
	/**
	 * ftPartyMain and firstParty share A22BK1.
	 */
	public static String ftPartyMain = "A22BK1";	//加入共产党主分类
	public static String zgzwcc = "A0172";
	
	public static String sexAboutcode = "DIC_RS_AX";
	public static String nationAboutcode = "DIC_RS_GB3304";
	
	public static String educationTable = "RS_A04";
	/**
	 * education and educationName share A0405, and degree and degreeName share A0440, so the code
	 * and the name read the same column.
	 */
	public static String education = "A0405";
	public static String educationName = "A0405";
	public static String degree = "A0440";
	public static String degreeName = "A0440";
	public static String educationdate = "A0430";
	public static String degreedate = "A0445";
	public static String specialty = "A0411";
	public static String schoolName= "A0435";
	public static String specialtyName= "A0460";

	public static String xlAboutcode = "DIC_RS_ZB64";
	public static String xwAboutcode = "DIC_RS_GB6864";
	public static String specialtyAboutcode = "DIC_RS_AI";
	
	public static String partyTable = "RS_A22";	//政治面貌表
	public static String joinPartyTime = "A22BK2";	//参加XXX时间
	public static String firstParty = "A22BK1";	//第一政治面貌
	public static String secondParty= "A22BK3";	//第二政治面貌
	public static String thirdParty = "A22BK4";	//第三政治面貌
	public static String partyAboutcode = "DIC_RS_GB4762";
	
	public static String unitTable = "RS_A07";	//单位岗位表
	public static String unit = "A0201";
	/**
	 * unittable points at column A0711, not at the A0201 held by unit.
	 */
	public static String unittable = "RS_A07.A0711";
	public static String unitAboutCode = "DIC_UMK";
	public static String unitSAboutCode = "DIC_UMK_S";
	public static String postAboutCode = "DIC_RS_ZB08";
	public static String post = "A0704";	//岗位名称
	public static String postState = "A0737";	//岗位状态
	public static String postHierarchy = "A0727";	//岗位层次
	public static String postHierarchyAboutCode="DIC_RS_ZWCC";
	public static String postIsoutput = "ISOUTPUT";		
	
	public static String rp = "E2803";	//奖惩
	public static String rpAboutCode="DIC_RS_AP";
	
	public static String assess = "A2520";	//考核结果
	public static String assessyr = "A2510";
	public static String assessAboutCode = "DIC_RS_CC";
	
	public static String nativePlace = "E0124";
	public static String birthHomeplace = "E0126";
	//附属信息
	public static String familyTable = "RS_A79";	//家庭成员表
	public static String familyMember = "A7910";	//家庭成员称谓
}
