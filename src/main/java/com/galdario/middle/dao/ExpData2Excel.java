/*
 * Builds Excel fill-in forms and data exports for one report configuration with Apache POI.
 * readTemplate opens the template named after tp and creates the shared cell styles. A
 * writeTemplate variant then lays out the sheets, headers and drop-down checks from the CMBean for
 * tp, and writeData or writeSearchData fills database rows into them before endFlush writes the
 * workbook out. That order is required, because hwb, the styles, checkInstance and cmbean are
 * instance fields that later steps read without checks. Drop-down lists come from dictionary names
 * written into hidden columns and published as named ranges, and rows are read in pages of 2000
 * using SQL built by filling #NAME# placeholders.
 */
package com.galdario.middle.dao;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.model.FlatDictionary;
import com.galdario.dictionary.model.TreeDictionary;
import com.galdario.dictionary.util.DictionaryException;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.middle.bean.BasePro;
import com.galdario.middle.bean.CMBean;
import com.galdario.middle.bean.CSBean;
import com.galdario.middle.bean.CfgBean;
import com.galdario.middle.util.MidCfgInstance;
import com.altedor.util.StringHelper;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.DVConstraint;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.context.ContextLoader;

public class ExpData2Excel extends BaseDao {

	private NumberFormat nFormat = NumberFormat.getNumberInstance();

	/**
	 * Hands BaseDao the RSdataSource data source from ConfigManager. One instance holds a single
	 * workbook with its layout state, and none of that state (f_col_i, bsearch, created names) is
	 * reset by any shown method.
	 */
	public ExpData2Excel() {

		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
		ContextLoader.getCurrentWebApplicationContext();

	}

	/**
	 * Passed to protectSheet by the three sheet layout methods, but only while bprotectSheet is
	 * true.
	 */
	private String password = "CHANGE_ME";

	/**
	 * False by default, so the layout methods leave sheets unprotected unless this flag is changed
	 * in code.
	 */
	private boolean bprotectSheet = false;

	/**
	 * True when readTemplate parsed the template as binary .xls. writeName reads it to choose the
	 * HSSF or XSSF style class.
	 */
	private boolean wb2003 = true;
	private Workbook hwb = null;
	private String tp;

	private String outpath;

	private CellStyle headStyle;
	private CellStyle rowStyle;
	private CellStyle dataStyle;
	private CellStyle defaultStyle;

	/**
	 * Field checks keyed by field code. Filled at the end of readTemplate and looked up by
	 * dealCellStyle.
	 */
	private ExcelCheckInstance checkInstance;

	/**
	 * Must run first: it needs tp set, and it creates hwb, the four styles and checkInstance that
	 * every later method uses. For tp "abc" the file is getConfigurePath() + "ABC.xls".
	 */
	public void readTemplate() throws Exception {
		String path = getConfigurePath();
		String templatepath = path + tp.toUpperCase() + ".xls";
		// 初始化
		try {
			// HSSF is tried first. Any exception falls back to XSSF on the same path, and only
			// when both fail is the path reported together with the second error.
			hwb = new HSSFWorkbook(new FileInputStream(templatepath));
			wb2003 = true;
		} catch (Exception e) {
			try {
				hwb = new XSSFWorkbook(new FileInputStream(templatepath));
				wb2003 = false;
			} catch (Exception e1) {
				throw new Exception(templatepath + ";" + e1.getMessage());
			}
		}

		// Styles are created on hwb because a POI style belongs to the workbook that made it, so
		// they must be rebuilt if hwb is replaced through setHwb. headStyle is for the merged
		// title cell.
		headStyle = hwb.createCellStyle();
		Font headFont = hwb.createFont();
		headFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
		headFont.setFontHeightInPoints((short) 18);
		headStyle.setFont(headFont);
		headStyle.setAlignment(CellStyle.ALIGN_CENTER);
		headStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		headStyle.setLocked(true);
		headStyle.setBorderBottom(CellStyle.BORDER_THIN);
		headStyle.setBorderTop(CellStyle.BORDER_THIN);
		headStyle.setBorderLeft(CellStyle.BORDER_THIN);
		headStyle.setBorderRight(CellStyle.BORDER_THIN);
		headStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		headStyle.setFillForegroundColor(HSSFColor.GREY_80_PERCENT.index);
		headStyle.setWrapText(false);

		// 标题行样式
		rowStyle = hwb.createCellStyle();
		Font rowFont = hwb.createFont();
		rowFont.setBoldweight(Font.BOLDWEIGHT_NORMAL);
		rowFont.setFontHeightInPoints((short) 10);
		rowFont.setFontName("黑体");
		rowStyle.setFont(rowFont);
		rowStyle.setAlignment(CellStyle.ALIGN_CENTER);
		rowStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		rowStyle.setLocked(true);
		rowStyle.setBorderBottom(CellStyle.BORDER_THIN);
		rowStyle.setBorderTop(CellStyle.BORDER_THIN);
		rowStyle.setBorderLeft(CellStyle.BORDER_THIN);
		rowStyle.setBorderRight(CellStyle.BORDER_THIN);
		rowStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		rowStyle.setFillForegroundColor(HSSFColor.GREY_80_PERCENT.index);
		rowStyle.setWrapText(true);

		// 数据单元格样式
		dataStyle = hwb.createCellStyle();
		Font dataFont = hwb.createFont();
		dataFont.setBoldweight(Font.BOLDWEIGHT_NORMAL);
		dataFont.setFontHeightInPoints((short) 10);
		dataFont.setFontName("仿宋_GB2312");
		dataStyle.setFont(dataFont);
		DataFormat format = hwb.createDataFormat();
		// Format "@" stores typed input as text, so codes keep leading zeros. dataStyle and
		// defaultStyle are unlocked so users can still edit them on a protected sheet.
		dataStyle.setDataFormat(format.getFormat("@"));
		dataStyle.setAlignment(CellStyle.ALIGN_CENTER);
		dataStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		dataStyle.setLocked(false);
		dataStyle.setBorderBottom(CellStyle.BORDER_THIN);
		dataStyle.setBorderTop(CellStyle.BORDER_THIN);
		dataStyle.setBorderLeft(CellStyle.BORDER_THIN);
		dataStyle.setBorderRight(CellStyle.BORDER_THIN);
		dataStyle.setWrapText(true);

		defaultStyle = hwb.createCellStyle();
		Font defaultFont = hwb.createFont();
		defaultFont.setBoldweight(Font.BOLDWEIGHT_NORMAL);
		defaultFont.setFontHeightInPoints((short) 10);
		defaultFont.setFontName("仿宋_GB2312");
		defaultStyle.setFont(defaultFont);
		defaultStyle.setDataFormat(format.getFormat("@"));
		defaultStyle.setAlignment(CellStyle.ALIGN_CENTER);
		defaultStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		defaultStyle.setLocked(false);
		defaultStyle.setBorderBottom(CellStyle.BORDER_THIN);
		defaultStyle.setBorderTop(CellStyle.BORDER_THIN);
		defaultStyle.setBorderLeft(CellStyle.BORDER_THIN);
		defaultStyle.setBorderRight(CellStyle.BORDER_THIN);
		defaultStyle.setWrapText(true);

		checkInstance = ExcelCheckInstance.getInstance();
	}

