/*
 * Computes a report grid for one unit and reporting period. The constructor places one Cell for
 * each row-node and column-node pair at their seqnum positions, giving it its nodes, the unit
 * filter and the normalized period bounds. Calc then works row by row: it collects each computable
 * cell's SQL, runs the row as one union query and writes each returned value into the cell named
 * by its column number. If that query fails, DealRow reruns the cells one at a time to find the
 * failing ones. Progress and errors go as HTML to the optional PrintWriter.
 */
package com.galdario.middle.model;

import com.galdario.middle.bean.MRptCfg;
import com.galdario.middle.bean.MRptNode;
import com.galdario.middle.dao.CellDAO;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.sf.json.util.JSONUtils;

import org.apache.commons.lang.StringUtils;

public class CalModel {
	/**
	 * A single static CellDAO supplies the JdbcTemplate for every query of every instance.
	 */
	private static CellDAO celldao = new CellDAO();

	/**
	 * Progress figures in milliseconds and rows, recomputed by Calc after each row.
	 */
	private long process_totaltime = 0;

	private int process_totalrow = 0;

	private double process_needtime = 0;

	private int process_calrownum = 0;

	private long process_avgtime = 0;

	/**
	 * Indexed as [row seqnum - 1][column seqnum - 1].
	 */
	Cell[][] cells2Dim;

	private PrintWriter out;

	private String ReportingPeriodStart, ReportingPeriodEnd;

	public Cell[][] getCells2Dim() {
		return cells2Dim;
	}

	public void setOut(PrintWriter out) {
		this.out = out;
	}

	public String getReportingPeriodStart() {
		return ReportingPeriodStart;
	}

	public void setReportingPeriodStart(String reportingPeriodStart) {
		ReportingPeriodStart = reportingPeriodStart;
	}

	public String getReportingPeriodEnd() {
		return ReportingPeriodEnd;
	}

	public void setReportingPeriodEnd(String reportingPeriodEnd) {
		ReportingPeriodEnd = reportingPeriodEnd;
	}

	private MRptCfg cfg;

	private String YRegexp = "\\d{4}";

	private String YMDRegexp = "\\d{4}+-\\d+-\\d+";

	/**
	 * A bare four-digit year becomes the year's first second for the start and its last second for
	 * the end; a year-month-day value gets " 0:0:0" or " 23:59:59" appended; any other form leaves
	 * the bound null.
	 */
	public CalModel(MRptCfg _cfg, String _reportingPeriodStart,
			String _reportingPeriodEnd, String unitid) {
		String reportingPeriodStart = null;
		if (Pattern.matches(YRegexp, _reportingPeriodStart)) {
			reportingPeriodStart = _reportingPeriodStart + "-01-01 0:0:0";
		}
		if (Pattern.matches(YMDRegexp, _reportingPeriodStart)) {
			reportingPeriodStart = _reportingPeriodStart + " 0:0:0";
		}
		String reportingPeriodEnd = null;
		if (Pattern.matches(YRegexp, _reportingPeriodEnd)) {
			reportingPeriodEnd = _reportingPeriodEnd + "-12-31 23:59:59";
		}
		if (Pattern.matches(YMDRegexp, _reportingPeriodEnd)) {
			reportingPeriodEnd = _reportingPeriodEnd + " 23:59:59";
		}
		// Backslashes and single quotes in unitid are doubled before quoting for the SQL filter;
		// appendshow keeps the raw value for display.
		String appendsql = "XXXXXX.UNID='" + StringUtils.replace(StringUtils.replace(unitid, "\\", "\\\\"), "'", "''") + "'";
		String appendshow = "UNID='" + unitid + "'";
		cfg = _cfg;
		ArrayList<MRptNode> colNodes = cfg.getColNodes();
		ArrayList<MRptNode> rowNodes = cfg.getRowNodes();
		// Sized by the largest seqnums, so positions no node pair fills stay null, and Calc skips
		// them.
		cells2Dim = new Cell[_cfg.getMaxRowSeqnum()][_cfg.getMaxColSeqnum()];
		int ri = 0, ci;
		for (MRptNode rnode : rowNodes) {
			ci = 0;
			for (MRptNode cnode : colNodes) {
				Cell cell = new Cell();
				String caltype = _cfg.getCal_type();
				// When the column node is flagged by isBinvlid, the cell's row node becomes that
				// column's sub-node for this row seqnum, or a bare node carrying only the seqnum;
				// the row case below mirrors this.
				if (cnode.isBinvlid()) {
					MRptNode sbnode = cnode.getSubNode(rnode.getSeqnum());
					if (sbnode == null) {
						sbnode = new MRptNode();
						sbnode.setSeqnum(rnode.getSeqnum());
					} else {
						System.out.println();
					}
					cell.setRownode(sbnode);
				} else {
					cell.setRownode(rnode);
				}
				if (rnode.isBinvlid()) {
					MRptNode sbnode = rnode.getSubNode(cnode.getSeqnum());
					if (sbnode == null) {
						sbnode = new MRptNode();
						sbnode.setSeqnum(cnode.getSeqnum());
					}
					cell.setColnode(sbnode);
				} else {
					cell.setColnode(cnode);
				}
				cell.appendSql(appendsql, appendshow);
				cell.setReportingPeriodStart(reportingPeriodStart);
				cell.setReportingPeriodEnd(reportingPeriodEnd);
				cell.setCfg(cfg);
				// Placement follows seqnums, not loop order, so a later pair with the same seqnums
				// overwrites an earlier cell.
				cells2Dim[rnode.getSeqnum() - 1][cnode.getSeqnum() - 1] = cell;
				ci++;
			}
			ri++;
		}

		process_totalrow = cells2Dim.length;
	}

