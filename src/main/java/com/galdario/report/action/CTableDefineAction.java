/*
 * Handles the requests for defining and showing a combined table. Tree nodes are added, edited and
 * removed through the inherited Save and RemoveNode calls. Header fields are updated with
 * BaseBO.Update. Layout, cell SQL, templates and data go through ctableBusFacade, which setServlet
 * looks up from the Spring web context before any handler uses it. Most handlers write a small
 * script-object literal to the response and return null, so Struts forwards nowhere. showTable and
 * getTableDataForCell first build the cell SQL list, then execute it; a SumSqlException sends the
 * request to the "false" forward with errMessage set.
 */
package com.galdario.report.action;

import com.galdario.passport.UserSession;
import com.galdario.report.domain.CTableInfo;
import com.galdario.report.exception.SumSqlException;
import com.galdario.report.face.facade.ICTableBusFacade;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.database.DBRow;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 
 * 组合表定义的Action层
 * 
 */
public class CTableDefineAction extends BaseServiceAction {

	/**
	 * Holds the "cTableBusFacade" bean fetched in setServlet; it stays null until the servlet has
	 * been set, so every handler that uses it depends on that call.
	 */
	private ICTableBusFacade ctableBusFacade;

	/**
	 * 空操作，不返回任何跳转
	 */
	public ActionForward show(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return null;
	}

