/*
 * Serializable value holder for one import template: its id and name, the column descriptions, the
 * data rows, the first row to read, and four maps for mapping settings and error details. The
 * collections are raw types and start as null; only the start row has a default.
 */
package com.galdario.exceltodb.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 项目名称：excelToDb
 * 类名称：BkExcelTemplate
 * 类描述：	excel模板信息中间类
 */
public class BkExcelTemplate implements Serializable {
	
	/*模板id*/
	private String templateid;
	/*模板名称*/
	private String templateName;
	/*模板指标  list*/
	private List excelIndexList;
	/*excel数据  list*/
	private List excelDataList;
	/*excel数据起始行--从第几行开始读取数据(注意下标从1开始)*/
	private int excelstartpos=1;
	/*mappedindexlist  指标对应设置Map*/
	private Map mappedIndexList;
	/*mappedimportErrors    指标对应设置中字典表的错误信息*/
	private Map mappedImportErrors;
	/*mapexcelerrors  错误excel序号数组*/
	private Map mapExcelErrors;
	/*导入错误信息*/
	private Map importExcelErrors;
	
	public String getTemplateid() {
		return templateid;
	}
	public void setTemplateid(String templateid) {
		this.templateid = templateid;
	}
	public String getTemplateName() {
		return templateName;
	}
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
	/**
	 * Getters hand back the stored collection itself, so changes made through it are shared with
	 * every holder of this object.
	 */
	public List getExcelIndexList() {
		return excelIndexList;
	}
	public void setExcelIndexList(List excelIndexList) {
		this.excelIndexList = excelIndexList;
	}
	public List getExcelDataList() {
		return excelDataList;
	}
	public void setExcelDataList(List excelDataList) {
		this.excelDataList = excelDataList;
	}
	/**
	 * Defaults to 1; a value of 3 means the third row, which is index 2 in zero-based counting.
	 */
	public int getExcelstartpos() {
		return excelstartpos;
	}
	/**
	 * No range check, so 0 or negative values are stored as given.
	 */
	public void setExcelstartpos(int excelstartpos) {
		this.excelstartpos = excelstartpos;
	}
	public Map getMappedIndexList() {
		return mappedIndexList;
	}
	public void setMappedIndexList(Map mappedIndexList) {
		this.mappedIndexList = mappedIndexList;
	}
	public Map getMappedImportErrors() {
		return mappedImportErrors;
	}
	public void setMappedImportErrors(Map mappedImportErrors) {
		this.mappedImportErrors = mappedImportErrors;
	}
	public Map getMapExcelErrors() {
		return mapExcelErrors;
	}
	public void setMapExcelErrors(Map mapExcelErrors) {
		this.mapExcelErrors = mapExcelErrors;
	}
	public Map getImportExcelErrors() {
		return importExcelErrors;
	}
	public void setImportExcelErrors(Map importExcelErrors) {
		this.importExcelErrors = importExcelErrors;
	}

}
