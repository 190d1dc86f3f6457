/*
 * Tree node that also stores the business type code of its row.
 */
package com.galdario.tree;

public class BZTreeNode extends TreeNode {
	private String bzType;

	public String getBzType() {
		return bzType;
	}

	public void setBzType(String bzType) {
		this.bzType = bzType;
	}
}
