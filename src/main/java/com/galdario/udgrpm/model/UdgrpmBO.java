/*
 * Builds and runs SQL for a relation table that links an outer tree node to inner content nodes.
 * saveUdgrpmTreeRelationTables reads the table and node codes from the request and deletes the
 * outer node's existing rows. It then uses getTreeRelationList to turn the comma-separated lines
 * parameter into one row map per inner value and inserts those rows, all in one transaction.
 * operateByTransaction runs ready-made delete and insert statements the same way, and both use
 * getPreparedStatement to bind values by their Java type. On SQLException each transactional
 * method rolls back, restores the connection's auto-commit mode and returns false.
 */
package com.galdario.udgrpm.model;

import com.altedor.base.BaseBO;
import com.altedor.software.database.local.LocalDataBaseFactory;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.query.Query;
import com.altedor.software.waf.database.query.QueryParse;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UdgrpmBO extends BaseBO {

	private boolean BChParameter = false;

	public UdgrpmBO() {

	}

	public UdgrpmBO(boolean b) {
		BChParameter = b;
	}

	/**
	 * Every delete string runs before any insert string, so rows can be replaced in one batch. The
	 * strings are prepared with no bound values, so each must be complete SQL. Returns true only
	 * when commit and closing both succeed.
	 */
	public boolean operateByTransaction(List tdInsert, List tdDelete) { // 在同一事务中批量执行 delete 与 insert 语句
		Connection conn = null;
		LocalDataBaseFactory factory = (LocalDataBaseFactory) super
				.getDatabase();
		PreparedStatement ps = null;
		boolean isAutoCommit = true;
		try {
			conn = factory.getConnection();
			// The original auto-commit mode is saved so it can be restored after either commit or
			// rollback.
			isAutoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			// delete 操作
			QueryParse qp = new QueryParse();
			String tmpDel, tmpInsert;
			for (Iterator rowIterator = tdDelete.iterator(); rowIterator
					.hasNext();) {
				tmpDel = (String) rowIterator.next();
				ps = getPreparedStatement(conn, tmpDel, null);
				ps.execute();
			}

			// insert 操作
			for (Iterator rowIterator = tdInsert.iterator(); rowIterator
					.hasNext();) {
				tmpInsert = (String) rowIterator.next();
				ps = getPreparedStatement(conn, tmpInsert, null);
				ps.execute();
			}
			conn.commit();
			conn.setAutoCommit(isAutoCommit);

		} catch (SQLException sqle) {
			try {
				if (conn != null) {
					// Rollback discards every statement already executed in this batch, so a
					// failure in a later insert also undoes the earlier deletes.
					conn.rollback();
					conn.setAutoCommit(isAutoCommit);
				}
			} catch (SQLException sqlx) {
				sqlx.printStackTrace();
			}
			sqle.printStackTrace(System.err);
			return false;
		} finally {
			try {
				if (ps != null)
					ps.close();
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
				sqle.printStackTrace(System.err);
				// Returning from finally replaces the normal result, so a failure while closing
				// yields false even after a successful commit.
				return false;
			}
		}

		return true;
	}

	/**
	 * Binds fieldValues to the 1-based JDBC parameters in array order. Integer, java.sql.Date,
	 * Timestamp and byte[] use their typed setters, and anything else is cast to String. A null
	 * element therefore goes through setString, while another type such as Long raises
	 * ClassCastException. A null array returns the statement with nothing bound.
	 */
	public PreparedStatement getPreparedStatement(Connection conn,
			String query, Object[] fieldValues) throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(query);
			if (fieldValues == null)
				return ps;
			int size = fieldValues.length;
			Object value;
			for (int i = 0; i < size; i++) {
				Object field = fieldValues[i];
				value = field;
				if (value instanceof Integer) {
					ps.setInt(i + 1, ((Integer) value).intValue());
				} else if (value instanceof java.sql.Date) {
					ps.setDate(i + 1, (java.sql.Date) value);
				} else if (value instanceof java.sql.Timestamp) {
					ps.setTimestamp(i + 1, (Timestamp) value);
				} else if (value instanceof byte[]) {
					ps.setBytes(i + 1, (byte[]) value);
				} else {
					ps.setString(i + 1, (String) value);
				}
			}
			return ps;
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	/**
	 * 根据指定的tableID及行中的PMTCODE、RESID，生成删除语句
	 * 
	 * @param row
	 * @param tableID
	 * @return Query
	 */
	public Query parseDeleteQuery(DBRow row, String tableID) {

		Query query = new Query();
		StringBuffer sb = new StringBuffer();
		List lstTemp = new ArrayList();

		// For tableID T1 this yields delete from T1 where pmtcode = ? and RESID = ?, with the
		// row's PMTCODE then RESID values in placeholder order.
		sb.append("delete from ").append(tableID);
		sb.append(" where pmtcode = ?");
		lstTemp.add(row.getField("PMTCODE").getValue());
		sb.append(" and RESID = ?");
		lstTemp.add(row.getField("RESID").getValue());

		query.setQueryText(sb.toString());
		query.setValues(lstTemp.toArray());
		return query;
	}

	public String getGrantInfo(String selectQuery, Object[] values, int start,
			int limit) {
		Collection co = this.output(selectQuery, values, start, limit);
		String json = super.outJsonString(co);
		return this.productByUdgrpm(json);
	}

	private String productByUdgrpm(String json) {

		return null;
	}

	/**
	 * 删除外部节点原有的关联记录后，重新写入树关系表
	 * 
	 * @param request
	 * @return
	 */
	public boolean saveUdgrpmTreeRelationTables(HttpServletRequest request) {
		// tabCode and nodeCode must be present: if either is missing, toUpperCase throws
		// NullPointerException, which this method does not catch.
		String tabCode = request.getParameter("tabCode").toUpperCase(); // 保存数据的表名
		String outerNodeCode = request.getParameter("nodeCode").toUpperCase();
		String outerNodeValue = request.getParameter("nodeID");

		Connection conn = null;
		LocalDataBaseFactory factory = (LocalDataBaseFactory) super
				.getDatabase();
		PreparedStatement ps = null;
		boolean isAutoCommit = true;
		try {
			conn = factory.getConnection();
			isAutoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			// 表名、列名须为程序已定义的表及其字段
			if (getDBRow(conn, tabCode).getField(outerNodeCode) == null)
				throw new SQLException("undefined table or column: " + tabCode + "." + outerNodeCode);

			QueryParse qp = new QueryParse();
			// The table and column names are concatenated into the SQL text, which is why they are
			// first checked against the getDBRow fields. Only the node value is bound as a
			// parameter.
			Query query = new Query();
			query.setQueryText("delete from " + tabCode + " where "
					+ outerNodeCode + " = ?");
			query.setValues(new Object[] { outerNodeValue });
			ps = getPreparedStatement(conn, query.getQueryText(),
					query.getValues());
			ps.execute();

			// The new rows are built from the same request parameters, and the TableData's table
			// ID names the insert target.
			List list = this.getTreeRelationList(request);
			TableData tableData = this.getTableData(conn, tabCode, list);
			Iterator rowIterator = tableData.iterator();
			DBRow row;
			String tableID = tableData.getTableID();
			// The update clause runs ps.execute() after each body, so each insert executes right
			// after it is prepared. With no rows, only the delete takes effect.
			for (; rowIterator.hasNext(); ps.execute()) {
				row = (DBRow) rowIterator.next();
				query = qp.parseInsertQuery(row, tableID);
				ps = getPreparedStatement(conn, query.getQueryText(),
						query.getValues());
			}
			conn.commit();
			conn.setAutoCommit(isAutoCommit);
		} catch (SQLException sqle) {
			try {
				if (conn != null) {
					conn.rollback();
					conn.setAutoCommit(isAutoCommit);
				}
			} catch (SQLException sqlx) {
				sqlx.printStackTrace();
			}
			sqle.printStackTrace(System.err);
			return false;
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException sqle) {
				sqle.printStackTrace(System.err);
				return false;
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException sqle) {
				sqle.printStackTrace(System.err);
				return false;
			}
		}

		return true;
	}

	/**
	 * 获得内容节点与树节点之间的关系
	 * 
	 * @param request
	 * @return
	 */

	private List getTreeRelationList(HttpServletRequest request) {
		List list = new ArrayList();
		String outerNodeCode = request.getParameter("nodeCode").toUpperCase();
		String outerNodeValue = request.getParameter("nodeID");
		String innerNodeCode = request.getParameter("innerNodeCode")
				.toUpperCase();

		// Example: nodeCode grp, nodeID 7, innerNodeCode res and lines a, ,b give {GRP=7, RES=a}
		// and {GRP=7, RES=b}. The blank middle entry is skipped, and kept entries are stored
		// untrimmed, so an entry such as " b" keeps its leading space.
		String[] lines = request.getParameter("lines").split(",");
		for (int i = 0; i < lines.length; i++) {
			if ("".equals(lines[i].trim()))
				continue;
			Map map = new HashMap();
			map.put(outerNodeCode, outerNodeValue);
			map.put(innerNodeCode, lines[i]);
			list.add(map);
		}
		return list;
	}

}
