/*
 * Serves a two-dimensional report whose cells are computed by a CalModel built from an NrpConfig,
 * through Struts dispatch methods. Each method returns plain text, JSON-like text or a file, or
 * forwards to a page. Methods share state through the HTTP session: the live model is stored under
 * NrpConfig.SESSION_CELL_NAME + "_" + rptableid, with "_" + conSelID appended for saved results,
 * while cal keeps a short-lived model under CalModel.SESSION_NAME + "_" + rptableid for progress
 * polling. loadTempDataById or one of the create-if-missing methods must run before
 * validNrpTableService or the drill-result methods, which read the session model without creating
 * it. Saved grids and per-cell drill snapshots go through ResultDAO and are read back by
 * goPerspclre, goHisDrill, ResultOpen and ResultLoadList.
 */
package com.galdario.nrp.action;

import com.galdario.bsh.util.SqlUtil;
import com.galdario.nrp.bean.Cell;
import com.galdario.nrp.bean.Node;
import com.galdario.nrp.bean.NodePropertyFilterImp;
import com.galdario.nrp.bean.NrpConfig;
import com.galdario.nrp.bean.PerspclreBean;
import com.galdario.nrp.bean.ResultBean;
import com.galdario.nrp.bean.ResultListBean;
import com.galdario.nrp.bean.TwoDim;
import com.galdario.nrp.cal.CalModel;
import com.galdario.nrp.cal.CellCalException;
import com.galdario.nrp.model.NrpConfigDAO;
import com.galdario.nrp.model.PullNrpDataBO;
import com.galdario.nrp.model.ResultDAO;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.passport.UserSession;
import com.galdario.target.export.Column;
import com.galdario.target.export.ExportAbstract;
import com.galdario.target.export.imp.ExcelExport;
import com.galdario.target.export.imp.TextExport;
import com.galdario.target.export.imp.XmlExport;
import com.galdario.tb.bo.LogicValidBO;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeConfig;
import com.galdario.util.AgentLogger;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.util.WebParamUtil;

import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.JSONUtils;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Each public method taking the four Struts arguments is a dispatch target chosen by a request
 * parameter, as DispatchAction does, and every one of them runs through execute below.
 */
public class NrpCalcAction extends DispatchAction {

