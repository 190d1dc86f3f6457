/*
 * Sets up working space for one export run: the constructor takes a unique id from the current
 * time and a static counter, creates a bak/<id>/ directory and a tempexp/<id>/ directory under the
 * given base path, and names an output file from prefix, unit name, unit id and today's date.
 * Directory-creation failures are logged and rethrown as RuntimeException, so a constructed object
 * always has both directories. clearTempFiles deletes both directories afterwards; failures there
 * are only logged.
 */
package com.galdario.tb.bo;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class CollectInfo {
	
	private static Logger logger = Logger.getLogger(CollectInfo.class);
	
	private String rptid;
	
	private String year;
	
	private String unitid;
	
	private String unitname;
	
	private boolean hassub;

	private String basePath;
	private String tempExpPath; 
	private String directoryPath;//临时文件目录
	private String dateStr;
	private String fileName;
	private String getWholeFilePath;//完整文件路径
	
	public CollectInfo(String basePath,String unitid,String unitname,String filePrefix) {
		// The id is the time to hundredths of a millisecond field plus a sequence number, so two
		// runs started within the same instant get separate directories.
		String processId = getPathId(); // 得到时间路径编号
		this.basePath = basePath + "/bak/";
		// Uses the JVM default locale's default date style, so the file name's date text depends
		// on that locale.
		dateStr = DateFormat.getDateInstance().format(new Date());//获取当前日期
		directoryPath = this.basePath + processId + "/";
		// Built from the constructor argument, not from the field just reassigned, so it sits
		// beside bak rather than inside it.
		tempExpPath = basePath + "/tempexp/" + processId + "/";
		this.unitid=unitid;
		this.unitname=unitname;
		// E.g. prefix "rpt", unit name "A" and unit id "01" give "rpt_A(01)_<date>.bkrs", placed
		// in the bak root rather than in the per-run directory.
		fileName = filePrefix + "_" + unitname + "("+unitid+")_" + dateStr + ".bkrs";
		getWholeFilePath = this.basePath + fileName;
		try {
			initDirectory(directoryPath);
			initDirectory(tempExpPath);
		} catch (IOException e) {
			logger.debug("初始化目录失败", e);
			throw new RuntimeException(e);
		}
	}
	
	protected void initDirectory(String directoryPath) throws IOException {

		File directory = new File(directoryPath);
		// Creates any missing parent directories and does not fail when the directory already
		// exists.
		FileUtils.forceMkdir(directory);
	}
 
	
	/**
	 * Shared by all instances and changed only inside the synchronized getPathId, so each call in
	 * this JVM gets a distinct suffix.
	 */
	private static long pathSeq = 0;

	/**
	 * 获取时间路径编号
	 * 
	 * @return 当前时间格式化后的编号
	 */
	private static synchronized String getPathId() {
		String opId = "";
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmssSS");
		return time.format(Calendar.getInstance().getTime()) + "_" + (pathSeq++);
	}
	
	// 临时目录文件删除
	public void clearTempFiles() {
		try {
			FileUtils.forceDelete(new File(directoryPath));
		} catch (IOException e) {
			logger.debug("删除目录失败", e);
		}
		try {
			// Attempted even when the first deletion failed, since each has its own try block.
			FileUtils.forceDelete(new File(tempExpPath));
		} catch (IOException e) {
			logger.debug("删除目录失败", e);
		}
	}

	public static Logger getLogger() {
		return logger;
	}

	/**
	 * Static, so replacing the logger affects every instance.
	 */
	public static void setLogger(Logger logger) {
		CollectInfo.logger = logger;
	}

	public String getRptid() {
		return rptid;
	}

	public void setRptid(String rptid) {
		this.rptid = rptid;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getUnitid() {
		return unitid;
	}

	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}

	public boolean isHassub() {
		return hassub;
	}

	public void setHassub(boolean hassub) {
		this.hassub = hassub;
	}

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public String getTempExpPath() {
		return tempExpPath;
	}

	public void setTempExpPath(String tempExpPath) {
		this.tempExpPath = tempExpPath;
	}

	public String getDirectoryPath() {
		return directoryPath;
	}

	public void setDirectoryPath(String directoryPath) {
		this.directoryPath = directoryPath;
	}

	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getGetWholeFilePath() {
		return getWholeFilePath;
	}

	public void setGetWholeFilePath(String getWholeFilePath) {
		this.getWholeFilePath = getWholeFilePath;
	}

	
}
