/*
 * Serves report drill-down and detail-table generation for calculated report cells as Struts
 * actions that write HTML, JSON or export files straight to the response and return null;
 * goMiddleDrill is the one that may forward instead. goMiddleDrill maps a template cell to the
 * calculated cell grid, then stores an array {calculation SQL, detail SQL, rptid, nowyear} in the
 * session under a fresh UUID key. goDrillResult, goDrillExcelResult and goDrillSubUnits need that
 * key back as sqlsessionid, and replace the text UNID='UUUUUU' in the stored SQL with IN lists
 * built by concatSQL over a unit and the sub-units from getAllSubUN. loadMiddleDataService and
 * calMiddle2TbService run the calculation for real units and turn the cell grid into row maps,
 * taking saved values for error or manually set cells; calMiddle2TbService also imports the rows
 * and streams an HTML progress log through the static output helpers.
 */
package com.galdario.middle.action;

import com.galdario.dbutil.UUID;
import com.galdario.middle.bean.MRptCfg;
import com.galdario.middle.dao.CellDAO;
import com.galdario.middle.dao.MRptDao;
import com.galdario.middle.model.CalModel;
import com.galdario.middle.model.Cell;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.target.export.Column;
import com.galdario.target.export.ExportAbstract;
import com.galdario.target.export.imp.ExcelExport;
import com.galdario.target.export.imp.TextExport;
import com.galdario.target.export.imp.XmlExport;
import com.galdario.tb.action.Tpl;
import com.galdario.tb.action.XY;
import com.galdario.tb.bo.CollectBO;
import com.galdario.tb.dao.TbDAO;
import com.galdario.tb.dao.UnDao;
import com.galdario.tb.util.UnitImp;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeNode;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.util.WebParamUtil;
import com.gartanor.hrims.j52.import_1.ImportDBUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.jdbc.core.JdbcTemplate;

public class MRPTCALServiceAction extends BaseServiceAction {
	/**
	 * Created once with the action and shared by every method of the instance: dao reads report
	 * configuration and saved table rows, tbdao lists sub tables for formula recalculation, and bo
	 * runs the paged and counted queries.
	 */
	private MRptDao	dao	= new MRptDao();

	private TbDAO	tbdao = new TbDAO();
	
