/*
 * A source directory, a destination directory and an ordered list of SingleFile entries filled by
 * addFile. Only the two-argument constructor sets the directories, so the no-argument one leaves
 * both null.
 */
package com.galdario.impexp.bo.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 文件集：从源目录导出、导入时复制到目标目录(相对 web 根目录)的文件
 */
public class FileSet {
	private String sourceDir;
	private String destDir;
	private List<SingleFile> fileList = new ArrayList<SingleFile>();

	public FileSet() {
		super();
	}

	public FileSet(String sourceDir, String destDir) {
		this.sourceDir = sourceDir;
		this.destDir = destDir;
	}

	public String getSourceDir() {
		return sourceDir;
	}

	public String getDestDir() {
		return destDir;
	}

	public List<SingleFile> getFileList() {
		return fileList;
	}

	public void addFile(SingleFile f) {
		fileList.add(f);
	}
}
