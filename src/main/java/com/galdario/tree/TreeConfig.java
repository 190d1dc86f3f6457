/*
 * Holds default tree settings: SQL that reads children by parent code and a node by id from
 * bk_sys_menu, the root id BK_ROOT, and the table and column names for code, parent and ordering.
 * Each SQL string takes exactly one "?" parameter, and neither selects the handler or appendparams
 * columns. bznodesql has no default and stays null until it is set.
 */
package com.galdario.tree;

public class TreeConfig {
	public static String DefaultTreeConfig = "DefaultTreeConfig";
	/**
	 * Children come back in ascending morder, which is the column named by indexcode.
	 */
	public String treesql = "select t.mname text,t.mcode id,t.fmcode fid,t.mdesc qtip,t.iconcls iconCls from bk_sys_menu t where t.fmcode=? order by t.morder asc";
	public String nodesql = "select t.mname text,t.mcode id,t.fmcode fid,t.mdesc qtip,t.iconcls iconCls from bk_sys_menu t where t.mcode=?";
	public String rootNodeId = "BK_ROOT";
	public String code = "mcode";
	public String parentcode = "fmcode";
	public String indexcode = "morder";
	public String tablecode = "bk_sys_menu";
	public String bznodesql = null;
	public String getTreesql() {
		return treesql;
	}
	public void setTreesql(String treesql) {
		this.treesql = treesql;
	}
	public String getRootNodeId() {
		return rootNodeId;
	}
	public void setRootNodeId(String rootNodeId) {
		this.rootNodeId = rootNodeId;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getParentcode() {
		return parentcode;
	}
	public void setParentcode(String parentcode) {
		this.parentcode = parentcode;
	}
	public String getIndexcode() {
		return indexcode;
	}
	public void setIndexcode(String indexcode) {
		this.indexcode = indexcode;
	}
	public String getTablecode() {
		return tablecode;
	}
	public void setTablecode(String tablecode) {
		this.tablecode = tablecode;
	}
	public String getBznodesql() {
		return bznodesql;
	}
	public void setBznodesql(String bznodesql) {
		this.bznodesql = bznodesql;
	}
	
}
