/*
 * Data-layer counterpart of ICTableBus. Apart from getNodeLeaf and updateNodeIndex, which work
 * under a template and node id, each method repeats an ICTableBus signature; loadCategoryList
 * names its argument memo.
 */
package com.galdario.report.face.dao;

import com.galdario.report.domain.CTableInfo;

import java.util.List;

/**
 * 
 * 定义表格dao类
 *
 */
public interface ICTableDAO {

	public CTableInfo getCTableInfo(String TemplateCode);

	public boolean delNodeGrade(String templateId, String nodeId);

	public List getNodeLeaf(String templateId, String nodeId);

	public boolean updateNodeIndex(String templateId, String preNodeId, List<String> AllLeafList);

	public void updateCTableInfo(CTableInfo cTableInfo);

	public String getCTableTemplate(String ctableTemplateId);

	/**
	 * yearselect
	 */
	List loadYearSelect();

	/**
	 * 数据类目
	 * @param memo
	 */
	List loadCategoryList(String memo);

	/**
	 * 数据采集表格
	 */
	List loadTableList(String year);
}
