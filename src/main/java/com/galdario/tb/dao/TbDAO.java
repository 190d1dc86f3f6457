package com.galdario.tb.dao;

import com.lantaria.person.config.dao.PerFormDAO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The report tables: reports (BK_TB_NAVI: RPTID, RPTNAME, RPTYEAR, NATURE, ORDERID), their
 * tables (BK_TB_CONFIG, rows in YCONFIG and columns in XCONFIG as "id,...,name;..."), cells,
 * formulas, descriptions and covers. Lists are of Object[]{id, name}.
 * PerFormDAO is the same DAO cut down for the person forms: the table list, creating and
 * dropping a table's data table come from there.
 */
public class TbDAO extends PerFormDAO {

	/**
	 * Each call takes its template from a new UnDao.
	 */
	private JdbcTemplate jt() {
		return new UnDao().getJdbcTemplate();
	}

	private List idNames(String sql, Object... args) {
		List list = new ArrayList();
		// This relies on the row map keeping the select's column order, which Spring's
		// queryForList does. So v[0] is the id and v[1] the name, and every query here selects
		// those two columns first.
		for (Map m : (List<Map>) (List) jt().queryForList(sql, args)) {
			Object[] v = m.values().toArray();
			list.add(new Object[] { v[0], v[1] });
		}
		return list;
	}

	private static boolean allNature(String rp_type) {
		// For example, null, "", "  " and "-1" all mean no NATURE filter.
		return StringUtils.isBlank(rp_type) || "-1".equals(rp_type);
	}

	/**
	 * A report table's data table: ROWSID, UNITID, DATADATE (the year, as the cells are saved
	 * and read) and J1..Ji. The person forms' version keys DATADATE by date, which the year
	 * the tb cells carry does not fit. An existing table gets the columns it lacks.
	 */
	@Override
	public boolean alterOrCreateDataTable(int i, String tableid) {
		// Any failure is printed and reported as false, not thrown.
		try {
			if (!isExist(tableid)) {
				StringBuilder sb = new StringBuilder("CREATE TABLE ").append(tableid)
						.append(" (ROWSID VARCHAR(20), UNITID VARCHAR(64), DATADATE VARCHAR(16)");
				for (int j = 1; j <= i; j++)
					sb.append(", J").append(j).append(" VARCHAR(50)");
				jt().execute(sb.append(")").toString());
				return true;
			}
			// The condition "where 1=0" returns no rows, only the metadata with the column names.
			List have = jt().query("select * from " + tableid + " where 1=0",
					new org.springframework.jdbc.core.ResultSetExtractor<List>() {
						public List extractData(java.sql.ResultSet rs) throws java.sql.SQLException {
							List names = new ArrayList();
							for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++)
								names.add(rs.getMetaData().getColumnName(c).toUpperCase());
							return names;
						}
					});
			// Only the missing columns among J1..Ji are added. Columns beyond Ji and the other
			// columns are left as they are.
			for (int j = 1; j <= i; j++)
				if (!have.contains("J" + j))
					jt().execute("ALTER TABLE " + tableid + " ADD J" + j + " VARCHAR(50)");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A report table's cells: its rows are YCONFIG and its columns XCONFIG (as the sheet
	 * positions and the collecting read them), where the person forms take them the other way.
	 */
	@Override
	public void alterOrCreateCellTable(String tableid, String rptid, String xconfig, String yconfig) {
		// yconfig is passed in the parent's xconfig place, and xconfig in its yconfig place.
		super.alterOrCreateCellTable(tableid, rptid, yconfig, xconfig);
	}

	/** Reports of a year, in their order. */
	public List getTbDataUtil(String year) {
		return getTbDataUtil(year, (String) null);
	}

