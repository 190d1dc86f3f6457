/*
 * Reads dictionary definitions from XSDic and dictionary items from XSDicItem over JDBC, mapping
 * each row into a DicTableInfo or DicItemInfo. Each public lookup gets its own connection from
 * DBConnectionManager and binds its string arguments through getPreparedStatement. It then maps
 * rows with loadDicTable or loadDicItem and closes the statement and connection in its finally
 * block. Calls share no state beyond the SQL text fields. Database failures come back as null
 * results rather than thrown exceptions.
 */
package com.altedor.software.waf;

import com.altedor.software.database.DBConnectionManager;
import com.altedor.software.waf.database.dic.DicItemInfo;
import com.altedor.software.waf.database.dic.DicTableInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class LocalDicManage{
	/**
	 * SQL templates whose placeholders are filled by position, in the order of the values array
	 * passed to getPreparedStatement.
	 */
	private String SELECT_DIC_TABLE = "SELECT * FROM XSDic WHERE dicID = ? ";
	private String SELECT_DIC_TABLES = "SELECT * FROM XSDic ";
	private String SELECT_DIC_ITEM = "SELECT * FROM XSDicItem where dicID=? and dicItemID=?";
	private String SELECT_DIC_ITEMS = "SELECT * FROM XSDicItem where dicID=? and parentID=?";



	/**
	 * Maps only the first matching row, so it returns null when no row has this dicID or when
	 * querying or closing raises SQLException.
	 */
	public DicTableInfo getDic(String dicID) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		DicTableInfo dicTable = null;
		conn = this.getConnection();
		String[] values = new String[] { dicID };
		try {
			ps = this.getPreparedStatement(conn, SELECT_DIC_TABLE, values);
			rs = ps.executeQuery();
			if (rs.next()) {
				dicTable = loadDicTable(rs);
			}
		} catch (SQLException sqle) {
			return null;
		} finally {
			try {
				this.cleanUp(conn, ps, null);
			} catch (SQLException e) {
				return null;
			}
		}
		return dicTable;
	}

	/**
	 * The first argument fills the dicID placeholder and the second fills dicItemID, following the
	 * column order in SELECT_DIC_ITEM; an SQLException is printed and the result stays null.
	 */
	public DicItemInfo getDicItem(String parentID, String selfID) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		DicItemInfo dicItem = null;
		conn = this.getConnection();
		String[] values = new String[] { parentID, selfID };
		try {
			ps = this.getPreparedStatement(conn, SELECT_DIC_ITEM, values);
			rs = ps.executeQuery();
			if (rs.next()) {
				dicItem = loadDicItem(rs);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.err);
		} finally {
			try {
				this.cleanUp(conn, ps, null);
			} catch (SQLException e) {
			}
		}
		return dicItem;
	}

	/**
	 * Returns every item with this dicID and parentID in result order, an empty list when none
	 * match, and null on SQLException.
	 */
	public Collection getDicItems(String dicID, String parentID) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList list = new ArrayList();

		conn = this.getConnection();
		String[] values = new String[] { dicID, parentID };
		try {
			ps = this.getPreparedStatement(conn, SELECT_DIC_ITEMS, values);
			rs = ps.executeQuery();
			while (rs.next()) {
				DicItemInfo dicItem = loadDicItem(rs);
				list.add(dicItem);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.err);
			return null;
		} finally {
			try {
				this.cleanUp(conn, ps, null);
			} catch (SQLException ex1) {
				return null;
			}
		}
		return list;
	}

	/**
	 * A connection failure becomes a null return, so callers get no exception at this point.
	 */
	private Connection getConnection() {
		try {
			return DBConnectionManager.getConnection();
		} catch (SQLException e) {
			return null;
		}
	}

	/**
	 * Closes result set, then statement, then connection, skipping nulls; an exception from an
	 * earlier close skips the later ones.
	 */
	private void cleanUp(Connection conn, PreparedStatement ps, ResultSet rs)
			throws SQLException {

		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();
		if (conn != null)
			conn.close();
	}

	/**
	 * JDBC parameters are 1-based, so {"D1","P0"} sets parameter 1 to "D1" and parameter 2 to
	 * "P0", each via toString; a null array leaves a placeholder-free query unbound.
	 */
	private PreparedStatement getPreparedStatement(Connection conn,
			String query, Object[] fieldValues) {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(query);
			if (fieldValues == null) {
				return ps;
			}
			int size = fieldValues.length;
			for (int i = 0; i < size; i++) {
				Object field = fieldValues[i];
				String value = field.toString();
				ps.setString(i + 1, value);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ps;
	}

	private DicTableInfo loadDicTable(ResultSet rs) throws SQLException {
		DicTableInfo dicTable = new DicTableInfo();
		dicTable.setDictionaryID(this.toCh(rs.getString("dicID")));
		dicTable.setDicItemIllus(this.toCh(rs.getString("dicDescription")));
		// getInt yields 0 when dicLength is SQL NULL.
		dicTable.setDicItemLen(rs.getInt("dicLength"));
		dicTable.setDicItemType(rs.getString("dicType"));
		dicTable.setHasChild(rs.getString("hasChild"));
		dicTable.setExtField(rs.getString("dicOther"));
		return dicTable;
	}

	private DicItemInfo loadDicItem(ResultSet rs) throws SQLException {
		DicItemInfo dicItem = new DicItemInfo();
		dicItem.setDicID(rs.getString("dicID"));
		dicItem.setDicItemID(rs.getString("dicItemID"));
		dicItem.setDicItemType(rs.getString("dicItemType"));
		dicItem.setDicItemIllus(this.toCh(rs.getString("dicItemIllus")));
		dicItem.setParentID(rs.getString("parentID"));
		dicItem.setFieldEx(rs.getString("fieldEx"));
		dicItem.setHasChild(rs.getString("hasChild"));
		dicItem.setDicItemSpell(rs.getString("dicItemSpell"));
		dicItem.setFlag1(rs.getString("rootFlag"));
		return dicItem;
	}

	/**
	 * Returns its argument unchanged.
	 */
	private String toCh(String strvalue) {
		return strvalue;
	}

	/**
	 * SELECT_DIC_TABLES has no placeholders, so no values are bound; the result is every
	 * dictionary, an empty list for an empty table, or null on SQLException.
	 */
	public Collection getDics() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList disTables = new ArrayList();
		try {
			conn = this.getConnection();
			ps = this.getPreparedStatement(conn, SELECT_DIC_TABLES, null);
			rs = ps.executeQuery();
			while (rs.next()) {
				DicTableInfo dicTable = loadDicTable(rs);
				disTables.add(dicTable);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.err);
			return null;
		} finally {
			try {
				this.cleanUp(conn, ps, null);
			} catch (SQLException ex1) {
				return null;
			}
		}
		return disTables;
	}
}
