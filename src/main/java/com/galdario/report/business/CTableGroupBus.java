/*
 * Adds generated nodes to a grouping tree and supplies the JSON data for picking them, through a
 * CTableGroupDAO owned by each instance. Region rows come back as maps with "id" and "text", and
 * are either serialised to JSON or joined into "id_text" pairs. The add methods split such strings
 * back apart, insert an optional parent node, then batch-insert the children. When a parent is
 * named it becomes the children's parent and their order restarts at 1; otherwise the children
 * hang under fnodeId starting at sorder. A failed insert makes the method return false at once.
 */
package com.galdario.report.business;

import com.galdario.dbutil.UUID;
import com.galdario.report.dao.CTableGroupDAO;
import com.galdario.report.domain.ColNodeInfo;
import com.galdario.report.domain.RowNodeInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * 连片分析维护服务类
 */
public class CTableGroupBus {

	private CTableGroupDAO groupDAO = new CTableGroupDAO();
	
	public CTableGroupBus() {
		
	}
	
	//生成行政区划的复选框树型结构
	public String createCheckBoxTree(String xzqhId) {
		// Each region map is serialised as it is into a JSON array string.
		List xzqhList = groupDAO.getXzqhTreeData(xzqhId);
		JSONArray jsonFlat = JSONArray.fromObject(xzqhList);
		return jsonFlat.toString();
	}
	
	/**
	 * Joins the regions as comma-separated id_text pairs, so ids "x1" and "x2" with texts "A" and
	 * "B" give "x1_A,x2_B". This is the same shape that addXzqhNodes splits as checkchild.
	 */
	public String createXzqhChildStr(String xzqhId) {
		List xzqhList = groupDAO.getXzqhTreeData(xzqhId);
		StringBuffer sb = new StringBuffer();
		for (Iterator it=xzqhList.iterator();it.hasNext();) {
			Map map = (Map)it.next();
			String id = (String)map.get("id");
			String text = (String)map.get("text");
			sb.append(id).append("_").append(text).append(",");
		}
		// Trims the trailing comma. An empty buffer means the DAO returned no rows, and the method
		// then returns null rather than an empty string.
		if(sb.length() > 0) {
			return sb.substring(0, sb.length() - 1);
		}
		return null;
	}
	
	/**
	 * 自动添加行数节点
	 * @param fnodeId
	 * @param checkRoot
	 * @param checkchild
	 * @param xzqhGrade
	 * @param nodeType
	 * @param sorder
	 * @param tableId
	 * @return
	 */
	public boolean addXzqhNodes(String fnodeId,String checkRoot,String checkchild,int xzqhGrade,String nodeType,int sorder,String tableId) {
		// pNodeId and order start as the caller's parent and position, and are replaced once a
		// parent node is inserted.
		String pNodeId = fnodeId;
		int order = sorder;
		// checkRoot is a single "code_name" pair. Its formula is the code cut to the prefix length
		// for xzqhGrade, so grade 1 keeps the first 2 characters. This happens only when no
		// children are given; otherwise the parent's formula stays null.
		if (checkRoot!=null && checkRoot.length()>0) {
			String nodeArr[] = checkRoot.split("_");
			String formula =null;
			if (checkchild==null || checkchild.length()==0) {
				int xzqhLength = getXzqhLength(xzqhGrade);
				formula = nodeArr[0].substring(0,xzqhLength);
			}
			String nodeName = nodeArr[1];
			String newNodeId =  UUID.randomUUID().toString();
			RowNodeInfo rinfo = new RowNodeInfo();
			rinfo.setNodeId(newNodeId);
			rinfo.setRowName(nodeName);
			rinfo.setFnodeId(pNodeId);
			rinfo.setTableId(tableId);
			rinfo.setNodeType(nodeType);
			rinfo.setSorder(order);
			rinfo.setFormulaStr(formula);
			boolean result = groupDAO.addGroupTreeNode(rinfo);
			if (!result) return false;
			pNodeId = newNodeId;
			order = 1; //子节点重新计算顺序
		}
		if (checkchild!=null && checkchild.length()>0) {
			String nodeArr[] = checkchild.split(",");
			List nodeList = new ArrayList();
			String formula = null;
			for (int i=0;i<nodeArr.length;i++) {
				String node[] = nodeArr[i].split("_");
				// Children sit one grade lower, so grade 1 children use getXzqhLength(2) and keep
				// the first 4 characters of each code. A shorter code throws
				// StringIndexOutOfBoundsException, and a pair without "_" throws
				// ArrayIndexOutOfBoundsException on node[1].
				int xzqhLength = getXzqhLength(xzqhGrade+1);
				formula = node[0].substring(0,xzqhLength);
				String nodeName = node[1];
				String newNodeId =  UUID.randomUUID().toString();
				RowNodeInfo rinfo = new RowNodeInfo();
				rinfo.setNodeId(newNodeId);
				rinfo.setRowName(nodeName);
				rinfo.setFnodeId(pNodeId);
				rinfo.setTableId(tableId);
				rinfo.setNodeType(nodeType);
				rinfo.setSorder(order);
				rinfo.setFormulaStr(formula);
				// Sibling order counts up from the start value, so three children under a new
				// parent get 1, 2 and 3.
				order +=1;
				nodeList.add(rinfo);
			}
			// All children are inserted in one batch call after the loop, so a bad pair stops the
			// loop before any child is stored.
			boolean result = groupDAO.addGroupTreeNodeBatch(nodeList);
			if (!result) return false;
		}
		return true;
	}
	
