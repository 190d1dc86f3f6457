package com.galdario.script.bean;

/**
 * Check result of one table in one area (a row of SYS_CHECK_RESULT).
 */
public class CheckResultBean {

	private String addvcd;
	private String tableCode;
	/**
	 * All three fields are strings, checkStatus included, and stay null until set.
	 */
	private String checkStatus;

	public String getAddvcd() {
		return addvcd;
	}

	public void setAddvcd(String addvcd) {
		this.addvcd = addvcd;
	}

	public String getTableCode() {
		return tableCode;
	}

	public void setTableCode(String tableCode) {
		this.tableCode = tableCode;
	}

	public String getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}

}
