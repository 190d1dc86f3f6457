/*
 * Recalculates derived columns for personnel rows and reports progress as HTML to a servlet
 * writer. Cal selects units from rs_unmk by nid, loads each unit's rs_a01 rows and hands them to
 * CalUN. CalUN evaluates every RS_A01_CAL script through GzTranslate, stores the results in the
 * rows, drops all other columns except ID and NID, and saves the rows with a table update.
 * AotuCalUN runs the same evaluation for RS_A01 or RS_A02 rows in memory only and returns them.
 * Progress output appears only after setOut has been given a writer, such as the one from
 * initOutPut.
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

public class SBCalBo {

	public PrintWriter getOut() {
		return out;
	}

	public void setOut(PrintWriter out) {
		this.out = out;
	}

	private boolean del_fd_on_auto = false;
	private String ids = "";
	private String nid = "";
	private String queryid = "";
	private boolean bsub = true;
	private PrintWriter out = null;

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal, for example
		// a'b becomes a''b; a null input is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	public boolean Cal() throws Exception {
		boolean retv = true;
		String sel_unsql = "";
		// When bsub is true, the LIKE prefix selects every unit whose ID begins with nid, so "01"
		// matches both "01" and "0102"; when false, only the exact ID matches.
		if (bsub) {
			sel_unsql = "select * from rs_unmk t where t.id like '" + escapeSql(nid) + "%'";
		} else {
			sel_unsql = "select * from rs_unmk t where t.id='" + escapeSql(nid) + "'";
		}
		Collection<DBRow> un_co = BaseBO.getInstance().output(sel_unsql);

		for (DBRow dbrow : un_co) {
			String id = dbrow.getStringValue("ID").toString();
			String name = dbrow.getStringValue("NAME").toString();
			outPrintln("<br>正在计算:" + name + "(" + id + ")的信息......");

			String sel_a01_sql = "select * from rs_a01 t where t.nid='" + escapeSql(id) + "'";
			Collection<DBRow> a01_co = BaseBO.getInstance().output(sel_a01_sql);

			outPrintln("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>校验</b>人数(&nbsp;" + a01_co.size() + "&nbsp;)人；");
			// A false from any unit makes Cal return false, but the loop still goes on to compute
			// the remaining units.
			boolean _retv01 = CalUN(CheckInfo.RS_A01_CAL, a01_co, "RS_A01", id);
			if (!_retv01) {
				retv = false;
			}

			outPrintln("<hr width=\"50%\" align=\"left\">");
		}

		return retv;

	}



	/**
	 * Evaluates the script table chosen by tbname against the rows, writes each result into its
	 * row in place and returns the same collection without touching the database.
	 */
	public Collection<DBRow> AotuCalUN(Collection<DBRow> datas, String tbname) throws Exception {
		String[][] a01_check = null;

		if (tbname.equals("RS_A01")) {
			a01_check = CheckInfo.RS_A01_CAL;
		} else if (tbname.equals("RS_A02")) {
			a01_check = CheckInfo.RS_A02_CAL;
		}

		boolean retv = true;

		long ao1size = datas.size();
		if (ao1size == 0) {
			return datas;
		}

		ArrayList<String[]> scripts = new ArrayList<String[]>();
		Hashtable fds = new Hashtable();

		for (String[] check : a01_check) {
			scripts.add(check);
			// fds records every computed column name, and the optional pruning step below uses it.
			fds.put(check[0], true);
		}

		// Each script is evaluated on its own. The i-th entry of each result array is written to
		// the i-th row, so datas must be an ArrayList in the same order that batchCalExplain saw.
		for (String[] script : scripts) {
			ArrayList<String[]> s = new ArrayList<String[]>();
			s.add(script);
			ArrayList<Object[]> rvs = translate.batchCalExplain(s, datas);

			TableData td = new TableData(tbname);

			for (int is = 0; is < rvs.size(); is++) {
				Object[] rv = rvs.get(is);
				for (int i = 0; i < rv.length; i++) {
					DBRow dr = (DBRow) ((ArrayList) datas).get(i);
					// script[1] holds the column type. TIMESTAMP results are converted from a
					// string to a date value, and any other result is stored as its string form.
					if ("TIMESTAMP".equals(script[1])) {
						Object v = BkI_CAL_WKAge.CovertStringToDate((String) rv[i]);
						dr.getField(script[0]).setValue(v);
					} else {
						dr.getField(script[0]).setValue(rv[i].toString());
					}
				}
			}
		}

		// 是否删除与自动计算无关的字段
		if (this.del_fd_on_auto) {
			// The list of columns to drop is built from the first row only, so all rows are
			// assumed to carry the same fields.
			ArrayList<String> needremove = new ArrayList<String>();
			if (datas.size() > 0) {
				DBRow dr = (DBRow) ((ArrayList) datas).get(0);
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
		}

		return datas;
	}

	private GzTranslate translate = new GzTranslate();

	/**
	 * Same evaluation as AotuCalUN, but it always prunes columns and then persists the rows.
	 * Results are stored as returned, and TIMESTAMP values stay strings. An empty collection only
	 * prints a notice and returns true.
	 */
	public boolean CalUN(String[][] a01_check, Collection<DBRow> datas, String tbname, String _nid) throws Exception {
		boolean retv = true;
		long ao1size = datas.size();

		if (ao1size == 0) {
			outPrintln("......暂无数据");
			return retv;
		}

		ArrayList<String[]> scripts = new ArrayList<String[]>();
		boolean bhasR = false;
		Hashtable fds = new Hashtable();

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
					DBRow dr = (DBRow) ((ArrayList) datas).get(i);
					if ("TIMESTAMP".equals(script[1])) {
						dr.getField(script[0]).setValue((String) rv[i]);
					} else {
						dr.getField(script[0]).setValue(rv[i]);
					}

				}
			}
		}

		// ID and NID are added to the kept set so they survive pruning and can identify each row
		// in the update.
		fds.put("ID", true);
		fds.put("NID", true);

		ArrayList<String> needremove = new ArrayList<String>();

		if (datas.size() > 0) {
			DBRow dr = (DBRow) ((ArrayList) datas).get(0);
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
			// Both columns are flagged as primary key fields before the row is added to the
			// TableData that is passed to update.
			dr.getField("ID").setPrimaryKey(true);
			dr.getField("NID").setPrimaryKey(true);

			for (String FieldID : needremove) {
				dr.removeField(FieldID);
			}

			td.addRow(dr);
		}

		// The database is called only when at least one row was collected.
		if (td.size() > 0) {
			BaseBO.getInstance().getDatabase().update(td);
		}

		outPrintln("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;......计算完成");
		return retv;
	}

	/**
	 * Sets a UTF-8 HTML content type and writes the page head and an opening body tag. The
	 * returned writer is meant for setOut, and the page is left open so later messages stream into
	 * it.
	 */
	public static PrintWriter initOutPut(HttpServletResponse response) throws IOException {
		response.setHeader("Content-Type", "text/html; charset=utf-8");
		PrintWriter out = response.getWriter();
		out.println("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
				+ "<title>dfdsaf</title><style type=\"text/css\">" + "\t.{" + "\t\tfont-size: 12px;" + "\t}" + "\t.red{"
				+ "\t\tcolor: red;" + "\t}" + "</style></head><body>");
		return out;

	}

	/**
	 * Each message is followed by a script that scrolls the page to the bottom and by a flush, so
	 * the browser shows progress while a long run is still going. With no writer set, the call
	 * does nothing.
	 */
	public void outPrintln(String message) {
		if (out == null)
			return;
		out.println(message + "<br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}

	/**
	 * Differs from outPrintln only in wrapping the message in a coloured font. outPrintlnInfo and
	 * outPrintlnSuc follow the same pattern, and Suc also makes the text bold.
	 */
	public void outPrintlnErr(String message) {
		if (out == null)
			return;
		out.println("<FONT  COLOR=\"#FF0066\">" + message + "</FONT><br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}

	public void outPrintlnInfo(String message) {
		if (out == null)
			return;
		out.println("<FONT  COLOR=\"#0000FF\">" + message + "</FONT><br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}

	public void outPrintlnSuc(String message) {
		if (out == null)
			return;
		out.println("<FONT  COLOR=\"#33FF00\"><b>" + message + "</b></FONT><br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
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

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

}
