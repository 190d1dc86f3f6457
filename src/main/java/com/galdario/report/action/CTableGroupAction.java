/*
 * Serves the grouping screens of the combined-table designer. Some handlers return JSON for
 * checkbox trees, indicator constants, indicator lists and generic code trees. Others save the
 * chosen region or constant nodes under a parent node through the facade. Each handler writes its
 * reply directly and returns null, so no Struts forward is used. The handlers that send data call
 * codeChange before getWriter so the no-cache headers and UTF-8 content type apply, while save
 * handlers reply through outPrinter. The facade is fetched from the Spring web context in
 * setServlet and must be set before any handler runs.
 */
package com.galdario.report.action;

import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.passport.UserSession;
import com.galdario.report.face.facade.ICTableBusFacade;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.MenuTreeLoad;
import com.galdario.tree.TreeLoadInterface;
import com.altedor.base.BaseBO;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class CTableGroupAction extends DispatchAction {
	/**
	 * Assigned in setServlet from the "cTableBusFacade" bean; it is null until then.
	 */
	private ICTableBusFacade ctableBusFacade;

	// 在指标树查询指标常量树选择框(指标分组中使用)
	// args:key,root,node
	public ActionForward addvcdSelect(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String treename = request.getParameter("key");
		String root = request.getParameter("root");
		String node = request.getParameter("node");
		if (node != null && !node.trim().equals("") && !node.equals("BK_ROOT")) {
			if (!node.equalsIgnoreCase(root)) {
				treename += "_" + node;
			}
		}
		// The checkbox tree is built from the requested node alone; when the facade gives null,
		// "[]" is sent instead, so the client always gets a JSON array.
		String rs = ctableBusFacade.createCheckBoxTree(node);

		codeChange(response);
		PrintWriter out = response.getWriter();
		out.println(rs == null ? "[]" : rs);
		out.flush();
		return null;
	}

	// 保存指标树选择指标常量子节点(指标分组中使用)
	public ActionForward saveAddvcdSel(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String fnodeId = request.getParameter("FNODEID");
		String checkRoot = request.getParameter("checkroot");
		String checkchild = request.getParameter("checkchild");
		String nodeType = request.getParameter("NODETYPE");
		// SORDER must be a number, or parseInt throws before anything is saved.
		int sorder = Integer.parseInt(request.getParameter("SORDER"));
		String tableId = request.getParameter("TABLEID");
		int xzqhGrade = UserSession.getUserSession(request).getXzgrade();

		boolean rok = false;
		// 1:全选,2:全选子节点
		String[] allSel = request.getParameterValues("allSel");
		// Each "1" in allSel adds the user's own region as a root with no children. Each "2" adds
		// the same root together with the child string from createXzqhChildStr. Every added entry
		// takes the next sort order. For example, allSel ["1","2"] with SORDER 5 saves the root at
		// 5 and the root with children at 6. rok ends up reflecting only the last call. Without
		// allSel, the checked root and children sent by the page are saved directly.
		if (allSel != null && allSel.length > 0) {
			String xzqhdm = UserSession.getUserSession(request).getXzqudm();
			String xzqhname = DictionaryInstanse.getName("PC_JC_ADDV", xzqhdm);
			for (int i = 0; i < allSel.length; i++) {
				if (allSel[i].equals("1")) {
					// The root is passed as region code, an underscore, then the region name from
					// the PC_JC_ADDV dictionary.
					String strRoot = xzqhdm + "_" + xzqhname;
					rok = this.ctableBusFacade.addXzqhNodes(fnodeId, strRoot, null, xzqhGrade, nodeType, sorder,
							tableId);
					sorder++;
				} else if (allSel[i].equals("2")) {
					String strRoot = xzqhdm + "_" + xzqhname;
					String strChild = this.ctableBusFacade.createXzqhChildStr(xzqhdm);
					rok = this.ctableBusFacade.addXzqhNodes(fnodeId, strRoot, strChild, xzqhGrade, nodeType, sorder,
							tableId);
					sorder++;
				}
			}
		} else {
			rok = this.ctableBusFacade.addXzqhNodes(fnodeId, checkRoot, checkchild, xzqhGrade, nodeType, sorder,
					tableId);
		}

		this.outPrinter(response, rok);
		return null;
	}

	// 查询指标常量(指标分组中使用)
	// args:tabCode
	public ActionForward indictConstantSelect(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tabCode = request.getParameter("tabCode");
		// A missing or empty tabCode ends the request with an empty body and no headers set.
		if (tabCode == null || tabCode.equals("")) {
			return null;
		} else {
			String jsonStr = ctableBusFacade.getIndictConstantList(tabCode);
			codeChange(response);
			PrintWriter out = response.getWriter();
			// The facade's JSON is wrapped as the value of the data property.
			out.println("{'data':" + jsonStr + "}");
			out.flush();
			return null;
		}
	}

	// 保存指标分类选择指标常量子节点(指标分组中使用)
	public ActionForward indictConstantSave(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String fnodeId = request.getParameter("FNODEID");
		int sorder = Integer.parseInt(request.getParameter("SORDER"));
		String tableId = request.getParameter("TABLEID");
		String nodeType = request.getParameter("NODETYPE");
		String conStr = request.getParameter("conStr");
		String tabName = request.getParameter("tabName");
		String indictName = request.getParameter("indictName");

		// Saves the chosen constants under the parent node; indictIndictConstantSave below follows
		// the same path, calling addIndictIndictConstant instead.
		boolean rok = ctableBusFacade.addIndictGroupConstant(fnodeId, tabName, indictName, conStr, nodeType, sorder,
				tableId);
		this.outPrinter(response, rok);
		return null;
	}

	// 保存指标选择指标常量子节点(指标分组中使用)
	public ActionForward indictIndictConstantSave(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String fnodeId = request.getParameter("FNODEID");
		int sorder = Integer.parseInt(request.getParameter("SORDER"));
		String tableId = request.getParameter("TABLEID");
		String nodeType = request.getParameter("NODETYPE");
		String conStr = request.getParameter("conStr");
		String tabName = request.getParameter("tabName");
		String indictName = request.getParameter("indictName");

		boolean rok = ctableBusFacade.addIndictIndictConstant(fnodeId, tabName, indictName, conStr, nodeType, sorder,
				tableId);
		this.outPrinter(response, rok);
		return null;
	}

	/**
	 * 生成Code带字段的组合查询get树用语具体树节点选择(用户区域树、机构树都适配)
	 */
	public ActionForward createTableComboBox(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Every non-null parameter is joined as name=value; and printed to standard output.
		StringBuffer param = new StringBuffer();
		Enumeration paramNames = request.getParameterNames();
		if (paramNames != null) {
			while (paramNames.hasMoreElements()) {
				String paramName = (String) paramNames.nextElement();
				String paramValue = request.getParameter(paramName);
				if (paramValue != null) {
					param.append(paramName + "=" + paramValue + ";");
				}
			}
		}
		System.out.println(param.toString());
		String node = request.getParameter("node");
		// 取treeconfig
		String treeconfig = request.getParameter("treeconfig");
		String Sync = request.getParameter("Sync");
		// 树型
		String treeormenu = request.getParameter("tm");
		TreeLoadInterface treeload;
		// Tree flavour: tm equal to "tree", or absent, gives DefaultTreeLoad, and any other value
		// gives MenuTreeLoad. In each case a treeconfig parameter, if present, is passed to the
		// constructor.
		if (treeormenu != null) {
			if (!treeormenu.equals("tree"))// 菜单型
			{
				if (treeconfig == null) {
					treeload = new MenuTreeLoad();
				} else {
					treeload = new MenuTreeLoad(treeconfig);
				}
			} else // 默认树型
			{
				if (treeconfig == null) {
					treeload = new DefaultTreeLoad();
				} else {
					treeload = new DefaultTreeLoad(treeconfig);
				}
			}
		} else // 默认树型
		{
			if (treeconfig == null) {
				treeload = new DefaultTreeLoad();
			} else {
				treeload = new DefaultTreeLoad(treeconfig);
			}
		}
		// The loader receives the request before any sub-node lookup.
		treeload.setRequest(request);
		List list;
		// Only the exact string "true" selects the synchronous sub-node lookup; any other value,
		// or none, uses getSubNodes.
		if (Sync != null && Sync.equals("true")) {
			list = treeload.getSyncSubNodes(node);
		} else {
			list = treeload.getSubNodes(node);

		}
		list = filterListByPriv(request, list);

		// totalPorperty is always sent as 0; the nodes go in data as the loader's JSON.
		String outString = "{totalPorperty:" + 0 + ",data:" + treeload.toJsonString(list) + "}";
		codeChange(response);
		PrintWriter out = response.getWriter();
		out.println(outString);
		out.flush();
		return null;
	}

	// 从指标定义数据库获取指标
	public ActionForward getDatabaseIndict(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String formId = request.getParameter("formid");
		BaseBO bo = new BaseBO();
		List Params = new ArrayList();
		Params.add(formId);
		// formid is bound as the fcode value. Only rows whose isvali is 'true' are returned,
		// ordered by ORDERID, and code is returned twice, as INDEXCODE and CNAME.
		Collection co = bo.output(
				"select t.code INDEXCODE,t.code CNAME,t.name INDEXNAME,t.type INDEXTYPE,t.aboutcode INDEXCONST from targetment_manage t where isvali = 'true' and fcode = ? ORDER BY ORDERID ASC",
				Params.toArray());
		codeChange(response);
		PrintWriter out = response.getWriter();
		out.println("{'data':" + bo.outJsonString(co) + "}");
		out.flush();
		return null;
	}

	// ==================== 非业务方法
	// =================================================//

	private void outPrinter(HttpServletResponse response, boolean rok) throws Exception {
		// The reply template has two markers that are replaced by the outcome. A successful save
		// sends {success:true,tips:'Msg.common.success'}.
		String outString = "{success:TRUE_OR_FALSE,tips:'SHOWMSG'}";
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG",
				rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
	}

	/**
	 * Must run before getWriter, since the charset in the content type only takes effect for a
	 * writer obtained afterwards. Expires is set to epoch time 0 alongside the two no-cache
	 * headers.
	 */
	private void codeChange(HttpServletResponse response) {
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		response.setContentType("text/html; charset=utf-8");
	}

	/**
	 * 根据权限过滤机构或用户区域的入口，当前直接返回原列表
	 * 
	 * @param request
	 * @param list
	 * @return
	 */
	private List filterListByPriv(HttpServletRequest request, List list) {
		String showAll = request.getParameter("showAll");
		// parseBoolean makes "true" in any letter case return the full list, and null or any other
		// value continue.
		if (Boolean.parseBoolean(showAll)) {
			return list;
		}
		String pmtcode = null;
		String pcode = null;
		String treeconfig = request.getParameter("treeconfig");
		// For the three listed tree configurations, the last character of the name, lowercased, is
		// appended to "pmt_"; for example, "PC_JC_TREE_BTYPE_Q" gives "pmt_q", with pcode
		// "update".
		if ("PC_JC_TREE_BTYPE_Q".equals(treeconfig) || "PC_JC_TREE_BTYPE_P".equals(treeconfig)
				|| "PC_JC_TREE_BTYPE_T".equals(treeconfig)) {
			pmtcode = "pmt_"
					+ treeconfig.substring(treeconfig.length() - 1, treeconfig.length()).toLowerCase();
			pcode = "update";
		} else {
			return list;
		}

		return list;
	}

	/**
	 * Same lookup as in the definition action. The null check skips it when the servlet is
	 * cleared, and a missing root Spring context makes getRequiredWebApplicationContext throw.
	 */
	@Override
	public void setServlet(ActionServlet servlet) {
		super.setServlet(servlet);
		if (servlet != null) {
			ServletContext servletContext = servlet.getServletContext();
			WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
			this.ctableBusFacade = (ICTableBusFacade) wac.getBean("cTableBusFacade");
		}
	}
}
