/*
 * Carries the metadata of one transferred file: name, size, path, expiry, the sending and
 * receiving sides with their times, a download time, a status and an error text. It is a plain
 * holder with one getter and setter per field and no validation or defaults beyond Java's own.
 */
package com.galdario.filetrans.pojo;

import java.sql.Timestamp;

public class FileInfo {
	/**
	 * Fields have no access modifier, so other classes in this package can read and write them
	 * directly, bypassing the accessors.
	 */
	String fileName;
	/*文件大小*/
	long fileSize;
	/*文件路径*/
	String filePath;
	/*数据有效期*/
	Timestamp expTime;
	String sndAddvcd;
	
	/* Receive or Send */
	String sndType;
	String rwType;
	Timestamp sndTime;
	String rcvAddvcd;
	Timestamp rcvTime;
	Timestamp downTime;
	/*状态*/
	String status;
	/*错误描述*/
	String errror;
	
	/* Receive or Send */
	public String getRwType() {
		return rwType;
	}
	public void setRwType(String rwType) {
		this.rwType = rwType;
	}
	/* The down timestamp  */
	public Timestamp getDownTime() {
		return downTime;
	}
	public void setDownTime(Timestamp downTime) {
		this.downTime = downTime;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * fileSize is a primitive long, so an unset size reads as 0, while unset strings and
	 * timestamps read as null.
	 */
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public Timestamp getExpTime() {
		return expTime;
	}
	public void setExpTime(Timestamp expTime) {
		this.expTime = expTime;
	}
	public String getErrror() {
		return errror;
	}
	public void setErrror(String errror) {
		this.errror = errror;
	}
	public String getSndType() {
		return sndType;
	}
	public void setSndType(String sndType) {
		this.sndType = sndType;
	}
	public String getSndAddvcd() {
		return sndAddvcd;
	}
	public void setSndAddvcd(String sndAddvcd) {
		this.sndAddvcd = sndAddvcd;
	}
	public Timestamp getSndTime() {
		return sndTime;
	}
	public void setSndTime(Timestamp sndTime) {
		this.sndTime = sndTime;
	}
	public String getRcvAddvcd() {
		return rcvAddvcd;
	}
	public void setRcvAddvcd(String rcvAddvcd) {
		this.rcvAddvcd = rcvAddvcd;
	}
	public Timestamp getRcvTime() {
		return rcvTime;
	}
	public void setRcvTime(Timestamp rcvTime) {
		this.rcvTime = rcvTime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
