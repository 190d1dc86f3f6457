/*
 * Loads tree nodes from the database for a tree widget and serializes them to JSON. Nodes come
 * from a parent-keyed query, the treesql held in the config. Optional business queries in
 * bznodesql can add more nodes, and their rows are placed before the menu rows at each level.
 * getSubNodes builds a whole subtree recursively, getSyncSubNodes builds one level and marks which
 * nodes have children, and getSubNodesID flattens ids depth first. Each query gets its handle from
 * getDatabase with an admin authorization, and setRequest must run before getAllNodesForExcelToDb,
 * which checks each node's permission for the session user.
 */
package com.galdario.tree;

import com.galdario.passport.UserSession;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public class DefaultTreeLoad implements TreeLoadInterface {
	
	/**
	 * Rows are read back under the upper-case keys ID, TEXT, FID, ICONCLS and QTIP. The loaders
	 * run _config.treesql rather than this field; the config constructors copy the config value
	 * into it.
	 */
	public String treesql="select t.mname text,t.mcode id,t.fmcode fid,t.mdesc qtip,t.iconcls iconCls from bk_sys_menu t where t.fmcode=? order by t.morder asc";
	
	/**
	 * Used only by getNode, and no constructor replaces it, so it keeps this menu-table query
	 * whatever config is loaded.
	 */
	public String nodesql="select t.mname text,t.mcode id,t.fmcode fid,t.mdesc qtip,t.iconcls iconCls from bk_sys_menu t where t.mcode=?";
	

	
	/**
	 * Parent id passed by getRootNodes and getSyncRootNodes; the config constructors overwrite it.
	 */
	public String rootNodeId ="BK_ROOT";
	
	/**
	 * Holds zero or more queries separated by semicolons, each bound to the parent id as its
	 * single parameter; null or empty turns business nodes off.
	 */
	public String bznodesql="";  //作为树的一部分的业务表
	
	/**
	 * Source of the treesql the loaders actually run; the no-argument constructor keeps this fresh
	 * TreeConfig.
	 */
	public TreeConfig _config = new TreeConfig();
	
	
    public DefaultTreeLoad(){
    }	
    
    /**
     * Looks up the named row in bk_sys_tree_config through getTreeConfig, and a null name keeps
     * every default. An unknown name yields a blank TreeConfig, whose values still replace the
     * defaults.
     */
    public DefaultTreeLoad(String treeconfig){
        if (treeconfig != null){
    		TreeConfig config = getTreeConfig(treeconfig);
	    	this._config = config;
	    	this.treesql=_config.treesql;
	    	this.bznodesql=_config.bznodesql;
	    	this.rootNodeId=_config.rootNodeId;
        }
    }
    
    public DefaultTreeLoad(TreeConfig config){
    	this._config = config;
    	this.treesql=_config.treesql;
    	this.bznodesql=_config.bznodesql;
    	this.rootNodeId=_config.rootNodeId;
    }

	/**
	 * Counts only the menu rows whose parent is id; business rows are not included, so
	 * getSyncSubNodes runs the bznodesql queries separately.
	 */
	public int getSubSize(String id){
		Collection cols = getDatabase().output(_config.treesql, new String[]{id});	
		if (cols == null){
			return 0;
		}else{
			return cols.size();
		}
	}
	
	/**
	 * The business trees (BZTreeLoad) choose their query by node type and person type; a plain
	 * tree has neither, so these load its one level below id.
	 */
	public List getSyncSubNodes(String id, String bzType, String personType) {
		return getSyncSubNodes(id);
	}

	public List getSyncSubNodes(String id, String bzType, String personType, boolean checked, String boxshow) {
		return getSyncSubNodes(id);
	}

	public List getPersonSyncSubNodes(String id, String bzType, String personType) {
		return getSyncSubNodes(id);
	}

	/**
	 * Ignores the extra arguments and counts menu children only.
	 */
	public int getSubSize(String id, String bzType, String personType) {
		return getSubSize(id);
	}

	/**
	 * Runs nodesql for id and builds a node for each row, keeping only the last one; no rows gives
	 * null. Children and the leaf flag are left unset.
	 */
	public TreeNode getNode(String id) {
		Collection cols = getDatabase().output(nodesql, new String[]{id});	
		
		if (cols == null){
			return null;
		}
		
		Iterator<DBRow> its = cols.iterator();
		TreeNode node = null;
		while (its.hasNext()){
			DBRow tmpRow =  its.next();
			
			node = new TreeNode();
			String code  = tmpRow.getStringValue("ID");
			node.setId(code);
			node.setText(tmpRow.getStringValue("TEXT"));
			node.setFid(tmpRow.getStringValue("FID"));
			node.setIconCls(tmpRow.getStringValue("ICONCLS"));
			node.setQtip(tmpRow.getStringValue("QTIP"));
			
		}
		
		return node;
	}

	
	
	
	/**
	 * Builds the full subtree below id by recursing into each menu row's code. At each level the
	 * business nodes from bznodesql come first, without children, and the menu nodes follow. A
	 * menu node gets children and leaf=false only when its recursion returns something. Returns
	 * null only when the top query returns null. Example: root R with children A and B, where A
	 * has A1, gives [A{children:[A1]}, B].
	 */
	@SuppressWarnings("unchecked")
	public List getSubNodes(String id) {
		 
		Collection cols = getDatabase().output(_config.treesql, new String[]{id});	 
		if (cols == null){
			return null;
		}
		
		Iterator<DBRow> its = cols.iterator();
		TreeNode node = null;
		ArrayList<TreeNode> tree = new ArrayList<TreeNode>();
		
		if (bznodesql != null && !bznodesql.equals("")) {
			String[] sql = bznodesql.split(";");
			for(int i = 0 ; i < sql.length ; i++){
				List l = getBzNodes(sql[i],id);
				if (l != null) {
					tree.addAll(l);
				}
			}
		}
		
		while (its.hasNext()){
			DBRow tmpRow =  its.next();
			node = new TreeNode();
			String code  = tmpRow.getStringValue("ID");
			node.setId(code);
			node.setText(tmpRow.getStringValue("TEXT"));
			node.setFid(tmpRow.getStringValue("FID"));
			node.setIconCls(tmpRow.getStringValue("ICONCLS"));
			node.setQtip(tmpRow.getStringValue("QTIP"));
			if (tmpRow.getValue("ATT1") != null){
				node.setAtt1(tmpRow.getStringValue("ATT1"));
			}
			
			ArrayList<TreeNode> subs = new ArrayList<TreeNode>();
			// Each child code triggers another query here; the recursion ends at codes with no
			// menu rows.
			List _subs = getSubNodes(code);
			if (_subs != null) {
				subs.addAll(_subs);
			}
			if (subs != null && subs.size() > 0){
				node.setLeaf(false);
				node.setChildren(subs);
			}
			tree.add(node);
		}
		
		return tree;
	}
	
	/**
	 * Returns the raw rows of one business query for _code, or null when the database returns
	 * null.
	 */
	public Collection getBzIds(String tsql,String _code) {
		Collection cols = getDatabase().output(tsql, new String[]{_code});
		if (cols == null){
			return null;
		}else {
			return cols;
		}
	}
	
	
	/**
	 * Appends to ids, depth first, the business ids found under id, then each menu child followed
	 * by all of its descendants; id itself is not added. Example: R with business row X and menu
	 * children A and B, where A has A1, appends X, A, A1, B. Business rows are not recursed into.
	 */
	public void getSubNodesID(ArrayList ids,String id) {
		
		Collection ywcols = null;
		if (bznodesql != null && !bznodesql.equals("")) {
			String[] sql = bznodesql.split(";");
			for(int i = 0 ; i < sql.length ; i++){
				Collection l = getBzIds(sql[i],id);
				if (l != null) {
					if (ywcols == null) {
						ywcols = (new ArrayList<DBRow>());
					}
					ywcols.addAll(l);
				}
			}
		}
		if (ywcols != null) {
			Iterator<DBRow> ywits = ywcols.iterator();
			while (ywits.hasNext()){
				DBRow tmpRow =  ywits.next();
				String code  = tmpRow.getStringValue("ID");
				ids.add(code);
			}
		}
		
		
		Collection cols = getDatabase().output(_config.treesql, new String[]{id});		
		if (cols == null){
			return;
		}
		
		Iterator<DBRow> its = cols.iterator();
		while (its.hasNext()){
			DBRow tmpRow =  its.next();
			String code  = tmpRow.getStringValue("ID");
			ids.add(code);
			getSubNodesID(ids,code);
		}
		return;
	}
		
		/**
		 * Maps each row of one business query to a node without children. It returns null both
		 * when there are no rows and when the database returns null, so callers check for null
		 * before addAll.
		 */
		public List getBzNodes(String tsql,String _code) {
		
		Collection cols = getDatabase().output(tsql, new String[]{_code});
		
		if (cols == null){
			return null;
		}
		
		Iterator<DBRow> its = cols.iterator();
		TreeNode node = null;
		ArrayList<TreeNode> tree  = null;
		while (its.hasNext()){
			if (tree == null) {
				tree = new ArrayList<TreeNode>();
			}
			DBRow tmpRow =  its.next();
			node = new TreeNode();
			String code  = tmpRow.getStringValue("ID");
			node.setId(code);
			node.setText(tmpRow.getStringValue("TEXT"));
			node.setFid(tmpRow.getStringValue("FID"));
			node.setIconCls(tmpRow.getStringValue("ICONCLS"));
			node.setQtip(tmpRow.getStringValue("QTIP"));

			tree.add(node);
		}
		
		return tree;
	}
	
		
	/**
	 * Loads a single level below id for on-demand expansion. Business nodes from every bznodesql
	 * query come first, then the menu rows. A menu node is marked non-leaf when it has menu
	 * children or when any business query returns rows for it. That check costs one getSubSize
	 * query per node, plus up to one query per business statement. Returns an empty list, not
	 * null, when the database returns null.
	 */
	public List getSyncSubNodes(String id) {
		 
		Collection cols = getDatabase().output(_config.treesql, new String[]{id});		 
		if (cols == null){
			return new ArrayList<TreeNode>();
		}
		
		Iterator<DBRow> its = cols.iterator();
		TreeNode node = null;
		ArrayList<TreeNode> tree = new ArrayList<TreeNode>();
		
		if (bznodesql != null && !bznodesql.equals("")) {
			String[] sql = bznodesql.split(";");
			for(int i = 0 ; i < sql.length ; i++){
				List l = getBzNodes(sql[i],id);
				if (l != null && l.size() >0) {
					tree.addAll(l);
				}
			}
		}
		
		while (its.hasNext()){
			DBRow tmpRow =  its.next();
			node = new TreeNode();
			String code  = tmpRow.getStringValue("ID");
			node.setId(code);
			node.setText(tmpRow.getStringValue("TEXT"));
			node.setFid(tmpRow.getStringValue("FID"));
			node.setIconCls(tmpRow.getStringValue("ICONCLS"));
			node.setQtip(tmpRow.getStringValue("QTIP"));
			if (tmpRow.getValue("ATT1") != null){
				node.setAtt1(tmpRow.getStringValue("ATT1"));
			}
			
			int subsize = getSubSize(code);
			if (subsize > 0) {
				node.setLeaf(false);
			}else {
				boolean hassub = false;
				if (bznodesql != null && !bznodesql.equals("")) {
					String[] sql = bznodesql.split(";");
					for(int i = 0 ; i < sql.length ; i++){
						List l = getBzNodes(sql[i],code);
						if (l != null && l.size() >0) {
							hassub = true;
							// One non-empty business result is enough to show an expander, so the
							// remaining queries are skipped.
							break;
						}
					}
				}
				if (hassub) {
					node.setLeaf(false);
				}
			}
			
			tree.add(node);
		}
		
		return tree;
	}

	/**
	 * Loads one level below id with every node forced to leaf, so the widget offers no expansion;
	 * business queries are not run.
	 */
	public List getSubNodesNoLoop(String id) {
		 
		Collection cols = getDatabase().output(_config.treesql, new String[]{id});		
		if (cols == null){
			return new ArrayList<TreeNode>();
		}
		
		Iterator<DBRow> its = cols.iterator();
		TreeNode node = null;
		ArrayList<TreeNode> tree = new ArrayList<TreeNode>();
		
		while (its.hasNext()){
			DBRow tmpRow =  its.next();
			node = new TreeNode();
			String code  = tmpRow.getStringValue("ID");
			node.setId(code);
			node.setText(tmpRow.getStringValue("TEXT"));
			node.setFid(tmpRow.getStringValue("FID"));
			node.setIconCls(tmpRow.getStringValue("ICONCLS"));
			node.setQtip(tmpRow.getStringValue("QTIP"));
			if (tmpRow.getValue("ATT1") != null){
				node.setAtt1(tmpRow.getStringValue("ATT1"));
			}
			
			node.setLeaf(true);
			tree.add(node);
		}
		
		return tree;
	}

	/**
	 * Runs treesql with the caller's own parameters and returns every row as a leaf, keeping ATT1
	 * and ATT2 when present. The list is created on the first row, so a query with no rows returns
	 * null rather than an empty list.
	 */
	public List getAllNodes(String[] params) {
		Collection cols = getDatabase().output(_config.treesql, params);		
		if (cols == null){
			return new ArrayList<TreeNode>();
		}
		
		Iterator<DBRow> its = cols.iterator();
		TreeNode node = null;
		ArrayList<TreeNode> tree = null;
		
		while (its.hasNext()){
			if (tree == null) {
				tree = new ArrayList<TreeNode>();
			}
			DBRow tmpRow =  its.next();
			node = new TreeNode();
			String code  = tmpRow.getStringValue("ID");
			node.setId(code);
			node.setText(tmpRow.getStringValue("TEXT"));
			node.setFid(tmpRow.getStringValue("FID"));
			node.setIconCls(tmpRow.getStringValue("ICONCLS"));
			node.setQtip(tmpRow.getStringValue("QTIP"));
			node.setLeaf(true);
			if (tmpRow.getStringValue("ATT1") != null){
				node.setAtt1(tmpRow.getStringValue("ATT1"));
			}
			if (tmpRow.getStringValue("ATT2") != null){
				node.setAtt2(tmpRow.getStringValue("ATT2"));
			}
			
			tree.add(node);
		}
		
		return tree;
	}

	/**
	 * Like getAllNodes, but drops each row the session user lacks permission for, checked by
	 * getResPermission with the INDEX_PRI_TreeConfig key, the INDEX_PRI array and the row's ID.
	 * USession comes from setRequest, so that call must come first. No rows returns null, while
	 * rows that are all filtered out return an empty list.
	 */
	public List getAllNodesForExcelToDb(String[] INDEX_PRI, String[] params) {
		Collection cols = getDatabase().output(_config.treesql, params);		
		if (cols == null){
			return new ArrayList<TreeNode>();
		}
		
		Iterator<DBRow> its = cols.iterator();
		TreeNode node = null;
		ArrayList<TreeNode> tree = null;
		
		while (its.hasNext()){
			if (tree == null) {
				tree = new ArrayList<TreeNode>();
			}
			DBRow tmpRow =  its.next();
			String code  = tmpRow.getStringValue("ID");
			boolean haspri = USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig", INDEX_PRI,code);  
			if (!haspri) {
				continue;	
			}
			node = new TreeNode();

			node.setId(code);
			node.setText(tmpRow.getStringValue("TEXT"));
			node.setFid(tmpRow.getStringValue("FID"));
			node.setIconCls(tmpRow.getStringValue("ICONCLS"));
			node.setQtip(tmpRow.getStringValue("QTIP"));
			node.setLeaf(true);
			
			tree.add(node);
		}
		
		return tree;
	}
    
	/**
	 * Creates a new handle with an admin authorization on every call; when authorization throws
	 * UnauthorizedException it prints the trace and returns null.
	 */
	public DataBaseFactory getDatabase(){
		DataBaseFactory db;
		try {
			db = DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
			db = null;
		}
		return db;
	}	    
    
    /**
     * Serializes a node list through PropertyFilterImp; a null list becomes the text of an empty
     * array.
     */
    public String toJsonString(List list){
		if (list == null){
			return "[]";
		}
		JsonConfig jsonConfig = new JsonConfig();
        jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
		JSONArray jsonList = JSONArray.fromObject(list, jsonConfig);		
		return jsonList.toString();
    }
    
    public String toJsonString(TreeNode node){
    	
		JsonConfig jsonConfig = new JsonConfig();
        jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
        JSONObject jsonObject = JSONObject.fromObject(node,jsonConfig);		
		return jsonObject.toString();
    }

	/**
	 * Root level for on-demand loading, with leaf flags set as in getSyncSubNodes.
	 */
	public List getSyncRootNodes() {
		return getSyncSubNodes(this.rootNodeId);
	}

	/**
	 * Full tree below rootNodeId; the null that getSubNodes can return becomes an empty list.
	 */
	public List getRootNodes() {
		List l = getSubNodes(this.rootNodeId);
		 
		return (l==null? new ArrayList() : l);
	}

	/**
	 * Reads the first bk_sys_tree_config row matching treeconfig into a TreeConfig; when no row
	 * matches, a blank TreeConfig is returned.
	 */
	public TreeConfig getTreeConfig(String treeconfig) {
		Collection cols = getDatabase().output("select * from bk_sys_tree_config where TREECONFIG=?", new String[]{treeconfig});	
		Iterator<DBRow> its = cols.iterator();
		TreeNode node = null;
		TreeConfig _treeconfig = new TreeConfig();
		if (its.hasNext()){
			DBRow tmpRow =  its.next();

			_treeconfig.setCode(tmpRow.getStringValue("CODE"));
			_treeconfig.setIndexcode(tmpRow.getStringValue("INDEXCODE"));
			_treeconfig.setParentcode(tmpRow.getStringValue("PARENTCODE"));
			_treeconfig.setRootNodeId(tmpRow.getStringValue("ROOTNODEID"));
			_treeconfig.setTablecode(tmpRow.getStringValue("TABLECODE"));
			_treeconfig.setTreesql(tmpRow.getStringValue("TREESQL"));
			_treeconfig.setBznodesql(tmpRow.getStringValue("BZNODESQL"));
			return _treeconfig;
		}
		return new TreeConfig();
	}
	
	public HttpServletRequest request = null;
	public UserSession USession = null;
	
	/**
	 * Stores the request and resolves its UserSession; getAllNodesForExcelToDb depends on this
	 * having run.
	 */
	public void setRequest(HttpServletRequest _request) {
		this.request = _request;
		USession = UserSession.getUserSession(request);
	}

	public String getBznodesql() {
		return bznodesql;
	}

	public void setBznodesql(String bznodesql) {
		this.bznodesql = bznodesql;
	}

	public String getRootNodeId() {
		return rootNodeId;
	}

	public void setRootNodeId(String rootNodeId) {
		this.rootNodeId = rootNodeId;
	}
	
	/**
	 * These four serializers differ only in the bean processor registered for TreeNode, which
	 * takes over the JSON mapping of each node; YWCODE is handed to TreeJsonBeanProcessor.
	 */
	public String toJsonString(List list,String YWCODE){
		if (list == null){
			return "[]";
		}
		JsonConfig jsonConfig = new JsonConfig();
        jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
        jsonConfig.registerJsonBeanProcessor(TreeNode.class, new TreeJsonBeanProcessor(YWCODE));
		JSONArray jsonList = JSONArray.fromObject(list, jsonConfig);		
		return jsonList.toString();
    }
	
	public String toOrgJsonString(List list){
		if (list == null){
			return "[]";
		}
		JsonConfig jsonConfig = new JsonConfig();
        jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
        jsonConfig.registerJsonBeanProcessor(TreeNode.class, new TreeJsonSpecialBeanProcessor());
		JSONArray jsonList = JSONArray.fromObject(list, jsonConfig);
		return jsonList.toString();
    }
	
	public String toOrgLegalJsonString(List list){
		if (list == null){
			return "[]";
		}
		JsonConfig jsonConfig = new JsonConfig();
        jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
        jsonConfig.registerJsonBeanProcessor(TreeNode.class, new TreeJsonLegalBeanProcessor());
		JSONArray jsonList = JSONArray.fromObject(list, jsonConfig);		
		return jsonList.toString();
    }
	
	public String toOrgCkdJsonString(List list){
		if (list == null){
			return "[]";
		}
		JsonConfig jsonConfig = new JsonConfig();
        jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
        jsonConfig.registerJsonBeanProcessor(TreeNode.class, new TreeJsonSpecialCkdBeanProcessor());
		JSONArray jsonList = JSONArray.fromObject(list, jsonConfig);		
		return jsonList.toString();
    }
	
}