	private BaseBO	bo	= new BaseBO();

	
	/**
	 * 导出反查结果(txt/xls/zip/xml)
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public ActionForward goDrillExcelResult(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String sort = request.getParameter("sort");
		String dir = request.getParameter("dir");
		
		String unitid = request.getParameter("unitid");
		
		String sqlsessionid = WebParamUtil.getChParameter(request,"sqlsessionid");
		
		// goMiddleDrill stored this array in the same session: index 0 is the calculation SQL, 1
		// the detail SQL, 2 the report id and 3 the year. The request must carry that key, or the
		// lookup yields no array.
		String[] sqls = (String[])request.getSession().getAttribute(sqlsessionid);
		
		String mtb = WebParamUtil.getChParameter(request,"MTB");
		
		// Arguments follow getAllSubUN's order (root, year, report), so the year at index 3 is
		// passed before the report id at index 2.
		String[] _ids = this.getAllSubUN(unitid,sqls[3],sqls[2]);
		
		String sql =sqls[1];
		sql = sql.replaceAll("UNID='UUUUUU'", concatSQL(_ids,mtb) );
		
		// The count wraps the SQL before any ordering is added, so the total is the same whatever
		// sort the client asks for.
		String sizesql = "select count(*) as count from ("+sql+" ) ct";
		// Sorting is applied only when sort consists solely of word characters and dir is ASC or
		// DESC in any case; otherwise rows come in the query's own order. The column is addressed
		// through the ct alias of the wrapping select.
		if(sort!=null&&dir!=null&&sort.matches("\\w+")&&(dir.equalsIgnoreCase("ASC")||dir.equalsIgnoreCase("DESC"))){
			sql = "select * from ("+sql+" ) ct order by ct."+sort+" "+dir;
		}
		ExportAbstract export = null;
		// Clears any buffered output and headers before the download headers below are set.
		response.reset();
		boolean flag = false;
		String PS_type = request.getParameter("PS_type");
		// A missing or empty PS_type means an Excel export.
		if (PS_type == null || "".equals(PS_type)) {
			PS_type = "xls";
		}
		
		String zip = request.getParameter("zip");
		// Only the exact text "true" turns zipping on; it changes the file extension only for the
		// xls type and is handed to the exporter for every non-xml type.
		boolean bzip = zip!=null && "true".equals(zip);
		
		String filename = "反查结果输出";
		if (PS_type.equals("txt")) {
			export = new TextExport();
			String fileName = filename + ".txt";
			// The file name is URL-encoded as UTF-8 so the non-ASCII name can travel in the
			// header.
			response.setHeader("Content-Disposition", "attachment; filename="
					+ URLEncoder.encode(fileName, "UTF-8"));
		} else if (PS_type.equals("xls")) {
			export = new ExcelExport();
			if(bzip){
				String fileName = filename + ".zip";
				response.setHeader("Content-Disposition", "attachment; filename="
						+ URLEncoder.encode(fileName, "UTF-8"));
			}else{
				String fileName = filename + ".xls";
				response.setHeader("Content-Disposition", "attachment; filename="
						+ URLEncoder.encode(fileName, "UTF-8"));
			}
			
		}else if (PS_type.equals("xml")){
			// The XML branch sets no Content-Disposition header; its output goes through the
			// response writer further down.
			export = new XmlExport(filename);
		}
		
		// No bind parameters are used; the empty list only fills the method signature.
		List Params  = new ArrayList();
		long tsize = bo.getSize(sizesql, Params.toArray());		
		// Page size of the streamed export, in rows.
		int pagenumber = 5000;
		Hashtable index_h = NrpUtils.getIndex_h();
		export.Export(true);
		export.setQueryCode(filename);
		Hashtable _temph = new Hashtable();
		ArrayList rSearchfields = new ArrayList(); 
		NrpUtils.getSqlFileds(sql, _temph, rSearchfields);  
		if(!PS_type.equals("xml"))
	    {
			export.setIndex_h(_temph);
			export.setRSearchfields(rSearchfields);
			export.setBzip(bzip);
			
			// Pages run while the offset pagesize*5000 is at most the total. With 12000 rows the
			// offsets are 0, 5000 and 10000; with exactly 10000 rows a third query at offset 10000
			// also runs. With 0 rows one query at offset 0 runs, so the header is still written.
			for (int pagesize = 0; pagesize*pagenumber <= tsize; pagesize++) {
				Collection co = bo.output(sql,
						pagesize * pagenumber, pagenumber);
				if (pagesize == 0) {
					// The header is written once, from the first page's rows, and binds the
					// exporter to the raw output stream; later pages only append.
					export.ExportHead(response.getOutputStream(), co);
				}
				export.ContinueExport(co);
			}
			export.EndExport();
		    return null;
	    	
	    }
		// The XML type exports just one page, defaulting to offset 0 and 20 rows, and reports the
		// full count through setTotalPorperty.
		String start = request.getParameter("start")==null?"0":request.getParameter("start");
		String limit =request.getParameter("limit")==null?"20": request.getParameter("limit");
		
		Collection co = bo.output(sql,
				Integer.parseInt(start),Integer.parseInt(limit));
		((XmlExport)export).setStartpos(Integer.parseInt(start));
		// The encoding is set before getWriter is called, so the writer uses UTF-8.
		response.setCharacterEncoding("UTF-8");
		
		((XmlExport)export).ExportHead(response.getWriter());
		export.ContinueExport(co);
		((XmlExport)export).setTotalPorperty(tsize);
		
		export.EndExport();

		return null;
	}
	
	/**
	 * 分页查询反查结果, 以json输出
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public ActionForward goDrillResult(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		String start = request.getParameter("start");
		String limit =request.getParameter("limit");
		String sort = request.getParameter("sort");
		String dir = request.getParameter("dir");
		String unitid = request.getParameter("unitid");
		
		PrintWriter out = response.getWriter();
		
		// With no unit the response is an empty result with total 0, and the session array is
		// never read.
		if(StringUtils.isBlank(unitid)){
			out.print("{'totalPorperty':'0', 'data':[]}");
			return null;
		}
		
		String sqlsessionid = WebParamUtil.getChParameter(request,"sqlsessionid");
		
		String[] sqls = (String[])request.getSession().getAttribute(sqlsessionid);
		
		String mtb = WebParamUtil.getChParameter(request,"MTB");
		
		String[] _ids = this.getAllSubUN(unitid,sqls[3],sqls[2]);
		
		String sql =sqls[1];
		sql = sql.replaceAll("UNID='UUUUUU'", concatSQL(_ids,mtb) );
		
		String sizesql = "select count(*) as count from ("+sql+" ) ct";
		if(sort!=null&&dir!=null&&sort.matches("\\w+")&&(dir.equalsIgnoreCase("ASC")||dir.equalsIgnoreCase("DESC"))){
			sql = "select * from ("+sql+" ) ct order by ct."+sort+" "+dir;
		}
		List Params  = new ArrayList();
	    
		// start and limit must both be present as integers, because parseInt throws on a missing
		// value.
		Collection  co = bo.output(sql,Params.toArray(),Integer.parseInt(start),Integer.parseInt(limit));
		Hashtable index_h = NrpUtils.getIndex_h();
	    
	    long size = bo.getSize(sizesql,Params.toArray());
	    
	    // The JSON is assembled by hand with single-quoted keys. The total is printed as a quoted
	    // string, and data comes from outJsonStringV using the column index table.
	    out.print("{'totalPorperty':'");
		out.print(size);
		out.print("', 'data':");
		out.print(bo.outJsonStringV(co, index_h));
		out.print("}");

		return null;
	}
	
	/**
	 * 名称：反查中间表。
	 * 
	 * @throws Exception
	 */
	public ActionForward goMiddleDrill(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String rptid = request.getParameter("rptid");
		String tableid = request.getParameter("tableid");
		String unitid = request.getParameter("unitid");
		String nowyear = request.getParameter("nowyear");
		// col1 and row1 are template coordinates, not array indices; getXy translates them.
		int col1 = Integer.parseInt(request.getParameter("col1"));
		int row1 = Integer.parseInt(request.getParameter("row1"));
		HttpSession session = request.getSession();
		
		// getXy returns {column index, row index}, so x is element 0 and the cell is read as
		// cells2Dim[y][x].
		int[] xy = getXy(session, tableid, col1, row1);
		if (xy == null) {
			StringBuffer sb = new StringBuffer();
			sb
					.append("<TABLE width='100%' ='100%'><TR><TD align='center'><FONT  COLOR='#CC0000'>未配置取数关系,不支持反查!</FONT></TD></TR></TABLE>");
			// 在没有获取到xy坐标的时候, 直接在客户端给出提示.
			PrintWriter out = response.getWriter();
			out.print(sb.toString());
			out.flush();
			return null;
		}
		int x = xy[0];
		int y = xy[1];
		String reportingPeriodStart = nowyear;
		String reportingPeriodEnd = nowyear;
		MRptCfg cfg = dao.getMRptCfg(tableid, rptid);
		
		// The unit argument is the literal UUUUUU, matching the text UNID='UUUUUU' that the drill
		// handlers replace with unit IN lists. Start and end period are both nowyear. Calc is not
		// called here; only the SQL strings held by the cell are used.
		com.galdario.middle.model.CalModel calm = new com.galdario.middle.model.CalModel(
				cfg, reportingPeriodStart, reportingPeriodEnd,"UUUUUU");
		Cell[][] cells2Dim = calm.getCells2Dim();
		Cell cell = cells2Dim[y][x];

		// The global setting JGlobals.fcmodel picks the mode: "SQL" shows the SQL text for
		// inspection, and any other value, including none, opens the drill grid.
		String fcmodel = JGlobals.getInstance().getProperty(
				"JGlobals.fcmodel");
		// A cell flagged as not calculated gets an inline message instead of a drill view; this
		// check runs before either mode.
		if (cell.isIsnocalcell()) {
			StringBuffer sb = new StringBuffer();
			sb
					.append("<TABLE width='100%' ='100%'><TR><TD align='center'><FONT  COLOR='#CC0000'>不是取数单元格,不支持反查!</FONT></TD></TR></TABLE>");
			// 在没有获取到取数单元格的sql的时候, 直接在客户端给出提示.
			PrintWriter out = response.getWriter();
			out.print(sb.toString());
			out.flush();
			return null;
		}

		if ("SQL".equals(fcmodel)) {
			String calsql = cell.getSql();
			String sql = cell.getDetailsSql();
			// 返回取数明细SQL, 打印展现SQL, 直接在客户端展现.
			StringBuffer sb = new StringBuffer();
			sb
					.append("<TABLE width='100%'><TR><TD><TEXTAREA title='取数SQL' style='background-color:#CCFFFF;' ROWS='10' COLS='99'>"
							+ calsql + "</TEXTAREA></TD></TR>");
			sb.append("<TR><TD>&nbsp;</TD></TR>");
			sb
					.append("<TR><TD><TEXTAREA title='列表SQL' style='background-color:#CCCCFF;' ROWS='18' COLS='99'>"
							+ sql + "</TEXTAREA></TD></TR></TABLE>");
			PrintWriter out = response.getWriter();
			out.print(sb.toString());
			out.flush();
			return null;
		} else {
			String sql = cell.getDetailsSql();
			String calsql = cell.getSql();

			String _cMStr = this.getCMStr(cell.getFiledC());
			String _fildesStr = this.getFilterStr(cell.getFiledC());

			// A fresh key per drill lets several drill views in one session keep separate SQL. The
			// key is handed to the page as sqlsessionid, and the array order here is what the
			// other handlers index into.
			String uuid = UUID.randomUUID().toString();
			String[] ss = { calsql, sql, rptid, nowyear };
			
			request.getSession().setAttribute(uuid, ss);

			request.setAttribute("sqlsessionid", uuid);
			request.setAttribute("unitid", unitid);

			request.setAttribute("nowyear", nowyear);
			request.setAttribute("rptid", rptid);
			// MTB is the cell's table alias; concatSQL uses it to qualify UNID in the second and
			// later IN groups.
			request.setAttribute("MTB", cell.getTableAlias());
			request.setAttribute("cMStr", _cMStr);
			request.setAttribute("filterStr", _fildesStr);

			return mapping.findForward("godrill");
		}
	}
	
