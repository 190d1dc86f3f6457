/*
 * Converts a TreeNode into a Json-lib JSONObject with text, id and fid always present and the
 * optional fields only when they are non-null. The check flag compares iconCls with the ywcode
 * given at construction.
 */
package com.galdario.tree;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonBeanProcessor;

/**
 * json自动化工具Json-lib通过JsonBeanProcessor接口的处理
 */
public class TreeJsonBeanProcessor implements JsonBeanProcessor{
	/**
	 * Compared case-insensitively with each node's iconCls.
	 */
	private String ywcode;
	public TreeJsonBeanProcessor(String ywcode){
		this.ywcode = ywcode;
	}
	public JSONObject processBean(Object o, JsonConfig jc) {
		JSONObject _jsonO = new JSONObject();
		TreeNode tree = (TreeNode)o;
		_jsonO.put("text", tree.getText());
		_jsonO.put("id", tree.getId());
		_jsonO.put("fid", tree.getFid());
		if(tree.getQtip()!=null)_jsonO.put("qtip", tree.getQtip());
		if(tree.getIconCls()!=null)_jsonO.put("iconCls", tree.getIconCls());
		if(tree.getAtt1()!=null)_jsonO.put("att1", tree.getAtt1());
		if(tree.getAtt2()!=null)_jsonO.put("att2", tree.getAtt2());
		if(tree.getAtt3()!=null)_jsonO.put("att3", tree.getAtt3());
		if(tree.getAtt4()!=null)_jsonO.put("att4", tree.getAtt4());
		// For example, with ywcode "org", a node whose iconCls is "ORG" gets check true, and a
		// node whose iconCls is null gets false.
		if(ywcode.equalsIgnoreCase(tree.getIconCls()))
			_jsonO.put("check", true);
		else 
			_jsonO.put("check", false);
		_jsonO.put("leaf", tree.isLeaf());
		// Children are serialized with the same JsonConfig, so this processor is applied again at
		// every level.
		if(tree.getChildren()!=null)_jsonO.put("children", JSONArray.fromObject(tree.getChildren(),jc).toString());
		return _jsonO;
	}
}
