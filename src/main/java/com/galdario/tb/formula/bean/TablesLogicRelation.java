/*
 * Describes a formula spanning several tables, whose script names concrete cells as table_row_col.
 * From that script it derives the distinct table names it touches and a readable text form,
 * computing each on first request and caching it in its field. Script must be set before either
 * getter runs, and a cached value does not follow later script changes unless its setter resets
 * it.
 */
package com.galdario.tb.formula.bean;

public class TablesLogicRelation {
	/**
	 * Matches cell references such as "a_1_2": word characters, then two underscore-separated
	 * digit runs.
	 */
	private static String regexp = "\\w+_\\d+_\\d+";
	private static java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(regexp);
	/***
	 * 公式ID
	 */
	private String formulaID;

	/***
	 * 所属报表ID
	 */
	private String rptId;
	/***
	 * 所属多报表IDs
	 */
	private String rptTables;

	public String getFtype() {
		return ftype;
	}

	public void setFtype(String ftype) {
		this.ftype = ftype;
	}

	private String ftype;

	private String range;

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	/***
	 * 公式模板
	 */
	private String script;
	private String scriptText;
	/***
	 * 数据库表的有效性
	 */
	private int valid;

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

	/**
	 * Lists the tables in order of first appearance, with no duplicates. For example,
	 * "a_1_2+b_3_4+a_5_6" gives "a,b". A script with no references gives "", which is cached like
	 * any other result.
	 */
	public String getRptTables() {
		if (rptTables != null) {
			return rptTables;
		}

		String _rptTables = "";
		java.util.regex.Matcher matcher = pattern.matcher(script);
		while (matcher.find()) {
			String paramName = matcher.group();
			String p[] = paramName.split("_");
			// The check compares whole names within the comma-delimited joined string.
			if (("," + _rptTables + ",").indexOf("," + p[0] + ",") == -1) {
				_rptTables += (_rptTables.length() == 0 ? "" : "," ) + p[0];
			}
		}
		rptTables = _rptTables;
		return _rptTables;
	}

	public void setRptTables(String rptTables) {
		this.rptTables = rptTables;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	/**
	 * Rewrites each reference as readable text, so "a_1_2" becomes "a表_第1行_第2列"; p[1] is the row
	 * and p[2] the column.
	 */
	public String getScriptText() {
		if (scriptText != null) {
			return scriptText;
		}
		String _scriptText = script;
		java.util.regex.Matcher matcher = pattern.matcher(script);
		while (matcher.find()) {
			String paramName = matcher.group();
			String p[] = paramName.split("_");
			String _rs = p[0] + "表_第" + p[1] + "行_第" + p[2] + "列";
			_scriptText = _scriptText.replaceFirst(paramName, _rs);
		}

		scriptText = _scriptText;
		return _scriptText;
	}

	public void setScriptText(String scriptText) {
		this.scriptText = scriptText;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	private String mtype;

	public String getMtype() {
		return mtype;
	}

	public void setMtype(String mtype) {
		this.mtype = mtype;
	}
}
