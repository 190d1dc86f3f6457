/*
 * Writes xyTree JavaScript for a TreeDictionary fetched by table code from a shared
 * DictionaryIndex. getTreeList goes through a lazily created singleton to getSb, which runs
 * AlloutDept and returns the buffer. AlloutDept declares node(level+1) for each child of rootid,
 * adds it to node(level), then recurses with level+1, so the caller's script must already define
 * the starting node.
 */
package com.galdario.dictionary.model;

import com.galdario.dictionary.util.DictionaryInstanse;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestLoad {
     private static final Log log = LogFactory.getLog(TestLoad.class);
    private static StringBuffer sbf = new StringBuffer();
    private static TestLoad instance = null;
    public static final String NAME="nodename";
    
    private Hashtable treeL = new Hashtable();
    private static DictionaryIndex dic = DictionaryInstanse.getInstance().getDictionaryIndex();
    private static TreeDictionary tree = null;

    public static TestLoad getInstance() {
        if (instance == null) {
            instance = new TestLoad();
        }

        return instance;
    }

    public static StringBuffer getTreeList(StringBuffer treesb,String rootid,String tablecode,int level) {
        
        treesb =getInstance().getSb(treesb,rootid,tablecode,level);
        return treesb;
    }
    
    
    public StringBuffer getSb(StringBuffer sb,String rootid,String tablecode,int level){
    	
    	 try {    		
 			 AlloutDept(sb,rootid,tablecode,level);
 		 } catch (Exception e) {
 			e.printStackTrace();
 		 } 
 		return sb;
    }
    
    /**
     * 递归生成xyTree节点脚本，将rootid下的子节点挂到第level层节点上
     */
    public void AlloutDept(StringBuffer sb,String rootid,String tablecode,int level)throws Exception{
    	
    	// Looked up on every call; an unknown code leaves sb unchanged.
    	tree = (TreeDictionary) dic.get(tablecode);
    	if(tree!=null){
    			String [] list = tree.childIds(rootid);
    			for(int i=0; i<list.length;i++){
    				String treecode = list[i];
    				String treename = tree.getName(treecode);
    				
    				sb.append("node"+(level+1)+" = new xyTree.NodeNormal('"+treename+"');\r\n");
    				sb.append("node"+(level+1)+".name = '"+treename+"("+treecode+")';\r\n");
    				sb.append("node"+(level+1)+".id = '"+treecode+"';\r\n");
    				sb.append("node"+level+".add(node"+(level+1)+");\r\n");
    				
    				if(list.length>0){
    					// Recursing before the next sibling writes each subtree before
    					// node(level+1) is reassigned, so every add call refers to the intended
    					// node.
    					AlloutDept(sb,treecode,tablecode,level+1);
    				}
    			}
    	}
    }
}
