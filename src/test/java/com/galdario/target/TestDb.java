package com.galdario.target;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/** Reads back what the jobs wrote: the first column of the first row of a query on the test database. */
public final class TestDb {
	private TestDb() {
	}

	public static String value(String query, String... params) throws Exception {
		Properties p = new Properties();
		p.load(new FileInputStream("src/main/resources/jdbc.properties"));
		Connection con = DriverManager.getConnection(p.getProperty("jdbc.url"), p.getProperty("jdbc.username"),
				p.getProperty("jdbc.password"));
		try {
			PreparedStatement ps = con.prepareStatement(query);
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			con.close();
		}
	}

	public static int count(String query, String... params) throws Exception {
		return Integer.parseInt(value(query, params));
	}
}
