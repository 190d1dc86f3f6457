/*
 * Answers Struts dispatch requests with JavaScript object-literal text that fills a year dropdown
 * and two tree lists: report categories for a year, and reports for a category. Each loader asks
 * the ICTableBusFacade for a list, escapes every string with jsEscape and appends one entry per
 * item with a trailing comma. It then trims the last comma, sets no-cache headers through
 * codeChange and writes the text directly. The facade is fetched from the Spring web context when
 * Struts hands the action its servlet, so setServlet must run before any dispatch method.
 */
package com.galdario.report.action;

import com.galdario.report.domain.CTableCategoryInfo;
import com.galdario.report.domain.CTableInfo;
import com.galdario.report.face.facade.ICTableBusFacade;

import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Iterator;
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

public class CTableCategoryAction extends DispatchAction {
	/**
	 * Set only in setServlet, and shared by every request this action instance handles.
	 */
	private ICTableBusFacade ctableBusFacade;

	/**
	 * 取得年度下拉数据
	 */
	public ActionForward loadYearSelect(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		int c_year = Calendar.getInstance().get(Calendar.YEAR);

		StringBuffer years = new StringBuffer();
		// The current year is always listed first, so the buffer always holds a comma and the trim
		// below always finds one; e.g. 2024 gives {id:'2024',year:'2024年'}.
		years.append("{id:'" + c_year + "',year:'" + c_year + "年'},");

		List list = ctableBusFacade.loadYearSelect();
		for (Iterator it = list.iterator(); it.hasNext();) {
			String year = jsEscape((String) it.next());
			years.append("{id:'" + year + "',year:'" + year + "年'},");
		}
		String yearStr = "";
		// Drops the trailing comma left by the last entry.
		yearStr = years.substring(0, years.lastIndexOf(","));

		// Headers, including the charset, are set before getWriter so the writer encodes in UTF-8.
		codeChange(httpServletResponse);
		PrintWriter out = httpServletResponse.getWriter();
		out.println("{items:[" + yearStr + "]}");
		out.flush();
		return null;
	}

	/**
	 * 取得报表类别
	 */
	public ActionForward loadTableCategoryList(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {

		String year = request.getParameter("year");

		List list = ctableBusFacade.loadCategoryList(year);

		StringBuffer jsonSb = new StringBuffer();
		jsonSb.append("[");
		for (Iterator it = list.iterator(); it.hasNext();) {
			CTableCategoryInfo catInfo = (CTableCategoryInfo) it.next();

			String id = jsEscape(catInfo.getId());
			String name = jsEscape(catInfo.getName());

			jsonSb.append("{text:'" + name + "',");
			jsonSb.append("leaf:true,");
			jsonSb.append("qtip:'" + id + "',");
			// Each node uses the id both as its tooltip and as its id; e.g. id A1 named Sales
			// yields {text:'Sales',leaf:true,qtip:'A1',id:'A1'}.
			jsonSb.append("id:'" + id + "'},");
		}
		String jsonStr = "";
		// A length of 1 means only the opening bracket was written, i.e. no categories, and that
		// case writes {[]} instead.
		if (jsonSb.length() > 1) {
			jsonStr = jsonSb.substring(0, jsonSb.lastIndexOf(","));
			jsonStr += "]";
		} else {
			jsonStr = "{[]}";
		}
		codeChange(httpServletResponse);
		PrintWriter out = httpServletResponse.getWriter();
		out.println(jsonStr);
		out.flush();
		return null;
	}

	/**
	 * 取得报表
	 */
	public ActionForward loadTableList(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {

		String rptid = request.getParameter("rptid");

		// The rptid parameter selects which reports are listed; entries are built exactly as for
		// categories.
		List list = ctableBusFacade.loadTableList(rptid);

		StringBuffer jsonSb = new StringBuffer();
		jsonSb.append("[");
		for (Iterator it = list.iterator(); it.hasNext();) {
			CTableInfo tabInfo = (CTableInfo) it.next();

			String id = jsEscape(tabInfo.getTableId());
			String name = jsEscape(tabInfo.getTableName());

			jsonSb.append("{text:'" + name + "',");
			jsonSb.append("leaf:true,");
			jsonSb.append("qtip:'" + id + "',");
			jsonSb.append("id:'" + id + "'},");
		}
		String jsonStr = "";
		// This is the same empty check as the category list: a buffer holding only "[" means no
		// reports.
		if (jsonSb.length() > 1) {
			jsonStr = jsonSb.substring(0, jsonSb.lastIndexOf(","));
			jsonStr += "]";
		} else {
			jsonStr = "{[]}";
		}
		codeChange(httpServletResponse);
		PrintWriter out = httpServletResponse.getWriter();
		out.println(jsonStr);
		out.flush();
		return null;
	}

	private void outPrinter(HttpServletResponse response, boolean rok)
			throws Exception {
		// The placeholders are filled by regex replacement; rok true yields
		// {success:true,tips:'Msg.common.success'}.
		String outString = "{success:TRUE_OR_FALSE,tips:'SHOWMSG'}";

		PrintWriter out = response.getWriter();
		out.println(outString
				.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG",
						rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
	}

	private static String jsEscape(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
					|| c == '&' || c == '/' || c < 0x20 || c == '\u2028'
					|| c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private void codeChange(HttpServletResponse response) {
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		// An Expires date of 0 is the epoch, so the response counts as already expired.
		response.setDateHeader("Expires", 0);
		response.setContentType("text/html; charset=utf-8");
	}

	/*
	 * 由树配置字符串的末位字母得出权限代码 pmt_q pmt_p pmt_t；目前列表原样返回
	 */
	private List filterListByPriv(HttpServletRequest request, List list) {
		String showAll = request.getParameter("showAll");
		if (Boolean.parseBoolean(showAll)) {
			return list;
		}

		String pmtcode = null;
		String pcode = null;
		String treeconfig = request.getParameter("treeconfig");
		// Only the three listed tree configs derive a code; e.g. PC_JC_TREE_BTYPE_P gives pmt_p
		// with pcode update. Any other value, or showAll=true, returns the list at once.
		if ("PC_JC_TREE_BTYPE_Q".equals(treeconfig)
				|| "PC_JC_TREE_BTYPE_P".equals(treeconfig)
				|| "PC_JC_TREE_BTYPE_T".equals(treeconfig)) {
			pmtcode = "pmt_"
					+ treeconfig.substring(treeconfig.length() - 1,
							treeconfig.length()).toLowerCase();
			pcode = "update";
		} else {
			return list;
		}

		return list;
	}

	@Override
	public void setServlet(ActionServlet actionServlet) {
		super.setServlet(actionServlet);
		// Struts may pass null here when it releases the action, so the lookup runs only for a
		// real servlet; getRequiredWebApplicationContext throws if no Spring web context was
		// started.
		if (actionServlet != null) {
			ServletContext servletContext = actionServlet.getServletContext();
			WebApplicationContext wac = WebApplicationContextUtils
					.getRequiredWebApplicationContext(servletContext);
			ctableBusFacade = (ICTableBusFacade) wac
					.getBean("cTableBusFacade");
		}
	}
}
