package com.altedor.base;

import com.galdario.target.model.TargetDAO;
import com.galdario.target.util.TargetException;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.MenuTreeLoad;
import com.galdario.tree.TreeConfig;
import com.galdario.tree.TreeLoadInterface;
import com.galdario.tree.TreeNode;
import com.galdario.util.GB2Alpha;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.query.Query;
import com.lantaria.util.WebPrintWriter;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Base of the service actions: a Struts DispatchAction (the "method" parameter names the method)
 * with the generic services on a table described in TARGETMENT_MANAGE (tabCode, TEMPLATE_CODE)
 * and on a tree described by a TreeConfig (treeconfig), and the helpers that write the answer.
 */
public class BaseServiceAction extends DispatchAction {
	/** Answer of a save or remove: TRUE_OR_FALSE and SHOWMSG are replaced by the caller. */
	public static String outString = "{success:TRUE_OR_FALSE,tips:'SHOWMSG'}";
	/** Index permissions checked on the index tree configuration. */
	public static String[] INDEX_PRI = { "IADD", "IDEL", "IREAD", "IMODIFY" };

	public BaseServiceAction() {
		super();
	}

	/**
	 * Tree nodes under "node" as JSON; "tm" other than "tree" loads a menu tree, "Sync=true" one
	 * level only, "RegExp" keeps the matching nodes only.
	 */
	public ActionForward TreeDataService(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String node = request.getParameter("node");
		String treeconfig = request.getParameter("treeconfig");
		String RegExp = request.getParameter("RegExp");
		String Sync = request.getParameter("Sync");
		String treeormenu = request.getParameter("tm");
		TreeLoadInterface treeload;
		// "tm" absent or "tree" picks the default tree loader, any other value the menu loader;
		// each uses the named configuration, or its own default when treeconfig is absent.
		if (treeormenu == null || treeormenu.equals("tree"))
			treeload = treeconfig == null ? new DefaultTreeLoad() : new DefaultTreeLoad(treeconfig);
		else
			treeload = treeconfig == null ? new MenuTreeLoad() : new MenuTreeLoad(treeconfig);
		treeload.setRequest(request);
		List list;
		// RegExp wins over Sync, and an empty RegExp counts as none. The filter always runs on
		// getSubNodes, never on the one-level Sync list.
		if (RegExp != null && !"".equals(RegExp)) {
			List nrlist = new ArrayList();
			getFilterList(RegExp, treeload.getSubNodes(node), nrlist, 0);
			list = nrlist;
		} else if (Sync != null && Sync.equals("true")) {
			list = treeload.getSyncSubNodes(node);
		} else {
			list = treeload.getSubNodes(node);
		}
		PrintWriter out = response.getWriter();
		out.println(treeload.toJsonString(list));
		out.flush();
		return null;
	}

	/**
	 * Adds to nrlist, as leaves, the nodes of the tree list (children included) whose text
	 * contains regExp; a regExp of letters only is matched against the first letters of the
	 * pinyin of the text. Returns the count of nodes added, starting from size.
	 */
	public long getFilterList(String regExp, List list, List nrlist, long size) {
		if (list == null)
			return size;
		// matches() needs the whole string to fit. Only a regExp of letters alone goes to the
		// pinyin initials, case-insensitively. One with any digit, space or Chinese character is a
		// plain, case-sensitive substring test on the text.
		boolean balpha = regExp.matches("^[a-zA-Z]*");
		for (int i = 0; i < list.size(); i++) {
			TreeNode node = (TreeNode) list.get(i);
			String text = node.getText() == null ? "" : node.getText();
			boolean bmatch;
			if (balpha) {
				String fs = GB2Alpha.getFirstSpell(text);
				bmatch = fs != null && fs.toUpperCase().indexOf(regExp.toUpperCase()) != -1;
			} else {
				bmatch = text.indexOf(regExp) != -1;
			}
			// The children are read before a match clears them, so the descendants of a matching
			// node are still searched and may be added beside it as leaves of their own.
			List children = node.getChildren();
			if (bmatch) {
				node.setChildren(null);
				node.setLeaf(true);
				nrlist.add(node);
				size++;
			}
			// The count runs through the recursion: two matches at this level and one below,
			// starting from 0, return 3.
			size = getFilterList(regExp, children, nrlist, size);
		}
		return size;
	}