	private DecimalFormat ztimeFormat = new DecimalFormat("0.00");

	public void Calc() {
		long starttime = System.currentTimeMillis();
		int rowlength = cells2Dim.length;
		int rownum = 0;
		process_totaltime = 0;
		process_totalrow = cells2Dim.length;
		process_needtime = 0;
		process_calrownum = 0;
		process_avgtime = 0;
		HashMap iserrorM = new HashMap();
		boolean prerowhaserror = false;
		// START CALC WITH ROW
		for (Cell[] cr : cells2Dim) {
			rownum++;
			int cn = 1;
			StringBuffer bsql = new StringBuffer();

			// Counts SQL pieces so that each piece after the first is prefixed with "union ".
			int _CK = 0;
			for (Cell cell : cr) {
				if (cell == null) {
					continue;
				}
				if (cell.isIsnocalcell()) {
					continue;
				}
				// Values and error flags are reset on each run, so a cell that returns no row ends
				// at 0.
				cell.setError(false);
				cell.setValue(0);
				cn++;
				String sql = "";
				try {
					sql = cell.getSql();
				} catch (CellCalException e) {
					// A cell whose getSql fails keeps an empty sql and is left out of the union;
					// its 1-based row number is flagged in iserrorM.
					iserrorM.put(rownum, true);
					cell.setError(true);
					cell.setErrorMsg(e.toString());
				}
				if (!"".equals(sql)) {
					bsql.append(_CK > 0 ? "union " : "");
					bsql.append(sql);
					bsql.append("\r\n");
					_CK++;
				}
			}
			if (bsql.length() > 0) {
				// result columns: X is the column seqnum, V the value
				boolean bok = true;
				List<Map> l = null;
				try {
					l = (List) celldao.getJdbcTemplate()
							.queryForList(bsql.toString());
				} catch (Exception e) {
					bok = false;
				}
				if (bok) {
					if (l != null) {
						// Each result row carries X, the column seqnum, and V, the value, with a
						// null V counted as 0; for example, X=3 and V=12.5 set cr[2] to 12.5.
						for (Map m : l) {
							double v = m.get("V") == null ? 0 : ((Number) m
									.get("V")).doubleValue();
							int c = m.get("X") == null ? 0 : ((Number) m
									.get("X")).intValue();
							cr[(c - 1)].setValue(v);
						}
					}
				}
				if (!bok) {
					// A failed union does not show which statement broke, so DealRow retries the
					// cells one by one.
					DealRow(cr, iserrorM, rownum);
				}

			}
			process_calrownum++;
			// Adds 300 ms to elapsed time and to the estimate: after 2 of 10 rows in 500 ms, total
			// is 800, average 400, and needtime is 400*10-800+300 = 3500.
			process_totaltime = System.currentTimeMillis() - starttime + 300;
			process_avgtime = process_totaltime / process_calrownum;
			process_needtime = process_avgtime * process_totalrow
					- process_totaltime + 300;
			if (out != null) {
				// Rows with an error start a new line with a two-digit number and one "*" per
				// cell, with failing cells shown in red and their message as the tooltip; rows
				// without errors print only their number.
				if (iserrorM.get(rownum) != null) {
					prerowhaserror = true;
					out.print("<br/>");
					out.print("->&nbsp;"
							+ (rownum < 10 ? "0" + rownum : rownum));
					out.print("&nbsp;&nbsp;");
					for (Cell cell : cr) {
						if (cell != null && cell.isError())
							outPrintlnError(out, cell.getErrorMsg(),
									"*&nbsp;&nbsp;&nbsp;&nbsp;");
						else
							out.print("*&nbsp;");
					}
					out.flush();
				} else {
					if (prerowhaserror) {
						out.print("<br/>->&nbsp;");
					}
					out.print((rownum < 10 ? "0" + rownum : rownum) + "&nbsp;");
					prerowhaserror = false;
				}
			}
		}
		if (out != null)
			outPrintlnSuc(out, "");
		if (out != null)
			outPrintlnSuc(out, "...统计完成;花费：" + (System.currentTimeMillis() - starttime)
					+ "毫秒");

		if (out != null)
			outPrintlnSuc(out, "");
	}