	/** Reports of a year of one kind (NATURE; blank or -1: all kinds). */
	public List getTbDataUtil(String year, String rp_type) {
		if (allNature(rp_type))
			return idNames("select RPTID,RPTNAME from BK_TB_NAVI where RPTYEAR=? order by ORDERID,RPTID", year);
		return idNames("select RPTID,RPTNAME from BK_TB_NAVI where RPTYEAR=? and NATURE=? order by ORDERID,RPTID",
				year, rp_type);
	}

	/** Reports of a year among the given report ids. */
	public List getTbDataUtil(String year, String[] rptids) {
		// The year comes first and then the ids, matching the placeholders in order. rptids must
		// not be null.
		List args = new ArrayList();
		args.add(year);
		args.addAll(Arrays.asList(rptids));
		return idNames("select RPTID,RPTNAME from BK_TB_NAVI where RPTYEAR=? and RPTID in ("
				+ StringUtils.repeat("?", ",", rptids.length) + ") order by ORDERID,RPTID", args.toArray());
	}

	/** The reports a data file names (ids joined by ';' or ','). */
	public List getRptUtil(String rptids) {
		if (StringUtils.isBlank(rptids))
			return new ArrayList();
		// For example, "R1;R2,R3" gives three ids, and an empty piece between two separators stays
		// as an empty id.
		String[] ids = rptids.split("[;,]");
		return idNames("select RPTID,RPTNAME from BK_TB_NAVI where RPTID in (" + StringUtils.repeat("?", ",", ids.length)
				+ ") order by ORDERID,RPTID", (Object[]) ids);
	}

	/** Reports of the years before the given one (of one kind, as getTbDataUtil). */
	public List getTbFormerNDataUtil(String year, String rp_type) {
		if (allNature(rp_type))
			return idNames("select RPTID,RPTNAME from BK_TB_NAVI where RPTYEAR<? order by RPTYEAR desc,ORDERID,RPTID", year);
		return idNames("select RPTID,RPTNAME from BK_TB_NAVI where RPTYEAR<? and NATURE=? order by RPTYEAR desc,ORDERID,RPTID",
				year, rp_type);
	}

	/** Tables of a report. */
	public List getRtpTables(String rptid) {
		return getTbSubDataUtil(rptid);
	}

	/** Tables of a report that belong to all versions or to version vt (column VT). */
	public List getTbSubDataUtil(String rptid, String vt) {
		// A blank or null VT means the table belongs to every version.
		return idNames("select TABLEID,TABLENAME from BK_TB_CONFIG T where T.RPTID=? and (T.VT='' or T.VT is null or T.VT=?) order by T.TABLEID",
				rptid, vt);
	}

	/** Tables of a report, table id to table name, in table order. */
	public Map getTbSubDataUtilMap(String rptid) {
		// The query's order is kept, and a repeated table id keeps the last name.
		Map map = new LinkedHashMap();
		for (Object o : getTbSubDataUtil(rptid)) {
			Object[] t = (Object[]) o;
			map.put(t[0], t[1]);
		}
		return map;
	}

	/** Tables of a report whose rows and columns are set. */
	public List getTbSubTBByHasConfig(String rptid) {
		return idNames("select TABLEID,TABLENAME from BK_TB_CONFIG where RPTID=? and XCONFIG is not null and XCONFIG<>''"
				+ " and YCONFIG is not null and YCONFIG<>'' order by TABLEID", rptid);
	}

	private Map config(String tableid) {
		List<Map> l = (List) jt().queryForList("select XCONFIG,YCONFIG from BK_TB_CONFIG where TABLEID=?", tableid);
		// If several rows share a TABLEID, only the first counts. The result is null when there
		// are none.
		return l.isEmpty() ? null : l.get(0);
	}

	/** Entries "id,...,name" of a config into {id, name}. */
	private static List entries(Object config) {
		List list = new ArrayList();
		// A null or blank config gives no entries.
		if (config == null || config.toString().trim().length() == 0)
			return list;
		for (String e : config.toString().split(";")) {
			String[] p = e.split(",");
			// For example, "r1,10,Total;r2,20,Tax" gives {r1,Total} and {r2,Tax}. An entry with no
			// comma gives its text as both id and name.
			list.add(new Object[] { p[0], p[p.length - 1] });
		}
		return list;
	}