	/**
	 * Absolute reference for a named range: sheet name, column letters, first row, column letters,
	 * last row. For example 'Main'!$T$2:$T$6.
	 */
	private String FNAME = "'%s'!$%s$%d:$%s$%d";
	/**
	 * 1-based column for the next dictionary list in writeName. It starts at 20 (column T) and
	 * moves right by one per new dictionary.
	 */
	private int f_col_i = 20;
	private String firstlablename;
	/**
	 * Set by writeTemplate(int). While true, writeName, setHSSFCellFormula and setHSSFValidation
	 * return at once, so search exports get no drop-downs or formulas.
	 */
	boolean bsearch = false;

	/**
	 * Lays out a single-sheet search export: one chosen sub-table, or the unit list, on sheet 0.
	 * writeSearchData must later be called with the same _sheet.
	 */
	public void writeTemplate(int _sheet) throws IOException,
			DictionaryException {
		bsearch = true;
		Sheet sheet = null;
		Integer p = 0;// 用来获取sheet
		MidCfgInstance.getInstance().getRptCfgByKey(tp);
		// cmbean is read from the map right after getRptCfgByKey. writeSearchData depends on this
		// field being set here.
		cmbean = MidCfgInstance.getInstance().getHm().get(tp);

		// The template's first sheet is dropped and two sheets are created. Index 0 receives the
		// export, and index 1 is renamed to the main label and hidden.
		hwb.removeSheetAt(0);
		sheet = hwb.createSheet();

		sheet = hwb.createSheet();
		sheet = hwb.getSheetAt(1);
		sheet.setDisplayGridlines(false); // 不显示网格线
		sheet.setDisplayGuts(false);
		sheet.setDisplayRowColHeadings(false);
		sheet.setDisplayFormulas(false);

		firstlablename = cmbean.getLablename();
		hwb.setSheetName(1, firstlablename);
		hwb.setSheetHidden(1, true);

		boolean bum = true;
		// 以下遍历子表填充子表信息
		List<CSBean> subl = cmbean.getSubtbs();
		// p numbers the sub-tables from 1, so _sheet 2 selects the second one. A value of 0, or
		// one past the list, matches none.
		for (CSBean csb : subl) {
			p++;
			if (_sheet == p) {
				bum = false;
				sheet = hwb.getSheetAt(0);
				sheet.setDisplayGridlines(false); // 不显示网格线
				sheet.setDisplayGuts(false);
				sheet.setDisplayRowColHeadings(false);
				sheet.setDisplayFormulas(false);
				sheet.setDefaultColumnWidth(1935);
				sheet.setDefaultRowHeightInPoints(25);
				hwb.setSheetName(0, csb.getLablename());
				// append true adds a unit-name column after the configured fields.
				dealSubSheet(0, csb, true);
			}
		}

		// With no matching sub-table, the unit list itself goes on sheet 0.
		if (bum) {
			// 装载单位sheet信息
			sheet = hwb.getSheetAt(0);// Unit
			sheet.setDisplayGridlines(false); // 不显示网格线
			sheet.setDisplayGuts(false);
			sheet.setDisplayRowColHeadings(false);
			sheet.setDisplayFormulas(false);
			sheet.setDefaultColumnWidth(1935);
			sheet.setDefaultRowHeightInPoints(25);
			hwb.setSheetName(0, cmbean.getPurpose()
					.replaceAll("信息录入", " 单位信息"));
			dealUMSheet(0, cmbean, true);
		}

	}

	/**
	 * Lays out the full fill-in form. The template's first sheet becomes the unit form with cells
	 * at configured positions, and each sub-table gets a new sheet appended in list order.
	 * writeData later addresses the sheets by that same order.
	 */
	public void writeTemplate() throws IOException, DictionaryException {

		Sheet sheet = null;
		Integer p = 0;// 用来获取sheet

		MidCfgInstance.getInstance().getRptCfgByKey(tp);
		cmbean = MidCfgInstance.getInstance().getHm().get(tp);

		// 以下先装载单位sheet信息
		sheet = hwb.getSheetAt(p);// Unit
		sheet.setDisplayGridlines(false); // 不显示网格线
		sheet.setDisplayGuts(false);
		sheet.setDisplayRowColHeadings(false);
		sheet.setDisplayFormulas(false);
		// Sheet 0 takes firstlablename, which is also the sheet name inside every named range that
		// writeName builds.
		firstlablename = cmbean.getLablename();

		hwb.setSheetName(p, firstlablename);
		// dealUNSheet reads cmbean and firstlablename, so both are assigned before this call.
		dealUNSheet(p);

		// 以下遍历子表填充子表信息
		List<CSBean> subl = cmbean.getSubtbs();
		for (CSBean csb : subl) {
			p++;
			sheet = hwb.createSheet();
			sheet.setDisplayGridlines(false); // 不显示网格线
			sheet.setDisplayGuts(false);
			sheet.setDisplayRowColHeadings(false);
			sheet.setDisplayFormulas(false);
			sheet.setDefaultColumnWidth(1935);
			sheet.setDefaultRowHeightInPoints(25);
			hwb.setSheetName(p, csb.getLablename());
			dealSubSheet(p, csb);
		}
	}

	/**
	 * Fills sheet 0 from writeTemplate(int) with query results. The same _sheet matching picks the
	 * sub-table, or the unit list when nothing matches.
	 */
	public void writeSearchData(int _sheet, String selv, String radioval,
			String filtersave, boolean brepeatcheck) throws IOException {
		Integer p = 0;// 用来获取sheet

		firstlablename = cmbean.getLablename();
		// Index 1 exists because writeTemplate(int) created it.
		hwb.setSheetName(1, firstlablename);
		BasePro basepro = null;

		boolean bum = true;
		// 以下遍历子表填充子表信息
		List<CSBean> subl = cmbean.getSubtbs();
		for (CSBean csb : subl) {
			p++;
			if (_sheet == p) {
				bum = false;
				int pagesize = 2000;
				// Pages hold up to 2000 rows, and start grows by the rows actually returned, so
				// page two writes from sheet row 2002. The loop ends on the first empty page,
				// which still reaches dealSubData but writes nothing.
				for (int start = 0;;) {
					Object[] _sdata = load_Search_Data(cmbean, csb, start,
							pagesize, selv, radioval, filtersave, brepeatcheck);
					List<Map> sdls = (List<Map>) _sdata[0];
					dealSubData(0, start, sdls, csb, true);
					if (sdls.size() == 0) {
						break;
					}
					start += sdls.size();
				}
			}
		}

		if (bum) {

			// 装载单位sheet信息
			int pagesize = 2000;
			for (int start = 0;;) {
				Object[] _sdata = load_UMSearch_Data(cmbean, start, pagesize,
						selv, radioval, filtersave);
				List<Map> sdls = (List<Map>) _sdata[0];
				dealUMData(0, start, sdls, cmbean, true);
				if (sdls.size() == 0) {
					break;
				}
				start += sdls.size();
			}
		}
	}