	/**
	 * 获取子单位ID
	 */
	public String[] getAllSubUN(String rootunitid,String rpyear,String rptid) {
		// Selects units of this report and year whose ID starts with the root ID and that exist in
		// the unit table named by JGlobals.sysunmk. For root 01 the pattern 01% also matches 0101
		// and 012. The UNION with SELECT ? FROM DUAL adds the root itself, and UNION drops the
		// duplicate when the root also matches. Bind order is: RPID gets the year, TBID the report
		// id.
		String sql = " SELECT T.TBUNITID FROM TB_SET_UNIT T "
				+ " WHERE RPID = ? "
				+ " AND TBID = ? "
				+ " AND T.TBUNITID LIKE ?"
				+" AND T.TBUNITID IN (SELECT TU.ID FROM "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" TU)"
				+ " UNION "
				+ " SELECT ? FROM  DUAL";
		Collection cols2 = bo.output(sql,new Object[] { rpyear, rptid, rootunitid + "%", rootunitid });// 查找子单位
		Iterator itS = cols2.iterator();
		// The array is sized from the row count, and each row fills one slot in iteration order;
		// no ordering is requested.
		String[] ids = new String[cols2.size()];
		int i = 0;
		while (itS.hasNext()) {
			DBRow tmpRow = (DBRow) itS.next();
			String id = tmpRow.getStringValue("TBUNITID");
			ids[i] = id;
			i++;
		}
		return ids;
	}
	
