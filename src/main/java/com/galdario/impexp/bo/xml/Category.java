/*
 * An export category with a code, name and description and two lists, one of Table and one of
 * FileSet. Both lists start empty and grow only through addTable and addFileSet, in call order,
 * and their getters return the live lists. The no-argument constructor leaves code, name and desc
 * null.
 */
package com.galdario.impexp.bo.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 导出类别(数据包 fileinfo.xml 中的 category)：代码、名称、描述，及其数据表和文件集
 */
public class Category {
	private String code;
	private String name;
	private String desc;
	private List<Table> tableList = new ArrayList<Table>();
	private List<FileSet> fileSetList = new ArrayList<FileSet>();

	public Category() {
		super();
	}

	public Category(String code, String name, String desc) {
		this.code = code;
		this.name = name;
		this.desc = desc;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<Table> getTableList() {
		return tableList;
	}

	public void addTable(Table t) {
		tableList.add(t);
	}

	public List<FileSet> getFileSetList() {
		return fileSetList;
	}

	public void addFileSet(FileSet fs) {
		fileSetList.add(fs);
	}
}