	/**
	 * #UNIDSQL# expands to text containing #MTB#. That is why the query methods fill the
	 * conditions first and the table names after.
	 */
	private String loadUMSearchSql = "SELECT #TB#.OUUID,#FILEDS# FROM #TB# #TB# WHERE #UNIDSQL#  #APPENDSQL# ORDER BY #TB#.UNID ASC ";
	private String sizeUMSearchSql = "SELECT COUNT(#TB#.OUUID) FROM #TB# #TB# WHERE #UNIDSQL#  #APPENDSQL# ";

	/**
	 * Returns {rows, total count, start, pagesize} for unit records. The selected units arrive in
	 * selv as a comma-separated list, and radioval picks how they are matched.
	 */
	public Object[] load_UMSearch_Data(CMBean cmbean, int _start,
			int _pagesize, String selv, String radioval, String filtersave) {
		String fd = cmbean.getSFiledSQL();
		String append = "";
		Object[] pa = null;
		String TB = cmbean.getMaintb();
		String MTB = cmbean.getMaintb().toUpperCase();

		// 构建待查询UNID SQL，单引号转义
		String UNIDSQL = "";
		// With radioval "1" and selv "A,B" this yields (#MTB#.UNID LIKE ('A%') OR #MTB#.UNID LIKE
		// ('B%')), which matches the units and every id that starts with theirs. Otherwise the
		// result is #MTB#.UNID IN ('A','B'). Single quotes are doubled first in both forms.
		if ("1".equals(radioval)) { // 子单位及二级以下
			String[] seluns = selv.replace("'", "''").split(",");
			StringBuffer sb = new StringBuffer();
			int i = 0;
			sb.append("(");
			for (String un : seluns) {
				sb.append(i > 0 ? " OR " : "");
				sb.append("#MTB#.UNID LIKE ('" + un + "%')");
				i++;
			}
			sb.append(")");
			UNIDSQL = sb.toString();
		} else {
			UNIDSQL = "#MTB#.UNID IN ('" + selv.replace("'", "''").replaceAll(",", "','") + "')";
		}
		String APPENDSQL = "";
		// filtersave is added verbatim after AND. A blank or null value adds nothing.
		if (StringUtils.isNotBlank(filtersave)) { // 是否有过滤条件
			APPENDSQL = " AND " + filtersave;
		}

		String sql = loadUMSearchSql.replace("#UNIDSQL#", UNIDSQL).replace(
				"#APPENDSQL#", APPENDSQL);
		sql = sql.replace("#FILEDS#", fd).replace("#TB#", TB)
				.replace("#MTB#", MTB);

		String sizesql = sizeUMSearchSql.replace("#UNIDSQL#", UNIDSQL).replace(
				"#APPENDSQL#", APPENDSQL);
		sizesql = sizesql.replace("#FILEDS#", fd).replace("#TB#", TB)
				.replace("#MTB#", MTB);

		// Element 0 is the page of row maps keyed by column name, and element 1 comes from the
		// COUNT query. The callers shown read only element 0.
		List<Map> sdatas = (List) this.getJdbcTemplate().queryForList(
				this.getRangeSql(sql, _start, _pagesize));
		long size = this.getJdbcTemplate().queryForLong(sizesql);
		return new Object[] { sdatas, size, _start, _pagesize };
	}

	private String loadSearchSql = "SELECT #TB#.EUUID,#MTB#.#UNNM# UNNM,#FILEDS# FROM #TB# #TB# LEFT JOIN #MTB# #MTB# ON #TB#.OUUID=#MTB#.OUUID WHERE #UNIDSQL#  #APPENDSQL# #REPEATCHECKSQL# ORDER BY #TB#.UNID ASC,#REPEATORDER# #TB#.RNUM ASC ";
	private String sizeSearchSql = "SELECT COUNT(#TB#.EUUID) FROM #TB# #TB# LEFT JOIN #MTB# #MTB# ON #TB#.OUUID=#MTB#.OUUID WHERE #UNIDSQL#  #APPENDSQL# #REPEATCHECKSQL#";

	/**
	 * Same contract as load_UMSearch_Data, but for sub-table rows. Each row is joined to its unit
	 * record, whose name column comes back under the alias UNNM.
	 */
	public Object[] load_Search_Data(CMBean cmbean, CSBean csbean, int _start,
			int _pagesize, String selv, String radioval, String filtersave,
			boolean brepeatcheck) {
		String fd = csbean.getSFiledSQL();
		String append = "";
		Object[] pa = null;
		String TB = csbean.getTb().toUpperCase();
		String MTB = cmbean.getMaintb().toUpperCase();
		// Qualifies each field with the table, e.g. fields "A,B" on table T1 become "T1.A,T1.B".
		fd = TB + "."
				+ fd.replaceAll(",", "," + TB + ".");
		// The unit-name column is derived from the main table name: the first two characters are
		// dropped and "01" is appended, so XXUNIT gives UNIT01.
		String UNNM = MTB.substring(2).toUpperCase() + "01";
		// 构建待查询UNID SQL，单引号转义
		String UNIDSQL = "";
		if ("1".equals(radioval)) { // 子单位及二级以下
			String[] seluns = selv.replace("'", "''").split(",");
			StringBuffer sb = new StringBuffer();
			int i = 0;
			sb.append("(");
			for (String un : seluns) {
				sb.append(i > 0 ? " OR " : "");
				sb.append("#MTB#.UNID LIKE ('" + un + "%')");
				i++;
			}
			sb.append(")");
			UNIDSQL = sb.toString();
		} else {
			UNIDSQL = "#MTB#.UNID IN ('" + selv.replace("'", "''").replaceAll(",", "','") + "')";
		}
		String APPENDSQL = "";
		if (StringUtils.isNotBlank(filtersave)) { // 是否有过滤条件
			APPENDSQL = " AND " + filtersave;
		}

		String REPEATCHECKSQL = "";
		String REPEATORDER = "";
		// Keeps only rows whose ID-card column value occurs more than once within the same OUUID.
		// It also sorts by that column so the duplicates sit next to each other.
		if (brepeatcheck) {
			// 只保留同一单位内证件号重复的记录
			String Idcard = csbean.getIdcard().toUpperCase();
			REPEATORDER = TB + "." + Idcard + " ASC,";
			REPEATCHECKSQL = " AND  (SELECT COUNT(*) FROM #TB# A WHERE A.#ID#=#TB#.#ID#  AND A.OUUID=#TB#.OUUID)>1 ";
			REPEATCHECKSQL = REPEATCHECKSQL.replaceAll("#ID#", Idcard);
		}

		String sql = loadSearchSql.replace("#UNIDSQL#", UNIDSQL)
				.replace("#APPENDSQL#", APPENDSQL)
				.replace("#REPEATCHECKSQL#", REPEATCHECKSQL)
				.replace("#REPEATORDER#", REPEATORDER);
		sql = sql.replace("#FILEDS#", fd).replace("#TB#", TB)
				.replace("#MTB#", MTB).replace("#UNNM#", UNNM);

		String sizesql = sizeSearchSql.replace("#UNIDSQL#", UNIDSQL)
				.replace("#APPENDSQL#", APPENDSQL)
				.replace("#REPEATCHECKSQL#", REPEATCHECKSQL);
		sizesql = sizesql.replace("#FILEDS#", fd).replace("#TB#", TB)
				.replace("#MTB#", MTB);

		List<Map> sdatas = (List) this.getJdbcTemplate().queryForList(
				this.getRangeSql(sql, _start, _pagesize));
		long size = this.getJdbcTemplate().queryForLong(sizesql);
		return new Object[] { sdatas, size, _start, _pagesize };
	}

