package com.galdario.log;

/**
 * One entry of the operation log (table BK_SYS_OPRLOG): who (ucode, uname, unitid), from where
 * (ip, also set as the address), which function (fuc) and what was done (sth).
 */
public class Logger {
	/**
	 * The ip field backs both setIp and setAddress. The later call overwrites the earlier one, and
	 * getIp returns whichever was set last.
	 */
	private String ucode;
	private String uname;
	private String unitid;
	private String ip;
	private String fuc;
	private String sth;

	public String getUcode() {
		return ucode;
	}
	public void setUcode(String ucode) {
		this.ucode = ucode;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getUnitid() {
		return unitid;
	}
	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	/** The address the request came from: the same value as the ip. */
	public void setAddress(String address) {
		this.ip = address;
	}
	public String getFuc() {
		return fuc;
	}
	public void setFuc(String fuc) {
		this.fuc = fuc;
	}
	public String getSth() {
		return sth;
	}
	public void setSth(String sth) {
		this.sth = sth;
	}
}
