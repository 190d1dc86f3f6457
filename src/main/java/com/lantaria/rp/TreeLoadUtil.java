/*
 * Builds tree nodes for report entries in BK_RP_REPORT. getSyncSubYearNodes returns the top-level
 * entries for one year under a fixed BK_ROOT parent, and getSyncSubNodes returns the direct
 * children of one report id. Both order rows by ORDERID and run getSubSize for each node, one
 * extra query per node, to mark nodes that have children as non-leaf. Every query obtains its
 * DataBaseFactory through getDatabase with an admin authorization.
 */
package com.lantaria.rp;

import com.galdario.tree.TreeNode;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TreeLoadUtil {
	public List getSyncSubYearNodes(String year){
		// qtip joins the report name and ISLEAF as "name@ISLEAF", and iconCls is the same literal
		// '_iconCls' for every row.
		String sql="select t.REPORTNAME  text,t.REPORTID id,t.FREPORTID fid,CONCAT(t.REPORTNAME,'@',t.ISLEAF) qtip,'_iconCls' iconCls from BK_RP_REPORT t ";
		String[] sz=null;
		sql+=" where  t.TABLEYEAR like ? ";
		sz=new String[1];
		// A year value Y is bound as %Y%, so any TABLEYEAR containing Y as a substring matches.
		sz[0]=new StringBuilder("%").append(year).append("%").toString();
		sql+=" order by t.ORDERID  asc";
		
		Collection cols=getDatabase().output(sql, sz);
		if(cols==null)return new ArrayList();
		// The first pass collects every ID in the result so the second pass can tell which parents
		// lie inside the set.
		Iterator<DBRow> its=cols.iterator();
		Set setFCode=new HashSet();
		while(its.hasNext()){
			DBRow tmpRow=its.next();
			setFCode.add(tmpRow.getStringValue("ID"));
		}
		
		TreeNode node=null;
		ArrayList<TreeNode> tree=null;
		Iterator<DBRow> itsc=cols.iterator();
		while(itsc.hasNext()){
			// tree is created on the first row only, so an empty non-null result returns null,
			// while a null result returns an empty list.
			if(tree==null)tree=new ArrayList();
			DBRow tmpRow=itsc.next();
			// rows whose parent is also in this year's set are not top-level nodes
			String parent=tmpRow.getStringValue("FID");
			// Example: A has an FID outside the set and B has FID A, so only A is returned; B is
			// reachable through getSyncSubNodes with A's id.
			if(setFCode.contains(parent))continue;
			node=new TreeNode();
			String code=tmpRow.getStringValue("ID");
			node.setId(code);
			node.setText(tmpRow.getStringValue("TEXT"));
			// Top-level nodes get the fixed parent "BK_ROOT" rather than the row's own FID.
			node.setFid("BK_ROOT");
			node.setIconCls(tmpRow.getStringValue("ICONCLS"));
			node.setQtip(tmpRow.getStringValue("QTIP"));
			int subsize=getSubSize(code);
			// Only a positive child count calls setLeaf(false); otherwise the leaf flag is left at
			// the TreeNode default.
			if(subsize>0){
				node.setLeaf(false);
			}
			tree.add(node);
		}
		return tree;
	}
	
	
	public List getSyncSubNodes(String id){
		
		String sql="select t.REPORTNAME  text,t.REPORTID id,t.FREPORTID fid,CONCAT(t.REPORTNAME,'@',t.ISLEAF) qtip,'_iconCls' iconCls from BK_RP_REPORT t where t.FREPORTID=? ";
		sql+=" order by t.ORDERID  asc";
		String[] sz={id};
		Collection cols=getDatabase().output(sql, sz);
		if(cols==null)return new ArrayList();
		Iterator<DBRow> its=cols.iterator();
		TreeNode node=null;
		ArrayList<TreeNode> tree=null;
		while(its.hasNext()){
			// The same lazy creation applies here: an id with no children returns null.
			if(tree==null)tree=new ArrayList();
			DBRow tmpRow=its.next();
			node=new TreeNode();
			String code=tmpRow.getStringValue("ID");
			node.setId(code);
			node.setText(tmpRow.getStringValue("TEXT"));
			node.setFid(tmpRow.getStringValue("FID"));
			node.setIconCls(tmpRow.getStringValue("ICONCLS"));
			node.setQtip(tmpRow.getStringValue("QTIP"));
			int subsize=getSubSize(code);
			if(subsize>0){
				node.setLeaf(false);
			}
			tree.add(node);
		}
		return tree;
	}
	
	public DataBaseFactory getDatabase(){
		DataBaseFactory db = null;
		try {
			// On UnauthorizedException the stack trace is printed and null is returned.
			db = DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return db;
	}
	
	public int getSubSize(String id){
		// Counts direct children as the number of rows whose FREPORTID equals id; a null result
		// counts as 0.
		String sql="select t.REPORTNAME  text,t.REPORTID id,t.FREPORTID fid,CONCAT(t.REPORTNAME,'@',t.ISLEAF) qtip,'_iconCls' iconCls from BK_RP_REPORT t where t.FREPORTID=? ";
		Collection cols=getDatabase().output(sql, new String[]{id});
		if(cols==null)return 0;
		return cols.size();
	}
}