	/**
	 * Configuration for the current report type. Only the writeTemplate variants set it, and
	 * writeData, writeSearchData and the deal methods read it.
	 */
	private CMBean cmbean = null;

	/**
	 * Fills the form made by writeTemplate(): unit fields on sheet 0, then each sub-table's rows
	 * on its own sheet.
	 */
	public void writeData() throws IOException {
		Sheet sheet = null;
		Integer p = 0;// 用来获取sheet
		// 以下先装载单位sheet信息
		sheet = hwb.getSheetAt(p);// Unit
		firstlablename = cmbean.getLablename();
		hwb.setSheetName(p, firstlablename);
		BasePro basepro = null;

		// 1.首先读取单位信息
		basepro = new BasePro(unid, rpt, mtp, tp);
		// loadOUUID finds the unit record by unid, rpt and tp. If it finds none, loadMData fails
		// and returns null, and the export keeps only the empty template.
		loadOUUID(basepro);
		Map undata = loadMData(basepro, cmbean);
		if (undata == null) {
			return;
		}
		dealUNData(p, undata);
		// 以下遍历子表填充子表信息
		List<CSBean> subl = cmbean.getSubtbs();
		// p starts at 1 here, which matches the sheet order writeTemplate() created.
		for (CSBean csb : subl) {
			p++;
			int pagesize = 2000;
			for (int start = 0;;) {
				Object[] _sdata = loadSData(basepro, csb, start, pagesize);
				List<Map> sdls = (List<Map>) _sdata[0];
				dealSubData(p, start, sdls, csb);
				if (sdls.size() == 0) {
					break;
				}
				start += sdls.size();
			}
		}
	}

	private String loadSSql = "SELECT EUUID,#FILEDS# FROM #TB# T WHERE T.OUUID=? ORDER BY T.RNUM ASC ";
	private String sizeSSql = "SELECT COUNT(EUUID)  FROM #TB# T WHERE T.OUUID=? ";

	/**
	 * Reads one page of a sub-table's rows for basepro's OUUID in RNUM order. It returns the same
	 * four-element array as the search loaders.
	 */
	public Object[] loadSData(BasePro basepro, CSBean csbean, int _start,
			int _pagesize) {
		String fd = csbean.getSFiledSQL();

		String sql = loadSSql.replace("#FILEDS#", fd).replace("#TB#",
				csbean.getTb().toUpperCase());
		List<Map> sdatas = (List) this.getJdbcTemplate().queryForList(
				this.getRangeSql(sql, _start, _pagesize),
				new String[] { basepro.getOuuid() });
		long size = this.getJdbcTemplate().queryForLong(
				sizeSSql.replace("#TB#", csbean.getTb().toUpperCase()),
				new String[] { basepro.getOuuid() });
		return new Object[] { sdatas, size, _start, _pagesize };
	}

	private String loadOUUIDSql = "SELECT OUUID FROM #MAINTB# T WHERE T.UNID=? AND T.RPT=? AND T.TP=?";

	/**
	 * The configuration is picked by basepro.getMdcfg(). Any query failure, including no row or
	 * several rows, is swallowed and leaves ouuid as it was.
	 */
	public void loadOUUID(BasePro basepro) {
		// 装填单位的OUUID
		CMBean cmbean = MidCfgInstance.getInstance().getHm()
				.get(basepro.getMdcfg());
		String _sql = loadOUUIDSql.replaceAll("#MAINTB#", cmbean.getMaintb()
				.toUpperCase());
		try {
			String ouuid = this.getJdbcTemplate().queryForObject(
					_sql,
					new String[] { basepro.getUnid(), basepro.getRpt(),
							basepro.getTp() }, String.class);
			basepro.setOuuid(ouuid);
		} catch (Exception e) {
		}
	}

	private String loadUNSql = "SELECT OUUID,#FILEDS#  FROM #MAINTB# T WHERE T.OUUID=?";