	/**
	 * 获取授权单位明细表树定义
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward goDrillSubUnits(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		PrintWriter out = httpServletResponse.getWriter();

		String rootunitid = request.getParameter("rootunitid");// 根单位ID
		String unitid = request.getParameter("unitid");// 单位ID
		String rpyear = request.getParameter("rpyear");
		String rptid = request.getParameter("rptid");
		String nodeid = request.getParameter("node");
		String mtb = request.getParameter("MTB");
		
		
		// Without year, report or root unit, the response is the literal {[]} and no query runs.
		if (StringUtils.isBlank(rpyear) || StringUtils.isBlank(rptid)
				|| StringUtils.isBlank(rootunitid)) {
			out.println("{[]}");
			out.flush();
			return null;
		}
		String sqlsessionid = WebParamUtil.getChParameter(request,"sqlsessionid");
		
		String[] sqls = (String[])request.getSession().getAttribute(sqlsessionid);
		
		// Only the calculation SQL at index 0 is used here, to show a value next to each unit
		// name.
		String calsql =sqls[0];
		
		ArrayList<TreeNode> list = new ArrayList<TreeNode>();
		// Binds are the parent ID, year, report and the UNITID that the TB_SET_UNIT rows belong
		// to. Only units with state 1 and type UN under that parent come back, ordered by type,
		// display order and ID.
		String ybsql = "SELECT t.NAME text,t.ID id,t.SID fid,t.iconcls iconCls  from "
				+ JGlobals.getInstance().getProperty("JGlobals.sysunmk")
				+ " t "
				+ " WHERE t.SID=? AND t.state=1 AND t.TYPE='UN' AND T.ID IN (SELECT TBUNITID FROM TB_SET_UNIT WHERE RPID = ? AND TBID = ? AND UNITID = ?) "
				+ " ORDER BY t.TYPE ASC,t.UORDER ASC,t.ID ASC";
		UnDao bdao = new UnDao();
		JdbcTemplate jt = bdao.getJdbcTemplate();
		// BKROOT marks the first load, where the tree is built as the root plus its direct
		// children; any other node id loads only that node's children through getTbSubNodes.
		if ("BKROOT".equals(nodeid)) {// 首次刷新树
		DBRow rprow = new DBRow();
		rprow.add(new DataField(JGlobals.getInstance().getProperty(
		"JGlobals.sysunmk"),"ID","String",true,true,rootunitid));
		// The root name is read from the unit table by its primary key ID.
		DBRow rp = bo.getByIdentify(JGlobals.getInstance().getProperty(
		"JGlobals.sysunmk"), rprow);
		String rootunitname = rp.getStringValue("NAME");// 获取根单位名称
		List<Map<String, Object>> lst = jt.queryForList(ybsql, new Object[] {
		rootunitid, rpyear, rptid, rootunitid });// 查找子单位
		TreeNode rtnode = new TreeNode();
		rtnode.setId(rootunitid);
		
		String[] _ids = this.getAllSubUN(rootunitid,rpyear,rptid);
		// The root's value covers the root and every unit whose ID starts with it.
		String v = getSqlV(calsql,_ids,mtb);
		
		rtnode.setText(rootunitname+v);
		rtnode.setIconCls("rs_dw_Cls");
		// The root is a leaf only when it has no listed children.
		rtnode.setLeaf(lst.size() <= 0);//叶子结点,或结点选中
		TreeNode node = null;
		ArrayList<TreeNode> trees = new ArrayList<TreeNode>();
		for (Map<String, Object> m : lst) {
			node= new TreeNode();
			String id = (String) m.get("ID");
			node.setId(id);
			
			// Each child's value likewise covers the child and its prefix-matched sub-units. The
			// children query then runs again with the child as parent, to decide whether the child
			// can expand.
			_ids = this.getAllSubUN(id,rpyear,rptid);
			v = getSqlV(calsql,_ids,mtb);			
			
			node.setText((String) m.get("TEXT")+v);
			node.setFid(rootunitid);
			node.setIconCls("rs_dw_Cls");
			Collection cols2 = bo.output(ybsql, new String[] { id, rpyear,
					rptid, id });// 查找子单位并判断是否为叶子结点
			if (cols2 != null && cols2.size() > 0) {
			node.setLeaf(false);
			}else{
			node.setLeaf(true);
			}
			trees.add(node);
			}
			rtnode.setChildren(trees);
			list.add(rtnode);
			} else {// 刷新下级树选项
			// Deeper levels are loaded one level per request, as the client expands a node.
			list = getTbSubNodes(nodeid, rpyear, rptid, ybsql, bo, calsql,mtb);
		}
			DefaultTreeLoad treeload = new DefaultTreeLoad();
			out.println(treeload.toJsonString(list));
			out.flush();

		return null;
	}
	
	
	/**
	 * Shared by all instances; only its JdbcTemplate is used, in getSqlV.
	 */
	private static CellDAO celldao =new CellDAO();
	
	/**
	 * Runs the calculation SQL with UNID='UUUUUU' replaced by the IN lists for ids. It returns "
	 * (value)" for the first row whose V column is above zero; for example, V values null, 0 and
	 * 12.50 give " (12.5)". A failing query or no positive value yields an empty string, so the
	 * label shows no number.
	 */
	public String  getSqlV(String sql,String[] ids,String mtb){
		List<Map> l = null;
		boolean bok = true;
		try{
			l = (List) celldao.getJdbcTemplate().queryForList(sql.replaceAll("UNID='UUUUUU'", concatSQL(ids,mtb) ));
		}catch(Exception e){
			bok = false;
		}
		if(bok && l != null){
			double v;
			// 取第一个大于0的值
			for(Map m:l){
				// A null V counts as 0; any other V must be a Number for the cast to succeed.
				v = m.get("V") ==null?0:((Number)m.get("V")).doubleValue();
				if(v > 0) return " ("+this.getShowValue(v)+")";
			}
		}
		return "";
	}
	
	/**
	 * Formats with as many decimals as the value actually has: 12.5 gives pattern #0.0 and "12.5",
	 * while 3.0 gives pattern # and "3".
	 */
	public  String	getShowValue(double value) {
		int digital = getJingdu(value)[1];
		String fs = "";
		if (digital > 0) {
			fs += "#0.";
		} else {
			fs += "#";
		}
		for (int i = 0; i < digital; i++) {
			fs += "0";
		}
		DecimalFormat _zdecimalFormat = new DecimalFormat(fs);
		return _zdecimalFormat.format(value);
	}

	/**
	 * Returns {digits before the point, digits after the point} of the shortest decimal text; for
	 * example, 123.45 gives {3, 2}. Only the second element is used. Text in exponent form such as
	 * 1.0E7 is first rewritten through BigDecimal, giving "10000000" and {8, 0}.
	 */
	private static  int[] getJingdu(double dd) {
		String s = Double.toString(dd);
		if (s.indexOf("E") != -1) {
			java.math.BigDecimal bigDecimal = new java.math.BigDecimal(dd);
			s = bigDecimal.toString();
		}
		if (s.indexOf(".") > 0) {
			// Trailing zeros are stripped only when there is a point: 2.50 becomes 2.5 and 100.0
			// becomes 100. Integer text from BigDecimal, such as 10000000, keeps its zeros.
			s = s.replaceAll("0+?$", "");// 去掉多余的0
			s = s.replaceAll("[.]$", "");// 如最后一位是.则去掉
		}
		int x = s.indexOf(".") == -1 ? s.length() : s.indexOf(".");
		int y = s.indexOf(".") == -1 ? 0 : s.length() - (s.indexOf(".") + 1);
		return new int[] { x, y };
	}
	
