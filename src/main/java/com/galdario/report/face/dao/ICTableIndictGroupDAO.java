/*
 * Declares storage of group-tree nodes as CNodeInfo records, one at a time or in batches with
 * boolean results, for the xzqh tree and for indict groups, plus list reads of each.
 */
package com.galdario.report.face.dao;

import com.galdario.report.domain.CNodeInfo;

import java.util.List;

/**
 * 
 * 公共类dao操作：xzqh、constant、indict、
 *
 */
public interface ICTableIndictGroupDAO {

	public List getXzqhTreeData(String idCode);

	public boolean addGroupTreeNode( CNodeInfo cnode);

	public boolean addGroupTreeNodeBatch( List<CNodeInfo> cnodeInfoList) ;

	public List getIndictConstantList(String tableId);

	public boolean addIndictGroupTreeNode(CNodeInfo cnode);

	public boolean addIndictGroupTreeNodeBatch(List<CNodeInfo> cnodeInfoList);
}
