package com.galdario.report.face.dao;

import java.util.List;

/**
 * 
 * 表格节点类 
 *
 */
public interface ICNodeDAO {

	/**
	 * Returns the nodes for one node id inside the given table.
	 */
	List getNodeList(String nodeId,String tableId);

	/**
	 * Returns the table's nodes for one statistics period, with leaf filtering given as a string
	 * flag.
	 */
	List getNodeList(String tableId, String isOnlyLeaf, String year);

	/**
	 * Same node lookup but without x/y axis data and without a period.
	 */
	List getNodeListNoXY(String templateId, String isOnlyLeaf);

	/**
	 * Returns the ids of the root nodes.
	 */
	List getRootIdList(String tableId, String isOnlyLeaf);

	/**
	 * Returns the ids of the leaf nodes.
	 */
	List getLeafIdList(String tableId, String isOnlyLeaf);

	/**
	 * 更新表格首位值
	 * @param autoLeafNodeList 自动需要设置坐标的叶子节点
	 * @param tempPk 表格编码
	 */
	boolean updateXYAxisList(List autoLeafNodeList, String tempPk);

	/**
	 * 删除无效节点数据
	 * @param tableCode 表格编码
	 * @param year 统计周期
	 * @param isOnlyLeaf 是否只要叶子节点
	 * @param userName 用户名
	 */
	void deleteNotValidateNode(String tableCode, String year, String isOnlyLeaf, String userName);
}