	/** Form save: answers success, tips and the saved row (newrow). */
	public ActionForward SaveService(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean rok = Save(request);
		// "newrow" is read only after a successful save; on failure the answer carries no newrow.
		DBRow newrow = rok ? (DBRow) request.getAttribute("newrow") : null;
		PrintWriter out = response.getWriter();
		// The answer is a JavaScript object literal, not strict JSON: keys are unquoted, and tips,
		// a message key, is in single quotes.
		out.println("{success:" + Boolean.toString(rok));
		out.println(",tips:'" + (rok ? "Msg.common.success" : "Msg.common.failure") + "'");
		if (newrow != null)
			out.println(",newrow:" + newrow.toString());
		out.println("}");
		out.flush();
		return null;
	}

	/**
	 * Saves the request's fields into table tabCode, whose fields and keys are those of
	 * TEMPLATE_CODE (else tabCode): an update when new_or_edit is "edit", else an insert. The
	 * row's keys are left in the request attribute "newrow".
	 */
	public boolean Save(HttpServletRequest request) throws TargetException {
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		if (template == null)
			template = targettable;
		TargetDAO dao = new TargetDAO();
		Hashtable h = dao.GetAllUpdate(template);
		BaseBO bo = new BaseBO();
		boolean bkey = BaseBO.isUpdate(request);
		DBRow newrow = BaseBO.getIdentify(request, template);
		boolean rok;
		if (bkey)
			rok = bo.Update(request, targettable, newrow, h);
		else
			rok = bo.Save(request, targettable, newrow, h);
		// Set whether or not the save succeeded; SaveService reads it only on success.
		request.setAttribute("newrow", newrow);
		return rok;
	}

