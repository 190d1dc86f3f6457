/*
 * Stores export column and sort settings in BK_P_EXP_COLS and BK_P_EXP_ORDERS. SaveIndex replaces
 * the rows for a unit code in a single transaction. It removes them with RemoveT, writes each
 * IndexCol and IndexOrder through DataBaseFactory.save on the same connection, then commits, or
 * rolls back on any exception. LoadIndexCol and LoadIndexOrder read every row of their table
 * through BaseBO, with no unit filter, sorted by SORDER.
 */
package com.lantaria.person.dao;

import com.altedor.base.BaseBO;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.query.Query;
import com.lantaria.person.bean.IndexCol;
import com.lantaria.person.bean.IndexOrder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class PersonExportDao{
	public PersonExportDao() {

	}

	/**
	 * 获取数据库服务关联
	 * 
	 * @return
	 */
	public DataBaseFactory getDatabase() {
		// Uses an admin authorization. If that is refused, the error is printed and null is
		// returned.
		try {
			return DataBaseFactory
					.getInstance(DBAuthorizationFactory.getInstance()
							.createAdminAuthorization());
		} catch (UnauthorizedException e) {

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Clears both tables completely on the caller's connection, so the deletes join any
	 * transaction open on it. Any exception becomes a false result.
	 */
	public boolean RemoveT(Connection con) {
		String deltOrderssSql = "delete from BK_P_EXP_ORDERS ";
		String deltColsSql = "delete from BK_P_EXP_COLS ";
		Object[] cond = new String[] {};
		try {
			BaseBO.getInstance()
					.getDatabase()
					.executeQuery(new Query(deltOrderssSql.toString(), cond),
							con);
			BaseBO.getInstance()
					.getDatabase()
					.executeQuery(new Query(deltColsSql.toString(), cond), con);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean RemoveT(Connection con, String unitcode) {
		String deltOrderssSql = "delete from BK_P_EXP_ORDERS where UCODE like ? ";
		String deltColsSql = "delete from BK_P_EXP_COLS  where UCODE like ? ";
		// unitcode is bound as a LIKE pattern with no wildcards added, so it matches one code
		// exactly unless it contains % or _ itself.
		Object[] cond = new String[] { unitcode };
		try {
			BaseBO.getInstance()
					.getDatabase()
					.executeQuery(new Query(deltOrderssSql.toString(), cond),
							con);
			BaseBO.getInstance()
					.getDatabase()
					.executeQuery(new Query(deltColsSql.toString(), cond), con);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean SaveIndex(ArrayList<IndexCol> subcols,
			ArrayList<IndexOrder> suborders, String unitcode) {
		Connection con = null;
		// Holds the connection's auto-commit mode so it can be restored before the connection is
		// closed.
		boolean oldStatu = true;
		try {
			con = getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			// With auto-commit off, the delete and all inserts commit or roll back together.
			con.setAutoCommit(false);
			RemoveT(con,unitcode);
			for (IndexCol sub : subcols) {
				SaveIndexCol(sub, unitcode, con);
			}
			for (IndexOrder sub : suborders) {
				SaveIndexOrder(sub, unitcode, con);
			}
			con.commit();
			con.setAutoCommit(oldStatu);
			return true;
		} catch (Exception e) {
			try {
				// Undoes the partial delete and inserts; the method then falls through to return
				// false.
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
			}
		} finally {
			try {
				// The connection is closed on success and failure alike.
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean SaveIndexCol(IndexCol tjc, String unitcode, Connection con) {
		String tbname = "BK_P_EXP_COLS";
		DBRow row = new DBRow();
		// UCODE is written from tjc.getUcode(). The row is saved on the given connection, so it
		// belongs to that transaction.
		row.add(new DataField(tbname, "FCODE", "string", true, true, tjc
				.getFcode()));
		row.add(new DataField(tbname, "CODE", "string", true, true, tjc
				.getCode()));
		row.add(new DataField(tbname, "UCODE", "string", true, true, tjc
				.getUcode()));
		row.add(new DataField(tbname, "SORDER", "string", true, false, Integer.valueOf(tjc
				.getSorder())));
		TableData td = new TableData(tbname);
		td.addRow(row);
		this.getDatabase().save(td,con);
		return true;
	}

	public boolean SaveIndexOrder(IndexOrder tjc, String unitcode, Connection con) {
		String tbname = "BK_P_EXP_ORDERS";
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "FCODE", "string", true, true, tjc
				.getFcode()));
		row.add(new DataField(tbname, "CODE", "string", true, true, tjc
				.getCode()));
		// Order rows carry a DA value in addition to the fields that column rows have.
		row.add(new DataField(tbname, "DA", "string", true, false, tjc.getDa()));
		row.add(new DataField(tbname, "UCODE", "string", true, false, tjc
				.getUcode()));
		row.add(new DataField(tbname, "SORDER", "string", true, false, Integer.valueOf(tjc
				.getSorder())));
		TableData td = new TableData(tbname);
		td.addRow(row);
		this.getDatabase().save(td,con );
		return true;
	}

	public ArrayList<IndexOrder> LoadIndexOrder() {
		StringBuffer selectsql = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_P_EXP_ORDERS");
		selectsql.append(" order by SORDER asc ");
		// The argument array is empty because the query has no placeholders; rows for every unit
		// are returned.
		Collection<DBRow> co = BaseBO.getInstance().output(
				selectsql.toString(), new String[] {});
		ArrayList<IndexOrder> subnodes = new ArrayList<IndexOrder>();
		Iterator ite = co.iterator();
		while (ite.hasNext()) {
			DBRow orow = (DBRow) ite.next();
			IndexOrder tjcal = new IndexOrder();
			tjcal.setFcode(orow.getStringValue("FCODE"));
			tjcal.setCode(orow.getStringValue("CODE"));
			tjcal.setDa(orow.getStringValue("DA"));
			// Integer.parseInt throws NumberFormatException if SORDER is null or not a whole
			// number. UCODE is not copied into the bean.
			tjcal.setSorder(Integer.parseInt(orow.getStringValue("SORDER")));
			subnodes.add(tjcal);
		}
		return subnodes;
	}

	public ArrayList<IndexCol> LoadIndexCol() {
		StringBuffer selectsql = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_P_EXP_COLS");
		selectsql.append(" order by SORDER asc ");
		Collection<DBRow> co = BaseBO.getInstance().output(
				selectsql.toString(), new String[] {});
		ArrayList<IndexCol> subnodes = new ArrayList<IndexCol>();
		Iterator ite = co.iterator();
		while (ite.hasNext()) {
			DBRow orow = (DBRow) ite.next();
			IndexCol tjcal = new IndexCol();
			tjcal.setFcode(orow.getStringValue("FCODE"));
			tjcal.setCode(orow.getStringValue("CODE"));
			// As in LoadIndexOrder, a null or non-numeric SORDER makes parseInt throw, and UCODE
			// is left unset.
			tjcal.setSorder(Integer.parseInt(orow.getStringValue("SORDER")));
			subnodes.add(tjcal);
		}
		return subnodes;
	}
}
