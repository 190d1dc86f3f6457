/*
 * Builds the row-axis layout of a report table from the row nodes of one table id. It loads the
 * nodes into a list and an id-keyed map, then classifies roots, parents and leaves. It walks
 * upward from the leaves to get row spans and the column count, then downward from the roots to
 * get column spans, widths and sort codes. Last it emits the sorted leaves and one array of nodes
 * per row into a RowMenuInfo. Each step reads the fields the earlier steps filled, so the calls in
 * createRowMenuInfo must keep their order.
 */
package com.galdario.report.business;

import com.galdario.report.dao.CRowNodeDAO;
import com.galdario.report.domain.NodeArrayInfo;
import com.galdario.report.domain.RowMenuInfo;
import com.galdario.report.domain.RowNodeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CRowMenuBus {
	
	/**
	 * Index label passed to every NodeArrayInfo built here, for both column arrays and row arrays.
	 */
	public static String INDEXSTR="row";
	
	private RowMenuInfo info;
	
	private String tableId=null;
	
	/**
	 * Width of one cell; a node's rowWidth is this value times its column span.
	 */
	private int rowCellWidth=0;
	
	/**
	 * <p>指标ID与实例的MAP集合</p>
	 */
	private Map allNodeMap = new HashMap();
	
	/**
	 * <p>所有节点</p>
	 */
	private List nodeList = new ArrayList();
	
	/**
	 * <p>行节点的根节点</p>
	 */
	private Set rootSet = new HashSet();
	
	/**
	 * <p>父节点的集合</p>
	 */
	private Set parentSet = new HashSet();
	
	/**
	 * <p>叶子节点的集合</p>
	 */
	private Set leafSet = new HashSet();
	
	public CRowMenuBus(String tableId,int rowCellWidth){
		this.tableId=tableId;
		this.rowCellWidth=rowCellWidth;
	}
	
	/**
	 * The order matters: createNodeRowSpan fills the child sets and colCount that
	 * createNodeColSpan reads, and createRowList walks the leaf list built just before it.
	 */
	public RowMenuInfo createRowMenuInfo(){
		info=new RowMenuInfo(this.rowCellWidth);
		
		this.createNodeMap(tableId);
		this.createTopLeafNode();
		this.createNodeRowSpan();
		this.createNodeColSpan();
		this.createleafNodeList();
		this.createRowList();
		
		return info;
	}
	
	/**
	 * <p>创建MAP</p>
	 */
	private void createNodeMap(String tableId) {
		CRowNodeDAO rowNodeDao=new CRowNodeDAO();
		nodeList = rowNodeDao.getRowNodeList(tableId);
		Iterator it = nodeList.iterator();
		while (it.hasNext()) {
			RowNodeInfo nodeInfo = (RowNodeInfo) it.next();
			// A repeated node id overwrites the earlier map entry but stays twice in nodeList.
			allNodeMap.put(nodeInfo.getNodeId(), nodeInfo);
		}
	}
	
	/**
	 * <p>创建根节点,父节点,叶子节点的集合</p>
	 * <p>此步骤获得行总数(RowCount)</p>
	 * <p>此步骤为根节点设置索引编码(sortCode)</p>
	 */
	private void createTopLeafNode(){
		Iterator it = nodeList.iterator();
		while (it.hasNext()) {
			RowNodeInfo nodeInfo = (RowNodeInfo) it.next();
			// A node whose father id equals the table id is a root; roots get a sort code from
			// their own sorder alone, and children derive theirs from it later.
			if(nodeInfo.getFnodeId().equals(nodeInfo.getTableId())){
				rootSet.add(nodeInfo.getNodeId());
				nodeInfo.setSortCode(this.getSortCode(null,nodeInfo.getSorder()));
			}else{
				// Every father id referenced by some node counts as a parent.
				parentSet.add(nodeInfo.getFnodeId());
			}
		}
		
		it = nodeList.iterator();
		while (it.hasNext()) {
			RowNodeInfo nodeInfo = (RowNodeInfo) it.next();
			// A node that no other node names as father is a leaf, so the row count equals the
			// number of leaves.
			if(!this.parentSet.contains(nodeInfo.getNodeId())){
				leafSet.add(nodeInfo.getNodeId());
			}
		}
		
		info.setRowCount(leafSet.size());
		
	}
	
	/**
	 * <p>生成合并行信息</p>
	 * <p>自下向上得到行跨数(RowSpan)和列总数(ColCount)</p>
	 */
	private void createNodeRowSpan() {
		Set currentGradeSet=new HashSet();
		Set currentParentSet= new HashSet();
		currentGradeSet.addAll(leafSet);
		// Each pass handles one level, starting from the leaves and moving to the fathers of that
		// level, and stops when a level has no father in the map; the number of passes becomes
		// colCount, the longest leaf-to-root depth.
		while(currentGradeSet.size()>0){
			//首先设置自身的行跨和标记是否叶子节点，然后叶子节点把自身的行跨数累加到所有祖先节点上，叶子节点的行跨数为1
			Iterator nodeIt= currentGradeSet.iterator();
			while(nodeIt.hasNext()){
				String nodeId=(String)nodeIt.next();
				RowNodeInfo cnode=(RowNodeInfo)allNodeMap.get(nodeId);
				String fnodeId = cnode.getFnodeId();
				if (parentSet.contains(nodeId)) {
					cnode.setLeaf(false);
				} else {
					// A leaf spans one row; only leaves push their span upward, so a parent's span
					// ends up as the count of leaves beneath it.
					cnode.setRowSpan(1);
					cnode.setLeaf(true);
				}
				RowNodeInfo fnode = (RowNodeInfo) allNodeMap.get(fnodeId);
				if (fnode != null) {
					fnode.getChildSet().add(nodeId);
					if (!parentSet.contains(nodeId)) {
						// Adds the leaf's span to the father and every further ancestor until a
						// father id is missing from the map.
						for (RowNodeInfo anode = fnode; anode != null; anode = (RowNodeInfo) allNodeMap.get(anode.getFnodeId())) {
							anode.setRowSpan(anode.getRowSpan() + cnode.getRowSpan());
						}
					}
					// Collected as a set, so a father shared by several children is visited once
					// in the next pass.
					currentParentSet.add(fnode.getNodeId());
				}
			}
			//列的深度递加
			info.setColCount(info.getColCount()+1);
			//当前集合清空
			currentGradeSet.clear();
			//当前父集合有元素的话才付给当前集合，否则直接跳出循环
			if(currentParentSet.size()>0){
				currentGradeSet.addAll(currentParentSet);
				//然后父集合清空等待下一个循环的当前集合
				currentParentSet.clear();
			}
		}
	}
	
	/**
	 * Walks top-down from the roots, one column per level, and builds one column array per level.
	 * It relies on the child sets filled by createNodeRowSpan.
	 */
	private void createNodeColSpan(){
		Set currentGradeSet=new HashSet();
		Set currentChildSet= new HashSet();
		currentGradeSet.addAll(rootSet);
		int colCount=info.getColCount();
		for(int curCol=1;curCol<=colCount;curCol++){
			List currentRowArray=new ArrayList();
			Iterator nodeIt= currentGradeSet.iterator();
			while(nodeIt.hasNext()){
				String nodeId=(String)nodeIt.next();
				RowNodeInfo cnode=(RowNodeInfo)allNodeMap.get(nodeId);
				Set childNodeSet=cnode.getChildSet();
				String sortCode = cnode.getSortCode();
				if(childNodeSet.size()>0){
					// A node with children takes exactly one column, and its children go into the
					// next column.
					cnode.setColSpan(1);
					cnode.setRowWidth(info.getcellWidth());
					Iterator childIt=childNodeSet.iterator();
					while(childIt.hasNext()){
						String childNodeId=(String)childIt.next();
						RowNodeInfo childNode=(RowNodeInfo)allNodeMap.get(childNodeId);
						// A child's sort code is its parent's code followed by its own three-digit
						// sorder, so codes sort by tree path.
						childNode.setSortCode(this.getSortCode(sortCode,childNode.getSorder()));
						currentChildSet.add(childNode.getNodeId());
					}
				}else{
					// A leaf stretches to the last column; with colCount 3, a leaf at column 2
					// gets span 3-2+1=2 and twice the cell width.
					int temprow=colCount-curCol+1;
					cnode.setColSpan(temprow);
					cnode.setRowWidth(info.getcellWidth()*temprow);
				}
				currentRowArray.add(cnode);
			}
			// Sorted by RowNodeInfo's natural ordering.
			Collections.sort(currentRowArray);
			NodeArrayInfo colNodeArray=new NodeArrayInfo(curCol,INDEXSTR);
			colNodeArray.setNodeList(currentRowArray);
			info.getColList().add(colNodeArray);
			
			//当前集合清空
			currentGradeSet.clear();
			//当前子集合有元素的话才付给当前集合，否则当前集合为空
			if(currentChildSet.size()>0){
				currentGradeSet.addAll(currentChildSet);
				//然后子集合清空等待下一个循环的当前集合
				currentChildSet.clear();
			}
		}
	}
	
	
	private void createleafNodeList(){
		ArrayList nodeList=new ArrayList();
		Iterator it=leafSet.iterator();
		while(it.hasNext()){
			String nodeId=(String)it.next();
			RowNodeInfo nodeInfo=(RowNodeInfo)allNodeMap.get(nodeId);
			nodeList.add(nodeInfo);
		}
		// The leaves in this order define the order of the rows built by createRowList.
		Collections.sort(nodeList);
		info.getLeafNodeList().addAll(nodeList);
	}
	
	/**
	 * <p>创建实际的行对象集合</p>
	 */
	private void createRowList(){
		int colCount=info.getColCount();
		// Running totals reach colCount, so the array needs indices 0 to colCount.
		String[] colkey=new String[colCount+1];//存下标为0～colCount的标志
		int curRowIndex=0;
		Iterator it=info.getLeafNodeList().iterator();
		while(it.hasNext()){
			List currentRowArray=new ArrayList();
			curRowIndex++;
			RowNodeInfo rinfo=(RowNodeInfo)it.next();
			int curColGrade=0;
			while(rinfo!=null){
				// The running total of spans from the leaf upward gives a column position for each
				// node; a deepest leaf is at 1, its father at 2 and so on.
				curColGrade+=rinfo.getColSpan();
				String nodeId=rinfo.getNodeId();
				// Each row gets copies, so setting visibility on one row never changes the shared
				// map entries.
				RowNodeInfo rinfoClone=(RowNodeInfo)rinfo.clone();
				// A node is visible only when it differs from the node last recorded at the same
				// position. An ancestor shared by consecutive rows therefore shows once and acts
				// as a merged cell.
				if(!(colkey[curColGrade]!=null&&nodeId.equals(colkey[curColGrade]))){
					rinfoClone.setVisible(true);
					colkey[curColGrade]=nodeId;
				}
				currentRowArray.add(rinfoClone);
				rinfo=(RowNodeInfo)allNodeMap.get(rinfo.getFnodeId());
			}
			Collections.sort(currentRowArray);
			NodeArrayInfo rowNodeArray=new NodeArrayInfo(curRowIndex,INDEXSTR);
			rowNodeArray.setNodeList(currentRowArray);
			info.getRowList().add(rowNodeArray);
		}
	}
	
	/**
	 * Appends a zero-padded three-digit sorder to the given prefix, for example null and 3 give
	 * "003", and "003" and 12 give "003012". For 100 or more nothing is appended.
	 */
	private String getSortCode(String mySortCode, int childIndex) {
		StringBuffer scode = new StringBuffer();
		if (mySortCode != null || "null".equals(mySortCode)) {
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
