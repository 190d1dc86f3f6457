/*
 * Struts dispatch actions for a report-building module. Each public method reads request
 * parameters, works through DAO or BO helpers, and writes its reply straight to the response
 * writer, returning null so no forward follows. Save, delete and rebuild actions fill the
 * inherited outString by replacing TRUE_OR_FALSE and SHOWMSG with the outcome. List actions
 * hand-build JSON-style text, often with unquoted keys or single-quoted values, for tree and grid
 * widgets. CellTemlateLoadService caches each table's built template in the HTTP session under
 * TEMPLATE_ plus the table id, and SaveManualSetService removes that entry so the next load
 * rebuilds it.
 */
package com.galdario.tb.action;

import com.galdario.passport.UserSession;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.util.TargetException;
import com.galdario.tb.bo.CollectBO;
import com.galdario.tb.dao.TbDAO;
import com.galdario.tb.dao.UnDao;
import com.galdario.tb.util.UnitImp;
import com.galdario.util.json.DateJsonValueProcessor;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;

import edu.emory.mathcs.backport.java.util.Collections;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Its only field is c_year; per-request data stays in locals, and the one state kept across
 * requests is the session template cache.
 */
public class TBCellTemlateServiceAction extends BaseServiceAction {

	/**
	 * Read once when the instance is created, not per request, so it keeps that year for as long
	 * as this instance serves requests.
	 */
	private int c_year = Calendar.getInstance().get(Calendar.YEAR);

