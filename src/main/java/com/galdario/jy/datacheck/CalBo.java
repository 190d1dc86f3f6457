/*
 * Runs rule scripts over personnel rows to fill in computed fields and streams progress as HTML to
 * a PrintWriter. Cal counts the rows matched by leftsql and wheresql, replacing each '@' in
 * wheresql with a space before the query runs. AotuCalUN and CalUN pass each rule separately to
 * the shared GzTranslate instance and write the results back into the rows in place. CalUN also
 * drops fields that no rule names, except ID and NID, marks those two as the primary key and saves
 * the rows with a database update. Every output helper does nothing until setOut has supplied a
 * writer.
 */
package com.galdario.jy.datacheck;

import com.galdario.bsh.imp.jy.BkI_CAL_WKAge;
import com.galdario.bsh.translate.GzTranslate;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletResponse;

public class CalBo {

	/**
	 * When true, AotuCalUN strips from every row each field that no rule in its rule table names.
	 */
	private boolean del_fd_on_auto = false;
	private String ids = "";
	private String nid = "";
	private String queryid = "";
	private String leftsql = "";
	private String wheresql = "";
	/**
	 * When true, Cal's unit query matches the unit id in nid and every id that starts with it;
	 * when false, it matches only that exact id.
	 */
	private boolean bsub = true;// 是否包含子机构
	/**
	 * Progress sink shared by all output helpers; null turns all output off.
	 */
	private PrintWriter out = null;

	public PrintWriter getOut() {
		return out;
	}

	public void setOut(PrintWriter out) {
		this.out = out;
	}

	public boolean Cal() throws Exception {

		boolean retv = true;
		String sel_unsql = "";
		if (bsub) {
			sel_unsql = "select * from rs_unmk t where t.id like concat(?, '%') AND TYPE='UN'";
		} else
			sel_unsql = "select * from rs_unmk t where t.id=?";

		// The result of this query is not kept.
		BaseBO.getInstance().output(sel_unsql, nid);
		String sql = wheresql.replace("@", " ");
		// The DISTINCT on RS_A01.id means a person matched through several joined rows is counted
		// only once.
		String sel_a01_sql = "select distinct RS_A01.id IDs,RS_A01.* from rs_a01 rs_a01 "
				+ leftsql + " where " + sql;
		Collection<DBRow> a01_co = BaseBO.getInstance().output(sel_a01_sql);
		outPrintln("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>校验</b>人数(&nbsp;"
				+ a01_co.size() + "&nbsp;)人；");

		boolean _retv01 = true;

		if (!_retv01) {
			retv = false;
		}
		outPrintln("<hr width=\"50%\" align=\"left\">");
		return retv;

	}

	/**
	 * 规则解释
	 */
	public Collection<DBRow> AotuCalUN(Collection<DBRow> datas, String tbname)
			throws Exception {
		String[][] a01_check = null;

		if (tbname.equals("RS_A01")) {
			a01_check = CheckInfo.RS_A01_CAL;
		} else if (tbname.equals("RS_A02")) {
			a01_check = CheckInfo.RS_A02_CAL;
		}

		boolean retv = true;

		// 计算人数我们从RS_A01中出发
		long ao1size = datas.size();

		if (ao1size == 0) {
			// Empty input comes back unchanged, and the translator is never called.
			return datas;
		}

		ArrayList<String[]> scripts = new ArrayList<String[]>();
		Hashtable fds = new Hashtable();

		// 取出规则
		for (String[] check : a01_check) {
			scripts.add(check);
			// fds records every field id that a rule writes, so that field stripping can keep
			// those fields.
			fds.put(check[0], true);
		}

		for (String[] script : scripts) {
			ArrayList<String[]> s = new ArrayList<String[]>();
			s.add(script);

			// One call is made per rule, and rvs holds result arrays whose index i matches row i
			// of datas. With 3 rows and a rule targeting AGE, rv has 3 values and row 2 gets
			// rv[2]. datas must be an ArrayList because rows are read by index.
			ArrayList<Object[]> rvs = translate.batchCalExplain(s, datas);

			TableData td = new TableData(tbname);
			for (int is = 0; is < rvs.size(); is++) {
				Object[] rv = rvs.get(is);
				for (int i = 0; i < rv.length; i++) {

					DBRow dr = ((ArrayList<DBRow>) datas).get(i);
					if ("TIMESTAMP".equals(script[1])) {
						// TIMESTAMP results arrive as strings and are converted to dates before
						// they are stored. Other types are stored as their toString text.
						Object v = BkI_CAL_WKAge
								.CovertStringToDate((String) rv[i]);
						dr.getField(script[0]).setValue(v);
					} else {
						dr.getField(script[0]).setValue(rv[i].toString(
								));
					}
				}
			}
		}

		if (del_fd_on_auto) {
			ArrayList<String> needremove = new ArrayList<String>();
			// 去除与表无关字段
			if (datas.size() > 0) {
				// The field list is taken from the first row only, so every row is assumed to have
				// the same fields. ID and NID are not in fds here, so they are removed as well.
				DBRow dr = ((ArrayList<DBRow>) datas).get(0);
				Iterator<DataField> it = dr.iterator();
				while (it.hasNext()) {
					DataField _df = it.next();
					if (fds.get(_df.getFieldID().trim()) == null) {
						needremove.add(_df.getFieldID().trim());
					}
				}
			}

			for (DBRow dr : datas) {
				for (String FieldID : needremove) {
					dr.removeField(FieldID);
				}
			}
			return datas;
		} else {
			return datas;
		}
	}

