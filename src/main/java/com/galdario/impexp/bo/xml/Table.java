/*
 * Describes one table in an export: its name, an optional delete where clause, a meta-only flag,
 * an import style, an optional TbDataUtil, a changeMeta flag that starts true and a sorted key
 * set. Every constructor chains to the no-argument one, so deleteWhereClause starts empty unless a
 * clause is passed, and importStyle starts at IMP_STY_CLEAR.
 */
package com.galdario.impexp.bo.xml;

import com.galdario.impexp.datautil.TbDataUtil;

import java.util.Set;
import java.util.TreeSet;

public class Table {

	/**
	 * Plain int codes, static but not final; setImportStyle takes any int without checking it
	 * against these.
	 */
	public static int  IMP_STY_CLEAR=0;
	public static int  IMP_STY_COVER=1;
	public static int  IMP_STY_INCRE=2;

	public Table() {
		super();
		deleteWhereClause="";

	}
	private int importStyle=IMP_STY_CLEAR;

	public int getImportStyle() {
		return importStyle;
	}
	public void setImportStyle(int importStyle) {
		this.importStyle = importStyle;
	}
	public Table(String name) {
		this();
		this.name = name;
	}

	public Table(String name, String deleteWhereClause) {
		this(name);
		this.deleteWhereClause = deleteWhereClause;
	}

	public Table(String name, String deleteWhereClause, boolean metaOnly) {
		this(name,deleteWhereClause);
		this.metaOnly = metaOnly;
	}

	/**
	 * Sets name, clause and TbDataUtil; metaOnly keeps its default of false.
	 */
	public Table(String name, String deleteWhereClause, TbDataUtil tbDataUtil) {
		this(name);
		this.deleteWhereClause = deleteWhereClause;
		this.tbDataUtil=tbDataUtil;
	}

	public Table(String name, String deleteWhereClause, boolean metaOnly, TbDataUtil tbDataUtil) {
		this(name,deleteWhereClause);
		this.metaOnly = metaOnly;
		this.tbDataUtil=tbDataUtil;
	}

	private String name;
	private boolean metaOnly;
	private String deleteWhereClause;

	private TbDataUtil tbDataUtil=null;

	private boolean changeMeta = true;
	/**
	 * TreeSet keeps keys in natural order without duplicates and rejects null; XmlUtil writes it
	 * as a plain collection.
	 */
	private Set<String> keySet = new TreeSet<String>();

	public Set<String> getKeySet() {
		return keySet;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isMetaOnly() {
		return metaOnly;
	}
	public void setMetaOnly(boolean metaOnly) {
		this.metaOnly = metaOnly;
	}
	public String getDeleteWhereClause() {
		return deleteWhereClause;
	}
	public void setDeleteWhereClause(String deleteWhereClause) {
		this.deleteWhereClause = deleteWhereClause;
	}
	public TbDataUtil getTbDataUtil() {
		return tbDataUtil;
	}
	public void setTbDataUtil(TbDataUtil tbDataUtil) {
		this.tbDataUtil = tbDataUtil;
	}
	public boolean isChangeMeta() {
		return changeMeta;
	}
	public void setChangeMeta(boolean changeMeta) {
		this.changeMeta = changeMeta;
	}

}
