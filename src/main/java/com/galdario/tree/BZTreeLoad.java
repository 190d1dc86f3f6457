/*
 * Builds lists of tree nodes one level at a time from a SQL template held in the inherited
 * _config.treesql. Each loader copies the template and replaces the @searchId placeholder with a
 * filter chosen by the business type code. It fills @sid with the escaped parent id and, in the
 * personType overloads, fills @state with the escaped person type. It then runs the query through
 * getDatabase().output and turns every returned row into a BZTreeNode or CheckBoxNode, calling
 * getSubSize with that row's id and type to decide whether the node has children. The two-argument
 * getSubSize pairs with the boolean getSyncSubNodes and the 4UN/3UM/2@K/1MG codes, and the rest
 * use the 8UN/6UM/3@K/0P/5MG codes.
 */
package com.galdario.tree;

import com.altedor.software.waf.database.DBRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class BZTreeLoad extends DefaultTreeLoad {

	public BZTreeLoad(){
		
	}
	
	public BZTreeLoad(String treeconfig, String BZType){
		super(treeconfig);
	}

	// Doubles backslashes and single quotes so a value cannot break out of its SQL string literal
	private static String escapeSql(String value) {
		// A null value comes back as null, and String.replace throws NullPointerException when
		// given a null replacement, so callers must pass a non-null id and person type.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Single-structure loader: checked only chooses CheckBoxNode over BZTreeNode, and each
	 * checkbox is created unchecked whatever the flag says.
	 */
	public List getSyncSubNodes(String id,String bzType,boolean checked) {
		
		String sql = "";
		// A missing or empty code, or the literal text undefined, falls back to the top-level code
		// 4UN.
		if (bzType == null || "".equals(bzType)||"undefined".equals(bzType)) {
			bzType = "4UN";
		}
		id = escapeSql(id);
		sql = this._config.treesql;
		// @searchId must be replaced before @sid because the inserted filter itself contains @sid;
		// reversing the order would leave '@sid' in the SQL. A code that matches no branch runs
		// the template with its placeholders untouched.
		if (bzType.equals("4UN")) {
			sql = sql.replaceAll("@searchId", " p.nid='@sid' and (p.mid is null or p.mid='') and (p.kid is null or p.kid='') and (p.gid is null or p.gid='')");
			sql = sql.replace("@sid", id);
		} else if (bzType.equals("3UM")) {
			sql = sql.replaceAll("@searchId", " p.mid='@sid' and (p.kid is null or p.kid='') and (p.gid is null or p.gid='')");
			sql = sql.replace("@sid", id);
		} else if (bzType.equals("2@K")) {
			sql = sql.replaceAll("@searchId", " p.kid='@sid' and (p.gid is null or p.gid='')");
			sql = sql.replace("@sid", id);
		} else if (bzType.equals("1MG")) {
			// Group ids carry a two-character prefix that is added below, so id MG123 becomes the
			// filter p.gid='123'; an id shorter than two characters throws
			// StringIndexOutOfBoundsException.
			String mgId = id.substring(2);
			sql = sql.replace("@searchId", " p.gid='"+mgId+"' " );
			sql = sql.replace("@sid", id);
		}
		
		Collection cols = getDatabase().output(sql, null);
		if (cols == null) {
			return new ArrayList();
		}
		Iterator its = cols.iterator();
		// tree stays null until the first row arrives, so a query with zero rows returns null,
		// while a null query result returns an empty list.
		ArrayList tree = null;
		while (its.hasNext()) {
			if (tree == null) {
				tree = new ArrayList();
			}
			DBRow tmpRow = (DBRow)its.next();
			String code = tmpRow.getStringValue("ID");
			String BZTYPE = tmpRow.getStringValue("BZTYPE");
			 
			if(checked==true){
				CheckBoxNode node = new CheckBoxNode();
				node.setChecked(false);
				// Prefixing MG to group rows lets the 1MG branch strip the prefix again when this
				// node is later expanded.
				if("1MG".equals(BZTYPE))
					code = "MG"+code;
				node.setId(code);
				node.setText(tmpRow.getStringValue("TEXT"));
				node.setFid(tmpRow.getStringValue("FID"));
				node.setIconCls(tmpRow.getStringValue("ICONCLS"));
				node.setQtip(tmpRow.getStringValue("QTIP"));
				node.setBzType(BZTYPE);
				// Runs one extra query per row; leaf is only cleared when children exist,
				// otherwise it keeps whatever value TreeNode starts with.
				int subsize = getSubSize(code,BZTYPE);
				if (subsize > 0) {
					node.setLeaf(false);
				}
				tree.add(node);
			}
			else{
				BZTreeNode node = new BZTreeNode();
				if("1MG".equals(BZTYPE))
					code = "MG"+code;
				node.setId(code);
				node.setText(tmpRow.getStringValue("TEXT"));
				node.setFid(tmpRow.getStringValue("FID"));
				node.setIconCls(tmpRow.getStringValue("ICONCLS"));
				node.setQtip(tmpRow.getStringValue("QTIP"));
				node.setBzType(BZTYPE);
				int subsize = getSubSize(code,BZTYPE);
				if (subsize > 0) {
					node.setLeaf(false);
				}
				tree.add(node);
			}
		}
		
		return tree;
	}
	
	@Override
	//同步方式loadtree
	public List getSyncSubNodes(String id,String bzType,String personType) {
		String sql = "";
		if(bzType==null||"".equals(bzType)||"undefined".equals(bzType)){
			bzType="8UN";
		}
		id = escapeSql(id);
		
		sql = this._config.treesql;
		sql = sql.replace("@state", escapeSql(personType));
		if(bzType.equals("8UN")){
			sql = sql.replaceAll("@searchId", " p.nid='@sid' and (p.mid is null or p.mid='') and (p.kid is null or p.kid='') and (p.gid is null or p.gid='')");
			sql = sql.replace("@sid",id);
		}else if(bzType.equals("6UM")){
			sql = sql.replaceAll("@searchId", " p.mid='@sid' and (p.kid is null or p.kid='') and (p.gid is null or p.gid='')");
			sql = sql.replace("@sid",id);
		}else if(bzType.equals("3@K")){
			sql = sql.replaceAll("@searchId", " p.kid='@sid' and (p.gid is null or p.gid='')");
			sql = sql.replace("@sid",id);
		}else if(bzType.equals("0P")){
			// 0P substitutes 1=2, a condition no row satisfies, so a person id gets no rows from
			// this filter.
			sql = sql.replaceAll("@searchId", " 1=2 ");
			sql = sql.replace("@sid",id);
		}else if (bzType.equals("5MG")) {
			String mgId = id.substring(2);
			sql = sql.replace("@searchId", " p.gid='"+mgId+"' " );
			sql = sql.replace("@sid", id);
		}
		Collection cols = getDatabase().output(sql, null);
		if (cols == null) {
			return new ArrayList();
		}
		Iterator its = cols.iterator();
		ArrayList tree = null;
		while (its.hasNext()) {
			if (tree == null) {
				tree = new ArrayList();
			}
			DBRow tmpRow = (DBRow)its.next();
			String tempBzType = tmpRow.getStringValue("BZTYPE");
			
			// Person rows keep their raw ID; only 5MG rows receive the MG prefix.
			if("0P".equalsIgnoreCase(tempBzType)){
				
				CheckBoxNode node = new CheckBoxNode();
				String code = tmpRow.getStringValue("ID");
				node.setId(code);
				node.setText(tmpRow.getStringValue("TEXT"));
				node.setFid(tmpRow.getStringValue("FID"));
				node.setIconCls(tmpRow.getStringValue("ICONCLS"));
				node.setQtip(tmpRow.getStringValue("QTIP"));
				String bzTypeInner = tmpRow.getStringValue("BZTYPE");
				node.setBzType(tmpRow.getStringValue("BZTYPE"));
				// The count uses the same personType, so children are filtered by the same @state
				// value as this level.
				int subsize = getSubSize(code,bzTypeInner,personType);
				if (subsize > 0) {
					node.setLeaf(false);
				}
				tree.add(node);
				
			}else{
				
				BZTreeNode node = new BZTreeNode();
				String code = tmpRow.getStringValue("ID");
				if(tempBzType.equals("5MG"))
					code = "MG"+code;
				node.setId(code);
				node.setText(tmpRow.getStringValue("TEXT"));
				node.setFid(tmpRow.getStringValue("FID"));
				node.setIconCls(tmpRow.getStringValue("ICONCLS"));
				node.setQtip(tmpRow.getStringValue("QTIP"));
				String bzTypeInner = tmpRow.getStringValue("BZTYPE");
				node.setBzType(tmpRow.getStringValue("BZTYPE"));
				int subsize = getSubSize(code,bzTypeInner,personType);
				if (subsize > 0) {
					node.setLeaf(false);
				}
				tree.add(node);
				
			}
			
		}
		return tree;
	}
	
	
	
	
	/**
	 * 为两种组织架构加load方式
	 * checked 多选框是否默认勾选
	 * boxshow 多选框是否在业务人员之上显示
	 */
	@Override
	public List getSyncSubNodes(String id,String bzType,String personType,boolean checked,String boxshow) {
		String sql = "";
		if(bzType==null||"".equals(bzType)||"undefined".equals(bzType)){
			bzType="8UN";
		}
		if(bzType==null){
			return null;
		}
		id = escapeSql(id);
		sql = this._config.treesql;
		sql = sql.replace("@state", escapeSql(personType));
		if(bzType.equals("8UN")){
			sql = sql.replaceAll("@searchId", " p.nid='@sid' and (p.mid is null or p.mid='') and (p.kid is null or p.kid='') and (p.gid is null or p.gid='')");
			sql = sql.replace("@sid",id);
		}else if(bzType.equals("6UM")){
			sql = sql.replaceAll("@searchId", " p.mid='@sid' and (p.kid is null or p.kid='') and (p.gid is null or p.gid='')");
			sql = sql.replace("@sid",id);
		}else if(bzType.equals("3@K")){
			sql = sql.replaceAll("@searchId", " p.kid='@sid' and (p.gid is null or p.gid='')");
			sql = sql.replace("@sid",id);
		}else if(bzType.equals("0P")){
			sql = sql.replaceAll("@searchId", " 1=2 ");
			sql = sql.replace("@sid",id);
		}else if (bzType.equals("5MG")) {
			String mgId = id.substring(2);
			sql = sql.replace("@searchId", " p.gid='"+mgId+"' " );
			sql = sql.replace("@sid", id);
		}
		Collection cols = getDatabase().output(sql, null);
		if (cols == null) {
			return new ArrayList();
		}
		Iterator its = cols.iterator();
		ArrayList tree = null;
		while (its.hasNext()) { 
			if (tree == null) {
				tree = new ArrayList();
			}
			DBRow tmpRow = (DBRow)its.next();
			String tempBzType = tmpRow.getStringValue("BZTYPE");
			// A null boxshow counts as true; Boolean.parseBoolean accepts only "true" in any
			// letter case, so boxshow "no" or "1" sends person rows down the BZTreeNode branch.
			if("0P".equalsIgnoreCase(tempBzType)&&Boolean.parseBoolean(boxshow==null?"true":boxshow)){ 
				CheckBoxNode node = new CheckBoxNode();
				// Unlike the boolean overload, this one applies the caller's checked flag to each
				// checkbox.
				node.setChecked(checked);
				String code = tmpRow.getStringValue("ID");
				node.setId(code);
				node.setText(tmpRow.getStringValue("TEXT"));
				node.setFid(tmpRow.getStringValue("FID"));
				node.setIconCls(tmpRow.getStringValue("ICONCLS"));
				node.setQtip(tmpRow.getStringValue("QTIP"));
				String bzTypeInner = tmpRow.getStringValue("BZTYPE");
				node.setBzType(tmpRow.getStringValue("BZTYPE"));
				int subsize = getSubSize(code,bzTypeInner,personType);
				if (subsize > 0) {
					node.setLeaf(false);
				}
				tree.add(node);
				
			}else{
				
				BZTreeNode node = new BZTreeNode();
				String code = tmpRow.getStringValue("ID");
				if(tempBzType.equals("5MG"))
					code = "MG"+code;
				node.setId(code);
				node.setText(tmpRow.getStringValue("TEXT"));
				node.setFid(tmpRow.getStringValue("FID"));
				node.setIconCls(tmpRow.getStringValue("ICONCLS"));
				node.setQtip(tmpRow.getStringValue("QTIP"));
				String bzTypeInner = tmpRow.getStringValue("BZTYPE");
				node.setBzType(tmpRow.getStringValue("BZTYPE"));
				int subsize = getSubSize(code,bzTypeInner,personType);
				if (subsize > 0) {
					node.setLeaf(false);
				}
				tree.add(node);
				
			}
			
		}
		return tree;
	}
	
	/**
	 * 为单一架构添加load子节点个数
	 */
	public int getSubSize(String id, String bzType) {
		// Counts children by running the full tree query and taking the row count, so every child
		// row is fetched just to be counted.
		String sql = "";
		id = escapeSql(id);
		sql = this._config.treesql;
		// bzType is not null-checked here; the shown callers pass a row's BZTYPE column, and a
		// null value throws NullPointerException.
		if (bzType.equals("4UN")) {
			sql = sql.replaceAll("@searchId", " p.nid='@sid' and (p.mid is null or p.mid='') and (p.kid is null or p.kid='') and (p.gid is null or p.gid='')");
			sql = sql.replace("@sid",id);
		} else if (bzType.equals("3UM")) {
			sql = sql.replaceAll("@searchId", " p.mid='@sid' and (p.kid is null or p.kid='') and (p.gid is null or p.gid='')");
			sql = sql.replace("@sid",id);
		} else if (bzType.equals("2@K")) {
			sql = sql.replaceAll("@searchId", " p.kid='@sid' and (p.gid is null or p.gid='')");
			sql = sql.replace("@sid",id);
		} else if (bzType.equals("1MG")) {
			String mgId = id.substring(2);
			sql = sql.replace("@searchId", " p.gid='"+mgId+"' " );
			sql = sql.replace("@sid", id);
		}
		Collection cols = getDatabase().output(sql, null);
		// A null query result counts as zero children.
		if (cols == null) {
			return 0;
		}
		return cols.size();
	}
	
	
	/**
	 * 为两种组织架构添加load子节点个数
	 */
	@Override
	public int getSubSize(String id, String bzType,String personType) { 
		String sql = "";
		id = escapeSql(id);
		sql = this._config.treesql;
		// Using the loader's personType for @state keeps this count consistent with what expanding
		// the node would return.
		sql = sql.replace("@state", escapeSql(personType));
		if (bzType.equals("8UN")) {
			sql = sql.replaceAll("@searchId", " p.nid='@sid' and (p.mid is null or p.mid='') and (p.kid is null or p.kid='') and (p.gid is null or p.gid='')");
			sql = sql.replace("@sid",id);
		} else if (bzType.equals("6UM")) {
			sql = sql.replaceAll("@searchId", " p.mid='@sid' and (p.kid is null or p.kid='') and (p.gid is null or p.gid='')");
			sql = sql.replace("@sid",id);
		} else if (bzType.equals("3@K")) {
			sql = sql.replaceAll("@searchId", " p.kid='@sid' and (p.gid is null or p.gid='')");
			sql = sql.replace("@sid",id);
		} else if (bzType.equals("0P")) {
			sql = sql.replaceAll("@searchId", " 1=2 ");
			sql = sql.replace("@sid",id);
		}else if (bzType.equals("5MG")) {
			String mgId = id.substring(2);
			sql = sql.replace("@searchId", " p.gid='"+mgId+"' " );
			sql = sql.replace("@sid", id);
		}
		Collection cols = getDatabase().output(sql, null);
		if (cols == null) {
			return 0;
		}
		return cols.size();
	}
	
	/**
	 * Builds the same query as the three-argument getSyncSubNodes, but turns every row, person
	 * rows included, into a BZTreeNode, so no checkbox appears.
	 */
	@Override
	public List getPersonSyncSubNodes(String id, String bzType, String personType) {
		String sql = "";
		if(bzType==null||"".equals(bzType)||"undefined".equals(bzType)){
			bzType="8UN";
		}
		id = escapeSql(id);
		
		sql = this._config.treesql;
		sql = sql.replace("@state", escapeSql(personType));
		if(bzType.equals("8UN")){
			sql = sql.replaceAll("@searchId", " p.nid='@sid' and (p.mid is null or p.mid='') and (p.kid is null or p.kid='') and (p.gid is null or p.gid='')");
			sql = sql.replace("@sid",id);
		}else if(bzType.equals("6UM")){
			sql = sql.replaceAll("@searchId", " p.mid='@sid' and (p.kid is null or p.kid='') and (p.gid is null or p.gid='')");
			sql = sql.replace("@sid",id);
		}else if(bzType.equals("3@K")){
			sql = sql.replaceAll("@searchId", " p.kid='@sid' and (p.gid is null or p.gid='')");
			sql = sql.replace("@sid",id);
		}else if(bzType.equals("0P")){
			sql = sql.replaceAll("@searchId", " 1=2 ");
			sql = sql.replace("@sid",id);
		}else if (bzType.equals("5MG")) {
			String mgId = id.substring(2);
			sql = sql.replace("@searchId", " p.gid='"+mgId+"' " );
			sql = sql.replace("@sid", id);
		}
		Collection cols = getDatabase().output(sql, null);
		if (cols == null) {
			return new ArrayList();
		}
		Iterator its = cols.iterator();
		ArrayList tree = null;
		while (its.hasNext()) {
			if (tree == null) {
				tree = new ArrayList();
			}
			DBRow tmpRow = (DBRow)its.next();
			String tempBzType = tmpRow.getStringValue("BZTYPE");
			BZTreeNode node = new BZTreeNode();
			String code = tmpRow.getStringValue("ID");
			if(tempBzType.equals("5MG"))
				code = "MG"+code;
			node.setId(code);
			node.setText(tmpRow.getStringValue("TEXT"));
			node.setFid(tmpRow.getStringValue("FID"));
			node.setIconCls(tmpRow.getStringValue("ICONCLS"));
			node.setQtip(tmpRow.getStringValue("QTIP"));
			String bzTypeInner = tmpRow.getStringValue("BZTYPE");
			node.setBzType(tmpRow.getStringValue("BZTYPE"));
			int subsize = getSubSize(code,bzTypeInner,personType);
			if (subsize > 0) {
				node.setLeaf(false);
			}
			tree.add(node);
		}
		return tree;
	}
}
