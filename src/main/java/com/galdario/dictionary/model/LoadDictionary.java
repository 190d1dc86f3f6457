/*
 * Builds the in-memory dictionary index from database tables and the indicator table, and rebuilds
 * single entries on demand. One JDBC connection is held per instance: the constructor opens it,
 * and the full loads use it without closing it. The single-table reload closes it when it
 * finishes, and loadTable and loadTarDic both depend on it being open. Each Dic_Manage row
 * supplies the arguments for loadTable, which picks a query and a flat or tree dictionary by its
 * type code. Indicator dictionaries are added after the table loop.
 */
package com.galdario.dictionary.model;

import com.galdario.dictionary.DicLoadInstance;
import com.galdario.dictionary.pojo.DicManage;
import com.galdario.dictionary.util.DictionaryException;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

public class LoadDictionary {
	/**
	 * Shared by every query method and set to null by closeCon, so callers must finish all loads
	 * before closing it.
	 */
	private Connection con = null;

	private static Logger logger = Logger.getLogger("PSFRAME");

	public LoadDictionary() throws DictionaryException {
		try {
			// If getDatabase returns null, this call throws a NullPointerException, which is
			// caught and wrapped in a DictionaryException.
			con = this.getDatabase().getConnection();
		} catch (Exception e) {
			throw new DictionaryException(e);
		}
	}

