/*
 * Copies a database table to two UTF-8 XML files and back. exportTable writes name.meta, with one
 * column element per column, and name.xml, with one row element per record whose c elements follow
 * the same column order. importTable reads the meta file and creates the table when isTableExit
 * says it is missing, or adds and alters columns when the table allows it. It then inserts the
 * rows in one transaction, either clearing first or using key columns to replace or skip rows. The
 * other importTable overloads and importBBTable only call the two-argument one, and importScript
 * runs a semicolon-separated SQL file.
 */
package com.galdario.impexp.processor;

import com.galdario.impexp.bo.xml.Table;
import com.galdario.impexp.datautil.TbDataUtil;
import com.galdario.impexp.metainfo.BaseMetaInfo;
import com.altedor.base.BaseBO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * 数据表导出导入：一张表两个文件(导出目录下的 表名.meta 和 表名.xml)，
 * 列信息(meta/column：名称、xml类型、精度、小数位)和数据行(rows/row/c)。
 * 导入时按列信息建表或补列、加宽列，按表的导入方式(清空/覆盖/增量)写入数据。
 */
public abstract class BaseDataProcessor implements Importer, Exporter {
	private static Logger logger = Logger.getLogger(BaseDataProcessor.class);

	/**
	 * This is the only abstract step: exportTable throws TableNotFoundException when it is false,
	 * and importTable creates the table instead.
	 */
	protected abstract boolean isTableExit(String tableName) throws SQLException;

