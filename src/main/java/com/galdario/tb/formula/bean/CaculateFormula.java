/*
 * Holds one formula record as plain string and int properties, and expands its script template
 * into one concrete script per entry of a comma-separated range list. The expanded list is built
 * on the first call to getScripts or parseScripts and cached in scriptlist. Script and ranges must
 * therefore be set before that first call, because later changes to them are not reflected in the
 * cached list.
 */
package com.galdario.tb.formula.bean;

public class CaculateFormula {
	private String formulaid;
	private String rptid;
	private String rpttable;
	private String ftype;
	private String script;
	private String scripttext;
	private String ranges;
	private String valid;
	private String formula;
	private int uorder;
	/**
	 * Explicitly starts at 0, the same value an int field would get by default.
	 */
	private int offsetnum = 0;
	private int rowcol;

	public String getFormulaid() {
		return formulaid;
	}

	public void setFormulaid(String formulaid) {
		this.formulaid = formulaid;
	}

	public String getRptid() {
		return rptid;
	}

	public void setRptid(String rptid) {
		this.rptid = rptid;
	}

	public String getRpttable() {
		return rpttable;
	}

	public void setRpttable(String rpttable) {
		this.rpttable = rpttable;
	}

	public String getFtype() {
		return ftype;
	}

	public void setFtype(String ftype) {
		this.ftype = ftype;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getScripttext() {
		return scripttext;
	}

	public void setScripttext(String scripttext) {
		this.scripttext = scripttext;
	}

	public String getRanges() {
		return ranges;
	}

	public void setRanges(String ranges) {
		this.ranges = ranges;
	}

	public String getValid() {
		return valid;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public int getUorder() {
		return uorder;
	}

	public void setUorder(int uorder) {
		this.uorder = uorder;
	}

	public int getOffsetnum() {
		return offsetnum;
	}

	public void setOffsetnum(int offsetnum) {
		this.offsetnum = offsetnum;
	}

	public int getRowcol() {
		return rowcol;
	}

	public void setRowcol(int rowcol) {
		this.rowcol = rowcol;
	}

	/**
	 * Null means the expansion has not run yet; once built, the same list instance is returned on
	 * every later call.
	 */
	private java.util.List scriptlist = null;

	public java.util.List getScripts() {
		if (scriptlist == null) {
			return parseScripts();
		}
		return scriptlist;
	}

	/**
	 * Builds the list by replacing every '@' in script with each range entry in turn. For example,
	 * script "t_1_@" with ranges "2,3" gives ["t_1_2", "t_1_3"]. If script or ranges is null, an
	 * empty list is cached and stays cached. Because replaceAll treats its replacement as
	 * replacement syntax, a '$' or '\' inside a range entry is not inserted literally.
	 */
	public java.util.List parseScripts() {
		if (scriptlist != null) {
			return scriptlist;
		}
		scriptlist = new java.util.ArrayList();
		if (script != null && ranges != null) {
			// String.split drops trailing empty entries, so "2,3," yields two scripts, while an
			// empty entry in the middle removes the '@' entirely.
			String rs[] = ranges.split(",");
			for (int i = 0; i < rs.length; i++) {

				String workScript = script.replaceAll("@", rs[i]);
				scriptlist.add(workScript);
			}
		}
		return scriptlist;
	}
}
