/*
 * Tree node with an added cls string, which defaults to "uneditable-node", plus accessors.
 */
package com.lantaria.formtemplate;

import com.galdario.tree.TreeNode;

public class TreeClsNode extends TreeNode {

	public TreeClsNode(){
		this.cls="uneditable-node";//不可编辑
	}
	public String cls;
	
	public String getCls() {
		return cls;
	}
	public void setCls(String cls) {
		this.cls = cls;
	}
	
}
