/*
 * Builds the paths for one export run from a base directory and creates the directories at
 * construction: bak and sysbak, plus run folders under bak and under tempexp named by one
 * timestamp id. The export file name joins a prefix, the PC_JC_ADDV dictionary name for the unit
 * code, the code itself and today's date, and is placed under both bak and sysbak. clearTempFiles
 * removes only the two run folders.
 */
package com.galdario.impexp.bo;

import com.galdario.dictionary.util.DictionaryInstanse;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * 描述:存放一些ExportWorker用到的信息
 *
 */
public class PathInfo {
	private static Logger logger = Logger.getLogger(PathInfo.class);

//	导出文件的存放基目录。1、在基目录下创建操作编号的目录，用来存放ImpExpWorker过程中出现的临时文件；2、最后导出文件移动到备份目录中
	private String basePath;
	private String sysbasePath;
	private String addvcd;
//	基目录/操作编号,存放ImpExpWorker过程中出现的临时文件
	private String directoryPath;
//	哪天导出的（取得当前服务器日期）
	private String dateStr;
//	导出的文件名称
	private String fileName;
//	汇集后的文件路径
	private String tempExpPath;
//	根据其他服务器导入成功后，移动到bak目录的文件路径
	private String getWholeFilePath;


//	根据其他服务器导入成功后，移动到sysbak目录的文件路径
	private String getToFilePath;


	public String getGetToFilePath() {
		return getToFilePath;
	}

	public void setGetToFilePath(String getToFilePath) {
		this.getToFilePath = getToFilePath;
	}

	/**
	 * 会创建一系列的目录，用于存放导出产生的文件
	 */
	public PathInfo(String baseP, String expaddvcd, String prefix) {
		// Taken once so that the bak and tempexp run folders carry the same id.
		String processId = getPathId();
		this.basePath = baseP + "/bak/";
		this.sysbasePath = baseP + "/sysbak/";
		DateFormat df = DateFormat.getDateInstance();
		// Date-only text in the default locale's style, so the file name varies with the server
		// locale; FileInfo.getExptimeStr formats its date the same way.
		dateStr = df.format(new Date());
//			基目录/操作编号,存放ImpExpWorker过程中出现的临时文件
		directoryPath = basePath + processId + "/";
//			汇集的临时目录
		tempExpPath = baseP + "/tempexp/" + processId + "/";
//			导出的文件名称
		fileName = prefix + "_" + DictionaryInstanse.getName("PC_JC_ADDV", expaddvcd) + "(" + expaddvcd + ")_" + dateStr + ".bkrs";

//			根据其他服务器导入成功后，移动到bak目录的文件路径
		getWholeFilePath = basePath + fileName;
//			根据其他服务器导入成功后，移动到sysbak目录的文件路径
		getToFilePath = sysbasePath + fileName;


		// forceMkdir creates missing parents and accepts a directory that already exists, so
		// building a PathInfo again on the same base does not fail.
		try {
			initDirectory(basePath);
			// 创建系统备份目录
			initDirectory(sysbasePath);
			initDirectory(directoryPath);
			initDirectory(tempExpPath);

		} catch (IOException e) {
			// Any failure is rethrown unchecked, so the caller never receives a PathInfo whose
			// directories were not all created.
			logger.debug("初始化目录失败", e);
			throw new RuntimeException(e);
		}
	}

	private synchronized static String getPathId() {
		String opId = "";
		// Pattern SS prints milliseconds with at least two digits: 7 ms gives 07 and 123 ms gives
		// 123, so the ids vary in length.
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmssSS");
		opId = time.format(Calendar.getInstance().getTime());
		return opId;
	}

	/**
	 * 删除和pathInfo相关的所有临时路径
	 */
	public void clearTempFiles() {
		// Each delete has its own try, so a failed first delete still lets the second one run; a
		// directory that is already gone is only logged.
		try {
			FileUtils.forceDelete(new File(this.directoryPath));
		} catch (IOException e) {
			logger.debug("删除目录失败", e);
		}
		try {
			FileUtils.forceDelete(new File(this.tempExpPath));
		} catch (IOException e) {
			logger.debug("删除目录失败", e);
		}
	}

	public String getTempExpPath() {
		return tempExpPath;
	}

	public String getGetWholeFilePath() {
		return getWholeFilePath;
	}

	protected void initDirectory(String directoryPath) throws IOException {
		File directory = new File(directoryPath);
		FileUtils.forceMkdir(directory);
	}

	public String getBasePath() {
		return basePath;
	}

	public String getAddvcd() {
		return addvcd;
	}

	public String getDirectoryPath() {
		return directoryPath;
	}

	public String getDateStr() {
		return dateStr;
	}

	public String getFileName() {
		return fileName;
	}

	public String getSysbasePath() {
		return sysbasePath;
	}

	/**
	 * Changes only this field; getToFilePath keeps the value built in the constructor.
	 */
	public void setSysbasePath(String sysbasePath) {
		this.sysbasePath = sysbasePath;
	}
}
