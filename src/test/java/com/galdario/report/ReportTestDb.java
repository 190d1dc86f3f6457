package com.galdario.report;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;

/** Sets up and removes the rows the report part's tests need on the test database. */
public final class ReportTestDb {
	private ReportTestDb() {
	}

	public static int exec(String sql, String... params) throws Exception {
		Properties p = new Properties();
		p.load(new FileInputStream("src/main/resources/jdbc.properties"));
		Connection con = DriverManager.getConnection(p.getProperty("jdbc.url"), p.getProperty("jdbc.username"),
				p.getProperty("jdbc.password"));
		try {
			PreparedStatement ps = con.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			con.close();
		}
	}
}
