/*
 * Builds the column-header layout of one table as a ColMenuInfo from a flat list of column nodes
 * read through CColNodeDAO. createColMenuInfo runs the steps in a fixed order, and each step reads
 * what the earlier ones left in the shared fields: the node map and list, the root, parent and
 * leaf id sets, and the info object under construction. Nodes are first classified, then walked
 * from the leaves up to sum spans and count header rows. They are then walked from the roots down
 * to set sort codes and row spans, and finally gathered into sorted leaf and leaf-to-root column
 * lists. Nothing clears these fields, so a second call on the same instance starts from the sets
 * the first call filled.
 */
package com.galdario.report.business;

import com.galdario.report.dao.CColNodeDAO;
import com.galdario.report.domain.ColMenuInfo;
import com.galdario.report.domain.ColNodeInfo;
import com.galdario.report.domain.NodeArrayInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CColMenuBus {

	public static String INDEXSTR="col";
	/**
	 * Maps each loaded node id to its ColNodeInfo; every upward walk stops when a parent id misses
	 * this map.
	 */
	private Map allNodeMap = new HashMap();

	private List nodeList = new ArrayList();
	// 根节点
	private Set rootSet = new HashSet();
	// 父节点
	private Set parentSet = new HashSet();
	// 叶子节点
	private Set leafSet = new HashSet();

	private ColMenuInfo info;

	private String tableId = null;

	private int colCellWidth = 0;

	/**
	 * cellWidth is the pixel width of one leaf column; every width computed later is a multiple of
	 * it.
	 */
	public CColMenuBus(String tableId, int cellWidth) {
		this.tableId = tableId;
		this.colCellWidth = cellWidth;
	}

	public ColMenuInfo createColMenuInfo() {

		// info must exist before the steps below, because createTopLeafNode writes colCount into
		// it and the span passes write rowCount and the row list.
		info = new ColMenuInfo(colCellWidth);

		createNodeMap(tableId);

		createTopLeafNode();

		createNodeColSpan();

		createNodeRowSpan();

		createleafNodeList();

		createColList();

		return info;
	}

	/**
	 * 从数据库读取菜单节点列表，并放入hashmap中
	 * @param tableId
	 */
	private void createNodeMap(String tableId) {
		CColNodeDAO colNodeDao = new CColNodeDAO();
		nodeList = colNodeDao.getColNodeList(tableId);
		Iterator it = nodeList.iterator();
		while (it.hasNext()) {
			ColNodeInfo info = (ColNodeInfo) it.next();
			allNodeMap.put(info.getNodeId(), info);
		}
	}

	/**
	 * 创建顶层根节点、中间父节点、叶子节点的列表
	 */
	private void createTopLeafNode() {
		Iterator it = nodeList.iterator();
		while (it.hasNext()) {
			ColNodeInfo info = (ColNodeInfo) it.next();
			// A node whose parent id equals the table id is a top-level header cell; its sort code
			// is just its own three-digit order, e.g. sorder 2 gives "002".
			if (info.getFnodeId().equals(info.getTableId())) {
				rootSet.add(info.getNodeId());
				info.setSortCode(this.getSortCode(null, info.getSorder()));
			} else {
				// parentSet ends up holding every id that some non-root node names as its parent,
				// so any node absent from it has no children.
				parentSet.add(info.getFnodeId());
			}
		}

		it = nodeList.iterator();
		while (it.hasNext()) {
			ColNodeInfo info = (ColNodeInfo) it.next();
			if (!parentSet.contains(info.getNodeId())) {
				leafSet.add(info.getNodeId());
			}
		}
		// The header has one column per leaf.
		info.setColCount(leafSet.size());
	}

	/**
	 * 垂直方向上，由叶子节点开始，逐层（由下往上递归）获取同父节点的子节点列表；
	 * 更新当前父节点的子节点列表；
	 * 更新当前父节点的子节点最大宽度；
	 * 更新父节点的垂直跨度
	 */
	private void createNodeColSpan() {
		// 由叶子节点开始，逐层（由下往上递归），获取同父节点的子节点列表
		Set currentGradeSet = new HashSet(); // 当前层级节点编号列表
		Set currentParentSet = new HashSet(); // 当前层级父节点编号列表
		currentGradeSet.addAll(leafSet); // 当前层级节点编号列表初始值为同层数值最大的叶子节点的列表
		// 只要现层级编号列表的值存在（层层递归上去，最高层--即根节点层的下一层没有节点值）继续执行
		while (currentGradeSet.size() > 0) {
			Iterator it1 = currentGradeSet.iterator();
			while (it1.hasNext()) {

				String nodeId = (String) it1.next();
				ColNodeInfo cnode = (ColNodeInfo) allNodeMap.get(nodeId);
				String fnodeId = cnode.getFnodeId();
				// Parents reach this loop only after their children have added their spans, so
				// only leaves need the fixed span of 1.
				if (parentSet.contains(nodeId)) {
					cnode.setLeaf(false);
				} else {
					// 叶子节点的垂直跨度设置为1
					cnode.setColSpan(1);			
					cnode.setRowWidth(info.getcellWidth());
					cnode.setLeaf(true);
				}
				ColNodeInfo fnode = (ColNodeInfo) allNodeMap.get(fnodeId);
				// The lookup of a top-level node's parent id (the table id) finds nothing unless
				// some node has that id, so the climb ends at the roots.
				if (fnode != null) {
					// 将本节点加入其父节点的子节点列表
					fnode.getChildSet().add(nodeId);
					// 将本节点的垂直跨度值累加到父节点上
					fnode.setColSpan(fnode.getColSpan() + cnode.getColSpan());
					// Width grows by one cell per spanned column; with cellWidth 80, children
					// spanning 1 and 2 columns give the parent colSpan 3 and rowWidth 240.
					fnode.setRowWidth(fnode.getRowWidth() + info.getcellWidth()*cnode.getColSpan());
					// countChildren recounts the whole node list, so a parent moves up only after
					// its last child is added; this keeps its colSpan complete before it adds
					// itself to its own parent.
					if (fnode.getChildSet().size() == countChildren(fnodeId)) {
						currentParentSet.add(fnode.getNodeId());
					}
				}
			}
			
			// One header row is counted per pass, so rowCount ends as the number of levels climbed
			// from the leaves to the roots.
			info.setRowCount(info.getRowCount()+1);
			currentGradeSet.clear();
			if (currentParentSet.size() > 0) {
				currentGradeSet.addAll(currentParentSet); // 当前层级节点编号列表指向父节点列表
				currentParentSet.clear();
			}
		}
	}

	/**
	 * 水平方向上，由根节点开始，逐层（由上往下递归）获取子节点列表；
	 * 获取子节点列表；
	 * 更新叶子节点的垂直跨度；
	 * 在逐层递归上级节点的垂直跨度
	 */
	private void createNodeRowSpan() {
		// 由根开始，逐层（由上往下递归），获取子节点
		Set currentGradeSet = new HashSet(); // 当前层级节点编号列表
		Set currentChildSet = new HashSet(); // 下一层级子节点编号列表

		currentGradeSet.addAll(rootSet);

		// 从第一层开始逐层处理，同层节点排序后再处理下一层
		int rowCount = info.getRowCount();
		for (int curLine = 1; curLine <= rowCount; curLine++) {
			List currentRowArray = new ArrayList();
			Iterator it1 = currentGradeSet.iterator();
			while (it1.hasNext()) {
				String nodeId = (String) it1.next();
				ColNodeInfo cnode = (ColNodeInfo) allNodeMap.get(nodeId);
				Set childNodeSet = cnode.getChildSet();
				String sortCode = cnode.getSortCode();
				if (childNodeSet.size() > 0) {
					// 非叶子节点垂直跨度设置为1
					cnode.setRowSpan(1);
					// 对于非中间叶子节点，更新其子节点的sortcode、若存在，加入当前层级节点列表中
					Iterator it2 = childNodeSet.iterator();
					while (it2.hasNext()) {
						// 计算子节点的编码sortcode，父节点的编码加上子节点在父节点中的次序号
						String it2NodeId = (String) it2.next();
						ColNodeInfo it2Node = (ColNodeInfo) allNodeMap.get(it2NodeId);
						it2Node.setSortCode(this.getSortCode(sortCode, it2Node.getSorder()));
						// 将子节点加入到下一层级的节点列表中
						currentChildSet.add(it2Node.getNodeId());
					}
				} else {
					// 对叶子节点，更新其垂直跨度=总行数-当前行号+1
					int temprow = rowCount - curLine + 1;
					cnode.setRowSpan(temprow);
				}
				currentRowArray.add(cnode);
			}
			// Each row is ordered by ColNodeInfo's own compareTo before it is stored as a
			// NodeArrayInfo numbered from 1.
			Collections.sort(currentRowArray);
			// 对应的是某层级上的同父节点的叶子节点列表
			NodeArrayInfo rowNodeArray = new NodeArrayInfo(curLine,INDEXSTR);
			rowNodeArray.setNodeList(currentRowArray);
			info.getRowList().add(rowNodeArray);
			
			currentGradeSet.clear();
			if (currentChildSet.size() > 0) {
				currentGradeSet.addAll(currentChildSet);
				currentChildSet.clear();
			}
		}

	}

	/**
	 * Counts the nodes in the full list whose parent id equals fnodeId, by a linear scan on each
	 * call.
	 */
	private int countChildren(String fnodeId) {
		int count = 0;
		Iterator it = nodeList.iterator();
		while (it.hasNext()) {
			if (fnodeId.equals(((ColNodeInfo) it.next()).getFnodeId())) {
				count++;
			}
		}
		return count;
	}

	private void createleafNodeList() {
		// This local list is separate from the nodeList field; the field still holds every node.
		List nodeList = new ArrayList();
		Iterator it = leafSet.iterator();
		while (it.hasNext()) {
			String nodeId = (String) it.next();
			ColNodeInfo info = (ColNodeInfo) allNodeMap.get(nodeId);
			nodeList.add(info);
		}
		Collections.sort(nodeList);
		info.getLeafNodeList().addAll(nodeList);
	}

	

	/**
	 * 建立从某个叶子节点到根节点的列表,索引为列下标
	 */
	private void createColList() {
		int curColIndex = 0;
		Iterator it = info.getLeafNodeList().iterator();
		while (it.hasNext()) {
			List currentColArray = new ArrayList();
			curColIndex ++;
			ColNodeInfo cinfo = (ColNodeInfo) it.next();
			// Follows parent ids from the leaf until the map has no entry, so each list holds one
			// leaf and all of its ancestors.
			while (cinfo != null) {
				currentColArray.add(cinfo);
				cinfo = (ColNodeInfo) allNodeMap.get(cinfo.getFnodeId());
			}
			Collections.sort(currentColArray);
			NodeArrayInfo colNodeArray = new NodeArrayInfo(curColIndex,INDEXSTR);
			colNodeArray.setNodeList(currentColArray);
			info.getColList().add(colNodeArray);
		}
	}

	/**
	 * Appends the child's order to the parent's code, padded to three digits: parent "001" and
	 * sorder 12 give "001012". A null or empty parent code yields only the padded order.
	 */
	private String getSortCode(String mySortCode, int childIndex) {
		StringBuffer scode = new StringBuffer();
		if (mySortCode != null && !"".equals(mySortCode)) {
			scode.append(mySortCode);
		}
		if (childIndex < 10) {
			scode.append("00").append(childIndex);
		} else if (childIndex < 100) {
			scode.append("0").append(childIndex);
		}
		return scode.toString();
	}

	

}