	/**
	 * Returns the unit row as a column-keyed map. It returns null when the query fails or does not
	 * give exactly one row, as Spring's queryForMap requires.
	 */
	public Map loadMData(BasePro basepro, CMBean cmbean) {
		String fd = cmbean.getMFiledSQL();
		String sql = loadUNSql.replace("#FILEDS#", fd).replace("#MAINTB#",
				cmbean.getMaintb().toUpperCase());
		try {
			return this.getJdbcTemplate().queryForMap(sql,
					new String[] { basepro.getOuuid() });
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes unit values into the positioned cells. The rows must already exist, which dealUNSheet
	 * ensures in writeTemplate().
	 */
	public void dealUNData(Integer p, Map undata) throws IOException {
		Sheet sheet = hwb.getSheetAt(p);

		List<CfgBean> fileds = cmbean.getFileds();
		Map<String, String> code2RCM = cmbean.code2RCM;// code和行列的映射

		for (CfgBean cfg : fileds) {
			String code = cfg.getCode();
			String pos = code2RCM.get(code);
			if (StringUtils.isBlank(pos)) {
				continue;
			}

			// A position such as "X_3_5" gives 1-based column 3 and row 5, which is cell index 2
			// on row index 4. Fields without a position are skipped.
			String[] _pos = pos.split("_");
			int rowi = Integer.parseInt(_pos[2]);
			int coli = Integer.parseInt(_pos[1]);

			Row row = sheet.getRow(rowi - 1);
			// The upper-cased code maps to the result column key used in undata.
			String C_C = code2RCM.get(code.toUpperCase());
			setV2Sheet(p, row, rowi, coli, undata.get(C_C), cfg);
		}
	}

	/**
	 * Writes one sheet row per map, with columns in the order of the configured fields.
	 */
	public void dealUMData(Integer p, int start, List<Map> sdls, CMBean cm,
			boolean append) throws IOException {
		List<CfgBean> fileds = cm.getFileds();

		Sheet sheet = hwb.getSheetAt(p);

		Row row = null;

		int startri = start;
		for (Map data : sdls) {
			// Data starts at sheet row 2, below the title and header rows, so the i-th map of a
			// page lands on row start + i + 2.
			row = sheet.getRow(startri + 2);
			if (row == null) {
				row = sheet.createRow(startri + 2);
			}
			row.setHeightInPoints(25);
			int fcol = 0;
			for (CfgBean cfg : fileds) {
				String code = cfg.getCode();
				String C_C = cm.code2CM.get(code.toUpperCase());
				setV2Sheet(p, row, (startri + 2 + 1), fcol + 1,
						data.get(C_C), cfg);
				fcol++;
			}

			startri++;
		}
	}

	public void dealSubData(Integer p, int start, List<Map> sdls, CSBean csb)
			throws IOException {
		dealSubData(p, start, sdls, csb, false);
	}

	/**
	 * Writes sub-table rows the same way as dealUMData. When append is true it also writes the
	 * joined unit name in the column right after the last field.
	 */
	public void dealSubData(Integer p, int start, List<Map> sdls, CSBean csb,
			boolean append) throws IOException {
		List<CfgBean> fileds = csb.getFileds();

		Sheet sheet = hwb.getSheetAt(p);

		Row row = null;
		Cell cell = null;
		int startri = start;
		for (Map data : sdls) {
			row = sheet.getRow(startri + 2);
			if (row == null) {
				row = sheet.createRow(startri + 2);
			}
			row.setHeightInPoints(25);
			int fcol = 0;

			for (CfgBean cfg : fileds) {
				String code = cfg.getCode();
				String C_C = csb.code2CM.get(code.toUpperCase());
				setV2Sheet(p, row, (startri + 2 + 1), fcol + 1,
						data.get(C_C), cfg);

				fcol++;
			}
			// fcol now equals the number of fields, which is the column dealSubSheet titled for
			// the unit name.
			if (append) {
				cell = row.getCell(fcol);
				if (cell == null) {
					cell = row.createCell(fcol);
				}
				// dataStyle is set explicitly on sheets after index 0 only.
				if (p > 0) {
					cell.setCellStyle(dataStyle);
				}
				cell.setCellType(Cell.CELL_TYPE_STRING);
				Object v = data.get("UNNM");
				cell.setCellValue(v == null ? "" : v.toString());
			}
			startri++;
		}
	}

	/**
	 * Dates are written as text holding the year and month joined by a dot.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy.MM");

	/**
	 * Writes one value as text or a number according to the field's form type. coli is 1-based,
	 * and an existing cell is reused. Unknown form types get only the style.
	 */
	public void setV2Sheet(Integer p, Row row, int rowi, int coli, Object v,
			CfgBean cfg) throws IOException {
		Sheet sheet = hwb.getSheetAt(p);

		Cell cell = row.getCell(coli - 1);
		if (cell == null) {
			cell = row.createCell(coli - 1);
		}
		if (p > 0) {
			cell.setCellStyle(dataStyle);
		}

		String ft = cfg.getFormtype();
		if ("NUMBER".equals(ft)) {
			cell.setCellType(Cell.CELL_TYPE_STRING);
			if (v == null) {
				cell.setCellValue("");
			} else {
				// A scale of 0 parses a long and any other scale a double. If parsing fails, e.g.
				// "12.5" with scale 0, the cell keeps its earlier value.
				if (cfg.getTagscale() == 0) {
					long il = 0l;
					try {
						il = Long.parseLong(v.toString());
						cell.setCellValue(il);
					} catch (NumberFormatException e) {
					}
				} else {
					double d = 0.0;
					try {
						d = Double.parseDouble(v.toString());
						cell.setCellValue(d);
					} catch (NumberFormatException e) {
					}
				}
			}

		} else if ("TEXT".equals(ft) || "TEXTAREA".equals(ft)) {
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(v == null ? "" : v.toString());
		} else if ("IDCARD".equals(ft)) {
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(v == null ? "" : v.toString());
		} else if ("DATE".equals(ft)) {
			cell.setCellType(Cell.CELL_TYPE_STRING);
			if (v == null) {
				cell.setCellValue("");
			} else {
				String _v = "";
				// java.sql.Date and Timestamp are converted explicitly. Any other value must be a
				// java.util.Date, or the cast throws.
				if (v instanceof java.sql.Date) {
					_v = dateFormat.format(new java.util.Date(
							((java.sql.Date) v).getTime()));
				} else if (v instanceof java.sql.Timestamp) {
					_v = dateFormat.format(new java.util.Date(
							((java.sql.Timestamp) v).getTime()));
				} else {
					_v = dateFormat.format((java.util.Date) v);
				}
				cell.setCellValue(_v);
			}
		} else if ("SELECT".equals(ft) || "TREE".equals(ft)) {
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(v == null ? "" : v.toString());
			String code = cfg.getCode();
			// Comma-separated codes are replaced by dictionary names and joined again. For "01,02"
			// where only 01 is known, the result is "name1," because an unknown code becomes
			// empty.
			if (v != null && !StringUtils.isBlank((String) v)) {
				BaseDictionary basedic = (BaseDictionary) DictionaryInstanse
						.getInstance().getDictionaryIndex()
						.get(cfg.getAboutcode());
				String _v = null;
				String _vs = (String) v;
				String[] vs = _vs.split(",");
				String[] names = new String[vs.length];
				int i = 0;
				for (String s : vs) {
					_v = s;
					String nv = basedic.getName(_v);
					names[i] = (nv == null ? "" : nv);
					i++;
				}
				cell.setCellValue(StringHelper.join(",", names));
			} else {
				cell.setCellValue("");
			}
		}

	}

	/**
	 * How far validations and formulas reach below a column's first data row when they are not
	 * applied to a single cell.
	 */
	private int maxline = 60000;

	/**
	 * Sets up the input rule for one field cell. A check configured for the field code takes
	 * priority and returns early; otherwise the form type decides. single limits the rule to that
	 * cell, while false covers rowi through rowi + maxline; with rowi 3 that is 0-based rows 2 to
	 * 60002.
	 */
	public void dealCellStyle(Integer p, Row row, int rowi, int coli,
			CfgBean cfg, boolean single) throws IOException,
			DictionaryException {
		Sheet sheet = hwb.getSheetAt(p);

		Cell cell = row.getCell(coli - 1);
		if (cell == null) {
			cell = row.createCell(coli - 1);
		}
		String ft = cfg.getFormtype();
		CheckBean ckb = checkInstance.getCheckmap().get(
				cfg.getCode());
		// Every dictionary the check refers to is published as a name first. This matters because
		// the formula and validation text can refer to those names.
		if (ckb != null) {
			String _abouts = cfg.getAboutcode();
			writeName(_abouts);
			if (StringUtils.isNotBlank(cfg.getRelaaboutcode())) {
				_abouts = cfg.getRelaaboutcode();
			}
			// A non-blank related list replaces aboutcode here. Blank entries in the comma list
			// are skipped, and the others are upper-cased.
			String[] aboutcodes = _abouts.split(",");
			for (String aboutcode : aboutcodes) {
				if (StringUtils.isNotBlank(aboutcode.trim())) {
					writeName(aboutcode.trim().toUpperCase());
				}
			}
			if (StringUtils.isNotBlank(ckb.getFuc())) {

				if (single) {
					sheet = setHSSFCellFormula(sheet, ckb.getFuc(), rowi - 1,
							rowi - 1, coli - 1);
				} else {
					sheet = setHSSFCellFormula(sheet, ckb.getFuc(), rowi - 1,
							rowi + maxline - 1, coli - 1);
				}
			}
			if (StringUtils.isNotBlank(ckb.getValid())) {
				// Order is prompt title, prompt text, error title, error text. Each one falls back
				// to the field name or a fixed message when the check leaves it blank.
				String[] tips = new String[] {
						StringUtils.isNotBlank(ckb.getTip()) ? ckb.getTip()
								: cfg.getName(),
						StringUtils.isNotBlank(ckb.getTipct()) ? ckb.getTipct()
								: "请使用下拉方式选择合适的值!",
						StringUtils.isNotBlank(ckb.getError()) ? ckb.getError()
								: cfg.getName(),
						StringUtils.isNotBlank(ckb.getErrorct()) ? ckb
								.getErrorct() : "请下拉选择合适的值,Backspace键清除!" };
				if (single) {
					sheet = setHSSFValidation(sheet, ckb.getValid(), rowi - 1,
							rowi - 1, coli - 1, coli - 1, tips);
				} else {
					sheet = setHSSFValidation(sheet, ckb.getValid(), rowi - 1,
							rowi + maxline - 1, coli - 1, coli - 1, tips);
				}
			}
			return;
		}

		// SELECT and TREE fields get a drop-down backed by the named range of their dictionary.
		// The other types only get a cell type.
		if ("NUMBER".equals(ft)) {
			cell.setCellType(Cell.CELL_TYPE_NUMERIC);
		} else if ("TEXT".equals(ft) || "TEXTAREA".equals(ft)) {
			cell.setCellType(Cell.CELL_TYPE_STRING);
		} else if ("IDCARD".equals(ft)) {
			cell.setCellType(Cell.CELL_TYPE_STRING);
		} else if ("DATE".equals(ft)) {
			cell.setCellType(Cell.CELL_TYPE_STRING);
		} else if ("SELECT".equals(ft) || "TREE".equals(ft)) {
			String aboutcode = cfg.getAboutcode();
			writeName(aboutcode);
			String[] tips = new String[] { cfg.getName(), "请使用下拉方式选择合适的值!",
					cfg.getName(), "请下拉选择合适的值,Backspace键清除!" };
			if (single) {
				sheet = setHSSFValidation(sheet, cfg.getAboutcode(), rowi - 1,
						rowi - 1, coli - 1, coli - 1, tips);
			} else {
				sheet = setHSSFValidation(sheet, cfg.getAboutcode(), rowi - 1,
						rowi + maxline - 1, coli - 1, coli - 1, tips);
			}

		}
	}

	/**
	 * Writes the formula into the column for rows firstRow to endRow, creating rows and cells as
	 * needed. It returns null without writing when bsearch is set.
	 */
	private Sheet setHSSFCellFormula(Sheet sheet, String func, int firstRow,
			int endRow, int firstCol) {
		if (this.bsearch) {
			return null;
		}
		int ri = firstRow;
		Row row = null;
		Cell cell = null;
		while (ri <= endRow) {
			row = sheet.getRow(ri);
			if (row == null) {
				row = sheet.createRow(ri);
			}
			cell = row.getCell(firstCol);
			if (cell == null) {
				cell = row.createCell(firstCol);
			}
			// #ROW# becomes the 1-based row, so "A#ROW#*2" on row index 2 is written as "A3*2".
			cell.setCellFormula(func.replaceAll("#ROW#",
					Integer.toString(ri + 1)));
			ri++;
		}
		return sheet;
	}

	/**
	 * Walks the tree depth-first from id. An inner node adds "" and then its children, while a
	 * leaf adds its name: a node X with leaves a and b, followed by a leaf Y, gives "", a, b, Y.
	 */
	public void LoadChild(String id, TreeDictionary tree, List childList)
			throws DictionaryException {

		String[] ids = tree.childIds(id);
		if (ids.length > 0) {
			for (int j = 0; j < ids.length; j++) {
				String childid = ids[j];
				String childname = tree.getName(childid);
				String[] idsT = tree.childIds(childid);
				if (idsT.length > 0) {
					// 节点不录入名称
					childList.add("");
				} else {
					childList.add(childname);
				}
				if (idsT.length > 0) {
					LoadChild(childid, tree, childList);
				}
			}
		}
	}

	private HSSFCellStyle stylehRow = null;
	private XSSFCellStyle stylexRow = null;

	/**
	 * Writes a dictionary's names into a new hidden column on sheet 0 and publishes them as a
	 * workbook name equal to dicname, which list validations refer to.
	 */
	public void writeName(String dicname) throws IOException,
			DictionaryException {
		Row row = null;
		Cell cell = null;

		if (this.bsearch) {
			return;
		}

		// An existing name means the dictionary was already written, so fields that share it also
		// share one column.
		Name name = hwb.getName(dicname);

		if (name != null) {
			return;
		}

		Sheet sheet = hwb.getSheetAt(bsearch ? 1 : 0);

		int fcol = f_col_i;

		f_col_i++;

		String[] names = null;
		Object dict = DictionaryInstanse.getInstance().getDictionaryIndex()
				.get(dicname);
		// The dictionary must be flat or tree, because names stays null otherwise and the loop
		// below needs it.
		if (dict instanceof FlatDictionary) {
			FlatDictionary flat = (FlatDictionary) dict;

			String[] ids = flat.ids();
			names = new String[ids.length];

			for (int i = 0; i < ids.length; i++) {
				names[i] = flat.getName(ids[i]);
			}
		} else if (dict instanceof TreeDictionary) {
			TreeDictionary t = (TreeDictionary) dict;

			List<String> lst = new ArrayList<String>();
			LoadChild("BK_ROOT", t, lst);
			names = new String[lst.size()];
			names = lst.toArray(names);
		}
		int startrow = 0;
		// Names fill rows 1 downward, and row 0 holds the dictionary code.
		for (int ri = 0; ri < names.length; ri++) {
			row = sheet.getRow(ri + startrow + 1);
			if (row == null) {
				row = sheet.createRow(ri + startrow + 1);
			}
			if (row == null) {
				System.out.println();
			}
			cell = row.getCell(fcol - 1);
			if (cell == null) {
				cell = row.createCell(fcol - 1);
			}
			if (cell == null) {
				System.out.println();
			}
			cell.setCellValue(names[ri]);
		}

		row = sheet.getRow(startrow);
		if (row == null) {
			row = sheet.createRow(startrow);
		}
		cell = row.getCell(fcol - 1);
		if (cell == null) {
			cell = row.createCell(fcol - 1);
		}

		cell.setCellValue(dicname);
		// A new yellow fill style is made per dictionary. The class is cast according to the
		// format readTemplate detected.
		if (wb2003) {
			stylehRow = (HSSFCellStyle) hwb.createCellStyle();
			// 设置单元格前景颜色
			stylehRow.setFillForegroundColor(HSSFColor.YELLOW.index);
			// 设置图案样式
			stylehRow.setFillPattern(CellStyle.SOLID_FOREGROUND);
		} else {
			stylexRow = (XSSFCellStyle) hwb.createCellStyle();
			// 设置单元格前景颜色
			stylexRow.setFillForegroundColor(HSSFColor.YELLOW.index);
			// 设置图案样式
			stylexRow.setFillPattern(CellStyle.SOLID_FOREGROUND);
		}
		cell.setCellStyle(wb2003 ? stylehRow : stylexRow);

		name = hwb.createName();
		name.setNameName(dicname);

		// With fcol 20 and 5 names this gives 'label'!$T$2:$T$6, covering exactly the 1-based rows
		// the names were written to.
		String cname = ColINT2STR(fcol);
		String fname = String.format(this.FNAME, firstlablename, cname, 2,
				cname, names.length + 1);
		name.setRefersToFormula(fname);

		sheet.setColumnHidden(fcol - 1, true);
	}

	/**
	 * Lays out a unit-list sheet: merged title in row 0, field headers in row 1, and per-column
	 * validation from row 2 down.
	 */
	public void dealUMSheet(Integer p, CMBean cm, boolean append)
			throws IOException, DictionaryException {
		List<CfgBean> fileds = cm.getFileds();

		Row row = null;
		Cell cell = null;

		Sheet sheet = hwb.getSheetAt(p);

		row = sheet.createRow(0);
		row.setHeightInPoints(45);
		int colsize = fileds.size();
		// Spans columns 0 to colsize when append is true, one wider than the fields, otherwise 0
		// to colsize - 1.
		sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, append ? colsize
				: (colsize - 1)));
		cell = row.getCell(0);
		if (cell == null) {
			cell = row.createCell(0);
		}
		cell.setCellValue(cm.getPurpose().replaceAll("信息录入", " 单位信息"));
		cell.setCellStyle(headStyle);

		row = sheet.getRow(1);
		if (row == null) {
			row = sheet.createRow(1);
		}
		int fcol = 0;
		for (CfgBean cfg : fileds) {
			sheet.setDefaultColumnStyle(fcol, defaultStyle);
			fcol++;
		}
		fcol = 0;
		Row _row = sheet.getRow(2);
		if (_row == null) {
			_row = sheet.createRow(2);
		}
		_row.setHeightInPoints(25);
		for (CfgBean cfg : fileds) {
			cell = row.getCell(fcol);
			if (cell == null) {
				cell = row.createCell(fcol);
			}
			cell.setCellValue(cfg.getName());
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellStyle(rowStyle);

			// gridwidth 100 gives 3870. POI widths are in 1/256 of a character, so anything from
			// 256 * 255 upward is capped to that 255-character maximum.
			int columnWidth = (int) (38.7 * cfg.getGridwidth());
			sheet.setColumnWidth(fcol, columnWidth >= 256 * 255 ? 256 * 255
					: columnWidth);

			// Row 2 (1-based 3) is the first data row, and rules reach maxline rows below it.
			dealCellStyle(p, _row, 3, fcol + 1, cfg, false);

			fcol++;
		}
		// Freezes the first two columns and the title and header rows.
		sheet.createFreezePane(2, 2);// 冻结前2列和前2行
		if (bprotectSheet) {
			sheet.protectSheet(password);
		}
	}

