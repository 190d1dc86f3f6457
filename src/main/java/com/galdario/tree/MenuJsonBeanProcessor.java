/*
 * Turns a MenuTreeNode into the JSON object for a menu, writing qtip and iconCls only when they
 * are set. A node whose text is "-" becomes just {menusplit:"-"}. The handler and a non-blank
 * appendparams are wrapped between BEIK_REG_ and _BEIK_REG markers. Children are serialized
 * recursively with the same config and stored as JSON text.
 */
package com.galdario.tree;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonBeanProcessor;

public class MenuJsonBeanProcessor implements JsonBeanProcessor  {

    public JSONObject processBean(Object o, JsonConfig jc) {
        JSONObject _jsonO = new JSONObject();
        
        if(((MenuTreeNode) o).getText().equals("-")){
        	  _jsonO.put("menusplit","-");
        	  return _jsonO;
        }
        MenuTreeNode tree = (MenuTreeNode) o;
        
        _jsonO.put("text",tree.getText());
        _jsonO.put("id", tree.getId());
        _jsonO.put("fid",tree.getFid());
        if (tree.getQtip() != null){
        	_jsonO.put("qtip",tree.getQtip());
        }
        if (tree.getIconCls() != null){
        	_jsonO.put("iconCls",tree.getIconCls());
        }
        _jsonO.put("leaf",tree.isLeaf());
        
        if (tree.getHandler() != null){
        	_jsonO.put("handler","BEIK_REG_"+tree.getHandler()+"_BEIK_REG");
        }
        
        if (tree.getAppendparams() != null
        		&& !tree.getAppendparams().trim().equals("") ){
        	_jsonO.put("appendparams","BEIK_REG_"+tree.getAppendparams()+"_BEIK_REG");
        }
        
        if (tree.getChildren() != null){
        	_jsonO.put("children",JSONArray.fromObject(tree.getChildren(),jc).toString());
        }
        
        return _jsonO;
    }
}
