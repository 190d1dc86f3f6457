package com.galdario.report.face.facade;

import com.galdario.report.domain.CTableInfo;
import com.galdario.report.exception.NullException;
import com.galdario.report.exception.SumSqlException;

import java.util.List;
import java.util.Map;

/**
 * 
 * 公用类 业务facade定义
 *
 */
public interface ICTableBusFacade {

	/**
	 * @param templateId
	 * @param statisticsPeriod
	 * @param startColumn
	 * @param endColumn
	 * @param isOnlyLeaf 是否只要叶子节点
	 * @return
	 * @throws NullException 
	 */
	public CTableInfo createCTableObject(String templateId,
			String statisticsPeriod, int startColumn, int endColumn,
			boolean isOnlyLeaf) throws NullException ;

	/**
	 * 
	 * 输出所有数据采集表格
	 * @return String
	 */
	public String showTableHtml(CTableInfo cTableInfo, Map cNodeXyAxisMap);

	/**
	 * 
	 * @param templateId  表格编码
	 * @param nodeId 树节点编码
	 * @return
	 */
	public boolean delNodeGrade(String templateId, String nodeId);

	/**
	 * Builds the cell SQL list for the given table and table key.
	 */
	public List createCTableSqlInfoList(CTableInfo cTableInfo, String tempPk) throws SumSqlException;

	/**
	 * Runs the cell SQL list and returns the results keyed in a map.
	 */
	public Map exeCellSql(List cTableSqlInfoList);

	/**
	 * 加载所有公用树组别类型：indict、constant
	 * @param idCode
	 * @return
	 */
	public String getIndictConstantList(String idCode);

	/**
	 * 描述：利用旧的统计指标新建分组
	 * @param idCode 当前节点后台id编码
	 * @param nodeName 当前节点name属性
	 * @param remark 操作名称：统计指标或固定值
	 * @param orderNo 原始值
	 * @param modifyDate 原始值
	 * @param isHavedLeaf 原始值
	 * @param linkPointer 非编码
	 */
	public boolean addIndictGroupConstant(String idCode, String nodeName, String remark, String orderNo, String modifyDate, int isHavedLeaf,	String linkPointer);

	/**
	 * 描述：利用旧的统计指标新建统计指标
	 * @param idCode 当前节点后台id编码
	 * @param nodeName 当前节点name属性
	 * @param remark 操作名称：分组或固定值
	 * @param orderNo 原始值
	 * @param modifyDate 原始值
	 * @param isHavedLeaf 原始值
	 * @param linkPointer TBIndict编码
	 */
	public boolean addIndictIndictConstant(String idCode, String nodeName, String remark, String orderNo, String modifyDate, int isHavedLeaf, String linkPointer);

	/**
	 * Returns the check-box tree for the given id code as a string.
	 */
	public String createCheckBoxTree(String idCode);

	/**
	 * Returns the xzqh children for the given id code as a string.
	 */
	public String createXzqhChildStr(String idCode);

	/**
	 * Adds xzqh nodes; unlike the indict add methods, orderNo is an int here.
	 */
	public boolean addXzqhNodes(String idCode, String nodeName, String remark, int orderNo, String modifyDate, int isHavedLeaf, String linkPointer);

	/**
	 * facade参数设置公用属性
	 * @param cTableInfo
	 */
	public void updateCTableInfo(CTableInfo cTableInfo);

	/**
	 * Returns the template for the given template id as a string.
	 */
	public String getCTableTemplate(String ctableTemplateId);

	/***
	 * 删除无效节点数据
	 * @param tableCode 表格编码
	 * @param year 统计周期
	 * @param userName 用户名
	 */
	void deleteNotValidateNode(String tableCode, String year, String userName);

	/**
	 * 获取表格对象，不用携带节点入参信息
	 */
	public CTableInfo getCTableInfo(String templateId, String statPeriod) throws NullException ;

	/**
	 * Runs the cell SQL list and returns the results as JSON for the page.
	 */
	public String exeCellSqlToJson(List cTableSqlInfoList);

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
