/*
 * Reads, saves, searches and imports report data kept as a main table plus ordered sub tables for
 * each configuration key; a report id maps to keys joined by "_", and each key maps to a CMBean
 * holding its CSBean sub tables. Methods walk the keys with a counter p that numbers each main
 * table and then its sub tables, and p builds the JSON block keys that load methods emit and save
 * methods read back. Writes share one Spring transaction per request and call preCal before
 * commit. Workbook import fills the same block structure from the sheet at index p and keeps its
 * workbook and error state in instance fields.
 */
package com.galdario.middle.dao;

import bsh.EvalError;

import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.dbutil.UUID;
import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.middle.bean.BasePro;
import com.galdario.middle.bean.CMBean;
import com.galdario.middle.bean.CSBean;
import com.galdario.middle.bean.CfgBean;
import com.galdario.middle.bean.NullFilterImp;
import com.galdario.middle.util.MidCfgInstance;
import com.galdario.passport.UserSession;
import com.galdario.util.SqlConvertUtil;
import com.altedor.software.tool.JGlobals;
import com.altedor.util.StringHelper;
import com.altedor.util.WebParamUtil;
import com.lantaria.util.CheckIdCard;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.JSONUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.web.context.ContextLoader;

/**
 * Statements run through the JdbcTemplate inherited from BaseDao on the RSdataSource data source.
 * Besides the formatter and the transaction manager, an instance holds workbook import state
 * (workbook, evaluator, styles, readExcelOk, errorcellnum, tabs, loginuser) that saveExcelDataToDB
 * sets and that readExcelData and the cell readers update; the code here only ever sets
 * readExcelOk to false and only increments errorcellnum.
 */
public class MidDao extends BaseDao {
	/**
	 * Formats numeric cell values as plain text for the workbook readers. The constructor turns
	 * off grouping and lifts the default limit of three fraction digits, so 1234.5678 reads as
	 * "1234.5678" instead of "1,234.568".
	 */
	private NumberFormat nFormat = NumberFormat.getNumberInstance();
	/**
	 * Fetched once from the web application context and used by clearData, saveSearchData,
	 * saveData and saveExcelDataToDB to start, commit and roll back their transactions.
	 */
	private PlatformTransactionManager transactionManager;