	/**
	 * 获取下级单位树节点
	 * 
	 * @param id
	 * @return
	 */
	public ArrayList<TreeNode> getTbSubNodes(String id, String rpyear,
			String rptid, String treesql, BaseBO bo, String calsql, String mtb) {
		
		// Lists the direct children of id with treesql. Each child is labelled with the value of
		// the calculation SQL for that single unit ID only, not for its prefix-matched sub-units
		// as on the first tree level. Each child is then queried again as a parent, and marked
		// expandable when it has children.
		Collection cols = bo.output(treesql, new String[] { id, rpyear, rptid,
				id });// 查找子单位
		if (cols == null)
			return new ArrayList<TreeNode>();
		Iterator<DBRow> its = cols.iterator();
		TreeNode node = null;
		ArrayList<TreeNode> tree = null;
		String pretext = "";
		String v = "";
		while (its.hasNext()) {
			if (tree == null)
				tree = new ArrayList<TreeNode>();
			DBRow tmpRow = its.next();
			node = new TreeNode();

			String code = tmpRow.getStringValue("ID");
			String[] arrs = {code};
			v = getSqlV(calsql,arrs,mtb);			
			

			node.setText(tmpRow.getStringValue("TEXT")+v);
			node.setId(code);
			node.setFid(id);
			node.setIconCls("rs_dw_Cls");
			node.setQtip(tmpRow.getStringValue("QTIP"));
			Collection cols2 = bo.output(treesql, new String[] { code, rpyear, rptid, code });// 查找子单位并判断是否为叶子结点
			int subsize = 0;
			if (cols2 != null)
				subsize = cols2.size();
			if(subsize > 0) 
				node.setLeaf(false);
			tree.add(node);
		}
		return tree;
	}
	
	/**
	 * Builds the column-model text for the drill grid, one entry per table.field in the cell's
	 * field list. For t.name the key is NAME_T, and the entry takes that Column's name as header
	 * and its grid width, plus hidden:true when its form type is HIDDEN. Every entry must contain
	 * a point and a key registered in the index table, or the split or the Column lookup fails.
	 */
	private String getCMStr(Collection filedsc) {
		StringBuffer outStr = new StringBuffer();

		Iterator it = filedsc.iterator();
		int i = 0;
		Hashtable index_h = NrpUtils.getIndex_h();
		while (it.hasNext()) {

			String keycode = (String) it.next();
			String[] code = keycode.split("\\.");// 分离

			String key = code[1].toUpperCase() + "_" + code[0].toUpperCase();
			Column c = (Column) index_h.get(key);
			

			// Entries after the first start with a comma, so the text can sit inside a bracketed
			// list.
			outStr.append(i > 0 ? "\t," : "\t");
			outStr.append("{");
			outStr.append("header:'" + c.getName() + "'");
			outStr.append(",dataIndex:'" + key + "'");

			if ("HIDDEN".equalsIgnoreCase(c.getFormtype())) {
				outStr.append(",hidden:true");
			}
			outStr.append(",width:" + c.getGridwidth() );
			outStr.append("}\r\n");
			i++;
		}
		String _cMStr = outStr.toString();
		
		// Removes the quote-wrapped markers, so "BEIK_REG_abc_BEIK_REG" including its quotes
		// becomes the bare text abc.
		_cMStr = _cMStr.replaceAll("\"BEIK_REG_", "");
		_cMStr = _cMStr.replaceAll("_BEIK_REG\"", "");
		
		return _cMStr;
	}

	/**
	 * Builds the store field list for the grid as a bracketed array holding two string fields per
	 * table.field; t.name gives NAME_T and KEY_NAME_T.
	 */
	private String getFilterStr(Collection filedsc) {
		StringBuffer outStr = new StringBuffer();
		outStr.append("[\r\n");
		Iterator it = filedsc.iterator();
		int i = 0;
		while (it.hasNext()) {

			String keycode = (String) it.next();
			String name = NrpUtils.getIndexName(keycode);
			String[] code = keycode.split("\\.");// 分离
			outStr.append(i > 0 ? "\t," : "\t");
			outStr.append("{");
			outStr.append("type:'string'");
			outStr.append(",name:'" + code[1].toUpperCase() + "_"
					+ code[0].toUpperCase() + "'");
			outStr.append("}\r\n");
			// The second field of each pair always starts with a comma, since it never comes
			// first.
			outStr.append("\t,");
			outStr.append("{");
			outStr.append("type:'string'");
			outStr.append(",name:'KEY_" + code[1].toUpperCase() + "_"
					+ code[0].toUpperCase() + "'");
			outStr.append("}\r\n");
			i++;
		}
		outStr.append("]\r\n");
		String _cMStr = outStr.toString();
		
		_cMStr = _cMStr.replaceAll("\"BEIK_REG_", "");
		_cMStr = _cMStr.replaceAll("_BEIK_REG\"", "");
		
		return _cMStr;
	}
	
