/*
 * Mutable bean for one certificate file record: who owns it, when it was uploaded and changed,
 * where it is stored and how it is classified. Every field has a plain getter and setter.
 */
package com.lantaria.certificate;

import java.util.Date;

/**
 * A scanned certificate file: one row of BK_CERTIFICATE_FILE. A new one is uploaded and changed
 * now, in state "0" (not yet submitted for examination: the only state a file can be deleted in).
 */
public class SmFileBean {
	private String id;
	private String userCode;
	/**
	 * Taken from the system clock when the bean is built, unless setUptime replaces it later.
	 */
	private Date uptime = new Date();
	/**
	 * Starts as the very same Date object as uptime, so calling setTime on one also changes the
	 * other until a setter replaces either field.
	 */
	private Date mtime = uptime;
	private long filesize;
	private String filepath;
	private String oldfilename;
	private String carea;
	private String ctype;
	private String cowned;
	/**
	 * Default state of a newly built bean; the class itself enforces no states and no transitions
	 * between them.
	 */
	private String cstate = "0";
	private String tabCode;
	private String colCode;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getUserCode() { return userCode; }
	public void setUserCode(String userCode) { this.userCode = userCode; }
	public Date getUptime() { return uptime; }
	public void setUptime(Date uptime) { this.uptime = uptime; }
	public Date getMtime() { return mtime; }
	public void setMtime(Date mtime) { this.mtime = mtime; }
	public long getFilesize() { return filesize; }
	public void setFilesize(long filesize) { this.filesize = filesize; }
	public String getFilepath() { return filepath; }
	public void setFilepath(String filepath) { this.filepath = filepath; }
	public String getOldfilename() { return oldfilename; }
	public void setOldfilename(String oldfilename) { this.oldfilename = oldfilename; }
	public String getCarea() { return carea; }
	public void setCarea(String carea) { this.carea = carea; }
	public String getCtype() { return ctype; }
	public void setCtype(String ctype) { this.ctype = ctype; }
	public String getCowned() { return cowned; }
	public void setCowned(String cowned) { this.cowned = cowned; }
	public String getCstate() { return cstate; }
	public void setCstate(String cstate) { this.cstate = cstate; }
	public String getTabCode() { return tabCode; }
	public void setTabCode(String tabCode) { this.tabCode = tabCode; }
	public String getColCode() { return colCode; }
	public void setColCode(String colCode) { this.colCode = colCode; }
}
