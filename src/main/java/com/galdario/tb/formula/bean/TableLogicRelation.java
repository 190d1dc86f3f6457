/*
 * Converts a single-table formula between three forms: a script naming cells as table_row_col with
 * '@' in the varying position, a compact formula with @N placeholders, and readable text. For
 * fType "row" the '@' sits in the row slot and N is a column; for any other fType N is a row.
 * getFormula derives the formula from script, getScript derives the script from formula and
 * rptTable, and getScriptText derives the text from formula, deriving the formula first if needed.
 * Each getter caches its result in its field, so the first computed value sticks until a setter
 * replaces it. fType must be non-null before any derivation.
 */
package com.galdario.tb.formula.bean;

public class TableLogicRelation {
	/**
	 * Matches column templates such as "t1_2_@", where the digits are the row number.
	 */
	public static String scriptregexp_col = "\\w+_\\d+_@"; // 普通/杂式 某列公式模板 正则表达式
	public static java.util.regex.Pattern pattern_col = java.util.regex.Pattern.compile(scriptregexp_col);

	public static String scriptregexp_row = "\\w+_@_\\d+"; // 普通/杂式 某行公式模板 正则表达式
	public static java.util.regex.Pattern pattern_row = java.util.regex.Pattern.compile(scriptregexp_row);

	public static String formularegex = "@\\d+"; // 公式模板 正则表达式
	public static java.util.regex.Pattern pattern_formular = java.util.regex.Pattern.compile(formularegex);

	/***
	 * 公式ID
	 */
	private String formulaID;

	/***
	 * 所属报表ID
	 */
	private String rptId;
	/***
	 * 所属报表表ID
	 */
	private String rptTable;
	private String fType;

	private String mType;

	private String range;

	/***
	 * 数据库表的有效性
	 */
	private int valid;

	/***
	 * 公式模板
	 */
	private String script;
	private String scriptText;

	private String formula;

	public String getFormula() {
		if (formula != null)
			return formula;
		if (fType.equals("row")) {
			String _formula = script;
			java.util.regex.Matcher matcher = pattern_row.matcher(script);
			while (matcher.find()) {
				String paramName = matcher.group();
				String p[] = paramName.split("_");
				String _rs = "@" + p[2];
				_formula = _formula.replaceFirst(paramName, _rs);
			}
			formula = _formula;
			return _formula;
		} else {
			// Covers every fType other than "row"; here p[1], the row number, becomes the
			// placeholder, so "t1_2_@*2" gives "@2*2".
			String _formula = script;
			java.util.regex.Matcher matcher = pattern_col.matcher(script);
			while (matcher.find()) {
				String paramName = matcher.group();
				String p[] = paramName.split("_");
				String _rs = "@" + p[1];
				_formula = _formula.replaceFirst(paramName, _rs);
			}
			formula = _formula;
			return _formula;
		}
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public java.util.List getScriptlist() {
		return scriptlist;
	}

	public void setScriptlist(java.util.List scriptlist) {
		this.scriptlist = scriptlist;
	}

	/**
	 * Cache filled by parseScripts; setScriptlist can replace it, including resetting it to null
	 * to force a rebuild.
	 */
	private java.util.List scriptlist = null;

	public String getFormulaID() {
		return formulaID;
	}

	public void setFormulaID(String formulaID) {
		this.formulaID = formulaID;
	}

	public String getRptId() {
		return rptId;
	}

	public void setRptId(String rptId) {
		this.rptId = rptId;
	}

	public String getRptTable() {
		return rptTable;
	}

	public void setRptTable(String rptTable) {
		this.rptTable = rptTable;
	}

	public String getFType() {
		return fType;
	}

	public void setFType(String type) {
		fType = type;
	}

	public String getScript() {
		if (script != null) {
			return script;
		}
		if (fType.equals("row")) {
			String _script = formula;
			java.util.regex.Matcher matcher = pattern_formular.matcher(formula);
			while (matcher.find()) {
				String paramName = matcher.group();
				String _rs = rptTable + "_" + "@" + "_" + paramName.substring(1);
				_script = _script.replaceFirst(paramName, _rs);
			}
			script = _script;
			return _script;
		} else {
			String _script = formula;
			java.util.regex.Matcher matcher = pattern_formular.matcher(formula);
			while (matcher.find()) {
				String paramName = matcher.group();
				String _rs = rptTable + "_" + paramName.substring(1) + "_" + "@";
				_script = _script.replaceFirst(paramName, _rs);
			}
			script = _script;
			return _script;
		}
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getScriptText() {
		if (scriptText != null) {
			return scriptText;
		}

		if (formula == null) {
			formula = getFormula();
		}
		if (fType.equals("row")) {
			String _scriptText = formula;
			java.util.regex.Matcher matcher = pattern_formular.matcher(formula);
			while (matcher.find()) {
				String paramName = matcher.group();
				String _rs = "第" + paramName.substring(1) + "列";
				_scriptText = _scriptText.replaceFirst(paramName, _rs);
			}
			scriptText = _scriptText;
			return _scriptText;
		} else {
			String _scriptText = formula;
			java.util.regex.Matcher matcher = pattern_formular.matcher(formula);
			while (matcher.find()) {
				String paramName = matcher.group();
				String _rs = "第" + paramName.substring(1) + "行";
				_scriptText = _scriptText.replaceFirst(paramName, _rs);
			}
			scriptText = _scriptText;
			return _scriptText;
		}

	}

	public void setScriptText(String scriptText) {
		this.scriptText = scriptText;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	/**
	 * Reads the script field directly rather than getScript. A script that could only be derived
	 * from formula is therefore not expanded, and an empty list is cached, unless getScript has
	 * already been called.
	 */
	public java.util.List parseScripts() {
		if (scriptlist != null) {
			return scriptlist;
		}
		scriptlist = new java.util.ArrayList();
		if (script != null && range != null) {
			String rs[] = range.split(",");
			for (int i = 0; i < rs.length; i++) {

				String workScript = script.replaceAll("@", rs[i]);
				scriptlist.add(workScript);
			}
		}
		return scriptlist;
	}

	public java.util.List getScripts() {
		if (scriptlist == null) {
			return parseScripts();
		}
		return scriptlist;
	}

	public String getMType() {
		return mType;
	}

	public void setMType(String type) {
		mType = type;
	}
}
