package com.galdario.tree;

/**
 * Tree node with a checkbox: Ext draws a checkbox for every node that carries "checked".
 */
public class CheckBoxNode extends BZTreeNode {
	/**
	 * A primitive is never null, so the JSON filter keeps it and every node of this kind gets a
	 * checkbox.
	 */
	private boolean checked;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
