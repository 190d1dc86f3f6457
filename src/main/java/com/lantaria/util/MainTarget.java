/*
 * Runs follow-up SQL for a changed record of RS_A01 or RS_B01, chosen by table name, inside one
 * transaction with the row's ID bound as each statement's first parameter. Each table has its own
 * statement array, and both arrays are declared empty here. As shown, each call therefore commits
 * without executing anything and returns true.
 */
package com.lantaria.util;

import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;

public class MainTarget {
	/**
	 * Table names match ignoring case; any other table returns false.
	 */
	public static boolean DealMain(String targettable, DBRow newrow, String fname)
	{

 
		if(targettable.equalsIgnoreCase("RS_A01")){
			return DealMain_RS_A01(newrow,fname);
		}else if(targettable.equalsIgnoreCase("RS_B01")){
			return DealMain_RS_B01(newrow,fname);
		}else{
			return false;
		}
	}

	/**
	 * Each non-blank entry must take exactly one parameter, the row's ID.
	 */
	private static String[] RS_A01_SQL = {};

	public static boolean DealMain_RS_A01(DBRow newrow, String fname) {
		// Only changes to A0107, A0141 or MID (exact case) trigger the statements; any other field
		// returns true at once.
		if (fname.equals("A0107") || fname.equals("A0141") || fname.equals("MID")) {
			long start = System.currentTimeMillis();
			Connection conn = null;
			PreparedStatement ps = null;
			boolean isAutoCommit = true;
			boolean bok = true;
			try {
				conn = BaseBO.getDatabaseConn();
				// Auto-commit is saved here and restored after commit or rollback, so the
				// connection goes back in the state it came in.
				isAutoCommit = conn.getAutoCommit();
				conn.setAutoCommit(false);

				for (String sql : RS_A01_SQL) {
					if (!StringUtils.isBlank(sql.trim())) {
						ps = conn.prepareStatement(sql.trim());
						ps.setString(1, newrow.getStringValue("ID"));

						// bok keeps only the last statement's execute() result, which is true when
						// that statement returned a result set.
						bok = ps.execute();
						if (ps != null) {
							ps.close();
							ps = null;
						}
					}
				}
				conn.commit();
				conn.setAutoCommit(isAutoCommit);
				return bok;
			} catch (SQLException e) {
				try {
					conn.rollback();
					conn.setAutoCommit(isAutoCommit);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
				// After a rollback the result is whatever bok held before the failure, so it is
				// true if the first statement failed.
				return bok;
			} finally {
				if (ps != null) {
					try {
						ps.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					ps = null;
				}
				if (conn != null) {
					try {
						conn.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					conn = null;
				}
			}
		}
		return true;
	}
	




	private static String[] RS_B01_SQL = {};

	/**
	 * Follows the same transaction flow as DealMain_RS_A01 but has no field filter.
	 */
	public static boolean DealMain_RS_B01(DBRow newrow, String fname) {
		long start = System.currentTimeMillis();
		Connection conn = null;
		PreparedStatement ps = null;
		boolean isAutoCommit = true;
		boolean bok = true;
		try {
			conn = BaseBO.getDatabaseConn();
			isAutoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);

			for (String sql : RS_B01_SQL) {
				if (!StringUtils.isBlank(sql.trim())) {
					ps = conn.prepareStatement(sql.trim());
					ps.setString(1, newrow.getStringValue("ID"));

					bok = ps.execute();
					if (ps != null) {
						ps.close();
						ps = null;
					}
				}
			}
			conn.commit();
			conn.setAutoCommit(isAutoCommit);
			return bok;
		} catch (SQLException e) {
			try {
				conn.rollback();
				conn.setAutoCommit(isAutoCommit);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return bok;
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				ps = null;
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				conn = null;
			}
		}
	}



}
