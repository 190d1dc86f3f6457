/*
 * Builds cell-check rules for a spreadsheet from two sources: field positions from the shared
 * MidCfgInstance configuration, and a JSON rule file, ExcelCheck.js, read from the classes
 * directory. init fills posmap first, because convertCheckBean rewrites each @B(code) reference in
 * a rule's FUC and VALID scripts into a cell address looked up in posmap. The converted rules are
 * stored in checkmap, keyed by the upper-cased field code. getInstance creates one shared instance
 * on first use, and its constructor loads everything.
 */
package com.galdario.middle.dao;

import bsh.EvalError;

import com.galdario.bsh.NotDefinedError;
import com.galdario.middle.bean.CMBean;
import com.galdario.middle.bean.CSBean;
import com.galdario.middle.bean.CfgBean;
import com.galdario.middle.util.MidCfgInstance;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class ExcelCheckInstance {

	private static ExcelCheckInstance instance = null;

	/**
	 * Creates the shared instance on the first call and returns the same object afterwards;
	 * building it runs init.
	 */
	public static ExcelCheckInstance getInstance() {
		if (instance == null) {
			instance = new ExcelCheckInstance();
		}
		return instance;
	}

	/**
	 * Converted rules keyed by the upper-cased FILED value; a later rule for the same field
	 * replaces the earlier one.
	 */
	private HashMap<String, CheckBean> checkmap;

	/**
	 * Maps a field code to {column letters, row number text, sheet label, table name, "M" for main
	 * table or "S" for sub-table}; sub-table entries have an empty row.
	 */
	private HashMap<String, String[]> posmap;

	/**
	 * @return the checkmap
	 */
	public HashMap<String, CheckBean> getCheckmap() {
		return checkmap;
	}

	/**
	 * Load failures are only printed, so the instance can be left with partly filled maps.
	 */
	public ExcelCheckInstance() {
		try {
			init();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (EvalError e) {
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the text last read by readCfgStr; the initial empty JSON object yields no rules.
	 */
	private String cfg = "{}";

	/**
	 * INIT 初始化
	 * 
	 * @throws IOException
	 * @throws NotDefinedError
	 * @throws EvalError
	 */
	public void init() throws IOException, EvalError, NotDefinedError {
		// Both maps are recreated, so calling init again drops earlier rules and positions.
		posmap = new HashMap<String, String[]>();
		checkmap = new HashMap<String, CheckBean>();
		loadFiledBean();
		readCfgStr();
		// Each call rereads the whole file and replaces cfg, so the parse below uses the latest
		// read.
		readCfgStr();
		JSONObject jo = JSONObject.fromObject(cfg);
		List<CheckBean> cl = new ArrayList<CheckBean>();
		// Each top-level key is a table name whose value is an array of rule objects; that name
		// becomes the rule's maintb and decides how its references are addressed.
		for (Iterator it = jo.keys(); it.hasNext();) {
			String _tp = (String) it.next();
			JSONArray ja = (JSONArray) jo.get(_tp);
			for (int i = 0; i < ja.size(); i++) {
				JSONObject tbjo = (JSONObject) ja.get(i);
				CheckBean ckb = getCheckBean(tbjo, _tp);
				convertCheckBean(ckb);
				checkmap.put(ckb.getFiled().toUpperCase(), ckb);
			}
		}
	}

	public void convertCheckBean(CheckBean ckb) throws EvalError,
			NotDefinedError {
		String fucStr = ckb.getFuc();
		String validStr = ckb.getValid();
		ckb.setFuc(toRegex(ckb.getMaintb(), fucStr, true));
		ckb.setValid(toRegex(ckb.getMaintb(), validStr, false));
	}

	/**
	 * LOAD CELL POS POSMAP.USE IT WHEN EXCEL CHECK.
	 * 
	 */
	public void loadFiledBean() {
		// Main-table positions come from code2RCM; codes with a blank position get no posmap
		// entry.
		HashMap<String, CMBean> hm = MidCfgInstance.getInstance().getHm();
		for (CMBean cm : hm.values()) {
			List<CfgBean> fd = cm.getFileds();
			Map<String, String> code2RCM = cm.code2RCM;
			for (CfgBean cfgv : fd) {
				String code = cfgv.getCode();
				String pos = code2RCM.get(code);
				if (StringUtils.isBlank(pos)) {
					continue;
				}
				// c_2_1
				String[] _pos = pos.split("_");
				int rowi = Integer.parseInt(_pos[2]);
				int coli = Integer.parseInt(_pos[1]);
				// COL ROW MODULE.TABLE M/S
				posmap.put(cfgv.getCode(), new String[] {
						ColINT2STR(coli),
						Integer.toString(rowi), cm.getLablename(),
						cm.getMaintb(), "M" });
			}
			// SUB TABLE
			List<CSBean> subl = cm.getSubtbs();
			for (CSBean csb : subl) {
				List<CfgBean> sfd = csb.getFileds();
				// Sub-table fields have no stored position; their column is their 1-based order in
				// the field list, so the first is A and the second B.
				int ci = 1;
				for (CfgBean cfgv : sfd) {
					posmap.put(cfgv.getCode(), new String[] {
							ColINT2STR(ci), "", csb.getLablename(), csb.getTb(),
							"S" });
					ci++;
				}
			}
		}
	}

	/**
	 * 参数为字符，返回其Asc码数值。
	 * 
	 * @param c
	 *            字符。
	 * @return 整数，表示字符Asc码数值。
	 */
	public static int Asc(char c) {
		return (int) c;
	}

	/**
	 * 参数为字母序号（1表示A），返回对应字符。
	 * 
	 * @param i
	 *            整数，字母序号。
	 * @return 字符串。
	 */
	public static String Chr(int i) {
		// Adding 64 maps 1 to 'A' and 26 to 'Z'.
		char c = (char) (i + 64);
		return String.valueOf(c);
	}

	/**
	 * 把int型转成excel表格所用的字母列标，如1->A,26->Z,27->AA
	 * 
	 */
	public static String ColINT2STR(int _intcol) {
		// Only one or two letters are produced; numbers above 256 return an empty string.
		if (_intcol > 256) {
			return "";
		}
		String strcol = "";
		if (_intcol <= 26) {
			strcol = Chr(_intcol);
			return strcol;
		}
		String strcolHigh = Chr((_intcol - 1) / 26);
		strcol = strcolHigh + Chr((_intcol - 1) % 26 + 1);
		return strcol;
	}

	/**
	 * 正则式
	 */
	public static String regex = "@B\\(";

	public String toRegex(String maintb, String script, boolean bfunc)
			throws EvalError, NotDefinedError {
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(script);
		if (m.find()) {
			StringBuffer sb = new StringBuffer();
			String v = m.group();
			int start = m.start();
			// Scanning starts after "@B(", so end is the index of the parenthesis that closes it,
			// with nested pairs skipped.
			int end = findMatch(script, start + v.length());
			String nstr = script.substring(start, end + 1);
			// Strips "@B(" and the closing parenthesis, leaving the posmap key; for example,
			// "@B(F1)+1" yields "F1".
			String nf = nstr.substring("@B(".length(), nstr.length() - 1);
			nf = conVIndex(maintb, nf, bfunc);
			sb.append(script.substring(0, start));
			sb.append(nf);
			sb.append(script.substring(end + 1));
			return toRegex(maintb, sb.toString(), bfunc);
		}
		return script;
	}

	/**
	 * VRF and FRF address a sub-table column of the rule's own table: VRF fixes row 1, and FRF
	 * leaves the literal #ROW# placeholder in the text.
	 */
	private String VRF = "$%s1";
	private String FRF = "$%s#ROW#";

	/**
	 * CRF gives an absolute $col$row address; SCRF prefixes it with another sheet's label and "!".
	 */
	private String CRF = "$%s$%s";
	private String SCRF = "%s!$%s$%s";

	/**
	 * Example: with cs = {B, 3, L, T, M} and maintb T the result is "$B$3", and with maintb U it
	 * is "L!$B$3"; a sub-table field {B, "", L, T, S} in table T gives "$B#ROW#" for FUC and "$B1"
	 * for VALID.
	 */
	public String conVIndex(String maintb, String nf, boolean bfunc) {
		String[] cs = posmap.get(nf);
		if (bfunc) {
			if ((maintb.equals(cs[3])) && ("S".equals(cs[4]))) {
				// CURRENT SUB
				return String.format(FRF, new Object[] { cs[0] });
			}
			if ((maintb.equals(cs[3])) && ("M".equals(cs[4]))) {
				//主表
				return String.format(CRF, new Object[] { cs[0], cs[1] });
			}
			return String.format(SCRF, new Object[] { cs[2], cs[0], cs[1] });
		} else {
			if ((maintb.equals(cs[3])) && ("S".equals(cs[4]))) {
				// CURRENT SUB
				return String.format(VRF, new Object[] { cs[0] });
			}
			if ((maintb.equals(cs[3])) && ("M".equals(cs[4]))) {
				//主表
				return String.format(CRF, new Object[] { cs[0], cs[1] });
			}
			return String.format(SCRF, new Object[] { cs[2], cs[0], cs[1] });
		}
	}

	public static int findMatch(String formula, int start) {
		boolean exprFlag = false;
		// Starts at 1 because the caller has already consumed the opening parenthesis; the method
		// returns -1 if the text ends before the count reaches 0.
		int bracket = 1;
		for (int i = start; i < formula.length(); i++) {
			char s = formula.charAt(i);
			if (s == '(') {
				bracket++;
			}
			if (s == ')') {
				bracket--;
			}

			if (bracket == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Copies only the keys that are present; absent keys leave the bean's fields at their
	 * defaults.
	 */
	public CheckBean getCheckBean(JSONObject mjo, String tbname) {
		CheckBean ckb = new CheckBean();
		ckb.setMaintb(tbname);
		if (mjo.has("FILED")) {
			ckb.setFiled(mjo.getString("FILED"));
		}
		if (mjo.has("FUC")) {
			ckb.setFuc(mjo.getString("FUC"));
		}
		if (mjo.has("VALID")) {
			ckb.setValid(mjo.getString("VALID"));
		}
		if (mjo.has("TIP")) {
			ckb.setTip(mjo.getString("TIP"));
		}
		if (mjo.has("TIPCT")) {
			ckb.setTipct(mjo.getString("TIPCT"));
		}
		if (mjo.has("ERROR")) {
			ckb.setError(mjo.getString("ERROR"));
		}
		if (mjo.has("ERRORCT")) {
			ckb.setErrorct(mjo.getString("ERRORCT"));
		}
		return ckb;
	}

	/**
	 * 读取EXCELCHECK CFG STRING;
	 * 
	 * @throws IOException
	 */
	public String readCfgStr() throws IOException {
		String path = getConfigurePath();
		String cfgpath = path + "ExcelCheck.js";
		InputStreamReader isr = new InputStreamReader(new FileInputStream(
				cfgpath), "UTF-8");
		BufferedReader bufrd = new BufferedReader(isr);
		StringBuffer sb = new StringBuffer();
		String txt;
		int i = 0;
		// the first line is skipped
		bufrd.readLine();
		while ((txt = bufrd.readLine()) != null) {
			// Lines are joined with CRLF between them and no trailing separator.
			if (i > 0) {
				sb.append("\r\n");
			}
			sb.append(txt);
			i++;
		}
		bufrd.close();
		bufrd = null;
		isr.close();
		isr = null;
		cfg=sb.toString();
		return cfg;
	}

	public String getConfigurePath() {
		// Resolves the classpath root to a file path; the rule file is read from this package's
		// directory under it.
		String path = this.getClass().getResource("/").getFile();

		path = path + "/com/galdario/middle/dao/";
		return path;
	}

	/**
	 * Running the class only builds the shared instance, which loads and converts all rules.
	 */
	public static void main(String[] args) throws IOException, EvalError,
			NotDefinedError {
		getInstance();
	}
}
