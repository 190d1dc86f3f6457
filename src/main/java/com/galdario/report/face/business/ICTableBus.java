package com.galdario.report.face.business;

import com.galdario.report.domain.CTableInfo;
import com.galdario.report.exception.SumSqlException;

import java.util.List;
import java.util.Map;

/**
 * 
 * 定义表格业务类
 *
 */
public interface ICTableBus {

	/**
	 * 生产表格对象
	 */
	public CTableInfo getCTableInfo(String templateId, String statisticsPeriod, int startColumn,
			int endColumn, boolean isOnlyLeaf);

	/**
	 * 获取完整的表格对象
	 * @param templateId
	 * @return
	 */
	public CTableInfo getCTableInfo(String templateId);
	
	/**
	 * 封装所有的表格单元格
	 */
	public Map createCTableValueMap(CTableInfo cTableInfo, String userID) throws SumSqlException;
	
	/**
	 * 
	 * 输出所有数据采集表格
	 * @return String
	 */
	public String showTableHtml(CTableInfo cTableInfo, Map cNodeXyAxisMap);

	/**
	 * 
	 * @param templateId  
	 * @param nodeId
	 * @return
	 */
	public boolean delNodeGrade(String templateId, String nodeId);

	/**
	 * 公用，更新表格对象属性
	 * @param cTableInfo
	 */
	public void updateCTableInfo(CTableInfo cTableInfo);

	/**
	 * Returns the stored template for the given template id as a string.
	 */
	public String getCTableTemplate(String ctableTemplateId);

		/**
	 * 删除无效节点数据
	 * @param tableCode 表格编码
	 * @param year 统计周期
	 * @param isOnlyLeaf 是否只要叶子节点
	 * @param userName 用户名
	 */
	void deleteNotValidateNode(String tableCode, String year, String isOnlyLeaf, String userName);

	/**
	 * yearselect
	 */
	List loadYearSelect();

	/**
	 * 数据类目
	 */
	List loadCategoryList(String categoryId);

	/**
	 * 数据采集表格
	 */
	List loadTableList(String year);
}
