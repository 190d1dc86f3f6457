/*
 * Serializable value holder that pairs one spreadsheet dictionary value with a target dictionary
 * entry, linked to an index and a template through string ids. Every field is a String that starts
 * as null and is read and written only through plain accessors, with no checks or conversion.
 */
package com.galdario.exceltodb.model;

import java.io.Serializable;

/**
 * 项目名称：excelToDb
 * 类名称：BkExcelDic
 * 类描述：	字典中间表
 */
public class BkExcelDic implements Serializable {
	/*主键*/
	private String dicid;
	/*Excel字典*/
	private String exceldic;
	/*目标字典id*/
	private String targetdicid;
	/*目标字典*/
	private String targetdic;
	/*关联指标id*/
	private String aboutcode;
	/*指标id*/
	private String indexid;
	/*模板id*/
	private String templateid;
	
	public String getDicid() {
		return dicid;
	}
	/**
	 * Stores the given id as is; null, empty or duplicate ids are not rejected here.
	 */
	public void setDicid(String dicid) {
		this.dicid = dicid;
	}	
	
	public String getExceldic() {
		return exceldic;
	}
	public void setExceldic(String exceldic) {
		this.exceldic = exceldic;
	}
	
	
	public String getTargetdicid() {
		return targetdicid;
	}
	public void setTargetdicid(String targetdicid) {
		this.targetdicid = targetdicid;
	}	
	
	public String getTargetdic() {
		return targetdic;
	}
	public void setTargetdic(String targetdic) {
		this.targetdic = targetdic;
	}
	
	
	public String getAboutcode() {
		return aboutcode;
	}
	public void setAboutcode(String aboutcode) {
		this.aboutcode = aboutcode;
	}	
	
	public String getIndexid() {
		return indexid;
	}
	public void setIndexid(String indexid) {
		this.indexid = indexid;
	}
	public String getTemplateid() {
		return templateid;
	}
	public void setTemplateid(String templateid) {
		this.templateid = templateid;
	}
	
	
}
