/*
 * Serves Struts requests that maintain permission data: generic row saves and deletes, per-role
 * condition settings, and grants that tie a resource (RESID) and a permission code (PCODE) of a
 * permission type (PMTCODE) to a user, group, role or department target. The type codes pu, pg, pr
 * and pd, or the datatype words user, group, role and depart, pick one of the four grant tables
 * and its target column. Writes mostly collect hand-built delete and insert SQL and hand both
 * lists to UdgrpmBO.operateByTransaction. Reads use bound queries through BaseBO.output and stream
 * JSON, object-literal text or HTML straight to the response. Most handlers fill the inherited
 * outString template and return null.
 */
package com.galdario.udgrpm.action;

import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.PropertyFilterImp;
import com.galdario.tree.TreeLoadInterface;
import com.galdario.tree.TreeNode;
import com.galdario.udgrpm.model.UdgrpmBO;
import com.galdario.util.CloneUtil;
import com.galdario.util.JsonUtil;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.query.Query;
import com.altedor.util.WebParamUtil;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.JSONUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UdgrpmServiceAction extends BaseServiceAction {

	/**
	 * Keys of a grant row that carry row data rather than permission codes. saveGrantInfo skips
	 * them when it treats every other key as a PCODE, and loadGrantInfo emits target, code,
	 * datatype and PGRECURSIVE under these same names.
	 */
	private static Set<String> privSet = new HashSet<String>();
	
	static {
		privSet.add("datatype");
		privSet.add("code");
		privSet.add("RESID");
		privSet.add("PMTCODE");
		privSet.add("PGRECURSIVE");
		privSet.add("target");
	}

	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		// Doubles every single quote so the value fits inside a '...' SQL literal: O'Neil becomes
		// O''Neil. A null input returns null, which StringBuilder.append writes as the four
		// letters null.
		return value == null ? null : value.replace("'", "''");
	}

	// 将递归标志转为SQL常量：数字和布尔值原样输出，其余按字符串常量处理
	private static String pgrecursiveLiteral(Object value) {
		// Returns the bare SQL keyword null, so the column receives no value rather than a string.
		if (value == null) {
			return "null";
		}
		// Trimmed integers, and true or false in any case, are written unquoted, so 1 stays 1 and
		// " TRUE " becomes TRUE. Anything else is quoted and escaped, so it's becomes 'it''s'.
		String v = String.valueOf(value).trim();
		if (v.matches("-?\\d+") || "true".equalsIgnoreCase(v)
				|| "false".equalsIgnoreCase(v)) {
			return v;
		}
		return "'" + escapeSql(v) + "'";
	}

	/**
	 * Inserts the posted rows into the table named by tabCode. lines is a JSON array of row
	 * objects that JsonUtil turns into a list of maps. setMapOtherItems adds node key columns to
	 * them before BaseBO writes them with operation code I.
	 */
	public ActionForward saveUdgrpmTables(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// A missing tabCode parameter throws NullPointerException here. Uppercasing lets clients
		// send the table name in any case.
		String tabCode = request.getParameter("tabCode").toUpperCase();
		String lines = request.getParameter("lines");
		List list = JsonUtil.getListMap4Json(lines);
		setMapOtherItems(request, list);
		BaseBO bo = new BaseBO();
		boolean flag = bo.operateByTransaction("I", tabCode, list);
		PrintWriter out = response.getWriter();
		// outString is inherited. TRUE_OR_FALSE takes the outcome and SHOWMSG a message key for
		// the client to resolve. replaceAll reads both placeholders as regular expressions, which
		// works because they hold no special characters.
		out.println(outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(flag)).replaceAll(
				"SHOWMSG",
				flag ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		// Returning null tells Struts not to forward anywhere, since the reply is already written.
		return null;
	}

	/**
	 * 保存利用树维护的关系表
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveUdgrpmTreeRelationTables(
			ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// All request parsing for this save happens inside UdgrpmBO.saveUdgrpmTreeRelationTables,
		// which receives the whole request.
		UdgrpmBO bo = new UdgrpmBO();
		boolean flag = bo.saveUdgrpmTreeRelationTables(request);
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(flag)).replaceAll(
				"SHOWMSG",
				flag ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	/**
	 * Deletes the posted rows from the table named by tabCode. Parsing matches saveUdgrpmTables,
	 * and the operation code is D.
	 */
	public ActionForward deleteUdgrpmTables(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tabCode = request.getParameter("tabCode").toUpperCase();
		String lines = request.getParameter("lines");

		// Because tabCode was uppercased, bk_up_u also reaches this guard. A single row whose
		// UCODE equals ADMIN exactly (case matters) rejects the whole batch before anything is
		// deleted, with the admin-specific message.
		if (tabCode.equals("BK_UP_U")) { // 禁止将系统管理员从数据库中删除

			JSONArray jsonArray = JSONArray.fromObject(lines);
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String value = (String) jsonObject.get("UCODE");
				if ("ADMIN".equals(value)) {
					PrintWriter out = response.getWriter();
					out.println(outString.replaceAll("TRUE_OR_FALSE",
							Boolean.toString(false)).replaceAll("SHOWMSG",
							"Msg.udgrpm.admindeletefailure"));
					out.flush();
					return null;
				}
			}

		}
		// The rows are parsed again as maps here; the JSONArray above only served the admin check.
		List list = JsonUtil.getListMap4Json(lines);
		setMapOtherItems(request, list);
		BaseBO bo = new BaseBO();
		boolean flag = bo.operateByTransaction("D", tabCode, list);

		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(flag)).replaceAll(
				"SHOWMSG",
				flag ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	/**
	 * Copies the tree node's key columns into every row. nodeCode and nodeID are parallel
	 * comma-separated lists: codes are uppercased, values are kept as sent, and a key the row
	 * already has is left alone. With nodeCode=gcode,pid and nodeID=G1,P0, a row {NAME:x} becomes
	 * {NAME:x, GCODE:G1, PID:P0}. nodeID needs at least as many entries as nodeCode, or
	 * arrValue[j] is out of bounds.
	 */
	@SuppressWarnings("unchecked")
	private void setMapOtherItems(HttpServletRequest request, List list) {
		// Without nodeCode the rows pass through unchanged; nodeID is read only when nodeCode is
		// present.
		if (request.getParameter("nodeCode") == null) {
			return;
		}
		String nodeCode = request.getParameter("nodeCode").toUpperCase();
		String nodeValue = request.getParameter("nodeID");
		String[] arrCode = nodeCode.split(",");
		String[] arrValue = nodeValue.split(",");
		Map map = null;
		for (int i = 0; i < list.size(); i++) {
			map = (Map) list.get(i);
			for (int j = 0; j < arrCode.length; j++) {
				if (!map.containsKey(arrCode[j])) {
					map.put(arrCode[j], arrValue[j]);
				}
			}
		}
	}

	/**
	 * Builds the SQL that removes every grant one target holds within one permission type. pu, pg
	 * and pd pick the user, group and department tables; any other type, including pr and null,
	 * falls through to the role table. ('pg', 'G1', 'M') gives delete  from bk_up_p_g  where
	 * gcode='G1' and PMTCODE='M'.
	 */
	public static String getDeletePriSql(String type, String ucode,
			String pmtcode) {
		if ("pu".equals(type)) {
			return new StringBuilder("delete  from bk_up_p_u  where ucode='")
					.append(escapeSql(ucode)).append("' and PMTCODE='").append(escapeSql(pmtcode))
					.append("'").toString();

		} else if ("pg".equals(type)) {
			return new StringBuilder("delete  from bk_up_p_g  where gcode='")
					.append(escapeSql(ucode)).append("' and PMTCODE='").append(escapeSql(pmtcode))
					.append("'").toString();

		} else if ("pd".equals(type)) {
			return new StringBuilder("delete  from bk_up_p_d  where dcode='")
					.append(escapeSql(ucode)).append("' and PMTCODE='").append(escapeSql(pmtcode))
					.append("'").toString();
		} else {
			return new StringBuilder("delete  from bk_up_p_r  where rcode='")
					.append(escapeSql(ucode)).append("' and PMTCODE='").append(escapeSql(pmtcode))
					.append("'").toString();

		}
	}

	/**
	 * Table of per-role condition settings, addressed by MAINCODE plus RCODE in both datapri_load
	 * and datapri_save.
	 */
	private String up_r_cond_name = "BK_UP_R_COND";

	/**
	 * Returns the stored condition for one rcode and mainCode as object-literal text with unquoted
	 * keys: success, the two codes, nmtype, sql, sqltext, formula and setting_store.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward datapri_load(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String rcode = WebParamUtil.getChParameter(request, "rcode");
		String mainCode = WebParamUtil.getChParameter(request, "mainCode");

		DBRow row = new DBRow();
		// MAINCODE and RCODE form the lookup row. datapri_save builds them with the same
		// arguments, so both methods address the same record.
		row.add(new DataField(up_r_cond_name, "MAINCODE", "string", true, true,
				mainCode));
		row.add(new DataField(up_r_cond_name, "RCODE", "string", true, true,
				rcode));
		DBRow orow = BaseBO.getInstance().getByIdentify(up_r_cond_name, row);

		PrintWriter out = response.getWriter();

		// When no record is stored, the reply is just {success:false}, with no other field.
		if (orow == null) {
			out.print("{success:");
			out.print(false);
			out.print("}");
			out.flush();
			return null;
		}
		String filter_store = orow.getStringValue("SETTING_STORE");
		String s = "[]";
		try {
			// A null SETTING_STORE is sent as the literal []; otherwise the text is URL-encoded.
			// If the encoding threw, s would keep [].
			if (filter_store == null) {
				s = "[]";
			} else {
				// Encoding keeps quotes and braces from ending the single-quoted value written
				// after setting_store. Spaces become + and are then turned back into spaces, while
				// a real + was already %2B and is untouched: a b'c becomes a+b%27c, then a b%27c.
				s = URLEncoder.encode(filter_store, "UTF-8");

				s = s.replaceAll("\\+", " ");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String nmtype = orow.getStringValue("NMTYPE");
		String sql = orow.getStringValue("NLSQL");
		String sqltext = orow.getStringValue("SQLTEXT");
		String maincode = orow.getStringValue("MAINCODE");
		String formula = orow.getStringValue("FORMULA");

		out.print("{success:");
		out.print(true);
		out.print(",rcode:");
		// JSONUtils.quote wraps each value in double quotes and escapes its contents. The codes
		// echoed back are the request values, not the row's columns.
		out.print(JSONUtils.quote(rcode));
		out.print(",maincode:");
		out.print(JSONUtils.quote(mainCode));

		out.append(",nmtype:");
		// nmtype is trimmed, and null is sent as an empty string.
		out.append(JSONUtils.quote(nmtype != null ? nmtype.trim() : ""));
		out.print(",sql:");
		out.print(JSONUtils.quote(sql));
		out.print(",sqltext:");
		out.print(JSONUtils.quote(sqltext));
		out.print(",formula:");
		out.print(JSONUtils.quote(formula));

		out.print(",setting_store:'");
		out.print(s);
		out.print("'}");

		out.flush();
		return null;
	}

	/**
	 * Upserts one condition record. The full row is built first and looked up with getByIdentify;
	 * it is then saved when absent or updated when present. MAINCODE, RCODE and NMTYPE come
	 * through getParameter, and the text fields through WebParamUtil.getChParameter.
	 */
	public ActionForward datapri_save(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String MAINCODE = request.getParameter("mainCode");

		String NMTYPE = request.getParameter("nmtype");
		String RCODE = request.getParameter("rcode");
		String FORMULA = WebParamUtil.getChParameter(request, "formula");
		String NLSQL = WebParamUtil.getChParameter(request, "sql");
		String SQLTEXT = WebParamUtil.getChParameter(request, "sqltext");
		String SETTING_STORE = WebParamUtil.getChParameter(request,
                                                           "setting_store");

		DBRow row = new DBRow();
		row.add(new DataField(up_r_cond_name, "MAINCODE", "string", true, true,
				MAINCODE));
		row.add(new DataField(up_r_cond_name, "RCODE", "string", true, true,
				RCODE));
		row.add(new DataField(up_r_cond_name, "NMTYPE", "string", true, false,
				NMTYPE));

		row.add(new DataField(up_r_cond_name, "FORMULA", "string", true, false,
				FORMULA));
		row.add(new DataField(up_r_cond_name, "NLSQL", "string", true, false,
				NLSQL));
		row.add(new DataField(up_r_cond_name, "SQLTEXT", "string", true, false,
				SQLTEXT));
		row.add(new DataField(up_r_cond_name, "SETTING_STORE", "string", true,
				false, SETTING_STORE));

		TableData td = new TableData(up_r_cond_name);
		td.addRow(row);
		DBRow orow = BaseBO.getInstance()
				.getByIdentify(up_r_cond_name, row);

		// The same TableData serves both branches, so an update writes the columns built above.
		if (orow == null) {
			BaseBO.getInstance().getDatabase().save(td);
		} else {
			BaseBO.getInstance().getDatabase().update(td);
		}
		// bok is fixed to true, so the reply does not depend on the save or update call.
		boolean bok = true;
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(bok)).replaceAll("SHOWMSG",
				bok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	/**
	 * 将一个对象的权限保存
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveTargettGrantInfo(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// records is a JSON array with one object per resource: rescode, an optional pgrecursive,
		// and one property per PCODE of the type. otherparam carries pmtcode, targetid,
		// treeconfig, type and node.
		String records = request.getParameter("records");
		String otherparam = request.getParameter("otherparam");

		JSONArray priJsonArray = JSONArray.fromObject(records);
		JSONObject otherParamJson = JSONObject.fromObject(otherparam);

		// getString throws JSONException for an absent key, so otherparam must hold all five keys.
		String pmtcode = otherParamJson.getString("pmtcode");
		String targetid = otherParamJson.getString("targetid");
		String treeconfig = otherParamJson.getString("treeconfig");
		String type = otherParamJson.getString("type");
		String node = otherParamJson.getString("node");

		BaseBO bo = new BaseBO();
		// pmtsql selects the permission rows of this type. Their PCODE values, in the order
		// returned, are the property names read from each record.
		Collection pco = bo.output(pmtsql, new String[] { pmtcode });
		String[] pcodes = new String[pco.size()];
		Iterator it = pco.iterator();
		int pi = 0;
		while (it.hasNext()) {
			DBRow r = (DBRow) it.next();
			pcodes[pi] = r.getStringValue("PCODE");
			pi++;
		}

		// 拼装执行SQL

		List<String> lstDelete = new ArrayList<String>(); // 执行删除存储SQL
		List<String> lstInsert = new ArrayList<String>(); // 执行插入存储SQL

		// A single delete clears all of the target's grants in this type, so the inserts that
		// follow describe its complete new state.
		String delsql = getDeletePriSql(type, targetid, pmtcode);
		lstDelete.add(delsql);
		Iterator<JSONObject> pit = priJsonArray.iterator();
		JSONObject pjson = null;
		int size = pcodes.length;
		while (pit.hasNext()) {
			pjson = pit.next();
			// Only the exact string true marks a resource recursive; a missing key, TRUE or false
			// all give 0.
			String pgrecursive = pjson.has("pgrecursive")
					&& "true".equals(pjson.getString("pgrecursive")) ? "1" : "0";

			String rescode = escapeSql(pjson.getString("rescode"));
			for (int pk = 0; pk < size; pk++) {
				// Each record must carry every PCODE as a key, because getString throws when one
				// is missing. Any value except the string false grants that code, so true and on
				// both insert a row.
				String pcode = pjson.getString(pcodes[pk]);
				if (!"false".equals(pcode)) {
					// Types other than pu, pg, pr and pd add no inserts, while the delete above
					// still runs against the role table.
					if ("pu".equals(type)) {
						lstInsert
								.add(new StringBuilder(
										"INSERT INTO BK_UP_P_U (RESID, PGRECURSIVE,PCODE, PMTCODE, UCODE) VALUES ('")
										.append(rescode).append("' ,")
										.append(pgrecursive).append(" ,'")
										.append(escapeSql(pcodes[pk])).append("' ,'")
										.append(escapeSql(pmtcode)).append("' ,'")
										.append(escapeSql(targetid)).append("')")
										.toString());
					} else if ("pg".equals(type)) {
						lstInsert
								.add(new StringBuilder(
										"INSERT INTO BK_UP_P_G (RESID, PGRECURSIVE,PCODE, PMTCODE, GCODE) VALUES ('")
										.append(rescode).append("' ,")
										.append(pgrecursive).append(" ,'")
										.append(escapeSql(pcodes[pk])).append("' ,'")
										.append(escapeSql(pmtcode)).append("' ,'")
										.append(escapeSql(targetid)).append("')")
										.toString());
					} else if ("pr".equals(type)) {
						lstInsert
								.add(new StringBuilder(
										"INSERT INTO BK_UP_P_r (RESID, PGRECURSIVE,PCODE, PMTCODE, RCODE) VALUES ('")
										.append(rescode).append("' ,")
										.append(pgrecursive).append(" ,'")
										.append(escapeSql(pcodes[pk])).append("' ,'")
										.append(escapeSql(pmtcode)).append("' ,'")
										.append(escapeSql(targetid)).append("')")
										.toString());
					} else if ("pd".equals(type)) {
						lstInsert
								.add(new StringBuilder(
										"INSERT INTO BK_UP_P_D (RESID, PGRECURSIVE,PCODE, PMTCODE, DCODE) VALUES ('")
										.append(rescode).append("' ,")
										.append(pgrecursive).append(" ,'")
										.append(escapeSql(pcodes[pk])).append("' ,'")
										.append(escapeSql(pmtcode)).append("' ,'")
										.append(escapeSql(targetid)).append("')")
										.toString());
					}
				}
			}
		}

		// 执行存储SQL
		UdgrpmBO udgrpmbo = new UdgrpmBO();
		// The deletes and inserts go to the business object together in one operateByTransaction
		// call, and its result drives the reply.
		boolean bok = udgrpmbo.operateByTransaction(lstInsert, lstDelete);
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(bok)).replaceAll("SHOWMSG",
				bok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}
	
	/**
	 * 保存树型权限数据
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveTreeTargettGrantInfo(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		// records is one JSON object with pmtcode, targetid, treeconfig, type and node. It also
		// holds pridata, an array of {resid, pcode} with one entry per grant, and pgrecursives, an
		// array of {resid, pgrecursive} with one entry per resource the client edited.
		String records = request.getParameter("records");

		JSONObject jobj = JSONObject.fromObject(records);
		String pmtcode = jobj.getString("pmtcode");
		String targetid = jobj.getString("targetid");
		String treeconfig = jobj.getString("treeconfig");
		String type = jobj.getString("type");
		String node = jobj.getString("node");
		String pristr=jobj.getString("pridata");
		JSONArray priAr=JSONArray.fromObject(pristr);
		String pgrecursives=jobj.getString("pgrecursives");
		JSONArray pgrecJson=JSONArray.fromObject(pgrecursives);

		BaseBO bo = new BaseBO();
		Collection pco = bo.output(pmtsql, new String[] { pmtcode });
		String[] pcodes = new String[pco.size()];
		Iterator it = pco.iterator();
		int pi = 0;
		// Maps RESID to its recursive flag string. Its keys also decide which existing grants are
		// deleted below, and a repeated resid keeps the later entry.
		Map pgrecursive = new HashMap();//递归列表
		for(int i=0;i<pgrecJson.size();i++){
			JSONObject obj= (JSONObject)pgrecJson.get(i);
			String resid=(String)obj.get("resid");
			pgrecursive.put((String)obj.get("resid"), (String)obj.get("pgrecursive"));
		}
		StringBuffer stb = new StringBuffer();
		while (it.hasNext()) {
			DBRow r = (DBRow) it.next();
			pcodes[pi] = r.getStringValue("PCODE");
			pi++;
		}

		// 拼装执行SQL

		List<String> lstDelete = new ArrayList<String>(); // 执行删除存储SQL
		List<String> lstInsert = new ArrayList<String>(); // 执行插入存储SQL
		String table="";
		String targetcode="";
		// Only pu, pd, pg and pr map to a grant table and target column.
		if(type.equals("pu")){
			 table = "bk_up_p_u";
			 targetcode="ucode";
		}
		else if(type.equals("pd")){
			 table = "bk_up_p_d";
			 targetcode="dcode";
		}
		else if(type.equals("pg")){
			 table = "bk_up_p_g";
			 targetcode="gcode";
		}
		else if(type.equals("pr")){
			 table = "bk_up_p_r";
			 targetcode="rcode";
		}
		// The table and column names come from the fixed strings above, and the codes are bound as
		// parameters.
		String rgduco = "select * from "+table+" where  pmtcode=? and "+targetcode+"=?";
		Collection nowco = bo.output(rgduco, new String[]{pmtcode,targetid});
		
		// Builds an OR of IN lists holding each currently granted RESID that also appears in
		// pgrecursives, so only resources the client edited lose their grants. Each list opens
		// with the literal 'noresid', so every real id can be appended after a comma. A resource
		// granted under several PCODEs appears once per row, and each occurrence counts.
		if (nowco != null && !nowco.isEmpty()) {
			Iterator nowit = nowco.iterator();
			String residInr;
			String resid;
			stb.append("(");
			int ink=0;
			while (nowit.hasNext()) {
				DBRow r = (DBRow) nowit.next();

				residInr = r.getStringValue("RESID");
				resid = (String) pgrecursive.get(residInr);
				if (resid != null) {
					// A new IN list starts at counts 0, 500, 1000 and so on. With 501 matches the
					// text is (resid in ('noresid',…500 ids) or resid in ('noresid','id501')).
					if (ink % 500 == 0) {// 每500个资源拆分为一个in条件
						stb.append(ink > 1 ? ") or resid in ('noresid'" : "resid in ('noresid'");
					}
					stb.append(new StringBuilder(",'").append(escapeSql(residInr)).append("'").toString());
					ink++;
				}
			}
			stb.append("))");
		}
		String delsql = getDeletePriSql(type, targetid, pmtcode);
		// When the target holds no grants in this type, stb stays empty and the delete covers all
		// of them.
		delsql += (stb.length() > 0 ? (" and " + stb.toString()) : "");
		lstDelete.add(delsql);
		
		UdgrpmBO udgrpmbo = new UdgrpmBO();
		// lstInsert is still empty, so this call runs only the delete. Clearing lstDelete keeps
		// later calls from repeating it.
		boolean bok = udgrpmbo.operateByTransaction(lstInsert, lstDelete);
		lstDelete.clear();

		JSONObject pjson = null;
		for(int i=0;i<priAr.size();i++){					
			pjson=(JSONObject)priAr.get(i);
			String resid=(String)pjson.get("resid");
			// pcode is escaped once here, and resid at each append.
			String pcode=escapeSql((String)pjson.get("pcode"));
			
		
			if ("pu".equals(type)) {
				lstInsert
						.add(new StringBuilder(
								"INSERT INTO BK_UP_P_U (RESID, PGRECURSIVE,PCODE, PMTCODE, UCODE) VALUES ('")
								.append(escapeSql(resid)).append("' ,")
								.append(pgrecursiveLiteral(pgrecursive.get(resid))).append(" ,'")
								.append(pcode).append("' ,'")
								.append(escapeSql(pmtcode)).append("' ,'")
								.append(escapeSql(targetid)).append("')")
								.toString());
			} else if ("pg".equals(type)) {
				lstInsert
						.add(new StringBuilder(
								"INSERT INTO BK_UP_P_G (RESID, PGRECURSIVE,PCODE, PMTCODE, GCODE) VALUES ('")
								.append(escapeSql(resid)).append("' ,")
								.append(pgrecursiveLiteral(pgrecursive.get(resid))).append(" ,'")
								.append(pcode).append("' ,'")
								.append(escapeSql(pmtcode)).append("' ,'")
								.append(escapeSql(targetid)).append("')")
								.toString());
			} else if ("pr".equals(type)) {
				lstInsert
						.add(new StringBuilder(
								"INSERT INTO BK_UP_P_r (RESID, PGRECURSIVE,PCODE, PMTCODE, RCODE) VALUES ('")
								.append(escapeSql(resid)).append("' ,")
								.append(pgrecursiveLiteral(pgrecursive.get(resid))).append(" ,'")
								.append(pcode).append("' ,'")
								.append(escapeSql(pmtcode)).append("' ,'")
								.append(escapeSql(targetid)).append("')")
								.toString());
			} else if ("pd".equals(type)) {
				lstInsert
						.add(new StringBuilder(
								"INSERT INTO BK_UP_P_D (RESID, PGRECURSIVE,PCODE, PMTCODE, DCODE) VALUES ('")
								.append(escapeSql(resid)).append("' ,")
								.append(pgrecursiveLiteral(pgrecursive.get(resid))).append(" ,'")
								.append(pcode).append("' ,'")
								.append(escapeSql(pmtcode)).append("' ,'")
								.append(escapeSql(targetid)).append("')")
								.toString());
			}
			// Flushes after entries 99, 199 and so on, so each batch holds at most 100 statements.
			// The call after the loop sends the rest; with exactly 200 entries it receives empty
			// lists. Each call reassigns bok, so the reply reports the last one.
			if(i%100==99){
				 bok = udgrpmbo.operateByTransaction(lstInsert, lstDelete);
				 lstInsert.clear();
			}
		}
		
		// 执行存储SQL
		 bok = udgrpmbo.operateByTransaction(lstInsert, lstDelete);
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(bok)).replaceAll("SHOWMSG",
				bok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	// /////////////保存数据权限///////////////////////////////////
	/**
	 * 保存多用户多权限
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveGrantInfo(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// data is a JSON array with one object per target for a single resource. Each object holds
		// datatype, code, RESID, PMTCODE, an optional PGRECURSIVE, and one boolean per PCODE.
		String lines = request.getParameter("data");
		UdgrpmBO bo = new UdgrpmBO();
		List<String> lstInsert = new ArrayList<String>();
		List<String> lstDelete = new ArrayList<String>();

		JSONArray jsonArray = JSONArray.fromObject(lines);
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			String dataType = jsonObject.getString("datatype");
			String code = escapeSql(jsonObject.getString("code"));
			String resid = escapeSql(jsonObject.getString("RESID"));
			String pmtCode = escapeSql(jsonObject.getString("PMTCODE"));
			// PGRECURSIVE counts only when the key is present and its value is exactly the string
			// true.
			String pgrecursive = jsonObject.keySet().contains("PGRECURSIVE")
					&& "true".equals(jsonObject.getString("PGRECURSIVE")) ? "1"
					: "0";

			// Only the first object builds deletes, which clear every grant of its RESID and
			// PMTCODE from all four grant tables. Later objects add inserts only.
			if (lstDelete.size() == 0) {
				lstDelete
						.add(new StringBuilder(
								"delete from bk_up_p_u  where resid ='")
								.append(resid).append("' and pmtcode='")
								.append(pmtCode).append("'").toString());
				lstDelete
						.add(new StringBuilder(
								"delete from bk_up_p_r  where resid ='")
								.append(resid).append("' and pmtcode='")
								.append(pmtCode).append("'").toString());
				lstDelete
						.add(new StringBuilder(
								"delete from bk_up_p_g  where resid ='")
								.append(resid).append("' and pmtcode='")
								.append(pmtCode).append("'").toString());
				lstDelete
						.add(new StringBuilder(
								"delete from bk_up_p_d  where resid ='")
								.append(resid).append("' and pmtcode='")
								.append(pmtCode).append("'").toString());

			}

			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String k = it.next();

				// Every key not in privSet is taken as a PCODE, and only those whose value reads
				// as true yield a row. With datatype depart, code 52, r6 true and r7 false, one
				// BK_UP_P_D row is written, for r6.
				if (privSet.contains(k) || !jsonObject.getBoolean(k)) {
					continue;
				}

				// datatype selects the table. An unknown word gives no inserts for that object,
				// while the deletes still run.
				if ("user".equals(dataType)) {
					lstInsert
							.add(new StringBuilder(
									"INSERT INTO BK_UP_P_U (RESID, PGRECURSIVE,PCODE, PMTCODE, UCODE) VALUES ('")
									.append(resid).append("' ,")
									.append(pgrecursive).append(" ,'")
									.append(escapeSql(k)).append("' ,'")
									.append(pmtCode).append("' ,'")
									.append(code).append("')").toString());

				}

				if ("group".equals(dataType)) {
					lstInsert
							.add(new StringBuilder(
									"INSERT INTO BK_UP_P_G (RESID, PGRECURSIVE,PCODE, PMTCODE, GCODE) VALUES ('")
									.append(resid).append("' ,")
									.append(pgrecursive).append(" ,'")
									.append(escapeSql(k)).append("' ,'")
									.append(pmtCode).append("' ,'")
									.append(code).append("')").toString());

				}

				if ("role".equals(dataType)) {
					lstInsert
							.add(new StringBuilder(
									"INSERT INTO BK_UP_P_r (RESID, PGRECURSIVE,PCODE, PMTCODE, RCODE) VALUES ('")
									.append(resid).append("' ,")
									.append(pgrecursive).append(" ,'")
									.append(escapeSql(k)).append("' ,'")
									.append(pmtCode).append("' ,'")
									.append(code).append("')").toString());

				}

				if ("depart".equals(dataType)) {
					lstInsert
							.add(new StringBuilder(
									"INSERT INTO BK_UP_P_D (RESID, PGRECURSIVE,PCODE, PMTCODE, DCODE) VALUES ('")
									.append(resid).append("' ,")
									.append(pgrecursive).append(" ,'")
									.append(escapeSql(k)).append("' ,'")
									.append(pmtCode).append("' ,'")
									.append(code).append("')").toString());

				}
			}
		}

		boolean bok = bo.operateByTransaction(lstInsert, lstDelete);

		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(bok)).replaceAll("SHOWMSG",
				bok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();

		return null;
	}

	/*---------权限树加载代码--------*/
	private String pmtsql = "select * from bk_up_p a where a.pmtcode =?";

	/**
	 * Grant lookups for each target type, chosen through getPriSql. The bound parameters are the
	 * target code, then PMTCODE.
	 */
	private static String pu = "select t.resid,t.pgrecursive,t.pcode from bk_up_p_u t where t.ucode=? and t.PMTCODE=?";
	private static String pg = "select t.resid,t.pgrecursive,t.pcode from bk_up_p_g t where t.gcode=? and t.PMTCODE=?";
	private static String pd = "select t.resid,t.pgrecursive,t.pcode from bk_up_p_d t where t.dcode=? and t.PMTCODE=?";
	private static String pr = "select t.resid,t.pgrecursive,t.pcode from bk_up_p_r t where t.rcode=? and t.PMTCODE=?";

	/**
	 * Any type other than pu, pg and pd, including null, gets the role query.
	 */
	public static String getPriSql(String type) {
		if ("pu".equals(type)) {
			return pu;

		} else if ("pg".equals(type)) {
			return pg;

		} else if ("pd".equals(type)) {
			return pd;

		} else {
			return pr;
		}
	}

	/**
	 * Returns rp repeated level times: getRepeat(2, "ab") is abab, and a level of 0 or less gives
	 * an empty string.
	 */
	public static String getRepeat(int level, String rp) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < level; i++) {
			buffer.append(rp);
		}
		return buffer.toString();
	}

	/**
	 * Flattens the tree depth first into pl, placing each node's map before its children's. ph
	 * maps RESID_PCODE to PGRECURSIVE, and the presence of a key means that code is granted. With
	 * pcodes [A,B] and ph {n1_A:0, n1_B:1}, node n1 gets A=true, B=true and pgrecursive=true.
	 */
	@SuppressWarnings("unchecked")
	public static void loadPriList(List pl, List<TreeNode> list, int level,
			String[] pcodes, Hashtable ph) {
		// Six pairs of non-breaking spaces per level indent the name in HTML; level 0 gets none.
		String rpstr = getRepeat(level, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		Map<String, String> targetMap;
		String recursive;
		boolean brecursive;
		for (TreeNode node : list) {
			// Separator nodes whose text is - are skipped together with their children, because
			// the recursion comes later in the loop body.
			if ("-".equals(node.getText())) {
				continue;
			}
			targetMap = new HashMap<String, String>();
			targetMap.put("rescode", node.getId());
			targetMap.put("resname", node.getText());
			targetMap.put("level", Integer.toString(level));
			targetMap.put("levelname", rpstr);
			targetMap.put("iconcls", node.getIconCls());

			brecursive = false; // 默认递归关系为false
			for (String pcode : pcodes) {
				recursive = (String) ph.get(new StringBuilder(String.valueOf(node.getId()))
						.append("_").append(pcode).toString());

				targetMap.put(pcode, recursive == null ? "false" : "true");
				// pgrecursive becomes true once any granted code of the node has PGRECURSIVE 1. A
				// 0 leaves it open for later codes.
				if (!brecursive && recursive != null) {
					brecursive = "1".equals(recursive);
				}
			}
			targetMap.put("pgrecursive", Boolean.toString(brecursive));
			targetMap
					.put("isleaf",
							Boolean.toString(node.getChildren() == null
									|| node.getChildren().size() <= 0));
			pl.add(targetMap);
			if (node.getChildren() != null && node.getChildren().size() > 0) {
				loadPriList(pl, node.getChildren(), level + 1, pcodes, ph);
			}
		}

	}

	/**
	 * Returns the grant grid for one target as JSON. Four parameters are required, and a blank
	 * node means BK_ROOT. The method loads the type's PCODEs, the nodes under node and the
	 * target's grants, then writes loadPriList's maps.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward loadTargetGrantInfo(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String pmtcode = request.getParameter("pmtcode");
		String targetid = request.getParameter("targetid");
		String treeconfig = request.getParameter("treeconfig");
		String type = request.getParameter("type");
		String node = request.getParameter("node");

		if (StringUtils.isBlank(pmtcode) || StringUtils.isBlank(targetid)
				|| StringUtils.isBlank(treeconfig)
				|| StringUtils.isBlank(type)) {
			throw new RuntimeException("参数不足");
		}

		if (StringUtils.isBlank(node)) {
			node = "BK_ROOT";
		}
		// The elapsed milliseconds go to standard output at the end.
		long startt = System.currentTimeMillis();
		BaseBO bo = new BaseBO();
		Collection pco = bo.output(pmtsql, new String[] { pmtcode });
		String[] pcodes = new String[pco.size()];
		Iterator it = pco.iterator();
		int pi = 0;
		while (it.hasNext()) {
			DBRow r = (DBRow) it.next();
			pcodes[pi] = r.getStringValue("PCODE");
			pi++;
		}
		
		DefaultTreeLoad treeload;
		treeload = new DefaultTreeLoad(treeconfig);
		List<TreeNode> list = treeload.getSubNodes(node);
		String prisql = getPriSql(type);
		Collection ptlist = bo.output(prisql, new String[] { targetid, pmtcode });
		Iterator ptit = ptlist.iterator();
		Hashtable ph = new Hashtable();
		while (ptit.hasNext()) {
			DBRow r = (DBRow) ptit.next();
			// The key format must match loadPriList's RESID_PCODE, for example n1_A.
			String key = new StringBuilder(String.valueOf(r.getStringValue("RESID")))
					.append("_").append(r.getStringValue("PCODE"))
					.toString();
			ph.put(key, r.getStringValue("PGRECURSIVE"));
		}

		List pl = new ArrayList();
		loadPriList(pl, list, 0, pcodes, ph);
		String result = JsonUtil.convertListBySelf(pl);
		PrintWriter out = response.getWriter();
		out.println(result);
		out.flush();

		long endt = System.currentTimeMillis();
		System.out.println(endt - startt);
		return null;

	}

	/*---end---*/

	/**
	 * 加载某资源的授权信息
	 *
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public ActionForward loadGrantInfo(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Lists everyone holding grants on one resource, one JSON object per target.
		String pmtCode = request.getParameter("PMTCODE");
		String resiID = request.getParameter("RESID");

		if (StringUtils.isBlank(pmtCode) || StringUtils.isBlank(resiID)) {
			throw new RuntimeException("参数不足");
		}

		// The four selects join each grant table to its name table and are merged by union, which
		// drops duplicate rows. The eight placeholders alternate PMTCODE and RESID.
		String sql = new StringBuilder(
				"select d.dcode code,d1.dname target, d.pcode, d.resid, d.pmtcode, 'depart' as datatype,d.PGRecursive  ")
				.append("from bk_up_p_d d,bk_up_d d1 where d.pmtcode = ?")
				.append("  and d1.dcode = d.dcode")
				.append("    and d.resid = ?")
				.append(" union select g.gcode code,g1.gname target, ")
				.append("g.pcode, g.resid, g.pmtcode, 'group' as datatype,g.PGRecursive  from bk_up_p_g g,bk_up_g g1 ")
				.append("where g.pmtcode = ?")
				.append(" and g1.gcode =g.gcode ")
				.append("  and g.resid = ?")
				.append(" union select r.rcode code,r1.rname target, ")
				.append("r.pcode, r.resid, r.pmtcode, 'role' as datatype ,r.PGRecursive ")
				.append("from bk_up_p_r r,bk_up_r r1 where r.pmtcode = ?")
				.append(" and r.rcode = r1.rcode ")
				.append("  and r.resid = ?")
				.append(" union select u.ucode code,u1.uname target, ")
				.append("u.pcode, u.resid, u.pmtcode, 'user' as datatype ,u.PGRecursive ")
				.append("from bk_up_p_u u,bk_up_u u1 where u.pmtcode = ?")
				.append(" and u1.ucode = u.ucode ")
				.append(" and u.resid = ? ")
				.toString();

		BaseBO bo = new BaseBO();
		Collection c = bo.output(sql, new String[] { pmtCode, resiID, pmtCode,
				resiID, pmtCode, resiID, pmtCode, resiID });

		Iterator it = c.iterator();
		Map<String, Map<String, String>> privMap = new HashMap<String, Map<String, String>>();
		Map<String, String> targetMap;
		DBRow r;
		while (it.hasNext()) {
			r = (DBRow) it.next();

			// Rows are grouped by DATATYPE_CODE. User U1 granted r1 and r2 gives one map {target,
			// code:U1, datatype:user, PGRECURSIVE, r1:true, r2:true}.
			targetMap = privMap.get(r.getValue("DATATYPE") + "_" + r.getValue("CODE"));
			if (targetMap == null) {
				targetMap = new HashMap<String, String>();
				privMap.put(r.getValue("DATATYPE") + "_" + r.getValue("CODE"), targetMap);

				targetMap.put("target", (String) r.getValue("TARGET"));
				targetMap.put("code", (String) r.getValue("CODE"));
				targetMap.put("datatype", (String) r.getValue("DATATYPE"));
				// PGRECURSIVE comes from the group's first row only: 1 becomes true, and anything
				// else false.
				targetMap.put(
						"PGRECURSIVE",
						"1".equals((String) r.getValue("PGRECURSIVE")) ? "true"
								: "false");

				targetMap.put((String) r.getValue("PCODE"), "true"); // 保存权限数据
			} else {
				targetMap.put((String) r.getValue("PCODE"), "true"); // 保存权限数据
			}

		}

		// 将Map 转为List
		List l = new ArrayList();
		// The values come from a HashMap, so the order of targets in the reply is not defined.
		l.addAll(privMap.values());

		String result = JsonUtil.convertListBySelf(l);

		PrintWriter out = response.getWriter();
		out.println(result);
		out.flush();

		return null;
	}

	/**
	 * 将JSON串转为Map保存数据和删除数据SQL
	 * 
	 * @param jsonString
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Map getGrantMap(String jsonString) {
		// Turns grant rows into maps for table writes. Keys whose value parses as true are PCODEs,
		// and all other keys form the row's base map. Returns insert, with one map per PCODE, and
		// delete, with one base map per row.
		Map map = new HashMap();
		List lstInsert = new ArrayList();
		List lstDelete = new ArrayList();
		JSONArray jsonArray = JSONArray.fromObject(jsonString);
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);

			Iterator keyIter = jsonObject.keys();
			String key;
			Object value;
			Map mapBasic = new HashMap();
			List lstPcodes = new ArrayList();

			while (keyIter.hasNext()) {// 遍历JSONObject
				key = (String) keyIter.next();
				value = jsonObject.get(key);

				// Boolean.parseBoolean accepts only true, in any case, so false values and text
				// such as target stay in the base map.
				if (Boolean.parseBoolean(String.valueOf(value))) {
					lstPcodes.add(key);
				} else {
					mapBasic.put(key, value);
				}

			}

			// The base map goes into lstDelete before tableID and the target column are put. It is
			// the same object, so the delete entry carries them too.
			lstDelete.add(mapBasic); // 添加需要删除的数据

			// getString throws JSONException when a row has no datatype.
			String datatype = jsonObject.getString("datatype");

			mapBasic.put("tableID", getItem(datatype, "tableID"));
			mapBasic.put(getItem(datatype, "fieldID"),
					jsonObject.getString("code"));

			// 添加需要插入的数据
			for (int j = 0; j < lstPcodes.size(); j++) {
				// Each insert is a deep clone, so adding PCODE leaves the base map and its delete
				// entry without it. For main's first sample row this gives two inserts, PCODE r6
				// and r4, each with tableID BK_UP_P_D and DCODE 52.
				Map mapRecord = (Map) CloneUtil.deepClone(mapBasic);

				mapRecord.put("PCODE", lstPcodes.get(j));
				lstInsert.add(mapRecord);

			}

		}

		map.put("insert", lstInsert);
		map.put("delete", lstDelete);

		return map;
	}

	/**
	 * 按数据类型取权限表名或字段名
	 *
	 * @param datatype
	 * @param item
	 *            : "tableID"-代表表名 , "fieldID"-代表字段名
	 * @return
	 */
	private String getItem(String datatype, String item) {
		// datatype matches ignoring case. An unknown datatype leaves both names empty, and an item
		// other than tableID or fieldID returns null.
		String tableID = "";
		String fieldID = "";

		if ("depart".equalsIgnoreCase(datatype)) {
			tableID = "BK_UP_P_D";
			fieldID = "DCODE";
		}
		else if ("group".equalsIgnoreCase(datatype)) {
			tableID = "BK_UP_P_G";
			fieldID = "GCODE";
		}
		else if ("role".equalsIgnoreCase(datatype)) {
			tableID = "BK_UP_P_R";
			fieldID = "RCODE";
		}
		else if ("user".equalsIgnoreCase(datatype)) {
			tableID = "BK_UP_P_U";
			fieldID = "UCODE";
		}

		if ("tableID".equals(item)) {
			return tableID;
		}

		if ("fieldID".equals(item)) {
			return fieldID;
		}

		return null;
	}

	/**
	 * Runs the same lookups as the loadTargetGrantInfo action but returns an HTML table. The
	 * header has one column per permission name plus a select-all column, followed by one row per
	 * flattened resource.
	 */
	@SuppressWarnings("unchecked")
	public static String loadTargetGrantInfo(String pmtcode, String targetid,
			String treeconfig, String type, String node) throws Exception {

		if (StringUtils.isBlank(pmtcode) || StringUtils.isBlank(targetid)
				|| StringUtils.isBlank(treeconfig)
				|| StringUtils.isBlank(type)) {
			throw new RuntimeException("参数不足");
		}

		if (StringUtils.isBlank(node)) {
			node = "BK_ROOT";
		}
		long startt = System.currentTimeMillis();
		BaseBO bo = new BaseBO();
		Collection pco = bo.output(
				"select * from bk_up_p a where a.pmtcode =?",
				new String[] { pmtcode });
		String[] pcodes = new String[pco.size()];
		Iterator it = pco.iterator();
		int pi = 0;
		while (it.hasNext()) {
			DBRow r = (DBRow) it.next();
			pcodes[pi] = r.getStringValue("PCODE");
			pi++;
		}

		DefaultTreeLoad treeload;
		treeload = new DefaultTreeLoad(treeconfig);
		List<TreeNode> list = treeload.getSubNodes(node);
		String prisql = getPriSql(type);
		Collection ptlist = bo.output(prisql, new String[] { targetid, pmtcode });
		Iterator ptit = ptlist.iterator();
		Hashtable ph = new Hashtable();
		while (ptit.hasNext()) {
			DBRow r = (DBRow) ptit.next();
			String key = new StringBuilder(String.valueOf(r.getStringValue("RESID")))
					.append("_").append(r.getStringValue("PCODE"))
					.toString();
			ph.put(key, r.getStringValue("PGRECURSIVE"));
		}

		List pl = new ArrayList();
		loadPriList(pl, list, 0, pcodes, ph);
		String sql = "select * from bk_up_p a where a.pmtcode =?";
		Collection co = bo.output(sql, new String[] { pmtcode }, 0, 100);
		Iterator its = co.iterator();

		DBRow r;
		String pname;
		String pcode;
		String checkBoxs = "";
		StringBuffer table = new StringBuffer();
		table
				.append(" <table border=0 ><tr><td ><font size=2>授权资源对象</font></td>");
		while (its.hasNext()) {
			r = (DBRow) its.next();
			pname = r.getStringValue("PNAME");
			pcode = r.getStringValue("PCODE");

			// The checkbox cells are built once, named and identified by PCODE, and appended
			// unchanged to every resource row, so all rows get identical boxes.
			checkBoxs += "<td><font size=2>&nbsp;&nbsp;"
					+ "<input name='"
					+ pcode
					+ "' type='checkbox' id='"
					+ pcode
					+ "' /></font></td>";
			table.append("<td><font size=2>&nbsp;&nbsp;");
			table.append(pname);
			table.append("&nbsp;&nbsp;</font></td>");
		}

		table
				.append("<td><font size=2>全选</font></td></tr>");

		int len = pl.size();
		for (int j = 0; j < len; j++) {
			Map resRow = (Map) pl.get(j);
			String level = (String) resRow.get("level");
			// Only level 1 rows get extra indent and a light blue background; level 0 and deeper
			// rows are white.
			String str = level.equals("1") ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
					: "";
			String color = level.equals("1") ? "#D2E9FF" : "#FFFFFF";

			table.append("<tr bgColor=" + color + "><td ><font size=2>");
			table.append(str + (String) resRow.get("resname"));
			table.append("</font></td>");
			table.append(checkBoxs);
			table
					.append("<td><font size=2>&nbsp;&nbsp;<input name='All' type='checkbox' id='All'  />&nbsp;&nbsp;</font></td> </tr>");
		}

		table.append("</table>");
		return table.toString();
	}

	/**
	 * Serves column-tree data for one target. Each node under node gets HTML checkbox strings in
	 * its properties: one per PCODE, checked where the target holds that grant, plus a recursive
	 * checkbox and a select-all checkbox.
	 */
	@Override
	public ActionForward TreeDataService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String node = request.getParameter("node");
		String treeconfig = request.getParameter("treeconfig");
		String targetid = request.getParameter("targetid");
		String pmtcode = request.getParameter("pmtCode");
		String pritable = request.getParameter("pritable");
		String type = request.getParameter("type");

		String typetable = "";
		String targetcode = "";
		// Only pr, pu, pg and pd map to a table.
		if ("pr".equals(type)) {
			typetable = "bk_up_p_r";
			targetcode = "rcode";
		} else if ("pu".equals(type)) {
			typetable = "bk_up_p_u";
			targetcode = "ucode";
		} else if ("pg".equals(type)) {
			typetable = "bk_up_p_g";
			targetcode = "gcode";
		} else if ("pd".equals(type)) {
			typetable = "bk_up_p_d";
			targetcode = "dcode";
		}
		// Reads every grant the target holds in this permission type in one query, rather than one
		// query per node.
		String allPrisql = new StringBuilder(
				"select resid,pcode,pgrecursive from ").append(typetable)
				.append(" where pmtcode=? and  ")
				.append(targetcode).append("=?")
				.toString();
		BaseBO bo1 = new BaseBO();
		Collection co1 = bo1.output(allPrisql, new String[] { pmtcode, targetid });
		Iterator its1 = co1.iterator();
		Map prim = new HashMap();
		Map pgrecursive = new HashMap();
		while (its1.hasNext()) {
			DBRow next = (DBRow) its1.next();
			// prim maps RESID to its granted PCODEs, and pgrecursive maps RESID to its flag, with
			// the last row for a RESID winning.
			List pcodeList = (List) prim.get(next.getValue("resid"));
			pgrecursive.put(next.getValue("resid"), next
					.getValue("pgrecursive"));
			if (pcodeList == null) {
				List newPcodeList = new ArrayList();
				newPcodeList.add((String) next.getValue("pcode"));
				prim.put(next.getValue("resid"), newPcodeList);
			} else {
				pcodeList.add((String) next.getValue("pcode"));
				prim.put(next.getValue("resid"), pcodeList);
			}
		}

		String isTreeColumn = request.getParameter("isTreeColumn");// 判断是否属于新列生成方式
		if (isTreeColumn == null || "".equals(isTreeColumn.trim())) {
			isTreeColumn = "no";
		}

		TreeLoadInterface treeload;

		treeload = new DefaultTreeLoad(treeconfig);

		treeload.setRequest(request);

		List list = treeload.getSyncSubNodes(node);
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
		// PropertyFilterImp decides which node properties are serialized.
		JSONArray jsonList = JSONArray.fromObject(list, jsonConfig);

		String sqlstr = "select pcode from bk_up_p t where  pmtcode=?";
		BaseBO bo = new BaseBO();
		// The type's PCODEs set the checkbox properties added to each node.
		Collection co = bo.output(sqlstr, new String[] { pmtcode });
		Iterator its = co.iterator();
		String input = "";
		List priList = new ArrayList();
		while (its.hasNext()) {
			DBRow next = (DBRow) its.next();
			String pri = next.getStringValue("PCODE");
			// priList holds one-element arrays, each with a PCODE.
			String[] objstr = new String[] { pri };
			priList.add(objstr);
		}
		List clolist = new ArrayList();
		for (int i = 0; i < jsonList.size(); i++) {
			JSONObject obj = jsonList.getJSONObject(i);
			// Removing a separator shifts the rest left, so i-- makes the next pass read the
			// element now at i. With nodes [a, -, b], - is removed at i=1, and b is read at i=1 on
			// the next pass.
			if("-".equals(obj.get("text")))
			{
				jsonList.remove(obj);
				i--;
				continue;
			}
			List grantedPcodes = (List) prim.get(obj.get("id"));
			for (int j = 0; j < priList.size(); j++) {
				String[] priRow = (String[]) priList.get(j);
				String checked = "";
				if (grantedPcodes != null) {
					for (int k = 0; k < grantedPcodes.size(); k++) {
						// A null entry is skipped; a matching PCODE marks the box checked.
						if (grantedPcodes.get(k) != null && priRow[0].equals(grantedPcodes.get(k))) {
							checked = "checked=true";
							break;
						}
					}
				}
				// The property named by the PCODE holds a checkbox with that name and the node id
				// as its value.
				obj
						.put(
								priRow[0],
								"<input class=\"x-tree-node-cb\" type='checkbox' name='"
										+ priRow[0] + "' value='"
										+ obj.getString("id") + "' "
										+ checked + " />");
			}
			String pgrecursived = (String) pgrecursive.get(obj.getString("id"));
			String pgrechecked = "";
			// Only a stored flag of exactly 1 checks the recursive box.
			if (pgrecursived != null && pgrecursived.equals("1")) {
				pgrechecked = "checked=true";
			}
			obj
					.put(
							"pgrecursive",
							"<input class=\"x-tree-node-cb\" type='checkbox' name='pgrecursive' value='"
									+ obj.getString("id") + "' "
									+ pgrechecked + " />");
			obj
					.put(
							"all",
							"<input class=\"x-tree-node-cb\" type='checkbox' name='all' value='"
									+ obj.getString("id")
									+ "' onclick=\"leafslectAll('"
									+ obj.getString("id")
									+ "',this)\" />");
			obj.put("uiProvider", "col");
			clolist.add(obj);
		}
		// getJSONObject hands back the array's own elements, so the edits above appear in
		// jsonList's text.
		String outstr = jsonList.toString();
		PrintWriter out = httpServletResponse.getWriter();
		out.println(outstr);
		out.flush();
		return null;
	}

	public ActionForward deleteGroupNodeService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		// Continues only when RemoveNode returns true; on false the method ends without writing a
		// reply.
		boolean rok = RemoveNode(request);
		if (!rok) {
			return null;
		}

		BaseBO bo = BaseBO.getInstance();

		DataBaseFactory db = bo.getDatabase();

		String gcode = request.getParameter("nodeId");
		String sqlud = "delete from bk_up_u_g where gcode=?";
		Query query = new Query();
		query.setQueryText(sqlud);
		query.setValues(new String[] { gcode });

		String sqlprid = "delete from bk_up_p_g where gcode=?";
		Query query_2 = new Query();
		query_2.setQueryText(sqlprid);
		query_2.setValues(new String[] { gcode });

		BaseBO bo_1 = BaseBO.getInstance();
		DataBaseFactory db_1 = bo_1.getDatabase();
		// Both deletes for the node's gcode, the bk_up_u_g rows and the group's grants, go in one
		// executeQuery call.
		boolean bok = db_1.executeQuery(new Query[] { query, query_2 });

		PrintWriter out = httpServletResponse.getWriter();
		// TRUE_OR_FALSE takes rok, which is true at this point; only the message reflects bok.
		out.println(outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(rok)).replaceAll("SHOWMSG",
				bok ? "ReMove Successful" : "ReMove Failed"));
		out.flush();
		return null;
	}

	public ActionForward deleteRoleNodeService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		// Continues only when RemoveNode returns true, and writes no reply otherwise.
		boolean rok = RemoveNode(request);

		if (!rok) {
			return null;
		}

		// 删除角色与用户、部门、组的关系及角色的权限
		BaseBO bo = BaseBO.getInstance();
		DataBaseFactory db = bo.getDatabase();

		String rcode = request.getParameter("nodeId");
		String sqlru = "delete from bk_up_r_u where rcode=?";
		Query query = new Query();
		query.setQueryText(sqlru);
		query.setValues(new String[] { rcode });

		String sqlrd = "delete from bk_up_r_d where rcode=?";
		Query query_rd = new Query();
		query_rd.setQueryText(sqlrd);
		query_rd.setValues(new String[] { rcode });

		String sqlrg = "delete from bk_up_r_g where rcode=?";
		Query query_rg = new Query();
		query_rg.setQueryText(sqlrg);
		query_rg.setValues(new String[] { rcode });

		String sqlprid = "delete from bk_up_p_r where rcode=?";
		Query query_r = new Query();
		query_r.setQueryText(sqlprid);
		query_r.setValues(new String[] { rcode });

		BaseBO bo_1 = BaseBO.getInstance();
		DataBaseFactory db_1 = bo_1.getDatabase();
		// Clears the role's rows in bk_up_r_u, bk_up_r_d and bk_up_r_g and its grants in bk_up_p_r
		// in one call.
		boolean bok = db_1.executeQuery(new Query[] { query, query_rd, query_rg,
				query_r });

		PrintWriter out = httpServletResponse.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(rok)).replaceAll("SHOWMSG",
				bok ? "ReMove Successful" : "ReMove Failed"));
		out.flush();
		return null;
	}

	public ActionForward savePriType(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		
		// Replaces the set of RTYPE values stored for one role and replies {success:true} or
		// {success:false}.
		PrintWriter out = httpServletResponse.getWriter();
		String tabCode = "BK_UP_R_COND_TYPE";
		String[] arrs = request.getParameterValues("arrs");
		String rcode = request.getParameter("rcode");
		boolean flag = true;
		try {
			String delete = new StringBuilder("delete from ").append(tabCode).append(
					" where rcode=?").toString();
			Query query = new Query();
			query.setQueryText(delete);
			query.setValues(new String[] { rcode });
			
			BaseBO bo_1 = BaseBO.getInstance();
			DataBaseFactory db_1 = bo_1.getDatabase();
			// The inserts run only after the delete call reports true.
			boolean bok = db_1.executeQuery(new Query[] { query });
			if(bok)
			{
				for (String arr : arrs) {
					TableData td = new TableData(tabCode);
					DBRow row = new DBRow();
					row.add(new DataField(tabCode,"RCODE","string",true,true,rcode));
					row.add(new DataField(tabCode,"RTYPE","string",true,true,arr));
					td.addRow(row);
					// Checking before saving keeps a value repeated in arrs from being stored
					// twice: arrs [A, A] stores A once.
					DBRow orow = BaseBO.getInstance().getByIdentify(tabCode, row);
					if (orow == null) {
						BaseBO.getInstance().getDatabase().save(td);
					}
				}
			}
			else flag=false;
		} catch (Exception e) {
			// Any exception, including the loop throwing when arrs is missing, is printed and
			// reported as success:false.
			flag = false;
			e.printStackTrace();
		}
		out.print("{success:"+flag+"}");
		out.flush();
		return null;
	}
	
	public ActionForward getPriType(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		
		// Replies {rtnstr:'...'} with the role's RTYPE values, each followed by a comma: A and B
		// give A,B, and no rows give an empty string. An exception is printed, and whatever was
		// gathered is still sent.
		PrintWriter out = httpServletResponse.getWriter();
		String tabCode = "BK_UP_R_COND_TYPE";
		String rcode = request.getParameter("rcode");
		boolean flag = true;
		BaseBO bo = new BaseBO();
		String returnStr="";
		try {
			String select = new StringBuilder("SELECT RTYPE FROM ").append(tabCode).append(" WHERE RCODE = ?").toString();
			Collection nowco = bo.output(select, new String[]{rcode});
			if (nowco != null && !nowco.isEmpty()) {
				Iterator nowit = nowco.iterator();
				DBRow r;
				String rtype;
				while (nowit.hasNext()) {
					r = (DBRow) nowit.next();
	
					rtype = r.getStringValue("RTYPE");
					if(rtype !=null)
					{
						returnStr += rtype+",";
					}
				}
			}
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		out.print("{rtnstr:'"+returnStr+"'}");
		out.flush();
		return null;
	}

	
	/**
	 * Parses a sample grant array with getGrantMap without touching the database; the result is
	 * discarded.
	 */
	public static void main(String[] args) {
		String s = "[{\"target\":\"52\",\"code\":\"52\",\"datatype\":\"depart\",\"r6\":true,\"r7\":false,\"r4\":true,\"RESID\":\"A\"},{\"target\":\"51\",\"code\":\"51\",\"datatype\":\"depart\",\"RESID\":\"A\"}]";
		String s1= "[{\"target\":\"52\",\"code\":\"52\",\"datatype\":\"depart\",\"r6\":true,\"r7\":false,\"r4\":true,\"RESID\":\"A\"},{\"target\":\"51\",\"code\":\"51\",\"datatype\":\"depart\",\"RESID\":\"A\"},{\"target\":\"53\",\"code\":\"53\",\"datatype\":\"user\",\"r7\":true,\"RESID\":\"A\"},{\"target\":\"54\",\"code\":\"54\",\"datatype\":\"role\",\"r8\":true,\"RESID\":\"A\"},{\"target\":\"55\",\"code\":\"55\",\"datatype\":\"group\",\"r9\":true,\"RESID\":\"A\"}]";
		UdgrpmServiceAction ud=new UdgrpmServiceAction();
		Map m =ud.getGrantMap(s);
	}

}
