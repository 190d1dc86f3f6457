/*
 * Builds a tree of TreeNode objects by running the configured tree SQL with a parent id, then
 * recursing on each row's ID. Each node also collects extra children from every
 * semicolon-separated statement in bznodesql through getBzNodes. A node is marked non-leaf and
 * given children only when that combined list is non-empty.
 */
package com.galdario.bsh.tree;

import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeNode;
import com.altedor.software.waf.database.DBRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class FormulaTreeLoad extends DefaultTreeLoad{

	
	public FormulaTreeLoad(){
		
	}
	
	public FormulaTreeLoad(String treeconfig){
		super(treeconfig);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List getSubNodes(String id) {
		Collection cols = getDatabase().output(this._config.treesql, new String[]{id});
		if(cols == null){
			// A null query result returns null; a result with no rows also returns null, because
			// tree is only created inside the loop.
			return null;
		}
		Iterator its = cols.iterator();
		TreeNode node = null;
		ArrayList tree = null;
		while(its.hasNext()){
			if(tree == null){
				tree = new ArrayList();
			}
			DBRow tmpRow = (DBRow)its.next();
			node = new TreeNode();
			String code = tmpRow.getStringValue("ID");
			node.setId(code);
			node.setText(tmpRow.getStringValue("TEXT"));
			node.setFid(tmpRow.getStringValue("FID"));
			node.setIconCls(tmpRow.getStringValue("ICONCLS"));
			node.setQtip(tmpRow.getStringValue("QTIP"));
			node.setAtt1(tmpRow.getStringValue("ATT1"));
			node.setAtt2(tmpRow.getStringValue("ATT2"));
			node.setAtt3(tmpRow.getStringValue("ATT3"));
			//递归树节点
			List subs = getSubNodes(code);
			// Extra nodes are appended after the recursive children, in the order of the ';'-split
			// statements; a null or empty bznodesql skips this step.
			if(bznodesql!=null && !bznodesql.equals("") ){
				String[] sql = bznodesql.split(";");
				for(int i=0;i<sql.length;i++){
					List l = getBzNodes(sql[i], code);
					if(l!=null){
						if(subs == null){
							subs = new ArrayList();
						}
						subs.addAll(l);
					}
				}
			}
			// Nodes with no children keep TreeNode's default leaf setting and no children list.
			if(subs!=null&&subs.size()>0){
				node.setLeaf(false);
				node.setChildren(subs);
			}
			tree.add(node);
		}
		return tree;
	}
	
	
}
