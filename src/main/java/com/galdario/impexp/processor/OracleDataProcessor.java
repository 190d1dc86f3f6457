/*
 * Answers the base processor's table-existence check for Oracle. It counts rows in user_tables
 * whose lowercased name equals the lowercased argument. That makes the match case-insensitive and
 * limits it to tables owned by the connected user.
 */
package com.galdario.impexp.processor;

import com.altedor.base.BaseBO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class OracleDataProcessor extends BaseDataProcessor {

	private static Logger logger = Logger
			.getLogger(OracleDataProcessor.class);

	@Override
	protected boolean isTableExit(String tableName) throws SQLException {
		String sql = " select count(*) num  from user_tables where lower(table_name)=?";
		PreparedStatement st = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = BaseBO.getDatabaseConn();
			st = conn.prepareStatement(sql);
			st.setString(1, tableName.toLowerCase());
			rs = st.executeQuery();
			// A count above zero means the table exists.
			if (rs.next() && rs.getInt(1) > 0) {
				return true;
			}
		} catch (SQLException e) {
			logger.error("判断表是否存在失败", e);
			throw e;
		} finally {
			closeResource(conn, st, rs);
		}
		// This is reached when the count is zero. Exceptions are logged and rethrown, and
		// resources are closed in the finally block.
		return false;
	}
}
