/*
 * Serves two grid handlers and a log purge as Struts dispatch methods that write JSON straight to
 * the response and return no forward. loadAlterInfo reads the visible, valid field codes of one
 * table, left-joined with their BK_ALTER_COMMAND rows. saveAlterInfo takes the edited grid rows,
 * keeps those whose CODE belongs to that table, and inserts or updates BK_ALTER_COMMAND inside one
 * transaction. deleteAlterLog delegates to AlterDAO by period.
 */
package com.galdario.alter.action;

import com.galdario.alter.AlterDAO;
import com.galdario.target.action.QuerySeriveceAction;
import com.galdario.target.export.Column;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.lantaria.templateapi.DBDataField;
import com.lantaria.templateapi.DBDataRow;
import com.lantaria.templateapi.DBDataUtil;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AlterAction extends QuerySeriveceAction {
	public ActionForward loadAlterInfo(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tabCode = request.getParameter("tabCode");
		String sort = request.getParameter("sort");
		// A direction such as "desc" passes the check below unchanged; anything else, for example
		// "up", becomes "ASC".
		String dir = "ASC";
		String sortfileds = null;
		if (request.getParameter("dir") != null) {
			dir = request.getParameter("dir");
		}
		// only a known sort direction may go into the SQL text
		if (!"DESC".equalsIgnoreCase(dir)) {
			dir = "ASC";
		}
		if ((sort != null) && (!"".equals(sort))) {
			sortfileds = getSortField("DICUSED", sort);
		}
		String sql = "SELECT TARGETMENT_MANAGE.CODE,TARGETMENT_MANAGE.NAME,BK_ALTER_COMMAND.* FROM TARGETMENT_MANAGE TARGETMENT_MANAGE LEFT JOIN BK_ALTER_COMMAND BK_ALTER_COMMAND ON TARGETMENT_MANAGE.FCODE=BK_ALTER_COMMAND.ATCODE AND TARGETMENT_MANAGE.CODE=BK_ALTER_COMMAND.ACODE WHERE TARGETMENT_MANAGE.FCODE=? AND TARGETMENT_MANAGE.FORMTYPE != 'HIDDEN' AND TARGETMENT_MANAGE.ISVALI='true'";
		String cosql = sql;
		// When getSortField yields nothing, rows follow the field order column.
		if ((sortfileds == null) || ("".equals(sortfileds))) {
			cosql = cosql + " ORDER BY TARGETMENT_MANAGE.ORDERID ASC";
		} else {
			cosql = cosql + " ORDER BY " + sortfileds + " " + dir;
		}
		BaseBO bo = new BaseBO();
		// tabCode is bound as the FCODE parameter; a null tabCode still runs the query.
		Collection co = bo.output(cosql, new String[] { tabCode });
		Hashtable htable = new Hashtable();
		// The ASTATE column is described to outJsonString with its dictionary code, so that
		// column's values can be rendered through DIC_RS_USING.
		Column col = new Column();
		col.setAboutcode("DIC_RS_USING");
		col.setName("是否启用");
		col.setType("VARCHAR2");
		col.setCode("ASTATE");
		col.setGridwidth(70);
		htable.put("ASTATE", col);
		PrintWriter out = response.getWriter();
		// The total is always printed as 0; the JSON text from outJsonString forms the data
		// member.
		out.print("{'totalPorperty': " + 0 + " , 'data':");
		out.print(bo.outJsonString(co, htable));
		out.print("}");
		return null;
	}

	public ActionForward saveAlterInfo(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tabCode = request.getParameter("tabCode");
		String data = request.getParameter("data");
		boolean commit = false;
		JSONArray jArray = null;
		if (data != null) {
			jArray = JSONArray.fromObject(data);
		}
		// With no data or no tabCode nothing is written and the reply is {"success":false}.
		if ((jArray != null) && (tabCode != null)) {
			BaseBO bo = new BaseBO();
			String codesql = "SELECT TARGETMENT_MANAGE.CODE FROM TARGETMENT_MANAGE TARGETMENT_MANAGE WHERE TARGETMENT_MANAGE.FCODE=? AND TARGETMENT_MANAGE.FORMTYPE != 'HIDDEN' AND TARGETMENT_MANAGE.ISVALI='true'";
			Collection co = bo.output(codesql, new String[] { tabCode });
			Iterator iter = co.iterator();
			Set codes = new HashSet();
			DBRow dbRow = null;
			JSONObject jObj = null;
			String id = null;
			String code = null;
			String ins = null;
			String upd = null;
			String del = null;
			String astate = null;

			boolean flag = false;
			boolean error = false;

			// Gathers the allowed field codes, using the same filter as loadAlterInfo's query, so
			// submitted rows for other codes are ignored.
			while (iter.hasNext()) {
				dbRow = (DBRow) iter.next();
				codes.add((String) dbRow.getValue("CODE"));
			}
			DBDataUtil dbUtil = null;
			try {
				dbUtil = new DBDataUtil();
				dbUtil.openTransaction();
				DBDataRow newRow = null;
				DBDataField field = null;
				for (int i = 0; i < jArray.size(); i++) {
					// ID,CODE,AINSERT,AUPDATE,ADELETE,ASTATE
					jObj = (JSONObject) jArray.get(i);
					code = (String) jObj.get("CODE");
					if (codes.contains(code)) {

						// getString throws when a key is absent, and the catch then rolls back.
						id = jObj.getString("ID");
						ins = jObj.getString("AINSERT");
						upd = jObj.getString("AUPDATE");
						del = jObj.getString("ADELETE");
						astate = jObj.getString("ASTATE");

						// An empty ID means no BK_ALTER_COMMAND row exists yet. A new row is
						// inserted only if at least one of AINSERT, AUPDATE or ADELETE is set; for
						// example "", "0" and "" insert nothing.
						if ("".equals(id)) {
							if (!(("".equals(ins) || "0".equals(ins))
									&& ("".equals(upd) || "0".equals(upd)) && (""
									.equals(del) || "0".equals(del)))) {
								newRow = new DBDataRow();
								// ID,ATCODE,ACODE,AINSERT,AUPDATE,ADELETE,ASTATE
								field = new DBDataField("ID", "-1", true);
								newRow.add(field);
								field = new DBDataField("ATCODE",
										tabCode.toUpperCase());
								newRow.add(field);
								field = new DBDataField("ACODE",
										code.toUpperCase());
								newRow.add(field);
								// Empty flag values are stored as 0.
								field = new DBDataField("AINSERT",
										"".equals(ins) ? 0 : ins);
								newRow.add(field);
								field = new DBDataField("AUPDATE",
										"".equals(upd) ? 0 : upd);
								newRow.add(field);
								field = new DBDataField("ADELETE",
										"".equals(del) ? 0 : del);
								newRow.add(field);
								field = new DBDataField("ASTATE",
										"".equals(astate) ? 0 : astate);
								newRow.add(field);

								int op = dbUtil.buildDBOperate(
										"BK_ALTER_COMMAND", newRow);
								// Only results 1 and 2 count as success; any other result marks
								// the whole batch as failed.
								if (op != 1 && op != 2) {
									error = true;
								} else {
									flag = true;
								}
							}
						} else {
							// Existing rows are updated by ID; ASTATE is passed through as sent,
							// without the empty-to-0 default.
							newRow = new DBDataRow();
							field = new DBDataField("ID", id, true);
							newRow.add(field);
							field = new DBDataField("AINSERT",
									"".equals(ins) ? 0 : ins);
							newRow.add(field);
							field = new DBDataField("AUPDATE",
									"".equals(upd) ? 0 : upd);
							newRow.add(field);
							field = new DBDataField("ADELETE",
									"".equals(del) ? 0 : del);
							newRow.add(field);
							field = new DBDataField("ASTATE", astate);
							newRow.add(field);
							int op = dbUtil.buildDBOperate("BK_ALTER_COMMAND",
									newRow);
							if (op != 1 && op != 2) {
								error = true;
							} else {
								flag = true;
							}
						}
					}
				}

				// Commits only if at least one write succeeded and none failed. If every row was
				// skipped, the transaction is rolled back and success is false.
				if (flag) {
					if (!error) {
						commit = dbUtil.commitTransaction();
					} else {
						dbUtil.rollbackTransaction();
					}
				} else {
					dbUtil.rollbackTransaction();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				if (dbUtil != null) {
					dbUtil.rollbackTransaction();
				}
				commit = false;
			}
		}
		// The reply carries the value of commitTransaction, or false after any rollback.
		PrintWriter out = response.getWriter();
		out.print("{\"success\":");
		out.print(commit);
		out.print("}");
		return null;
	}
	
	/**
	 * 清除一周前或一个月前的日志
	 */
	public ActionForward deleteAlterLog(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String code = request.getParameter("CODE");
		boolean flag = false;
		AlterDAO dao = new AlterDAO();
		// CODE selects the purge period; any other value, or none, deletes nothing and replies
		// {"success":false}.
		if("MONTH".equals(code)) {
			flag = dao.deleteAlterLogMonthAgo();
		} else if("WEEK".equals(code)) {
			flag = dao.deleteAlterLogWeekAgo();
		}
		
		PrintWriter out = response.getWriter();
		out.print("{\"success\":");
		out.print(flag);
		out.print("}");
		return null;
	}
}