	/**
	 * Finds the array position of the template cell whose XY has x equal to col1 and y equal to
	 * row1. It scans rows, then columns, and returns the first match as {column index, row index},
	 * or null if nothing matches. The template is loaded once per table and kept in the session
	 * under Tpl_ plus the table id, so later calls in that session skip CollectBO.
	 */
	public int[] getXy (HttpSession session,String tableid,int col1,int row1){
		Tpl tplxy = (Tpl) session.getAttribute("Tpl_" + tableid);
		if (tplxy == null) {
			CollectBO cbo = new CollectBO();
			tplxy = cbo.getPosTpl_XY(tableid,null);
			session.setAttribute("Tpl_" + tableid, tplxy);
		}
		XY[][] posxy = tplxy.getPosxy();
		int ri = 0;
		int[] xy = new int[2];
		for (XY[] rows : posxy) {
			int ci = 0;
			for (XY col : rows) {
				if (col.x == col1 && col.y == row1) {
					// 获取完毕坐标
					xy[0] = ci;
					xy[1] = ri;
					return xy;
				}
				ci++;
			}
			ri++;
		}
		return null;
	}
	
	/**
	 * 加载填报数据
	 * loadMiddleDataService
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadMiddleDataService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String rptid = request.getParameter("rptid");
		String tableid = request.getParameter("tableid");
		String unitid = WebParamUtil.getChParameter(request,"unitid");
		String nowyear = request.getParameter("nowyear");
		
		String reportingPeriodStart = nowyear;
		String reportingPeriodEnd = nowyear;
		
		CollectBO cbo = new CollectBO();
		List datalist = null;
		MRptCfg cfg = null;
		boolean bok = true;
		try {
			// The table's BK_TB_CONFIG row gives K_Y and K_X, the row and column limits of the
			// output. It also gives MANUALSET, a JSON array of "x,y" template coordinates whose
			// values are entered by hand.
			DBRow row = new DBRow();
			DataField df = new DataField();
			df.setPrimaryKey(true);
			df.setFieldID("TABLEID");
			df.setValue(tableid);
			row.add(df);
			DBRow r_row = bo.getByIdentify("BK_TB_CONFIG", row);
			
			cfg = dao.getMRptCfg(tableid, rptid);
			
			com.galdario.middle.model.CalModel calm = new com.galdario.middle.model.CalModel(cfg,reportingPeriodStart,reportingPeriodEnd,unitid);
			// Unlike in the drill, the model is built for the actual unit and calculated before
			// its cells are read.
			calm.Calc();

			Cell[][] cells2Dim = calm.getCells2Dim();
			Map datamap = null;
			int ri = 0;
			
			datalist = new ArrayList();
			String K_Y = r_row.getStringValue("K_Y");
			int k_y = Integer.parseInt(K_Y);
			
			String K_X = r_row.getStringValue("K_X");
			int k_x = Integer.parseInt(K_X);
			
			String manualset = r_row.getStringValue("MANUALSET");
			// A missing or empty MANUALSET is treated as an empty array, which also skips loading
			// template positions and saved rows below.
			JSONArray jsonObject = JSONArray.fromObject(! "".equals(manualset) && manualset!=null?manualset:"[]");
			Object[] as = jsonObject.toArray();
			
			//获取所有坐标定义
			XY[][] posxy = null;
			HashMap manualht = new HashMap();
			if(as.length > 0){
				cbo.getTBLListSize(tableid);
				String xy = "[[]]";
				Tpl tplxy = cbo.getPosTpl_XY(tableid,null);
				
				posxy = tplxy.getPosxy();
				
				for (Object o : as) {
					String[] _xy = ((String) o).split(",");
					// Keys are "x,y" strings, so a set entry "3,5" later matches the cell whose
					// template XY has x 3 and y 5.
					manualht.put(_xy[0]+","+_xy[1],true);
				}

			}
			
			HashMap htdata = new HashMap();
			if(as.length > 0){
				// Saved rows of this table for the year and unit are indexed by ROWSID. The table
				// id must pass checkIdentifier before it is placed in the statement.
				List<Map<String, Object>> lst = dao.getJdbcTemplate().queryForList("SELECT * FROM "+checkIdentifier(tableid)+" WHERE DATADATE=? AND UNITID=?" , new Object[]{nowyear,unitid});
				for(Map m:lst){
					htdata.put(m.get("ROWSID")+"",m);
				}
			}
			
			for (Cell[] cr : cells2Dim) {
					// Output stops after k_y rows, and each row after k_x columns, so a larger
					// grid is cut to the configured table size.
					if (ri >= k_y) 		break;  // 行限制
					int ci = 0;
					datamap = new HashMap();
					// ROWSID is 1-based: grid row 0 is saved row "1", and column index 0 becomes
					// field J1.
					datamap.put("ROWSID", ((ri + 1)+""));
					datamap.put("DATADATE", nowyear);
					datamap.put("UNITID", unitid);
					for (Cell cell : cr) {
						if (ci >= k_x) 	break;  // 列限制

						if(cell != null){
							datamap.put("J" + (ci + 1), cell.getShowValue());
							
							if(cell.isError()){
								// An error cell keeps its shown value in Jn and adds its message
								// in J_En.
								datamap.put("J_E" + (ci + 1), cell.getErrorMsg());
							}
							if(as.length > 0){
								XY xy0 = posxy[ri][ci];
								
								// 出错或手工设置的单元格取已保存的数据
								if(cell.isError() || manualht.get(xy0.x+","+xy0.y) != null){
									Map _m = (Map)htdata.get((ri + 1)+"");
									if(_m != null)	datamap.put("J" + (ci + 1), _m.get("J" + (ci + 1)));
								}								
							}							
							
						}
						
						ci++;
					}
					ri++;
					datalist.add(datamap);				
			}		
		} catch (com.galdario.middle.dao.Error e) {
			bok = false;
		} 
		PrintWriter out = response.getWriter();
		if(bok){
		JSONArray ja=JSONArray.fromObject(datalist);
		out.println("{success:true,'data':"+ja.toString()+"}");
		out.flush();
		return null;
		}
		out.println("{success:false}");
		out.flush();
		return null;
	}
	
	/**
	 * 批量生成明细表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward calMiddle2TbService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String rptid = request.getParameter("rptid");
		String _unitids = WebParamUtil.getChParameter(request,"unitids");
		String _tbs = WebParamUtil.getChParameter(request,"tables");
		
		String nowyear = request.getParameter("nowyear");
		String reportingPeriodStart = request.getParameter("ReportingPeriodStart");
		String reportingPeriodEnd =request.getParameter("ReportingPeriodEnd");
		String position = request.getParameter("position");
		String iscalData =request.getParameter("iscalData");
		
		// Only an iscalData of exactly "true" adds a formula recalculation after each unit's
		// import.
		boolean bcal = "true".equals(iscalData);

		// Lists the sub tables of the report that have a configuration, filtered by the tables
		// parameter; each row supplies TABLEID, TABLENAME, K_Y, K_X and MANUALSET.
		List<Map<String, Object>> list = dao.getSubTableByHasConfig(rptid, _tbs);

		// From here on the response is a streamed HTML log. initOutPut must come before the print
		// helpers, and endOutPut closes the page.
		PrintWriter out = initOutPut(response);
		
		Map units = UnitImp.getSelUnitMap(_unitids);
		
		CollectBO cbo = new CollectBO();
		String unitid,unitname;
		for (Iterator it = units.keySet().iterator(); it.hasNext();) {
			unitid = (String) it.next();
			unitname = (String) units.get(unitid);
			
			// Maps table id to row list for one unit, so all of that unit's tables are written in
			// a single import.
			Map tableDatas = new HashMap();
			
			this.outPrintln(out, ("")) ;
			// Unit name, id and year are HTML-escaped because they are written into the HTML log.
			this.outPrintlnSuc(out, String.format("->&nbsp;开始自动生成; 单位:%s(%s),报告期：%s",StringEscapeUtils.escapeHtml(unitname),StringEscapeUtils.escapeHtml(unitid),StringEscapeUtils.escapeHtml(nowyear))) ;
			int rtbi = 1;
			for (Map<String,Object> tablem : list) {
					String tableid = (String) tablem.get("TABLEID");
					// The running table number is zero-padded to three digits: 7 prints 007, 42
					// prints 042 and 123 prints 123.
					this.outPrintlnSuc(out, String.format("->%s&nbsp;%s(%s)",rtbi<10?"00"+rtbi:rtbi<100?"0"+rtbi:rtbi,(String)tablem.get("TABLENAME"),tableid)) ;
					rtbi++;
					
					MRptCfg cfg =null;
					
					cfg = dao.getMRptCfg(tableid, rptid);

					// The period comes from ReportingPeriodStart and ReportingPeriodEnd; nowyear
					// is used only to read saved rows and to import.
					com.galdario.middle.model.CalModel calm = new com.galdario.middle.model.CalModel(cfg,reportingPeriodStart,reportingPeriodEnd,unitid);
					
					// The model writes its own progress into the same HTML log.
					calm.setOut(out);  // set Report Out Put
					
					calm.Calc();
					
					Cell[][] cells2Dim = calm.getCells2Dim();
					Map datamap = null;
					int ri = 0;
					
					List datalist = new ArrayList();
					int k_y = ((Number)tablem.get("K_Y")).intValue();
					int k_x = ((Number)tablem.get("K_X")).intValue();
					String manualset = (String) tablem.get("MANUALSET");
					
					JSONArray jsonObject = JSONArray.fromObject(! "".equals(manualset) && manualset!=null?manualset:"[]");
					Object[] as = jsonObject.toArray();
					
					//获取所有坐标定义
					XY[][] posxy = null;
					HashMap manualht = new HashMap();
					if(as.length > 0){
						cbo.getTBLListSize(tableid);
						String xy = "[[]]";
						Tpl tplxy = cbo.getPosTpl_XY(tableid,null);
						
						posxy = tplxy.getPosxy();
						
						for (Object o : as) {
							String[] _xy = ((String) o).split(",");
							manualht.put(_xy[0]+","+_xy[1],true);
						}

					}
					
					HashMap htdata = new HashMap();
					if(as.length > 0){
						List<Map<String, Object>> lst = dao.getJdbcTemplate().queryForList("SELECT * FROM "+tableid+" WHERE DATADATE=? AND UNITID=?" , new Object[]{nowyear,unitid});
						for(Map m:lst){
							htdata.put(m.get("ROWSID")+"",m);
						}
					}
					for (Cell[] cr : cells2Dim) {
							if (ri >= k_y) 		break;  // 行限制
							int ci = 0;
							datamap = new HashMap();
							// Keys here carry a leading underscore (_ROWSID, _J1) for the import,
							// while saved values are still read from the table's plain J columns.
							// No error-message fields are added.
							datamap.put("_ROWSID", ((ri + 1)+""));
							datamap.put("_DATADATE", nowyear);
							datamap.put("_UNITID", unitid);
							
							for (Cell cell : cr) {
								if (ci >= k_x) 	break;  // 列限制

								if(cell != null){
									datamap.put("_J" + (ci + 1), cell.getShowValue());
									if(as.length > 0){
										XY xy0 = posxy[ri][ci];
										if(cell.isError() || manualht.get(xy0.x+","+xy0.y) != null){
											Map _m = (Map)htdata.get((ri + 1)+"");
											if(_m != null)	datamap.put("_J" + (ci + 1), _m.get("J" + (ci + 1)));
										}																				
									}								
									
								}								
								ci++;
							}
							ri++;
							datalist.add(datamap);				
					}		
					tableDatas.put(tableid, datalist);
			}
			
			this.outPrint(out, "->&nbsp;写入数据......");
			
			ImportDBUtil dbUtil=new ImportDBUtil();
			// nowyear must parse as an integer. This write happens once per unit, after all of its
			// tables are calculated.
			dbUtil.importDataToDB(unitid, Integer.parseInt(nowyear), tableDatas);
			
			this.outPrintlnSuc(out, "...完成......") ;
			
			if(bcal){
				
				// Recalculates formulas for every sub table of the report, for this unit only, and
				// prints the elapsed time in milliseconds. It then sets the proofread state to "0"
				// for the unit, report and year.
				Map tables = tbdao.getTbSubDataUtilMap(rptid);
				String[] _tables = (String[])tables.keySet().toArray(new String[0]);
				long starttime = System.currentTimeMillis();
				this.outPrint(out, "->&nbsp;计算公式......");
				cbo.allCaculateA(rptid, unitid, Integer.parseInt(nowyear),new String[] { unitid }, _tables,"");
				this.outPrintlnSuc(out, "...完成......"+(System.currentTimeMillis()-starttime)+" 毫秒") ;
				System.out.println(System.currentTimeMillis()-starttime);
				CollectBO.UpdateProofreadState("0", unitid, rptid, nowyear);
				
				this.outPrintln(out, "") ;
				this.outPrintln(out, "<hr>") ;
			}
		
		}
		this.outPrintln(out, "") ;
		this.outPrintln(out, "") ;
		this.outPrintln(out, "") ;
		
		
		this.outPrintln(out, "<hr>") ;
		
		this.outPrintlnSuc(out, "本次计算完成!!!!") ;
		endOutPut(out);
		
		return null;
	}	
	
	// 每1000个ID拼一个IN条件, 多组之间用OR连接
	public static String concatSQL(String[] ids,String mtb){
		String SQL = null;
		List<String> lids = new ArrayList<String>();
		int slgth = ids.length;
		// Each id is wrapped in single quotes with any inner quote doubled, so O'K becomes 'O''K'.
		for(int j=0;j<slgth;j++){
			lids.add("'"+(ids[j] == null ? null : ids[j].replace("'", "''"))+"'");
		}
		// With 2500 ids there are two full groups of 1000 and a rest of 500, giving UNID IN (...)
		// OR M.UNID IN (...) OR M.UNID IN (...) for alias M. Exactly 1000 ids give one group and
		// no OR.
		int algth = slgth/1000;
		int blgth = slgth%1000;
		List<String> lsql = new ArrayList<String>();
		for(int i=0;i<algth;i++){

			lsql.add(" IN ("+StringUtils.join(lids.subList(i*1000,(i+1)*1000),",")+")");
		}
		if(blgth !=0 ){
			lsql.add(" IN ("+StringUtils.join(lids.subList((algth)*1000,lids.size()),",")+") ");
		}
		// The alias enters the text only as part of the OR separator, so it is checked only when
		// there are at least two groups.
		if(lsql.size() > 1){
			checkIdentifier(mtb);
		}
		SQL = StringUtils.join(lsql, " OR "+mtb+".UNID ");
		SQL ="UNID "+ SQL;
		return SQL;
		
	}
	
	/**
	 * Accepts only word characters, $, # and points, and throws IllegalArgumentException for null
	 * or anything else. It returns the name unchanged, so it can be used inline.
	 */
	private static String checkIdentifier(String name){
		if(name == null || !name.matches("[\\w$#.]+")){
			throw new IllegalArgumentException("Invalid identifier: " + name);
		}
		return name;
	}
	
