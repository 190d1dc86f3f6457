/*
 * Extends TreeNode with a handler and appended parameters, which MenuTreeLoad fills from the
 * HANDLER and APPENDPARAMS columns.
 */
package com.galdario.tree;

public class MenuTreeNode extends TreeNode{
	public String handler;
	public String appendparams;
	public String getHandler() {
		return handler;
	}
	public void setHandler(String handler) {
		this.handler = handler;
	}
	public String getAppendparams() {
		return appendparams;
	}
	public void setAppendparams(String appendparams) {
		this.appendparams = appendparams;
	}
	
	
}