	/**
	 * 动态添加节点
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addNode(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		CTableInfo tableInfo = new CTableInfo();
		boolean rok = false;
		// The row saved by the base class must be available as the request attribute "newrow"
		// afterwards, because the node id sent back to the page is taken from that row rather than
		// from the request.
		rok = super.Save(request);
		DBRow newrow = (DBRow) request.getAttribute("newrow");
		String nodeId = (String) newrow.getValue("NODEID");
		String fNodeId = request.getParameter("FNODEID");
		String nodeName = request.getParameter("NODENAME");
		String tabCode = request.getParameter("tabCode");
		String sorder = request.getParameter("SORDER");

		// Only the two tree tables get a type: "CT_COLNODE" gives "col", "CT_ROWNODE" gives "row",
		// and any other code leaves it empty. A missing tabCode throws here.
		String tabtype = "";
		if (tabCode.equals("CT_COLNODE"))
			tabtype = "col";
		else if (tabCode.equals("CT_ROWNODE"))
			tabtype = "row";

		PrintWriter out = response.getWriter();
		// The reply is built by hand as a script object; tabtype is not escaped because it can
		// only be one of the fixed values above, while every request-supplied value passes through
		// jsEscape.
		out.println("{success:" + Boolean.toString(rok));
		out.println(",tips:'" + (rok ? "Msg.common.success" : "Msg.common.failure") + "'");
		// jsEscape returns null for a null value, and string concatenation then writes the text
		// null inside the quotes.
		out.println(",type:'" + tabtype + "',fnodeId:'" + jsEscape(fNodeId) + "',nodeId:'" + jsEscape(nodeId)
				+ "',nodeName:'" + jsEscape(nodeName) + "',sorder:'" + jsEscape(sorder) + "'}");
		out.flush();
		return null;
	}

	/**
	 * 转义输出到脚本字符串中的值
	 */
	private static String jsEscape(String s) {
		// Null input passes through as null, so callers concatenating the result get the literal
		// text null.
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == 0x2028
					|| c == 0x2029)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * 修改树节点
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward editNode(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		boolean rok = false;
		// The outcome of the inherited save only picks the success flag and the tips key in the
		// reply; it does not change control flow.
		rok = super.Save(request);

		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG",
				rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	/**
	 * 删除树节点
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward delNode(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		boolean rok = false;
		// Removal is delegated to the base class; as with editNode, only its boolean reaches the
		// page.
		rok = super.RemoveNode(request);

		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG",
				rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	/**
	 * 删除某层级的树节点
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward delNodeGrade(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String treeconfig = request.getParameter("treeconfig");
		String fnodeId = request.getParameter("fnodeId");
		// Unlike delNode, removal of a whole level goes through the facade, keyed by the parent
		// node id and the tree configuration name from the request.
		boolean rok = ctableBusFacade.delNodeGrade(fnodeId, treeconfig);

		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG",
				rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	/**
	 * 编辑表头与单元格
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward editSheetDesign(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		BaseBO bo = new BaseBO();
		// The table holds the four column names TABLEID, TABLETITLE, ROWCELLWIDTH and
		// COLCELLWIDTH, each mapped to "0", and is passed to the update below.
		Hashtable h = new Hashtable();
		h.put("TABLEID", "0");
		h.put("TABLETITLE", "0");
		h.put("ROWCELLWIDTH", "0");
		h.put("COLCELLWIDTH", "0");
		String targettable = request.getParameter("tabCode");

		boolean rok = false;
		// Updates the table named by the tabCode parameter, using TABLEID as the key column.
		rok = bo.Update(request, targettable, "TABLEID", h);

		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG",
				rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	// ================================ 单元格设计 部分 S
	// ======================================//

	/**
	 * 展示组合表
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward showTable(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String tableId = request.getParameter("tableId");
		int rowCWidth = 0;
		int colCWidth = 0;
		String title = null;
		String preViewStr = request.getParameter("new_or_edit");
		boolean isPreView = false;
		// Only "preview" mode reads the widths and title from the request. In that mode rowCWidth
		// and colCWidth must be numeric, or parseInt throws, and TABLETITLE must be present and
		// URL-encoded as UTF-8.
		if (preViewStr != null && preViewStr.equals("preview")) {
			isPreView = true;
			rowCWidth = Integer.parseInt(request.getParameter("rowCWidth"));
			colCWidth = Integer.parseInt(request.getParameter("colCWidth"));
			title = URLDecoder.decode(request.getParameter("TABLETITLE"), "UTF-8");
		}
		// Outside preview, title stays null and both widths stay 0 when passed to the facade.
		CTableInfo tableInfo = this.ctableBusFacade.createCTableObject(tableId, title, rowCWidth, colCWidth,
				isPreView);

		UserSession user = UserSession.getUserSession(request);
		String xzqudm = user.getXzqudm();
		int xzGrade = user.getXzgrade();
		String addvcd;
		// The user's region code is cut to a prefix whose length follows the region grade. Grade 0
		// gives "0", grades 1 to 3 keep the first 2, 4 or 6 characters, and any other grade keeps
		// the whole code. For example, grade 2 with code "12345678" gives "1234". The code must be
		// at least that long, or substring throws.
		switch (xzGrade) {
		case 0:
			addvcd = "0";
			break;
		case 1:
			addvcd = xzqudm.substring(0, 2);
			break;
		case 2:
			addvcd = xzqudm.substring(0, 4);
			break;
		case 3:
			addvcd = xzqudm.substring(0, 6);
			break;
		default:
			addvcd = xzqudm;
			break;
		}

		Map valueMap = new HashMap();
		// Preview skips SQL building and execution entirely, so the table is rendered with an
		// empty value map.
		if (!isPreView) {
			List sqlList = new ArrayList();
			try {
				// If SQL generation fails, the request is forwarded to "false" with the
				// exception's message, and no HTML is rendered.
				sqlList = this.ctableBusFacade.createCTableSqlInfoList(tableInfo, addvcd);
			} catch (SumSqlException e) {
				request.setAttribute("errMessage", e.getErrorMsg());
				return mapping.findForward("false");
			}

			// The SQL results become the value map that showTableHtml uses to fill the cells.
			valueMap = this.ctableBusFacade.exeCellSql(sqlList);
		}

		// The page receives ready-made HTML plus the preview flag; the "showtable" forward decides
		// how they are shown.
		request.setAttribute("htmlStr", this.ctableBusFacade.showTableHtml(tableInfo, valueMap));
		request.setAttribute("isPreView", isPreView);
		return mapping.findForward("showtable");
	}

	/**
	 * 单元格设计（CellEdit）跳转
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward designTableForCell(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tableId = request.getParameter("tableId");
		request.setAttribute("TABLEID", tableId);
		return mapping.findForward("designtableCell");
	}

	/**
	 * 展示组合表（CellEdit）跳转
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward showTableForCell(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tableId = request.getParameter("tableId");
		request.setAttribute("TABLEID", tableId);
		return mapping.findForward("showtableCell");
	}

	/**
	 * 获取之前的模板（CellEdit用）
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getTemplateForCell(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String tableId = request.getParameter("tableId");
		String template = this.ctableBusFacade.getCTableTemplate(tableId);

		PrintWriter out = response.getWriter();
		// A table without a stored template yields an empty line rather than the text null.
		out.println(template == null ? "" : template);
		out.flush();
		return null;
	}

	/**
	 * 预览组合表（控件设计）
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward preViewTableForCell(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tableId = request.getParameter("tableId");
		int rowCWidth = 0;
		int colCWidth = 0;
		String title = null;
		String preViewStr = request.getParameter("new_or_edit");
		boolean isPreView = false;
		// Uses the same preview parsing as showTable, but the table object is only handed to the
		// "preViewCell" page, and no SQL is built or run.
		if (preViewStr != null && preViewStr.equals("preview")) {
			isPreView = true;
			rowCWidth = Integer.parseInt(request.getParameter("rowCWidth"));
			colCWidth = Integer.parseInt(request.getParameter("colCWidth"));
			title = URLDecoder.decode(request.getParameter("TABLETITLE"), "UTF-8");
		}
		CTableInfo tableInfo = this.ctableBusFacade.createCTableObject(tableId, title, rowCWidth, colCWidth,
				isPreView);
		request.setAttribute("tableInfo", tableInfo);
		request.setAttribute("TABLEID", tableId);
		return mapping.findForward("preViewCell");
	}

	/**
	 * 保存组合表
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void saveTableTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String tableId = request.getParameter("TABLEID");
		String template = request.getParameter("TEMPLATE");
		String cellNodeIds = request.getParameter("cellNodeIds");
		String cursheet = request.getParameter("CURSHEET");
		// Node cleanup runs before the try block. An exception here therefore propagates out of
		// the method without any JSON reply, while failures in the template update below are
		// caught and reported as success:false.
		this.ctableBusFacade.deleteNotValidateNode(cellNodeIds, tableId, cursheet);
		boolean rok = false;
		// Only the id and the template are set on the new object before it is handed to
		// updateCTableInfo.
		try {
			CTableInfo tableInfo = new CTableInfo();
			tableInfo.setTableId(tableId);
			tableInfo.setTemplate(template);
			this.ctableBusFacade.updateCTableInfo(tableInfo);

			rok = true;
		} catch (Exception e) {
			// The stack trace is printed and rok stays false, so the page gets the failure
			// message.
			e.printStackTrace();
		}

		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG",
				rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
	}

	/**
	 * 获得组合表数据（用于指标公式计算后动态加载数据）
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getTableDataForCell(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tableId = request.getParameter("TABLEID");
		String cursheet = request.getParameter("CURSHEET");
		CTableInfo tableInfo = this.ctableBusFacade.getCTableInfo(tableId, cursheet);
		// 执行sql，得到sql结果集合
		UserSession usersession = UserSession.getUserSession(request);
		// The region code here is the session's root unit id used as-is, not the grade-based
		// prefix computed in showTable.
		String xzqudm = usersession.getRootunitid();
		List sqlList = new ArrayList();
		try {
			sqlList = this.ctableBusFacade.createCTableSqlInfoList(tableInfo, xzqudm);
		} catch (SumSqlException e) {
			request.setAttribute("errMessage", e.getErrorMsg());
			return mapping.findForward("false");
		}
		// Unlike showTable, the results are returned to the caller as a JSON string instead of
		// being rendered into HTML.
		String dataJsonStr = this.ctableBusFacade.exeCellSqlToJson(sqlList);
		PrintWriter out = response.getWriter();
		out.println(dataJsonStr);
		out.flush();

		return null;
	}

	// ================================ 单元格设计 部分 E
	// ======================================//
	@Override
	public void setServlet(ActionServlet servlet) {
		super.setServlet(servlet);
		// The null check skips the lookup when the servlet is cleared.
		// getRequiredWebApplicationContext throws IllegalStateException if no root Spring context
		// is registered for the servlet context.
		if (servlet != null) {
			ServletContext servletContext = servlet.getServletContext();
			WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
			this.ctableBusFacade = (ICTableBusFacade) wac.getBean("cTableBusFacade");
		}
	}
}
