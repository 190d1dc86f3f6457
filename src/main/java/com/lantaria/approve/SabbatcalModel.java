package com.lantaria.approve;

import java.sql.Date;

/** One holiday date of a unit in a year (a row of BK_RS_APPROVE_SABBATICAL_DATE); valid "true" unless given. */
public class SabbatcalModel {
	private String sid;
	private String year;
	private Date date;
	private String valid;

	/**
	 * A date given without a validity is valid, as the text "true".
	 */
	public SabbatcalModel(String sid, String year, Date date) {
		this(sid, year, date, "true");
	}

	public SabbatcalModel(String sid, String year, Date date, String valid) {
		this.sid = sid;
		this.year = year;
		this.date = date;
		this.valid = valid;
	}

	public String getSid() {
		return sid;
	}

	public String getYear() {
		return year;
	}

	public Date getDate() {
		return date;
	}

	public String getValid() {
		return valid;
	}
}
