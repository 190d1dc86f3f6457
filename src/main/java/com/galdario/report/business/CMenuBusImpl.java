/*
 * Builds the header layout of a table's row or column menu as a CMenuInfo and writes each node's
 * computed x/y cell coordinates back through the node DAO. The DAO comes from the inherited
 * facade. initMenuBus fixes the table, the orientation ("row" or "col") and the cell width, and
 * clears the shared maps and sets. createMenuInfo must follow it, because every step reads
 * indexStr and the sets filled by earlier steps. The steps load nodes, link children to parents
 * from the leaves up, set depths and sort codes from the roots down, and give each leaf a column
 * index. Each ancestor then collects its leaves' indexes as its own x set, and depths become y
 * sets; row menus swap the two axes. The second createMenuInfo overload only reloads the node list
 * for one sheet and computes nothing.
 */
package com.galdario.report.business;

import com.galdario.report.domain.CMenuInfo;
import com.galdario.report.domain.CNodeInfo;
import com.galdario.report.domain.CTableInfo;
import com.galdario.report.domain.NodeArrayInfo;
import com.galdario.report.exception.NullException;
import com.galdario.report.facade.CDaoFacadeSupportImpl;
import com.galdario.report.face.business.ICMenuBus;
import com.galdario.report.face.dao.ICNodeDAO;
import com.galdario.report.face.facade.ICDaoFacade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CMenuBusImpl extends CDaoFacadeSupportImpl implements ICMenuBus {	
	
	public static String INDEXCOL="col";
	public static String INDEXROW="row";
	public static String COLTABLE="CT_COLNODE";
	public static String ROWTABLE="CT_ROWNODE";
	
	private String tableId = null;
	private int cellWidth = 0;
	private String indexStr = null;
	private CMenuInfo info;
	private Map allNodeMap = new HashMap();

	private List nodeList = new ArrayList();

	private Set rootSet = new HashSet();

	private Set parentSet = new HashSet();

	private Set leafSet = new HashSet();
	
	/**
	 * @return Returns the tableId.
	 */
	public String getTableId() {
		return tableId;
	}
	/**
	 * @param tableId The tableId to set.
	 */
	public void setTableId(String tableId) {
		this.tableId = tableId;
	}
	/**
	 * @return Returns the cellWidth.
	 */
	public int getCellWidth() {
		return cellWidth;
	}
	/**
	 * @param cellWidth The cellWidth to set.
	 */
	public void setCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
	}
	/**
	 * @return Returns the indexStr.
	 */
	public String getIndexStr() {
		return indexStr;
	}
	/**
	 * @param indexStr The indexStr to set.
	 */
	public void setIndexStr(String indexStr) {
		this.indexStr = indexStr;
	}
	
	/**
	 * Any indexStr other than "row" takes the column cell width. The reset is needed because the
	 * sets are fields that createTopLeafNode and the later steps only add to.
	 */
	public void initMenuBus(CTableInfo info,String indexStr){
		this.tableId = info.getTableId();
		this.indexStr=indexStr;
		if (INDEXROW.equals(indexStr)){
			this.cellWidth = info.getRowCellWidth();
		}else {
			this.cellWidth = info.getColCellWidth();
		}
		allNodeMap.clear();
		nodeList = new ArrayList();
		rootSet.clear();
		parentSet.clear();
		leafSet.clear();
	}
	
	public CMenuInfo createMenuInfo() throws NullException {

		// A fresh info object per call; the steps below fill its counts and lists.
		info = new CMenuInfo(cellWidth);

		this.createNodeMap(tableId );

		this.createTopLeafNode();

		this.createNodeColSpan();

		this.createNodeRowSpan();

		this.createleafNodeList();

		this.createXYAxisSet();
		
		this.createXYAxisStr();
		// 若是行表，需要将单元格序号和行列序号对换
		if (INDEXROW.equals(this.indexStr)){
			this.changeColToRow();
		}
		
		this.updateXYAxisStr();

		this.createRowColList();

		return info;
	}

	/**
	 * Throws NullException through createDataTableName when indexStr is null or empty.
	 */
	private void createNodeMap(String tableId) throws NullException{	
		ICDaoFacade daoFacade = this.getcDaoFacade();
		ICNodeDAO nodeDao = daoFacade.getNodeDao();
		
		String tableName= this.createDataTableName(indexStr);
		nodeList = nodeDao.getNodeListNoXY(tableId, tableName);
		
		info.setNodeList(nodeList);
		
		Iterator it = nodeList.iterator();
		while (it.hasNext()) {
			CNodeInfo info = (CNodeInfo) it.next();
			allNodeMap.put(info.getNodeId(), info);
		}
	}

	private void createTopLeafNode() throws NullException{
		ICDaoFacade daoFacade = this.getcDaoFacade();
		ICNodeDAO nodeDao = daoFacade.getNodeDao();
		
		String tableName= this.createDataTableName(indexStr);
		//根节点
		List rootIdList = nodeDao.getRootIdList(tableId, tableName);
		rootSet.addAll(rootIdList);
		Iterator itroot = rootSet.iterator();
		while (itroot.hasNext()) {
			String rootId = (String) itroot.next();
			// Every root and leaf id returned by the DAO must also be in the loaded node list, or
			// the map lookup yields null and the next call fails.
			CNodeInfo rootNodeInfo = (CNodeInfo) allNodeMap.get(rootId);
			rootNodeInfo.setSortCode(this.getSortCode(null, rootNodeInfo.getSorder()));
			rootNodeInfo.setfNodeInfo(null);
		}
		//叶子节点
		List leafIdList= nodeDao.getLeafIdList(tableId, tableName);
		leafSet.addAll(leafIdList);
		Iterator itleaf = leafSet.iterator();
		while (itleaf.hasNext()) {
			String leafId = (String) itleaf.next();
			CNodeInfo leafNodeInfo = (CNodeInfo) allNodeMap.get(leafId);
			leafNodeInfo.setLeaf(true);
		}
		info.setColCount(leafSet.size());
	}

	private void createNodeColSpan() {
		// 垂直方向上，由叶子节点开始，逐层（由下往上递归）获取同父节点的子节点列表
		Set currentGradeSet = new HashSet(); // 当前层级节点编号列表
		Set currentParentSet = new HashSet(); // 当前层级父节点编号列表
		currentGradeSet.addAll(leafSet); // 当前层级节点编号列表初始值为同层数值最大的叶子节点的列表
		// 只要现层级编号列表的值存在（层层递归上去，最高层--即根节点层的下一层没有节点值）继续执行
		while (currentGradeSet.size() > 0) {
			Iterator it1 = currentGradeSet.iterator();
			while (it1.hasNext()) {

				String nodeId = (String) it1.next();
				CNodeInfo cnode = (CNodeInfo) allNodeMap.get(nodeId);
				String fnodeId = cnode.getFnodeId();
				// Leaf flags come only from the DAO's leaf id list set in createTopLeafNode; other
				// nodes keep whatever span the DAO loaded.
				if (cnode.isLeaf()) {
					// 叶子节点的垂直跨度设置为1
					cnode.setColSpan(1);
				}
				CNodeInfo fnode = (CNodeInfo) allNodeMap.get(fnodeId);
				if (fnode != null) {
					// 将本节点加入其父节点的子节点列表
					List childList = fnode.getChildNodeList();
					// Each pass adds the node to its parent's child list and sets the upward link
					// that createXYAxisSet later follows.
					childList.add(cnode);
					// 指向父节点
					cnode.setfNodeInfo(fnode);
					// Unlike a wait-for-all-children scheme, the parent goes straight into the
					// next pass.
					currentParentSet.add(fnode.getNodeId());
				}
			}
			
			// One header row is counted per upward pass; createNodeRowSpan and createXYAxisSet
			// rely on this count.
			info.setRowCount(info.getRowCount()+1);
			currentGradeSet.clear();
			if (currentParentSet.size() > 0) {
				currentGradeSet.addAll(currentParentSet); // 当前层级节点编号列表指向父节点列表
				currentParentSet.clear();
			}
		}
	}

	private void createNodeRowSpan() {
		// 水平方向 由根开始，逐层（由上往下递归），获取子节点
		Set currentGradeSet = new HashSet(); // 当前层级节点编号列表
		Set currentChildSet = new HashSet(); // 下一层级子节点编号列表

		currentGradeSet.addAll(rootSet);

		// 从第一层开始逐层处理，同层节点排序后再处理下一层
		int rowCount = info.getRowCount();
		// Walks down from the roots for rowCount levels, so a node's depth is its 1-based line
		// from the top.
		for (int curLine = 1; curLine <= rowCount; curLine++) {
			List currentRowArray = new ArrayList();
			Iterator it1 = currentGradeSet.iterator();
			while (it1.hasNext()) {
				String nodeId = (String) it1.next();
				CNodeInfo cnode = (CNodeInfo) allNodeMap.get(nodeId);
				cnode.getChildSet();
				String sortCode = cnode.getSortCode();
				cnode.setDepth(curLine);
				if (cnode.getChildNodeList().size() > 0) {
					// 对于非中间叶子节点，更新其子节点的sortcode、若存在，加入当前层级节点列表中
					List childNodeList = cnode.getChildNodeList();
					Iterator it3 = childNodeList.iterator();
					while (it3.hasNext()) {
						// 计算子节点的编码sortcode，父节点的编码加上子节点在父节点中的次序号
						CNodeInfo it3Node = (CNodeInfo) it3.next();
						// A child's sort code is its parent's code plus its own three-digit order,
						// e.g. "001" and sorder 3 give "001003".
						it3Node.setSortCode(this.getSortCode(sortCode, it3Node.getSorder()));
						// 将子节点加入到下一层级的节点列表中
						currentChildSet.add(it3Node.getNodeId());
					}
				}
				currentRowArray.add(cnode);
			}
			Collections.sort(currentRowArray);
			currentGradeSet.clear();
			if (currentChildSet.size() > 0) {
				currentGradeSet.addAll(currentChildSet);
				currentChildSet.clear();
			}
		}

	}

	private void createleafNodeList() {
		List nodeList = new ArrayList();
		Iterator it = leafSet.iterator();
		while (it.hasNext()) {
			String nodeId = (String) it.next();
			CNodeInfo info = (CNodeInfo) allNodeMap.get(nodeId);
			nodeList.add(info);
		}
		Collections.sort(nodeList);
		info.getLeafNodeList().addAll(nodeList);
	}

	/**
	 * Leaves are taken in the sorted order from createleafNodeList, so the 0-based cellIndex is
	 * the leaf's column position.
	 */
	private void createXYAxisSet() {
		
		int cellIndex = 0;
		int menuRowCount=info.getRowCount();
		List leafNodeList= info.getLeafNodeList();
		Iterator it = leafNodeList.iterator();
		while (it.hasNext()) {
			CNodeInfo leafNodeInfo = (CNodeInfo) it.next();
			TreeSet xAxisSet=  leafNodeInfo.getxAxisSet();
			TreeSet yAxisSet= leafNodeInfo.getyAxisSet();
			xAxisSet.add(cellIndex);
			int nodeDepth=leafNodeInfo.getDepth();
			//叶子节点填充y坐标
			if (nodeDepth!=menuRowCount){
				for (int i=nodeDepth; i<=menuRowCount; i++){
					yAxisSet.add(i-1);
				}
			}else {
				yAxisSet.add(nodeDepth-1);
			}
			//上级非叶子节点填充x,y坐标
			CNodeInfo fNodeInfo= leafNodeInfo.getfNodeInfo();
			// Each ancestor gains this leaf's column and its own row, so a parent's x set lists
			// the columns of all leaves under it.
			while (fNodeInfo!=null){
				TreeSet fxAxisSet=  fNodeInfo.getxAxisSet();
				TreeSet fyAxisSet= fNodeInfo.getyAxisSet();
				int fnodeDepth = fNodeInfo.getDepth();
				fxAxisSet.add(cellIndex);
				fyAxisSet.add(fnodeDepth-1);
				fNodeInfo=fNodeInfo.getfNodeInfo();
			}
			cellIndex = cellIndex +1;
		}
	}

	/**
	 * TreeSet iterates in ascending order, so x {0,1,2} becomes "[0][1][2]"; a node with an empty
	 * set gets an empty string.
	 */
	private void createXYAxisStr() {
		
		Iterator it = nodeList.iterator();
		while (it.hasNext()) {
			CNodeInfo nInfo = (CNodeInfo) it.next();
			//填充X坐标字符串
			StringBuffer sbx= new StringBuffer();
			Iterator itcell =nInfo.getxAxisSet().iterator();
			while (itcell.hasNext()){
				Integer cell = (Integer)itcell.next();
				sbx.append("["+cell+"]");
			}
			//填充Y坐标字符串
			StringBuffer sby= new StringBuffer();
			itcell =nInfo.getyAxisSet().iterator();
			while (itcell.hasNext()){
				Integer cell = (Integer)itcell.next();
				sby.append("["+cell+"]");
			}
			nInfo.setxAxisStr(sbx.toString());
			nInfo.setyAxisStr(sby.toString());
		}
		
	}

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
	
	
	/**
	 * Maps "row" and "col" to their node tables; any other non-empty value gives null.
	 */
	private String createDataTableName(String indexStr) throws NullException{
		if (indexStr==null || "".equals(indexStr)){
			throw new NullException("行列标识字符串为空");
		}
		if (INDEXROW.equals(indexStr)){
			return ROWTABLE;
		} else if (INDEXCOL.equals(indexStr)){
			return COLTABLE;
		}else return null;
	}
	/**
	 * 生成行表(对于行表，行下标和列下标、单元格行数和列数需要对换)
     * 将列的单元格序号和行列序号对换
	 *
	 */
	private void changeColToRow(){
		// Swaps spans, coordinate strings and coordinate sets on every node, then swaps the menu's
		// row and column counts, so a tree built as columns is laid out as rows.
		Iterator it = nodeList.iterator();
		while (it.hasNext()) {
			CNodeInfo nInfo = (CNodeInfo) it.next();
			int colspan = nInfo.getColSpan();
			int rowspan = nInfo.getRowSpan();
			String xaxis = nInfo.getxAxisStr();
			String yaxis = nInfo.getyAxisStr();
			TreeSet xAxisSet = nInfo.getxAxisSet();
			TreeSet yAxisSet= nInfo.getyAxisSet();
			
			// createRowColList later recomputes both spans from the swapped sets, so the final
			// spans follow the sets.
			nInfo.setColSpan(rowspan);
			nInfo.setRowSpan(colspan);
			
			nInfo.setxAxisStr(yaxis);
			nInfo.setyAxisStr(xaxis);
			nInfo.setxAxisSet(yAxisSet);
			nInfo.setyAxisSet(xAxisSet);
		}
		int colCount=info.getColCount();
		int rowCount= info.getRowCount();
		info.setColCount(rowCount);
		info.setRowCount(colCount);
	}
	/**
	 * 表头的行集合(按y坐标)和列集合(按x坐标)，按序号排列；节点的跨度为其坐标数，
	 * 行集合中节点只放在其第一行并可见
	 */
	private void createRowColList() {
		Iterator it = nodeList.iterator();
		while (it.hasNext()) {
			CNodeInfo nInfo = (CNodeInfo) it.next();
			// A node spans as many cells as it has coordinates on each axis; with cellWidth 80 and
			// x {2,3}, colSpan is 2 and rowWidth is 160.
			nInfo.setColSpan(nInfo.getxAxisSet().size());
			nInfo.setRowSpan(nInfo.getyAxisSet().size());
			nInfo.setRowWidth(cellWidth * nInfo.getColSpan());
			nInfo.setVisible(true);
		}
		// Orders NodeArrayInfo entries by their numeric index.
		Comparator byIndex = new Comparator() {
			public int compare(Object a, Object b) {
				return ((NodeArrayInfo) a).getIndex() - ((NodeArrayInfo) b).getIndex();
			}
		};
		ArrayList rowList = new ArrayList(info.getAxisNodeList(INDEXROW));
		Collections.sort(rowList, byIndex);
		for (Iterator rit = rowList.iterator(); rit.hasNext();) {
			NodeArrayInfo naInfo = (NodeArrayInfo) rit.next();
			for (Iterator nit = naInfo.getNodeList().iterator(); nit.hasNext();) {
				// Keeps a node only in the row equal to the smallest y in its set, so a cell
				// spanning rows 1 to 3 appears once, in row 1. Every node in these rows needs a
				// non-empty y set, because TreeSet.first throws on an empty set.
				if (!((CNodeInfo) nit.next()).getyAxisSet().first().toString().equals(String.valueOf(naInfo.getIndex())))
					nit.remove();
			}
			Collections.sort(naInfo.getNodeList());
		}
		info.setRowList(rowList);
		ArrayList colList = new ArrayList(info.getAxisNodeList(INDEXCOL));
		Collections.sort(colList, byIndex);
		info.setColList(colList);
	}

	private void updateXYAxisStr() throws NullException{
		ICDaoFacade daoFacade = this.getcDaoFacade();
		ICNodeDAO nodeDao = daoFacade.getNodeDao();
		
		String tableName= this.createDataTableName(indexStr);
		// Persists the coordinates of every loaded node to the table chosen by indexStr; for row
		// menus these are the swapped values.
		nodeDao.updateXYAxisList(nodeList, tableName);
	}

	

	/**
	 * Sets tableId and indexStr and builds a new info from getNodeList for the table's current
	 * sheet. It leaves cellWidth and the sets as they were and computes no spans or coordinates.
	 */
	public CMenuInfo createMenuInfo(CTableInfo tableInfo, String indexStr)
			throws NullException {
		this.tableId = tableInfo.getTableId();
		this.indexStr = indexStr;
		
		info = new CMenuInfo();
		String cursheet = tableInfo.getCursheet();
		ICDaoFacade daoFacade = this.getcDaoFacade();
		ICNodeDAO nodeDao = daoFacade.getNodeDao();
		
		String tableName= this.createDataTableName(indexStr);
		nodeList = nodeDao.getNodeList(tableId, tableName, cursheet);
		
		info.setNodeList(nodeList);
		
		return info;
	}

	

}
