/*
 * Answers the base processor's table-existence check for MySQL. It runs SHOW TABLES LIKE with the
 * lowercased name and reports whether any row comes back. It opens its own connection and releases
 * it before returning.
 */
package com.galdario.impexp.processor;

import com.altedor.base.BaseBO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class MysqlDataProcessor extends BaseDataProcessor {
	private static Logger logger = Logger.getLogger(MysqlDataProcessor.class);

	@Override
	protected boolean isTableExit(String tableName) throws SQLException {
		String sql = " SHOW TABLES LIKE ?";
		PreparedStatement st = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = BaseBO.getDatabaseConn();
			st = conn.prepareStatement(sql);
			// The name is lowercased before binding.
			st.setString(1, tableName.toLowerCase());
			rs = st.executeQuery();
			if (rs.next()) {
				return true;
			}else{
				return false;
			}
		} catch (SQLException e) {
			logger.error("判断表是否存在失败", e);
			// The failure is logged and rethrown. The finally block closes the connection,
			// statement and result set on every path.
			throw e;
		} finally {
			closeResource(conn, st, rs);
		}
	}
}
