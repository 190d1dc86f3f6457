/*
 * Builds and maintains one database table per area of a form, driven by the cell rows in
 * BK_SYS_F_CF_CELLS. createOrAlterFormTable gathers the form's area ids. For each table named
 * formId_areaId, it calls createFormTable when TargetDAO says the table is absent and
 * alterFormTable when it is present. Both read cells by STATUS, run DDL built by SqlMaker, write
 * column names back to CNAME and then set every cell of the area to status "4"; only creation also
 * records the table in BK_SYS_F_CF_ITEMS. Each query method opens its own connection from
 * getDatabase and closes it in finally. deleteFormData undoes this by removing cell rows, dropping
 * each recorded table and removing the item rows.
 */
package com.galdario.form.model;

import com.galdario.dbutil.UUID;
import com.galdario.form.pojo.FormCell;
import com.galdario.form.util.SqlMaker;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.model.TargetDAOByMetaData;
import com.galdario.util.AgentLogger;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FormDAO {

	public FormDAO() {

	}

	private String dbType = "ORACLE";

	/**
	 * Used only to ask whether a table named formId_areaId already exists.
	 */
	private TargetDAO targetDao = new TargetDAO();

	/**
	 * Instance state filled by createOrAlterFormTable and replaced with an empty set after its
	 * loop, so area ids from one form are not carried into the next call.
	 */
	private Set<String> areaIdSet = new HashSet<String>();

	/**
	 * Every query method calls this at its start, outside its try block. On UnauthorizedException
	 * it prints the trace and returns null.
	 */
	public DataBaseFactory getDatabase() {
		try {
			return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 为表单的每个区域建表，表已存在时修改表结构
	 * 
	 * @param formId
	 * @return
	 */

	public boolean createOrAlterFormTable(String formId) {
		boolean isExist;
		new TargetDAOByMetaData();
		StringBuffer sb = new StringBuffer();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = this.getDatabase().getConnection();
		boolean result = false;
		try {
			// One row comes back per cell, so an area id repeats once per cell; the HashSet keeps
			// each area once.
			sb.append(" SELECT  A FROM BK_SYS_F_CF_CELLS ");
			sb.append(" WHERE FC = ?");

			stmt = con.prepareStatement(sb.toString());
			stmt.setString(1, formId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				this.areaIdSet.add(rs.getString("A"));
			}
			// A form with no cell rows returns false without touching any table.
			result = !this.areaIdSet.isEmpty();
			for (String areaId : this.areaIdSet) {
				String tableName = formId + "_" + areaId;
				isExist = this.targetDao.isExist(tableName);
				// The create or alter call sits left of && so it always runs: with areas {1, 2}, a
				// failure on area 1 sets result to false but area 2 is still processed.
				if (isExist) {
					result = this.alterFormTable(formId, areaId) && result;
				} else {
					result = this.createFormTable(formId, areaId) && result;
				}
			}
			// Reached only when no exception was thrown.
			this.areaIdSet = new HashSet<String>();
		} catch (Exception e) {

			AgentLogger.error(e);
			e.printStackTrace();
			result = false;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Creates table formId_areaId from the area's status "1" cells. It returns false when the
	 * cells mix kinds, when SqlMaker yields no SQL, or on any exception. The CNAME, status and
	 * config writes happen only after the CREATE succeeds.
	 */
	public boolean createFormTable(String formId, String areaId) {

		String createTableSQL = "";

		PreparedStatement stmt = null;
		Connection con = this.getDatabase().getConnection();
		List<FormCell> cellList = null;
		String tableType = "";
		String kind = "";
		try {
			// This list holds only the non header/footer cells; header/footer cells are handled
			// after the CREATE.
			cellList = this.getFormCellById(formId, areaId, "1");

			// An empty list gives kind "N". Otherwise kind is the K of the first cell and becomes
			// "E" at the first cell whose K differs. For example, K values V, V, H give "E" at the
			// third cell.
			if (cellList == null || cellList.size() == 0) {
				kind = "N";
				AgentLogger.info(":( 莫非仅仅配置了表头、表尾...");
			} else {
				for (int i = 0; i < cellList.size(); i++) {
					FormCell fc = cellList.get(i);
					if ("".equals(kind)) {
						kind = fc.getK();
					} else {
						if (!kind.equals(fc.getK())) {
							kind = "E";
							break;
						}
					}
				}
			}

			// "N" maps to type "S", and "V" or "H" map to "L". "E" aborts before any DDL. Any
			// other single K leaves tableType "" and passes it to SqlMaker unchanged.
			if ("N".equals(kind)) {
				tableType = "S";
			} else if ("V".equals(kind) || "H".equals(kind)) {
				tableType = "L";
			} else if ("E".equals(kind)) {
				tableType = "E";
				AgentLogger.info("!!!!!表单配置错误:" + formId + "的" + areaId + "区域配置既有L,又有S！！！");
				return false;
			}
			createTableSQL = SqlMaker.buildCreateSql(cellList, formId, areaId, tableType);
			// An empty or null statement stops here, so no cell name, status or config row is
			// written for this area.
			if (createTableSQL == null || "".equals(createTableSQL)) {
				return false;
			}

			stmt = con.prepareStatement(createTableSQL);
			stmt.execute();
			// Cells are matched by form id and P/X/Y, so the name stored is whatever
			// getColumnName() holds on each cell after buildCreateSql has seen the list.
			if ((cellList != null) && (cellList.size() > 0)) {
				for (int i = 0; i < cellList.size(); i++) {
					FormCell fc = cellList.get(i);
					this.updateCellNameById(fc.getP(), fc.getX(), fc.getY(), formId, fc.getColumnName());
				}
			}

			// Header/footer cells get their index code as CNAME instead of a generated column
			// name.
			cellList = this.getFormCellTopAndBtById(formId, areaId, "1");
			if ((cellList != null) && (cellList.size() > 0)) {
				for (int i = 0; i < cellList.size(); i++) {
					FormCell fc = cellList.get(i);
					this.updateCellNameById(fc.getP(), fc.getX(), fc.getY(), formId, fc.getIndexCode());
				}
			} else {
				AgentLogger.info("！！！！！：（  连表头、表尾都没有配置， 那到底配置的是什么？...");
			}

			// This marks every cell of the area, whatever its earlier status, so later status "1"
			// or "2" queries skip cells already applied.
			this.updateCellStatusById(formId, areaId, "4");
			// The recorded type is the one chosen above. deleteFormData later reads these rows to
			// know which tables to drop.
			this.insertFormConfig(formId, areaId, formId + "_" + areaId, tableType);
		} catch (Exception e) {

			AgentLogger.error(e);
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Applies pending changes to an existing area table in two phases. First it retypes columns
	 * for status "2" cells, then it adds columns for status "1" cells. The first failing statement
	 * aborts the rest and the method returns false.
	 */
	public boolean alterFormTable(String formId, String areaId) {
		String[] alterTableSQL = null;
		PreparedStatement stmt = null;
		Connection con = this.getDatabase().getConnection();
		List<FormCell> cellList = null;
		String[] columnNames = null;
		boolean truth;
		try {
			// 1、修改原有字段的类型
			cellList = this.getFormCellById(formId, areaId, "2");
			if ((cellList != null) && (cellList.size() > 0)) {
				alterTableSQL = SqlMaker.buildAlterColumnSql(cellList);
				if (alterTableSQL != null) {
					for (int i = 0; i < alterTableSQL.length; i++) {
						System.out.println(this.getClass() + "修改字段类型:  " + alterTableSQL[i]);
						stmt = con.prepareStatement(alterTableSQL[i]);
						stmt.execute();
					}
				}
			}
			// 2、添加新的字段
			cellList = this.getFormCellById(formId, areaId, "1");
			if ((cellList != null) && (cellList.size() > 0)) {
				columnNames = new String[cellList.size()];
				for (int i = 0; i < cellList.size(); i++) {
					FormCell fc = cellList.get(i);
					// CORDER must parse as an int, otherwise NumberFormatException ends the method
					// with false. For CORDER "7", the name is "C_" followed by extendInt(7) and a
					// trailing space, and that same string, space included, is stored in CNAME.
					columnNames[i] = "C_" + SqlMaker.extendInt(Integer.parseInt(fc.getAreaCorder())) + " ";
				}
				alterTableSQL = SqlMaker.buildAddColumnSql(cellList, columnNames);
				if (alterTableSQL != null) {
					for (int i = 0; i < alterTableSQL.length; i++) {
						System.out.println(this.getClass() + "添加新字段:  " + alterTableSQL[i]);
						stmt = con.prepareStatement(alterTableSQL[i]);
						stmt.execute();
						// Statement i is paired with cell i, so this relies on buildAddColumnSql
						// returning one statement per cell in list order.
						FormCell fc = cellList.get(i);
						this.updateCellNameById(fc.getP(), fc.getX(), fc.getY(), formId, columnNames[i]);
					}
				}
			}
			// Header/footer cells are renamed to their index code the same way as in
			// createFormTable.
			cellList = this.getFormCellTopAndBtById(formId, areaId, "1");
			if ((cellList != null) && (cellList.size() != 0)) {
				for (int i = 0; i < cellList.size(); i++) {
					FormCell fc = cellList.get(i);
					this.updateCellNameById(fc.getP(), fc.getX(), fc.getY(), formId, fc.getIndexCode());
				}
			} else {
				AgentLogger.info(" 没有新加配置表头、表尾类型字段，...");
			}
			// The config row is not inserted here; it exists from creation.
			this.updateCellStatusById(formId, areaId, "4");
			truth = true;
		} catch (Exception e) {

			AgentLogger.error(e);
			e.printStackTrace();
			truth = false;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return truth;
	}

	/**
	 * 提取指定表单和区域中表头/表尾以外的单元格对象
	 * 
	 * @param formId
	 * @param areaId
	 * @param status
	 * @return
	 */
	public List<FormCell> getFormCellById(String formId, String areaId, String status) {
		StringBuffer sb = new StringBuffer();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = this.getDatabase().getConnection();
		FormCell cell = null;
		List<FormCell> cellList = new LinkedList<FormCell>();
		try {
			sb = new StringBuffer();
			sb.append(" SELECT   P ,  X , Y ,  A , K , FC ,  CORDER , STATUS , CNAME , A.INDEXCODE , INDEXNAME , INDEXTYPE , INDEXLENGTH , INDEXDECISION ");
			sb.append(" FROM BK_SYS_F_CF_CELLS A LEFT JOIN BK_SYS_F_INDEX B");
			sb.append(" ON A.INDEXCODE = B.INDEXCODE ");
			sb.append(" WHERE FC = ?");
			sb.append(" AND A = ?");
			// The same fixed index-code list appears with IN in getFormCellTopAndBtById, so the
			// two methods split an area's cells by whether they are header/footer. Under SQL null
			// rules, a cell whose INDEXCODE is null matches neither NOT IN nor IN and is returned
			// by neither method, so the two lists must be kept identical.
			sb.append(" AND A.INDEXCODE NOT IN('TOP_XZQH' , 'TOP_SHENFEN' , 'TOP_DIQU' , 'TOP_XIAN' , 'TOP_XIANG' , 'TOP_CUN'  , 'BT_TBR' , 'BT_TBRQ' , 'BT_TBRDH' , 'BT_SCR' , 'BT_SCRQ' , 'BT_SCRDH' , 'BT_FHR' , 'BT_FHRQ' , 'BT_FHRDH') ");
			sb.append(" AND STATUS = ?");
			// The CORDER order sets the column order given to SqlMaker and the index pairing used
			// in alterFormTable.
			sb.append(" ORDER BY CORDER ASC ");
			System.out.println(sb.toString());

			stmt = con.prepareStatement(sb.toString());
			stmt.setString(1, formId);
			stmt.setString(2, areaId);
			stmt.setString(3, status);
			rs = stmt.executeQuery();
			while (rs.next()) {
				cell = new FormCell();
				cell.setP(rs.getInt("P"));
				cell.setX(rs.getInt("X"));
				cell.setY(rs.getInt("Y"));
				cell.setAreaId(rs.getString("A"));
				cell.setK(rs.getString("K"));
				cell.setFormId(rs.getString("FC"));
				cell.setAreaCorder(rs.getString("CORDER"));
				cell.setColumnName(rs.getString("CNAME"));
				cell.setColumnType(rs.getString("INDEXTYPE"));
				cell.setColumnLength(rs.getString("INDEXLENGTH"));
				cell.setColumnDecision(rs.getString("INDEXDECISION"));
				cellList.add(cell);
			}
		} catch (Exception e) {

			AgentLogger.error(e);
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return cellList;
	}

	/**
	 * 提取指定表单和区域表单头/表尾单元格对象
	 * 
	 * @param formId
	 * @param areaId
	 * @param status
	 * @return
	 */

	public List<FormCell> getFormCellTopAndBtById(String formId, String areaId, String status) {
		StringBuffer sb = new StringBuffer();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = this.getDatabase().getConnection();
		FormCell cell = null;
		List<FormCell> cellList = new LinkedList<FormCell>();
		try {
			sb = new StringBuffer();
			sb.append(" SELECT   P ,  X , Y ,  A , K , FC ,  CORDER , STATUS , CNAME , A.INDEXCODE , INDEXNAME , INDEXTYPE , INDEXLENGTH , INDEXDECISION ");
			sb.append(" FROM BK_SYS_F_CF_CELLS A LEFT JOIN BK_SYS_F_INDEX B");
			sb.append(" ON A.INDEXCODE = B.INDEXCODE ");
			sb.append(" WHERE FC = ?");
			sb.append(" AND A = ?");
			sb.append(" AND A.INDEXCODE  IN('TOP_XZQH' , 'TOP_SHENFEN' , 'TOP_DIQU' , 'TOP_XIAN' , 'TOP_XIANG' , 'TOP_CUN'  , 'BT_TBR' , 'BT_TBRQ' , 'BT_TBRDH' , 'BT_SCR' , 'BT_SCRQ' , 'BT_SCRDH' , 'BT_FHR' , 'BT_FHRQ' , 'BT_FHRDH') ");

			sb.append(" AND STATUS = ?");
			sb.append(" ORDER BY CORDER ASC ");

			stmt = con.prepareStatement(sb.toString());
			stmt.setString(1, formId);
			stmt.setString(2, areaId);
			stmt.setString(3, status);
			rs = stmt.executeQuery();
			while (rs.next()) {
				cell = new FormCell();
				cell.setP(rs.getInt("P"));
				cell.setX(rs.getInt("X"));
				cell.setY(rs.getInt("Y"));
				cell.setAreaId(rs.getString("A"));
				cell.setK(rs.getString("K"));
				cell.setFormId(rs.getString("FC"));
				cell.setAreaCorder(rs.getString("CORDER"));
				cell.setColumnName(rs.getString("CNAME"));
				cell.setColumnType(rs.getString("INDEXTYPE"));
				cell.setColumnLength(rs.getString("INDEXLENGTH"));
				cell.setColumnDecision(rs.getString("INDEXDECISION"));
				// Only this method fills indexCode, which createFormTable and alterFormTable write
				// into CNAME for these cells.
				cell.setIndexCode(rs.getString("INDEXCODE"));
				cellList.add(cell);
			}
		} catch (Exception e) {

			AgentLogger.error(e);
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return cellList;
	}

	/**
	 * 更新指定表单和区域的单元格状态
	 * 
	 * @param formId
	 * @param areaId
	 * @param status
	 * @return
	 */
	public boolean updateCellStatusById(String formId, String areaId, String status) {
		StringBuffer sb = new StringBuffer();
		PreparedStatement stmt = null;
		Connection con = this.getDatabase().getConnection();
		boolean truth;
		try {
			sb.append(" UPDATE BK_SYS_F_CF_CELLS SET STATUS = ?");
			// There is no STATUS condition, so every cell of the area is updated.
			sb.append(" WHERE FC = ? AND A = ?");
			stmt = con.prepareStatement(sb.toString());
			stmt.setString(1, status);
			stmt.setString(2, formId);
			stmt.setString(3, areaId);
			System.out.println(this.getClass() + " updateCellStatusById:  " + sb.toString());
			// execute() returns true only when the first result is a ResultSet, so for this UPDATE
			// the value is false even when rows change; the callers here ignore it.
			truth = stmt.execute();
		} catch (Exception e) {

			AgentLogger.error(e);
			e.printStackTrace();
			truth = false;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return truth;
	}

	/**
	 * 根据定位流水重命名
	 * 
	 * @param p
	 * @param x
	 * @param y
	 * @param formId
	 * @param columnName
	 * @return
	 */
	public boolean updateCellNameById(int p, int x, int y, String formId, String columnName) {
		StringBuffer sb = new StringBuffer();
		PreparedStatement stmt = null;
		Connection con = this.getDatabase().getConnection();
		boolean truth;
		try {
			sb.append(" UPDATE BK_SYS_F_CF_CELLS SET CNAME = ?");
			// The ints p, x and y are placed into the text directly while form id and name are
			// bound. There is no area condition, so every cell of the form at that P, X, Y is
			// renamed.
			sb.append(" WHERE FC = ? AND P = " + p);
			sb.append("  AND X = " + x);
			sb.append("  AND Y = " + y);
			System.out.println(this.getClass() + " updateCellNameById:  " + sb.toString());

			stmt = con.prepareStatement(sb.toString());
			stmt.setString(1, columnName);
			stmt.setString(2, formId);
			// As in updateCellStatusById, execute() gives false for an UPDATE whether or not a row
			// matched.
			truth = stmt.execute();
		} catch (Exception e) {

			AgentLogger.error(e);
			e.printStackTrace();
			truth = false;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return truth;
	}

	/**
	 * 向BK_SYS_F_CF_ITEMS添加配置信息
	 * 
	 * @param formId
	 * @param areaId
	 * @param tableName
	 * @param tableType
	 * @return
	 */

	public boolean insertFormConfig(String formId, String areaId, String tableName, String tableType) {
		StringBuffer sb = new StringBuffer();
		PreparedStatement stmt = null;
		Connection con = this.getDatabase().getConnection();
		try {
			// This runs with no existence check, so each call inserts a new row, and repeated
			// creation for one area yields repeated rows.
			sb.append(" INSERT INTO BK_SYS_F_CF_ITEMS(FC , TC , A , SL) VALUES");
			sb.append("(? , ? , ? , ?)");
			stmt = con.prepareStatement(sb.toString());
			stmt.setString(1, formId);
			stmt.setString(2, tableName);
			stmt.setString(3, areaId);
			stmt.setString(4, tableType);
			stmt.execute();
		} catch (Exception e) {

			AgentLogger.error(e);
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 根据BK_SYS_F_CF_CELLS获取最后一个字段
	 * 
	 * @param formId
	 * @param areaId
	 * @return
	 */
	public String getLastColumn(String formId, String areaId) {
		String lastColumnName = "";
		StringBuffer sb = new StringBuffer();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = this.getDatabase().getConnection();
		try {
			sb = new StringBuffer();
			sb.append(" SELECT    CNAME , CORDER ");
			sb.append(" FROM BK_SYS_F_CF_CELLS A , BK_SYS_F_INDEX B");
			sb.append(" WHERE A.INDEXCODE = B.INDEXCODE ");
			sb.append(" AND FC = ?");
			sb.append(" AND A = ?");
			sb.append(" AND CNAME is not null");
			// CNAME is compared as text and the first row is the greatest. The inner join drops
			// cells with no matching index row, and "" comes back when nothing matches or on
			// error.
			sb.append(" ORDER BY CNAME DESC ");
			stmt = con.prepareStatement(sb.toString());
			stmt.setString(1, formId);
			stmt.setString(2, areaId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				lastColumnName = rs.getString("CNAME");
			}
		} catch (Exception e) {

			AgentLogger.error(e);
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return lastColumnName;
	}

	/**
	 * Deletes in a fixed order: cell rows first, then one DROP TABLE per item row, then the item
	 * rows. If a DROP fails, the method returns false with the cell rows already gone and the item
	 * rows still present.
	 */
	public boolean deleteFormData(String formId) {
		String sql = " DELETE bk_sys_f_cf_cells WHERE FC  = ?";
		ResultSet rs = null;
		PreparedStatement stmt = null;
		PreparedStatement update = null;
		Connection con = this.getDatabase().getConnection();
		int area;
		try {
			update = con.prepareStatement(sql);
			update.setString(1, formId);
			update.execute();
			update.close();
			update = null;
			sql = " SELECT A FROM BK_SYS_F_CF_ITEMS WHERE FC = ?";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, formId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The area is read with getInt, so the table name is built from its decimal
				// integer form.
				area = rs.getInt("A");
				sql = " DROP TABLE " + formId + "_" + area;
				update = con.prepareStatement(sql);
				update.execute();
				update.close();
				update = null;
			}

			sql = " DELETE BK_SYS_F_CF_ITEMS WHERE FC = ?";
			update = con.prepareStatement(sql);
			update.setString(1, formId);
			update.execute();

		} catch (Exception e) {

			AgentLogger.error(e);
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (update != null) {
					update.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return true;
	}

	public void update() {
		// This first string is replaced on the next line; only the INSERT is executed.
		String sql = "SELECT  Q101 SET ID = ? WHERE ID IS NULL";
		sql = "INSERT INTO Q101 (ID) VALUES (?)";
		PreparedStatement stmt = null;
		Connection con = this.getDatabase().getConnection();
		try {
			// Inserts 111 rows, each with a fresh random UUID string as ID and a new prepared
			// statement; an exception stops the loop at that row.
			for (int i = 0; i < 111; i++) {
				stmt = con.prepareStatement(sql);
				stmt.setString(1, UUID.randomUUID().toString());
				stmt.execute();
			}
		} catch (Exception e) {

			AgentLogger.error(e);
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	public void autoRun() {
	}

	/**
	 * Runs update() once on a new FormDAO.
	 */
	public static void main(String[] args) {

		FormDAO dao = new FormDAO();

		dao.update();
		String[] formIds = new String[] { "P403" };
		for (int i = 0; i < formIds.length; i++) {
		}

	}
}
