/*
 * Struts action, built on a generic query service, that returns query results as paged JSON or as
 * txt, xls or xml downloads, plus unit count statistics. queryKw chooses a match operator for SID,
 * stores it and the export key in inherited state, then calls query. query gets the SQL and the
 * row total from the inherited simple or advanced query helpers, filters the SQL with SqlUtil and
 * reads rows through the inherited bo. When the export key is set, each JSON row gets extra count
 * columns from KyQueryDao through buildRylyFileds and buildRyxlData. The other actions write count
 * maps as JSON, forward statistics to the onLowerKlxx view or to an Excel template, and list child
 * TARGET_MANAGE tabs that the user has permission to see.
 */
package com.lantaria.unitnel;

import bsh.EvalError;

import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.passport.UserSession;
import com.galdario.target.action.QuerySeriveceAction;
import com.galdario.target.export.Column;
import com.galdario.target.export.ExportAbstract;
import com.galdario.target.export.imp.ExcelExport;
import com.galdario.target.export.imp.TextExport;
import com.galdario.target.export.imp.XmlExport;
import com.galdario.target.pojo.TargetManage;
import com.galdario.target.util.TargetException;
import com.galdario.util.JsonUtil;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;
import com.lantaria.util.ExcUtils;

import java.io.PrintWriter;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class KwQuerySeriveceAction extends QuerySeriveceAction {
	
	/**
	 * One DAO per action instance; it supplies the per-ID and per-organization count maps used by
	 * several actions below.
	 */
	KyQueryDao kyQueryDao = new KyQueryDao();
	Log lg = LogFactory.getLog(KwQuerySeriveceAction.class);

	private static String searchsql = "select  a.ACODE CODE,a.FCODE,b.FORMTYPE,a.OPERATOR,b1.CAL  from TARGETMENT_SERACH_MANAGE a "
			+ "  left join Targetment_Manage b on b.code=a.code and b.fcode=a.fcode "
			+ "  left join targetment_view_manage b1 on " + " b1.vcode=a.vcode and b1.fcode=a.fcode and b1.code=a.code "
			+ " where a.vcode = ? and a.isvali = 'true' order by a.orderid";

	/**
	 * An operator is set for SID only for the three listed query codes and only when vision is
	 * present; otherwise the map stays empty. With vision "no", SID "0__" gives "=", UMFLAG "true"
	 * gives "l-like", and anything else gives "="; "yes" and every other vision value give
	 * "r-like".
	 */
	public ActionForward queryKw(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		String queryCode = request.getParameter("queryCode");
		String cn = request.getParameter("vision");
		Hashtable<String, String> operatorH = new Hashtable<String, String>();
		if (("SEARCH_RS_UNMK_UM".equals(queryCode) || "SEARCH_RS_UNIT".equals(queryCode) || "SEARCH_RS_KW_UNIT".equals(queryCode)) && cn != null) {
			if ("yes".equals(cn)) {
				operatorH.put("SID", "r-like");
			} else if ("no".equals(cn)) {
				String umflag = request.getParameter("UMFLAG");
				String sid = request.getParameter("SID");
				if ("0__".equals(sid))
					operatorH.put("SID", "=");
				else
					operatorH.put("SID", "TRUE".equalsIgnoreCase(umflag) ? "l-like" : "=");
			} else
				operatorH.put("SID", "r-like");
		}
		// A new map is built on each call, so an operator chosen for an earlier request is
		// replaced here. The export key is always turned on, which sends query down the branch
		// that adds count columns.
		this.setOperatorH(operatorH);
		this.setExportkey(true);
		return query(actionMapping, actionForm, request, httpServletResponse);
	}

	/**
	 * @param request
	 * @param response
	 *            ql 中 2: SQL语句; 6: 记录总数
	 */
	public ActionForward query(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		long querystart = System.currentTimeMillis();
		String queryCode = request.getParameter("queryCode");
		String zip = request.getParameter("zip");
		// Only the exact string "true" enables zipping; the export branch can also force it on for
		// large results.
		boolean bzip = zip != null && "true".equals(zip) ? true : false;
		if (StringUtils.isBlank(queryCode)) {
			// A blank queryCode aborts the request, and the exception message carries the raw
			// value.
			throw new RuntimeException(queryCode);
		}
		List ql = null;
		String sqltext = request.getParameter("sqltext");
		// SEARCH_ADMIN always uses the simple query; other codes use the advanced query only when
		// sqltext is non-blank.
		if (queryCode.equals("SEARCH_ADMIN"))
			ql = getSimpleQuery(request);
		else if (StringUtils.isBlank(sqltext)) {
			ql = getSimpleQuery(request);
		} else {
			ql = getAdvanceQuery(request);
		}
		// Paging defaults to offset 0 and 20 rows when the parameters are absent.
		String start = request.getParameter("start") == null ? "0" : request.getParameter("start");
		String limit = request.getParameter("limit") == null ? "20" : request.getParameter("limit");
		String PS_export = request.getParameter("PS_export");
		if (PS_export == null)
			PS_export = "false";
		boolean b_export = Boolean.parseBoolean(PS_export);
		// 判断是否导出查询结果
		if (b_export) {
			String PS_type = request.getParameter("PS_type");
			String tabCode = request.getParameter("PS_tabCode");
			// The total row count is read from index 6 of the query list as a Long and decides
			// whether the download is zipped.
			long tsize = ((Long) ql.get(6)).longValue();
			// 根据数据分批写文件;如果大于10000条,自动zip
			if (tsize > 10000)
				bzip = true;
			// The export type comes from PS_type (txt, xls or xml). Only xls switches its file
			// name to .zip when zipping is on.
			ExportAbstract export = null;
			// The response is reset first, so anything already buffered, along with its headers,
			// is discarded before the download headers are set.
			response.reset();
			// The download name is the dictionary name for the upper-cased tab code, URL-encoded
			// as UTF-8.
			String tname = DictionaryInstanse.getName("DIC_TARGET_VIEW", tabCode.toUpperCase());
			if (PS_type.equals("txt")) {
				export = new TextExport();
				String fileName = tname + ".txt";
				response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName, "UTF-8"));
			} else if (PS_type.equals("xls")) {
				export = new ExcelExport();
				if (bzip) {
					String fileName = tname + ".zip";
					response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName, "UTF-8"));
				} else {
					String fileName = tname + ".xls";
					response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName, "UTF-8"));
				}
			} else if (PS_type.equals("xml")) {
				export = new XmlExport(tabCode);
				String fileName = tname + ".xml";
			}
			// Non-xml exports read the whole result in batches of 5000 rows. For example, a total
			// of 12000 gives offsets 0, 5000 and 10000. Because the loop test uses <=, a total of
			// exactly 10000 also makes a third call, at offset 10000.
			int pagenumber = 5000;
			export.Export(true, tabCode, request);
			if (!PS_type.equals("xml")) {
				String tempsql = (String) ql.get(2);
				try {
					// If SqlUtil cannot evaluate the filter, the stack trace is printed and the
					// unfiltered SQL is used as is.
					tempsql = SqlUtil.toFilterSql(tempsql);
				} catch (EvalError e) {
					e.printStackTrace();
				} catch (NotDefinedError e) {
					e.printStackTrace();
				}
				// The zip setting must reach the exporter before the head is written to the output
				// stream.
				export.setBzip(bzip);
				for (int pagesize = 0; pagesize * pagenumber <= tsize; pagesize++) {
					Collection co = bo.output(tempsql, pagesize * pagenumber, pagenumber);
					// The head is written once, from the first batch, on the raw output stream.
					// Every batch, including the first, is then appended, and EndExport finishes
					// the file.
					if (pagesize == 0) {
						export.ExportHead(response.getOutputStream(), co);
					}
					export.ContinueExport(co);
				}
				export.EndExport();
				// Returning null tells Struts the response has already been written, so no forward
				// happens.
				return null;
			}
			// xml导出
			String tempsql = (String) ql.get(2);
			try {
				tempsql = SqlUtil.toFilterSql(tempsql);
			} catch (EvalError e) {
				e.printStackTrace();
			} catch (NotDefinedError e) {
				e.printStackTrace();
			}
			// Unlike the other types, xml export writes only the requested start/limit page, with
			// its start position and total count, and ignores batching and zipping.
			Collection co = bo.output(tempsql, Integer.parseInt(start), Integer.parseInt(limit));
			long size = ((Long) ql.get(6)).longValue();
			((XmlExport) export).setStartpos(Integer.parseInt(start));
			// The encoding is set before getWriter is called, because a servlet writer takes its
			// charset when it is obtained.
			response.setCharacterEncoding("UTF-8");
			((XmlExport) export).ExportHead(response.getWriter());
			export.ContinueExport(co);
			((XmlExport) export).setTotalPorperty(size);
			export.EndExport();
			return null;
		}
		// 查询出来
		else {
			String tempsql = (String) ql.get(2);
			try {
				tempsql = SqlUtil.toFilterSql(tempsql);
			} catch (EvalError e) {
				e.printStackTrace();
			} catch (NotDefinedError e) {
				e.printStackTrace();
			}
			long startt = System.currentTimeMillis();
			// The normal path fetches a single page; the elapsed fetch time is printed to standard
			// output.
			Collection co = bo.output(tempsql, Integer.parseInt(start), Integer.parseInt(limit));
			long endt = System.currentTimeMillis();
			System.out.println(endt - startt);
			long size = ((Long) ql.get(6)).longValue();
			PrintWriter out = response.getWriter();
			// The envelope is written by hand with single quotes, for example
			// {'totalPorperty':'57', 'data':[...]}, with the total sent as a string.
			out.print("{'totalPorperty':'");
			out.print(size);
			out.print("', 'data':");
			String json = null;
			if (exportkey) {
				// The column config for the query code is extended with one column per count
				// category before rows are turned into JSON, so the rows carry those keys;
				// buildRyxlData then fills in their values.
				Hashtable filedsTable = buildRylyFileds(loadConfig(queryCode), KyQueryDao.LYLB_KSLYRY, KyQueryDao.LYLB_XDS, KyQueryDao.LYLB_GKXD, KyQueryDao.LYLB_GKLX);
				json = bo.outJsonString(co, filedsTable);
				json = buildRyxlData(json, KyQueryDao.LYLB_KSLYRY, KyQueryDao.LYLB_XDS, KyQueryDao.LYLB_GKXD, KyQueryDao.LYLB_GKLX);
				out.print(json);
			} else {
				json = bo.outJsonString(co);
				out.print(json);
			}
			out.print("}");
			out.flush();
		}
		long queryend = System.currentTimeMillis();
		// Only the JSON path reaches this log line; both export branches return earlier.
		lg.info("query used:" + (queryend - querystart) + " ms");
		return null;
	}

	/**
	 * Parses the row array, keeps each row's key order, and makes one getCountPerson call per row
	 * using its ID. For each category it copies the count stored under the category's index-2 code
	 * into the row under the same key. An input with no rows returns the literal "[]".
	 */
	private String buildRyxlData(String json, String[]... yrlbs) throws TargetException {
		Object[] objects = JsonUtil.getObjectArray4Json(json);
		List newList = new ArrayList();
		for (int i = 0; i < objects.length; i++) {
			String itemJson = objects[i].toString();
			Map item = getMap4Json(itemJson);
			String id = (String) item.get("ID");
			Map<String, String> mapvalue = kyQueryDao.getCountPerson(id);
			if (yrlbs.length > 0) {
				for (String[] yrlb : yrlbs) {
					item.put(yrlb[2], mapvalue.get(yrlb[2]));
				}
			}
			newList.add(item);
		}
		if (CollectionUtils.isEmpty(newList)) {
			return "[]";
		} else
			return JSONArray.fromObject(newList).toString();
	}

	/**
	 * Copies only the top-level keys into an insertion-ordered map, so key order matches the JSON
	 * text. Nested objects and arrays are kept as net.sf.json values.
	 */
	public static Map getMap4Json(String jsonString) {
		JSONObject jsonObject = JSONObject.fromObject(jsonString);
		Iterator keyIter = jsonObject.keys();
		String key;
		Object value;
		Map valueMap = new LinkedHashMap();
		while (keyIter.hasNext()) {
			key = (String) keyIter.next();
			value = jsonObject.get(key);
			valueMap.put(key, value);
		}
		return valueMap;
	}

	/**
	 * Changes and returns the same table it is given. Each category adds a text Column named from
	 * index 1, coded and keyed by index 2, and 100 wide, so a repeated code replaces the earlier
	 * entry. With no categories the table is returned untouched.
	 */
	private Hashtable buildRylyFileds(Hashtable loadConfig, String[]... yrlbs) {
		if (yrlbs.length > 0) {
			for (String[] yrlb : yrlbs) {
				Column col = new Column();
				col.setAboutcode(null);
				col.setName(yrlb[1]);
				col.setType("VARCHER2");
				col.setCode(yrlb[2]);
				col.setGridwidth(100);
				loadConfig.put(yrlb[2], col);
			}
			return loadConfig;
		} else {
			return loadConfig;
		}
	}

	/**
	 * 按NID输出人员统计(spzsmap)和机构统计(nmap)
	 */
	public ActionForward setSpzs(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// TYPE "3" skips the person counts, TYPE "1" also adds the organization counts, and any
		// other TYPE sends person counts only. Maps that are skipped go out as {}.
		String NID = request.getParameter("NID");
		String TYPE = request.getParameter("TYPE");
		PrintWriter out = response.getWriter();
		try {
			Map nmap = new HashMap();
			Map ptmap = new HashMap();
			if (!"3".equals(TYPE)) {
				ptmap = kyQueryDao.getCountPerson(NID);
			}
			if ("1".equals(TYPE)) {
				nmap = kyQueryDao.getNSJgCountPerson(NID, true);
			}
			// Keys are written unquoted, for example {success:true,spzsmap:{...},nmap:{...}}; any
			// failure above sends {success:false} instead.
			out.print("{success:true,spzsmap:" + JSONObject.fromObject(ptmap).toString() + ",nmap:" + JSONObject.fromObject(nmap).toString() + "}");
		} catch (Exception e) {
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}

	/**
	 * 下级单位考录信息统计
	 */
	public ActionForward sumKlxxTotal(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Passes true to both DAO calls, where the Excel variant passes false. The flag attribute
		// tells the shared onLowerKlxx view which action filled it.
		String organizationNid = request.getParameter("organizationNid");
		List<Map<String, String>> list = kyQueryDao.getXJDWTotal(organizationNid, true);
		Map<String, String> map = kyQueryDao.getNSJgCountPerson(organizationNid, true);
		request.setAttribute("list", list);
		request.setAttribute("map", map);
		request.setAttribute("organizationNid", organizationNid);
		request.setAttribute("flag", true);
		return actionMapping.findForward("onLowerKlxx");
	}

	/**
	 * Copies each row's NAME, GKLX, GKXD, KSLYRY and XDS into ExcCom beans for the "model"
	 * template. A null or empty list still exports the title and totals, with no rows.
	 */
	public ActionForward sumKlxxTotalExcel(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String organizationNid = request.getParameter("organizationNid");
		List<Map<String, String>> list = kyQueryDao.getXJDWTotal(organizationNid, false);
		List<ExcCom> exclist = new ArrayList<ExcCom>();
		if (list != null && !list.isEmpty()) {
			for (Map<String, String> map : list) {
				ExcCom exc = new ExcCom();
				exc.setNAME(map.get("NAME"));
				exc.setGKLX(map.get("GKLX"));
				exc.setGKXD(map.get("GKXD"));
				exc.setKSLYRY(map.get("KSLYRY"));
				exc.setXDS(map.get("XDS"));
				exclist.add(exc);
			}
		}
		Map<String, String> map = kyQueryDao.getNSJgCountPerson(organizationNid, false);
		Map root = new HashMap();
		root.put("title", "下级单位公务员考录信息统计");
		root.put("exclist", exclist);
		root.put("map", map);
		ExcUtils.expExcel(request, response, "model", root, ".xls");
		return null;
	}

	public ActionForward sumDdaKLxxTotal(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The unit list is turned into quoted SQL literals before the DAO calls, and the quoted
		// string is also what the view gets as organizationNid.
		String unitId = buildUnitIds(request.getParameter("unitId"));
		List<Map<String, String>> list = kyQueryDao.getXJDWTotal(unitId, false);
		Map<String, String> map = kyQueryDao.getNSJgCountPerson(unitId, false);
		request.setAttribute("list", list);
		request.setAttribute("map", map);
		request.setAttribute("organizationNid", unitId);
		request.setAttribute("flag", false);
		return actionMapping.findForward("onLowerKlxx");
	}

	public ActionForward sumDdaKLxxExcel(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Unlike sumDdaKLxxTotal, the unitId parameter goes to the DAO as received, without
		// buildUnitIds quoting.
		String unitId = request.getParameter("unitId");
		List<Map<String, String>> list = kyQueryDao.getXJDWTotal(unitId, false);
		List<ExcCom> exclist = new ArrayList<ExcCom>();
		if (list != null && !list.isEmpty()) {
			for (Map<String, String> map : list) {
				ExcCom exc = new ExcCom();
				exc.setNAME(map.get("NAME"));
				exc.setGKLX(map.get("GKLX"));
				exc.setGKXD(map.get("GKXD"));
				exc.setKSLYRY(map.get("KSLYRY"));
				exc.setXDS(map.get("XDS"));
				exclist.add(exc);
			}
		}
		Map<String, String> map = kyQueryDao.getNSJgCountPerson(unitId, false);
		Map root = new HashMap();
		root.put("title", "下级单位公务员考录信息统计");
		root.put("exclist", exclist);
		root.put("map", map);
		ExcUtils.expExcel(request, response, "model", root, ".xls");
		return null;
	}

	/**
	 * Removes the first "0," and quotes each id, doubling any single quote. For example,
	 * "0,0001,0001002" becomes '0001','0001002', and "0," alone becomes ''.
	 */
	private String buildUnitIds(String unitId) {
		if (StringUtils.isBlank(unitId)) {
			new Exception("没有机构编号");
		}
		unitId = unitId.replaceFirst("0,", "");
		String[] unitIds = unitId.split(",");
		StringBuffer sb = new StringBuffer();
		for (String uId : unitIds) {
			sb.append("'" + uId.replace("'", "''") + "',");
		}
		// Removes the comma after the last item; split always yields at least one element, so the
		// buffer is never empty here.
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Runs the same transformation as buildUnitIds on a sample list, without quote escaping, and
	 * prints '0001','0001002','0001003','0001003001'.
	 */
	public static void main(String[] args) {
		String temp = "0,0001,0001002,0001003,0001003001";
		String[] unitIds = temp.replaceFirst("0,", "").split(",");
		StringBuffer sb = new StringBuffer();
		for (String uId : unitIds) {
			sb.append("'" + uId + "',");
		}
		sb.deleteCharAt(sb.length() - 1);
		System.out.println(sb.toString());
	}

	/**
	 * Tabs with these codes are moved ahead of the others. They keep the order in which the query
	 * returned them, not the order of this array.
	 */
	public static String[] TARGET_MANAGE = { "RS_A60", "RS_A61", "RS_A62", "RS_A63" };

	/**
	 * Action codes checked through getResPermission against the INDEX_PRI_TreeConfig resource for
	 * each tab code.
	 */
	public static String[] INDEX_PRI = { "IADD", "IDEL", "IREAD", "IMODIFY" };

	public ActionForward GetBottomTabsService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		long start = System.currentTimeMillis();
		String code = request.getParameter("tabCode");
		String isreport = request.getParameter("isreport");
		List zbjlist = this.TagFindByFCode(code, isreport);

		List newList = new ArrayList<TargetManage>();
		// Copy of the full list; the pinned tabs are removed from it, so what remains can be
		// appended after them.
		List newPat = new ArrayList(zbjlist);
		for (Object object : zbjlist) {
			TargetManage targetManage = (TargetManage) object;
			for (int i = 0; i < TARGET_MANAGE.length; i++) {
				String temp = TARGET_MANAGE[i];
				if (temp.equals(targetManage.getCode())) {
					newList.add(targetManage);
					newPat.remove(targetManage);
				}
			}
		}

		newList.addAll(newPat);

		StringBuffer sBufr = new StringBuffer("");
		UserSession USession = UserSession.getUserSession(request);
		String systype = JGlobals.getInstance().getProperty("JGlobals.systype");
		String typeNumPri = request.getParameter("typeNumPri");
		// A missing or empty typeNumPri defaults to "1", which keeps the permission check in
		// force.
		typeNumPri = (typeNumPri != null && !typeNumPri.equals("")) ? typeNumPri : "1";
		for (int i = 0; i < newList.size(); i++) {
			TargetManage tm = (TargetManage) newList.get(i);
			boolean haspri = USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig", INDEX_PRI, tm.getCode());
			// On the SL system type, typeNumPri "0" shows every tab whatever the user's
			// permissions.
			if ("SL".equals(systype) && "0".equals(typeNumPri))
				haspri = true;
			if (haspri)
				sBufr.append("{\"code\":\"" + tm.getCode() + "\",\"codeName\":\"" + tm.getName() + "\",\"isreport\":\"" + tm.getIsreport() + "\"},");
		}

		String sr = "";
		// Removes the trailing comma; no permitted tabs gives {items:[]}.
		if (!"".equals(sBufr.toString()))
			sr = sBufr.substring(0, sBufr.length() - 1);

		PrintWriter out = httpServletResponse.getWriter();
		out.println("{items:[" + sr + "]}");
		out.flush();
		return null;
	}

	/**
	 * 单据图表树结构查询
	 * 
	 * @param FCode
	 *            String 父代码
	 * @return List 返回查询的集合代码
	 */
	private List TagFindByFCode(String FCode, String is_report) throws TargetException {
		// Reads columns by position (1 to 8 and 14) from select *, so it depends on the
		// TARGET_MANAGE column order. The isreport condition and its third parameter are added
		// only when is_report is "1". A SQLException returns null rather than an empty list.
		List list = new ArrayList();// 查询集合集合
		PreparedStatement st = null;
		ResultSet rs = null;
		// The connection comes from the admin-authorized factory and is closed in the finally
		// block along with the statement and result set.
		Connection con = getDatabase().getConnection();
		try {
			String sql = "select * from TARGET_MANAGE where fcode=? and isvali=? " + ("1".equals(is_report) ? " and isreport = ?  " : "") + " order by orderid ASC";
			st = con.prepareStatement(sql);
			st.setString(1, FCode);
			st.setString(2, "true");
			if ("1".equals(is_report))
				st.setString(3, "1");
			rs = st.executeQuery();
			while (rs.next()) {
				TargetManage mana = new TargetManage();
				String code = rs.getString(1);
				String name = rs.getString(2);

				String tdesc = rs.getString(3);
				long type = rs.getInt(4);

				long orderid = rs.getInt(5);
				long importance = rs.getInt(6);

				String fcode = rs.getString(7);
				String isvali = rs.getString(8);
				String isreport = rs.getString(14);
				mana.setCode(code);
				mana.setName(name);
				mana.setTdesc(tdesc);
				mana.setType(type);
				mana.setOrderid(orderid);
				mana.setImportance(importance);
				mana.setFcode(fcode);
				mana.setIsvali(isvali);
				mana.setIsreport(isreport);
				list.add(mana);
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取数据库连接
	 * 
	 * @return DataBaseFactory
	 */
	private DataBaseFactory getDatabase() {
		// Builds the factory from an admin authorization; if authorization fails, it prints the
		// stack trace and returns null.
		DataBaseFactory db;
		try {
			db = DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
			return db;
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return null;

	}

}