	/** Saves one edited cell (cellname, cellvalue) of the row whose keys the request carries. */
	public ActionForward CellSaveService(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		if (template == null)
			template = targettable;
		Hashtable h = new TargetDAO().GetAllUpdate(template);
		DBRow newrow = BaseBO.getIdentify(request, template);
		boolean rok = new BaseBO().UpdateByCell(request, targettable, newrow, h);
		PrintWriter out = response.getWriter();
		// replaceAll reads its second argument as a replacement pattern, so a message containing $
		// or \ would have to go through Matcher.quoteReplacement.
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG", rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	/** Removes the tree node nodeId (see RemoveNode). */
	public ActionForward RemoveNodeService(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean rok = RemoveNode(request);
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG", rok ? "ReMove Successful" : "ReMove Failed"));
		out.flush();
		return null;
	}

	/**
	 * Deletes from table tabCode the row whose key field (the first key of TEMPLATE_CODE, else
	 * tabCode) equals the parameter nodeId.
	 */
	public boolean RemoveNode(HttpServletRequest request) throws TargetException {
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		if (template == null)
			template = targettable;
		String nodeId = request.getParameter("nodeId");
		List keylist = new TargetDAO().GetKeys(template);
		// Any missing parameter, or a template without keys, answers false without touching the
		// database. Only the first key field picks the row.
		if (targettable == null || nodeId == null || keylist == null || keylist.isEmpty())
			return false;
		DBRow row = new DBRow();
		DataField df = new DataField();
		df.setFieldID((String) keylist.get(0));
		df.setPrimaryKey(true);
		df.setValue(nodeId);
		row.add(df);
		TableData td = new TableData(targettable);
		td.addRow(row);
		return new BaseBO().getDatabase().delete(td);
	}

	/**
	 * Moves node nodeId from oldParentId to position index under newParentId, in the table,
	 * parent and order columns of the tree configuration treeconfig; the other nodes' order
	 * moves up or down to make room.
	 */
	public ActionForward MoveNodeService(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String index = request.getParameter("index");
		String newParentId = request.getParameter("newParentId");
		String oldParentId = request.getParameter("oldParentId");
		String nodeId = request.getParameter("nodeId");
		TreeConfig config = new DefaultTreeLoad().getTreeConfig(request.getParameter("treeconfig"));
		String self = config.getCode(), parent = config.getParentcode();
		String order = config.getIndexcode(), table = config.getTablecode();
		List queries = new ArrayList();
		String sql;
		Object[] values;
		if (order != null) {
			// pos is the node's order value before the move. All three updates below are built
			// from it, so it is read before any of them runs.
			long pos = new BaseBO().getSize("select t." + order + " count from " + table + " t where t." + self + "=?",
					new String[] { nodeId });
			// index is 0-based and the order values 1-based, e.g. index "2" gives i_index 3.
			int i_index = Integer.parseInt(index) + 1;
			String s_index = index;
			// close the gap the node leaves behind
			sql = "update " + table + " set " + order + "=" + order + "-1 where "
					+ (parent == null ? "" : parent + "=? and ") + self + "!=? and " + order + ">=?";
			values = parent == null ? new String[] { nodeId, Long.toString(pos) }
					: new String[] { oldParentId, nodeId, Long.toString(pos) };
			queries.add(new Query(sql, values));
			// make room at the new place
			boolean sameParent = oldParentId != null && oldParentId.equals(newParentId);
			// Within the same parent and moving down, >= also shifts the row at the target order.
			// E.g. orders 1–5, node at 2, index 3: the first update turns 3,4,5 into 2,3,4, this
			// one turns 3,4 into 4,5, and the node takes 3. Moving up from 4 to index 1: 5 becomes
			// 4, then 2,3,4 become 3,4,5, and the node takes 2.
			sql = "update " + table + " set " + order + "=" + order + "+1 where "
					+ (parent == null ? "" : parent + "=? and ") + self + "!=? and " + order
					+ (sameParent && i_index > pos ? ">=?" : ">?");
			values = parent == null ? new String[] { nodeId, index } : new String[] { newParentId, nodeId, index };
			queries.add(new Query(sql, values));
			// Another parent, or a move up, takes i_index. A move down in the same parent keeps
			// index, because closing the gap has already shifted the rows after the node down by
			// one.
			if (!sameParent || i_index < pos)
				s_index = Integer.toString(i_index);
			sql = "update " + table + " set " + order + "=?" + (parent == null ? "" : "," + parent + "=?") + " where "
					+ self + "=?";
			values = parent == null ? new String[] { s_index, nodeId } : new String[] { s_index, newParentId, nodeId };
		} else {
			// Without an order column only the parent changes; no other row is updated.
			sql = "update " + table + " set " + parent + "=? where " + self + "=?";
			values = new String[] { newParentId, nodeId };
		}
		queries.add(new Query(sql, values));
		// The queries run in the order added: close the gap, make room, then place the node.
		boolean rok = new BaseBO().getDatabase().executeQuery((Query[]) queries.toArray(new Query[queries.size()]));
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG", rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	/** Progress page: a line of text, kept in view. */
	public static void outPrintln(PrintWriter out, String message) {
		WebPrintWriter.outPrintln(out, message);
	}

	/** Progress page: an error line, in red. */
	public static void outPrintlnErr(PrintWriter out, String message) {
		WebPrintWriter.outPrintlnErr(out, message);
	}

	/** Starts the progress page that outPrintln writes into. */
	public static PrintWriter initOutPut(HttpServletResponse response) throws IOException {
		return WebPrintWriter.initOutPut(response);
	}

	/** Ends the progress page and tells the parent window that the work is done. */
	public static void endOutPut(PrintWriter out) throws IOException {
		WebPrintWriter.endOutPut(out);
	}
}