	/**
	 * Emits a script that calls TopGo2Show on the top window.
	 */
	private void outPrintlnTopGo2Show(String rptid, String nowyear,
			PrintWriter out) throws UnsupportedEncodingException {

		out
				.print("<script type=\"text/javascript\">top.TopGo2Show();</script>");
	}

	/**
	 * Emits a script that tells the frame TB_CONFIG_IFRAME in the top window to reload its data.
	 */
	private void outPrintlnGoLink(String rptid, String nowyear,PrintWriter out)
			throws UnsupportedEncodingException {

		out
				.print("<script type=\"text/javascript\">top.getIFrameDOM('TB_CONFIG_IFRAME').load_data();</script>");
	}
	
	public static PrintWriter initOutPut(HttpServletResponse response)
			throws IOException {
		// Sets no-cache headers and a UTF-8 HTML content type, then writes the page head and opens
		// the body; the print helpers below append inside this body.
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		response.setHeader("Content-Type", "text/html; charset=utf-8");
		PrintWriter out = response.getWriter();
		out
				.println("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
						+ "<title>dfdsaf</title>"
						+ "<style type=\"text/css\">"
						+ "	.{"
						+ "		font-size: 12px;"
						+ "	}"
						+ "	.red{"
						+ "		color: red;"
						+ "	}"
						+ "</style>"
						+ "</head><body>");
		return out;
	}
	
