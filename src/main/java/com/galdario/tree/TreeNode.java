package com.galdario.tree;

import java.util.List;

/**
 * One node of an Ext tree: id, text, parent id (fid), tooltip, icon class, the leaf flag and the
 * loaded children, plus free attributes att1..att5 and the check flag that the tree JSON
 * processors write out (unset until a caller sets it, so plain node JSON carries no "check").
 * A node is a leaf until a loader finds children under it.
 */
public class TreeNode {
	public String id;
	public String text;
	public String fid;
	public String qtip;
	public String iconCls;
	/**
	 * Every node starts as a leaf, and a loader that finds children must clear the flag.
	 */
	public boolean leaf = true;
	/**
	 * This is a Boolean, not a boolean, so it stays null and is left out of the JSON until
	 * setCheck is called.
	 */
	public Boolean check;
	/**
	 * null means the children were not loaded and is left out, but an empty list is still written.
	 */
	public List children;
	public String att1;
	public String att2;
	public String att3;
	public String att4;
	public String att5;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getQtip() {
		return qtip;
	}
	public void setQtip(String qtip) {
		this.qtip = qtip;
	}
	public String getIconCls() {
		return iconCls;
	}
	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}
	public boolean isLeaf() {
		return leaf;
	}
	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}
	public Boolean getCheck() {
		return check;
	}
	/**
	 * This takes a primitive, so once set the flag cannot go back to null.
	 */
	public void setCheck(boolean check) {
		this.check = Boolean.valueOf(check);
	}
	public List getChildren() {
		return children;
	}
	public void setChildren(List children) {
		this.children = children;
	}
	public String getAtt1() {
		return att1;
	}
	public void setAtt1(String att1) {
		this.att1 = att1;
	}
	public String getAtt2() {
		return att2;
	}
	public void setAtt2(String att2) {
		this.att2 = att2;
	}
	public String getAtt3() {
		return att3;
	}
	public void setAtt3(String att3) {
		this.att3 = att3;
	}
	public String getAtt4() {
		return att4;
	}
	public void setAtt4(String att4) {
		this.att4 = att4;
	}
	public String getAtt5() {
		return att5;
	}
	public void setAtt5(String att5) {
		this.att5 = att5;
	}
}