	/**
	 * Null arguments are skipped; an SQLException while closing is logged, not thrown.
	 */
	protected void closeResource(Connection conn, Statement pstmt, ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
			if (pstmt != null)
				pstmt.close();
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			logger.error("关闭数据库资源失败", e);
		}
	}

	/**
	 * Gives the delete where-clause with a leading space, or "" when it is blank, so it can follow
	 * the table name directly; it filters both the exported rows and the clear-style delete.
	 */
	private static String where(Table table) {
		String clause = table.getDeleteWhereClause();
		return StringUtils.isBlank(clause) ? "" : " " + clause;
	}

	/** 表的列信息(数据库中) */
	private List<BaseMetaInfo> dbMetas(Connection conn, String tableName) throws SQLException {
		// The 1=0 condition returns no rows but full metadata, so column info comes without
		// reading data; metadata indexes start at 1.
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery("select * from " + tableName + " where 1=0");
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			List<BaseMetaInfo> list = new ArrayList<BaseMetaInfo>();
			for (int i = 1; i <= rsmd.getColumnCount(); i++)
				list.add(BaseMetaInfo.buildMetaInfoFromRsmd(rsmd, tableName, i));
			return list;
		} finally {
			rs.close();
			st.close();
		}
	}

	public void exportTable(String expPath, Table table) throws TableNotFoundException {
		String name = table.getName();
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		try {
			if (!isTableExit(name))
				throw new TableNotFoundException(name);
			conn = BaseBO.getDatabaseConn();
			List<BaseMetaInfo> metas = dbMetas(conn, name);
			Element meta = DocumentHelper.createElement("meta");
			meta.addAttribute("name", name);
			// Columns are written in metadata order, and the row values below follow it, because
			// import pairs c elements with columns by position.
			for (BaseMetaInfo mi : metas) {
				meta.addElement("column").addAttribute("name", mi.getColumnName()).addAttribute("type", mi.getXmlTypeName())
						.addAttribute("precision", String.valueOf(mi.getPrecision())).addAttribute("scale", String.valueOf(mi.getScale()));
			}
			write(meta, new File(expPath, name + ".meta"));
			Element rows = DocumentHelper.createElement("rows");
			rows.addAttribute("name", name);
			// A meta-only table still gets a rows file, carrying the name attribute and no rows.
			if (!table.isMetaOnly()) {
				TbDataUtil tdu = table.getTbDataUtil();
				st = conn.createStatement();
				rs = st.executeQuery("select * from " + name + where(table));
				while (rs.next()) {
					Element row = rows.addElement("row");
					for (BaseMetaInfo mi : metas) {
						String v = mi.getValue(rs);
						// 单位代码替换为导出随机码，导入后再换成导入单位的代码
						if (tdu != null && tdu.getColnames() != null && tdu.getReplacement() != null
								&& tdu.getColnames().contains(mi.getColumnName().toUpperCase()))
							v = tdu.getNewData(v);
						row.addElement("c").setText(v);
					}
				}
			}
			write(rows, new File(expPath, name + ".xml"));
		} catch (TableNotFoundException e) {
			throw e;
		} catch (Exception e) {
			logger.error("导出表" + name + "失败", e);
			throw new RuntimeException("导出表" + name + "失败：" + e.getMessage(), e);
		} finally {
			closeResource(conn, st, rs);
		}
	}

	private static void write(Element root, File file) throws IOException {
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			XMLWriter xw = new XMLWriter(w, OutputFormat.createCompactFormat());
			xw.write(DocumentHelper.createDocument(root));
			xw.flush();
		} finally {
			w.close();
		}
	}

	private static Element read(File file) {
		try {
			return new SAXReader().read(new InputStreamReader(new FileInputStream(file), "UTF-8")).getRootElement();
		} catch (Exception e) {
			throw new RuntimeException("读取" + file.getName() + "失败：" + e.getMessage(), e);
		}
	}

	public void importTable(String importXmlPath, Table table) throws MetaTypeNotMatchException {
		// A table with no meta file in the package is skipped with a warning, not an error.
		File metaFile = new File(importXmlPath, table.getName() + ".meta");
		if (!metaFile.exists()) {
			logger.warn("数据包中没有表" + table.getName());
			return;
		}
		String name = table.getName();
		List<BaseMetaInfo> metas = new ArrayList<BaseMetaInfo>();
		// Columns are rebuilt in file order; precision and scale go through Integer.parseInt, so a
		// missing or non-numeric attribute throws before any connection is taken.
		for (Iterator it = read(metaFile).elementIterator("column"); it.hasNext();) {
			Element c = (Element) it.next();
			metas.add(BaseMetaInfo.buildMetaInfoFromXml(name, c.attributeValue("name"), c.attributeValue("type"),
					Integer.parseInt(c.attributeValue("precision")), Integer.parseInt(c.attributeValue("scale"))));
		}
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = BaseBO.getDatabaseConn();
			Statement st = conn.createStatement();
			if (!isTableExit(name)) {
				List<String> cols = new ArrayList<String>();
				for (BaseMetaInfo mi : metas)
					cols.add(mi.buildCreateSql());
				st.executeUpdate("create table " + name + " (" + StringUtils.join(cols, ",") + ")");
			} else if (table.isChangeMeta()) {
				// Database columns are keyed by upper-case name, so matching ignores case;
				// database columns absent from the file are left alone.
				Map<String, BaseMetaInfo> dbcols = new HashMap<String, BaseMetaInfo>();
				for (BaseMetaInfo mi : dbMetas(conn, name))
					dbcols.put(mi.getColumnName().toUpperCase(), mi);
				for (BaseMetaInfo mi : metas) {
					BaseMetaInfo db = dbcols.get(mi.getColumnName().toUpperCase());
					// A file column missing from the table is added; an existing one runs whatever
					// buildAddPrecisionSql returns, and a blank result means there is nothing to
					// run.
					String sql = db == null ? mi.buildAddColumnSql() : db.buildAddPrecisionSql(mi);
					if (StringUtils.isNotBlank(sql))
						st.executeUpdate(sql);
				}
			}
			// Create and alter statements run before auto-commit is turned off, so a later
			// rollback does not undo them; meta-only tables stop here.
			if (table.isMetaOnly()) {
				st.close();
				return;
			}
			// From here the clear delete, the key deletes and the inserts commit together at the
			// end, or roll back on an SQLException.
			conn.setAutoCommit(false);
			if (table.getImportStyle() == Table.IMP_STY_CLEAR)
				st.executeUpdate("delete from " + name + where(table));
			st.close();

			List<String> cols = new ArrayList<String>();
			List<String> marks = new ArrayList<String>();
			for (BaseMetaInfo mi : metas) {
				cols.add(mi.getColumnName());
				marks.add("?");
			}
			List<String> keys = new ArrayList<String>(table.getKeySet());
			String keyWhere = "";
			// Key conditions follow getKeySet order, e.g. keys A and B give " where A=? and B=?",
			// and the same order binds the parameters below.
			for (String k : keys)
				keyWhere += (keyWhere.length() == 0 ? " where " : " and ") + k + "=?";
			PreparedStatement del = keys.isEmpty() ? null : conn.prepareStatement("delete from " + name + keyWhere);
			PreparedStatement has = keys.isEmpty() ? null : conn.prepareStatement("select count(*) from " + name + keyWhere);
			ps = conn.prepareStatement("insert into " + name + " (" + StringUtils.join(cols, ",") + ") values ("
					+ StringUtils.join(marks, ",") + ")");
			for (Iterator it = read(new File(importXmlPath, name + ".xml")).elementIterator("row"); it.hasNext();) {
				// Each row needs at least one c element per meta column; values pair with columns
				// by position, and byName serves key lookups by upper-case name.
				List values = ((Element) it.next()).elements("c");
				Map<String, String> byName = new HashMap<String, String>();
				for (int i = 0; i < metas.size(); i++)
					byName.put(metas.get(i).getColumnName().toUpperCase(), ((Element) values.get(i)).getText());
				// Clear style skips key checks because the table was already emptied. Cover
				// deletes the row with the same key, then inserts the file's version. Any other
				// style counts matches and skips the row when one exists, so an existing ID 5
				// stays unchanged.
				if (!keys.isEmpty() && table.getImportStyle() != Table.IMP_STY_CLEAR) {
					PreparedStatement keyPs = table.getImportStyle() == Table.IMP_STY_COVER ? del : has;
					for (int i = 0; i < keys.size(); i++)
						keyPs.setString(i + 1, byName.get(keys.get(i).toUpperCase()));
					if (keyPs == del) {
						del.executeUpdate();
					} else {
						ResultSet rs = has.executeQuery();
						rs.next();
						boolean exists = rs.getInt(1) > 0;
						rs.close();
						if (exists)
							continue;
					}
				}
				for (int i = 0; i < metas.size(); i++)
					metas.get(i).initInsertPs(ps, i + 1, ((Element) values.get(i)).getText());
				ps.executeUpdate();
			}
			if (del != null)
				del.close();
			if (has != null)
				has.close();
			conn.commit();
		} catch (SQLException e) {
			try {
				// Rollback applies only once auto-commit is off, so failures while creating or
				// altering the table are not rolled back.
				if (conn != null && !conn.getAutoCommit())
					conn.rollback();
			} catch (SQLException e1) {
				logger.error("回滚失败", e1);
			}
			logger.error("导入表" + name + "失败", e);
			throw new RuntimeException("导入表" + name + "失败：" + e.getMessage(), e);
		} finally {
			// Auto-commit is restored before the connection is closed.
			try {
				if (conn != null)
					conn.setAutoCommit(true);
			} catch (SQLException e) {
				logger.error(e);
			}
			closeResource(conn, ps, null);
		}
	}

	/**
	 * This overload and the next three ignore their extra arguments and run the two-argument
	 * import.
	 */
	public void importTable(String importXmlPath, Table table, String sourcePath) throws MetaTypeNotMatchException {
		importTable(importXmlPath, table);
	}

	public void importBBTable(String importXmlPath, Table table, String sourcePath, String loginName)
			throws MetaTypeNotMatchException {
		importTable(importXmlPath, table);
	}

	public void importTable(String importXmlPath, Table table, String sourcePath, String loginName)
			throws MetaTypeNotMatchException {
		importTable(importXmlPath, table);
	}

	public void importTable(String importXmlPath, Table table, String sourcePath, Map columnMap, String primaryCols)
			throws MetaTypeNotMatchException {
		importTable(importXmlPath, table);
	}

	/** 执行升级脚本：以分号分隔的多条语句 */
	public void importScript(String scriptPath) {
		Connection conn = null;
		Statement st = null;
		try {
			String script = FileUtils.readFileToString(new File(scriptPath), "UTF-8");
			conn = BaseBO.getDatabaseConn();
			st = conn.createStatement();
			// The script is split on every semicolon, including any inside string literals, and
			// blank pieces are skipped; the first failing statement stops the run and is reported
			// with the script path.
			for (String sql : script.split(";")) {
				if (StringUtils.isNotBlank(sql))
					st.executeUpdate(sql);
			}
		} catch (IOException e) {
			throw new RuntimeException("读取脚本" + scriptPath + "失败", e);
		} catch (SQLException e) {
			throw new RuntimeException("执行脚本" + scriptPath + "失败：" + e.getMessage(), e);
		} finally {
			closeResource(conn, st, null);
		}
	}
}
