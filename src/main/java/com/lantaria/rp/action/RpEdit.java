/*
 * Looks up one row of bk_rp_report by its reportid and returns its six columns as a map of strings
 * keyed by column name. findRpDataById gets a connection from BaseBO and runs a parameterised
 * query. It copies each column with null turned into an empty string. It then closes the result
 * set, statement and connection in that order, whatever the outcome.
 */
package com.lantaria.rp.action;

import com.altedor.base.BaseBO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class RpEdit {

	public Map findRpDataById(String id) {
		BaseBO aBaseBO = new BaseBO();
		Map<String, Object> map = new HashMap<String, Object>();
		// A null or empty id returns an empty map before any connection is opened.
		if (id == null || "".equals(id)) {
			return map;
		}
		String sql = "select reportid,reportname,freportid,orderid,reportpath,tableyear from bk_rp_report where "
				+ "reportid=?";
		Connection bconn = aBaseBO.getDatabaseConn();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = bconn.prepareStatement(sql);
			ps.setString(1, id);
			// If several rows share the id, each later row overwrites the earlier values, so the
			// last row read wins; no matching row leaves the map empty.
			for (rs = ps.executeQuery(); rs.next();) {
				String rsStr = rs.getString(1) != null ? rs.getString(1) : "";
				map.put("reportid", rsStr);
				rsStr = rs.getString(2) != null ? rs.getString(2) : "";
				map.put("reportname", rsStr);
				rsStr = rs.getString(3) != null ? rs.getString(3) : "";
				map.put("freportid", rsStr);
				rsStr = rs.getString(4) != null ? rs.getString(4) : "";
				map.put("orderid", rsStr);
				rsStr = rs.getString(5) != null ? rs.getString(5) : "";
				map.put("reportpath", rsStr);
				rsStr = rs.getString(6) != null ? rs.getString(6) : "";
				map.put("tableyear", rsStr);
			}
			return map;
		} catch (SQLException e) {
			e.printStackTrace();
			// On a query failure the map is returned as filled so far, so it may hold only some of
			// the keys.
			return map;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
				if (bconn != null)
					bconn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

}
