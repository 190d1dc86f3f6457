/*
 * Converts a TreeNode into a JSONObject for Json-lib, adding optional fields only when they are
 * non-null. A node is marked checked when att1 is "1" or "2".
 */
package com.galdario.tree;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonBeanProcessor;

public class TreeJsonSpecialBeanProcessor implements JsonBeanProcessor{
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
		// Any other att1 value, including null or "3", gives check false.
		if("1".equals(tree.getAtt1()) || "2".equals(tree.getAtt1()))
			_jsonO.put("check", true);
		else 
			_jsonO.put("check", false);
		_jsonO.put("leaf", tree.isLeaf());
		// Children are serialized with the same JsonConfig, so the same two-value rule applies at
		// every depth.
		if(tree.getChildren()!=null)_jsonO.put("children", JSONArray.fromObject(tree.getChildren(),jc).toString());
		return _jsonO;
	}
}
