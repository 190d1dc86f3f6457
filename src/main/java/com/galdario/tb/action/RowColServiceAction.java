/*
 * Serves report, year and table lists as JSON for tree and list widgets. Each public handler reads
 * request parameters, queries a new TbDAO, writes the JSON to the response and returns null. The
 * flat handlers build a JSON array of leaf items by string concatenation. The tree handlers first
 * get the years from getTbYear. They then hang report nodes from getTbDataUtil under each year,
 * and in two of them table nodes from getRtpTables under each report. The trees are built as
 * TreeNode objects and serialized through json-lib with PropertyFilterImp.
 */
package com.galdario.tb.action;

import com.galdario.tb.dao.TbDAO;
import com.galdario.tree.PropertyFilterImp;
import com.galdario.tree.TreeNode;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;

import edu.emory.mathcs.backport.java.util.Collections;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RowColServiceAction extends BaseServiceAction {
	public RowColServiceAction() {
	}

	/**
	 * Lists rows from getRtpTableColRow for the rptid, rpttable and ftype parameters. Element 0 of
	 * each row becomes the id and element 1 the text, both turned into strings by concatenation,
	 * so a null element becomes the text null.
	 */
	public ActionForward RowColRange(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String rptid = request.getParameter("rptid");
		String ftype = request.getParameter("ftype");
		String rpttable = request.getParameter("rpttable");

		TbDAO dao = new TbDAO();
		List list = dao.getRtpTableColRow(rptid, rpttable, ftype);
		String rs = null;
		if (list != null) {
			rs = "[";
			for (int i = 0; i < list.size(); i++) {
				Object[] o = (Object[]) list.get(i);
				String id = o[0] + "";
				String name = o[1] + "";
				// Only the last element is written without a trailing comma, so N rows give N-1
				// separators. For example, rows (a,A) and (b,B) give
				// [{"text":"A","leaf":true,"id":"a"},{"text":"B","leaf":true,"id":"b"}].
				if (i == list.size() - 1)
					rs += "{\"text\":\"" + name + "\",\"leaf\":true,\"id\":\""
							+ id + "\"}";
				else
					rs += "{\"text\":\"" + name + "\",\"leaf\":true,\"id\":\""
							+ id + "\"},";
			}
			rs += "]";
		}
		PrintWriter out = httpServletResponse.getWriter();
		out.println(rs == null ? "{[]}" : rs);
		out.flush();
		// Returning null tells Struts the response is already written, so no forward takes place.
		return null;
	}

	/**
	 * Writes the string that getTableColRow returns for the rpttable parameter, unchanged.
	 */
	public ActionForward TableRowColRange(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String rpttable = request.getParameter("rpttable");
		TbDAO dao = new TbDAO();
		String str = dao.getTableColRow(rpttable);
		String rs = null;
		PrintWriter out = httpServletResponse.getWriter();
		out.println(str);
		out.flush();
		return null;
	}

	/**
	 * Passing null skips the rptid filter, so years from every row of BK_TB_NAVI are returned.
	 */
	private List getTbYear() {
		return getTbYear(null);
	}

	/**
	 * Returns distinct years as strings, newest first. A rptyear cell may hold several
	 * comma-separated years, and each is added once in the order first seen. For example, cells
	 * "2020,2019" and "2019" give [2020, 2019].
	 */
	private List getTbYear(String[] rptids) {
		Hashtable yH = new Hashtable();
		BaseBO bo = new BaseBO();
		Connection bconn = bo.getDatabaseConn();
		List list = new ArrayList();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sql = "select rptyear from BK_TB_NAVI";
			// Each id adds one placeholder joined by OR, so three ids give where rptid =? or rptid
			// =? or rptid =?. An empty array adds no where clause.
			if (rptids != null && rptids.length > 0) {
				for (int i = 0; i < rptids.length; i++) {
					if (i == 0)
						sql += " where rptid =?";
					else
						sql += " or rptid =?";

				}
			}
			sql += " group by rptyear order by rptyear desc";
			stmt = bconn.prepareStatement(sql);
			// Parameters are bound 1-based in the same order the placeholders were appended.
			if (rptids != null) {
				for (int i = 0; i < rptids.length; i++) {
					stmt.setString(i + 1, rptids[i]);
				}
			}
			rs = stmt.executeQuery();

			while (rs.next()) {
				String[] years = rs.getString(1).split(",");
				for (int i = 0; i < years.length; i++) {
					// Hashtable.contains tests values, and each year is stored with itself as its
					// value, so this is a seen-before check.
					if (!yH.contains(years[i])) {
						yH.put(years[i], years[i]);
						list.add(years[i]);
					}
				}
			}
		} catch (SQLException e) {
			// Errors are only printed, and the method goes on with the years collected so far,
			// possibly none.
			e.printStackTrace();

		} finally {
			// The connection is obtained from BaseBO and released here after the result set and
			// statement.
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (bconn != null)
					bconn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// Sorting is numeric, so 10 comes before 9, and larger years come first because p1<p2
		// returns 1. Every entry must parse as an int, or parseInt throws NumberFormatException.
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				int p1 = Integer.parseInt((String) o1);
				int p2 = Integer.parseInt((String) o2);
				return (p1 < p2 ? 1 : -1);
			}
		});

		return list;
	}

	/**
	 * Builds a two-level tree. Year nodes have fid 0 and are unchecked. Their children are checked
	 * leaf report nodes whose fid is the year and whose qtip is the id and name run together.
	 */
	public ActionForward ToSelRptsRange(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TbDAO dao = new TbDAO();
		List yearlist = this.getTbYear();
		List dataMapList = new ArrayList();

		for (int i = 0; i < yearlist.size(); i++) {
			String year = (String) yearlist.get(i);

			TreeNode m = new TreeNode();
			m.setFid("0");
			m.setCheck(false);
			m.setId(year);
			m.setText(year);
			m.setQtip(year);

			// A null list makes the year a leaf. An empty list still gives a non-leaf year with no
			// children.
			List list = dao.getTbDataUtil(year);
			if (list != null) {
				List s_dataMapList = new ArrayList();
				for (int j = 0; j < list.size(); j++) {
					Object[] o = (Object[]) list.get(j);
					String id = o[0] + "";
					String name = o[1] + "";
					TreeNode sm = new TreeNode();
					sm.setFid(year);
					sm.setCheck(true);
					sm.setId(id);
					sm.setText(name);
					sm.setQtip(id + name);
					sm.setIconCls("slpc_hzgl_hzbb_cls");
					sm.setLeaf(true);
					s_dataMapList.add(sm);
				}
				m.setLeaf(false);
				m.setChildren(s_dataMapList);
			} else {
				m.setLeaf(true);
			}

			m.setIconCls("tzcx_Cls");
			dataMapList.add(m);
		}

		PrintWriter out = response.getWriter();
		// With no years, a literal empty array is written and serialization is skipped.
		if (dataMapList.size() == 0) {
			out.println("[]");
		} else {
			JsonConfig jsonConfig = new JsonConfig();
			// PropertyFilterImp decides which TreeNode properties are left out of the JSON.
			jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
			JSONArray jsonList = JSONArray.fromObject(dataMapList, jsonConfig);
			out.println(jsonList.toString());
		}
		out.flush();
		// The tree handlers close the writer after flushing, while the flat handlers only flush
		// it.
		out.close();

		return null;

	}

	/**
	 * Builds the same year and report tree, but adds a third level of table leaves under each
	 * report. This costs one getRtpTables call per report.
	 */
	public ActionForward ToSelTablesRange(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TbDAO dao = new TbDAO();
		List yearlist = this.getTbYear();
		List dataMapList = new ArrayList();

		for (int i = 0; i < yearlist.size(); i++) {
			String year = (String) yearlist.get(i);

			TreeNode m = new TreeNode();
			m.setFid("0");
			m.setCheck(false);
			m.setId(year);
			m.setText(year);
			m.setQtip(year);

			List list = dao.getTbDataUtil(year);
			if (list != null) {
				List s_dataMapList = new ArrayList();
				for (int j = 0; j < list.size(); j++) {
					Object[] o = (Object[]) list.get(j);
					String id = o[0] + "";
					String name = o[1] + "";
					TreeNode sm = new TreeNode();
					sm.setFid(year);
					sm.setCheck(true);
					sm.setId(id);
					sm.setText(name);
					sm.setQtip(id + name);
					sm.setIconCls("slpc_hzgl_hzbb_cls");
					// A null table list turns the report into a leaf. Otherwise its children are
					// the tables.
					List tablelist = dao.getRtpTables(id);
					if (tablelist != null) {
						List s_tableMapList = new ArrayList();
						for (int tabj = 0; tabj < tablelist.size(); tabj++) {
							Object[] tabo = (Object[]) tablelist.get(tabj);
							String tabid = tabo[0] + "";
							String tabname = tabo[1] + "";
							TreeNode tabsm = new TreeNode();
							tabsm.setFid(id);
							tabsm.setCheck(true);
							// Table ids join the report id and the table id with two underscores,
							// so report R1 and table T2 give R1__T2. This keeps ids unique across
							// reports, and fid points back to the report.
							tabsm.setId(id + "" + "__" + "" + tabid);
							tabsm.setText(tabname);
							tabsm.setQtip(tabid + "|" +tabname);
							tabsm.setIconCls("taget_leaf_notdel");
							tabsm.setLeaf(true);
							s_tableMapList.add(tabsm);
						}
						sm.setLeaf(false);
						sm.setChildren(s_tableMapList);
					} else {
						sm.setLeaf(true);
					}
					s_dataMapList.add(sm);
				}
				m.setLeaf(false);
				m.setChildren(s_dataMapList);
			} else {
				m.setLeaf(true);
			}

			m.setIconCls("tzcx_Cls");
			dataMapList.add(m);
		}

		PrintWriter out = response.getWriter();
		if (dataMapList.size() == 0) {
			out.println("[]");
		} else {
			JsonConfig jsonConfig = new JsonConfig();
			jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
			JSONArray jsonList = JSONArray.fromObject(dataMapList, jsonConfig);
			out.println(jsonList.toString());
		}
		out.flush();
		out.close();
		return null;
	}

	/**
	 * Builds the same three-level tree as ToSelTablesRange, but only for the comma-separated
	 * report ids in RPTIDS. A missing or blank RPTIDS writes an empty array.
	 */
	public ActionForward ToSelTablesRangeBuild(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String rptids = request.getParameter("RPTIDS");
		List dataMapList = null;
		if (rptids != null && !"".equals(rptids.trim())) {

			TbDAO dao = new TbDAO();
			// The ids are split on commas without trimming, so "A, B" yields A and " B". The same
			// split is repeated per year as the report filter for getTbDataUtil.
			List yearlist = this.getTbYear(rptids.split(","));
			dataMapList = new ArrayList();

			for (int i = 0; i < yearlist.size(); i++) {
				String year = (String) yearlist.get(i);

				TreeNode m = new TreeNode();
				m.setFid("0");
				m.setCheck(false);
				m.setId(year);
				m.setText(year);
				m.setQtip(year);

				List list = dao.getTbDataUtil(year, rptids.split(","));
				if (list != null) {
					List s_dataMapList = new ArrayList();
					for (int j = 0; j < list.size(); j++) {
						Object[] o = (Object[]) list.get(j);
						String id = o[0] + "";
						String name = o[1] + "";
						TreeNode sm = new TreeNode();
						sm.setFid(year);
						sm.setCheck(true);
						sm.setId(id);
						sm.setText(name);
						sm.setQtip(id + name);
						sm.setIconCls("slpc_hzgl_hzbb_cls");

						List tablelist = dao.getRtpTables(id);
						if (tablelist != null) {
							List s_tableMapList = new ArrayList();
							for (int tabj = 0; tabj < tablelist.size(); tabj++) {
								Object[] tabo = (Object[]) tablelist.get(tabj);
								String tabid = tabo[0] + "";
								String tabname = tabo[1] + "";
								TreeNode tabsm = new TreeNode();
								tabsm.setFid(id);
								tabsm.setCheck(true);
								tabsm.setId(id + "" + "__" + "" + tabid);
								tabsm.setText(tabname);
								tabsm.setQtip(tabid + "|" + tabname);
								tabsm.setIconCls("taget_leaf_notdel");
								tabsm.setLeaf(true);
								s_tableMapList.add(tabsm);
							}
							sm.setLeaf(false);
							sm.setChildren(s_tableMapList);
						} else {
							sm.setLeaf(true);
						}
						s_dataMapList.add(sm);
					}
					m.setLeaf(false);
					m.setChildren(s_dataMapList);
				} else {
					m.setLeaf(true);
				}

				m.setIconCls("tzcx_Cls");
				dataMapList.add(m);
			}

		}

		PrintWriter out = response.getWriter();
		// The list is null when RPTIDS was missing or blank, and empty when no year matched.
		if (dataMapList == null || dataMapList.isEmpty()) {
			out.println("[]");
		} else {
			JsonConfig jsonConfig = new JsonConfig();
			jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
			JSONArray jsonList = JSONArray.fromObject(dataMapList, jsonConfig);
			out.println(jsonList.toString());
		}
		out.flush();
		out.close();
		return null;
	}

	/**
	 * Lists the tables of the rptid parameter as flat leaf items, in the same shape as
	 * RowColRange.
	 */
	public ActionForward TablesRange(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {

		String rptid = request.getParameter("rptid");

		TbDAO dao = new TbDAO();
		List list = dao.getRtpTables(rptid);

		String rs = null;
		if (list != null) {
			rs = "[";
			for (int i = 0; i < list.size(); i++) {
				Object[] o = (Object[]) list.get(i);
				String id = o[0] + "";
				String name = o[1] + "";
				if (i == list.size() - 1)
					rs += "{\"text\":\"" + name + "\",\"leaf\":true,\"id\":\""
							+ id + "\"}";
				else
					rs += "{\"text\":\"" + name + "\",\"leaf\":true,\"id\":\""
							+ id + "\"},";
			}
			rs += "]";
		}
		PrintWriter out = httpServletResponse.getWriter();
		out.println(rs == null ? "{[]}" : rs);
		out.flush();
		return null;
	}

	/**
	 * Writes the same table list as TablesRange, but wrapped in an object with totalPorperty 0 and
	 * the array under data.
	 */
	public ActionForward TablesSingleRange(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {

		String rptid = request.getParameter("rptid");

		TbDAO dao = new TbDAO();
		List list = dao.getRtpTables(rptid);

		String rs = null;
		if (list != null) {
			rs = "[";
			for (int i = 0; i < list.size(); i++) {
				Object[] o = (Object[]) list.get(i);
				String id = o[0] + "";
				String name = o[1] + "";
				if (i == list.size() - 1)
					rs += "{\"text\":\"" + name + "\",\"leaf\":true,\"id\":\""
							+ id + "\"}";
				else
					rs += "{\"text\":\"" + name + "\",\"leaf\":true,\"id\":\""
							+ id + "\"},";
			}
			rs += "]";
		}
		PrintWriter out = httpServletResponse.getWriter();
		out.println("{totalPorperty:0,data:");
		// A null DAO result gives an empty data array here.
		out.println(rs == null ? "[]" : rs);
		out.println("}");
		out.flush();
		return null;
	}

}
