/*
 * Keeps the layout of one report table as two flat lists of header nodes, column headers and row
 * headers, each placed on a grid by a start cell (x, y) and an end cell, along with filter,
 * reporting-period and unit-scope settings. Grid edits such as inserting, deleting, merging and
 * cancelling cells shift or prune nodes by their coordinates. calLevel then rebuilds parent and
 * child links from geometry under two ROOT_NAME roots, while calLevelByID rebuilds them from each
 * node's stored parent id and detects ReportingPeriod markers. The calGloble* methods turn
 * comma-separated selections into quoted lists and reset the dept, kid and gid caches that the
 * callCal_* methods fill lazily through UNMKGDAO.
 */
package com.galdario.nrp.bean;

import com.galdario.dbutil.UUID;
import com.galdario.nrp.model.UNMKGDAO;
import com.galdario.util.StringHelper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public class NrpConfig implements Serializable {

	/**
	 * Static but not final. ROOT_NAME is the id and name of both root nodes, and calLevel and
	 * calLevelByID write it into top-level nodes as their parent id.
	 */
	public static String SESSION_NAME = "BKNRP_TABLE";
	public static String SESSION_BIND_NAME = "BKNRP_BIND_TABLE";
	public static String SESSION_CELL_NAME = "BKNRP_TABLE_CELL";
	public static String ROOT_NAME = "BK_ROOT";
	public static String CAL_BY_ROW = "ROW";
	public static String CAL_BY_COL = "COL";
	private ArrayList<TargetRelation> tr;
	private Hashtable<String, String> HisSub;
	/**
	 * Defaults to "save"; only its accessors read or write it here.
	 */
	private String savetype = "save";

	public String getSavetype() {
		return savetype;
	}

	public void setSavetype(String savetype) {
		this.savetype = savetype;
	}

	/**
	 * Every new config gets a random table id, which equals() compares, and two separate roots at
	 * (0,0) for columns and rows. Both roots carry the same ROOT_NAME id, so they differ only by
	 * the field that holds them.
	 */
	public NrpConfig() {
		rptableid = UUID.randomUUID().toString();
		rowRootNode = new Node();
		rowRootNode.setNodeid(ROOT_NAME);
		rowRootNode.setNodename(ROOT_NAME);
		rowRootNode.setXaxis(0);
		rowRootNode.setYaxis(0);

		colRootNode = new Node();
		colRootNode.setNodeid(ROOT_NAME);
		colRootNode.setNodename(ROOT_NAME);
		colRootNode.setXaxis(0);
		colRootNode.setYaxis(0);
	}

	/**
	 * Rebuilds both trees from coordinates alone. Every column node is first placed flat under the
	 * root. Then each pair is checked: nd1 becomes a child of nd when nd1's x span lies inside
	 * nd's and nd1 sits on a lower row. The list is sorted by x then y, so an inner container
	 * always comes after an outer one and the last match wins, which gives the nearest enclosing
	 * header. Example: A(0..3, y0), B(1..1, y1), C(1, y2): A takes B and C, then B takes C from A,
	 * giving A→B→C.
	 */
	public void calLevel() {

		// -------------------------列--------------------
		Collections.sort(colnodes, new SortByXY());
		// Clearing the root's children and each node's subNodes first keeps links from an earlier
		// build from piling up.
		this.colRootNode.setSubNodes(null);
		for (Node nd : colnodes) {
			nd.setFnode(colRootNode);
			nd.setFnodeid(ROOT_NAME);
			nd.setSubNodes(null);
			this.colRootNode.addNode(nd);
		}

		for (Node nd : colnodes) {
			int xaxis = nd.getXaxis();
			int yaxis = nd.getYaxis();
			int end_xaxis = nd.getEnd_xaxis();
			for (Node nd1 : colnodes) {
				int xaxis1 = nd1.getXaxis();
				int yaxis1 = nd1.getYaxis();
				int end_xaxis1 = nd1.getEnd_xaxis();
				if (xaxis1 >= xaxis && end_xaxis1 <= end_xaxis && yaxis1 > yaxis
						&& nd.getNodeid() != nd1.getNodeid()) {
					// The old parent is read before the reassignment so the node can be removed
					// from it; otherwise the node would stay listed under two parents.
					Node fnode = nd1.getFnode();
					nd1.setFnodeid(nd.getNodeid());
					nd1.setFnode(nd);
					nd.addNode(nd1);
					if (fnode != null) {
						fnode.removeNode(nd1);
					}
				}
			}
		}

		// -------------------------行--------------------
		Collections.sort(rownodes, new SortByYX());
		// The row part mirrors the column part with the axes swapped. Nodes are sorted by y then
		// x, and a node becomes the child of one whose y span contains it and that lies further
		// left.
		this.rowRootNode.setSubNodes(null);
		for (Node nd : rownodes) {
			nd.setFnode(rowRootNode);
			nd.setFnodeid(ROOT_NAME);
			nd.setSubNodes(null);
			this.rowRootNode.addNode(nd);
		}

		for (Node nd : rownodes) {
			int xaxis = nd.getXaxis();
			int yaxis = nd.getYaxis();
			int end_yaxis = nd.getEnd_yaxis();
			for (Node nd1 : rownodes) {
				int xaxis1 = nd1.getXaxis();
				int yaxis1 = nd1.getYaxis();
				int end_yaxis1 = nd1.getEnd_yaxis();
				if (yaxis1 >= yaxis && end_yaxis1 <= end_yaxis && xaxis1 > xaxis
						&& nd.getNodeid() != nd1.getNodeid()) {
					Node fnode = nd1.getFnode();
					nd1.setFnodeid(nd.getNodeid());
					nd1.setFnode(nd);
					nd.addNode(nd1);
					if (fnode != null) {
						fnode.removeNode(nd1);
					}
				}
			}
		}
	}

	/**
	 * Public flag that calLevelByID turns on. Only setNeedReportingPeriod or a direct write turns
	 * it off again.
	 */
	public boolean needReportingPeriod = false;
	private static String ReportingPeriod = ":ReportingPeriod";

	/**
	 * Links each node to its parent using the stored fnodeid instead of coordinates, keeping list
	 * order, and raises needReportingPeriod. Unlike calLevel, it does not clear existing child
	 * lists before adding.
	 */
	public void calLevelByID() {
		// A marker in out_filter or in any node's cal_formula, filterformula or filtersave sets
		// the flag. Once the flag is true, the !needReportingPeriod guard skips the remaining
		// string scans.
		if (!needReportingPeriod && getOut_filter() != null && getOut_filter().indexOf(ReportingPeriod) != -1) {
			needReportingPeriod = true;
		}
		// -------------------------列--------------------
		Node colrootnd = this.getColRootNode();
		for (Node nd : colnodes) {
			if (!needReportingPeriod && (nd.getCal_formula() != null && nd.getCal_formula().indexOf(ReportingPeriod) != -1
					|| nd.getFilterformula() != null
							&& nd.getFilterformula().indexOf(ReportingPeriod) != -1
					|| nd.getFiltersave() != null
							&& nd.getFiltersave().indexOf(ReportingPeriod) != -1)) {
				needReportingPeriod = true;
			}
			// The == test matches only when fnodeid is the ROOT_NAME string instance. A
			// value-equal copy goes to the id lookup below, and when no column node has that id it
			// reaches the root through the null branch.
			if (nd.getFnodeid() == ROOT_NAME) { // 父节点为根节点
				colrootnd.addNode(nd);
				nd.setFnode(colrootnd);
				nd.setFnodeid(ROOT_NAME);
			} else {
				// 查询父节点id对应的节点应用
				Node fnd = getColNodeByID(nd.getFnodeid());
				// A parent id that matches no column node makes the node top-level, and its
				// fnodeid is rewritten to ROOT_NAME to match.
				if (fnd == null) {
					colrootnd.addNode(nd);
					nd.setFnode(colrootnd);
					nd.setFnodeid(ROOT_NAME);
				} else {
					fnd.addNode(nd);
					nd.setFnode(fnd);
					nd.setFnodeid(fnd.getNodeid());
				}
			}
		}

		// -------------------------行--------------------
		Node rowrootnd = this.getRowRootNode();
		// Same linking for rows, looking parents up with getRowNodeByID.
		for (Node nd : rownodes) {
			if (!needReportingPeriod && (nd.getCal_formula() != null && nd.getCal_formula().indexOf(ReportingPeriod) != -1
					|| nd.getFilterformula() != null
							&& nd.getFilterformula().indexOf(ReportingPeriod) != -1
					|| nd.getFiltersave() != null
							&& nd.getFiltersave().indexOf(ReportingPeriod) != -1)) {
				needReportingPeriod = true;
			}
			if (nd.getFnodeid() == ROOT_NAME) { // 父节点为根节点
				rowrootnd.addNode(nd);
				nd.setFnode(rowrootnd);
				nd.setFnodeid(ROOT_NAME);
			} else {
				// 查询父节点id对应的节点应用
				Node fnd = getRowNodeByID(nd.getFnodeid());
				if (fnd == null) {
					rowrootnd.addNode(nd);
					nd.setFnode(rowrootnd);
					nd.setFnodeid(ROOT_NAME);
				} else {
					fnd.addNode(nd);
					nd.setFnode(fnd);
					nd.setFnodeid(fnd.getNodeid());
				}
			}
		}
	}

	// 增加列数量
	public void insertCol(int xaxis, int count) throws CloneNotSupportedException {
		// Opens count columns at xaxis in both lists. Nodes starting at or after xaxis move right,
		// and nodes that straddle xaxis only stretch their end. Example: inserting 2 at x=3 turns
		// 1..4 into 1..6 and 3..3 into 5..5; 0..1 is untouched.
		for (Node nd : colnodes) {
			int x = nd.getXaxis();
			int endx = nd.getEnd_xaxis();
			if (x >= xaxis) {
				nd.setXaxis(x + count);
				nd.setEnd_xaxis(endx + count);
			} else if (x < xaxis && xaxis <= endx) {
				nd.setXaxis(x);
				nd.setEnd_xaxis(endx + count);
			}
		}

		for (Node nd : rownodes) {
			int x = nd.getXaxis();
			int endx = nd.getEnd_xaxis();
			if (x >= xaxis) {
				nd.setXaxis(x + count);
				nd.setEnd_xaxis(endx + count);
			} else if (x < xaxis && xaxis <= endx) {
				nd.setXaxis(x);
				nd.setEnd_xaxis(endx + count);
			}
		}

		// The column offset moves with the grid when the insert is at or before it. For instance,
		// coffsetx 3 with an insert at 2 of 2 columns becomes 5.
		if (xaxis <= coffsetx) {
			coffsetx += count;
		}
	}

	/**
	 * Holding lists that collect nodes during a scan, so they can be removed afterwards without
	 * changing a list while iterating over it. deleteCol, deleteRow, cancleNode, MergeCells and
	 * UnmergeCells all share them, and entries stay between calls.
	 */
	ArrayList<Node> delcolnodes = new ArrayList<Node>();
	ArrayList<Node> delrownodes = new ArrayList<Node>();

	/**
	 * Removes every node whose start column falls in [xaxis, xaxis+count), then closes the gap.
	 * Example: deleting 2 at x=3 drops a node at 4, moves 5..5 to 3..3, shrinks 1..6 to 1..4 and
	 * shrinks 1..3 to 1..2.
	 */
	public void deleteCol(int xaxis, int count) throws CloneNotSupportedException {

		for (Node nd : colnodes) {
			int x = nd.getXaxis();
			int endx = nd.getEnd_xaxis();
			if (x >= xaxis && x < xaxis + count) { // 删除
				delcolnodes.add(nd);
			}
		}

		for (Node nd : delcolnodes) {
			colnodes.remove(nd);
		}

		for (Node nd : rownodes) {
			int x = nd.getXaxis();
			int endx = nd.getEnd_xaxis();
			if (x >= xaxis && x < xaxis + count) { // 删除
				delrownodes.add(nd);
			}
		}

		for (Node nd : delrownodes) {
			rownodes.remove(nd);
		}

		for (Node nd : colnodes) {
			int x = nd.getXaxis();
			int endx = nd.getEnd_xaxis();
			if (x >= xaxis + count) { // 后面节点左移
				nd.setXaxis(x - count);
				nd.setEnd_xaxis(endx - count);
			} else if (x < xaxis && xaxis <= endx) { // 跨删除区域
				// px is the overlap between the node's span and the deleted range, that is
				// min(count, endx-xaxis+1). For 1..3 with 2 columns deleted at 3, px = 3-3+1 = 1.
				int px = count;
				if (xaxis + count > endx) {
					px = endx - xaxis + 1;
				}
				System.out.println("px:" + px);
				nd.setEnd_xaxis(endx - px); // 按照endx位置对齐
			}
		}

		for (Node nd : rownodes) {
			int x = nd.getXaxis();
			int endx = nd.getEnd_xaxis();
			if (x >= xaxis + count) { // 后面节点左移
				nd.setXaxis(x - count);
				nd.setEnd_xaxis(endx - count);
			} else if (x < xaxis && xaxis <= endx) { // 跨删除区域
				int px = count;
				if (xaxis + count > endx) {
					px = endx - xaxis + 1;
				}
				System.out.println("px:" + px);
				nd.setEnd_xaxis(endx - px); // 按照endx位置对齐
			}

		}
		// Deleting at or before the column offset pulls it back by the full count.
		if (xaxis <= coffsetx) {
			coffsetx -= count;
		}
	}

	/**
	 * Collects the nodes in either list whose start cell is exactly (xaxis, yaxis) and hands each
	 * to its parent's removeNode together with the owning list. Each collected node needs a
	 * non-null parent, so a tree must have been built first. Returns true when either list had a
	 * match.
	 */
	public boolean cancleNode(int xaxis, int yaxis)
			throws CloneNotSupportedException {
		boolean cancleok = false;
		for (Node nd : colnodes) {
			if (nd.getXaxis() == xaxis && nd.getYaxis() == yaxis) {
				delcolnodes.add(nd);
				cancleok = true;
			}
		}

		for (Node nd : delcolnodes) {
			Node fnode = nd.getFnode();
			fnode.removeNode(nd, colnodes);
		}

		for (Node nd : rownodes) {
			if (nd.getXaxis() == xaxis && nd.getYaxis() == yaxis) {
				delrownodes.add(nd);
				cancleok = true;
			}
		}

		for (Node nd : delrownodes) {
			Node fnode = nd.getFnode();
			fnode.removeNode(nd, rownodes);
		}
		return cancleok;
	}

	/**
	 * Same as the coordinate version, but matches by id value. An id found in both lists is
	 * cancelled in both.
	 */
	public boolean cancleNode(String nodeid) throws CloneNotSupportedException {
		boolean cancleok = false;
		for (Node nd : colnodes) {
			if (nd.getNodeid().equals(nodeid)) {
				delcolnodes.add(nd);
				cancleok = true;
			}
		}

		for (Node nd : delcolnodes) {
			Node fnode = nd.getFnode();
			fnode.removeNode(nd, colnodes);
		}

		for (Node nd : rownodes) {
			if (nd.getNodeid().equals(nodeid)) {
				delrownodes.add(nd);
				cancleok = true;
			}
		}

		for (Node nd : delrownodes) {
			Node fnode = nd.getFnode();
			fnode.removeNode(nd, rownodes);
		}
		return cancleok;
	}

	/**
	 * Row counterpart of insertCol. When the insert is at or above coffsety, toptitleer is set to
	 * the increased coffsety.
	 */
	public void insertRow(int yaxis, int count) throws CloneNotSupportedException {
		for (Node nd : colnodes) {
			int y = nd.getYaxis();
			int endy = nd.getEnd_yaxis();
			if (y >= yaxis) {
				nd.setYaxis(y + count);
				nd.setEnd_yaxis(endy + count);
			} else if (y < yaxis && yaxis <= endy) {
				nd.setYaxis(y);
				nd.setEnd_yaxis(endy + count);
			}
		}

		for (Node nd : rownodes) {
			int y = nd.getYaxis();
			int endy = nd.getEnd_yaxis();
			if (y >= yaxis) {
				nd.setYaxis(y + count);
				nd.setEnd_yaxis(endy + count);
			} else if (y < yaxis && yaxis <= endy) {
				nd.setYaxis(y);
				nd.setEnd_yaxis(endy + count);
			}
		}
		// Example: with coffsety 2, inserting 3 rows at y=1 sets coffsety to 5 and toptitleer to
		// 5.
		if (yaxis <= coffsety) {
			setCoffsety(coffsety + count);
			setToptitleer(coffsety);
		}
	}

	/**
	 * Row counterpart of deleteCol, along y. Unlike insertRow, it changes only coffsety and leaves
	 * toptitleer as it was.
	 */
	public void deleteRow(int yaxis, int count) throws CloneNotSupportedException {

		for (Node nd : colnodes) {
			int y = nd.getYaxis();
			int endy = nd.getEnd_yaxis();
			if (y >= yaxis && y < yaxis + count) { // 删除
				delcolnodes.add(nd);
			}
		}

		for (Node nd : delcolnodes) {
			colnodes.remove(nd);
		}

		for (Node nd : rownodes) {
			int y = nd.getYaxis();
			int endy = nd.getEnd_yaxis();
			if (y >= yaxis && y < yaxis + count) { // 删除
				delrownodes.add(nd);
			}
		}

		for (Node nd : delrownodes) {
			rownodes.remove(nd);
		}

		for (Node nd : colnodes) {
			int y = nd.getYaxis();
			int endy = nd.getEnd_yaxis();
			if (y >= yaxis + count) { // 后面节点上移
				nd.setYaxis(y - count);
				nd.setEnd_yaxis(endy - count);
			} else if (y < yaxis && yaxis <= endy) { // 跨删除区域
				// py is the overlap with the deleted rows. For a node 0..4 with 3 rows deleted at
				// 3, py = 4-3+1 = 2, so it ends at 2.
				int py = count;
				if (yaxis + count > endy) {
					py = endy - yaxis + 1;
				}
				System.out.println("py:" + py);
				nd.setEnd_yaxis(endy - py); // 按照endy位置对齐
			}
		}

		for (Node nd : rownodes) {
			int y = nd.getYaxis();
			int endy = nd.getEnd_yaxis();
			if (y >= yaxis + count) { // 后面节点上移
				nd.setYaxis(y - count);
				nd.setEnd_yaxis(endy - count);
			} else if (y < yaxis && yaxis <= endy) { // 跨删除区域
				int py = count;
				if (yaxis + count > endy) {
					py = endy - yaxis + 1;
				}
				System.out.println("py:" + py);
				nd.setEnd_yaxis(endy - py); // 按照endy位置对齐
			}

		}
		if (yaxis <= coffsety) {
			coffsety -= count;
		}
	}

	/**
	 * The add* methods sort this list just before appending, and calLevel sorts it again.
	 */
	private ArrayList<Node> colnodes = new ArrayList<Node>();
	private Node rowRootNode;
	private Node colRootNode;

	/**
	 * Deduplicates by start cell: an existing node there keeps its identity and coordinates and
	 * only takes the new name and text. Callers should use the returned node, not the argument.
	 */
	public Node addColNode(Node node) throws CloneNotSupportedException {
		for (Node nd : colnodes) {
			if (nd.getXaxis() == node.getXaxis() && nd.getYaxis() == node.getYaxis()) {
				nd.setNodename(node.getNodename());
				nd.setNodetext(node.getNodetext());
				return nd;
			}
		}
		// The list is sorted before the append, so a new node always sits last until the next
		// sort. For instance, adding (0,0) to [(1,0),(2,0)] gives [(1,0),(2,0),(0,0)].
		Collections.sort(colnodes, new SortByXY());
		colnodes.add(node);
		return node;
	}

	/**
	 * Matches ids by value; an existing node with an equal id is updated in place.
	 */
	public Node addColNodeByID(Node node) throws CloneNotSupportedException {
		for (Node nd : colnodes) {
			if (nd.getNodeid().equals(node.getNodeid())) {
				nd.setNodename(node.getNodename());
				nd.setNodetext(node.getNodetext());
				return nd;
			}
		}
		// Same sort-then-append as addColNode, so the new node stays last until the next sort.
		Collections.sort(colnodes, new SortByXY());
		colnodes.add(node);
		return node;
	}

	public Node getColNode(int xaxis, int yaxis) throws CloneNotSupportedException {
		for (Node nd : colnodes) {
			if (nd.getXaxis() == xaxis && nd.getYaxis() == yaxis) {
				return nd;
			}
		}
		return null;
	}

	private ArrayList<Node> rownodes = new ArrayList<Node>();

	/**
	 * Row counterpart of addColNodeByID; it sorts by y then x.
	 */
	public Node addRowNodeByID(Node node) throws CloneNotSupportedException {
		for (Node nd : rownodes) {
			if (nd.getNodeid().equals(node.getNodeid())) {
				nd.setNodename(node.getNodename());
				nd.setNodetext(node.getNodetext());
				return nd;
			}
		}
		Collections.sort(rownodes, new SortByYX());
		rownodes.add(node);
		return node;
	}

	/**
	 * Row counterpart of addColNode. A node at the same cell in colnodes is not checked.
	 */
	public Node addRowNode(Node node) throws CloneNotSupportedException {
		for (Node nd : rownodes) {
			if (nd.getXaxis() == node.getXaxis() && nd.getYaxis() == node.getYaxis()) {
				nd.setNodename(node.getNodename());
				nd.setNodetext(node.getNodetext());
				return nd;
			}
		}
		Collections.sort(rownodes, new SortByYX());
		rownodes.add(node);
		return node;
	}

	public Node getRowNode(int xaxis, int yaxis) throws CloneNotSupportedException {
		for (Node nd : rownodes) {
			if (nd.getXaxis() == xaxis && nd.getYaxis() == yaxis) {
				return nd;
			}
		}
		return null;
	}

	/**
	 * Row nodes are searched first, so when both lists hold a node at one cell, the row node is
	 * returned.
	 */
	public Node getNode(int xaxis, int yaxis) throws CloneNotSupportedException {
		for (Node nd : rownodes) {
			if (nd.getXaxis() == xaxis && nd.getYaxis() == yaxis) {
				return nd;
			}
		}

		for (Node nd : colnodes) {
			if (nd.getXaxis() == xaxis && nd.getYaxis() == yaxis) {
				return nd;
			}
		}
		return null;
	}

	public Node getRowNodeByID(String nodeid) {
		for (Node nd : rownodes) {
			if (nd.getNodeid().equals(nodeid)) {
				return nd;
			}
		}
		return null;
	}

	public Node getColNodeByID(String nodeid) {
		for (Node nd : colnodes) {
			if (nd.getNodeid().equals(nodeid)) {
				return nd;
			}
		}
		return null;
	}

	/**
	 * The row list wins here too, for an id present in both lists.
	 */
	public Node getNodeByID(String nodeid) throws CloneNotSupportedException {
		for (Node nd : rownodes) {
			if (nd.getNodeid().equals(nodeid)) {
				return nd;
			}
		}

		for (Node nd : colnodes) {
			if (nd.getNodeid().equals(nodeid)) {
				return nd;
			}
		}
		return null;
	}

	/**
	 * Orders nodes by x, then by y.
	 */
	class SortByXY implements Comparator {
		/**
		 * Raw comparator that casts both arguments to Node. It returns 0 only when x and y both
		 * match. Example: (1,5) sorts before (2,0), and (1,2) before (1,5).
		 */
		public int compare(Object obj1, Object obj2) {
			Node nc1 = (Node) obj1;
			Node nc2 = (Node) obj2;

			if (nc1.getXaxis() > nc2.getXaxis()) {
				return 1;
			} else if (nc1.getXaxis() == nc2.getXaxis()) {
				if (nc1.getYaxis() > nc2.getYaxis()) {
					return 1;
				}
				if (nc1.getYaxis() == nc2.getYaxis()) {
					return 0;
				}
			}
			return -1;
		}
	}

	class SortByYX implements Comparator {
		/**
		 * Orders by y, then by x. (5,1) sorts before (0,2), and (2,1) before (5,1).
		 */
		public int compare(Object obj1, Object obj2) {
			Node nc1 = (Node) obj1;
			Node nc2 = (Node) obj2;

			if (nc1.getYaxis() > nc2.getYaxis()) {
				return 1;
			} else if (nc1.getYaxis() == nc2.getYaxis()) {
				if (nc1.getXaxis() > nc2.getXaxis()) {
					return 1;
				}
				if (nc1.getXaxis() == nc2.getXaxis()) {
					return 0;
				}
			}
			return -1;
		}
	}

	/**
	 * Merges the rectangle from (sx,sy) to (ex,ey). Every node starting inside it is removed
	 * except one starting exactly at the top-left, which is stretched to end at (ex,ey). Example:
	 * merging (1,1)-(2,3) removes nodes at (2,1) and (1,3), and a node at (1,1) then ends at
	 * (2,3). With no node at (1,1), the area is simply emptied.
	 */
	public void MergeCells(int sx, int sy, int ex, int ey) {
		for (Node nd : colnodes) {
			int y = nd.getYaxis();
			int x = nd.getXaxis();
			// The (sx != x || sy != y) term spares the top-left cell.
			if (sx <= x && x <= ex && sy <= y && y <= ey && (sx != x || sy != y)) {
				delcolnodes.add(nd);
			}
		}

		for (Node nd : delcolnodes) {
			colnodes.remove(nd);
		}

		for (Node nd : rownodes) {
			int y = nd.getYaxis();
			int x = nd.getXaxis();
			if (sx <= x && x <= ex && sy <= y && y <= ey && (sx != x || sy != y)) {
				delrownodes.add(nd);
			}
		}

		for (Node nd : delrownodes) {
			rownodes.remove(nd);
		}

		for (Node nd : colnodes) {
			int y = nd.getYaxis();
			int x = nd.getXaxis();
			if (sx == x && sy == y) {
				nd.setXaxis(sx);
				nd.setYaxis(sy);
				nd.setEnd_xaxis(ex);
				nd.setEnd_yaxis(ey);
			}
		}

		for (Node nd : rownodes) {
			int y = nd.getYaxis();
			int x = nd.getXaxis();
			if (sx == x && sy == y) {
				nd.setXaxis(sx);
				nd.setYaxis(sy);
				nd.setEnd_xaxis(ex);
				nd.setEnd_yaxis(ey);
			}

		}
	}

	/**
	 * Uses the same removal as MergeCells, then shrinks a top-left node back to one cell. Removed
	 * inner nodes are not recreated.
	 */
	public void UnmergeCells(int sx, int sy, int ex, int ey) {
		for (Node nd : colnodes) {
			int y = nd.getYaxis();
			int x = nd.getXaxis();
			if (sx <= x && x <= ex && sy <= y && y <= ey && (sx != x || sy != y)) {
				delcolnodes.add(nd);
			}
		}

		for (Node nd : delcolnodes) {
			colnodes.remove(nd);
		}

		for (Node nd : rownodes) {
			int y = nd.getYaxis();
			int x = nd.getXaxis();
			if (sx <= x && x <= ex && sy <= y && y <= ey && (sx != x || sy != y)) {
				delrownodes.add(nd);
			}
		}

		for (Node nd : delrownodes) {
			rownodes.remove(nd);
		}

		for (Node nd : colnodes) {
			int y = nd.getYaxis();
			int x = nd.getXaxis();
			if (sx == x && sy == y) {
				nd.setXaxis(sx);
				nd.setYaxis(sy);
				nd.setEnd_xaxis(sx);
				nd.setEnd_yaxis(sy);
			}
		}

		for (Node nd : rownodes) {
			int y = nd.getYaxis();
			int x = nd.getXaxis();
			if (sx == x && sy == y) {
				nd.setXaxis(sx);
				nd.setYaxis(sy);
				nd.setEnd_xaxis(sx);
				nd.setEnd_yaxis(sy);
			}

		}
	}
	/**
	 * Defaults to 1 and is only read and written through its accessors.
	 */
	private int subttcolslenth = 1;
	private String rpcode;
	private String rptableid;
	private String tablename;
	private String tabletitle;
	private String industrytype;
	private String dbrange;
	private String filterformula;
	private String filter;
	private String filtershow;
	private String filter_store;
	/**
	 * Empty until a setter receives a recognised format; any other input leaves the previous
	 * value.
	 */
	private String reportingPeriodStart = "";
	private String reportingPeriodEnd = "";
	private String out_filter;
	private String out_filtershow;
	private String out_filter_store;
	/**
	 * Default "1" matches the default "'1'" of _cal_smk, which is its quoted form.
	 */
	private String globleOutSmks = "1";
	private String globleOutHdb = "";
	private String globleOutunits = "";
	private boolean globleIncludeSub = true;

	public boolean isGlobleIncludeSub() {
		return globleIncludeSub;
	}

	public void setGlobleIncludeSub(boolean globleIncludeSub) {
		this.globleIncludeSub = globleIncludeSub;
	}

	private String tableclob;
	private String tableoldclob;
	private int sorder;
	private String cal_type;

	/**
	 * Grid offsets that insert and delete shift when the edit is at or before them.
	 */
	private int coffsetx = 0;
	private int coffsety = 0;
	private int toptitlesr;
	private int toptitleer;
	private int bottomtitlesr;
	private int bottomtitleer;

	public String getRpcode() {
		return rpcode;
	}

	public void setRpcode(String rpcode) {
		this.rpcode = rpcode;
	}

	public String getRptableid() {
		return rptableid;
	}

	public void setRptableid(String rptableid) {
		this.rptableid = rptableid;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getTabletitle() {
		return tabletitle;
	}

	public void setTabletitle(String tabletitle) {
		this.tabletitle = tabletitle;
	}

	public String getIndustrytype() {
		return industrytype;
	}

	public void setIndustrytype(String industrytype) {
		this.industrytype = industrytype;
	}

	public String getDbrange() {
		return dbrange;
	}

	public void setDbrange(String dbrange) {
		this.dbrange = dbrange;
	}

	/**
	 * A null filter is replaced with "" and kept, so later reads also get "".
	 */
	public String getFilter() {
		if (filter == null) {
			filter = "";
		}
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getTableclob() {
		return tableclob;
	}

	public void setTableclob(String tableclob) {
		this.tableclob = tableclob;
	}

	public int getSorder() {
		return sorder;
	}

	public void setSorder(int sorder) {
		this.sorder = sorder;
	}

	public int getCoffsetx() {
		return coffsetx;
	}

	public void setCoffsetx(int coffsetx) {
		this.coffsetx = coffsetx;
	}

	public int getCoffsety() {
		return coffsety;
	}

	public void setCoffsety(int coffsety) {
		this.coffsety = coffsety;
	}

	public int getToptitlesr() {
		return toptitlesr;
	}

	public void setToptitlesr(int toptitlesr) {
		this.toptitlesr = toptitlesr;
	}

	public int getToptitleer() {
		return toptitleer;
	}

	public void setToptitleer(int toptitleer) {
		this.toptitleer = toptitleer;
	}

	public int getBottomtitlesr() {
		return bottomtitlesr;
	}

	public void setBottomtitlesr(int bottomtitlesr) {
		this.bottomtitlesr = bottomtitlesr;
	}

	public int getBottomtitleer() {
		return bottomtitleer;
	}

	public void setBottomtitleer(int bottomtitleer) {
		this.bottomtitleer = bottomtitleer;
	}

	public boolean isNeedReportingPeriod() {
		return needReportingPeriod;
	}

	public void setNeedReportingPeriod(boolean needReportingPeriod) {
		this.needReportingPeriod = needReportingPeriod;
	}

	/**
	 * Serialises the whole bean to JSON with json-lib, letting a NodePropertyFilterImp decide
	 * which properties are left out.
	 */
	@Override
	public String toString() {
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.setJsonPropertyFilter(new NodePropertyFilterImp());
		return JSONObject.fromObject(this, jsonConfig).toString();
	}

	/**
	 * Two configs are equal exactly when their rptableid strings are equal.
	 */
	@Override
	public boolean equals(Object anObject) {
		if(anObject instanceof NrpConfig) {
			return this.getRptableid().equals(((NrpConfig)anObject).getRptableid());
		} else {
			return false;
		}
	}

	public String getTableoldclob() {

		return tableoldclob;
	}

	public void setTableoldclob(String tableoldclob) {
		this.tableoldclob = tableoldclob;
	}

	public ArrayList<Node> getColnodes() {
		return colnodes;
	}

	public ArrayList<Node> getRownodes() {
		return rownodes;
	}

	public Node getRowRootNode() {
		return rowRootNode;
	}

	public void setRowRootNode(Node rowRootNode) {
		this.rowRootNode = rowRootNode;
	}

	public Node getColRootNode() {
		return colRootNode;
	}

	public void setColRootNode(Node colRootNode) {
		this.colRootNode = colRootNode;
	}

	private String subtabletitle;

	public String getSubtabletitle() {
		return subtabletitle;
	}

	public void setSubtabletitle(String subtabletitle) {
		this.subtabletitle = subtabletitle;
	}

	public int getSubttcolslenth() {
		return subttcolslenth;
	}

	public void setSubttcolslenth(int subttcolslenth) {
		this.subttcolslenth = subttcolslenth;
	}

	public String getCal_type() {
		return cal_type;
	}

	public void setCal_type(String cal_type) {
		this.cal_type = cal_type;
	}

	/**
	 * Returns the stored value unencoded, or null; getFilter_store encodes it.
	 */
	public String getOriFilter_store() {
		return filter_store;
	}

	/**
	 * URL-encodes the stored JSON text as UTF-8, then turns each '+' back into a space. A literal
	 * '+' in the input is encoded as %2B, so only spaces are affected. Example: "[a b]" becomes
	 * "%5Ba b%5D". Null is stored as "[]" first.
	 */
	public String getFilter_store() {
		try {
			if (filter_store == null) {
				filter_store = "[]";
			}
			String s = URLEncoder.encode(filter_store, "UTF-8");
			return s.replaceAll("\\+", " ");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this fallback returns the unencoded "[]".
			e.printStackTrace();
			return "[]";
		}

	}

	public void setFilter_store(String filter_store) {
		this.filter_store = filter_store;
	}

	public String getFiltershow() {
		if (filtershow == null) {
			filtershow = "";
		}
		return filtershow;
	}

	public void setFiltershow(String filtershow) {
		this.filtershow = filtershow;
	}

	public ArrayList<TargetRelation> getTr() {
		return tr;
	}

	public void setTr(ArrayList<TargetRelation> tr) {
		this.tr = tr;
	}

	public String getFilterformula() {
		return filterformula;
	}

	public void setFilterformula(String filterformula) {
		this.filterformula = filterformula;
	}

	public String getReportingPeriodStart() {
		return reportingPeriodStart;
	}

	/**
	 * Whole-string patterns: a four-digit year alone, or a four-digit year, a dash, digits, a dash
	 * and digits.
	 */
	private String YRegexp = "\\d{4}";
	private String YMDRegexp = "\\d{4}+-\\d+-\\d+";

	/**
	 * A bare year Y is stored as "Y-01-01 0:0:0", and a Y-M-D value gets " 0:0:0" appended. Null
	 * and any other shape, including one that already has a time, are ignored.
	 */
	public void setReportingPeriodStart(String reportingPeriodStart) {
		if (reportingPeriodStart == null) {
			return;
		}
		if (Pattern.matches(YRegexp, reportingPeriodStart)) {
			this.reportingPeriodStart = reportingPeriodStart + "-01-01 0:0:0";
		}
		if (Pattern.matches(YMDRegexp, reportingPeriodStart)) {
			this.reportingPeriodStart = reportingPeriodStart + " 0:0:0";
		}
	}

	public String getReportingPeriodEnd() {
		return reportingPeriodEnd;
	}

	/**
	 * Mirrors the start setter but closes the period: a bare year gets "-12-31 23:59:59" and a
	 * Y-M-D value gets " 23:59:59".
	 */
	public void setReportingPeriodEnd(String reportingPeriodEnd) {
		if (reportingPeriodEnd == null) {
			return;
		}
		if (Pattern.matches(YRegexp, reportingPeriodEnd)) {
			this.reportingPeriodEnd = reportingPeriodEnd + "-12-31 23:59:59";
		}
		if (Pattern.matches(YMDRegexp, reportingPeriodEnd)) {
			this.reportingPeriodEnd = reportingPeriodEnd + " 23:59:59";
		}
	}

	public String getOut_filter() {
		return out_filter;
	}

	public void setOut_filter(String out_filter) {
		this.out_filter = out_filter;
	}

	public String getOut_filtershow() {
		return out_filtershow;
	}

	public void setOut_filtershow(String out_filtershow) {
		this.out_filtershow = out_filtershow;
	}

	public String getOut_filter_store() {
		return out_filter_store;
	}

	public void setOut_filter_store(String out_filter_store) {
		this.out_filter_store = out_filter_store;
	}

	public Hashtable<String, String> getHisSub() {
		return HisSub;
	}

	public void setHisSub(Hashtable<String, String> hisSub) {
		HisSub = hisSub;
	}

	public String getGlobleOutSmks() {
		return globleOutSmks;
	}

	public void setGlobleOutSmks(String globleOutSmks) {
		this.globleOutSmks = globleOutSmks;
	}

	public String getGlobleOutHdb() {
		return globleOutHdb;
	}

	public void setGlobleOutHdb(String globleOutHdb) {
		this.globleOutHdb = globleOutHdb;
	}

	public String getGlobleOutunits() {
		return globleOutunits;
	}

	public void setGlobleOutunits(String globleOutunits) {
		this.globleOutunits = globleOutunits;
	}

	/**
	 * Each config creates its own DAO, which the callCal_* methods use to expand units.
	 */
	private UNMKGDAO unmkdao = new UNMKGDAO();
	/**
	 * Already quoted for use in a list: calGloble* and callCal_* write the output of quoteInList
	 * here. _cal_units stays null until a calGloble* method runs.
	 */
	private String _cal_smk = "'1'";
	private String _cal_units = null;
	private String _cal_depts = null;
	private String _cal_kids = null;
	private String _cal_gids = null;

	/**
	 * Wraps each value in single quotes, doubles any quote inside it and joins them with commas.
	 * Example: ["a","b'c"] gives 'a','b''c'. String.valueOf turns a null element into the text
	 * null.
	 */
	private static String quoteInList(Object[] values) {
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append("','");
			}
			sb.append(String.valueOf(values[i]).replace("'", "''"));
		}
		return sb.append("'").toString();
	}

	/**
	 * Stores the selections, rebuilds the quoted smk and unit lists, and nulls the three lazy
	 * caches so the next callCal_* call recomputes them. Null smk or unit strings throw on split.
	 */
	public void calGlobleSmkUnits(String globleOutSmks, String globleOutunits, boolean globleIncludeSub) {
		this._cal_depts = this._cal_kids = this._cal_gids = null;
		this.globleOutSmks = globleOutSmks;
		this.globleOutunits = globleOutunits;
		this.globleIncludeSub = globleIncludeSub;
		String[] _smks = this.globleOutSmks.split(",");
		this._cal_smk = quoteInList(_smks);

		this._cal_units = quoteInList(globleOutunits.split(","));
	}

	/**
	 * Same as calGlobleSmkUnits, but also stores globleOutHdb, which none of the quoted lists use.
	 */
	public void calGlobleSmkHdbUnits(String globleOutSmks, String globleOutHdb, String globleOutunits, boolean globleIncludeSub) {
		this._cal_depts = this._cal_kids = this._cal_gids = null;
		this.globleOutSmks = globleOutSmks;
		this.globleOutHdb = globleOutHdb;
		this.globleOutunits = globleOutunits;
		this.globleIncludeSub = globleIncludeSub;
		String[] _smks = this.globleOutSmks.split(",");
		this._cal_smk = quoteInList(_smks);

		this._cal_units = quoteInList(globleOutunits.split(","));
	}

	public String getCal_smk() {
		return _cal_smk;
	}

	/**
	 * Stores the string exactly as given, without quoting it.
	 */
	public void setCal_smk(String cal_smk) {
		this._cal_smk = cal_smk;
	}

	public String getCal_units() {
		return _cal_units;
	}

	public void setCal_units(String cal_units) {
		this._cal_units = cal_units;
	}

	/**
	 * Computed once and cached in _cal_depts; later changes to globleOutunits through the setters
	 * are not reflected until _cal_depts is reset. calGlobleSmkUnits resets this cache.
	 */
	public String callCal_depts() {
		// For each unit id, the shared list is passed to unmkdao.getSubDepts, and whatever the
		// list then holds is quoted into one string.
		if (this._cal_depts == null) {
			ArrayList al = new ArrayList();
			for (String unitid : this.globleOutunits.split(",")) {
				unmkdao.getSubDepts(al, unitid);
			}
			this._cal_depts = quoteInList(al.toArray());
		}
		return this._cal_depts;
	}

	/**
	 * Same lazy cache as callCal_depts, filled through unmkdao.getSubKids and reset by both
	 * calGloble* methods.
	 */
	public String callCal_kids() {
		if (this._cal_kids == null) {
			ArrayList al = new ArrayList();
			for (String unitid : this.globleOutunits.split(",")) {
				unmkdao.getSubKids(al, unitid);
			}
			this._cal_kids = quoteInList(al.toArray());
		}
		return this._cal_kids;
	}

	/**
	 * Same lazy cache, filled through unmkdao.getSubGids and reset by both calGloble* methods.
	 */
	public String callCal_gids() {
		if (this._cal_gids == null) {
			ArrayList al = new ArrayList();
			for (String unitid : this.globleOutunits.split(",")) {
				unmkdao.getSubGids(al, unitid);
			}
			this._cal_gids = quoteInList(al.toArray());
		}
		return this._cal_gids;
	}

}