	public void dealSubSheet(Integer p, CSBean csb) throws IOException,
			DictionaryException {
		dealSubSheet(p, csb, false);
	}

	/**
	 * Same layout as dealUMSheet for a sub-table, titled with the sub-table purpose. With append
	 * it adds a header column for the unit name.
	 */
	public void dealSubSheet(Integer p, CSBean csb, boolean append)
			throws IOException, DictionaryException {

		List<CfgBean> fileds = csb.getFileds();

		Row row = null;
		Cell cell = null;

		Sheet sheet = hwb.getSheetAt(p);

		row = sheet.createRow(0);
		row.setHeightInPoints(45);
		int colsize = fileds.size();
		sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, append ? colsize
				: (colsize - 1)));
		cell = row.getCell(0);
		if (cell == null) {
			cell = row.createCell(0);
		}
		cell.setCellValue(csb.getPurpose());
		cell.setCellStyle(headStyle);

		row = sheet.getRow(1);
		if (row == null) {
			row = sheet.createRow(1);
		}
		int fcol = 0;
		for (CfgBean cfg : fileds) {
			sheet.setDefaultColumnStyle(fcol, defaultStyle);
			fcol++;
		}
		fcol = 0;
		Row _row = sheet.getRow(2);
		if (_row == null) {
			_row = sheet.createRow(2);
		}

		_row.setHeightInPoints(25);
		for (CfgBean cfg : fileds) {
			cell = row.getCell(fcol);
			if (cell == null) {
				cell = row.createCell(fcol);
			}

			cell.setCellValue(cfg.getName());
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellStyle(rowStyle);
			int columnWidth = (int) (38.7 * cfg.getGridwidth());
			sheet.setColumnWidth(fcol, columnWidth >= 256 * 255 ? 256 * 255
					: columnWidth);

			dealCellStyle(p, _row, 3, fcol + 1, cfg, false);

			fcol++;
		}
		// The extra column sits at index fields.size(), which is where dealSubData writes UNNM.
		if (append) {
			sheet.setDefaultColumnStyle(fcol, defaultStyle);
			cell = row.getCell(fcol);
			if (cell == null) {
				cell = row.createCell(fcol);
			}

			cell.setCellValue("单位");
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellStyle(rowStyle);
			sheet.setColumnWidth(fcol, 6500);
		}
		sheet.createFreezePane(2, 2);// 冻结前2列和前2行
		if (bprotectSheet) {
			sheet.protectSheet(password);
		}
	}

	/**
	 * Prepares the positioned unit form: it ensures each positioned cell exists and gives it a
	 * single-cell rule. Then, on sheet 0, it writes the version number.
	 */
	public void dealUNSheet(Integer p) throws IOException, DictionaryException {
		Sheet sheet = hwb.getSheetAt(p);

		List<CfgBean> fileds = cmbean.getFileds();

		Map<String, String> code2RCM = cmbean.code2RCM;// code和行列的映射
		Row row = null;
		Cell cell = null;
		for (CfgBean cfg : fileds) {
			String code = cfg.getCode();
			String pos = code2RCM.get(code);
			if (StringUtils.isBlank(pos)) {
				continue;
			}
			String[] _pos = pos.split("_");
			int rowi = Integer.parseInt(_pos[2]);
			int coli = Integer.parseInt(_pos[1]);

			row = sheet.getRow(rowi - 1);

			if (row == null) {
				row = sheet.createRow(rowi - 1);
			}
			cell = row.getCell(coli - 1);
			if (cell == null) {
				cell = row.createCell(coli - 1);
			}

			dealCellStyle(p, row, rowi, coli, cfg, true);

		}
		// VERSION_POS holds a 1-based [row, column] pair, so [2, 5] puts VERSION_NUM in cell E2.
		if (p == 0) {
			JSONObject jo = cmbean.getMcf();
			JSONArray jao = (JSONArray) jo.get("VERSION_POS");
			String jonum = (String) jo.get("VERSION_NUM");

			int x = (Integer) jao.get(1);
			int y = (Integer) jao.get(0);
			Row urow = sheet.getRow(y - 1);
			if (urow == null) {
				urow = sheet.createRow(y - 1);
			}
			Cell ucell = urow.getCell(x - 1);
			if (ucell == null) {
				ucell = urow.createCell(x - 1);
			}
			ucell.getCellStyle().setLocked(true);
			ucell.setCellValue(jonum);
		}
		if (bprotectSheet) {
			sheet.protectSheet(password);
		}
	}

	public boolean bzip = false;

	/**
	 * Writes the whole workbook into out and flushes it. Closing the stream is left to the caller.
	 */
	public void endFlush(OutputStream out) throws IOException {
		hwb.write(out);
		if (bzip) {
			out.flush();
		} else {
			out.flush();
		}
	}

	/**
	 * Template folder under the classpath root, taken from the URL file path of the root resource.
	 */
	public String getConfigurePath() {
		String path = this.getClass().getResource("/").getFile();
		path = path + "/com/galdario/middle/template/";
		return path;
	}

	/**
	 * Adds a drop-down whose list is the workbook name given, over the cell range given. It
	 * returns null without changes while bsearch is set.
	 */
	public Sheet setHSSFValidation(Sheet sheet, String name, int firstRow,
			int endRow, int firstCol, int endCol, String[] tips) {
		if (this.bsearch) {
			return null;
		}
		// 创建约束
		DVConstraint constraint = DVConstraint.createFormulaListConstraint(name);
		// 设置作用区域
		CellRangeAddressList regions = new CellRangeAddressList(firstRow,
				endRow, firstCol, endCol);
		// 设置验证
		HSSFDataValidation data_validation_list = new HSSFDataValidation(
				regions, constraint);
		// tips must hold four entries: prompt title, prompt text, error title, error text.
		data_validation_list.createPromptBox(tips[0], tips[1]);
		data_validation_list.createErrorBox(tips[2], tips[3]);
		sheet.addValidationData(data_validation_list);
		return sheet;

	}

	/**
	 * Adds a drop-down with the given fixed values and no prompt or error box.
	 */
	public static Sheet setHSSFValidation(Sheet sheet, String[] textlist,
			int firstRow, int endRow, int firstCol, int endCol) {
		// 创建约束
		DVConstraint constraint = DVConstraint
				.createExplicitListConstraint(textlist);
		// 设置作用区域
		CellRangeAddressList regions = new CellRangeAddressList(firstRow,
				endRow, firstCol, endCol);
		// 设置验证
		HSSFDataValidation data_validation_list = new HSSFDataValidation(
				regions, constraint);
		sheet.addValidationData(data_validation_list);
		return sheet;
	}

	/**
	 * Returns the sheet unchanged; none of the prompt arguments are applied.
	 */
	public static Sheet setHSSFPrompt(Sheet sheet, String promptTitle,
			String promptContent, int firstRow, int endRow, int firstCol,
			int endCol) {
		return sheet;
	}

	/**
	 * Reads the first length letters as base 26 with A = 1, so ("AB", 2) gives 1 * 26 + 2 = 28.
	 * Only upper-case letters give meaningful results.
	 */
	public static int ColSTR2INT(String colStr, int length) {
		int num = 0;
		int result = 0;
		for (int i = 0; i < length; i++) {
			char ch = colStr.charAt(length - i - 1);
			num = (ch - 'A' + 1);
			num *= Math.pow(26, i);
			result += num;
		}
		return result;
	}

	/**
	 * 数字转换为EXCEL的列标
	 */
	public static String ColINT2STR(int columnIndex) {
		// Columns are 1-based, so zero or a negative index has no label.
		if (columnIndex <= 0) {
			return null;
		}
		// Bijective base 26: 28 becomes 27, giving 'B' with 1 left, then the decrement gives 'A',
		// so the result is "AB". 26 gives "Z", and 20 gives "T".
		String columnStr = "";
		columnIndex--;
		do {
			if (columnStr.length() > 0) {
				columnIndex--;
			}
			columnStr = ((char) (columnIndex % 26 + (int) 'A')) + columnStr;
			columnIndex = ((columnIndex - columnIndex % 26) / 26);
		} while (columnIndex > 0);
		return columnStr;
	}

	/**
	 * Formats 0.621 with a pattern of digital decimals. With digital 0 the pattern is "#" and the
	 * output is "1"; with 2 it would be "#0.00".
	 */
	public static void main(String[] args) throws Exception {
		int digital = 0;
		String fs = (digital > 0 ? "#0." : "#");
		for (int i = 0; i < digital; i++) {
			fs += "0";
		}
		DecimalFormat zdecimalFormat = new DecimalFormat(fs);

		System.out.println(zdecimalFormat.format(0.621));
	}

	public boolean isWb2003() {
		return wb2003;
	}

	public void setWb2003(boolean wb2003) {
		this.wb2003 = wb2003;
	}

	public Workbook getHwb() {
		return hwb;
	}

	public void setHwb(Workbook hwb) {
		this.hwb = hwb;
	}

	public String getTp() {
		return tp;
	}

	/**
	 * Report type key. It picks the template file in readTemplate and the configuration in the
	 * writeTemplate variants, so it must be set before either.
	 */
	public void setTp(String tp) {
		this.tp = tp;
	}

	public String getOutpath() {
		return outpath;
	}

	public void setOutpath(String outpath) {
		this.outpath = outpath;
	}

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getRpt() {
		return rpt;
	}

	public void setRpt(String rpt) {
		this.rpt = rpt;
	}

	public String getMtp() {
		return mtp;
	}

	public void setMtp(String mtp) {
		this.mtp = mtp;
	}

	/**
	 * Unit id, report and a type value that writeData packs into the BasePro used to find the unit
	 * record.
	 */
	private String unid;
	private String rpt;
	private String mtp;

	public boolean isBzip() {
		return bzip;
	}

	public void setBzip(boolean bzip) {
		this.bzip = bzip;
	}
}