	private GzTranslate translate = new GzTranslate();

	/**
	 * 重规则解释
	 */
	public boolean CalUN(String[][] a01_check, Collection<DBRow> datas,
			String tbname, String _nid
	) throws Exception {
		boolean retv = true;

		// 计算人数我们从RS_A01中出发
		long ao1size = datas.size();

		if (ao1size == 0) {
			outPrintln("......暂无数据");
			return retv;
		}

		ArrayList<String[]> scripts = new ArrayList<String[]>();
		boolean bhasR = false;
		Hashtable fds = new Hashtable();

		// 取出规则
		for (String[] check : a01_check) {
			scripts.add(check);
			fds.put(check[0], true);
		}

		for (String[] script : scripts) {
			ArrayList<String[]> s = new ArrayList<String[]>();
			s.add(script);

			ArrayList<Object[]> rvs = translate.batchCalExplain(s, datas);

			TableData td = new TableData(tbname);
			for (int is = 0; is < rvs.size(); is++) {
				Object[] rv = rvs.get(is);
				for (int i = 0; i < rv.length; i++) {

					DBRow dr = ((ArrayList<DBRow>) datas).get(i);
					if ("TIMESTAMP".equals(script[1])) {
						// Here TIMESTAMP results are stored as the raw string, with no date
						// conversion. Other results are stored as the object the translator
						// returned.
						dr.getField(script[0]).setValue(
								(String) rv[i]
						);
					} else {
						dr.getField(script[0]).setValue(
								rv[i]
						);
					}
				}
			}
		}

		// ID and NID are added so they survive stripping and can serve as the primary key for the
		// update.
		fds.put("ID", true);
		fds.put("NID", true);
		ArrayList<String> needremove = new ArrayList<String>();
		// 去除与表无关字段
		if (datas.size() > 0) {
			DBRow dr = ((ArrayList<DBRow>) datas).get(0);
			Iterator<DataField> it = dr.iterator();
			while (it.hasNext()) {
				DataField _df = it.next();
				if (fds.get(_df.getFieldID().trim()) == null) {
					needremove.add(_df.getFieldID().trim());
				}
			}
		}

		TableData td = new TableData(tbname);
		for (DBRow dr : datas) {
			// The update locates each database row by the composite key (ID, NID), so every row
			// must carry both fields.
			dr.getField("ID").setPrimaryKey(true);
			dr.getField("NID").setPrimaryKey(true);

			for (String FieldID : needremove) {
				dr.removeField(FieldID);
			}

			td.addRow(dr);
		}

		if (td.size() > 0) {
			// The update is skipped when no rows were collected.
			BaseBO.getInstance().getDatabase().update(td);
		}

		outPrintln("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;......计算完成");

		return retv;
	}

	/**
	 * 初始化输出,设置编码
	 */
	public static PrintWriter initOutPut(HttpServletResponse response)
			throws IOException {
		PrintWriter out = null;
		// The HTML head sets UTF-8 and opens the body. Messages written later go inside that body.
		String headerString = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><title>dfdsaf</title><style type=\"text/css\">"
				+ "\t.{"
				+ "\t\tfont-size: 12px;"
				+ "\t}"
				+ "\t.red{"
				+ "\t\tcolor: red;"
				+ "\t}"
				+ "</style></head><body>";
		// The content type is set before getWriter is called so that the UTF-8 charset applies to
		// the writer.
		response.setHeader("Content-Type", "text/html; charset=utf-8");
		out = response.getWriter();
		out.println(headerString);
		return out;
	}

	/**
	 * 输出信息
	 */
	public void outPrintln(String message) {
		if (out == null)
			return;

		// The appended script scrolls the page far down so the newest line stays in view. flush
		// sends each message to the browser at once.
		out.println(message + "<br/>");
		out
				.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}

	/**
	 * 输出错误信息
	 */
	public void outPrintlnErr(String message) {
		if (out == null)
			return;

		// Uses the same layout as outPrintln, but wraps the message in a red-pink font.
		out.println("<FONT  COLOR=\"#FF0066\">" + message + "</FONT>" + "<br/>");
		out
				.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}

	/**
	 * 输出通告信息
	 */
	public void outPrintlnInfo(String message) {
		if (out == null)
			return;

		// Uses the same layout as outPrintln, but in blue.
		out.println("<FONT  COLOR=\"#0000FF\">" + message + "</FONT>" + "<br/>");
		out
				.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}

	/**
	 * 输出成功信息
	 */
	public void outPrintlnSuc(String message) {
		if (out == null)
			return;

		// Uses the same layout as outPrintln, but in green bold.
		out.println("<FONT  COLOR=\"#33FF00\"><b>" + message + "</b></FONT>"
				+ "<br/>");
		out
				.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}

	public boolean isBsub() {
		return bsub;
	}

	public void setBsub(boolean bsub) {
		this.bsub = bsub;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public boolean isDel_fd_on_auto() {
		return del_fd_on_auto;
	}

	public void setDel_fd_on_auto(boolean del_fd_on_auto) {
		this.del_fd_on_auto = del_fd_on_auto;
	}

	public String getQueryid() {
		return queryid;
	}

	public void setQueryid(String queryid) {
		this.queryid = queryid;
	}

	public String getLeftsql() {
		return leftsql;
	}

	public void setLeftsql(String leftsql) {
		this.leftsql = leftsql;
	}

	public String getWheresql() {
		return wheresql;
	}

	public void setWheresql(String wheresql) {
		this.wheresql = wheresql;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}
}