	/**
	 * Skips cells already flagged, including those whose getSql failed in Calc; each remaining
	 * cell runs its own query, and a failure marks only that cell, with the exception message.
	 */
	public void DealRow(Cell[] cr, HashMap iserrorM, int rownum) {
		for (Cell cell : cr) {
			if (cell == null || cell.isIsnocalcell()) {
				continue;
			}
			String sql = "";
			try {
				sql = cell.getSql();
			} catch (CellCalException e) {
				iserrorM.put(rownum, true);
				cell.setError(true);
				cell.setErrorMsg(e.toString());
			}
			if (cell.isError()) {
				continue;
			}
			if (StringUtils.isNotBlank(sql)) {
				List<Map> l = null;
				boolean bok = true;
				try {
					l = (List) celldao.getJdbcTemplate().queryForList(sql);
				} catch (Exception e) {
					bok = false;
					iserrorM.put(rownum, true);
					cell.setError(true);
					cell.setErrorMsg(e.getMessage());
				}
				if (bok) {
					if (l != null) {
						for (Map m : l) {
							double v = m.get("V") == null ? 0 : ((Number) m
									.get("V")).doubleValue();
							int c = m.get("X") == null ? 0 : ((Number) m
									.get("X")).intValue();
							cr[(c - 1)].setValue(v);
						}
					}
				}
			}
		}
	}

	private static String ErrorF = "<FONT  COLOR=\"FF0000\" TITLE=%s>%s</FONT>";

	public static void outPrintlnError(PrintWriter out, String title, String text) {
		// JSON quoting wraps the title in double quotes and escapes inner quotes, so it forms a
		// quoted TITLE attribute.
		out.print(String.format(ErrorF, JSONUtils.quote(title), text));
	}

	public static void outPrintlnSuc(PrintWriter out, String message) {
		// After each green line, a script scrolls the page far down to keep the newest output in
		// view, and the flush sends it to the client at once.
		out.println("<FONT  COLOR=\"669900\">" + message + "</FONT>" + "<br/>");
		out.println("<script type=\"text/javascript\">" + "scroll(0,100000);"
				+ "</script>");
		out.flush();
	}
}