	public MidDao() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
		// ContextLoader returns null when no web application context is loaded, so the bean lookup
		// below needs the object to be built inside a running web application.
		ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
		this.transactionManager = ((PlatformTransactionManager) ctx.getBean("transactionManager"));
		this.nFormat.setGroupingUsed(false);
		this.nFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
	}

	public PlatformTransactionManager getTransactionManager() {
		return this.transactionManager;
	}

	/**
	 * Opens a gap in one sub table by adding line to the RNUM of every row at or after insertline
	 * for the unit's main record. The sub table is chosen by cs using the saveData numbering:
	 * inside each key p is bumped once for the main table, then each sub table takes the next
	 * value. Example with one key and sub tables A and B: A is 1 and B is 2, so cs=2,
	 * insertline=5, line=3 moves B's rows 5 and 6 to 8 and 9. It returns true in every case.
	 */
	public boolean insertRow(HttpServletRequest request) throws ParseException {

		String rpt = request.getParameter(BasePro.S_RPT);
		String unid = request.getParameter(BasePro.S_UNID);
        String mtp = request.getParameter(BasePro.S_TP);
		String rptid = request.getParameter("RPTID");

		// getKeys turns the report id into the configuration keys joined by "_", which are split
		// into cfgs below.
		String mdcfg = MidCfgInstance.getInstance().getKeys(rptid);

		// These three parameters must be present and numeric; parseInt throws
		// NumberFormatException otherwise, before any SQL runs.
		int cs = Integer.parseInt(request.getParameter("cs"));
		int insertline = Integer.parseInt(request.getParameter("insertline"));
		int line = Integer.parseInt(request.getParameter("line"));

		String[] cfgs = mdcfg.split("_");
		Integer p = Integer.valueOf(0);

		Map datas = new HashMap();
		String uuid = null;

		for (String cfg : cfgs) {
			BasePro basepro = null;

			basepro = new BasePro(unid, rpt, mtp, cfg);

			// Sets the main record's OUUID when a row with this UNID, RPT and TP exists; otherwise
			// getOuuid returns whatever BasePro was built with.
			loadOUUID(basepro);

			// No main record means there are no sub rows to shift, so the method ends here without
			// looking at later keys.
			if (StringUtils.isBlank(basepro.getOuuid())) {
				return true;
			}

			CMBean cmbean = MidCfgInstance.getInstance().getHm().get(basepro.getMdcfg());

			p = Integer.valueOf(p.intValue() + 1);

			List<CSBean> subl = cmbean.getSubtbs();

			for (CSBean csb : subl) {

				// Non-matching sub tables only advance the counter; the first match runs the shift
				// and returns, so at most one table is changed.
				if (cs != p.intValue()) {
					p = Integer.valueOf(p.intValue() + 1);
				} else {
					// #TB# is swapped for the sub table name because a table name cannot be a bind
					// parameter; the three values bind in order: shift amount, OUUID, first row
					// number to move.
					String updatesql = "UPDATE #TB# T SET T.RNUM =T.RNUM+?  WHERE T.OUUID=? AND T.RNUM>=?";
					getJdbcTemplate().update(updatesql.replaceAll("#TB#", csb.getTb()),
							new Object[] { Integer.valueOf(line), basepro.getOuuid(), Integer.valueOf(insertline) });

					return true;
				}
			}
		}

		return true;
	}

	/**
	 * Deletes every row of the one sub table whose position equals the sheet parameter for the
	 * unit's main record, inside a transaction, and answers with a JavaScript object literal
	 * {success:...,msg:...}. Positions follow the saveData numbering, so sheet 0 or any main-table
	 * position matches no sub table and the call commits without deleting anything.
	 */
	public String clearData(HttpServletRequest request) throws ParseException {

		String rpt = request.getParameter(BasePro.S_RPT);
		String unid = request.getParameter(BasePro.S_UNID);
        String mtp = request.getParameter(BasePro.S_TP);
		String rptid = request.getParameter("RPTID");
		String mdcfg = MidCfgInstance.getInstance().getKeys(rptid);

		String _sheet = request.getParameter("sheet");
		int sheet = Integer.parseInt(_sheet);

		String[] cfgs = mdcfg.split("_");
		Integer p = Integer.valueOf(0);

		Map datas = new HashMap();
		String uuid = null;

		boolean bok = false;
		// A null definition gives Spring's default transaction settings.
		TransactionStatus status = getTransactionManager().getTransaction(null);
		String msg = "保存成功!";
		try {
			for (String cfg : cfgs) {
				BasePro basepro = null;

				basepro = new BasePro(unid, rpt, mtp, cfg);

				loadOUUID(basepro);

				CMBean cmbean = MidCfgInstance.getInstance().getHm().get(basepro.getMdcfg());

				p = Integer.valueOf(p.intValue() + 1);

				List<CSBean> subl = cmbean.getSubtbs();
				for (CSBean csb : subl) {
					// The position is compared before it is advanced, so the first sub table of
					// the first key is position 1, the same P_1 block that loadData fills.
					if (p.intValue() == sheet) {
						clearData(basepro, csb);
					}

					p = Integer.valueOf(p.intValue() + 1);
				}
			}

			// The commit comes only after every key has been processed, so a failure in any table
			// rolls back all of the deletes.
			getTransactionManager().commit(status);
			bok = true;
		} catch (Exception e) {
			// An Exception is reported through msg rather than rethrown; callers learn of the
			// failure only from success:false.
			e.printStackTrace();
			msg = e.getMessage();
			getTransactionManager().rollback(status);
		} finally {
			// Reached with an unfinished status only when something other than an Exception, such
			// as an Error, escaped the try; the transaction is then rolled back and a fixed
			// message replaces msg.
			if (!status.isCompleted()) {
				msg = "未知";
				getTransactionManager().rollback(status);
			}
		}

		StringBuffer sb = new StringBuffer();
		sb.append("{success:");
		sb.append(bok);
		sb.append(",msg:");
		// JSONUtils.quote wraps and escapes the message, so quotes or line breaks inside an
		// exception text keep the literal valid.
		sb.append(JSONUtils.quote(msg));
		sb.append("}");

		return sb.toString();
	}

	/**
	 * Saves edits made in the cross-unit search grid for one position: rows are updated in place
	 * by their own OUUID or EUUID, never inserted or deleted, and no unit parameter is read.
	 * Position rules mirror loadSearchData: a sub table matches when its position equals sheet,
	 * and for a key whose sub tables all miss, the main table's rows are read from the position
	 * just after its last sub table. Example with one key and two sub tables: sheet 2 saves the
	 * second sub table, while sheet 0 saves main-table rows found under P_3.
	 */
	public String saveSearchData(HttpServletRequest request) throws ParseException {

		String rpt = request.getParameter(BasePro.S_RPT);
        String mtp = request.getParameter(BasePro.S_TP);
		String rptid = request.getParameter("RPTID");
		String mdcfg = MidCfgInstance.getInstance().getKeys(rptid);

		String values = request.getParameter("values");
		String _sheet = request.getParameter("sheet");
		int defaultLine = Integer.parseInt(request.getParameter("defaultLine"));

		// values holds a JSON object whose P_<p> entries map row keys such as R_3 to row objects.
		JSONObject jovalues = JSONObject.fromObject(values);

		String[] cfgs = mdcfg.split("_");
		Integer p = Integer.valueOf(0);

		Map datas = new HashMap();
		String uuid = null;

		boolean bok = false;
		TransactionStatus status = getTransactionManager().getTransaction(null);
		String msg = "保存成功!";
		try {
			int sheet = 0;

			// A missing sheet falls back to 0, which no sub table can match because sub table
			// positions start at 1, so only main-table blocks are saved.
			if (StringUtils.isBlank(_sheet))
				sheet = 0;
			else {
				sheet = Integer.parseInt(_sheet);
			}

			for (String cfg : cfgs) {
				CMBean cmbean = MidCfgInstance.getInstance().getHm().get(cfg);

				String pStr = String.format(P,
						new Object[] { p.toString() });
				p = Integer.valueOf(p.intValue() + 1);

				List<CSBean> subl = cmbean.getSubtbs();

				// Stays true only when no sub table of this key sits at the requested position; it
				// then decides whether the main-table block is saved.
				boolean bfinem = true;
				for (CSBean csb : subl) {
					if (sheet == p.intValue()) {
						bfinem = false;
						pStr = String.format(P,
								new Object[] { p.toString() });
						if (jovalues.has(pStr)) {
							JSONObject joa = (JSONObject) jovalues.get(pStr);
							HashMap uuidmp = new HashMap();
							// The search save methods do not put anything into uuidmp, so the
							// matching entry in uuiddatas is an empty map.
							saveorUpdateSearchSData(csb, joa, uuidmp, defaultLine, jovalues, p.intValue());

							datas.put(String.format(P,
									new Object[] { p.toString() }), uuidmp);
						}
					}

					p = Integer.valueOf(p.intValue() + 1);
				}

				// After the loop p already points past the last sub table, so the main block is
				// looked up under that later key, the same key under which loadSearchData stored
				// it.
				if (bfinem) {
					pStr = String.format(P, new Object[] { p.toString() });
					if (jovalues.has(pStr)) {
						JSONObject joa = (JSONObject) jovalues.get(pStr);
						HashMap uuidmp = new HashMap();
						saveorUpdateSearchSData(cmbean, joa, uuidmp, defaultLine, jovalues, p.intValue());

						datas.put(String.format(P,
								new Object[] { p.toString() }), uuidmp);
					}
				}

			}

			getTransactionManager().commit(status);
			bok = true;
		} catch (Exception e) {
			e.printStackTrace();
			msg = e.getMessage();
			getTransactionManager().rollback(status);
		} finally {
			if (!status.isCompleted()) {
				msg = "未知";
				getTransactionManager().rollback(status);
			}
		}

		StringBuffer sb = new StringBuffer();
		sb.append("{success:");
		sb.append(bok);
		sb.append(",msg:");
		sb.append(JSONUtils.quote(msg));
		sb.append(",uuiddatas:");
		// uuiddatas maps each saved position key to the map that its save call filled.
		sb.append(JSONObject.fromObject(datas).toString());
		sb.append("}");

		return sb.toString();
	}

	/**
	 * Saves one unit's report from the entry grid: for each key it inserts or updates the main
	 * record from P_<p>, then applies each sub table's P_<p> block through saveorUpdateSData
	 * (delete, update, insert, renumber), runs preCal and commits. The reply adds uuiddatas, which
	 * for each position maps every row key to the EUUID given to an inserted row, or to an empty
	 * string for a deleted one, so the client can tie its rows to database ids.
	 */
	public String saveData(HttpServletRequest request) throws ParseException {

		String rpt = request.getParameter(BasePro.S_RPT);
		String unid = request.getParameter(BasePro.S_UNID);
        String mtp = request.getParameter(BasePro.S_TP);
		String rptid = request.getParameter("RPTID");
		String mdcfg = MidCfgInstance.getInstance().getKeys(rptid);

		String values = request.getParameter("values");
		// defaultLine must be numeric; parseInt fails before the transaction opens.
		int defaultLine = Integer.parseInt(request.getParameter("defaultLine"));

		JSONObject jovalues = JSONObject.fromObject(values);

		String[] cfgs = mdcfg.split("_");
		Integer p = Integer.valueOf(0);

		Map datas = new HashMap();
		String uuid = null;

		boolean bok = false;
		TransactionStatus status = getTransactionManager().getTransaction(null);
		String msg = "保存成功!";
		try {
			for (String cfg : cfgs) {
				BasePro basepro = null;

				basepro = new BasePro(unid, rpt, mtp, cfg);

				loadOUUID(basepro);

				CMBean cmbean = MidCfgInstance.getInstance().getHm().get(basepro.getMdcfg());

				String pStr = String.format(P,new Object[] { p.toString() });
				// A main block in the request means fields are written: a new OUUID plus a full
				// insert when the unit has no main record yet, or an update of all configured
				// fields otherwise.
				if (jovalues.has(pStr))
					if (StringUtils.isBlank(basepro.getOuuid())) {
						// The generated id is kept in uuid so that later keys without their own
						// main record can reuse it.
						uuid = UUID.randomUUID().toString();
						basepro.setOuuid(uuid);

						InsertMData(basepro, cmbean, (JSONObject) jovalues.get(pStr));
					} else {
						uuid = basepro.getOuuid();
						updateMData(basepro, cmbean, (JSONObject) jovalues.get(pStr));
					}
				else if (StringUtils.isBlank(basepro.getOuuid())) {
					// With no main block and no main record, a bare row holding only UNID, RPT, TP
					// and OUUID is inserted under the id an earlier key left in uuid, which is
					// null if no earlier key has set it.
					basepro.setOuuid(uuid);
					InsertMData(basepro, cmbean);
				} else {
					// An existing record's OUUID becomes the carried id for later keys.
					uuid = basepro.getOuuid();
				}

				// Advancing here makes the first sub table of this key take the position right
				// after its main table.
				p = Integer.valueOf(p.intValue() + 1);
				List<CSBean> subl = cmbean.getSubtbs();
				for (CSBean csb : subl) {
					pStr = String.format(P, new Object[] { p.toString() });
					if (jovalues.has(pStr)) {
						JSONObject joa = (JSONObject) jovalues.get(pStr);
						HashMap uuidmp = new HashMap();
						// Each block is fully written, renumbering included, before the next sub
						// table is looked at.
						saveorUpdateSData(basepro, csb, joa, uuidmp, defaultLine, jovalues, p.intValue());

						datas.put(String.format(P, new Object[] { p.toString() }), uuidmp);
					}

					p = Integer.valueOf(p.intValue() + 1);
				}
			}

			// Runs inside the open transaction before commit; an exception from any configured
			// statement lands in the catch below, which rolls back the transaction.
			preCal(unid, rpt, mdcfg);

			getTransactionManager().commit(status);
			bok = true;
		} catch (Exception e) {
			e.printStackTrace();
			msg = e.getMessage();
			getTransactionManager().rollback(status);
		} finally {
			if (!status.isCompleted()) {
				msg = "未知";
				getTransactionManager().rollback(status);
			}
		}

		StringBuffer sb = new StringBuffer();
		sb.append("{success:");
		sb.append(bok);
		sb.append(",msg:");
		sb.append(JSONUtils.quote(msg));
		sb.append(",uuiddatas:");
		sb.append(JSONObject.fromObject(datas).toString());
		sb.append("}");

		return sb.toString();
	}

	/**
	 * Insert-only save used by the workbook import after the sub table has been emptied: each row
	 * object becomes one batch insert with the configured fields, then OUUID, UNID, RPT, RNUM and
	 * a fresh EUUID. RNUM comes from the row key, so "R_7" is stored with RNUM 7 and uuidmp maps
	 * "R_7" to the new EUUID.
	 */
	public void saveorUpdateSData(BasePro basepro, CSBean csb, JSONObject joa, HashMap uuidmp)
			throws Exception {

		StringBuffer insql = new StringBuffer();
		StringBuffer appendinsql = new StringBuffer();

		List<CfgBean> fileds = csb.getFileds();

		int ui = 0;

		// Column list and placeholders follow the field order, which is also the order in which
		// each row's values are added below and bound by position in the batch.
		insql.append("INSERT INTO ").append(csb.getTb().toUpperCase()).append(" ( ");
		for (CfgBean cfg : fileds) {
			String code = cfg.getCode();

			if (ui > 0) {
				insql.append(",");
				appendinsql.append(",");
			}
			insql.append(code);
			appendinsql.append("?");

			ui++;
		}

		if (ui > 0) {
			insql.append(",");
		}

		// These five trailing columns line up with the five extra ? marks and with the five values
		// appended after the field values of each row.
		insql.append("OUUID,UNID,RPT,RNUM,EUUID)");
		insql.append(" VALUES(").append(appendinsql).append(",?,?,?,?,?)");

		Iterator it = joa.keys();

		// Maps a field code to the key under which a row object holds that field's value; for
		// imported rows these are the C_<n> keys made by getSFromRow.
		HashMap<String, String> code2RCM = csb.code2CM;
		ArrayList al = new ArrayList();
		ArrayList<ArrayList> inal = new ArrayList();
		List<Integer[]> deletelist = new ArrayList();
		while (it.hasNext()) {
			String rn = (String) it.next();

			// Row keys have the form R_<n>; the part after "_" becomes RNUM and must parse as a
			// number.
			String[] rnsplit = rn.split("_");
			JSONObject jo = (JSONObject) joa.get(rn);

			al = new ArrayList();
			for (CfgBean cfg : fileds) {
				String code = cfg.getCode();
				String ci = code2RCM.get(code);
				Object v = getVFromJson(jo, ci, cfg);
				if ((v instanceof String)) {
					String _v = (String) v;
					// A text longer than the field's configured length aborts the whole save with
					// a "code,value" message, which the caller returns and rolls back on.
					if ((_v != null) && (_v.length() > cfg.getTaglength())) {
						String vf = String.format("%s,%s",new Object[] { code, (String) v });
						throw new Exception(vf);
					}
				}
				al.add(v);
			}
			al.add(basepro.getOuuid());
			al.add(basepro.getUnid());
			al.add(basepro.getRpt());

			String uuid = UUID.randomUUID().toString();
			al.add(Long.valueOf(Long.parseLong(rnsplit[1])));
			al.add(uuid);
			inal.add(al);
			uuidmp.put(rn, uuid);
		}
		try {
			if (inal.size() > 0) {
				// One batch statement covers all rows; it is skipped when the block held no row
				// objects.
				getJdbcTemplate().batchUpdate(insql.toString(), new MBatchPreparedStatementSetter(inal));
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Prefixes the table name and an HTML line break so the client's message shows which
			// table failed.
			throw new Exception(csb.getTb() + "<br>" + e.getMessage());
		}
	}

	/**
	 * Removes every row of the sub table that belongs to the unit's main record.
	 */
	public void clearData(BasePro basepro, CSBean csb) throws Exception {

		String delsql = "DELETE FROM " + csb.getTb().toUpperCase() + " WHERE OUUID=? ";

		getJdbcTemplate().update(delsql, new String[] { basepro.getOuuid() });
	}

	/**
	 * Search-grid save for a main table: each row object updates the main record named by its own
	 * OUUID field, setting every configured field, and fields absent from the row are written as
	 * NULL through getVFromJson. Row objects must carry OUUID, which load_UMSearch_Data selects
	 * alongside the fields.
	 */
	public void saveorUpdateSearchSData(CMBean cmbean, JSONObject joa, HashMap uuidmp, int defaultLine, JSONObject jovalues,int p)
			throws Exception {
	      String preg = String.format(PREGEXP, new Object[] {Integer.toString(p)});
		  
		  StringBuffer upsql = new StringBuffer();
		  StringBuffer insql = new StringBuffer();
		  StringBuffer appendinsql = new StringBuffer();

		  List<CfgBean> fileds = cmbean.getFileds();

		  int ui = 0;
		  upsql.append("UPDATE ").append(cmbean.getMaintb().toUpperCase()).append(" SET ");

		  for (CfgBean cfg : fileds) {
		      String code = cfg.getCode();

		      if (ui > 0) {
		        upsql.append(",");
		        appendinsql.append(",");
		      }
		      upsql.append(code + "=?");
		      appendinsql.append("?");

		      ui++;
		  }

		  upsql.append(" WHERE OUUID=?");
		   
		  Iterator it = joa.keys();

		  HashMap<String,String> code2RCM = cmbean.code2CM;
		  ArrayList al = new ArrayList();
		  ArrayList<ArrayList> upal = new ArrayList();
		  while (it.hasNext()) {
		      String rn = (String)it.next();

		      String[] rnsplit = rn.split("_");
		      JSONObject jo = (JSONObject) joa.get(rn);

		      al = new ArrayList();
		      for (CfgBean cfg : fileds) {
		            String code = cfg.getCode();
		            String ci =  code2RCM.get(code);
		            Object v = getVFromJson(jo, ci, cfg);
		            if ((v instanceof String)) {
		              String _v = (String)v;
		              if ((_v != null) && (_v.length() > cfg.getTaglength())) {
		                 String vf = String.format("%s,%s", new Object[]{code, (String)v});
		                 throw new Exception(vf);
		              }
		      }
		      al.add(v);
		      }
		      // The WHERE value comes last, after the field values, to match the single ? appended
		      // after the SET list.
		      al.add((String) jo.get("OUUID"));
		      upal.add(al);
		  } 
		  try
		  {  
		    if (upal.size() > 0) {
		        getJdbcTemplate().batchUpdate(upsql.toString(),new MBatchPreparedStatementSetter(upal));
		    }
		  }catch (Exception e) {
		        e.printStackTrace();
		        throw new Exception(cmbean.getMaintb() + "<br>" + e.getMessage());
		  }
	}
	/**
	 * Search-grid save for a sub table: each row object updates the row named by its EUUID, which
	 * load_Search_Data returns with every row; all configured fields are written, absent ones as
	 * NULL, and no row is inserted or deleted.
	 */
	public void saveorUpdateSearchSData(CSBean csb, JSONObject joa, HashMap uuidmp, int defaultLine, JSONObject jovalues,int p)
			throws Exception {
             String preg = String.format(PREGEXP, new Object[] {Integer.toString(p)});
			  
			  StringBuffer upsql = new StringBuffer();
			  StringBuffer insql = new StringBuffer();
			  StringBuffer appendinsql = new StringBuffer();

			  List<CfgBean> fileds = csb.getFileds();

			  int ui = 0;
			  upsql.append("UPDATE ").append(csb.getTb().toUpperCase()).append(" SET ");

			  for (CfgBean cfg : fileds) {
			      String code = cfg.getCode();

			      if (ui > 0) {
				        upsql.append(",");
				        appendinsql.append(",");
				      }
				      upsql.append(code + "=?");
				      appendinsql.append("?");

				      ui++;
				  }

				  upsql.append(" WHERE EUUID=?");
				   
				  Iterator it = joa.keys();

				  HashMap<String,String> code2RCM = csb.code2CM;
				  ArrayList al = new ArrayList();
				  ArrayList<ArrayList> upal = new ArrayList();
				  while (it.hasNext()) {
				      String rn = (String)it.next();

				      String[] rnsplit = rn.split("_");
				      JSONObject jo = (JSONObject) joa.get(rn);

				      al = new ArrayList();
				      for (CfgBean cfg : fileds) {
				            String code = cfg.getCode();
				            String ci =  code2RCM.get(code);
				            Object v = getVFromJson(jo, ci, cfg);
				            if ((v instanceof String)) {
				              String _v = (String)v;
				              if ((_v != null) && (_v.length() > cfg.getTaglength())) {
				                 String vf = String.format("%s,%s", new Object[]{code, (String)v});
				                 throw new Exception(vf);
				              }
				      }
				      al.add(v);
				      }
				      // Cast to String, so every row object must hold EUUID as text.
				      al.add((String) jo.get("EUUID"));
				      upal.add(al);
				  } 
				  try
				  {  
				    if (upal.size() > 0) {
				        getJdbcTemplate().batchUpdate(upsql.toString(),new MBatchPreparedStatementSetter(upal));
				    }
				  }catch (Exception e) {
				        e.printStackTrace();
				        throw new Exception(csb.getTb() + "<br>" + e.getMessage());
				  }
	}
	/**
	 * Grid save for one page of one sub table of one unit, within the caller's transaction. Each
	 * row object is classified: a delete when it carries only EUUID (and maybe ROWNUM_), an update
	 * when it has a non-blank EUUID plus other keys, an insert when the EUUID is missing or blank.
	 * The SQL then runs in a fixed order: shift later rows, delete, update, insert, and finally
	 * sortSData closes the gaps so RNUM runs 1..N again.
	 */
	public void saveorUpdateSData(BasePro basepro, CSBean csb, JSONObject joa, HashMap uuidmp, int defaultLine,
			JSONObject jovalues, int p) throws Exception {
		// PREGEXP_<p> echoes the search text that loadSheetData used for this page; when it is
		// non-blank the page was filtered, row keys do not give true positions, and RNUM is left
		// alone.
		String preg = String.format(PREGEXP, new Object[] { Integer.toString(p) });
		String reg = jovalues.has(preg) ? jovalues.getString(preg) : "";

		StringBuffer upsql = new StringBuffer();
		StringBuffer delsql = new StringBuffer();
		StringBuffer insql = new StringBuffer();
		StringBuffer appendinsql = new StringBuffer();

		List<CfgBean> fileds = csb.getFileds();

		int ui = 0;
		upsql.append("UPDATE ").append(csb.getTb().toUpperCase()).append(" SET ");

		insql.append("INSERT INTO ").append(csb.getTb().toUpperCase()).append(" ( ");

		delsql.append("DELETE FROM ").append(csb.getTb().toUpperCase()).append(" WHERE EUUID=? ");

		for (CfgBean cfg : fileds) {
			String code = cfg.getCode();

			if (ui > 0) {
				upsql.append(",");
				insql.append(",");
				appendinsql.append(",");
			}
			upsql.append(code + "=?");

			insql.append(code);
			appendinsql.append("?");

			ui++;
		}

		// The trailing comma on upsql lets the key columns appended below follow the field
		// assignments.
		if (ui > 0) {
			insql.append(",");
			upsql.append(",");
		}

		insql.append("OUUID,UNID,RPT,RNUM,EUUID)");
		insql.append(" VALUES(").append(appendinsql).append(",?,?,?,?,?)");

		// Without a filter RNUM is rewritten from the row key; with one it is left out, and the
		// per-row values below also drop RNUM so placeholders and values still line up.
		if (StringUtils.isBlank(reg))
			upsql.append("OUUID=?,UNID=?,RPT=?,RNUM=?");
		else {
			upsql.append("OUUID=?,UNID=?,RPT=?");
		}

		upsql.append(" WHERE EUUID=?");

		Iterator it = joa.keys();

		HashMap<String, String> code2RCM = csb.code2CM;
		ArrayList al = new ArrayList();
		ArrayList<ArrayList> upal = new ArrayList();
		ArrayList<ArrayList> inal = new ArrayList();
		ArrayList<ArrayList> delal = new ArrayList();
		while (it.hasNext()) {
			String rn = (String) it.next();

			String[] rnsplit = rn.split("_");
			JSONObject jo = (JSONObject) joa.get(rn);

			// Example: {EUUID:"x"} or {EUUID:"x",ROWNUM_:"3"} is a delete, and uuidmp gets an
			// empty string for that row key.
			if (isDeleteRow(jo)) {
				al = new ArrayList();
				al.add((String) jo.get("EUUID"));
				uuidmp.put(rn, "");
				delal.add(al);
			} else {
				al = new ArrayList();
				for (CfgBean cfg : fileds) {
					String code = cfg.getCode();
					String ci = code2RCM.get(code);
					Object v = getVFromJson(jo, ci, cfg);
					if ((v instanceof String)) {
						String _v = (String) v;
						if ((_v != null) && (_v.length() > cfg.getTaglength())) {
							String vf = String.format("%s,%s", new Object[] { code, (String) v });
							throw new Exception(vf);
						}
					}
					al.add(v);
				}
				al.add(basepro.getOuuid());
				al.add(basepro.getUnid());
				al.add(basepro.getRpt());

				// A row with no EUUID or a blank one is new; it is inserted when its object has
				// any key, with RNUM from the row key and a fresh EUUID reported back through
				// uuidmp.
				if ((!jo.has("EUUID")) || (!StringUtils.isNotBlank(jo.getString("EUUID")))) {
					if (isInsertRow(jo)) {
						String uuid = UUID.randomUUID().toString();
						al.add(Long.valueOf(Long.parseLong(rnsplit[1])));
						al.add(uuid);
						inal.add(al);
						uuidmp.put(rn, uuid);
					}
				} else {
					// The row key's number is parsed here even when a filter keeps RNUM from being
					// written, so every key must have a numeric second part.
					long rnum = Long.parseLong(rnsplit[1]);
					if (StringUtils.isBlank(reg)) {
						al.add(Long.valueOf(rnum));
					}
					al.add((String) jo.get("EUUID"));
					upal.add(al);
				}
			}
		}

		int tsize = delal.size() + upal.size() + inal.size();

		try {
			// PSTART_<p> is the page start that loadSheetData sent; it must be present when no
			// filter is active, because it is unboxed below.
			Integer Jstart = (Integer) jovalues.get(String.format(PSTARTSIZE, new Object[] { Integer.toString(p) }));
			// Moves every row after the page's first position up by 5000 so rows rewritten from
			// this page's keys cannot collide with rows beyond it. Example: start 200 shifts RNUM
			// 202 and up, the page's rows get their keyed numbers 201..400 back through the
			// update, rows beyond the page stay above 5000, and sortSData then restores 1..N in
			// that order.
			if (StringUtils.isBlank(reg)) {
				String _updatesql = "UPDATE #TB# T SET T.RNUM =T.RNUM+?  WHERE T.OUUID=? AND T.RNUM>?";
				getJdbcTemplate().update(_updatesql.replaceAll("#TB#", csb.getTb()), new Object[] { Integer.valueOf(5000), basepro.getOuuid(), Integer.valueOf(Jstart.intValue() + 1) });
			}
			// Deletes run first, so removed rows are gone before updates, inserts and the
			// renumbering in sortSData.
			if (delal.size() > 0) {
				 getJdbcTemplate().batchUpdate(delsql.toString(), new MBatchPreparedStatementSetter(delal));
			}
			if (upal.size() > 0) {
				getJdbcTemplate().batchUpdate(upsql.toString(), new MBatchPreparedStatementSetter(upal));
			}
			if (inal.size() > 0) {
				getJdbcTemplate().batchUpdate(insql.toString(), new MBatchPreparedStatementSetter(inal));
			}

			long ds = System.currentTimeMillis();
			// Renumbers the whole sub table for this OUUID, so gaps left by deletes and the 5000
			// offset disappear.
			sortSData(basepro, csb);
			long de = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(csb.getTb() + "<br>" + e.getMessage());
		}
	}

	/**
	 * True for any row object with at least one key, so only an empty object is skipped as an
	 * insert.
	 */
	public boolean isInsertRow(JSONObject jo) {
		int size = 0;
		if (jo.size() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * A row is a delete marker when its only keys are a non-blank EUUID and, optionally, a
	 * non-blank ROWNUM_. Example: {EUUID:"a",ROWNUM_:"4"} counts 2 of 2 keys and returns true;
	 * {EUUID:"a",C_1:"v"} counts 1 of 2 and returns false; a blank EUUID counts 0, so such an
	 * object is never a delete.
	 */
	public boolean isDeleteRow(JSONObject jo) {
		int size = 0;
		if (!jo.has("EUUID")) {
			return false;
		}
		if ((jo.has("EUUID")) && (StringUtils.isNotBlank(jo.getString("EUUID")))) {
			size++;
		}
		if ((jo.has("ROWNUM_")) && (StringUtils.isNotBlank(jo.getString("ROWNUM_")))) {
			size++;
		}
		if (jo.size() == size) {
			return true;
		}
		return false;
	}

	/**
	 * Renumbers RNUM to 1..N in the current RNUM order for one main record, keeping relative
	 * order: values 1, 3 and 5007 become 1, 2 and 3. Statements exist for Oracle (MERGE with
	 * ROWNUM) and MySQL (a session variable counter), and replaceAll fills every #TB# occurrence.
	 */
	public void sortSData(BasePro basepro, CSBean csb) {
		String updatesql = "";

		if (JGlobals.getInstance().isOracle())
			updatesql = "MERGE INTO #TB# TA USING (SELECT T1.*,ROWNUM RNUM FROM (SELECT T.EUUID FROM #TB# T WHERE T.OUUID=? ORDER BY T.RNUM ASC) T1) TB ON (TA.EUUID=TB.EUUID) WHEN MATCHED THEN 	UPDATE  SET TA.RNUM = TB.RNUM";
		else if (JGlobals.getInstance().isMysql()) {
			updatesql = "UPDATE #TB# TA INNER JOIN (SELECT @ROWNUM:=@ROWNUM+1 ROWNUM ,T1.* FROM (SELECT @ROWNUM:=0,T.EUUID FROM #TB# T WHERE T.OUUID=? ORDER BY T.RNUM ASC) T1) TB ON TA.EUUID=TB.EUUID SET TA.RNUM=TB.ROWNUM ";
		}

		String sql = updatesql.replaceAll("#TB#", csb.getTb());

		getJdbcTemplate().update(sql, new String[] { basepro.getOuuid() });
	}

	/**
	 * Delete template used by emptySData; #TB# is filled with the upper-cased table name.
	 */
	private String emptySSql = "DELETE FROM #TB#  WHERE OUUID=? ";

	/**
	 * Same effect as clearData for one sub table; the workbook import calls it before inserting a
	 * sheet's rows.
	 */
	public void emptySData(BasePro basepro, CSBean csb) {
		String sql = this.emptySSql.replace("#TB#", csb.getTb().toUpperCase());	
		getJdbcTemplate().update(sql, new String[] { basepro.getOuuid() });
	}

	/**
	 * Turns one value of a row or main-table object into a JDBC parameter according to the field's
	 * column type. A missing key, null, "", JSONNull or a null JSONObject all give null, which
	 * writes NULL. For VARCHAR2 a {key,value} object, as built by DealPopMap or the
	 * multiple-select import, contributes only its key; NUMBER text becomes a Double, so "12"
	 * binds as 12.0; DATE text goes through CovertStringToDate; other types pass through
	 * unchanged.
	 */
	private Object getVFromJson(JSONObject json, String key, CfgBean cfg) throws ParseException {
		if (!json.has(key)) {
			return null;
		}

		String type = cfg.getType().trim();
		Object ov = json.get(key);
		if ((ov == null) || ("".equals(ov)) || (ov instanceof net.sf.json.JSONNull)) {
			return null;
		}

		if ((ov instanceof JSONObject)) {
			if (((JSONObject) ov).isNullObject())
				return null;
		}
		if ("VARCHAR2".equals(type)) {
			if ((ov instanceof JSONObject)) {
				return ((JSONObject) ov).has("key") ? ((JSONObject) ov).get("key") : null;
			}

			return ov;
		}
		if ("NUMBER".equals(type)) {
			if ((ov instanceof JSONObject))
				return ((JSONObject) ov).get(key);
			
			return Double.parseDouble(ov.toString());
		}
		if ("CLOB".equals(type)) {
			if ((ov instanceof JSONObject)) {
				return ((JSONObject) ov).get(key);
			}

			return ov;
		}
		if ("DATE".equals(type)) {
			// The cast needs the value to be a JSON string; the result is null when the text fits
			// none of the four patterns.
			return MidDao.CovertStringToDate((String) ov);
		}

		return ov;
	}

	/**
	 * Each pattern must match the whole text and is paired with the format of the same number:
	 * eight digits for yyyyMMdd, four digits, a dot and digits for yyyy.MM, six digits for yyyyMM,
	 * and two dot-separated groups after the year for yyyy.MM.dd.
	 */
	private static String d_regexp_01 = "\\d{4}\\d{2}\\d{2}";
	private static String d_regexp_02 = "\\d{4}+\\.{1}\\d+";
	private static String d_regexp_03 = "\\d{4}\\d{2}";
	private static String d_regexp_04 = "\\d{4}+\\.{1}\\d+\\.{1}\\d+";
	private static String df01str = "yyyyMMdd";
	private static String df02str = "yyyy.MM";
	private static String df03str = "yyyyMM";
	private static String df04str = "yyyy.MM.dd";

	/**
	 * Tries the patterns in a fixed order and parses with the paired format; text matching none
	 * gives null. SimpleDateFormat is lenient by default, so a month part of 13 rolls into the
	 * following year instead of failing.
	 */
	public static java.sql.Date CovertStringToDate(String value) throws ParseException {
		SimpleDateFormat df = null;
		if (Pattern.matches(d_regexp_01, value)) {
			df = new SimpleDateFormat(df01str);
			return new java.sql.Date(df.parse(value).getTime());
		}if (Pattern.matches(d_regexp_02, value)) {
			df = new SimpleDateFormat(df02str);
			return new java.sql.Date(df.parse(value).getTime());
		}
		if (Pattern.matches(d_regexp_03, value)) {
			df = new SimpleDateFormat(df03str);
			return new java.sql.Date(df.parse(value).getTime());
		}if (Pattern.matches(d_regexp_04, value)) {
			df = new SimpleDateFormat(df04str);
			return new java.sql.Date(df.parse(value).getTime());
		}

		return null;
	}

	/**
	 * Writes every configured field of the main table from pn, each looked up by its position key
	 * from code2RCM, and binds OUUID last for the WHERE clause; fields absent from pn become NULL.
	 * Returns the affected row count from JdbcTemplate.
	 */
	public int updateMData(BasePro basepro, CMBean cmbean, JSONObject pn) throws ParseException {

		List<CfgBean> fileds = cmbean.getFileds();
		// code2RCM gives each field a position key whose second and third "_" parts are its column
		// and row, as getVFromSheet reads them; the same key names the field's value in pn.
		HashMap<String,String> code2RCM = cmbean.code2RCM;
		ArrayList al = new ArrayList();

		StringBuffer sql = new StringBuffer("UPDATE ");

		sql.append(cmbean.getMaintb());

		sql.append(" SET ");
		int i = 0;

		for (CfgBean cfg : fileds) {
			String code = cfg.getCode();
			String pos = code2RCM.get(code);
			Object v = getVFromJson(pn, pos, cfg);

			if (i > 0) {
				sql.append(",");
			}
			sql.append(code + " =? ");
			al.add(v);

			i++;
		}

		sql.append(" WHERE ");
		sql.append(" OUUID=? ");

		al.add(basepro.getOuuid());

		String nsql = sql.toString();
		Object[] parameters = al.toArray();
		return jdbcTemplate.update(nsql, parameters);
	}

	/**
	 * Inserts a main record holding only its identifying columns; the configured fields are not
	 * part of the statement.
	 */
	public int InsertMData(BasePro basepro, CMBean cmbean) {

		List<CfgBean> fileds = cmbean.getFileds();
		HashMap<String,String> code2RCM = cmbean.code2RCM;
		ArrayList al = new ArrayList();

		StringBuffer sql = new StringBuffer("INSERT INTO ");

		sql.append(cmbean.getMaintb());

		sql.append(" ( UNID,RPT,TP,OUUID) VALUES(?,?,?,? )");

		al.add(basepro.getUnid());
		al.add(basepro.getRpt());
		al.add(basepro.getTp());
		al.add(basepro.getOuuid());	

		String nsql = sql.toString();
		Object[] parameters = al.toArray();
		return jdbcTemplate.update(nsql, parameters);
	}

	/**
	 * Full main-table insert: the column list and the placeholder list are built in two passes
	 * over the same field list, so their order matches the values in al, followed by UNID, RPT, TP
	 * and OUUID.
	 */
	public int InsertMData(BasePro basepro, CMBean cmbean, JSONObject pn) throws ParseException {

		List<CfgBean> fileds = cmbean.getFileds();
		HashMap<String,String> code2RCM = cmbean.code2RCM;
		ArrayList al = new ArrayList();

		StringBuffer sql = new StringBuffer("INSERT INTO ");

		sql.append(cmbean.getMaintb());

		sql.append(" ( ");
		int i = 0;

		for (CfgBean cfg : fileds) {
			String code = cfg.getCode();
			if (i > 0) {
				sql.append(",");
			}
			sql.append(code);

			i++;
		}

		// This comma joins the field columns to the four key columns; with no fields it is left
		// out so the list starts at UNID.
		if (i > 0) {
			sql.append(",");
		}

		sql.append("UNID,RPT,TP,OUUID");
		sql.append(" ) VALUES(");

		i = 0;

		for (CfgBean cfg : fileds) {
			String code = cfg.getCode();
			String pos = code2RCM.get(code);
			Object v = getVFromJson(pn, pos, cfg);

			if (i > 0) {
				sql.append(",");
			}

			sql.append("?");
			al.add(v);

			i++;
		}

		if (i > 0) {
			sql.append(",");
		}
		sql.append("?,?,?,?");
		sql.append(" )");

		al.add(basepro.getUnid());
		al.add(basepro.getRpt());
		al.add(basepro.getTp());
		al.add(basepro.getOuuid());

		String nsql = sql.toString();
		Object[] parameters = al.toArray();
		return jdbcTemplate.update(nsql, parameters);
	}

	/**
	 * Lists, as tree leaf nodes, the reports of the given year whose MDCFG equals that of report
	 * rptid, ordered by ORDERID. Each node is {text:name,leaf:true,qtip:id,id:id}, with every
	 * string quoted by JSONUtils.quote.
	 */
	public String selRptService(HttpServletRequest request) {
		String year = request.getParameter("year");
		String _rptid = request.getParameter("rptid");
		String sql = "SELECT T.RPTID,T.RPTNAME FROM BK_TB_NAVI T  WHERE T.RPTYEAR=? AND (T.MDCFG!='' OR T.MDCFG IS NOT NULL) AND T.MDCFG=(SELECT T1.MDCFG FROM BK_TB_NAVI T1 WHERE T1.RPTID=?) ORDER BY T.ORDERID ASC";
		List<Map> sdatas = (List) this.getJdbcTemplate().queryForList(sql, new String[] { year, _rptid });
		String F = "{text:%s,leaf:true,qtip:%s,id:%s}";
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int ki = 0;
		for (Map m : sdatas) {
			String rptid = (String) m.get("RPTID");
			String rptname = (String) m.get("RPTNAME");

			// The separator goes before every node but the first, so the array never has a
			// trailing comma.
			sb.append(ki > 0 ? "," : "");
			sb.append(String.format(F, new Object[] { JSONUtils.quote(rptname),JSONUtils.quote(rptid), JSONUtils.quote(rptid) }));
			ki++;
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Returns each distinct report year, newest first, as a leaf node whose text is the year plus
	 * a fixed suffix and whose qtip and id are the bare year.
	 */
	public String getRplist(HttpServletRequest request) {
		String selectSql = "SELECT RPTYEAR FROM BK_TB_NAVI GROUP BY RPTYEAR ORDER BY RPTYEAR DESC";
		List<Map> sdatas = (List) this.getJdbcTemplate().queryForList(selectSql);
		String F = "{text:%s,leaf:true,qtip:%s,id:%s}";
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int ki = 0;
		for (Map m : sdatas) {
			// toString accepts whatever numeric or text type the driver returns for RPTYEAR.
			String yr = m.get("RPTYEAR").toString();

			sb.append(ki > 0 ? "," : "");
			sb.append(String.format(F, new Object[] { JSONUtils.quote(yr + " 年"),JSONUtils.quote(yr), JSONUtils.quote(yr) }));
			ki++;
		}
		sb.append("]");

		return sb.toString();
	}

	/**
	 * Builds a two-level tree for one year: one folder per distinct MDCFG, named after the first
	 * report (by ORDERID) that uses it, whose text joins each key's purpose with "、" after a fixed
	 * phrase is removed. The children are one leaf for the main table and one per sub table, all
	 * taken from the last key of that MDCFG, each carrying the report id and MDCFG. A blank year
	 * returns an empty string.
	 */
	public String TbListAndIndexsService(HttpServletRequest request) {
		String year = request.getParameter("year");
		if(StringUtils.isBlank(year)){
			return "";
		}
		MidDao d = new MidDao();
		String sql = "SELECT T.RPTID,T.MDCFG FROM BK_TB_NAVI T WHERE T.RPTYEAR=? AND (T.MDCFG!='' OR T.MDCFG IS NOT NULL) ORDER BY T.ORDERID ASC";
		List<Map> sdatas = (List) this.getJdbcTemplate().queryForList(sql, new String[] { year });
		String F = "{text:%s,leaf:false,id:%s,mdcfg:%s,children:%s}";
		String FC = "{text:%s,leaf:true,id:%s,rptid:%s,mdcfg:%s}";
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int ki = 0;
		HashMap map = new HashMap();
		for (Map m : sdatas) {
			String rptid = (String) m.get("RPTID");
			String mdcfg = (String) m.get("MDCFG");
			// map records the MDCFG values already emitted, so later reports with the same
			// configuration are skipped.
			if (StringUtils.isBlank(mdcfg) || map.get(mdcfg)!=null) {
				continue;
			}

			String[] mds = mdcfg.trim().split("_");

			String p = "";
			int i = 0;
			CMBean cm = null;
			for (String md : mds) {
				cm = MidCfgInstance.getInstance().getHm().get(md);
				String purpose = cm.getPurpose();
				purpose = purpose.replaceAll("信息录入", "");
				p = p + (i > 0 ? "、" : "") + purpose;
				i++;
			}
			// cm now holds the bean of the last key in mds, so the children below describe only
			// that key's tables.
			List<CSBean> lst = cm.getSubtbs();
			
			StringBuffer cs_sb = new StringBuffer();
			cs_sb.append("[");
			int cs_ki = 0;
			cs_sb.append(cs_ki > 0 ? "," : "");
			cs_sb.append(String.format(FC, new Object[] { JSONUtils.quote(cm.getLablename()),JSONUtils.quote(cm.getMaintb()),JSONUtils.quote(rptid),JSONUtils.quote(mdcfg) }));
			cs_ki++;
			for(CSBean cs:lst){
				cs_sb.append(cs_ki > 0 ? "," : "");
				cs_sb.append(String.format(FC, new Object[] { JSONUtils.quote(cs.getLablename()),JSONUtils.quote(cs.getTb()),JSONUtils.quote(rptid),JSONUtils.quote(mdcfg) }));
				cs_ki++;
			}
			cs_sb.append("]");
			
			sb.append(ki > 0 ? "," : "");
			sb.append(String.format(F, new Object[] { JSONUtils.quote(p),JSONUtils.quote(rptid),JSONUtils.quote(mdcfg),cs_sb.toString() }));
			map.put(mdcfg, "");
			ki++;
		}
		sb.append("]");

		return sb.toString();
	}
	/**
	 * Flat variant of TbListAndIndexsService: one leaf per distinct MDCFG of the year, whose text
	 * joins the full purposes of its keys and whose id is the first report id found for it.
	 */
	public String TbListService(HttpServletRequest request) {
		String year = request.getParameter("year");
		if(StringUtils.isBlank(year)){
			return "";
		}
		MidDao d = new MidDao();
		String sql = "SELECT T.RPTID,T.MDCFG FROM BK_TB_NAVI T WHERE T.RPTYEAR=? AND (T.MDCFG!='' OR T.MDCFG IS NOT NULL) ORDER BY T.ORDERID ASC";
		List<Map> sdatas = (List) this.getJdbcTemplate().queryForList(sql, new String[] { year });
		String F = "{text:%s,leaf:true,qtip:%s,id:%s,mdcfg:%s}";
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int ki = 0;
		HashMap map = new HashMap();
		for (Map m : sdatas) {
			String rptid = (String) m.get("RPTID");
			String mdcfg = (String) m.get("MDCFG");
			if (StringUtils.isBlank(mdcfg) || map.get(mdcfg)!=null) {
				continue;
			}

			String[] mds = mdcfg.trim().split("_");

			String p = "";
			int i = 0;
			for (String md : mds) {
				CMBean cm = MidCfgInstance.getInstance().getHm().get(md);
				String purpose = cm.getPurpose();

				p = p + (i > 0 ? "、" : "") + purpose;
				i++;
			}
			sb.append(ki > 0 ? "," : "");
			sb.append(String.format(F, new Object[] { JSONUtils.quote(p),JSONUtils.quote(rptid),JSONUtils.quote(rptid),JSONUtils.quote(mdcfg) }));
			map.put(mdcfg, "");
			ki++;
		}
		sb.append("]");

		return sb.toString();
	}

	/**
	 * Loads one unit's report for the entry grid: each key's main record goes under P_<p> and each
	 * sub table's first page under the following positions, with PTOTALSIZE, PSIZE and PSTART
	 * entries per sub table. Row maps are keyed R_1, R_2 and so on from the page's first row,
	 * whatever start is. A missing limit defaults to 200 rows and a missing start to 0.
	 */
	public String loadData(HttpServletRequest request) {
		String rpt = request.getParameter(BasePro.S_RPT);
		String unid = request.getParameter(BasePro.S_UNID);
        String mtp = request.getParameter(BasePro.S_TP);
		String rptid = request.getParameter("RPTID");
		int pagesize = 0;
		int start = 0;

		String pageSize = request.getParameter("limit");
		String _start = request.getParameter("start");

		if (StringUtils.isBlank(pageSize)) {
			pagesize = 200;
		} else {
			pagesize = Integer.parseInt(pageSize);
		}
		if (StringUtils.isBlank(_start)) {
			start = 0;
		} else {
			start = Integer.parseInt(_start);
		}

		String mdcfg = MidCfgInstance.getInstance().getKeys(rptid);
		String[] cfgs = mdcfg.split("_");
		Integer p = Integer.valueOf(0);
		Map datas = new HashMap();

		boolean bok = false;
		try {
			boolean bfirst = true;
			for (String cfg : cfgs) {
				BasePro basepro = null;
				basepro = new BasePro(unid, rpt, mtp, cfg);
				loadOUUID(basepro);

				// When the first key has no main record the method returns at once with
				// success:false and hasNoOuuid:true; the sub table blocks still carry totals and
				// starts, queried with the unset OUUID, so the client can show an empty form.
				// Later keys are not checked this way.
				if ((bfirst) && (StringUtils.isBlank(basepro.getOuuid()))) {
					datas.put(String.format(PSTARTSIZE, new Object[] {p.toString() }), Integer.valueOf(start));
					CMBean cmbean = MidCfgInstance.getInstance().getHm().get(basepro.getMdcfg());
					p = Integer.valueOf(p.intValue() + 1);
					List<CSBean> subl = cmbean.getSubtbs();
					for (CSBean csb : subl) {
						HashMap shd = new HashMap();
						Object[] _sdata = loadSData(basepro, csb, start, pagesize, "");
						List<Map> sdls = (List) _sdata[0];
						long size = ((Long) _sdata[1]).longValue();
						int ri = 1;
						for (Map m : sdls) {
							// Replaces dictionary codes in popup fields with {key,value} objects
							// so the grid can show names while keeping the codes.
							DealPopMap(m, csb.getPopfileds(), csb.code2CM);
							shd.put(String.format(PY, new Object[] { Integer.valueOf(ri) }), m);
							ri++;
						}
						datas.put(String.format(PTOTALSIZE, new Object[] {p.toString() }), Long.valueOf(size));
						datas.put(String.format(PSIZE, new Object[] { p.toString() }), Integer.valueOf(shd.size()));
						datas.put(String.format(PSTARTSIZE, new Object[] { p.toString() }), Integer.valueOf(start));
						// P_<p> is added only for a non-empty page; the size entries are always
						// present.
						if (shd.size() > 0) {
							datas.put(String.format(P, new Object[] {p.toString() }), shd);
						}
						p = Integer.valueOf(p.intValue() + 1);
					}

					JsonConfig jsonConfig = new JsonConfig();
					jsonConfig.setJsonPropertyFilter(new NullFilterImp());
					jsonConfig.registerJsonValueProcessor(java.util.Date.class,new com.galdario.sal.util.DateJsonValueProcessor(df01str));
					jsonConfig.registerJsonValueProcessor(java.sql.Date.class,	new com.galdario.sal.util.DateJsonValueProcessor(df01str));
					jsonConfig.registerJsonValueProcessor(Timestamp.class,	new com.galdario.sal.util.DateJsonValueProcessor(df01str));
					String sv = JSONObject.fromObject(datas, jsonConfig).toString();

					StringBuffer sb = new StringBuffer();
					sb.append("{success:");
					sb.append(false);
					sb.append(",hasNoOuuid:");
					sb.append(true);
					sb.append(",datas:");
					sb.append(sv);
					sb.append("}");
					return sb.toString();
				}

				CMBean cmbean = MidCfgInstance.getInstance().getHm().get(basepro.getMdcfg());
				// loadMData gives null when there is no row, so P_<p> is then omitted while
				// PSTART_<p> is still written.
				Map undata = loadMData(basepro, cmbean);
				if (undata != null) {
					DealPopMap(undata, cmbean.getPopfileds(), cmbean.code2RCM);

					datas.put(String.format(P, new Object[] {p.toString() }), undata);
				}
				datas.put(String.format(PSTARTSIZE, new Object[] {p.toString() }), Integer.valueOf(start));
				p = Integer.valueOf(p.intValue() + 1);
				List<CSBean> subl = cmbean.getSubtbs();
				for (CSBean csb : subl) {
					HashMap shd = new HashMap();
					Object[] _sdata = loadSData(basepro, csb, start, pagesize, "");
					List<Map> sdls = (List) _sdata[0];
					long size = ((Long) _sdata[1]).longValue();
					int ri = 1;
					for (Map m : sdls) {
						DealPopMap(m, csb.getPopfileds(), csb.code2CM);
						shd.put(String.format(PY, new Object[] { Integer.valueOf(ri) }), m);
						ri++;
					}
					datas.put(String.format(PTOTALSIZE, new Object[] {p.toString() }), Long.valueOf(size));
					datas.put(String.format(PSIZE, new Object[] { p.toString() }), Integer.valueOf(shd.size()));
					datas.put(String.format(PSTARTSIZE, new Object[] {p.toString() }), Integer.valueOf(start));
					if (shd.size() > 0) {
						datas.put(String.format(P, new Object[] {p.toString() }), shd);
					}
					p = Integer.valueOf(p.intValue() + 1);
				}

				bfirst = false;
			}

			bok = true;
		} catch (Exception e) {
			// Failures only leave success false; whatever blocks were built before the exception
			// are still returned in datas.
			e.printStackTrace();
		}

		// NullFilterImp is set as the property filter, and all three date types are written with
		// the yyyyMMdd pattern.
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.setJsonPropertyFilter(new NullFilterImp());
		jsonConfig.registerJsonValueProcessor(java.util.Date.class,new com.galdario.sal.util.DateJsonValueProcessor(df01str));
		jsonConfig.registerJsonValueProcessor(java.sql.Date.class,new com.galdario.sal.util.DateJsonValueProcessor(df01str));
		jsonConfig.registerJsonValueProcessor(Timestamp.class,new com.galdario.sal.util.DateJsonValueProcessor(df01str));
		String sv = JSONObject.fromObject(datas, jsonConfig).toString();
		StringBuffer sb = new StringBuffer();
		sb.append("{success:");
		sb.append(bok);
		sb.append(",datas:");
		sb.append(sv);
		sb.append("}");

		return sb.toString();
	}

	/**
	 * Rewrites each popup field of a loaded row in place: a blank or missing code becomes null,
	 * and a comma-separated code list becomes {key: the codes, value: their dictionary names
	 * joined by ","}. Example: "01,03" gives key "01,03" and a value built from the names of 01
	 * and 03. The stored value must be a String, and a non-blank one needs the field's dictionary
	 * under its aboutcode.
	 */
	public void DealPopMap(Map m, List<CfgBean> popfileds, HashMap<String,String> code2RCM) {
		for (CfgBean cfg : popfileds) {

			String code = cfg.getCode();
			String pos = code2RCM.get(code);
			Object oldv = m.get(pos);
			BaseDictionary basedic = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get(cfg.getAboutcode());

			if ((oldv == null) || (StringUtils.isBlank((String) oldv))) {
				m.put(pos, null);
			} else {
				String _vs = (String) oldv;
				String[] vs = _vs.split(",");
				String[] names = new String[vs.length];
				int i = 0;
				String[] parts;
				int length = (parts = vs).length;
				for (int idx = 0; idx < length; idx++) {
					String v = parts[idx];
					names[i] = basedic.getName(v);
					i++;
				}

				JSONObject jo = new JSONObject();
				jo.put("key", _vs);
				jo.put("value", StringHelper.join(",", names));

				m.put(pos, jo);
			}
		}
	}

	/**
	 * Cross-unit search templates over a main table; load_UMSearch_Data pages the first and counts
	 * with the second.
	 */
	private String loadUMSearchSql = "SELECT #TB#.OUUID,#FILEDS# FROM #TB# #TB# WHERE #UNIDSQL#  #APPENDSQL# ORDER BY #TB#.UNID ASC ";
	private String sizeUMSearchSql = "SELECT COUNT(#TB#.OUUID) FROM #TB# #TB# WHERE #UNIDSQL#  #APPENDSQL# ";

	/**
	 * Searches main-table rows across the units chosen by selv and radioval, plus an optional
	 * filter condition, and returns {rows, total count, start, page size}. The row query goes
	 * through getRangeSql with _start and _pagesize, while the count query is not paged and reuses
	 * the same bind values.
	 */
	public Object[] load_UMSearch_Data(CMBean cmbean,int _start, int _pagesize, String selv, String radioval, String filtersave) {
		String fd = cmbean.getSFiledSQL();
		String append = "";
		Object[] pa = null;

		String TB = cmbean.getMaintb();
		String MTB = cmbean.getMaintb().toUpperCase();

		List<Object> unidParams = new ArrayList<Object>();
		// getUnidSql fills unidParams with one bind value per selected unit, in the order of its ?
		// marks.
		String UNIDSQL = getUnidSql(selv, radioval, unidParams);

		String APPENDSQL = "";

		// filtersave is appended verbatim after AND, so it must be a complete SQL condition over
		// the aliased tables.
		if (StringUtils.isNotBlank(filtersave)) {
			 APPENDSQL = " AND " + filtersave;
		}

		// UNIDSQL is spliced in first because it contains #MTB#, which only the replace calls on
		// the next line resolve; swapping the order would leave the token in the SQL.
		String sql = this.loadUMSearchSql.replace("#UNIDSQL#", UNIDSQL).replace("#APPENDSQL#", APPENDSQL);

		sql = sql.replace("#FILEDS#", fd).replace("#TB#", TB).replace("#MTB#", MTB);

		String sizesql = this.sizeUMSearchSql.replace("#UNIDSQL#", UNIDSQL).replace("#APPENDSQL#", APPENDSQL);

		sizesql = sizesql.replace("#FILEDS#", fd).replace("#TB#", TB).replace("#MTB#", MTB);
		
		List<Map> sdatas = (List) this.getJdbcTemplate().queryForList(getRangeSql(sql, _start, _pagesize), unidParams.toArray());

		long size = this.getJdbcTemplate().queryForLong(sizesql, unidParams.toArray());
		
		return new Object[] { sdatas, Long.valueOf(size), Integer.valueOf(_start), Integer.valueOf(_pagesize) };
	}

	/**
	 * Builds the unit condition and adds its bind values to params. RADIOVAL "1" means prefix
	 * match: "A,B" gives (#MTB#.UNID LIKE (?) OR #MTB#.UNID LIKE (?)) with "A%" and "B%". Any
	 * other value means exact match, and split with limit -1 keeps trailing empty parts, so "A,B,"
	 * gives #MTB#.UNID IN (?,?,?) with "A", "B" and "".
	 */
	private String getUnidSql(String selv, String radioval, List<Object> params) {
		StringBuffer sb = new StringBuffer();
		if ("1".equals(radioval)) {
			String[] seluns = selv.split(",");
			sb.append("(");
			for (int i = 0; i < seluns.length; i++) {
				sb.append(i > 0 ? " OR " : "");
				sb.append("#MTB#.UNID LIKE (?)");
				params.add(seluns[i] + "%");
			}
			sb.append(")");
		} else {
			String[] seluns = selv.split(",", -1);
			sb.append("#MTB#.UNID IN (");
			for (int i = 0; i < seluns.length; i++) {
				sb.append(i > 0 ? "," : "");
				sb.append("?");
				params.add(seluns[i]);
			}
			sb.append(")");
		}
		return sb.toString();
	}

	/**
	 * Sub-table search templates; the join on OUUID pulls the unit name column UNNM from the main
	 * table, and the repeat-check tokens stay empty unless the duplicate check is on.
	 */
	private String loadSearchSql = "SELECT #TB#.EUUID,#MTB#.#UNNM# UNNM,#FILEDS# FROM #TB# #TB# LEFT JOIN #MTB# #MTB# ON #TB#.OUUID=#MTB#.OUUID WHERE #UNIDSQL# #APPENDSQL# #REPEATCHECKSQL# ORDER BY #TB#.UNID ASC,#REPEATORDER# #TB#.RNUM ASC ";
	private String sizeSearchSql = "SELECT COUNT(#TB#.EUUID) FROM #TB# #TB# LEFT JOIN #MTB# #MTB# ON #TB#.OUUID=#MTB#.OUUID WHERE #UNIDSQL# #APPENDSQL# #REPEATCHECKSQL#";

	/**
	 * Searches one sub table across the selected units and returns {rows, total, start, page size}
	 * like load_UMSearch_Data; each row carries EUUID and the unit name, so saveSearchData can
	 * update it by EUUID.
	 */
	public Object[] load_Search_Data(CMBean cmbean,CSBean csbean, int _start, int _pagesize, String selv, String radioval, String filtersave,boolean brepeatcheck) {
		String fd = csbean.getSFiledSQL();
		String append = "";
		Object[] pa = null;
		String TB = csbean.getTb().toUpperCase();
		String MTB = cmbean.getMaintb().toUpperCase();
		
		// Prefixes every field with the table alias to keep it apart from main-table columns: TB
		// "SUB" and fields "A,B" give "SUB.A,SUB.B".
		fd = TB + "." +  fd.replaceAll(",", "," + TB + ".");
		
		// The unit-name column is derived from the main table name by dropping its first two
		// characters and appending "01", so "ABCD" gives "CD01".
		String UNNM = MTB.substring(2).toUpperCase()+ "01";

		List<Object> unidParams = new ArrayList<Object>();
		String UNIDSQL = getUnidSql(selv, radioval, unidParams);
		String APPENDSQL = "";
		if (StringUtils.isNotBlank(filtersave)) {
			APPENDSQL = " AND " + filtersave;
		}
		String REPEATCHECKSQL = "";
		String REPEATORDER = "";
		// The duplicate check keeps only rows whose id-card column value appears more than once
		// under the same OUUID, and sorts by that column so the duplicates sit together.
		if(brepeatcheck){		
			String Idcard = csbean.getIdcard().toUpperCase();	
			
			REPEATORDER = TB + "." + Idcard + " ASC," ;
			
			REPEATCHECKSQL = " AND  (SELECT COUNT(*) FROM #TB# A WHERE A.#ID#=#TB#.#ID#  AND A.OUUID=#TB#.OUUID)>1 ";
			
			// #ID# is filled here, while #TB# inside this fragment is resolved later along with
			// the rest of the template.
			REPEATCHECKSQL = REPEATCHECKSQL.replaceAll("#ID#", Idcard);
		}

		String sql = this.loadSearchSql.replace("#UNIDSQL#", UNIDSQL).replace("#APPENDSQL#", APPENDSQL).replace("#REPEATCHECKSQL#", REPEATCHECKSQL).replace("#REPEATORDER#", REPEATORDER);
		
		sql = sql.replace("#FILEDS#", fd).replace("#TB#", TB).replace("#MTB#", MTB).replace("#UNNM#",UNNM);

		String sizesql = this.sizeSearchSql.replace("#UNIDSQL#", UNIDSQL).replace("#APPENDSQL#", APPENDSQL).replace("#REPEATCHECKSQL#", REPEATCHECKSQL);

		sizesql = sizesql.replace("#FILEDS#", fd).replace("#TB#", TB).replace("#MTB#", MTB);
		
		List<Map> sdatas = (List) this.getJdbcTemplate().queryForList(getRangeSql(sql, _start, _pagesize), unidParams.toArray());
		long size = this.getJdbcTemplate().queryForLong(sizesql, unidParams.toArray());
		return new Object[] { sdatas, Long.valueOf(size), Integer.valueOf(_start), Integer.valueOf(_pagesize) };
	}

	private String loadSSql = "SELECT EUUID,#FILEDS# FROM #TB# T WHERE T.OUUID=? #APPEND# ORDER BY T.RNUM ASC ";
	private String sizeSSql = "SELECT COUNT(EUUID)  FROM #TB# T WHERE T.OUUID=? #APPEND# ";

	/**
	 * Loads one page of a sub table's rows for a main record, ordered by RNUM, plus the total
	 * count, as {rows, total, start, page size}. A non-blank regexp adds a LIKE filter on the name
	 * column, or on the name or id-card column when the table has an id-card field, and pa then
	 * holds the OUUID plus one pattern per LIKE.
	 */
	public Object[] loadSData(BasePro basepro, CSBean csbean, int _start,int _pagesize, String regexp) {
		String fd = csbean.getSFiledSQL();
		String append = "";
		Object[] pa = null;

		// Without a search text only the OUUID is bound.
		pa = new String[] { basepro.getOuuid() };

		if (StringUtils.isNotBlank(regexp)) {
			// the search text is bound as a parameter, not spliced into the SQL
			String like = "%" + regexp + "%";
			if (StringUtils.isBlank(csbean.getIdcard())) {
				append = "AND (T.#NAME# LIKE ?)".replaceAll("#NAME#", csbean.getName());
				pa = new String[] { basepro.getOuuid(), like };
			} else {
				// The name and id-card column names come from the configuration and are placed
				// into the SQL text, while the search text itself is bound.
				append = "AND (T.#NAME# LIKE ? OR T.#IDCARD# LIKE ?)".replaceAll("#NAME#",csbean.getName()).replaceAll("#IDCARD#", csbean.getIdcard());
				pa = new String[] { basepro.getOuuid(), like, like };
			}

		}

		String sql = this.loadSSql.replace("#FILEDS#", fd).replace("#TB#", csbean.getTb().toUpperCase()).replaceAll("#APPEND#", append);
		List<Map> sdatas = (List) this.getJdbcTemplate().queryForList(getRangeSql(sql, _start, _pagesize), pa);
		// The count uses the same filter and bind values without paging, giving the total for the
		// pager.
		long size = this.getJdbcTemplate().queryForLong(sizeSSql.replace("#TB#", csbean.getTb().toUpperCase()).replaceAll("#APPEND#", append), pa);
		return new Object[] { sdatas, Long.valueOf(size), Integer.valueOf(_start), Integer.valueOf(_pagesize) };
	}

	/**
	 * Runs a cross-unit search for one position: the sub table at sheet, or the main table of any
	 * key whose sub tables miss sheet (stored under the position after its last sub table), with
	 * rows keyed R_<start+n> so keys stay unique across pages. PREGEXP_<p> is set to "" for each
	 * block. SELV, RADIOVAL, FILTERSAVE and repeatcheck are passed through to the search queries.
	 */
	public String loadSearchData(HttpServletRequest request) {
		String rpt = request.getParameter(BasePro.S_RPT);
        String mtp = request.getParameter(BasePro.S_TP);
		String rptid = request.getParameter("RPTID");
		
		int pagesize = 0;
		int start = 0;
		int sheet = 0;

		String pageSize = request.getParameter("limit");
		String _start = request.getParameter("start");
		String _sheet = request.getParameter("sheet");
        String selv = request.getParameter("SELV");
		String  radioval = request.getParameter("RADIOVAL");
		// Read through WebParamUtil.getChParameter rather than getParameter; its text becomes the
		// extra condition in the search SQL.
		String filtersave = WebParamUtil.getChParameter(request, "FILTERSAVE");
		String repeatcheck = request.getParameter("repeatcheck");
		boolean brepeatcheck = false;
		// Only the exact text "true" turns on the duplicate id-card check.
		if("true".equals(repeatcheck)){
			brepeatcheck =true;
		}
		if (StringUtils.isBlank(pageSize)) {
			pagesize = 200;
		} else {
			pagesize = Integer.parseInt(pageSize);
		}

		if (StringUtils.isBlank(_sheet)) {
			sheet = 0;
		} else {
			sheet = Integer.parseInt(_sheet);
		}

		if (StringUtils.isBlank(_start)) {
			start = 0;
		} else {
			start = Integer.parseInt(_start);
		}

		String mdcfg = MidCfgInstance.getInstance().getKeys(rptid);
		String[] cfgs = mdcfg.split("_");
		Integer p = Integer.valueOf(0);
		Map datas = new HashMap();

		boolean bok = false;
		try {

			for (String cfg : cfgs) {
				CMBean cmbean = MidCfgInstance.getInstance().getHm().get(cfg);

				p = Integer.valueOf(p.intValue() + 1);
				List<CSBean> subl = cmbean.getSubtbs();

				boolean bum = true;
				for (CSBean csb : subl) {
					if (sheet == p.intValue()) {
						bum = false;
						HashMap shd = new HashMap();
						Object[] _sdata = load_Search_Data(cmbean,csb, start, pagesize, selv, radioval, filtersave,brepeatcheck);
						List<Map> sdls = (List<Map>) _sdata[0];
						long size = (Long) _sdata[1];
						int ri = 1;
						for (Map m : sdls) {
							DealPopMap(m, csb.getPopfileds(), csb.code2CM);

							// start + ri numbers rows by their absolute place: with start 200 the
							// page's first row is R_201.
							shd.put(String.format(PY,	new Object[] { Integer.valueOf(start + ri) }), m);
							ri++;
						}
						datas.put(String.format(PTOTALSIZE, new Object[] { p.toString() }), Long.valueOf(size));

						datas.put(String.format(PREGEXP,new Object[] { p.toString() }), "");

						datas.put(String.format(PSIZE, new Object[] {p.toString() }), Integer.valueOf(shd.size()));
						datas.put(String.format(PSTARTSIZE, new Object[] {	p.toString() }), Integer.valueOf(start));

						if (shd.size() > 0) {
							datas.put(String.format(P, new Object[] {	p.toString() }), shd);
						}

					}
					p = Integer.valueOf(p.intValue() + 1);
				}

				// No sub table of this key sat at sheet, so the main table is searched and its
				// block takes the position after the last sub table, the same key that
				// saveSearchData reads.
				if (bum) {
					HashMap shd = new HashMap();
					Object[] _sdata = load_UMSearch_Data(cmbean, start, pagesize, selv, radioval, filtersave);
					List<Map> sdls = (List<Map>) _sdata[0];
					long size = (Long) _sdata[1];
					int ri = 1;
					for (Map m : sdls) {
						DealPopMap(m, cmbean.getPopfileds(), cmbean.code2RCM);
						
						shd.put(String.format(PY,new Object[] { Integer.valueOf(start + ri)}), m);
						ri++;
					}
					datas.put(String.format(PTOTALSIZE, new Object[] { p.toString()}), Long.valueOf(size));

					datas.put(String.format(PREGEXP, new Object[] {	p.toString() }), "");

					datas.put(String.format(PSIZE, new Object[] { p.toString() }), Integer.valueOf(shd.size()));
					datas.put(String.format(PSTARTSIZE,new Object[] { p.toString() }), Integer.valueOf(start));
					
					if (shd.size() > 0) 
						datas.put(String.format(P, new Object[] { p.toString() }), shd);	
				}

			}

			bok = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.setJsonPropertyFilter(new NullFilterImp());
		jsonConfig.registerJsonValueProcessor(java.util.Date.class,
				new com.galdario.sal.util.DateJsonValueProcessor(df01str));
		jsonConfig.registerJsonValueProcessor(java.sql.Date.class,
				new com.galdario.sal.util.DateJsonValueProcessor(df01str));
		jsonConfig.registerJsonValueProcessor(Timestamp.class,
				new com.galdario.sal.util.DateJsonValueProcessor(df01str));
		String sv = JSONObject.fromObject(datas, jsonConfig).toString();
		StringBuffer sb = new StringBuffer();
		sb.append("{success:");
		sb.append(bok);
		sb.append(",datas:");
		sb.append(sv);
		sb.append("}");

		return sb.toString();
	}

	/**
	 * Loads one page of one sub table for a unit, chosen by sheet, with an optional RegExp search
	 * text. The block carries rows keyed R_<start+n>, totals, the start and PREGEXP_<p> holding
	 * the search text, which saveorUpdateSData reads on save to decide whether RNUM may be
	 * rewritten.
	 */
	public String loadSheetData(HttpServletRequest request) {
		String rpt = request.getParameter(BasePro.S_RPT);
		String unid = request.getParameter(BasePro.S_UNID);
        String mtp = request.getParameter(BasePro.S_TP);
		String rptid = request.getParameter("RPTID");
		int pagesize = 0;
		int start = 0;
		int sheet = 0;

		String pageSize = request.getParameter("limit");
		String _start = request.getParameter("start");
		String _sheet = request.getParameter("sheet");
		String regexp = request.getParameter("RegExp");

		if (StringUtils.isBlank(pageSize)) {
			pagesize = 200;
		} else {
			pagesize = Integer.parseInt(pageSize);
		}

		if (StringUtils.isBlank(_sheet)) {
			sheet = 0;
		} else {
			sheet = Integer.parseInt(_sheet);
		}
		if (StringUtils.isBlank(_start)) {
			start = 0;
		} else {
			start = Integer.parseInt(_start);
		}

		String mdcfg = MidCfgInstance.getInstance().getKeys(rptid);
		String[] cfgs = mdcfg.split("_");
		Integer p = Integer.valueOf(0);
		Map datas = new HashMap();

		boolean bok = false;
		try {
			for (String cfg : cfgs) {
				BasePro basepro = null;
				basepro = new BasePro(unid, rpt, mtp, cfg);
				loadOUUID(basepro);
				CMBean cmbean = MidCfgInstance.getInstance().getHm().get(basepro.getMdcfg());

				p = Integer.valueOf(p.intValue() + 1);
				List<CSBean> subl = cmbean.getSubtbs();
				for (CSBean csb : subl) {

					if (sheet == p.intValue()) {
						HashMap shd = new HashMap();
						Object[] _sdata = loadSData(basepro, csb, start,pagesize, regexp);
						List<Map> sdls = (List<Map>) _sdata[0];
						long size = (Long) _sdata[1];
						int ri = 1;
						for (Map m : sdls) {
							DealPopMap(m, csb.getPopfileds(), csb.code2CM);

							shd.put(String.format(PY,	new Object[] { Integer.valueOf(start + ri) }), m);
							ri++;
						}
						datas.put(String.format(PTOTALSIZE, new Object[] {	p.toString() }), Long.valueOf(size));

						// Echoing the search text back is what lets a later save tell a filtered
						// page from a plain one.
						datas.put(String.format(PREGEXP,	new Object[] { p.toString() }), regexp);

						datas.put(String.format(PSIZE, new Object[] {	p.toString() }), Integer.valueOf(shd.size()));
						datas.put(String.format(PSTARTSIZE, new Object[] {	p.toString() }), Integer.valueOf(start));

						if (shd.size() > 0) {
							datas.put(String.format(P, new Object[] { p.toString() }), shd);
						}
					}

					p = Integer.valueOf(p.intValue() + 1);
				}
			}

			bok = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.setJsonPropertyFilter(new NullFilterImp());
		jsonConfig.registerJsonValueProcessor(java.util.Date.class,
				new com.galdario.sal.util.DateJsonValueProcessor(df01str));
		jsonConfig.registerJsonValueProcessor(java.sql.Date.class,
				new com.galdario.sal.util.DateJsonValueProcessor(df01str));
		jsonConfig.registerJsonValueProcessor(Timestamp.class,
				new com.galdario.sal.util.DateJsonValueProcessor(df01str));
		String sv = JSONObject.fromObject(datas, jsonConfig).toString();
		StringBuffer sb = new StringBuffer();
		sb.append("{success:");
		sb.append(bok);
		sb.append(",datas:");
		sb.append(sv);
		sb.append("}");

		return sb.toString();
	}

	/**
	 * Row key format inside a block: R_1, R_2 and so on.
	 */
	private static String PY = "R_%d";
	/**
	 * Loads the main record's fields by OUUID; #FILEDS# comes from getMFiledSQL.
	 */
	private String loadUNSql = "SELECT OUUID,#FILEDS#  FROM #MAINTB# T WHERE T.OUUID=?";

	/**
	 * Returns the main record as a column map, or null when the query fails for any reason,
	 * including finding no row, since queryForMap throws on an empty result and the catch swallows
	 * it.
	 */
	public Map loadMData(BasePro basepro, CMBean cmbean) {
		String fd = cmbean.getMFiledSQL();
		String sql = this.loadUNSql.replace("#FILEDS#", fd).replace("#MAINTB#", cmbean.getMaintb().toUpperCase());
		try {
			return this.getJdbcTemplate().queryForMap(sql, new String[] { basepro.getOuuid() });
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Block key formats, all filled with the position p: P_ holds the data, PSIZE_ the rows on the
	 * page, PTOTALSIZE_ the total, PSTART_ the page start and PREGEXP_ the search text.
	 */
	private static String P = "P_%s";
	private static String PSIZE = "PSIZE_%s";
	private static String PTOTALSIZE = "PTOTALSIZE_%s";
	private static String PSTARTSIZE = "PSTART_%s";

	private static String PREGEXP = "PREGEXP_%s";
	private static String PXYF = "%s RC_%s_%s";

	/**
	 * Finds the main record for one unit, report and type; its OUUID links every sub table row to
	 * that record.
	 */
	private String loadOUUIDSql = "SELECT OUUID FROM #MAINTB# T WHERE T.UNID=? AND T.RPT=? AND T.TP=?";

	/**
	 * Sets OUUID on basepro when exactly one main row matches; queryForObject throws on zero or
	 * several rows, and the empty catch then leaves basepro unchanged, which callers read as no
	 * main record.
	 */
	public void loadOUUID(BasePro basepro) {
		CMBean cmbean = MidCfgInstance.getInstance().getHm().get(basepro.getMdcfg());

		String _sql = this.loadOUUIDSql.replaceAll("#MAINTB#", cmbean.getMaintb().toUpperCase());
		try {
			String ouuid = this.getJdbcTemplate().queryForObject(_sql,new String[] { basepro.getUnid(), basepro.getRpt(),	basepro.getTp() }, String.class);
			basepro.setOuuid(ouuid);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the uploaded workbook into {P_<p>: block} for the report's keys. Sheet index equals
	 * position: each key's main table is read from sheet p by field position, then each sub table
	 * from the following sheets row by row. Sub tables outside tabs are skipped but still advance
	 * p, keeping sheet indexes aligned. If any cell was marked, the marked workbook is saved
	 * beside the upload with the user code before the extension, so "data.xls" becomes
	 * "datau1.xls" for user u1.
	 */
	private JSONObject readExcelData(String uploadPath, String rptid) throws Exception {

		String mdcfg = MidCfgInstance.getInstance().getKeys(rptid);
		String[] cfgs = mdcfg.split("_");

		Map DataValues = new HashMap();
		FileOutputStream out = null;
		try {
			// The older binary .xls format opens with HSSF; anything else is retried as .xlsx with
			// XSSF, and a second failure becomes one fixed format message.
			try {
				this.hwb = new HSSFWorkbook(new FileInputStream(uploadPath));
				this.wb2003 = true;
			} catch (Exception e) {
				try {
					this.hwb = new XSSFWorkbook(new FileInputStream(uploadPath));
					this.wb2003 = false;
				} catch (Exception e1) {

					throw new Exception("Excel文件不规范,请打开并保存相关Excel文件!");
				}

			}
			// The yellow fill style has to be created in this workbook and in its format, so one
			// field per format is kept and setCellComment picks by wb2003.
			if (this.wb2003) {
				this.stylehRow = ((HSSFCellStyle) this.hwb.createCellStyle());
				this.stylehRow.setFillForegroundColor(HSSFColor.YELLOW.index);
				this.stylehRow.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
			} else {
				this.stylexRow = ((XSSFCellStyle) this.hwb.createCellStyle());
				this.stylexRow.setFillForegroundColor(HSSFColor.YELLOW.index);
				this.stylexRow.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
			}
			// The evaluator computes formula cells as they are read, so formulas import as their
			// results.
			this.evaluator = this.hwb.getCreationHelper().createFormulaEvaluator();

			Integer p = Integer.valueOf(0);
			for (String maintype : cfgs) {

				CMBean cmbean = MidCfgInstance.getInstance().getHm().get(maintype);
				String pStr = String.format(P,
						new Object[] { p.toString() });

				Sheet sheet = this.hwb.getSheetAt(p.intValue());

				// Only the first sheet is checked for a template version, and only when the first
				// key's config defines both VERSION_POS and VERSION_NUM.
				if (p.intValue() == 0) {

					JSONObject kmcf = cmbean.getMcf();

					if ((kmcf.has("VERSION_POS")) && (kmcf.has("VERSION_NUM"))) {

						JSONArray jao = (JSONArray) kmcf.get("VERSION_POS");
						String jonum = (String) kmcf.get("VERSION_NUM");

						// VERSION_POS is [row, column], 1-based: [2,5] points at row index 1, cell
						// index 4, which is cell E2.
						int x = ((Integer) jao.get(1)).intValue();
						int y = ((Integer) jao.get(0)).intValue();

						Row urow = sheet.getRow(y - 1);
						if(urow==null){
							 throw new Exception("Version not defined!");						
						}
						Cell ucell = urow.getCell(x - 1);
						if(ucell==null){
							throw new Exception("Version not defined!");		
						}
						// Numeric cells go through nFormat so 3 reads "3" and not "3.0"; formula
						// cells use the string of their evaluated value, and other cells are read
						// as strings.
						int type = ucell.getCellType();
						String cellVal = "";
						if (type == Cell.CELL_TYPE_NUMERIC) {
							cellVal = this.nFormat.format(ucell.getNumericCellValue());
						} else {
							if (type == Cell.CELL_TYPE_STRING) {
								cellVal = ucell.getStringCellValue();
							} else {
								if (type == Cell.CELL_TYPE_FORMULA) {
									CellValue cv = this.evaluator.evaluate(ucell);
									cellVal = cv.getStringValue();
								} else
									cellVal = ucell.getStringCellValue();
							}
						}
						// A mismatch aborts the import with the expected and actual text before
						// any data is read.
						if (!jonum.toString().equals(cellVal)) {
							throw new Exception(String.format("Version does not match, need '%s', the actual is '%s'",new Object[] { jonum.toString(), cellVal }));
						}
					}

				}

				HashMap p_n_map = null;

				List<CfgBean> fileds = cmbean.getFileds();
				Map<String,String> code2RCM = cmbean.code2RCM;

				// Each position gets its map even when no field yields a value, so every main
				// block exists in the result.
				if (DataValues.get(pStr) == null) {
					DataValues.put(pStr, new HashMap());
				}
				p_n_map = (HashMap) DataValues.get(pStr);

				for (CfgBean cfg : fileds) {
					String code = cfg.getCode();
					String pos = code2RCM.get(code);
					// getVFromSheet reads the cell named by the field's position key, and the
					// value is stored under that same key, which updateMData and InsertMData look
					// up later.
					Object v = getVFromSheet(sheet, pos, cfg);
					p_n_map.put(pos, v);
				}

				p = Integer.valueOf(p.intValue() + 1);
				List<CSBean> subl = cmbean.getSubtbs();
				for (CSBean csb : subl) {
					// p advances for every sub table, imported or not, keeping sheet index and
					// position in step.
					if (hasimprang(csb.getTb())) {
						pStr = String.format(P,
								new Object[] { p.toString() });
						sheet = this.hwb.getSheetAt(p.intValue());

						if (DataValues.get(pStr) == null) {
							DataValues.put(pStr, new HashMap());
						}
						p_n_map = (HashMap) DataValues.get(pStr);

						getSFromSheet(sheet, csb, p_n_map);
					}
					p = Integer.valueOf(p.intValue() + 1);
				}
			}
			// The marked copy is written only when some cell failed validation.
			if (!this.readExcelOk) {
				int pos = uploadPath.lastIndexOf(".");
				String nf = uploadPath.substring(0, pos) + this.loginuser + "." + uploadPath.substring(pos + 1);

				out = new FileOutputStream(nf);
				this.hwb.write(out);
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		} catch (Exception e1) {
			// Every failure is rethrown as a plain Exception carrying only the message, which
			// saveExcelDataToDB returns to the client.
			e1.printStackTrace();
			throw new Exception(e1.getMessage());
		}
		return JSONObject.fromObject(DataValues);
	}

	/**
	 * Reads a sub table's sheet into p_n_map as R_<n> row maps. The first two rows the iterator
	 * yields are headers, and each later row becomes R_<rownum-1>, so the third row is R_1. Fields
	 * map to columns by their order in the field list, and the name field's column is found first
	 * because getSFromRow decides from it whether a row counts. The name field must be in the
	 * list, since namecfg is used without a check.
	 */
	private void getSFromSheet(Sheet sheet, CSBean csb, HashMap p_n_map)
			throws Exception {
		int firstrow = sheet.getFirstRowNum();
		int lastrow = sheet.getLastRowNum();
		Iterator rowit = sheet.rowIterator();
		int rownum = 0;
		List<CfgBean> fileds = csb.getFileds();
		int coli = 0;
		CfgBean namecfg = null;
		for (CfgBean cfg : fileds) {
			String code = cfg.getCode();
			if (code.equals(csb.getName())) {
				namecfg = cfg;
				// The column index is stored on the configuration bean itself, where getSFromRow
				// reads it back.
				namecfg.setColi(coli);
				break;
			}
			coli++;
		}
		// rowIterator yields only rows stored in the file, so rownum counts stored rows, and a row
		// absent from the file does not take a key.
		while (rowit.hasNext()) {
			Row row = (Row) rowit.next();
			if (rownum < 2) {
				rownum++;
				continue;
			}
			if (row == null) {
				rownum++;
				continue;
			}
			getSFromRow(csb, p_n_map, row, rownum - 1, sheet, namecfg);

			rownum++;
		}
	}

	/**
	 * Stores one sheet row under py as {C_<col+1>: value}, so values in the first and third
	 * columns give {C_1: ..., C_3: ...}. The row is dropped when its name cell is blank, when no
	 * cell yields a value, or when the name or id-card field yields null. Apart from the
	 * blank-name case, every cell is read and validated first, so a rejected value is still marked
	 * even when its row is dropped.
	 */
	private void getSFromRow(CSBean csb, HashMap p_n_map, Row row, int rownum,
			Sheet sheet, CfgBean namecfg) throws Exception {
		List<CfgBean> fileds = csb.getFileds();

		String py = String.format(PY,
				new Object[] { Integer.valueOf(rownum) });

		if (p_n_map.get(py) == null) {
			p_n_map.put(py, new HashMap());
		}
		HashMap row_map = (HashMap) p_n_map.get(py);

		int n_coli = namecfg.getColi();

		String n_C_C = String.format("C_%s",
				new Object[] { Integer.toString(n_coli + 1) });

		Object _v = getSVFromCell(row, n_coli, namecfg, sheet);

		// A blank name cell means the row holds no data, so nothing else in it is read.
		if ((_v == null) || (StringUtils.isBlank(_v.toString()))) {
			p_n_map.remove(py);
		} else {
			int coli = 0;
			boolean bempty = false;
			for (CfgBean cfg : fileds) {
				String code = cfg.getCode();
				String C_C = String.format("C_%s",
						new Object[] { Integer.toString(coli + 1) });
				Object v = getSVFromCell(row, coli, cfg, sheet);
				if (v != null) {
					row_map.put(C_C, v);
				} else {
					// 必填项，不可为空
					if (code.equals(csb.getName())) {
						bempty = true;
					}
					if (code.equals(csb.getIdcard())) {
						bempty = true;
					}

				}
				coli++;
			}

			if (row_map.size() == 0)
				p_n_map.remove(py);
			if (bempty) {
				p_n_map.remove(py);
			}
		}
	}

	/**
	 * Yellow fill style for marked cells in an .xls workbook; stylexRow plays the same role for
	 * .xlsx.
	 */
	HSSFCellStyle stylehRow = null;

	XSSFCellStyle stylexRow = null;

	/**
	 * Marks a cell with a comment holding msg and the yellow fill unless it already has a comment,
	 * so only the first message per cell is kept. Every call clears readExcelOk and adds one to
	 * errorcellnum, so the reported count is a count of messages.
	 */
	private void setCellComment(Cell cell, Sheet sheet, String msg) {
		if (cell.getCellComment() == null) {
			HSSFPatriarch ph = (HSSFPatriarch) sheet.createDrawingPatriarch();

			// The anchor spans columns 1 to 5 and rows 3 to 6 with no offsets, in POI's order dx1,
			// dy1, dx2, dy2, col1, row1, col2, row2.
			HSSFComment comment = ph.createCellComment(new HSSFClientAnchor(0,
					0, 0, 0, (short) 1, 3, (short) 5, 6));

			comment.setString(new HSSFRichTextString(msg));

			cell.setCellComment(comment);

			cell.setCellStyle(this.wb2003 ? this.stylehRow : this.stylexRow);
		}
		this.readExcelOk = false;
		this.errorcellnum += 1;
	}

	/**
	 * Returns {digits before the point, digits after it} for a number's decimal text. Example:
	 * 123.45 gives "123.45" and {3,2}; 100.0 gives "100.0", loses its trailing zero and point, and
	 * gives {3,0}. Values that Double.toString writes with an exponent are first expanded through
	 * new BigDecimal(dd), which shows the double's exact binary value.
	 */
	private static int[] getJingdu(double dd) {
		String s = Double.toString(dd);

		if (s.indexOf("E") != -1) {
			BigDecimal bigDecimal = new BigDecimal(dd);
			s = bigDecimal.toString();
		}

		if (s.indexOf(".") > 0) {
			// The zero pattern must reach the end of the text, so only zeros after the last other
			// digit go: "1000.0" becomes "1000." and then "1000".
			s = s.replaceAll("0+?$", "");
			s = s.replaceAll("[.]$", "");
		}

		int x = s.indexOf(".") == -1 ? s.length() : s.indexOf(".");

		int y = s.indexOf(".") == -1 ? 0 : s.length() - s.indexOf(".") - 1;

		return new int[] { x, y };
	}

	/**
	 * Standalone check that prints the fraction-digit count of one double and the same value
	 * formatted to four decimals.
	 */
	public static void main(String[] args) throws Exception {
		double d = 123456789.12345679D;
		BigDecimal bigDecimal = new BigDecimal(Double.toString(d));
		System.out.println(getJingdu(d)[1]);
		DecimalFormat _zdecimalFormat = new DecimalFormat("#0.0000");
		System.out.println(_zdecimalFormat.format(bigDecimal));
	}

	/**
	 * Reads one sub-table cell as trimmed text and converts it by the field's form type, marking
	 * the cell on any rule it breaks; a missing or blank cell gives null. A marked value is still
	 * returned, since the import stops before saving once readExcelOk is false. NUMBER gives a
	 * Long or Double, multiple SELECT and TREE give {key,value} objects, DATE gives yyyyMMdd text
	 * or null, single SELECT gives the dictionary key, and other types give the text.
	 */
	private Object getSVFromCell(Row row, int coli, CfgBean cfg, Sheet sheet)
			throws Exception {
		Cell cell = row.getCell(coli);

		if (cell == null) {
			return null;
		}
		int type = cell.getCellType();
		String cellVal = "";
		if (type == Cell.CELL_TYPE_NUMERIC) {
			cellVal = this.nFormat.format(cell.getNumericCellValue());
		} else {
			if (type == Cell.CELL_TYPE_STRING) {
				cellVal = cell.getStringCellValue();
			} else {
				if (type == Cell.CELL_TYPE_FORMULA) {
					CellValue cv = this.evaluator.evaluate(cell);
					cellVal = cv.getCellType() == Cell.CELL_TYPE_NUMERIC ? this.nFormat.format(cv.getNumberValue()) : cv.getStringValue();
				} else {
					cellVal = type == Cell.CELL_TYPE_BOOLEAN ? String.valueOf(cell.getBooleanCellValue()) : cell.getStringCellValue();
				}
			}
		}
		cellVal = cellVal.trim();

		if ((StringUtils.isBlank(cellVal)) || (cellVal == null)) {
			return null;
		}

		String ft = cfg.getFormtype();
		String ismultiple = cfg.getIsmultiple();
		String aboutcode = cfg.getAboutcode();

		if ("NUMBER".equals(ft)) {
			int[] xy;
			// With scale 0 the text must be a whole number for Long.parseLong: "12.5" is marked
			// and 0 is returned, while getVFromSheet truncates the same text to 12.
			if (cfg.getTagscale() == 0) {
				long il = 0L;
				try {
					il = Long.parseLong(cellVal);
					int lt = Long.toString(il).length();
					if (cfg.getTagprecision() < lt) {
						setCellComment(cell,		sheet,		String.format("要求{%d}，实际长度：{%d}\r\n实际值:'%s'",			new Object[] { Integer.valueOf(cfg.getTagprecision()), Integer.valueOf(lt), cellVal.trim() }));
					}
				} catch (NumberFormatException e) {
					setCellComment(cell, sheet, String.format("整数\r\n实际值:'%s'",	new Object[] { cellVal.trim() }));
				}
				return Long.valueOf(il);
			}
			double d = 0.0D; 
			try {
				d = Double.parseDouble(cellVal);
				xy = getJingdu(d);
				// Example: precision 5, scale 2 and 123.456 give {3,3}; 3 exceeds the allowed 2
				// fraction digits, so the cell is marked.
				if ((cfg.getTagprecision() < xy[0]) || (cfg.getTagscale() < xy[1])) {
					setCellComment(cell,sheet,String.format(
									"要求{%d}.{%d}，实际长度：{%d}.{%d}\r\n实际值:'%s'",
									new Object[] {Integer.valueOf(cfg.getTagprecision()),Integer.valueOf(cfg.getTagscale()), Integer.valueOf(xy[0]),Integer.valueOf(xy[1]), cellVal.trim() }));
				}
			} catch (NumberFormatException e) {
				setCellComment(cell, sheet, String.format("数值\r\n实际值:'%s'",	new Object[] { cellVal.trim() }));
			}
			return Double.valueOf(d);

		}
		if (("TEXT".equals(ft)) || ("TEXTAREA".equals(ft))) {
			// Longer text is marked but still returned, so the length rule shows up only as a cell
			// comment.
			if (cellVal.length() <= cfg.getTaglength()) {
				return cellVal;
			}
			setCellComment(cell, sheet, String.format("要求长度不大于：%d，实际长度：%d\r\n实际值:'%s'",
					new Object[] { Integer.valueOf(cfg.getTaglength()),
							Integer.valueOf(cellVal.length()), cellVal.trim() }));

			return cellVal;
		}
		if ("IDCARD".equals(ft)) {

			cellVal = cellVal == null ? "" : cellVal.trim();
			cellVal = cellVal.toUpperCase();

			// CheckIdCard returns an empty string for a valid number and an error text otherwise,
			// which becomes the comment.
			String rtv = CheckIdCard.chekIdCard(cellVal);
			if ("".equals(rtv)) {
				return cellVal;
			}
			setCellComment(cell, sheet,	String.format("%s\r\n实际值:'%s'",new Object[] { rtv, cellVal.trim() }));

			return cellVal;
		}if ("DATE".equals(ft)) {

			// A date in any of the four accepted forms is normalized to yyyyMMdd text; a failing
			// date gives null, which getSFromRow treats like an empty cell.
			java.sql.Date d = CovertStringToDate(cellVal);
			if (d != null) {
				cellVal = this.dateFormat.format(d);
			} else {
				setCellComment(cell, sheet, String.format("时间格式错误\r\n实际值:'%s'",
						new Object[] { cellVal }));
				cellVal = null;
			}

		}
		else if (("SELECT".equals(ft)) && ("false".equals(ismultiple))) {
			BaseDictionary basedic = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get(cfg.getAboutcode());

			// ASCII parentheses are swapped for full-width ones before the lookup, so names typed
			// with either form match dictionary names that use full-width ones.
			cellVal = cellVal.replaceAll("\\(", "（").replaceAll("\\)", "）");
			// A name found in the dictionary is stored as its key; otherwise the text is kept if
			// it is already a known key and marked if it is neither.
			String key = basedic.getKey(cellVal);

			if (key == null) {
				if (basedic.getName(cellVal) == null)
					setCellComment(cell, sheet, String.format(
							"不匹配;分类代码：'%s'\r\n实际值:'%s'",new Object[] { cfg.getAboutcode(), cellVal }));
			} else {
				cellVal = key;
			}
		} else {
            if (("SELECT".equals(ft)) && ("true".equals(ismultiple))) {
                BaseDictionary basedic = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get(cfg.getAboutcode());
                cellVal = cellVal.replaceAll("\\(", "（").replaceAll("\\)", "）");
                // Each comma-separated part is resolved like a single select, filling parallel key
                // and name lists; an unknown part marks the cell and leaves its slot empty in both
                // lists.
                String[] vs = cellVal.split(",");
                String[] names = new String[vs.length];
                String[] keys = new String[vs.length];
                int i = 0;
                for (String name : vs) {
                    String key = basedic.getKey(name);
    
                    if (key == null) {
                        if (basedic.getName(name) != null) {
                            names[i] = basedic.getName(name);
                            keys[i] = name;
                        } else {
                            setCellComment(cell, sheet,String.format("不匹配;分类代码：'%s'\r\n实际值:'%s'", new Object[]{cfg.getAboutcode(), cellVal}));
                        }
                    } else {
                        names[i] = name;
                        keys[i] = key;
                    }
                    i++;
                }
                JSONObject jo = new JSONObject();
                jo.put("key", StringHelper.join(",", keys));
                jo.put("value", StringHelper.join(",", names));
                return jo;
            } else if (("TREE".equals(ft))) {
                BaseDictionary basedic = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get(cfg.getAboutcode());
                cellVal = cellVal.replaceAll("\\(", "（").replaceAll("\\)", "）");
                String[] vs = cellVal.split(",");
                String[] names = new String[vs.length];
                String[] keys = new String[vs.length];
                int i = 0;
                for (String name : vs) {
                    String key = basedic.getKey(name);
    
                    if (key == null) {
                        if (basedic.getName(name) != null) {
                            names[i] = basedic.getName(name);
                            keys[i] = name;
                        } else {
                            setCellComment(cell, sheet,String.format("不匹配;分类代码：'%s'\r\n实际值:'%s'", new Object[]{cfg.getAboutcode(), cellVal}));
                        }
                    } else {
                        names[i] = name;
                        keys[i] = key;
                    }
                    i++;
                }
                JSONObject jo = new JSONObject();
                jo.put("key", StringHelper.join(",", keys));
                jo.put("value", StringHelper.join(",", names));
                return jo;
            }
        }
		return cellVal;
	}

	/**
	 * Formatter that writes imported dates as yyyyMMdd text.
	 */
	private DateFormat dateFormat = new SimpleDateFormat(df01str);

	/**
	 * Reads one main-table cell named by pos, whose second and third "_" parts are the 1-based
	 * column and row: parts [.., "3", "5"] read row index 4, cell index 2. Validation and
	 * conversion follow getSVFromCell, except that scale-0 numbers are parsed as doubles and
	 * truncated.
	 */
	private Object getVFromSheet(Sheet sheet, String pos, CfgBean cfg)
			throws ParseException {
		String[] _pos = pos.split("_");
		int rowi = Integer.parseInt(_pos[2]);
		int coli = Integer.parseInt(_pos[1]);
		Row row = sheet.getRow(rowi - 1);

		if (row == null) {
			return null;
		}
		Cell cell = row.getCell(coli - 1);

		if (cell == null) {
			return null;
		}
		int type = cell.getCellType();

		String cellVal = "";
		if (type == Cell.CELL_TYPE_NUMERIC) {
			cellVal = this.nFormat.format(cell.getNumericCellValue());
		} else {
			if (type == Cell.CELL_TYPE_STRING) {
				cellVal = cell.getStringCellValue();
			} else {
				if (type == Cell.CELL_TYPE_FORMULA) {
					CellValue cv = this.evaluator.evaluate(cell);
					cellVal = cv.getCellType() == Cell.CELL_TYPE_NUMERIC ? this.nFormat.format(cv.getNumberValue()) : cv.getStringValue();
				} else {
					cellVal = type == Cell.CELL_TYPE_BOOLEAN ? String.valueOf(cell.getBooleanCellValue()) : cell.getStringCellValue();
				}
			}
		}
		cellVal = cellVal.trim();
		if (StringUtils.isBlank(cellVal)) {
			return null;
		}
		String ft = cfg.getFormtype();
		String ismultiple = cfg.getIsmultiple();
		String aboutcode = cfg.getAboutcode();
		if ("NUMBER".equals(ft)) {
			int[] xy;
			if (cfg.getTagscale() == 0) {
				long il = 0L;
				try {
					// Parsing as a double first lets "12.0" or "12.5" pass, and the cast keeps the
					// whole part, 12.
					il = (long) Double.parseDouble(cellVal);
					int lt = Long.toString(il).length();
					if (cfg.getTagprecision() < lt) {
						setCellComment(cell, sheet, String.format("要求{%d}，实际长度：{%d}\r\n实际值:'%s'",new Object[] { Integer.valueOf(cfg.getTagprecision()), Integer.valueOf(lt), cellVal.trim() }));
					}
				} catch (NumberFormatException e) {
					setCellComment(cell, sheet, String.format("整数\r\n实际值:'%s'", new Object[] { cellVal.trim() }));
				}
				return Long.valueOf(il);
			}

			double d = 0.0D;
			try {
				d = Double.parseDouble(cellVal);
				xy = getJingdu(d);
				if ((cfg.getTagprecision() < xy[0])|| (cfg.getTagscale() < xy[1])) {
					setCellComment(cell,sheet,String.format("要求{%d}.{%d}，实际长度：{%d}.{%d}\r\n实际值:'%s'",
									new Object[] { Integer.valueOf(cfg.getTagprecision()), Integer.valueOf(cfg.getTagscale()), Integer.valueOf(xy[0]), Integer.valueOf(xy[1]), cellVal.trim() }));
				}
			} catch (NumberFormatException e) {
				setCellComment(cell, sheet, String.format("数值\r\n实际值:'%s'", new Object[] { cellVal.trim() }));
			}
			return Double.valueOf(d);

		}
		if (("TEXT".equals(ft)) || ("TEXTAREA".equals(ft))) {
			if (cellVal.length() <= cfg.getTaglength()) {
				return cellVal;
			}
			setCellComment(cell, sheet, String.format("要求长度不大于：%d，实际长度：%d\r\n实际值:'%s'", new Object[] { Integer.valueOf(cfg.getTaglength()), Integer.valueOf(cellVal.length()), cellVal }));

			return cellVal;
		}
		if ("IDCARD".equals(ft)) {
			cellVal = cellVal == null ? "" : cellVal.trim();
			cellVal = cellVal.toUpperCase();

			String rtv = CheckIdCard.chekIdCard(cellVal);
			if ("".equals(rtv)) {
				return cellVal;
			}
			setCellComment(cell, sheet, String.format("%s\r\n实际值:'%s'", new Object[] { rtv, cellVal }));

			return cellVal;
		}if ("DATE".equals(ft)) {
			java.sql.Date d = CovertStringToDate(cellVal);
			if (d != null) {
				cellVal = this.dateFormat.format(d);
			} else {
				setCellComment(cell, sheet, String.format("时间格式错误\r\n际值:'%s'", new Object[] { cellVal }));
				cellVal = null;
			}
		} else if (("SELECT".equals(ft)) && ("false".equals(ismultiple))) {
			BaseDictionary basedic = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get(cfg.getAboutcode());

			cellVal = cellVal.replaceAll("\\(", "（").replaceAll("\\)", "）");
			String key = basedic.getKey(cellVal);

			if (key == null) {
				if (basedic.getName(cellVal) == null)
					setCellComment(cell, sheet, String.format("不匹配;分类代码：'%s'\r\n实际值:'%s'", new Object[] { cfg.getAboutcode(), cellVal }));
			} else {
				cellVal = key;
			}
		} else {
            if (("SELECT".equals(ft)) && ("true".equals(ismultiple))) {
                BaseDictionary basedic = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get(cfg.getAboutcode());
                JSONObject jo = new JSONObject();
                if (StringUtils.isBlank(cellVal)) {
                    jo.put("key", "");
                    jo.put("value", "");
                    return jo;
                } else {
                    cellVal = cellVal.replaceAll("\\(", "（").replaceAll("\\)", "）");
                    String[] vs = cellVal.split(",");
                    String[] names = new String[vs.length];
                    String[] keys = new String[vs.length];
                    int i = 0;
                    for (String name : vs) {
                        String key = basedic.getKey(name);
    
                        if (key == null) {
                            if (basedic.getName(name) != null) {
                                names[i] = basedic.getName(name);
                                keys[i] = name;
                            } else {
                                setCellComment(cell, sheet, String.format("不匹配;分类代码：'%s'\r\n实际值:'%s'", new Object[]{cfg.getAboutcode(), cellVal}));
                            }
                        } else {
                            names[i] = name;
                            keys[i] = key;
                        }
                        i++;
                    }
                    jo.put("key", StringHelper.join(",", keys));
                    jo.put("value", StringHelper.join(",", names));
                    return jo;
                }
            } else if (("TREE".equals(ft))) {
                BaseDictionary basedic = (BaseDictionary) DictionaryInstanse.getInstance().getDictionaryIndex().get(cfg.getAboutcode());
                JSONObject jo = new JSONObject();
                if (StringUtils.isBlank(cellVal)) {
                    jo.put("key", "");
                    jo.put("value", "");
                    return jo;
                } else {
                    cellVal = cellVal.replaceAll("\\(", "（").replaceAll("\\)", "）");
                    String[] vs = cellVal.split(",");
                    String[] names = new String[vs.length];
                    String[] keys = new String[vs.length];
                    int i = 0;
                    for (String name : vs) {
                        String key = basedic.getKey(name);
    
                        if (key == null) {
                            if (basedic.getName(name) != null) {
                                names[i] = basedic.getName(name);
                                keys[i] = name;
                            } else {
                                setCellComment(cell, sheet, String.format("不匹配;分类代码：'%s'\r\n实际值:'%s'", new Object[]{cfg.getAboutcode(), cellVal}));
                            }
                        } else {
                            names[i] = name;
                            keys[i] = key;
                        }
                        i++;
                    }
                    jo.put("key", StringHelper.join(",", keys));
                    jo.put("value", StringHelper.join(",", names));
                    return jo;
                }
            }
        }
		return cellVal;
	}

	/**
	 * Sub tables to import, taken from the tabs request parameter; null means every sub table.
	 */
	private String[] tabs = null;

	/**
	 * True when no tab list was given or when the table name equals one of its entries exactly,
	 * case included.
	 */
	private boolean hasimprang(String ctab) {
		if (this.tabs == null) {
			return true;
		}
		for (String tab : this.tabs) {
			if (tab.equals(ctab))
				return true;
		}
		return false;
	}

	/**
	 * Cleared by setCellComment when any cell fails validation; saveExcelDataToDB then returns a
	 * download name instead of saving.
	 */
	private boolean readExcelOk = true;

	/**
	 * Login code inserted into the marked copy's file name; saveExcelDataToDB removes it again in
	 * the name sent to the client.
	 */
	private String loginuser = "";
	/**
	 * Number of validation messages, shown in the error reply.
	 */
	private int errorcellnum = 0;
	/**
	 * true when the workbook opened as .xls; it picks which fill style setCellComment applies.
	 */
	private boolean wb2003 = true;
	private Workbook hwb = null;
	private FormulaEvaluator evaluator;

	/**
	 * Imports an uploaded workbook for one unit's report. readExcelData parses and validates it
	 * first; a read error returns its message, and any marked cell returns success:false with an
	 * error count and the marked file's name, without touching the database. Otherwise, in one
	 * transaction, each key's main record is inserted or updated, each selected sub table is
	 * emptied and refilled from its sheet, preCal runs and the transaction commits.
	 */
	public String saveExcelDataToDB(String uploadPath,
			HttpServletRequest request, String fileName) {
		String rpt = request.getParameter(BasePro.S_RPT);
		String unid = request.getParameter(BasePro.S_UNID);
        String mtp = request.getParameter(BasePro.S_TP);
		String rptid = request.getParameter("RPTID");
		// Has to be set before readExcelData, which consults it to pick the sub table sheets to
		// read.
		String _tabs = request.getParameter("tabs");
		if (!StringUtils.isBlank(_tabs)) {
			this.tabs = _tabs.split(",");
		}
		MidCfgInstance.getInstance().getRptCfg(rptid);

		String mdcfg = MidCfgInstance.getInstance().getKeys(rptid);

		String[] cfgs = mdcfg.split("_");

		JSONObject jovalues = null;

		try {
			UserSession user = UserSession.getUserSession(request);
			// Read before parsing because readExcelData names the marked copy after this code.
			this.loginuser = user.getUcode();
			jovalues = readExcelData(uploadPath, rptid);
		} catch (Exception e1) {
			return String.format(
					"{success:%b,msg:%s}",
					new Object[] { Boolean.valueOf(false),
							JSONUtils.quote(e1.getMessage()) });
		}

		if (jovalues == null) {
			return "{success:false,msg:'Excel读取失败!'}";
		}
		// Stores the name with the user code in the session under "filename" and sends the client
		// the same name with the code removed.
		if (!this.readExcelOk) {
			HttpSession session = request.getSession();
			int pos = fileName.lastIndexOf(".");
			String nf = fileName.substring(0, pos) + this.loginuser + "."
					+ fileName.substring(pos + 1);
			session.setAttribute("filename", nf);
			return String.format(
					"{success:%b,msg:%s,download:%s}",
					new Object[] {
							Boolean.valueOf(false),
							JSONUtils.quote(String.format(
									"数据格式不符合要求,共发现错误  %d 处!",
									new Object[] { Integer
											.valueOf(this.errorcellnum) })),
							JSONUtils.quote(nf.replaceAll(this.loginuser, "")) });
		}

		Integer p = Integer.valueOf(0);
		Map datas = new HashMap();
		// One new id serves every key that has no main record yet, so such keys share one OUUID in
		// this import.
		String uuid = UUID.randomUUID().toString();

		boolean bok = false;
		String msg = "导入成功!";
		TransactionStatus status = null;
		try {
			status = getTransactionManager().getTransaction(null);

			for (String cfg : cfgs) {
				BasePro basepro = null;

				basepro = new BasePro(unid, rpt, mtp, cfg);

				loadOUUID(basepro);

				CMBean cmbean = MidCfgInstance.getInstance().getHm().get(basepro.getMdcfg());

				String pStr = String.format(P,
						new Object[] { p.toString() });
				// A main block in the parsed data is inserted under the new id when the unit has
				// no record and updates the existing record otherwise.
				if (jovalues.has(pStr)) {
					if (StringUtils.isBlank(basepro.getOuuid())) {
						basepro.setOuuid(uuid);
						InsertMData(basepro, cmbean, (JSONObject) jovalues.get(pStr));
					} else {
						updateMData(basepro, cmbean, (JSONObject) jovalues.get(pStr));
					}
				} else {
					basepro.setOuuid(uuid);
					InsertMData(basepro, cmbean);
				}

				p = Integer.valueOf(p.intValue() + 1);
				List<CSBean> subl = cmbean.getSubtbs();
				for (CSBean csb : subl) {
					if (hasimprang(csb.getTb())) {
						// The sheet replaces the table: all of this record's rows are deleted
						// before the imported rows are inserted with RNUM taken from their row
						// keys.
						emptySData(basepro, csb);

						pStr = String.format(P, new Object[] { p.toString() });
						if (jovalues.has(pStr)) {
							JSONObject joa = (JSONObject) jovalues.get(pStr);
							if (joa.size() == 0)
								emptySData(basepro, csb);
							HashMap uuidmp = new HashMap();
							// The insert-only save fits here because the table was just emptied;
							// the EUUID map it fills goes into datas.
							saveorUpdateSData(basepro, csb, joa, uuidmp);
							datas.put(String.format(P, new Object[] { p.toString() }), uuidmp);
						}
					}
					p = Integer.valueOf(p.intValue() + 1);
				}
			}

			preCal(unid, rpt, mdcfg);

			getTransactionManager().commit(status);
			bok = true;
		} catch (Exception e) {
			e.printStackTrace();
			msg = e.getMessage();
			getTransactionManager().rollback(status);
		} finally {
			if (!status.isCompleted()) {
				msg = "未知";
				getTransactionManager().rollback(status);
			}
		}

		return String.format("{success:%b,msg:%s}", new Object[] { Boolean.valueOf(bok),JSONUtils.quote(msg) });
	}

	/**
	 * A four-digit year, or a year-month-day with dashes and unpadded parts, are the two report
	 * period forms preCal understands.
	 */
	private String YRegexp = "\\d{4}";
	private String YMDRegexp = "\\d{4}+-\\d+-\\d+";

	/**
	 * Runs the post-save SQL statements configured for each key in PreDealSQLList. nowyear, the
	 * report value, sets the reporting period: a four-digit year Y covers Y-01-01 0:0:0 to Y-12-31
	 * 23:59:59, and a Y-M-D value covers that single day. Each statement is filtered by
	 * SqlUtil.toFilterSql, gets its period tokens, is converted for Oracle when needed and runs
	 * with unitid and nowyear as its bind values, so every configured statement must take exactly
	 * those two ? in that order.
	 */
	public void preCal(String unitid, String nowyear, String mdcfg) {
        String[] cfgs = mdcfg.split("_");
        
		String reportingPeriodStart = null;
		String reportingPeriodEnd = null;
		if (Pattern.matches(this.YRegexp, nowyear)) {
			reportingPeriodStart = nowyear + "-01-01 0:0:0";
		}
		if (Pattern.matches(this.YMDRegexp, nowyear)) {
			reportingPeriodStart = nowyear + " 0:0:0";
		}
		if (Pattern.matches(this.YRegexp, nowyear)) {
			reportingPeriodEnd = nowyear + "-12-31 23:59:59";
		}
		if (Pattern.matches(this.YMDRegexp, nowyear)) {

			reportingPeriodEnd = nowyear + " 23:59:59";
		}
		for (String cfg : cfgs) {
			ArrayList<String> sqllist = (ArrayList) MidCfgInstance.getInstance().PreDealSQLList.get(cfg);
			// Keys without configured statements are skipped.
			if (sqllist == null) {
				continue;
			}
			for (String sql : sqllist) {
				try {
					// If filtering fails with EvalError or NotDefinedError the error is printed
					// and the unfiltered text is used.
					sql = SqlUtil.toFilterSql(sql);
				} catch (EvalError e) {
					e.printStackTrace();
				} catch (NotDefinedError e) {
					e.printStackTrace();
				}
				// When nowyear fits neither pattern both bounds stay null and the tokens become
				// the quoted text 'null'.
				sql = DealReportingPeriod(sql, reportingPeriodStart,reportingPeriodEnd);
				// On Oracle the date literals are rewritten through SqlConvertUtil before
				// execution.
				if (JGlobals.getInstance().isOracle()) {
					sql = SqlConvertUtil.ConvertDate2OracleSelect(sql);
				}

				getJdbcTemplate().update(sql, new String[] { unitid, nowyear });
			}
		}
	}

	/**
	 * Replaces the two tokens with the period bounds in single quotes. replaceAll would read a $
	 * or backslash in a bound specially, but the bounds preCal builds hold only digits, dashes,
	 * spaces and colons.
	 */
	private String DealReportingPeriod(String _sql,
			String reportingPeriodStart, String reportingPeriodEnd) {
		return _sql.replaceAll(":ReportingPeriodStart", "'"+reportingPeriodStart+"'").replaceAll(":ReportingPeriodEnd", "'"+reportingPeriodEnd+"'");
	}
}