	public static void outPrintln(PrintWriter out, String message){	
		// Each line ends with a break plus a script that scrolls far down, and is flushed at once,
		// so the browser shows progress while the long run continues.
		out.println("" + message + "" + "<br/>");
		out
				.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}
	
	public static void outPrint(PrintWriter out, String message){	
		// Writes the text with no break, so the next message continues the same line, as when the
		// write-data message is followed by the done message.
		out.println(message);
		out.flush();
	}
	
	
	public static void outPrintlnErr(PrintWriter out, String message) {
		// Same as outPrintln, but in a red-pink colour for error lines.
		out.println("<FONT  COLOR=\"#FF0066\">" + message + "</FONT>" + "<br/>");
		out
				.println("<script type=\"text/javascript\">scroll(0,100000);</script>");

		out.flush();
	}
	
	public static void outPrintlnSuc(PrintWriter out, String message) {
		// Same as outPrintln, but in green for success lines.
		out.println("<FONT  COLOR=\"#669900\">" + message + "</FONT>" + "<br/>");
		out
				.println("<script type=\"text/javascript\">scroll(0,100000);</script>");

		out.flush();
	}

	// END OUTPUT
	public static void endOutPut(PrintWriter out) throws IOException {
	// Closes the body and page opened by initOutPut; unlike the other helpers, it does not flush.
	out.println("</body></html>");
	}
}
