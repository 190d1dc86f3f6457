/*
 * Holds the same mapping as BaseMap: every field has the same name and the same value, including
 * educationType, which BaseMapSL lacks. The two classes are separate, so a change made to one
 * leaves the other unchanged. As in BaseMap, the fields are static and not final, so a
 * reassignment is seen by every reader of this class.
 */
package com.lantaria.formtemplate.map;

/**
 * 基本信息映射关系
 */
public class BaseMapgwy {   
	public static String name  = "A0101";
	public static String sex  = "A0104";
	public static String birthday  = "A0107";
	/**
	 * age and birthday both hold A0107, as they do in BaseMap.
	 */
	public static String age  = "A0107";
	public static String nation  = "A0117";
	public static String unitPostS  = "A0192";
	public static String unitPostF  = "A0192A";
	public static String idcard  = "A0184";
	public static String rylb  = "A0160";
	public static String gllb  = "A0165";
	public static String state  = "A0163";
	public static String nid  = "NID";
	public static String mid  = "MID";
	public static String workTime = "A0134";	//参加工作时间
	public static String mperson = "MPERSON";	
	public static String mtime = "MTIME";	//更新时间
	public static String ftPartyMain = "A0171";	//加入共产党主分类
	public static String zgzwcc = "A0172";
	
	public static String sexAboutcode = "DIC_RS_GBT2261";
	public static String nationAboutcode = "DIC_RS_GB3304";
	
	public static String educationTable = "RS_A08";
	public static String educationType = "A0837";
	public static String education = "A0801B";
	public static String educationName = "A0801A";
	/**
	 * These degree and education codes match the ones EducationComparator reads through BaseMap,
	 * because the values are identical.
	 */
	public static String degree = "A0901B";
	public static String degreeName = "A0901A";
	public static String educationdate = "A0807";
	public static String degreedate = "A0904";
	public static String specialty = "A0827";
	public static String schoolName= "A0814";
	public static String specialtyName= "A0824";

	public static String xlAboutcode = "DIC_RS_ZB64";
	public static String xwAboutcode = "DIC_RS_GB6864";
	public static String specialtyAboutcode = "DIC_RS_GBT16835";
	
	public static String partyTable = "RS_A39";	//政治面貌表
	public static String joinPartyTime = "A0144";	//参加XXX时间
	public static String firstParty = "A0141";	//第一政治面貌
	public static String secondParty= "A3921";	//第二政治面貌
	public static String thirdParty = "A3927";	//第三政治面貌
	public static String partyAboutcode = "DIC_RS_GB4762";
	
	public static String unitTable = "RS_A02";	//单位岗位表
	public static String unit = "A0201B";
	/**
	 * unittable qualifies unit with its table, giving RS_A02.A0201B.
	 */
	public static String unittable = "RS_A02.A0201B";
	public static String unitAboutCode = "DIC_UMK";
	public static String unitSAboutCode = "DIC_UMK_S";
	public static String postAboutCode = "DIC_RS_ZB08";
	
	public static String post = "A0215A";	//岗位名称
	/**
	 * A0255 is the column UnitPostSqlGenerate filters on with SA.A0255='1' when isFilter is true.
	 */
	public static String postState = "A0255";	//岗位状态
	public static String postHierarchy = "A0221";	//岗位层次
	public static String postHierarchyAboutCode="DIC_RS_ZB09";
	public static String postIsoutput = "A0281";		
	
	public static String rp = "A1404B";	//奖惩
	public static String rpAboutCode="DIC_RS_ZB65";
	
	public static String assess = "A1517";	//考核结果
	/**
	 * assessyr pairs with assess; in BaseMapSL this pair is A2510 and A2520.
	 */
	public static String assessyr = "A1521";
	public static String assessAboutCode = "DIC_RS_ZB18";
	
	public static String nativePlace = "A0111A";
	public static String birthHomeplace = "A0114A";
	//附属信息
	public static String familyTable = "RS_A36";	//家庭成员表
	public static String familyMember = "A3604A";	//家庭成员称谓
}
