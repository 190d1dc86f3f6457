/*
 * Header of an export package, written and read by XmlUtil under the alias fileinfo: who exported,
 * for which unit code and destination, when, which categories and remote tables, and the program
 * version. Every constructor stamps exptime with the current time, and the version field is filled
 * from the BK_SYS_CONFIG dictionary on each construction. The static table names are shared by all
 * instances.
 */
package com.galdario.impexp.bo.xml;

import com.galdario.dictionary.util.DictionaryInstanse;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 描述: 文件信息
 */
public class FileInfo {
	/**是否客户端导出的文件*/
	private boolean customerImpStyle=false;
	
	private String mysqlUpScript;
	
	private String oracleUpScript;

	public boolean isCustomerImpStyle() {
		return customerImpStyle;
	}

	public void setCustomerImpStyle(boolean customerImpStyle) {
		this.customerImpStyle = customerImpStyle;
	}

	public String getMysqlUpScript() {
		return mysqlUpScript;
	}

	public void setMysqlUpScript(String mysqlUpScript) {
		this.mysqlUpScript = mysqlUpScript;
	}

	public String getOracleUpScript() {
		return oracleUpScript;
	}

	public void setOracleUpScript(String oracleUpScript) {
		this.oracleUpScript = oracleUpScript;
	}

	public FileInfo() {
		super();
		exptime = new Date();
	}

	/**
	 * destination stays null here; only the three-argument constructor or setDestination sets it.
	 */
	public FileInfo(String expuser,String expaddvcd) {
		super();
		this.expuser = expuser;
		this.expaddvcd = expaddvcd;
		exptime = new Date();
	}

	public FileInfo(String expuser,String expaddvcd,String destination) {
		super();
		this.expuser = expuser;
		this.expaddvcd = expaddvcd;
		this.destination=destination;
		exptime = new Date();
	}
	
	/**
	 * Field initialisers run before each constructor body, so every new FileInfo looks up VERSION
	 * under BK_SYS_CONFIG once, whichever constructor is used.
	 */
	private String version= DictionaryInstanse.getName("BK_SYS_CONFIG", "VERSION");
	/***登陆用户*/
	private String expuser;
	/***目标地址代码*/
	private String destination;
	/***源地址代码*/
	private String source;
	/***导出时间*/
	private java.util.Date exptime;
	/***操作单位代码*/
	private String expaddvcd;
	/**文件类型*/
	private String filetype;
	/**导出套打的年代*/
	private String year;
	/**导出套打文件的id*/
	private String rptids;
	/**导出的单位名称*/
	private String expUnitName;
	
	/**
	 * 随机码，用来控制生成的数据包文件名后缀不一样
	 */
	private String randomCode;
	/**
	 * 导出类别集合
	 */
	private List<Category> categoryList = new ArrayList<Category>();

	public java.util.Date getExptime() {
		return exptime;
	}
	/**
	 * Formats only the date part in the default locale's style, the same formatter PathInfo uses
	 * for the date in its file name.
	 */
	public String getExptimeStr() {
		return DateFormat.getDateInstance().format(exptime);
	}

	public void setExptime(java.util.Date exptime) {
		this.exptime = exptime;
	}

	public String getExpaddvcd() {
		return expaddvcd;
	}

	public void setExpaddvcd(String expaddvcd) {
		this.expaddvcd = expaddvcd;
	}

	/**
	 * Returns the live list, so callers that add to it change this FileInfo.
	 */
	public List<Category> getCategoryList() {
		return categoryList;
	}

	/**
	 * addCategory appends to whatever list is set here, so setting null makes addCategory throw.
	 */
	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList;
	}
    
	/**
	 * Appends in call order; duplicates are kept.
	 */
	public void addCategory(Category c)
	{
		categoryList.add(c);
	}
	
	/**
	 * 一个机构下各个用户冲突表导出到同一张表，若1机构下2用户导入到各个机构，
	 * 进行不同用户间数据区分，需要根据用户名来进行判断数据的更改
	 */
///// 冲突表
	// 平台业务表
	public static String  T_BAK_GWY = "BAK_GWY_2016";
	/**
	 * These names are static but not final: assigning one changes it for every reader in the
	 * process.
	 */
	public static String  T_RENWU_GWY = "RENWU_GWY_2016";
	public static String  T_BBDATA_GWY = "BBDATA_GWY_2016";
	public static String  T_BBDATABAK_GWY = "BBDATABAK_GWY_2016";
	public static String  T_BASEDATA_GWY = "BASEDATA_GWY_2016";
	public static String  T_BASEDATABAK_GWY = "BASEDATABAK_GWY_2016";
	
	// 平台和通平台公用表
	public static String  T_BAK_SL = "BAK_SL_2016";
	public static String  T_RENWU_SL = "RENWU_SL_2016";
	public static String  T_BBDATA_SL = "BBDATA_SL_2016";
	public static String  T_BBDATABAK_SL = "BBDATABAK_SL_2016";
	public static String  T_BASEDATA_SL = "BASEDATA_SL_2016";
	public static String  T_BASEDATABAK_SL = "BASEDATABAK_SL_2016";
	
	private String addvcdCheckType;//行政区档次CheckType
	public String getAddvcdCheckType() {
		return addvcdCheckType;
	}
	public void setAddvcdCheckType(String addvcdCheckType) {
		this.addvcdCheckType = addvcdCheckType;
	}


	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}

	
	/**
	 * 远程套打表
	 */
	private List<Table> rTableList = new ArrayList<Table>();
	/**
	 * Live list with no setter: addRTable or mutating the returned list are the only ways to fill
	 * it.
	 */
	public List<Table> getrTableList() {
		return rTableList;
	}
	/**
	 * Appends in call order without checking for a table of the same name.
	 */
	public void addRTable(Table t){
		rTableList.add(t);
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getRptids() {
		return rptids;
	}
	public void setRptids(String rptids) {
		this.rptids = rptids;
	}
	public String getFiletype() {
		return filetype;
	}
	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getExpuser() {
		return expuser;
	}
	public void setExpuser(String expuser) {
		this.expuser = expuser;
	}
	/**
	 * Never generated here; it stays null until setRandomCode is called.
	 */
	public String getRandomCode() {
		return randomCode;
	}
	public void setRandomCode(String randomCode) {
		this.randomCode = randomCode;
	}

	public String getExpUnitName() {
		return expUnitName;
	}

	public void setExpUnitName(String expUnitName) {
		this.expUnitName = expUnitName;
	}
}