	private static String ids(List entries) {
		StringBuilder sb = new StringBuilder();
		for (Object o : entries)
			sb.append(sb.length() > 0 ? "," : "").append(((Object[]) o)[0]);
		return sb.toString();
	}

	/** Rows ("row": YCONFIG) or columns (else: XCONFIG) of a table, the ranges of a formula. */
	public List getRtpTableColRow(String rptid, String rpttable, String ftype) {
		Map c = config(rpttable);
		// The result is null when the table has no settings row, and an empty list when it has one
		// but the config is blank.
		if (c == null)
			return null;
		return entries("row".equals(ftype) ? c.get("YCONFIG") : c.get("XCONFIG"));
	}

	/** {row ids, column ids} of a table, comma separated. */
	public String[] getTableCRS(String tableid) {
		Map c = config(tableid);
		if (c == null)
			return new String[] { "", "" };
		return new String[] { ids(entries(c.get("YCONFIG"))), ids(entries(c.get("XCONFIG"))) };
	}

	/** The row and column ids of a table as JSON. */
	public String getTableColRow(String tableid) {
		String[] crs = getTableCRS(tableid);
		// For example, this gives {"rows":"r1,r2","cols":"c1"}.
		return "{\"rows\":\"" + crs[0] + "\",\"cols\":\"" + crs[1] + "\"}";
	}

	private boolean delete(String sql, Object... args) {
		// Failures are printed and returned as false. Deletes already done earlier in a chain stay
		// done.
		try {
			jt().update(sql, args);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Cells of a table (of one report, when rptid is given). */
	public boolean removeTbConfigCell(String tableid, String rptid) {
		// A null rptid deletes the table's cells for every report.
		if (rptid == null)
			return delete("delete from BK_TB_CONFIG_CELL where TABLEID=?", tableid);
		return delete("delete from BK_TB_CONFIG_CELL where TABLEID=? and RPTID=?", tableid, rptid);
	}

	/** A table's settings (of one report, when rptid is given). */
	public boolean removeTbConfig(String tableid, String rptid) {
		if (rptid == null)
			return delete("delete from BK_TB_CONFIG where TABLEID=?", tableid);
		return delete("delete from BK_TB_CONFIG where TABLEID=? and RPTID=?", tableid, rptid);
	}

	/** Formulas inside a table. */
	public boolean removeTbTablelogic(String tableid) {
		return delete("delete from BK_TB_TABLELOGICRELATION where RPTTABLE=?", tableid);
	}

	/** Formulas across the tables of a report. */
	public boolean removeTbTableslogic(String rptid) {
		return delete("delete from BK_TB_TABLESLOGICRELATION where RPTID=?", rptid);
	}

	/** Descriptions written for a table. */
	public boolean removeTbReportDesc(String tableid) {
		return delete("delete from REPORTDESC where TABLEID=?", tableid);
	}

	/** Descriptions written for a whole report. */
	public boolean removeTbReportAllDesc(String rptid) {
		return delete("delete from REPORTALLDESC where RPTID=?", rptid);
	}

	/** Check results of a report's formulas. */
	public boolean removeTbProofread(String rptid) {
		// The second delete runs only when the first one succeeded.
		return delete("delete from BK_TB_TABLEPROOFREAD where RPTID=?", rptid)
				&& delete("delete from BK_TB_TABLESPROOFREAD where RPTID=?", rptid);
	}

	/** Covers of a report. */
	public boolean removeTbcover(String rptid) {
		return delete("delete from TB_RPT_CV_CFG where RPTID=?", rptid);
	}

	/** The report itself. */
	public boolean removeTb(String rptid) {
		return delete("delete from BK_TB_NAVI where RPTID=?", rptid);
	}
}