	/**
	 * Returns null, after printing the stack trace, when the admin authorization is refused, so
	 * callers must handle a null factory.
	 */
	public DataBaseFactory getDatabase() {
		try {
			return DataBaseFactory.getInstance(
					DBAuthorizationFactory.getInstance()
							.createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return null;
	}

	private DictionaryDAO dao = new DictionaryDAO();

	/**
	 * Hands the table name to DicLoadInstance instead of loading it here, then releases this
	 * instance's connection.
	 */
	public void reLoadTable(String tname) throws DictionaryException {
		DicLoadInstance.getInstance().addDic(tname);
		if (con != null)
			closeCon();
	}

	/**
	 * 同步重新加载指定字典表，并刷新其JSON缓存
	 * 
	 * @param tname
	 *            String 字典表代码
	 * @exception DictionaryException 加载失败时抛出
	 */
	public void sycReLoadTable(String tname) throws DictionaryException {
		// Reopens the connection because an earlier reLoadTable or sycReLoadTable call may have
		// closed it.
		if (con == null) {
			con = this.getDatabase().getConnection();
		}
		PreparedStatement s;
		try {
			// The two indicator dictionaries do not come from Dic_Manage rows, so both are rebuilt
			// together. The early return still runs the finally block but skips the JSON refresh
			// below.
			if (tname.equals("SYSTARDIC") || tname.equals("SYSTARHEAD")) {
				loadTarDic(DictionaryInstanse.getInstance()
						.getDictionaryIndex());
				return;
			}
			logger.info("－－－reload dictionary Start－－－");
			// Only leaf rows for this one code are read, and no ISVALI check is made here, unlike
			// the full load. The entry is stored under tname exactly as passed, while the full
			// load uppercases and trims its keys.
			s = con.prepareStatement("select tablecode,tabletype,fieldId,fieldName,fieldPid,tableView,filter from Dic_Manage where isleaf='true' and tablecode=?");
			s.setString(1, tname);
			ResultSet rs = s.executeQuery();
			while (rs.next()) {
				int type = rs.getInt(2);
				Object fieldId = rs.getString(3);
				Object fieldName = rs.getString(4);
				Object fieldPid = rs.getString(5);
				Object tableView = rs.getString(6);
				Object filter = rs.getString(7);
				loadTable(DictionaryInstanse.getInstance()
						.getDictionaryIndex(), tname, type, fieldId, fieldName,
						fieldPid, tableView, filter);
			}
			rs.close();
			s.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			throw new DictionaryException(e);
		} finally {
			// Runs on both success and failure, so this instance has no connection left once the
			// method returns.
			closeCon();
		}
		// The JSON caches are rebuilt only after the index entry has been replaced, and only when
		// dao finds a Dic_Manage record for the code.
		DicManage man = dao.GetTable(tname);
		if (man != null) {
			DictionaryJSON.getInstance().LoadDicJSON(man);
			DictionaryJSON.getInstance().LoadFlatJSON(man);
		}
	}

	/**
	 * 加载Dic_Manage中所有有效的字典表及指标字典
	 * 
	 * @return DictionaryIndex
	 *         加载完成的字典索引
	 * @exception  DictionaryException
	 *             加载失败时抛出
	 */
	public DictionaryIndex loadDictionary() throws DictionaryException {
		// Builds a fresh index instead of changing the shared one, so a failure part way through
		// leaves the current index untouched.
		DictionaryIndex di = null;
		try {
			logger.info("－－－load dictionary Start－－－");
			Statement s = con.createStatement();
			ResultSet rs = s.executeQuery("select tablecode,tabletype,fieldId,fieldName,fieldPid,tableView,filter from Dic_Manage where isleaf='true' and ISVALI='1'");
			di = new DictionaryIndex();
			while (rs.next()) {
				String tname = rs.getString(1).toUpperCase().trim();
				int type = rs.getInt(2);
				Object fieldId = rs.getString(3);
				Object fieldName = rs.getString(4);
				Object fieldPid = rs.getString(5);
				Object tableView = rs.getString(6);
				Object filter = rs.getString(7);
				loadTable(di, tname, type, fieldId, fieldName, fieldPid,
						tableView, filter);
			}
			rs.close();
			s.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			throw new DictionaryException(e);
		}
		// Runs after the table loop, so a Dic_Manage row named SYSTARDIC or SYSTARHEAD is
		// overwritten by the indicator data.
		loadTarDic(di);
		return di;
	}

	/**
	 * 从targetment_manage加载指标字典SYSTARDIC和SYSTARHEAD
	 * 
	 * @param di
	 *            DictionaryIndex 存放字典的索引
	 * @exception DictionaryException 加载失败时抛出
	 */
	private void loadTarDic(DictionaryIndex di) throws DictionaryException {
		try {
			Statement t = con.createStatement();
			// Rows whose code is ID or SID are excluded from both indicator dictionaries.
			ResultSet tr = t.executeQuery("select t.code,t.aboutcode,t.name,t.fcode  from targetment_manage t where t.code!='ID' and t.code!='SID'");
			FlatDictionary fd = new FlatDictionary();
			FlatDictionary fd_h = new FlatDictionary();
			while (tr.next()) {
				// Key is code and fcode, trimmed, uppercased and joined by an underscore; for
				// example, code " ab " with fcode "x" gives "AB_X". A null fcode throws and fails
				// the whole load.
				String id = tr.getString(1).trim().toUpperCase() + "_"
						+ tr.getString(4).trim().toUpperCase();
				String aboutcode = tr.getString(2);
				String name = tr.getString(3);
				// SYSTARDIC maps the key to aboutcode, or to "" when it is null. SYSTARHEAD maps
				// the key to the name, or falls back to the key itself.
				fd.add(id, aboutcode == null ? "" : aboutcode.trim());
				fd_h.add(id, name == null ? id : name.trim());
			}
			logger.debug("......" + fd.toString());
			logger.debug("......" + fd_h.toString());
			logger.info("－－－Load SYSTARDIC Finished－－");
			logger.info("－－－Load SYSTARHEAD Finished－－");
			di.put("SYSTARDIC", fd);
			di.put("SYSTARHEAD", fd_h);
			tr.close();
			t.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			throw new DictionaryException("SYSTARDIC", e);
		}
	}

	public void loadDictionary(ServletContext sc) throws DictionaryException {
		DictionaryIndex di = null;
		try {
			logger.info("－－－load dictionary Star－－－");
			Statement s = con.createStatement();
			// Unlike the no-argument load, this reads every Dic_Manage row, with no isleaf or
			// ISVALI condition.
			ResultSet rs = s.executeQuery("select tablecode,tabletype,fieldId,fieldName,fieldPid,tableView,filter from Dic_Manage");
			di = new DictionaryIndex();
			while (rs.next()) {
				String tname = rs.getString(1).toUpperCase().trim();
				int type = rs.getInt(2);
				Object fieldId = rs.getString(3);
				Object fieldName = rs.getString(4);
				Object fieldPid = rs.getString(5);
				Object tableView = rs.getString(6);
				Object filter = rs.getString(7);
				loadTable(di, tname, type, fieldId, fieldName, fieldPid,
						tableView, filter);
			}
			rs.close();
			s.close();
		} catch (Exception e) {
			logger.error(e);
			throw new DictionaryException(e);
		}
		loadTarDic(di);
		// Publishes the new index only after the tables and indicators have all loaded, replacing
		// the singleton's index in one assignment.
		DictionaryInstanse.getInstance().di = di;
	}

	/**
	 * 按字典类型加载单个字典：0/1取自字典表，2/3取自视图，4/5取自代码项表；
	 * 0、2、4为平铺字典，1、3、5为树形字典
	 * 
	 * @param di
	 *            DictionaryIndex 存放字典的索引
	 * @param tname
	 *            String 字典表代码
	 * @exception DictionaryException 加载失败时抛出
	 */

	public void loadTable(DictionaryIndex di, String tname, int type,
			Object fieldId, Object fieldName, Object fieldPid,
			Object tableView, Object filter) throws DictionaryException {
		try {
			Statement t = con.createStatement();
			PreparedStatement ps = null;
			ResultSet tr = null;
			logger.debug("－－－Load " + tname + " ing....");
			if (type == 0 || type == 1) {
				// Types 0 and 1 read the table named by the code itself. The columns are read by
				// position: 1 is the id, 2 the name, and for type 1, 4 is the parent and 5 the
				// status.
				tr = t.executeQuery("select * from " + tname + " order by OrderID asc");
			} else if (type == 2 || type == 3) {
				// For views, the SQL is put together from the Dic_Manage columns, and a non-empty
				// filter is added as a WHERE clause. For example, a type 3 row with id A, name B,
				// pid C, view V and filter F gives "select A,B,C from V where F".
				if (type == 2) {
					if (filter == null || "".equals(filter)) {
						tr = t.executeQuery("select " + fieldId
								+ "," + fieldName + " from " + tableView);
					} else {
						tr = t.executeQuery("select " + fieldId
								+ "," + fieldName + " from " + tableView
								+ " where "
								+ filter);
					}
				} else {
					if (filter == null || "".equals(filter)) {
						tr = t.executeQuery("select " + fieldId
								+ "," + fieldName + "," + fieldPid
								+ " from " + tableView);
					} else {
						tr = t.executeQuery("select " + fieldId
								+ "," + fieldName + "," + fieldPid
								+ " from " + tableView
								+ " where " + filter);
					}
				}
			} else if (type == 5 || type == 4) {
				// For types 4 and 5, the filter column holds the code-item type code; a null
				// filter becomes the text "null" through String.valueOf.
				String typecode = String.valueOf(filter);
				if (type == 4) {
					ps = con.prepareStatement("select t.c_code,t.c_name from tb_sys_codeitem t where t.c_typecode=?");
					ps.setString(1, typecode);
				} else {
					// Child items take their parent's c_code through the self-join on c_parantid.
					// Root items, where c_parantid is -1, get '-1' as the parent, and the union is
					// sorted by code.
					String sql = "select * from (  select t.c_code,t.c_name,  t1.c_code c_fcode from tb_sys_codeitem t,tb_sys_codeitem t1 "
							+ "where (t1.c_oid_codeitem= t.c_parantid) and  upper(t.c_typecode)=? "
							+ " union "
							+ " select t.c_code,t.c_name, '-1' from tb_sys_codeitem t where t.c_parantid=-1 and t.c_typecode=?"
							+ " ) t2 " + " order by t2.c_code asc";
					ps = con.prepareStatement(sql);
					ps.setString(1, typecode);
					ps.setString(2, typecode);
				}
				tr = ps.executeQuery();
			}
			if (type == 0) {
				FlatDictionary fd = new FlatDictionary();
				while (tr.next()) {
					// Types 0 and 2 have no status column to read, so every row goes through the
					// same constant check.
					Integer status = new Integer(1);
					if (status.intValue() == BaseDictionary.DICTIONARY_STATUS_VALID) {
						String id = tr.getString(1).trim();
						String name = tr.getString(2) != null ? tr.getString(2).trim()
								: "";
						fd.add(id, name);
					}
				}
				logger.debug("......" + fd.toString());
				logger.debug("－－－Load " + tname + " Finished－－");
				di.put(tname, fd);
			} else if (type == 1) {
				TreeDictionary td = new TreeDictionary();
				while (tr.next()) {
					// 第5列为启用状态，只加载启用的记录
					Integer status = tr.getInt(5);
					if (status.intValue() == BaseDictionary.DICTIONARY_STATUS_VALID) {
						String id = tr.getString(1).trim();
						String name = tr.getString(2) != null ? tr.getString(2).trim()
								: "";
						String pid = tr.getString(4).trim();
						td.add(id, pid, name);
					}
				}
				logger.debug("......" + td.toString());
				logger.debug("－－－Load " + tname + " Finished－－");
				di.put(tname, td);
			} else if (type == 2) {
				FlatDictionary fd = new FlatDictionary();
				while (tr.next()) {
					Integer status = new Integer(1);
					if (status.intValue() == BaseDictionary.DICTIONARY_STATUS_VALID) {
						String id = tr.getString(1).trim();
						String name = tr.getString(2) != null ? tr.getString(2).trim()
								: "";
						fd.add(id, name);
					}
				}
				logger.debug("......" + fd.toString());
				logger.debug("－－－Load " + tname + " Finished－－");
				di.put(tname, fd);
			} else if (type == 3) {
				TreeDictionary td = new TreeDictionary();
				while (tr.next()) {
					String id = tr.getString(1).trim();
					String name = tr.getString(2) != null ? tr.getString(2).trim()
							: "";
					String pid = tr.getString(3).trim();
					td.add(id, pid, name);
				}
				logger.debug("......" + td.toString());
				logger.debug("－－－Load " + tname + " Finished－－");
				di.put(tname, td);
			} else if (type == 4) {
				FlatDictionary fd = new FlatDictionary();
				while (tr.next()) {
					String id = tr.getString(1).trim();
					String name = tr.getString(2) != null ? tr.getString(2).trim()
							: "";
					fd.add(id, name);
				}
				logger.debug("......" + fd.toString());
				logger.debug("－－－Load " + tname + " Finished－－");
				di.put(tname, fd);
			} else if (type == 5) {
				TreeDictionary td = new TreeDictionary();
				while (tr.next()) {
					String id = tr.getString(1).trim();
					String name = tr.getString(2) != null ? tr.getString(2).trim()
							: "";
					String pid = tr.getString(3).trim();
					td.add(id, pid, name);
				}
				logger.debug("......" + td.toString());
				logger.debug("－－－Load " + tname + " Finished－－");
				di.put(tname, td);
			}
			// Runs only on success; if an exception is thrown, the statements are not closed in
			// this method.
			if (tr != null)
				tr.close();
			if (ps != null)
				ps.close();
			if (t != null)
				t.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			// Wraps the error with the table name, so one bad Dic_Manage row aborts the whole full
			// load.
			throw new DictionaryException(tname, e);
		}
	}

	/**
	 * 关闭数据库连接
	 * 
	 * @exception DictionaryException 关闭连接失败时抛出
	 */
	public void closeCon() throws DictionaryException {
		try {
			// con is cleared only after a successful close. If close throws, the field keeps the
			// old connection, and later calls will still try to use it.
			if (con != null)
				con.close();
			con = null;
		} catch (Exception e) {
			throw new DictionaryException("LoadDictionary--closeCon:", e);
		}
	}
}
