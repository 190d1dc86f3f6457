/*
 * Builds JSON tree data for active RS_UNMK units and the RS_A01 people under them, and answers
 * form saves with a filled-in message template. DBZETreeDataService loads a node's child units
 * through DefaultTreeLoad, then, for type "BM" or "DW", puts up to 100 people ahead of those
 * units. getBzNodes runs any one-parameter query through the shared BaseBO and turns each row into
 * a TreeNode. loadSubEmpSize walks a node list recursively and stores head counts in each unit's
 * att1.
 */
package com.lantaria.unmk;

import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeConfig;
import com.galdario.tree.TreeLoadInterface;
import com.galdario.tree.TreeNode;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.database.DBRow;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UnmkServiceAction extends BaseServiceAction {
	/**
	 * 保存表单
	 */
	public ActionForward SaveService(ActionMapping actionMapping, ActionForm rForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		// The reply is the inherited outString with TRUE_OR_FALSE replaced by the save result and
		// SHOWMSG by a success or failure message key.
		boolean rok = Save(request);
		PrintWriter pw = httpServletResponse.getWriter();
		pw.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG",
				rok ? "Msg.common.success" : "Msg.common.failure"));
		pw.flush();
		// A null forward tells Struts the response has already been written.
		return null;
	}

	public ActionForward DBZETreeDataService(ActionMapping actionMapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The node parameter is the parent ID bound to t.SID=? in the tree query.
		String nodeCode = request.getParameter("node");
		request.getParameter("Sync");
		request.getParameter("tm");
		TreeConfig _treeconfig = new TreeConfig();
		_treeconfig.setCode("ID");
		_treeconfig.setIndexcode("ID");
		_treeconfig.setParentcode("SID");
		_treeconfig.setRootNodeId("BK_ROOT");
		_treeconfig.setTablecode("RS_UNMK");
		// Lists active UM and UN children sorted by type, UORDER and ID; att1 counts active
		// people, for UN by NID equal to the unit ID and for UM by MID prefix, so unit "0102"
		// counts MID "0102" and "010203".
		String _SQL = "select * from ("
				+ " SELECT t.NAME text,t.ID id,t.SID fid,CONCAT(t.name,'@',t.type,'@',t.state) qtip, t.iconcls iconCls,t.UORDER UORDER,t.TYPE TYPE, (case  when t.type = 'UN' then (select count(*) from RS_A01 t1 where t1.NID=t.ID and t1.state=1) when t.type = 'UM' then (select count(*) from RS_A01 t1 where t1.MID  like concat(t.ID,'%') and t1.state=1) end) att1 from RS_UNMK t WHERE  t.state=1 "
				+ " and t.type in ('UM','UN')"
				+ " and t.SID=? "
				+ " ) ct where att1>=0 ORDER BY ct.TYPE ASC,ct.UORDER ASC,ct.ID ASC";
		_treeconfig.setTreesql(_SQL);

		_treeconfig.setBznodesql("");
		TreeLoadInterface treeload = new DefaultTreeLoad(_treeconfig);
		treeload.setRequest(request);
		// The result may be null, so each branch below creates a list before adding people.
		List list = ((DefaultTreeLoad)treeload).getSubNodesNoLoop(nodeCode);
		int level = 0;
		String type = request.getParameter("type");
		// "BM" adds people whose MID equals the node and "DW" adds people whose NID equals it and
		// who have no MID; both insert at index 0, so people come before sub-units.
		if ("BM".equals(type)) {
			if (list == null) {
				list = new ArrayList();
			}
			loadBmSubEmp(list, nodeCode, null);
		}
		if ("DW".equals(type)) {
			if (list == null) {
				list = new ArrayList();
			}
			loadDwSubEmp(list, nodeCode, null);
		}
		PrintWriter pw = response.getWriter();
		pw.println(treeload.toJsonString(list));
		pw.flush();
		return null;
	}

	/**
	 * Unlike the other people queries this one matches on KID and has no state filter.
	 */
	private String subZwEmpListsql = "select t.A0101 text,t.ID id,t.KID fid,'' qtip,'rs_emp_Cls' iconCls from RS_A01 t where t.KID=?";

	/**
	 * Gives each node in the list its KID-matched people as children and marks it non-leaf; nodes
	 * with no matches are left as they are.
	 */
	public void loadSubEmp(List list) {
		if ((list == null) || (list.size() == 0))
			return;
		for (int i = 0; i < list.size(); i++) {
			TreeNode tnode = (TreeNode) list.get(i);
			List l = getBzNodes(this.subZwEmpListsql, tnode.getId());
			if (l != null && l.size() > 0) {
				tnode.setLeaf(false);
				tnode.setChildren(l);
			}
		}
	}

	/**
	 * Appends the people to the end of the caller's list, which must not be null.
	 */
	public void loadSubEmp(List list, String node) {
		List l = getBzNodes(this.subZwEmpListsql, node);
		if (l != null) {
			list.addAll(l);
		}
	}

	private String subBmEmpListsql = "select t.A0101 text,t.ID id,t.MID fid,'' qtip,'rs_emp_Cls' iconCls from RS_A01 t where t.MID=? and t.state=1 order by t.aorder asc";

	public void loadBmSubEmp(List list, String node, TreeNode pnode) {
		List l = getBzNodes(this.subBmEmpListsql, node);
		if (l == null) {
			return;
		}

		if (l != null) {
			// 最多取前100个人员
			list.addAll(0, l.subList(0, l.size() > 100 ? 100 : l.size()));
		}
		// pnode is optional and only marked non-leaf when at least one person was found.
		if ((l.size() > 0) && (pnode != null)) {
			pnode.setLeaf(false);
		}
	}

	private String subDwEmpListsql = "select t.A0101 text,t.ID id,t.NID fid,'' qtip,'rs_emp_Cls' iconCls from RS_A01 t where t.NID=? and (t.MID is null or t.MID='') and t.state=1 order by BkToNum(t.MID) asc,t.aorder asc";

	public void loadDwSubEmp(List list, String node, TreeNode pnode) {
		List l = getBzNodes(this.subDwEmpListsql, node);
		if (l == null) {
			return;
		}

		if (l != null) {
			// 最多取前100个人员
			list.addAll(0, l.subList(0, l.size() > 100 ? 100 : l.size()));
		}

		if ((l.size() > 0) && (pnode != null))
			pnode.setLeaf(false);
	}

	/**
	 * Returns null both when output gives null and when there are no rows, so callers get either
	 * null or a non-empty list. Row keys are the SQL aliases in upper case, and ATT1 is copied
	 * only when its value is non-null.
	 */
	public List getBzNodes(String tsql, String _code) {
		Collection cols = this.bo.output(tsql, new String[] { _code });
		if (cols == null) {
			return null;
		}

		Iterator<DBRow> its = cols.iterator();
		TreeNode node = null;
		List tree = null;
		while (its.hasNext()) {
			if (tree == null) {
				tree = new ArrayList();
			}

			DBRow tmpRow = its.next();

			node = new TreeNode();
			String code = tmpRow.getStringValue("ID");
			node.setId(code);
			node.setText(tmpRow.getStringValue("TEXT"));
			node.setFid(tmpRow.getStringValue("FID"));
			node.setIconCls(tmpRow.getStringValue("ICONCLS"));
			node.setQtip(tmpRow.getStringValue("QTIP"));
			if (tmpRow.getValue("ATT1") != null)
				node.setAtt1(tmpRow.getStringValue("ATT1"));
			tree.add(node);
		}
		return tree;
	}

	/**
	 * Single BaseBO instance shared by getBzNodes and loadSubEmpSize.
	 */
	private BaseBO bo = BaseBO.getInstance();
	private String subDwEmpsql = "select count(*) count from RS_A01 t where t.NID=?";

	/**
	 * Ends with "like " so the caller appends a placeholder and binds a prefix pattern; it counts
	 * people of any state.
	 */
	private String subBmEmpsql = "select count(*) count from RS_A01 t where t.MID like ";

	/**
	 * Each call handles one level: it counts people for every dw or bm node, recurses into that
	 * node's children with the node as parent, then, for type "BM" with a parent, fills the level
	 * with that parent's people. The top call normally passes a null pnode, so no people are added
	 * there.
	 */
	public void loadSubEmpSize(List list, int level, String type, String node, TreeNode pnode) {
		int size = 0;
		if ((list == null) || (list.size() == 0)) {
			size = 0;
		} else
			size = list.size();
		for (int i = 0; i < size; i++) {
			TreeNode tnode = (TreeNode) list.get(i);
			if ("rs_dw_Cls".equals(tnode.getIconCls())) {
				long subpos = this.bo.getSize(this.subDwEmpsql, new String[] { tnode.getId() });
				tnode.setAtt1(Long.toString(subpos));
			} else if ("rs_bm_Cls".equals(tnode.getIconCls())) {
				// For ID "0102" the bound pattern is "0102%", counting every MID that starts with
				// it.
				long subpos = this.bo.getSize(this.subBmEmpsql + "?", new String[] { tnode.getId() + "%" });
				tnode.setAtt1(Long.toString(subpos));
			}

			List rpnodes = tnode.getChildren();
			loadSubEmpSize(rpnodes, level + 1, type, tnode.id, tnode);
		}

		if ("BM".equals(type) && (pnode != null)) {
			// A childless node gets a new list attached to it so loadBmSubEmp has somewhere to put
			// the people.
			if (list == null) {
				list = new ArrayList();
				if (pnode != null) {
					pnode.setChildren(list);
				}
			}
			loadBmSubEmp(list, node, pnode);
		}
	}
}
