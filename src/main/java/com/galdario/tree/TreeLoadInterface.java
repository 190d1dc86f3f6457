/*
 * Declares what a tree loader offers: node lookup, full and one-level child loading, root nodes,
 * child counts, config lookup, several JSON serializers and database access.
 */
package com.galdario.tree;

import com.altedor.software.waf.database.DataBaseFactory;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface TreeLoadInterface {

	public abstract TreeNode getNode(String id);

	public abstract List getSubNodes(String id);
	
	/**
	 * With a void return, the only result a caller can observe is what is added to the list it
	 * passes in.
	 */
	public abstract void getSubNodesID(ArrayList nodes,String id);

	public abstract void setRequest(HttpServletRequest request);
	
	public abstract List getRootNodes();
	
	public abstract List getSyncSubNodes(String id);
	
	public abstract List getSyncRootNodes();
	
	/**
	 * MenuTreeLoad.getSyncSubNodes treats a result above zero as meaning the node has children.
	 */
	public abstract int getSubSize(String id);
	
	public abstract TreeConfig getTreeConfig(String key);

	public abstract String toJsonString(List list);
	
	/**
	 * ywcode is passed through for serializers that mark nodes checked by comparing a code, as
	 * TreeJsonBeanProcessor does.
	 */
	public abstract String toJsonString(List list, String ywcode);

	public abstract String toOrgJsonString(List list);
	
	public abstract String toOrgLegalJsonString(List list);
	
	public abstract String toOrgCkdJsonString(List list);
	
	public abstract String toJsonString(TreeNode node);
	
	public abstract DataBaseFactory getDatabase();
}
