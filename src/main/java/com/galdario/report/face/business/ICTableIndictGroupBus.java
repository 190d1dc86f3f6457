/*
 * Declares tree operations for xzqh, constant and indict groups. Builders return a tree as a
 * String from a parent code, and adders report success as a boolean. addXzqhNodes takes orderIndex
 * as an int, the indict adders as a String.
 */
package com.galdario.report.face.business;

/**
 * 
 * 公共类业务操作：xzqh、constant、indict、
 *
 */
public interface ICTableIndictGroupBus {

	public String createCheckBoxTree(String parentCode);

	public String createXzqhChildStr(String parentCode);

	public boolean addXzqhNodes(String nodeId, String parentNodeId, String nodeName, int orderIndex, String closeStatus, int isHavedLeaf, String conent1);

	public String getIndictConstantList(String parentCode);

	public boolean addIndictGroupConstant(String nodeId, String parentNodeId, String nodeName, String orderIndex, String closeStatus, int isHavedLeaf,	String conent1);

	public boolean addIndictIndictConstant(String nodeId, String parentNodeId, String nodeName, String orderIndex, String closeStatus, int isHavedLeaf, String conent1);
	
}
