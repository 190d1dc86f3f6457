/*
 * Holds one result record. Every field except sql and stime matches a column that
 * CxhmDAO.SaveHmcResult writes to BK_CX_HM_RESULT. LoadHmcResult fills the same fields apart from
 * stime.
 */
package com.galdario.cxhm.bean;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.log4j.Logger;

public class Hm_Result implements Serializable, Cloneable {
	// LOG
	private static boolean bdebug = true;
	private static Logger logger = Logger.getLogger(Hm_Result.class);
	
	private String hmresultid;
	private String hmselid;
	private String hmr_name;
	private String maincode;
	private String unitcode;	
	/**
	 * Defaults to the moment the object is built. LoadHmcResult does not set it, so a loaded
	 * result carries its load time, not the stored STIME.
	 */
	private Timestamp stime = new Timestamp((new Date()).getTime());
	private String result;
	private String idresult;
	
	private String sql;
	
	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getHmresultid() {
		return hmresultid;
	}

	public void setHmresultid(String hmresultid) {
		this.hmresultid = hmresultid;
	}

	public String getHmselid() {
		return hmselid;
	}

	public void setHmselid(String hmselid) {
		this.hmselid = hmselid;
	}

	public String getHmr_name() {
		return hmr_name;
	}

	public void setHmr_name(String hmr_name) {
		this.hmr_name = hmr_name;
	}

	public String getMaincode() {
		return maincode;
	}

	public void setMaincode(String maincode) {
		this.maincode = maincode;
	}

	public String getUnitcode() {
		return unitcode;
	}

	public void setUnitcode(String unitcode) {
		this.unitcode = unitcode;
	}

	public Timestamp getStime() {
		return stime;
	}

	public void setStime(Timestamp stime) {
		this.stime = stime;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getIdresult() {
		return idresult;
	}

	public void setIdresult(String idresult) {
		this.idresult = idresult;
	}

	
}