	/**
	 * Marks the BK_TB_CONFIG row given by the request's key fields as a template, passing
	 * TEMPLATE=true with the request to BaseBO.Update; only a TargetException is caught and turned
	 * into a false reply, and other exceptions leave the method.
	 */
	public ActionForward SaveTemlateService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		boolean rok = false;
		try {
			TargetDAO dao = new TargetDAO();
			Hashtable h = new Hashtable();
			h.put("TEMPLATE", "true");
			String tagCode = "BK_TB_CONFIG";
			BaseBO bo = new BaseBO(true);
			// The key column list comes from TargetDAO.GetKeys for the same table code that is
			// updated.
			List keylist = dao.GetKeys(tagCode);
			bo.Update(request, tagCode, keylist, h);
			rok = true;
		} catch (TargetException e) {
			e.printStackTrace();
		}
		PrintWriter out = response.getWriter();
		// replaceAll treats the tokens as patterns, which works here because neither the tokens
		// nor the replacement texts contain regex metacharacters.
		out.println(outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(rok)).replaceAll("SHOWMSG",
				(rok ? "Msg.common.success" : "Msg.common.failure")));
		out.flush();
		return null;
	}

	/**
	 * Same update as SaveTemlateService but with MANUALSET=true, followed by dropping the cached
	 * template for TABLEID.
	 */
	public ActionForward SaveManualSetService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		boolean rok = false;
		try {
			TargetDAO dao = new TargetDAO();
			Hashtable h = new Hashtable();
			h.put("MANUALSET", "true");
			String tagCode = "BK_TB_CONFIG";
			BaseBO bo = new BaseBO(true);
			List keylist = dao.GetKeys(tagCode);
			bo.Update(request, tagCode, keylist, h);
			rok = true;
			String tabid = request.getParameter("TABLEID");
			// Runs only after the update succeeded; removing TEMPLATE_<TABLEID> makes the next
			// CellTemlateLoadService call rebuild the template instead of returning the old cached
			// text.
			request.getSession().removeAttribute("TEMPLATE_" + tabid);
		} catch (TargetException e) {
			e.printStackTrace();
		}
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(rok)).replaceAll("SHOWMSG",
				(rok ? "Msg.common.success" : "Msg.common.failure")));
		out.flush();
		return null;
	}

	/**
	 * Suggests the next free table id for a report: start at its table count plus one, pad to
	 * three digits, and step forward past ids already taken.
	 */
	public ActionForward getMaxTableId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		BaseBO bo = new BaseBO(true);
		String rptid = request.getParameter("RPTID");
		JGlobals.getInstance().getVT();
		long size = bo.getSize(
				"select count(*) count from BK_TB_CONFIG where RPTID=? ",
				new String[] { rptid });
		PrintWriter out = response.getWriter();
		JSONObject jObject = new JSONObject();
		// maxtablesize is the raw count, not the chosen id.
		jObject.accumulate("maxtablesize", size);
		String pattern = "000";
		// The pattern 000 pads to at least three digits, so 7 becomes 007 while 1000 stays 1000.
		DecimalFormat df = new DecimalFormat(pattern);
		long next = size + 1;
		// Example: RPTID R01 with 4 tables gives next 5 and candidate R01005; if R01005 exists,
		// R01006 is tried, and so on until the count is zero.
		while (bo.getSize(
				"select count(*) count from BK_TB_CONFIG where TABLEID=? ",
				new String[] { rptid + df.format(next) }) > 0) {
			next++;
		}
		jObject.accumulate("maxtableid", (rptid + df.format(next)));
		out.println(jObject.toString());
		out.flush();
		return null;
	}

	/**
	 * Creates or alters the physical table for TABLEID and replies with the DAO's boolean; DAO
	 * exceptions are not caught here.
	 */
	public ActionForward CreateTableService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		boolean rok = false;
		String TABLEID = request.getParameter("TABLEID");
		TbDAO dao = new TbDAO();
		rok = dao.createOrAlterFormTable(TABLEID);
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(rok)).replaceAll("SHOWMSG",
				(rok ? "Msg.common.success" : "Msg.common.failure")));
		out.flush();
		return null;
	}
	
	

	public ActionForward DeleteTableService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		boolean rok = false;
		String TABLEID = request.getParameter("TABLEID");
		TbDAO dao = new TbDAO();
		// rok is overwritten on the next line, so the reply reflects only deleteFormTable, while
		// the cell rows are still removed first.
		rok = dao.removeTbConfigCell(TABLEID,null);
		rok = dao.deleteFormTable(TABLEID);
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(rok)).replaceAll("SHOWMSG",
				(rok ? "Msg.common.success" : "Msg.common.failure")));
		out.flush();
		return null;
	}
	
	
	
	/**
	 * Returns id, name and report id of each requested table, ordered by report and then
	 * configured order, as {cfglst:[...]}.
	 */
	public ActionForward TableTemlateLoadService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		String seltables = request.getParameter("seltables");
		// The -1 limit keeps trailing empty strings, so a,b, yields three values and three
		// placeholders.
		String[] _rt=seltables.split(",", -1);
		UnDao bdao=new UnDao();
		JdbcTemplate jt = bdao.getJdbcTemplate();
		String sql01 ="select T.TABLEID,T.TABLENAME,T.RPTID from bk_tb_config t where t.tableid in ("+placeholders(_rt.length)+") order by t.rptid asc,t.orderid asc";
		
		// The split values are also the bind arguments, in the same order as the placeholders.
		List<Map> m01lst=(List) jt.queryForList(sql01, (Object[]) _rt);
		PrintWriter out=response.getWriter();
		// The key is written unquoted, so the client reads the reply as a JavaScript literal
		// rather than strict JSON.
		out.println("{cfglst:");
		String  jsonstr01;
		// A null list still yields an empty array so the wrapper stays well formed.
		if (m01lst==null)
			jsonstr01="[]";
		else
		{
			JSONArray json1 = JSONArray.fromObject(m01lst);
			jsonstr01=json1.toString();
		}
		
		out.println(jsonstr01);
		out.println("}");
		out.flush();
		
		return null;
	}
	
	
	
	/**
	 * Builds three lists for the report grid: every selected unit paired with every subtable, the
	 * subtables alone, and the units alone.
	 */
	public ActionForward ReportLst(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String seltables = request.getParameter("seltables");
		String rptid = request.getParameter("rptid");
		seltables.split(",");
		UserSession user=UserSession.getUserSession(request);
		//验证机构树权限
		 String rootid = user.getRootunitid();
		//所选择的单位IDs
		List<Object[]> unlist=UnitImp.getSelSubUnit(seltables,rootid,rptid);
		
		// Each row of list is read as table id then table name, and each row of unlist as unit id
		// then unit name.
		TbDAO dao = new TbDAO();
		List<Object[]> list = dao.getTbSubDataUtil(rptid);
		
		StringBuffer sb=new StringBuffer();
		sb.append("[");
		int i=0;
		// Cross product in unit-major order: 2 units and 3 subtables give 6 entries; i counts
		// across both loops so a comma precedes every entry but the first.
		for (Object[] unmp : unlist ){
			for (Object[] mp : list ){
				String TABLEID = (String) mp[0];
				String TABLENAME = (String) mp[1];
				sb.append(i>0?",":"");
				sb.append("{");
				sb.append("UN:");sb.append("'"+(String)unmp[0]+"'");
				sb.append(",UNNM:");sb.append("'"+(String)unmp[1]+"'");
				sb.append(",TABLEID:");sb.append("'"+TABLEID+"'");
				sb.append(",TABLENAME:");sb.append("'"+TABLENAME+"'");
				sb.append("}");
				i++;
			}
		}
		sb.append("]");
		
		// cvlst lists each subtable once, in the same order as the inner loop above.
		StringBuffer tablesJson=new StringBuffer();
		tablesJson.append("[");
		int vi=0;
		for (Object[] mp : list ){
			String TABLEID = (String) mp[0];
			String TABLENAME = (String) mp[1];
			tablesJson.append(vi>0?",":"");
			tablesJson.append("{");
			tablesJson.append("TABLEID:");tablesJson.append("'"+TABLEID+"'");
			tablesJson.append(",TABLENAME:");tablesJson.append("'"+TABLENAME+"'");
			tablesJson.append("}");
			vi++;
		}
		tablesJson.append("]");
		
		//单位
		StringBuffer unitsJson=new StringBuffer();
		unitsJson.append("[");
		int ui=0;
		for (Object[] mp : unlist ){
			String id = (String) mp[0];
			String name = (String) mp[1];
			unitsJson.append(ui>0?",":"");
			unitsJson.append("{");
			unitsJson.append("id:");unitsJson.append("'"+id+"'");
			unitsJson.append(",name:");unitsJson.append("'"+name+"'");
			unitsJson.append("}");			
			ui++;
		}
		unitsJson.append("]");
		
		PrintWriter out=response.getWriter();
		// The three arrays go out under unquoted keys in one object: cfglst, cvlst, unlst.
		out.println("{cfglst:");	
		out.println(sb.toString());
		out.println(",cvlst:");
		out.println(tablesJson.toString());
		out.println(",unlst:");
		out.println(unitsJson.toString());
		out.println("}");
		out.flush();
		return null;
		
	}
	
	
	
	
	/**
	 * Loads cover configuration rows for the given reports and units, plus the cover rows for the
	 * reports, and replies {cfglst:..., cvlst:...}.
	 */
	public ActionForward CoverLoadService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception   
	{
		String rptid = request.getParameter("rptid");
		String unit = request.getParameter("unit");
		String[] _rt=rptid.split(",", -1);
		String[] _ut=unit.split(",", -1);
		// Report ids first, then unit ids, matching the two IN lists in sql01; rptid A,B and unit
		// U1 give [A,B,U1] against rptid in (?,?) and unitid in (?).
		Object[] args=new Object[_rt.length+_ut.length];
		System.arraycopy(_rt, 0, args, 0, _rt.length);
		System.arraycopy(_ut, 0, args, _rt.length, _ut.length);
		UnDao bdao=new UnDao();
		JdbcTemplate jt = bdao.getJdbcTemplate();
		String sql01 ="select * from tb_rpt_cv_cfg  where rptid in ("+placeholders(_rt.length)+") and unitid in ("+placeholders(_ut.length)+") order by rptid asc,unitid asc";
		String sql02 ="select * from tb_rpt_cv where rptid in ("+placeholders(_rt.length)+") order by  rptid asc";
		List<Map> m01lst=(List) jt.queryForList(sql01, args);
		// sql02 has only the report IN list, so it binds _rt alone.
		List<Map> m02lst=(List) jt.queryForList(sql02, (Object[]) _rt);
		PrintWriter out=response.getWriter();
		out.println("{cfglst:");	
		// One config serves both arrays; java.util.Date, java.sql.Date and Timestamp values are
		// each registered so all three are written as text in the year-month-day pattern.
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.registerJsonValueProcessor(Date.class,new DateJsonValueProcessor("yyyy年MM月dd日"));
	    jsonConfig.registerJsonValueProcessor(java.sql.Date.class,new DateJsonValueProcessor("yyyy年MM月dd日"));
	    jsonConfig.registerJsonValueProcessor(Timestamp.class,new DateJsonValueProcessor("yyyy年MM月dd日"));
	    String  jsonstr01;
		
		if (m01lst==null)
			jsonstr01="[]";
		else
		{
			
			JSONArray json1 = JSONArray.fromObject(m01lst,jsonConfig);
			jsonstr01=json1.toString();
		}
		out.println(jsonstr01);
		String  jsonstr02;
		out.println(",cvlst:");
		if (m02lst==null)
			jsonstr02="[]";
		else
		{
			
			JSONArray json2 = JSONArray.fromObject(m02lst,jsonConfig);
			jsonstr02=json2.toString();
		}
		out.println(jsonstr02);
		out.println("}");
		out.flush();
		
		return null;
		
	}
	
	/**
	 * Builds a comma separated list of count JDBC placeholders.
	 */
	private static String placeholders(int count) {
		// Example: 3 gives ?,?,? and 0 gives an empty string, leaving an empty IN list in the
		// caller's SQL.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			sb.append(i > 0 ? ",?" : "?");
		}
		return sb.toString();
	}
	
	
	/**
	 * Returns one table's cell template, from the session when cached there, otherwise building it
	 * and storing it in the session.
	 */
	public ActionForward CellTemlateLoadService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tabid = request.getParameter("TABLEID");
		String catched=request.getParameter("catched");
		HttpSession session = request.getSession();
		String template = null;
		// catched=false skips the cached copy; any other value, including a missing parameter,
		// reads the cache. The template is stored either way.
		if (!"false".equals(catched)) {
			template = (String) session.getAttribute("TEMPLATE_" + tabid);
		}

		if (template == null) {
			System.currentTimeMillis();
			CollectBO cbo = new CollectBO();
			// calsize and tblsize are summed into one CAL_F_SIZE value below; mrptcfgsize is sent
			// on its own.
			long calsize = cbo.getCaculateListSize(tabid);
			long tblsize = cbo.getTBLListSize(tabid);
			long mrptcfgsize = cbo.getMRPTCFGSize(tabid);
			String xy = "[[]]";
			Tpl tplxy = cbo.getPosTpl_XY(tabid, null);
			DBRow r_row = tplxy.getR_row();
			XY[][] posxy = tplxy.getPosxy();
			// The position grid from getPosTpl_XY is serialized as a JSON array of arrays,
			// replacing the [[]] start value.
			JSONArray json = JSONArray.fromObject(posxy);
			xy = json.toString();
			StringBuffer sb = new StringBuffer();
			if (r_row != null) {
				String cfg = r_row.toString();
				// The row text is cut before its last closing brace so fields can be appended and
				// the brace restored: a row printing as {A:1}, with sizes 3 and 2 and mrptcfgsize
				// 2, becomes {A:1,xy:[[...]],CAL_F_SIZE:5,mrptcfgsize:2}.
				sb.append(cfg.substring(0, cfg.lastIndexOf("}")));
				sb.append(",xy:");
				sb.append(xy);
				sb.append(",CAL_F_SIZE:");
				sb.append((calsize + tblsize));
				sb.append(",mrptcfgsize:");
				sb.append(mrptcfgsize);
				sb.append("}");
			}
			// A missing config row caches {} too, so later calls return it until the entry is
			// removed or catched=false is sent.
			template = (r_row == null ? "{}" : sb.toString());
			System.currentTimeMillis();
			session.setAttribute("TEMPLATE_" + tabid, template);
		}

		PrintWriter out = response.getWriter();
		out.println(template);
		out.flush();
		return null;
	}

	@Override
	public ActionForward SaveService(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Delegates to the inherited Save(request) and turns its boolean into the standard reply.
		boolean rok = Save(request);
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(rok)).replaceAll("SHOWMSG",
				(rok ? "Msg.common.success" : "Msg.common.failure")));
		out.flush();
		return null;
	}

	/**
	 * 默认装载年份
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadTbYearSelect(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String rp_type = request.getParameter("rp_type");
		// The current year comes first with a numeric id; database years follow with quoted ids,
		// latest first.
		String years = "{id:" + this.c_year + ",year:\"" + this.c_year
				+ "年\"},";
		List list = getTbYear(rp_type);
		String year = null;
		for (int i = 0; i < list.size(); i++) {
			year = list.get(i).toString();
			years += "{id:'" + year + "',year:'" + year + "年" + "'},";
		}
		// The first entry already ends in a comma, so this branch always runs and drops the single
		// trailing comma; two stored years give three items.
		if (years.endsWith(",")) {
			years = years.substring(0, years.lastIndexOf(","));
		}

		PrintWriter out = response.getWriter();
		out.println("{items:[" + years + "]}");
		out.flush();
		return null;
	}

	/**
	 * 动态年份
	 * 
	 * @param nature
	 * @return
	 */
	private List getTbYear(String nature) {
		// yH records years already added; since each key equals its value, contains, which checks
		// values, works as a duplicate test.
		Hashtable yH = new Hashtable();
		new BaseBO();
		boolean flag = false;
		Connection bconn = BaseBO.getDatabaseConn();
		List list = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select rptyear from BK_TB_NAVI t");
		// A null or -1 nature lists years of all navigation rows; any other value filters on
		// nature through a bound parameter.
		boolean byNature = nature != null && !"-1".equals(nature);
		if (byNature) {
			sql.append("	where t.nature=? ");
		}
		sql.append(" group by rptyear order by rptyear desc");
		try {
			stmt = bconn.prepareStatement(sql.toString());
			if (byNature) {
				stmt.setString(1, nature);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// One rptyear value may hold several comma-separated years; each is added once, in
				// first-seen order, before the sort.
				String[] years = rs.getString(1).split(",");
				for (int i = 0; i < years.length; i++) {
					if (!yH.contains(years[i])) {// 去除重复的年份
						yH.put(years[i], years[i]);
						list.add(years[i]);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Closes in reverse order of opening; an SQLException from the query is printed and
			// the years read so far are still returned.
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (bconn != null) {
					bconn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Sorts by integer value, descending, so 10 comes before 9; a year that is not an integer
		// makes parseInt throw.
		Collections.sort(list, new Comparator() {
			public int compare(Object arg0, Object arg1) {
				int p1 = Integer.parseInt((String) arg0);
				int p2 = Integer.parseInt((String) arg1);
				return (p1 < p2) ? 1 : -1;
			}
		});
		return list;
	}

	/**
	 * Lists reports for a year and type as tree leaves labelled with their 1-based position, like
	 * (1) name; qtip and id both carry the report id.
	 */
	public ActionForward TbListService(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String year = request.getParameter("year");
		String rp_type = request.getParameter("rp_type");
		TbDAO dao = new TbDAO();
		List list = dao.getTbDataUtil(year, rp_type);
		String rs = null;
		// A null list replies {[]}, while an empty list replies [] because the loop adds nothing
		// between the brackets.
		if (list != null) {
			rs = "[";
			String id, name;
			for (int i = 0; i < list.size(); i++) {
				Object[] o = (Object[]) list.get(i);
				id = o[0] + "";
				name = o[1] + "";
				// The last element is written without a trailing comma.
				if (i == list.size() - 1) {
					rs += "{\"text\":\"(" + (i + 1) + ") " + name
							+ "\",\"leaf\":true,\"qtip\":\"" + id + "\",\"id\":\""+id+"\"}";
				} else {
					rs += "{\"text\":\"(" + (i + 1) + ") " + name
							+ "\",\"leaf\":true,\"qtip\":\"" + id + "\",\"id\":\""+id+"\"},";
				}
			}
			rs += "]";
		}

		PrintWriter out = response.getWriter();
		out.println((rs == null) ? "{[]}" : rs);
		out.flush();
		return null;
	}
	
	
	/**
	 * Same leaf format as TbListService, fed by getTbFormerNDataUtil.
	 */
	public ActionForward TbFormerNListService(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String year = request.getParameter("year");
		String rp_type = request.getParameter("rp_type");
		TbDAO dao = new TbDAO();
		List list = dao.getTbFormerNDataUtil(year, rp_type);
		String rs = null;
		if (list != null) {
			rs = "[";
			String id, name;
			for (int i = 0; i < list.size(); i++) {
				Object[] o = (Object[]) list.get(i);
				id = o[0] + "";
				name = o[1] + "";
				if (i == list.size() - 1) {
					rs += "{\"text\":\"(" + (i + 1) + ") " + name
							+ "\",\"leaf\":true,\"qtip\":\"" + id + "\",\"id\":\""+id+"\"}";
				} else {
					rs += "{\"text\":\"(" + (i + 1) + ") " + name
							+ "\",\"leaf\":true,\"qtip\":\"" + id + "\",\"id\":\""+id+"\"},";
				}
			}
			rs += "]";
		}

		PrintWriter out = response.getWriter();
		out.println((rs == null) ? "{[]}" : rs);
		out.flush();
		return null;
	}

	
	
	/**
	 * Lists the subtables from getTbSubTBByHasConfig as unnumbered leaves with hasdata always
	 * true.
	 */
	public ActionForward getTbSubTBByHasConfig(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String rptid = request.getParameter("rptid");
		TbDAO dao = new TbDAO();
		List list = dao.getTbSubTBByHasConfig(rptid);
		String rs = null;
		if (list != null) {
			rs = "[";
			String id, name;
			for (int i = 0; i < list.size(); i++) {
				Object[] o = (Object[]) list.get(i);
				id = o[0] + "";
				name = o[1] + "";
				if (i == list.size() - 1) {
					rs += "{\"text\":\"" + name
							+ "\",\"leaf\":true,\"hasdata\":" + "true"
							+ ",\"qtip\":\"" + id + "\",\"id\":\"" + id + "\"}";
				} else {
					rs += "{\"text\":\"" + name
							+ "\",\"leaf\":true,\"hasdata\":" + "true"
							+ ",\"qtip\":\"" + id + "\",\"id\":\"" + id
							+ "\"},";
				}
			}
			rs += "]";
		}

		PrintWriter out = response.getWriter();
		out.println((rs == null) ? "{[]}" : rs);
		out.flush();
		return null;
	}

	

	/**
	 * Like getTbSubTBByHasConfig but also filtered by vt; the writer is taken first so the blank
	 * case can reply early.
	 */
	public ActionForward TbSubListService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String rptid = request.getParameter("rptid");
		String vt = request.getParameter("vt");
		PrintWriter out = response.getWriter();
		// A missing, empty or whitespace rptid answers {[]} without touching the database.
		if (StringUtils.isBlank(rptid)) {
			out.println("{[]}");
			out.flush();
			return null;
		}

		TbDAO dao = new TbDAO();
		List list = dao.getTbSubDataUtil(rptid, vt);
		String rs = null;
		if (list != null) {
			rs = "[";
			String id, name;
			for (int i = 0; i < list.size(); i++) {
				Object[] o = (Object[]) list.get(i);
				id = o[0] + "";
				name = o[1] + "";
				if (i == list.size() - 1) {
					rs += "{\"text\":\"" + name
							+ "\",\"leaf\":true,\"hasdata\":" + "true"
							+ ",\"qtip\":\"" + id + "\",\"id\":\"" + id + "\"}";
				} else {
					rs += "{\"text\":\"" + name
							+ "\",\"leaf\":true,\"hasdata\":" + "true"
							+ ",\"qtip\":\"" + id + "\",\"id\":\"" + id
							+ "\"},";
				}
			}
			rs += "]";
		}

		out.println((rs == null) ? "{[]}" : rs);
		out.flush();
		return null;
	}

	/**
	 * Lists a report's subtables and marks each by whether it has rows for the given unit.
	 */
	public ActionForward TbZYSubListService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String rptid = request.getParameter("rptid");
		String unitid = request.getParameter("unitid");
		String uid="";
		String hztype = request.getParameter("HZTYPE");
		// For HZTYPE ZYHZ the unit key is prefixed, so unit U1 is looked up as ZYHZ_U1; otherwise
		// the plain unit id is used.
		if("ZYHZ".equals(hztype)){
			uid="ZYHZ_"+unitid;
		}else{uid=unitid;}
		
		TbDAO dao = new TbDAO();
		List list = dao.getTbSubDataUtil(rptid);
		String rs = null;
		if (list != null) {
			rs = "[";
			String id, name;
			for (int i = 0; i < list.size(); i++) {
				Object[] o = (Object[]) list.get(i);
				id = o[0] + "";
				name = o[1] + "";
				BaseBO bo=BaseBO.getInstance();
				// The table id names the table counted in while the unit key is bound; this runs
				// one count query per subtable.
				String selectQuery="select count(*) count from "+id+" t where t.unitid =?";
				long size = bo.getSize(selectQuery, new String[] { uid });
				//has data:
				if (size == 0l) {
					name="<font color=red>"+name+"</font>";
				}
				if (i == list.size() - 1) {
					rs += "{\"text\":\"" + name
							+ "\",\"leaf\":true,\"hasdata\":" + (size == 0l ? "false" : "true")
							+ ",\"qtip\":\"" + id + "\", \"id\":\"" + id
							+ "\"}";
				} else {
					rs += "{\"text\":\"" + name
							+ "\",\"leaf\":true,\"hasdata\":" + (size == 0l ? "false" : "true")
							+ ",\"qtip\":\"" + id + "\",\"id\":\"" + id
							+ "\"},";
				}
			}
			rs += "]";
		}

		PrintWriter out = response.getWriter();
		out.println((rs == null) ? "{[]}" : rs);
		out.flush();
		return null;
	}

	/**
	 * Removes a whole report: per subtable its cells, form table, table logic, description and
	 * config, then the report-level logic, descriptions, proofread rows, cover and the report row
	 * itself.
	 */
	public ActionForward RemoveTbNodeService(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TbDAO dao = new TbDAO();
		String rptid = request.getParameter("nodeId");
		boolean rok = true;
		List list = dao.getTbSubDataUtil(rptid);
		String rs = null;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Object[] o = (Object[]) list.get(i);
				String TABLEID = (String) o[0];
				// Each step runs only while rok is true, so the first step returning false stops
				// this table, every later table and every report-level step.
				if (rok){
					rok = dao.removeTbConfigCell(TABLEID,null);
				}
				if (rok){
					// The drop's result is not stored, so a failed drop does not stop the chain.
					dao.deleteFormTable(TABLEID);
				}
				if (rok){
					rok = dao.removeTbTablelogic(TABLEID);
				}
				if (rok){
					rok = dao.removeTbReportDesc(TABLEID);
				}
				if (rok){
					rok = dao.removeTbConfig(TABLEID,null);
				}
			}
		}
		// Report-level rows go after all subtables, with the report row last.
		if (rok){
			rok = dao.removeTbTableslogic(rptid);
		}
	    if (rok){
	    	rok = dao.removeTbReportAllDesc(rptid);
		}
	    if (rok){
	    	rok = dao.removeTbProofread(rptid);
		}
	    if (rok){
	    	rok = dao.removeTbcover(rptid);
		}
	    if (rok){
	    	rok = dao.removeTb(rptid);
		}
		
		
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean
				.toString(rok)).replaceAll("SHOWMSG",
				(rok ? "ReMove Successful" : "ReMove Failed")));
		out.flush();
		return null;
	}

	/**
	 * Runs the per-table part of RemoveTbNodeService for the one table in nodeId, in the same
	 * order and with the same gating.
	 */
	public ActionForward RemoveTableNodeService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TbDAO dao = new TbDAO();
		String TABLEID = request.getParameter("nodeId");
		boolean rok = true;
		
				if (rok){
					rok = dao.removeTbConfigCell(TABLEID,null);
				}
				if (rok){
					dao.deleteFormTable(TABLEID);
				}
				if (rok){
					rok = dao.removeTbTablelogic(TABLEID);
				}
				if (rok){
					rok = dao.removeTbReportDesc(TABLEID);
				}
				if (rok){
					rok = dao.removeTbConfig(TABLEID,null);
				}
		

		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean
				.toString(rok)).replaceAll("SHOWMSG",
				(rok ? "ReMove Successful" : "ReMove Failed")));
		out.flush();
		return null;
	}
	
	
	
	
	/**
	 * Rebuilds each subtable of the report by dropping and then creating or altering its form
	 * table; after the first failed create, later tables are neither dropped nor rebuilt.
	 */
	public ActionForward RefactoringTbService(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TbDAO dao = new TbDAO();
		String rptid = request.getParameter("nodeId");
		boolean rok = true;
		List list = dao.getTbSubDataUtil(rptid);
		String rs = null;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Object[] o = (Object[]) list.get(i);
				String TABLEID = (String) o[0];
				if (rok){
					dao.deleteFormTable(TABLEID);
				}
				if (rok){
					rok = dao.createOrAlterFormTable(TABLEID);
				}
			}
		}
		
		// The reply uses the same ReMove message text as the removal actions.
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean
				.toString(rok)).replaceAll("SHOWMSG",
				(rok ? "ReMove Successful" : "ReMove Failed")));
		out.flush();
		return null;
	}
	
	
	public ActionForward RefactoringTableNodeService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TbDAO dao = new TbDAO();
		String TABLEID = request.getParameter("nodeId");
		boolean rok = true;
		// rok starts true, so the drop always runs and the reply reflects only the create.
		if (rok){
			dao.deleteFormTable(TABLEID);
		}
		if (rok){
			rok = dao.createOrAlterFormTable(TABLEID);
		}
		
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean
				.toString(rok)).replaceAll("SHOWMSG",
				(rok ? "ReMove Successful" : "ReMove Failed")));
		out.flush();
		return null;
	}
	
	
	
	/**
	 * Upserts the TB_RPT_CV row for RPTID: a lookup by that key picks Update or Save, and
	 * TEMPLATE=true is passed to either.
	 */
	public ActionForward SaveFMTemlateService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		boolean rok = false;
		try {
			TargetDAO dao = new TargetDAO();
			Hashtable h = new Hashtable();
			h.put("TEMPLATE", "true");
			String tagCode = "TB_RPT_CV";
			BaseBO bo = new BaseBO(true);
			List keylist = dao.GetKeys(tagCode);
			
			// A one-field DBRow with RPTID flagged as primary key is the lookup key for
			// getByIdentify.
			DBRow row=new DBRow();
			DataField df=new DataField();
			df.setPrimaryKey(true);
			df.setFieldID("RPTID");
			df.setValue(request.getParameter("RPTID"));
			row.add(df);
			DBRow r_row=bo.getByIdentify("TB_RPT_CV", row);
			if(r_row!=null){//更新
				bo.Update(request, tagCode, keylist, h);	
			}else{			
				bo.Save(request, tagCode, keylist, h);
			}
			rok = true;
		} catch (TargetException e) {
			e.printStackTrace();
		}
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(rok)).replaceAll("SHOWMSG",
				(rok ? "Msg.common.success" : "Msg.common.failure")));
		out.flush();
		return null;
	}
	
	/**
	 * Returns the TB_RPT_CV row for RPTID as text, or {} when none exists, building the key row
	 * the same way as SaveFMTemlateService.
	 */
	public ActionForward LoadFMTemlateService(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request,	HttpServletResponse response)throws Exception {
		
		DBRow row=new DBRow();
		DataField df=new DataField();
		df.setPrimaryKey(true);
		df.setFieldID("RPTID");
		df.setValue(request.getParameter("RPTID"));
		row.add(df);
		BaseBO bo=new BaseBO();
		DBRow r_row=bo.getByIdentify("TB_RPT_CV", row);
		PrintWriter out = response.getWriter();
		out.println((r_row == null ? "{}" : r_row.toString()));
		out.flush();
		
		return null;
	}	
	

}