	@Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
		// These no-cache headers and the UTF-8 content type apply to every dispatched method
		// unless it resets the response, as goDrillExcelResult does before it writes a file.
		httpServletResponse.setHeader("Pragma", "No-cache");
		httpServletResponse.setHeader("Cache-Control", "no-cache");
		httpServletResponse.setDateHeader("Expires", 0);
		httpServletResponse.setContentType("text/html; charset=utf-8");
		// The superclass picks the target method by name, so the headers above are already set
		// before any handler writes output.
		return super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
	}

	/**
	 * Reports calculation progress for polling: the counters of the matching CalModel are written
	 * as an object with unquoted keys, or {success:false} when there is nothing to report.
	 */
	public ActionForward processInfo(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String rptableid = request.getParameter("rptableid");
		String caltype = request.getParameter("caltype");

		HttpSession session = request.getSession();
		CalModel cm = null;
		// A non-empty caltype selects the temporary model that cal stores while it computes;
		// without caltype the persistent model used by CalM and the drill pages is read.
		if (caltype != null && !caltype.equals("")) {
			cm = (CalModel) session.getAttribute(CalModel.SESSION_NAME + "_" + rptableid);
		} else {
			cm = (CalModel) session.getAttribute(NrpConfig.SESSION_CELL_NAME + "_" + rptableid);
		}

		StringBuffer sb = new StringBuffer();
		PrintWriter out = response.getWriter();

		// A model that has not yet computed any row reports false rather than zero counters, so a
		// poller started before Calc fills its counters sees success:false.
		if (cm == null || cm.getProcess_calrownum() == 0) {
			out.print("{success:");
			out.print(false);
			out.print("}");
			out.flush();
			return null;
		} else {
			out.print("{success:");
			out.print(true);
			out.print(",process_totaltime:");
			out.print(cm.getProcess_totaltime());
			out.print(",process_totalrow:");
			out.print(cm.getProcess_totalrow());
			out.print(",process_needtime:");
			out.print(cm.getProcess_needtime());
			out.print(",process_calrownum:");
			out.print(cm.getProcess_calrownum());
			out.print(",process_avgtime:");
			out.print(cm.getProcess_avgtime());
			out.print("}");
			out.flush();
			return null;
		}
	}

	/**
	 * Runs a full calculation on a fresh model built from the configuration at
	 * NrpConfig.SESSION_NAME, which has no rptableid suffix, and returns every cell of the grid.
	 */
	public ActionForward cal(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String rptableid = request.getParameter("rptableid");
		HttpSession session = request.getSession();
		NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
		CalModel cm = new CalModel(table);
		// The model is put in the session before Calc so that processInfo calls with a caltype can
		// read its progress counters while this request is still computing.
		session.setAttribute(CalModel.SESSION_NAME + "_" + rptableid, cm);
		String outparam = WebParamUtil.getChParameter(request, "outparam");

		UserSession user = UserSession.getUserSession(request);
		String _globleIncludeSub = WebParamUtil.getChParameter(request, "globleIncludeSub");
		// Only the exact text "false" turns sub-units off; a missing or empty parameter counts as
		// true.
		boolean globleIncludeSub = !"false".equals(_globleIncludeSub);

		String globleOutSmks = WebParamUtil.getChParameter(request, "globleOutSmks");
		if (globleOutSmks == null || "".equals(globleOutSmks)) {
			// A blank globleOutSmks falls back to "1", and a blank unit list falls back to the
			// user's root unit on the next lines.
			globleOutSmks = "1";
		}
		String globleOutunits = WebParamUtil.getChParameter(request, "globleOutunits");
		if (globleOutunits == null || "".equals(globleOutunits)) {
			globleOutunits = user.getRootunitid();
		}
		// The global unit and smk selection is applied to the configuration before Calc, so the
		// calculation uses it.
		cm.getNrpConfig().calGlobleSmkUnits(globleOutSmks, globleOutunits, globleIncludeSub);

		if (outparam != null && !"".equals(outparam)) {
			// An out filter is set only when one is sent; otherwise the configuration keeps
			// whatever filter it already had.
			cm.getNrpConfig().setOut_filter(outparam);
		}

		// 额外处理日期参数 Start
		String reportingperiodend = WebParamUtil.getChParameter(request, "ReportingPeriodEnd");
		String reportingperiodstart = WebParamUtil.getChParameter(request, "ReportingPeriodStart");
		// The reporting period is set before Calc even when both values are null, so a call
		// without dates passes nulls to the configuration.
		cm.getNrpConfig().setReportingPeriodStart(reportingperiodstart);
		cm.getNrpConfig().setReportingPeriodEnd(reportingperiodend);
		// 额外处理日期参数 End

		cm.setUsession(UserSession.getUserSession(request));
		// Calc fills the cell grid that is read immediately afterwards; reading getCells2Dim
		// before this call would give uncomputed cells.
		cm.Calc();

		Cell[][] cells2Dim = cm.getCells2Dim();
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int ri = 0;
		// Serializes the grid row by row into nested arrays using each cell's toString, so a 2x2
		// grid becomes [[c00,c01],[c10,c11]] with commas only between elements.
		for (Cell[] row : cells2Dim) {
			if (ri != 0) {
				sb.append(",");
			}
			sb.append("[");
			int ci = 0;
			for (Cell cell : row) {
				if (ci != 0) {
					sb.append(",");
				}
				sb.append(cell.toString());
				ci++;
			}
			sb.append("]");
			ri++;
		}
		sb.append("]");
		// The progress entry is dropped once the result is built, so later processInfo calls with
		// a caltype report success:false.
		session.removeAttribute(CalModel.SESSION_NAME + "_" + rptableid);

		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",cells:");
		out.print(sb.toString());
		out.print("}");
		out.flush();
		return null;
	}

	/**
	 * Returns one page of the rows behind a drilled cell together with the total row count, using
	 * the SQL built by getDrillCellSql.
	 */
	public ActionForward goDrillResult(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

		BaseBO bo = new BaseBO();
		String sql = getDrillCellSql(request);
		String start = request.getParameter("start");// 开始行
		String limit = request.getParameter("limit");// 每页到笔数
		String sort = request.getParameter("sort");
		String dir = request.getParameter("dir");

		// The count query wraps the SQL before any ordering is added, so the total does not depend
		// on the sort.
		String sizesql = "select count(*) as count from (" + sql + " ) ct";
		// Ordering is added only when sort is made of word characters and dir is ASC or DESC in
		// any case; for sort=UNITID and dir=desc the query becomes "select * from (...) ct order
		// by ct.UNITID desc", and any other pair leaves the query unsorted.
		if (sort != null && dir != null && sort.matches("\\w+") && (dir.equalsIgnoreCase("ASC") || dir.equalsIgnoreCase("DESC"))) {
			sql = "select * from (" + sql + " ) ct order by ct." + sort + " " + dir;
		}

		List Params = new ArrayList();
		// start and limit must both be present integers; Integer.parseInt rejects null or
		// non-numeric text with a NumberFormatException.
		Collection co = bo.output(sql, Params.toArray(), Integer.parseInt(start), Integer.parseInt(limit));

		java.util.Hashtable index_h = NrpUtils.getIndex_h();

		long size = bo.getSize(sizesql, Params.toArray());

		PrintWriter out = response.getWriter();
		// The total is written as a quoted string under the key totalPorperty, with the rows
		// formatted through the index table from NrpUtils.
		out.print("{'totalPorperty':'");
		out.print(size);
		out.print("', 'data':");
		out.print(bo.outJsonStringV(co, index_h));
		out.print("}");
		return null;
	}

	/**
	 * Lists the units whose value in one report cell is non-zero, rebuilding the SQL on the server
	 * and binding the unit id as a parameter instead of taking SQL text from the request.
	 */
	public ActionForward goUnDrillResult(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

		BaseBO bo = new BaseBO();
		// 反查 SQL 按 goTbUnDrill 的参数 (rptableid, col, row, UNITID) 在服务端重建, 单位代码作为参数
		String rptableid = request.getParameter("rptableid");
		// The grid indices sent by the page start at 0, while table columns J1, J2, ... and ROWSID
		// start at 1, so col=2,row=0 reads column J3 in row 1.
		int coli = Integer.parseInt(request.getParameter("col")) + 1;
		int rowi = Integer.parseInt(request.getParameter("row")) + 1;
		String unitid = WebParamUtil.getChParameter(request, "UNITID");
		if (unitid == null || "".equals(unitid)) {
			UserSession user = UserSession.getUserSession(request);
			unitid = user.getRootunitid();
		}
		// The table id is joined into the SQL as a name, so only word characters are accepted
		// here; anything else stops the request with an exception.
		if (rptableid == null || !rptableid.matches("\\w+")) {
			throw new IllegalArgumentException("rptableid");
		}
		String sql = getUnDrillSql(rptableid, coli, rowi);

		String subsql = WebParamUtil.getChParameter(request, "subsql");
		// With subsql=qbsub every unit whose id starts with the given id matches; for the top unit
		// "0" no unit condition is added at all.
		if ("qbsub".equals(subsql)) {
			sql = sql.replace("#TJ#", "0".equals(unitid) ? " " : "AND T.UNITID LIKE CONCAT(?,'%')");
		} else {
			// Otherwise the unit itself plus ids exactly two characters longer match, so unit 3201
			// covers 3201 and 3201xx; for the top unit "0" it is "0" itself or any six-character
			// id.
			sql = sql.replace("#TJ#", "0".equals(unitid) ? "AND (T.UNITID=? OR length(T.UNITID)=6)" : "AND (T.UNITID=? OR T.UNITID LIKE CONCAT(?,'__'))");
		}
		List Params = new ArrayList();
		// One copy of unitid is added for each '?' in the final SQL, so the two-placeholder
		// condition gets [unitid, unitid] and the empty top-level condition gets none; this works
		// because getUnDrillSql itself has no '?'.
		for (int i = sql.indexOf('?'); i >= 0; i = sql.indexOf('?', i + 1)) {
			Params.add(unitid);
		}

		// Runs unpaged, and the reply always reports totalPorperty 1 whatever number of rows comes
		// back.
		Collection co = bo.output(sql, Params.toArray());

		PrintWriter out = response.getWriter();
		out.print("{'totalPorperty':1,'data':");
		out.print(bo.outJsonString(co));
		out.print("}");
		return null;
	}

	/**
	 * Exports every row behind a drilled cell as a text, Excel (optionally zipped) or XML
	 * download, using the same SQL and sort rules as goDrillResult.
	 */
	public ActionForward goDrillExcelResult(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		BaseBO bo = new BaseBO();
		String sql = getDrillCellSql(request);
		String sort = request.getParameter("sort");
		String dir = request.getParameter("dir");

		String sizesql = "select count(*) as count from (" + sql + " ) ct";
		if (sort != null && dir != null && sort.matches("\\w+") && (dir.equalsIgnoreCase("ASC") || dir.equalsIgnoreCase("DESC"))) {
			sql = "select * from (" + sql + " ) ct order by ct." + sort + " " + dir;
		}

		ExportAbstract export = null;
		// reset clears the headers and content type set in execute, so only the download headers
		// set below reach the client.
		response.reset();
		boolean flag = false;

		String PS_type = request.getParameter("PS_type");

		if (PS_type == null || "".equals(PS_type)) {
			PS_type = "xls";
		}

		String zip = request.getParameter("zip");
		// Zipping is on only for the exact value "true"; null or anything else means no zip, and
		// zip only changes the file name in the xls branch.
		boolean bzip = zip == null ? false : "true".equals(zip);

		String filename = "反查结果";
		// A blank PS_type defaults to xls; txt, xls and xml are the only values given an exporter
		// here.
		if (PS_type.equals("txt")) {
			export = new TextExport();
			String fileName = filename + ".txt";
			// The file name is URL-encoded in UTF-8 so the non-ASCII base name can travel in the
			// Content-Disposition header.
			response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName, "UTF-8"));
		} else if (PS_type.equals("xls")) {
			export = new ExcelExport();
			if (bzip) {
				String fileName = filename + ".zip";
				response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName, "UTF-8"));
			} else {
				String fileName = filename + ".xls";
				response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName, "UTF-8"));
			}
		} else if (PS_type.equals("xml")) {
			export = new XmlExport(filename);
		}

		List Params = new ArrayList();

		// The total row count is taken once from the unsorted count query and drives the paging
		// loop below.
		long tsize = bo.getSize(sizesql, Params.toArray());

		int pagesize = 0;
		// Here pagesize counts pages and pagenumber is the fixed number of rows per page, 5000.
		int pagenumber = 5000;

		java.util.Hashtable index_h = NrpUtils.getIndex_h();

		export.Export(true);
		export.setQueryCode(filename);
		java.util.Hashtable _temph = new java.util.Hashtable();
		java.util.ArrayList rSearchfields = new java.util.ArrayList();

		// Fills _temph and rSearchfields from the SQL text, and both are then handed to the
		// exporter as its column index and field list.
		NrpUtils.getSqlFileds(sql, _temph, rSearchfields);

		Collection co;

		// 非 xml 格式按页循环导出全部数据
		if (!PS_type.equals("xml")) {
			export.setIndex_h(_temph);
			export.setRSearchfields(rSearchfields);
			export.setBzip(bzip);
			// Pages are read while the offset does not pass the total: with 12000 rows the offsets
			// are 0, 5000 and 10000, and with 0 rows one page at offset 0 still runs, so a header
			// is always written.
			while (pagesize * pagenumber <= tsize) {
				co = bo.output(sql, pagesize * pagenumber, pagenumber);
				if (pagesize == 0) {
					// The header is written only once, from the first page, because the page
					// counter is 0 only on the first pass.
					export.ExportHead(response.getOutputStream(), co);
				}
				export.ContinueExport(co);
				pagesize++;
			}
			export.EndExport();
		} else {
			// XML export returns a single page, 20 rows from row 0 unless start and limit are
			// sent, and reports the full total separately.
			String start = request.getParameter("start") == null ? "0" : request.getParameter("start");// 开始行
			String limit = request.getParameter("limit") == null ? "20" : request.getParameter("limit");// 每页到笔数

			co = bo.output(sql, Integer.parseInt(start), Integer.parseInt(limit));

			((XmlExport) export).setStartpos(Integer.parseInt(start));
			export.setIndex_h(_temph);
			export.setRSearchfields(rSearchfields);

			// The character encoding must be set before getWriter is called, since reset removed
			// the one from execute.
			response.setCharacterEncoding("UTF-8");
			((XmlExport) export).ExportHead(response.getWriter());
			export.ContinueExport(co);
			((XmlExport) export).setTotalPorperty(tsize);
			export.EndExport();
		}
		return null;
	}

	// 图形展现 过去所有结果 NRP Result
	public ActionForward goPerspclre(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Builds chart data for selected cells: vrstr holds "col,row" pairs separated by ';',
		// conSelIDs holds saved result dates separated by ',', and ctoday labels the current
		// values.
		String vrstr = request.getParameter("vrstr");
		String style = request.getParameter("style");
		if (style == null || "".equals(style)) {
			style = "line";
		}

		String rptableid = request.getParameter("rptableid");
		String conSelIDs = WebParamUtil.getChParameter(request, "conSelIDs");
		String UNITCODE = WebParamUtil.getChParameter(request, "UNITCODE");
		// 当前数据的日期
		String ctoday = request.getParameter("ctoday");

		if (UNITCODE == null || "".equals(UNITCODE)) {
			UserSession user = UserSession.getUserSession(request);
			UNITCODE = user.getRootunitid();
		}

		HttpSession session = request.getSession();
		Cell[][] cells2Dim = null;

		// Reuses the live model for this table, or builds an uncalculated one from the stored
		// configuration and keeps it in the session for later calls.
		CalModel cm = (CalModel) session.getAttribute(NrpConfig.SESSION_CELL_NAME + "_" + rptableid);

		if (cm == null) {
			NrpConfigDAO dao = new NrpConfigDAO();
			NrpConfig table = dao.LoadNrpConfig(rptableid);
			session.setAttribute(NrpConfig.SESSION_NAME + "_" + rptableid, table);
			cm = new CalModel(table);

			session.setAttribute(NrpConfig.SESSION_CELL_NAME + "_" + rptableid, cm);
		}

		// Splitting an empty conSelIDs gives one empty entry, so the loop still runs once and
		// collects only current values.
		String[] cnode = vrstr.split(";");
		String[] conSelID = conSelIDs.split(",");

		cells2Dim = cm.getCells2Dim();
		ResultDAO dao = new ResultDAO();

		Object[] infos;
		int x;
		int y;
		Cell cell;
		String cname;
		String rname;

		ArrayList datelist = new ArrayList();
		boolean bcur = false;		
		ArrayList nownodelist =  new ArrayList();
		// Each non-empty date loads that saved grid and adds one bean per selected cell; current
		// values are gathered only during the first pass, which bcur tracks.
		for (String savedate : conSelID) {
			JSONArray jsona = null;
			ArrayList nodelist = null;

			//过去数据
			if (!"".equals(savedate)) {
				// The saved result text is the nested-array grid written by ResultSave, parsed
				// here as a JSON array of rows.
				ResultBean rt = dao.LoadNrpResult(rptableid, UNITCODE, savedate);
				String result = rt.getResult();
				jsona = JSONArray.fromObject(result);
				nodelist = new ArrayList();				
			}

			for (String c : cnode) {
				if (!"".equals(c)) {
					String[] cr = c.split(",");
					// The page's col,row pair is matched against node axes, not grid positions,
					// and getInfo returns the grid position x,y used to index the saved JSON.
					infos = getInfo(Integer.parseInt(cr[0]), Integer.parseInt(cr[1]), cells2Dim);

					x = (Integer) infos[0];
					y = (Integer) infos[1];

					cell = (Cell) infos[2];

					cname = cell.getColnode().getNodename();
					rname = cell.getRownode().getNodename();

					// 过去数据
					if (!"".equals(savedate)) {	
						// Saved grids are indexed row first, so the value comes from row y and
						// column x, the same layout ResultSave writes.
						Object value = ((JSONArray) jsona.get(y)).get(x);
						
						PerspclreBean pb = new PerspclreBean();
						pb.setCname(cname);
						pb.setRname(rname);
						pb.setX(x);
						pb.setY(y);
						// The cast requires the stored value to come back from JSON as a Double; a
						// saved date must also parse as a long on the next lines.
						pb.setValue((Double) value);
						pb.setDate(Long.parseLong(savedate));
						nodelist.add(pb);
					}
					
					// 当前数据
					if (!bcur) {
						// The current value is taken from the session model's cell and dated with
						// ctoday, which must be numeric.
						PerspclreBean pbnew = new PerspclreBean();					
						pbnew.setCname(cname);
						pbnew.setRname(rname);
						pbnew.setX(x);
						pbnew.setY(y);
						pbnew.setValue(cell.getValue());
						pbnew.setDate(Long.parseLong(ctoday));
						nownodelist.add(pbnew);
					}
				}
			}

			//过去数据 结束
			if (!"".equals(savedate)) {
				datelist.add(nodelist);
			}
			bcur = true;
		}
		//当前数据 结束
		datelist.add(nownodelist);
		// The current list is added after all saved lists, so conSelIDs "A,B" gives [A values, B
		// values, current values].
		request.setAttribute("datelist", datelist);
		request.setAttribute("style", style);

		// "pie", "radar" and "multiradar" pick their own forwards in any case; every other style,
		// including the default "line", goes to the bar page.
		if ("pie".equalsIgnoreCase(style)) {
			return actionMapping.findForward("goPerspclrePie");
		} else if ("radar".equalsIgnoreCase(style)) {
			return actionMapping.findForward("goPerspclreRadar");
		} else if ("multiradar".equalsIgnoreCase(style)) {
			return actionMapping.findForward("goPerspclreMultiRadar");
		} else {
			return actionMapping.findForward("goPerspclreBar");
		}
	}

	/**
	 * Finds the cell whose column node x-axis equals coli and whose row node y-axis equals rowi,
	 * and returns its column index, row index and the cell itself.
	 */
	private Object[] getInfo(int coli, int rowi, Cell[][] cells2Dim) {
		Cell c = null;
		Object[] o = new Object[3];

		int x = 0, y = 0;
		// If no cell matches, the loop finishes with y equal to the number of rows, x equal to the
		// length of the last row and a null cell, so callers that read the cell need a match.
		out: for (Cell[] row : cells2Dim) {
			x = 0;
			for (Cell cell : row) {
				if (cell.getColnode().getXaxis() == coli && cell.getRownode().getYaxis() == rowi) {
					c = cell;
					break out;
				}
				x++;
			}
			y++;
		}

		// The indices are boxed because they share one Object array with the cell; callers unbox
		// them with casts.
		o[0] = new Integer(x);
		o[1] = new Integer(y);
		o[2] = c;

		return o;
	}

	/**
	 * 反查 (goTbUnDrill, goUnDrillResult) 的 SQL, #TJ# 处为单位条件
	 */
	private static String getUnDrillSql(String rptableid, int coli, int rowi) {
		// Joins the parts into one query; rptableid "T1", coli 3 and rowi 2 give "... J3 as TBVAL
		// ... FROM T1 T ... WHERE T.ROWSID=2 #TJ# AND J3!=0 ORDER BY T.UNITID", and callers
		// replace #TJ# with the unit condition.
		return "SELECT T.UNITID,T2.NAME,J" + coli + " as TBVAL,T2.STATE  FROM " + rptableid + " T LEFT JOIN RS_UNMK T2 ON T2.ID=T.UNITID WHERE T.ROWSID=" + rowi
				+ " #TJ# AND J" + coli + "!=0 ORDER BY T.UNITID";
	}

	/**
	 * 钻取页 (goDrill, goTbDrill 时 btb 为 true, goHisDrill 时带 conSelID) 所示单元格的 SQL, 取自会话中的计算模型或已保存的结果
	 */
	private String getDrillCellSql(HttpServletRequest request) throws Exception {
		// The caller must already have put a model in the session under the key built below; it is
		// read without a null check.
		String rptableid = request.getParameter("rptableid");
		String conSelID = WebParamUtil.getChParameter(request, "conSelID");
		boolean bhis = conSelID != null && !"".equals(conSelID);
		// A non-empty conSelID selects the model of that saved result by appending "_" + conSelID
		// to the key.
		CalModel cm = (CalModel) request.getSession().getAttribute(NrpConfig.SESSION_CELL_NAME + "_" + rptableid + (bhis ? "_" + conSelID : ""));

		int coli = Integer.parseInt(request.getParameter("col1"));
		int rowi = Integer.parseInt(request.getParameter("row1"));
		Cell[][] cells2Dim = cm.getCells2Dim();
		Cell c = null;
		// Without btb=true the cell is found by its node axes; with it, col1 and row1 are used
		// directly as grid indices.
		if (!"true".equals(request.getParameter("btb"))) {
			c = (Cell) getInfo(coli, rowi, cells2Dim)[2];
		} else if (rowi < cells2Dim.length && coli < cells2Dim[0].length) {
			c = cells2Dim[rowi][coli];
		}

		// For a saved result the SQL stored with that cell's row and column node ids is returned,
		// not rebuilt from the current model.
		if (bhis) {
			String UNITCODE = WebParamUtil.getChParameter(request, "UNITCODE");
			if (UNITCODE == null || "".equals(UNITCODE)) {
				UserSession user = UserSession.getUserSession(request);
				UNITCODE = user.getRootunitid();
			}
			ResultListBean rt = new ResultDAO().LoadNrpResultList(rptableid, UNITCODE, conSelID, c.getColnode().getNodeid(), c.getRownode().getNodeid());
			return rt.getSql();
		}
		// The user session is attached before the analysis SQL is asked for, and the SQL is then
		// passed through SqlUtil.toFilterSql.
		c.setUsession(UserSession.getUserSession(request));
		return SqlUtil.toFilterSql(c.getAnalysisSql());
	}

	/**
	 * 历次结果的单独处理
	 */
	public ActionForward goHisDrill(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Opens the drill page for one cell of a saved result, taking its stored SQL, column
		// model, filter and query result from ResultDAO.
		String col1 = request.getParameter("col1"); // coli
		String row1 = request.getParameter("row1"); // rowi

		int coli = Integer.parseInt(col1);
		int rowi = Integer.parseInt(row1);

		String rptableid = request.getParameter("rptableid");// 网页中的参数id
		String conSelID = WebParamUtil.getChParameter(request, "conSelID"); // 选择的时间代码

		String conName = WebParamUtil.getChParameter(request, "conName");
		String UNITCODE = WebParamUtil.getChParameter(request, "UNITCODE");

		if (UNITCODE == null || "".equals(UNITCODE)) {
			UserSession user = UserSession.getUserSession(request);
			UNITCODE = user.getRootunitid();
		}

		HttpSession session = request.getSession();
		Cell[][] cells2Dim = null;

		// The model key carries conSelID, so each saved result has its own model apart from the
		// live one.
		CalModel cm = (CalModel) session.getAttribute(NrpConfig.SESSION_CELL_NAME + "_" + rptableid + "_" + conSelID);

		if (cm == null) {
			NrpConfigDAO dao = new NrpConfigDAO();
			NrpConfig table = dao.LoadNrpConfig(rptableid);
			// The configuration is stored under NrpConfig.SESSION_NAME + "_" + conSelID, keyed by
			// the result id rather than the table id.
			session.setAttribute(NrpConfig.SESSION_NAME + "_" + conSelID, table);
			cm = new CalModel(table);

			session.setAttribute(NrpConfig.SESSION_CELL_NAME + "_" + rptableid + "_" + conSelID, cm);
		}

		Cell c = null;

		cells2Dim = cm.getCells2Dim();
		// Searches by node axes, as getInfo does, and stops at the first match.
		out: for (Cell[] row : cells2Dim) {
			for (Cell cell : row) {
				if (cell.getColnode().getXaxis() == coli && cell.getRownode().getYaxis() == rowi) {
					c = cell;
					break out;
				}
			}
		}

		// A missing cell or a calculated node, where isCalNode returns 1, has no rows to drill
		// into, so the calculation drill page is shown instead.
		if (c == null) {
			return actionMapping.findForward("goCalDrill");
		} else {
			int iscal = c.isCalNode();
			if (iscal == 1) {
				return actionMapping.findForward("goCalDrill");
			}
		}

		// Past the checks above the cell is always non-null here.
		if (c != null) {
			String rid = c.getRownode().getNodeid();
			String cid = c.getColnode().getNodeid();

			ResultDAO dao = new ResultDAO();

			ResultListBean rt = dao.LoadNrpResultList(rptableid, UNITCODE, conSelID, cid, rid);

			// The SQL is JSON-quoted so the page can embed it as a string literal, while the
			// stored column model and filter strings are passed as they are.
			request.setAttribute("sql", JSONUtils.quote(rt.getSql()));
			request.setAttribute("cMStr", rt.getCmstr());
			request.setAttribute("filterStr", rt.getFilterstr());
			request.setAttribute("result", rt.getResult());
		}

		return actionMapping.findForward("gohisdrill");
	}

	/**
	 * 所有表格补全时的 钻取分析
	 */
	public ActionForward goTbDrill(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Opens the drill page for a cell picked by direct grid position, after applying the
		// request's global unit settings and out filter to the session model.
		String col = request.getParameter("col");
		String row = request.getParameter("row");

		int coli = Integer.parseInt(col);
		int rowi = Integer.parseInt(row);

		String rptableid = request.getParameter("rptableid");// 网页中的参数id

		HttpSession session = request.getSession();
		Cell[][] cells2Dim = null;

		// Reuses the live model or builds and stores an uncalculated one from the configuration.
		CalModel cm = (CalModel) session.getAttribute(NrpConfig.SESSION_CELL_NAME + "_" + rptableid);

		if (cm == null) {
			NrpConfigDAO dao = new NrpConfigDAO();
			NrpConfig table = dao.LoadNrpConfig(rptableid);
			session.setAttribute(NrpConfig.SESSION_NAME + "_" + rptableid, table);
			cm = new CalModel(table);

			session.setAttribute(NrpConfig.SESSION_CELL_NAME + "_" + rptableid, cm);
		}

		String outparam = WebParamUtil.getChParameter(request, "outparam"); // 其它的条件

		String _globleIncludeSub = WebParamUtil.getChParameter(request, "globleIncludeSub");
		boolean globleIncludeSub = !"false".equals(_globleIncludeSub);

		String globleOutSmks = WebParamUtil.getChParameter(request, "globleOutSmks");
		if (globleOutSmks == null || "".equals(globleOutSmks)) {
			globleOutSmks = "1";
		}

		String globleOutunits = WebParamUtil.getChParameter(request, "globleOutunits");
		if (globleOutunits == null || "".equals(globleOutunits)) {
			UserSession user = UserSession.getUserSession(request);
			globleOutunits = user.getRootunitid();
		}
		// This changes the configuration of the model kept in the session, so later requests on
		// the same table see these global settings too.
		cm.getNrpConfig().calGlobleSmkUnits(globleOutSmks, globleOutunits, globleIncludeSub);

		if (outparam != null && !"".equals(outparam)) {
			cm.getNrpConfig().setOut_filter(outparam);
		}

		Cell c = null;

		cells2Dim = cm.getCells2Dim();
		// 按行列下标直接取单元格,超出边界则视为无单元格
		if (rowi < cells2Dim.length && coli < cells2Dim[0].length) {
			c = cells2Dim[rowi][coli];
		} else {
			c = null;
		}

		// Cells outside the grid and calculated nodes both go to the calculation drill page.
		if (c == null) {
			return actionMapping.findForward("goCalDrill");
		} else {
			int iscal = c.isCalNode();
			if (iscal == 1) {
				return actionMapping.findForward("goCalDrill");
			}
		}

		if (c != null) {
			// The user session has to be on the cell before getAnalysisSql is called, and the same
			// order is used in goDrill and ResultSave.
			c.setUsession(UserSession.getUserSession(request));

			String sql = c.getAnalysisSql();
			Collection<String> filedsc = c.getFiledC();

			// Builds the grid column model and the record field list from the cell's field
			// collection; both helpers expect entries of the form "table.field".
			String _cMStr = getCMStr(filedsc, c.getFiledH());
			String _fildesStr = getFilterStr(filedsc, c.getFiledH());

			String _sql = SqlUtil.toFilterSql(sql);
			request.setAttribute("sql", JSONUtils.quote(_sql));
			request.setAttribute("cMStr", _cMStr);
			request.setAttribute("filterStr", _fildesStr);
		}

		return actionMapping.findForward("godrill");
	}

	/**
	 * 所有表格反查问题 钻取分析
	 */
	public ActionForward goTbUnDrill(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Opens the reverse-lookup page for one grid cell, passing the SQL from getUnDrillSql plus
		// two ready-made unit conditions the page can choose from.
		String col = request.getParameter("col");
		String row = request.getParameter("row");

		// As in goUnDrillResult, the zero-based grid indices become the one-based J column and
		// ROWSID.
		int coli = Integer.parseInt(col) + 1;
		int rowi = Integer.parseInt(row) + 1;

		String rptableid = request.getParameter("rptableid");// 网页中的参数id

		String unitid = WebParamUtil.getChParameter(request, "UNITID");
		if (unitid == null || "".equals(unitid)) {
			UserSession user = UserSession.getUserSession(request);
			unitid = user.getRootunitid();
		}

		String _sql = getUnDrillSql(rptableid, coli, rowi);

		request.setAttribute("sql", JSONUtils.quote(_sql));
		// For the top unit "0", zjsub keeps "0" itself and six-character ids and qbsub adds
		// nothing; for unit 3201, zjsub is "AND (T.UNITID='3201' OR T.UNITID LIKE '3201__')" and
		// qbsub is "AND T.UNITID LIKE '3201%'".
		if ("0".equals(unitid)) { // 最顶层
			request.setAttribute("zjsub", JSONUtils.quote("AND (T.UNITID='" + unitid + "' OR length(T.UNITID)=6)"));
			request.setAttribute("qbsub", JSONUtils.quote(" "));
		} else {
			request.setAttribute("zjsub", JSONUtils.quote("AND (T.UNITID='" + unitid + "' OR T.UNITID LIKE '" + unitid + "__')"));

			request.setAttribute("qbsub", JSONUtils.quote("AND T.UNITID LIKE '" + unitid + "%'"));
		}

		return actionMapping.findForward("goundrill");
	}

	/**
	 * 最原始的钻取分析
	 */
	public ActionForward goDrill(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Opens the drill page for a cell found by node axes, after applying the global unit
		// settings, reporting period and out filter to the session model.
		String col1 = request.getParameter("col1"); // coli
		String row1 = request.getParameter("row1"); // rowi

		int coli = Integer.parseInt(col1);
		int rowi = Integer.parseInt(row1);

		String rptableid = request.getParameter("rptableid");// 网页中的参数id

		HttpSession session = request.getSession();
		Cell[][] cells2Dim = null;

		CalModel cm = (CalModel) session.getAttribute(NrpConfig.SESSION_CELL_NAME + "_" + rptableid);

		if (cm == null) {
			NrpConfigDAO dao = new NrpConfigDAO();
			NrpConfig table = dao.LoadNrpConfig(rptableid);
			session.setAttribute(NrpConfig.SESSION_NAME + "_" + rptableid, table);
			cm = new CalModel(table);

			session.setAttribute(NrpConfig.SESSION_CELL_NAME + "_" + rptableid, cm);
		}

		String outparam = WebParamUtil.getChParameter(request, "outparam"); // 其它的条件

		String _globleIncludeSub = WebParamUtil.getChParameter(request, "globleIncludeSub");
		boolean globleIncludeSub = !"false".equals(_globleIncludeSub);

		String globleOutSmks = WebParamUtil.getChParameter(request, "globleOutSmks");
		if (globleOutSmks == null || "".equals(globleOutSmks)) {
			globleOutSmks = "1";
		}

		String globleOutunits = WebParamUtil.getChParameter(request, "globleOutunits");
		if (globleOutunits == null || "".equals(globleOutunits)) {
			UserSession user = UserSession.getUserSession(request);
			globleOutunits = user.getRootunitid();
		}
		// Unlike newDrillResult and CalM, this path calls calGlobleSmkUnits, which takes no
		// globleOutHdb value.
		cm.getNrpConfig().calGlobleSmkUnits(globleOutSmks, globleOutunits, globleIncludeSub);

		// 额外处理日期参数 Start
		String reportingperiodend = WebParamUtil.getChParameter(request, "ReportingPeriodEnd");
		String reportingperiodstart = WebParamUtil.getChParameter(request, "ReportingPeriodStart");
		// The period values are copied even when null, so the page must send them each time to
		// keep a period.
		cm.getNrpConfig().setReportingPeriodStart(reportingperiodstart);
		cm.getNrpConfig().setReportingPeriodEnd(reportingperiodend);
		// 额外处理日期参数 End

		if (outparam != null && !"".equals(outparam)) {
			// With no outparam the previous out filter stays on the shared configuration.
			cm.getNrpConfig().setOut_filter(outparam);
		}

		Cell c = null;

		cells2Dim = cm.getCells2Dim();
		// The axis search stops at the first cell whose column x-axis and row y-axis match col1
		// and row1.
		out: for (Cell[] row : cells2Dim) {
			for (Cell cell : row) {
				if (cell.getColnode().getXaxis() == coli && cell.getRownode().getYaxis() == rowi) {
					c = cell;
					break out;
				}
			}
		}

		// The same fallback as goHisDrill: no cell or a calculated cell forwards to goCalDrill.
		if (c == null) {
			return actionMapping.findForward("goCalDrill");
		} else {
			int iscal = c.isCalNode();
			if (iscal == 1) {
				return actionMapping.findForward("goCalDrill");
			}
		}

		if (c != null) {
			// The user session is attached before getAnalysisSql, and the SQL is filtered and
			// JSON-quoted for the page.
			c.setUsession(UserSession.getUserSession(request));

			String sql = c.getAnalysisSql();
			Collection<String> filedsc = c.getFiledC();

			String _cMStr = getCMStr(filedsc, c.getFiledH());
			String _fildesStr = getFilterStr(filedsc, c.getFiledH());

			String _sql = SqlUtil.toFilterSql(sql);
			request.setAttribute("sql", JSONUtils.quote(_sql));
			request.setAttribute("cMStr", _cMStr);
			request.setAttribute("filterStr", _fildesStr);
		}

		return actionMapping.findForward("godrill");
	}

	/**
	 * 最新的钻取查看
	 */
	public ActionForward newDrillResult(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Returns a page of drill rows for one field of a cell as JSON-like text, using the same
		// configuration steps as CalM, including the globleOutHdb value.
		BaseBO bo = new BaseBO();

		String col1 = request.getParameter("col1"); // coli
		String row1 = request.getParameter("row1"); // rowi

		int coli = Integer.parseInt(col1);
		int rowi = Integer.parseInt(row1);

		String rptableid = request.getParameter("rptableid");// 网页中的参数id

		HttpSession session = request.getSession();
		Cell[][] cells2Dim = null;

		CalModel cm = (CalModel) session.getAttribute(NrpConfig.SESSION_CELL_NAME + "_" + rptableid);

		if (cm == null) {
			NrpConfigDAO dao = new NrpConfigDAO();
			NrpConfig table = dao.LoadNrpConfig(rptableid);
			session.setAttribute(NrpConfig.SESSION_NAME + "_" + rptableid, table);
			cm = new CalModel(table);

			session.setAttribute(NrpConfig.SESSION_CELL_NAME + "_" + rptableid, cm);
		}

		String outparam = WebParamUtil.getChParameter(request, "outparam"); // 其它的条件

		String _globleIncludeSub = WebParamUtil.getChParameter(request, "globleIncludeSub");
		boolean globleIncludeSub = !"false".equals(_globleIncludeSub);

		String globleOutSmks = WebParamUtil.getChParameter(request, "globleOutSmks");
		if (globleOutSmks == null || "".equals(globleOutSmks)) {
			globleOutSmks = "1";
		}

		String globleOutHdb = WebParamUtil.getChParameter(request, "globleOutHdb");

		String globleOutunits = WebParamUtil.getChParameter(request, "globleOutunits");
		if (globleOutunits == null || "".equals(globleOutunits)) {
			UserSession user = UserSession.getUserSession(request);
			globleOutunits = user.getRootunitid();
		}

		// calGlobleSmkHdbUnits also takes globleOutHdb, which may be null when the parameter is
		// absent.
		cm.getNrpConfig().calGlobleSmkHdbUnits(globleOutSmks, globleOutHdb, globleOutunits, globleIncludeSub);

		// 额外处理日期参数 Start
		String reportingperiodend = WebParamUtil.getChParameter(request, "ReportingPeriodEnd");
		String reportingperiodstart = WebParamUtil.getChParameter(request, "ReportingPeriodStart");
		cm.getNrpConfig().setReportingPeriodStart(reportingperiodstart);
		cm.getNrpConfig().setReportingPeriodEnd(reportingperiodend);
		// 额外处理日期参数 End

		if (outparam != null && !"".equals(outparam)) {
			cm.getNrpConfig().setOut_filter(outparam);
		}

		Cell c = null;

		cells2Dim = cm.getCells2Dim();
		String btb = request.getParameter("btb");

		// Without btb=true the cell is found by its axes; with it, col1 and row1 index the grid
		// directly.
		if (!"true".equals(btb)) {
			out: for (Cell[] row : cells2Dim) {
				for (Cell cell : row) {
					if (cell.getColnode().getXaxis() == coli && cell.getRownode().getYaxis() == rowi) {
						c = cell;
						break out;
					}
				}
			}
		} else {
			if (rowi < cells2Dim.length && coli < cells2Dim[0].length) {
				c = cells2Dim[rowi][coli];
				// Only this direct-index branch attaches the user session to the cell before
				// getDrillSql is called.
				c.setUsession(UserSession.getUserSession(request));
			} else {
				c = null;
			}
		}

		// The field id selects which field's drill SQL the cell builds.
		String fields = request.getParameter("field"); // 字段ID

		// When no cell is found nothing is written, so the response body is empty.
		if (c != null) {
			String sql = c.getDrillSql(fields);
			String _sql = SqlUtil.toFilterSql(sql);

			String start = request.getParameter("start");// 开始行
			String limit = request.getParameter("limit");// 每页到笔数
			String sort = request.getParameter("sort");
			String dir = request.getParameter("dir");

			// The count wraps the filtered SQL, and start and limit must be integers, as in
			// goDrillResult.
			String sizesql = "select count(*) as count from (" + _sql + " ) ct";

			List Params = new ArrayList();
			Collection co = bo.output(_sql, Params.toArray(), Integer.parseInt(start), Integer.parseInt(limit));

			java.util.Hashtable index_h = NrpUtils.getIndex_h();

			long size = bo.getSize(sizesql, Params.toArray());

			PrintWriter out = response.getWriter();
			out.print("{'totalPorperty':'");
			out.print(size);
			out.print("', 'data':");
			out.print(bo.outJsonStringV(co, index_h));
			out.print("}");
		}

		return null;
	}

	/**
	 * Builds the grid column definitions, one per field: an entry "t.unitid" gives the key
	 * UNITID_T, and its header, hidden flag and width come from the Column stored under that key
	 * in NrpUtils.getIndex_h.
	 */
	private String getCMStr(Collection filedsc, Hashtable fileds) {
		StringBuffer outStr = new StringBuffer();

		Iterator it = filedsc.iterator();
		int i = 0;
		java.util.Hashtable index_h = NrpUtils.getIndex_h();
		while (it.hasNext()) {
			String keycode = (String) it.next();
			// Each entry must contain a dot, because the second part is read without a check; the
			// parts are swapped and upper-cased to form the key.
			String[] code = keycode.split("\\.");
			String key = code[1].toUpperCase() + "_" + code[0].toUpperCase();
			Column c = (Column) index_h.get(key);

			// Entries after the first start with "\t," so the text is a comma-separated list with
			// one entry per line.
			outStr.append(i > 0 ? "\t," : "\t");
			outStr.append("{");
			outStr.append("header:'" + c.getName() + "'");
			outStr.append(",dataIndex:'" + key + "'");
			// A Column whose form type is HIDDEN in any case still gets an entry, marked
			// hidden:true.
			if ("HIDDEN".equalsIgnoreCase(c.getFormtype())) {
				outStr.append(",hidden:true");
			}
			outStr.append(",width:" + c.getGridwidth());
			outStr.append("}\r\n");
			i++;
		}
		String _cMStr = outStr.toString();
		// The two replaceAll calls remove every quoted "BEIK_REG_ prefix and _BEIK_REG" suffix
		// from the text.
		_cMStr = _cMStr.replaceAll("\"BEIK_REG_", "");
		_cMStr = _cMStr.replaceAll("_BEIK_REG\"", "");

		return _cMStr;
	}

	/**
	 * Builds the record field list, two string fields for each entry: "t.unitid" gives UNITID_T
	 * and KEY_UNITID_T, wrapped in square brackets.
	 */
	private String getFilterStr(Collection filedsc, Hashtable fileds) {
		StringBuffer outStr = new StringBuffer();
		outStr.append("[\r\n");

		Iterator it = filedsc.iterator();
		int i = 0;
		while (it.hasNext()) {
			String keycode = (String) it.next();
			NrpUtils.getIndexName(keycode);
			String[] code = keycode.split("\\.");

			outStr.append(i > 0 ? "\t," : "\t");
			outStr.append("{");
			outStr.append("type:'string'");
			// The name swaps and upper-cases the two dot-separated parts, the same way getCMStr
			// builds its keys.
			outStr.append(",name:'" + code[1].toUpperCase() + "_" + code[0].toUpperCase() + "'");
			outStr.append("}\r\n");

			// The KEY_ field always starts with "\t," because the first field of the pair already
			// comes before it.
			outStr.append("\t,");
			outStr.append("{");
			outStr.append("type:'string'");
			outStr.append(",name:'KEY_" + code[1].toUpperCase() + "_" + code[0].toUpperCase() + "'");
			outStr.append("}\r\n");
			i++;
		}
		outStr.append("]\r\n");

		String _cMStr = outStr.toString();
		_cMStr = _cMStr.replaceAll("\"BEIK_REG_", "");
		_cMStr = _cMStr.replaceAll("_BEIK_REG\"", "");

		return _cMStr;
	}

	/*
	 * validNrpTable 直接使用 super table validation 的 service 函数调用
	 */
	public ActionForward validNrpTableService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		// Checks the displayed grid against logic rules of another table: each row becomes a DBRow
		// and the failing cells and messages come back from LogicValidBO.
		String rptableid = request.getParameter("rptableid");
		String tb_tableid = request.getParameter("tb_tableid");
		String globleOutunits = WebParamUtil.getChParameter(request, "globleOutunits");

		long start = System.currentTimeMillis();

		HttpSession session = request.getSession();

		// The live model must already be in the session; this method does not create it.
		CalModel cm = (CalModel) session.getAttribute(NrpConfig.SESSION_CELL_NAME + "_" + rptableid);

		// 把当前二维表格的显示值转成临时表行数据
		Collection values = new ArrayList();
		int ri = 0;
		// Column c becomes field J(c+1) with the cell's show value, so a three-cell first row
		// gives J1, J2, J3 and ROWSID "1".
		for (Cell[] row : cm.getCells2Dim()) {
			DBRow temprow = new DBRow();

			int ci = 0;
			for (Cell cell : row) {
				temprow.add(new DataField("TEMP", "J" + (ci + 1), "String", true, true, cell.getShowValue()));
				ci++;
			}
			temprow.add(new DataField("TEMP", "ROWSID", "String", true, true, Integer.toString(ri + 1))); // 标识行号

			ri++;
			values.add(temprow);
		}

		PrintWriter out = httpServletResponse.getWriter();

		// The rows are converted before this check, but with no tb_tableid an empty result with a
		// total of 0 is returned.
		if (tb_tableid == null || "".equals(tb_tableid)) {
			out.print("{'totalPorperty':'");
			out.print(0);
			out.print("', 'data':[]");
			out.print("}");
			out.flush();
			return null;
		} else {
			// The unit list goes to the validator as given, with no root-unit fallback here.
			LogicValidBO bo = new LogicValidBO(null, tb_tableid, null, globleOutunits, "M");
			Object[] olist = bo.ValidNrpTableService(values);

			// The validator's array holds the cell colour list first and the error text list
			// second; both are sent as JSON arrays.
			List error_color_l = (List) olist[0];
			List text_error_l = (List) olist[1];

			JSONArray colore = JSONArray.fromObject(error_color_l);
			JSONArray texte = JSONArray.fromObject(text_error_l);

			out.print("{'totalPorperty':'");
			// The total reported is the size of the colour list, not of the message list.
			out.print(error_color_l.size());
			out.print("', 'data':");
			out.print(colore.toString());
			out.print(", 'errors':");
			out.print(texte.toString());
			out.print("}");
			out.flush();
			return null;
		}
	}

	/**
	 * Calculates the persistent session model for this table and returns all cells; unlike cal the
	 * model stays in the session, so drilling, saving and validation work on these results
	 * afterwards.
	 */
	public ActionForward CalM(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String rptableid = request.getParameter("rptableid");
		HttpSession session = request.getSession();
		Cell[][] cells2Dim = null;

		// Reuses the live model, so every calculation changes the shared configuration and cells
		// that the other methods read.
		CalModel cm = (CalModel) session.getAttribute(NrpConfig.SESSION_CELL_NAME + "_" + rptableid);
		if (cm == null) {
			NrpConfigDAO dao = new NrpConfigDAO();
			NrpConfig table = dao.LoadNrpConfig(rptableid);
			session.setAttribute(NrpConfig.SESSION_NAME + "_" + rptableid, table);
			cm = new CalModel(table);

			session.setAttribute(NrpConfig.SESSION_CELL_NAME + "_" + rptableid, cm);
		}

		String outparam = WebParamUtil.getChParameter(request, "outparam");
		String _globleIncludeSub = WebParamUtil.getChParameter(request, "globleIncludeSub");
		boolean globleIncludeSub = !"false".equals(_globleIncludeSub);

		String globleOutSmks = WebParamUtil.getChParameter(request, "globleOutSmks");
		if (globleOutSmks == null || "".equals(globleOutSmks)) {
			globleOutSmks = "1";
		}

		String globleOutHdb = WebParamUtil.getChParameter(request, "globleOutHdb");

		String globleOutunits = WebParamUtil.getChParameter(request, "globleOutunits");
		if (globleOutunits == null || "".equals(globleOutunits)) {
			UserSession user = UserSession.getUserSession(request);
			globleOutunits = user.getRootunitid();
		}

		long start01 = System.currentTimeMillis();
		// The time spent on the global settings is logged apart from the calculation time taken
		// below.
		cm.getNrpConfig().calGlobleSmkHdbUnits(globleOutSmks, globleOutHdb, globleOutunits, globleIncludeSub);

		long end01 = System.currentTimeMillis();

		AgentLogger.info("calGlobleSmkUnits Used:" + (end01 - start01) + " ms");

		if (outparam != null && !"".equals(outparam)) {
			cm.getNrpConfig().setOut_filter(outparam);
		}

		// 额外处理日期参数 Start
		String reportingperiodend = WebParamUtil.getChParameter(request, "ReportingPeriodEnd");
		String reportingperiodstart = WebParamUtil.getChParameter(request, "ReportingPeriodStart");
		cm.getNrpConfig().setReportingPeriodStart(reportingperiodstart);
		cm.getNrpConfig().setReportingPeriodEnd(reportingperiodend);
		// 额外处理日期参数 End

		long start = System.currentTimeMillis();

		// Multi-pool mode is turned off on every call before calculating.
		cm.setMutiPoolModel(false); // 屏蔽该功能模块

		cm.setUsession(UserSession.getUserSession(request));
		// Calc runs after the user session, filters and dates are set, and its time goes to the
		// log next.
		cm.Calc();

		long end = System.currentTimeMillis();
		AgentLogger.info("NrpCalcAction CalM Used:" + (end - start) + " ms");
		cells2Dim = cm.getCells2Dim();

		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int ri = 0;
		// Same nested-array output as cal, built from each cell's toString.
		for (Cell[] row : cells2Dim) {
			if (ri != 0) {
				sb.append(",");
			}
			sb.append("[");
			int ci = 0;
			for (Cell cell : row) {
				if (ci != 0) {
					sb.append(",");
				}
				sb.append(cell.toString());
				ci++;
			}
			sb.append("]");
			ri++;
		}
		sb.append("]");

		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",cells:");
		out.print(sb.toString());
		out.print("}");
		out.flush();
		return null;
	}

	// 保存二维表格结果
	public ActionForward ResultSave(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Saves the grid and a drill snapshot for each non-calculated cell under the date
		// conSelID, then returns whether saving worked and how many saved results the unit has.
		BaseBO bo = new BaseBO();
		HttpSession session = request.getSession();

		String rptableid = request.getParameter("rptableid");
		String conSelID = WebParamUtil.getChParameter(request, "conSelID");
		String conName = WebParamUtil.getChParameter(request, "conName");
		String UNITCODE = WebParamUtil.getChParameter(request, "UNITCODE");

		if (UNITCODE == null || "".equals(UNITCODE)) {
			UserSession user = UserSession.getUserSession(request);
			UNITCODE = user.getRootunitid();
		}

		Cell[][] cells2Dim = null;
		// If no model is in the session an uncalculated one is built, and its cells are saved as
		// they are.
		CalModel cm = (CalModel) session.getAttribute(NrpConfig.SESSION_CELL_NAME + "_" + rptableid);

		if (cm == null) {
			NrpConfigDAO dao = new NrpConfigDAO();
			NrpConfig table = dao.LoadNrpConfig(rptableid);

			session.setAttribute(NrpConfig.SESSION_NAME + "_" + rptableid, table);
			cm = new CalModel(table);

			session.setAttribute(NrpConfig.SESSION_CELL_NAME + "_" + rptableid, cm);
		}

		cm.setUsession(UserSession.getUserSession(request));

		cells2Dim = cm.getCells2Dim();

		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int ri = 0;
		for (Cell[] row : cells2Dim) {
			if (ri != 0) {
				sb.append(",");
			}
			sb.append("[");
			int ci = 0;
			for (Cell cell : row) {
				if (ci != 0) {
					sb.append(",");
				}
				// Values come from getValue rather than toString, giving the plain nested array
				// that goPerspclre and ResultOpen read back.
				sb.append(cell.getValue());
				ci++;
			}
			sb.append("]");
			ri++;
		}
		sb.append("]");

		String result = sb.toString();

		ResultBean rt = new ResultBean(); // 保存存的数据
		rt.setRptableid(rptableid);
		// conSelID must be a numeric date text, because it is parsed as a long for both the grid
		// and each cell record.
		rt.setDatadate(Long.parseLong(conSelID));
		rt.setUnitcode(UNITCODE);
		rt.setRptname(conName);

		rt.setResult(result);

		ArrayList<ResultListBean> rst = new ArrayList<ResultListBean>();
		for (Cell[] row : cells2Dim) {
			int ci = 0;
			for (Cell cell : row) {
				// Calculated cells get no snapshot; every other cell stores its SQL, column model,
				// filter and current query result.
				int iscal = cell.isCalNode();
				// 不是计算节点
				if (iscal != 1) {
					try {
						cell.setUsession(UserSession.getUserSession(request));
						String sql = cell.getAnalysisSql();
						Collection<String> filedsc = cell.getFiledC();

						String _cMStr = getCMStr(filedsc, cell.getFiledH());
						String _fildesStr = getFilterStr(filedsc, cell.getFiledH());
						String _sql = SqlUtil.toFilterSql(sql);

						List Params = new ArrayList();

						Collection co = null;
						// A failing query leaves co null, so the snapshot still saves with a total
						// of 0 instead of stopping the save.
						try {
							co = bo.output(_sql, Params.toArray());
						} catch (Exception e) {
						}

						java.util.Hashtable index_h = NrpUtils.getIndex_h();

						StringBuffer bresult = new StringBuffer();
						bresult.append("{'totalPorperty':'");
						// The stored total is the number of rows fetched, since this query is not
						// paged.
						bresult.append(co == null ? 0 : co.size());
						bresult.append("', 'data':");
						bresult.append(bo.outJsonStringV(co, index_h));
						bresult.append("}");

						ResultListBean rsb = new ResultListBean();
						rsb.setRptableid(rptableid);
						rsb.setDatadate(Long.parseLong(conSelID));
						rsb.setUnitcode(UNITCODE);
						rsb.setCnodeid(cell.getColnode().getNodeid());
						rsb.setRnodeid(cell.getRownode().getNodeid());
						rsb.setCmstr(_cMStr);
						rsb.setFilterstr(_fildesStr);
						rsb.setSql(_sql);
						rsb.setResult(bresult.toString());

						rst.add(rsb);
					} catch (CellCalException cllex) {
						// 跳过无法计算的单元格

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			ri++;
		}

		ResultDAO rdao = new ResultDAO();
		// Old rows for this table, date and unit are removed first, and the new ones are written
		// only if removal reports true; otherwise bok is false and the count stays 0.
		boolean bok = rdao.ResultRemove(rptableid, conSelID, UNITCODE);
		long nrp_result_size = 0;
		if (bok) {
			bok = rdao.SaveResult(rt, rst);
			nrp_result_size = rdao.getNrpResultListSize(rptableid, UNITCODE);
		}

		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(bok);
		out.print(",nrp_result_size:");
		out.print(nrp_result_size);
		out.print("}");
		out.flush();
		return null;
	}

	/**
	 * Loads a table's configuration and returns it with its column and row node lists; without
	 * conSelID it also resets the live model and reports the linked rule table and saved-result
	 * count.
	 */
	public ActionForward loadTempDataById(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

		String rptableid = request.getParameter("rptableid");
		String conSelID = WebParamUtil.getChParameter(request, "conSelID");

		HttpSession session = request.getSession();
		NrpConfig table = null;

		String tb_tableid = null;
		long nrp_result_size = 0;

		// table is always null at this point, so the configuration is loaded from NrpConfigDAO on
		// every call.
		if (table == null) {
			NrpConfigDAO dao = new NrpConfigDAO();
			table = dao.LoadNrpConfig(rptableid);

			// With a conSelID only the configuration is stored under that id; tb_tableid stays
			// null and is printed as the text null, and the count stays 0.
			if (conSelID != null && !"".equals(conSelID)) { // 请求结果返回
				session.setAttribute(NrpConfig.SESSION_NAME + "_" + conSelID, table);
			} else {
				// A new model replaces any live model for this table, so earlier calculated cells
				// are discarded.
				CalModel cm = new CalModel(table);
				session.setAttribute(NrpConfig.SESSION_CELL_NAME + "_" + rptableid, cm);

				PullNrpDataBO pnrpbo = new PullNrpDataBO();
				tb_tableid = pnrpbo.getTableTbtableID(rptableid);
				// A missing rule table is sent as an empty string, which validNrpTableService
				// treats as no validation.
				if (tb_tableid == null) {
					tb_tableid = "";
				}

				String UNITCODE = WebParamUtil.getChParameter(request, "UNITCODE");
				if (UNITCODE == null || "".equals(UNITCODE)) {
					UserSession user = UserSession.getUserSession(request);
					UNITCODE = user.getRootunitid();
				}
				ResultDAO rdao = new ResultDAO();
				nrp_result_size = rdao.getNrpResultListSize(rptableid, UNITCODE);
			}
		}

		// A null configuration from the DAO produces {success:false}.
		if (table != null) {
			JsonConfig jsonConfig = new JsonConfig();
			// NodePropertyFilterImp decides which properties are left out when the configuration
			// is turned into JSON.
			jsonConfig.setJsonPropertyFilter(new NodePropertyFilterImp());
			JSONObject tableja = JSONObject.fromObject(table, jsonConfig);

			TwoDim td = new TwoDim(table);

			Node _rroot = table.getRowRootNode();
			ArrayList<Node> rowFinallynodes = new ArrayList<Node>();
			// TwoDim fills each list from its root node, and the lists are written as the cols and
			// rows arrays below.
			td.dealLoopFinallynodes(_rroot, rowFinallynodes);

			Node _croot = table.getColRootNode();
			ArrayList<Node> colFinallynodes = new ArrayList<Node>();
			td.dealLoopFinallynodes(_croot, colFinallynodes);

			// Built by hand with unquoted keys; tb_tableid is wrapped in single quotes and each
			// node is written with its toString.
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(true);
			out.print(",tb_tableid:'");
			out.print(tb_tableid);
			out.print("',nrp_result_size:");
			out.print(nrp_result_size);
			out.print(",table:");
			out.print(tableja.toString());
			out.print(",cols:[");
			int i = 0;
			for (Node n : colFinallynodes) {
				if (i > 0) {
					out.print(",");
				}
				out.print(n.toString());
				i++;
			}
			out.print("],rows:[");
			i = 0;
			for (Node n : rowFinallynodes) {
				if (i > 0) {
					out.print(",");
				}
				out.print(n.toString());
				i++;
			}

			out.print("]}");
			out.flush();
			return null;
		} else {
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(false);
			out.print("}");
			out.flush();
			return null;
		}
	}

	/**
	 * Returns the saved results of one table for one unit as tree nodes, named by RPTNAME and
	 * keyed by DATADATE.
	 */
	public ActionForward ResultLoadList(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		String RPTABLEID = request.getParameter("RPTABLEID");
		String UNITCODE = WebParamUtil.getChParameter(request, "UNITCODE");

		if (UNITCODE == null || "".equals(UNITCODE)) {
			UserSession user = UserSession.getUserSession(request);
			UNITCODE = user.getRootunitid();
		}

		// The single placeholder is compared with the constant 'BK_ROOT', so rows come back only
		// when the bound node id is BK_ROOT; unit and table are put into the text through
		// escapeSql, ordered by date ascending.
		DefaultTreeLoad treeload = new DefaultTreeLoad();

		treeload.treesql = "select t.RPTNAME text,t.DATADATE id,t.RPTABLEID fid, CONCAT(t.RPTNAME,t.DATADATE) qtip,'Cls_table' iconCls from BK_NRP_RESULT t where 'BK_ROOT'=? and UNITCODE='"
				+ escapeSql(UNITCODE) + "' and RPTABLEID='" + escapeSql(RPTABLEID) + "' order by t.DATADATE asc";
		treeload.rootNodeId = "BK_ROOT";

		// The tree configuration is given the same SQL that was set on the loader.
		treeload._config = new TreeConfig();
		treeload._config.setTreesql(treeload.treesql);

		List list = treeload.getSubNodes("BK_ROOT");

		PrintWriter out = httpServletResponse.getWriter();
		// println adds a line break after the JSON tree text.
		out.println(treeload.toJsonString(list));
		out.flush();
		return null;
	}

	// 转义 SQL 字符串字面量中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote, so a'b becomes a''b; null gives null, which string
		// concatenation then writes as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Deletes one saved result for table, date and unit, then reports the outcome and the unit's
	 * remaining number of saved results.
	 */
	public ActionForward ResultRemove(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		String conSelID = WebParamUtil.getChParameter(request, "conSelID");
		String RPTABLEID = WebParamUtil.getChParameter(request, "rptableid");
		String UNITCODE = WebParamUtil.getChParameter(request, "UNITCODE");

		if (UNITCODE == null || "".equals(UNITCODE)) {
			UserSession user = UserSession.getUserSession(request);
			UNITCODE = user.getRootunitid();
		}

		ResultDAO rdao = new ResultDAO();
		boolean bok = rdao.ResultRemove(RPTABLEID, conSelID, UNITCODE);
		// The count is taken even when removal fails, so the client always gets the current
		// number.
		long nrp_result_size = rdao.getNrpResultListSize(RPTABLEID, UNITCODE);

		PrintWriter out = httpServletResponse.getWriter();
		out.print("{success:");
		out.print(bok);
		out.print(",nrp_result_size:");
		out.print(nrp_result_size);
		out.print("}");
		out.flush();

		return null;
	}

	/**
	 * 打开一个已经计算过的数据表, 读取一个现有的结果单数据
	 */
	public ActionForward ResultOpen(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Returns the stored grid text of one saved result for the unit, as written by ResultSave.
		String rptableid = request.getParameter("rptableid");
		String conSelID = WebParamUtil.getChParameter(request, "conSelID");

		WebParamUtil.getChParameter(request, "rptableid");

		String UNITCODE = WebParamUtil.getChParameter(request, "UNITCODE");

		if (UNITCODE == null || "".equals(UNITCODE)) {
			UserSession user = UserSession.getUserSession(request);
			UNITCODE = user.getRootunitid();
		}

		ResultDAO dao = new ResultDAO();
		// The result is found by table id, unit code and the date id conSelID.
		ResultBean rt = dao.LoadNrpResult(rptableid, UNITCODE, conSelID);

		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(rt != null);
		out.print(",result:");
		// The stored text is written raw, already a nested array; when nothing was found, success
		// is false and result is written as null.
		out.print(rt == null ? null : rt.getResult());
		out.print("}");
		out.flush();
		return null;
	}
}
