/*
 * Holds one file name, which only the constructor sets; the no-argument constructor leaves it
 * null.
 */
package com.galdario.impexp.bo.xml;

/**
 * 描述: 文件集中的一个文件(文件名)
 */
public class SingleFile {
	private String fileName;

	public SingleFile() {
		super();
	}

	public SingleFile(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}