	/**
	 * 获取指标常量数据，用户第一次加载树型结构。
	 * @param tableCode
	 * @return
	 */
	public String getIndictConstantList(String tableCode) {
		List list = groupDAO.getIndictConstantList(tableCode);
		return JSONArray.fromObject(list).toString();
	}
	
	/**
	 * 添加指标常量节点
	 * @param fnodeId
	 * @param tabName
	 * @param indictName
	 * @param conStr
	 * @param nodeType
	 * @param sorder
	 * @param tableId
	 * @return
	 */
	public boolean addIndictConstant(String fnodeId,String tabName,String indictName,String conStr,String nodeType,int sorder,String tableId) {
		// Same two-phase shape as addXzqhNodes, except that the optional parent carries no formula
		// and each child's formula compares tabName with its code.
		String pNodeId = fnodeId;
		int order = sorder;
		if (indictName!=null && indictName.length()>0) {
			String newNodeId =  UUID.randomUUID().toString();
			RowNodeInfo rinfo = new RowNodeInfo();
			rinfo.setNodeId(newNodeId);
			rinfo.setRowName(indictName);
			rinfo.setFnodeId(pNodeId);
			rinfo.setTableId(tableId);
			rinfo.setNodeType(nodeType);
			rinfo.setSorder(order);

			boolean result = groupDAO.addGroupTreeNode(rinfo);
			if (!result) return false;
			pNodeId = newNodeId;
			order =1; //子节点重新计算顺序
		}
		if (conStr!=null && conStr.length()>0) {
			String nodeArr[] = conStr.split(",");
			List nodeList = new ArrayList();
			String formula = null;
			for (int i=0;i<nodeArr.length;i++) {
				String node[] = nodeArr[i].split("_");
				// Single quotes in the code are doubled before the code is wrapped in quotes, so
				// tabName "col" and code "O'K" give col='O''K'.
				formula = node[0].replace("'", "''");
				formula = tabName + "='"+formula+"'";
				String nodeName = node[1];
				String newNodeId =  UUID.randomUUID().toString();
				RowNodeInfo rinfo = new RowNodeInfo();
				rinfo.setNodeId(newNodeId);
				rinfo.setRowName(nodeName);
				rinfo.setFnodeId(pNodeId);
				rinfo.setTableId(tableId);
				rinfo.setNodeType(nodeType);
				rinfo.setSorder(order);
				rinfo.setFormulaStr(formula);
				order +=1;
				nodeList.add(rinfo);
			}
			boolean result = groupDAO.addGroupTreeNodeBatch(nodeList);
			if (!result) return false;
		}
		return true;
	}
	
	/**
	 * Maps grades 0, 1 and 2 to prefix lengths 1, 2 and 4. Any other grade, negative ones
	 * included, gives 6.
	 */
	private int getXzqhLength(int xzqhGrade) {
		int returnValue = 0;
		if (xzqhGrade==0) { //全国
			returnValue = 1; 
		} else if (xzqhGrade==1) { //省
			returnValue = 2;
		} else if (xzqhGrade==2) { //地区
			returnValue = 4;
		} else {
			returnValue = 6;  //市
		}
		return returnValue;
	}
	
	/**
	 * 在之前添加的指标下再添加指标常量
	 * @param fnodeId
	 * @param tabName
	 * @param indictName
	 * @param conStr
	 * @param nodeType
	 * @param sorder
	 * @param tableId
	 * @return
	 */
	public boolean addIndictIndictConstant(String fnodeId,String tabName,String indictName,String conStr,String nodeType,int sorder,String tableId) {
		// Builds column nodes instead of row nodes and inserts them through the indicator DAO
		// calls. The optional parent's formula counts tabName, so "col" gives count(col).
		String pNodeId = fnodeId;
		int order = sorder;
		if (indictName!=null && indictName.length()>0) {
			String newNodeId =  UUID.randomUUID().toString();
			ColNodeInfo cinfo = new ColNodeInfo();
			cinfo.setNodeId(newNodeId);
			cinfo.setRowName(indictName);
			cinfo.setFnodeId(pNodeId);
			cinfo.setTableId(tableId);
			cinfo.setNodeType(nodeType);
			cinfo.setSorder(order);
			
			String formula = "count("+tabName+")";
			cinfo.setFormulaStr(formula);
			boolean result = groupDAO.addIndictGroupTreeNode(cinfo);
			if (!result){
				return false;
			}
			pNodeId = newNodeId;
			order = 1; //子节点重新计算顺序
		}
		if (conStr!=null && conStr.length()>0) {
			String nodeArr[] = conStr.split(",");
			List nodeList = new ArrayList();
			String formula = null;
			for (int i=0;i<nodeArr.length;i++) {
				String node[] = nodeArr[i].split("_");
				formula = node[0].replace("'", "''");
				formula = tabName + "='"+formula+"'";
				String nodeName = node[1];
				String newNodeId =  UUID.randomUUID().toString();
				ColNodeInfo cinfo = new ColNodeInfo();
				cinfo.setNodeId(newNodeId);
				cinfo.setRowName(nodeName);
				cinfo.setFnodeId(pNodeId);
				cinfo.setTableId(tableId);
				// Children always get node type "2" whatever nodeType the caller passed, since
				// only the parent uses nodeType.
				cinfo.setNodeType("2");
				cinfo.setSorder(order);
				
				cinfo.setFormulaStr(formula);
				order +=1;
				nodeList.add(cinfo);
			}
			// A single batch insert stores every child, and a false result is passed straight back
			// to the caller.
			boolean result = groupDAO.addIndictGroupTreeNodeBatch(nodeList);
			if (!result) {
				return false;
			}
		}
		return true;
		
	}
}
