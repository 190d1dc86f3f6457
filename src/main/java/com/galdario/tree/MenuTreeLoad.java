/*
 * Loads menu entries from the menu table and turns the rows into MenuTreeNode objects, either by
 * parent code or by node id. Entries are filtered by the logged-in user's PRI_MENU_VIEW permission
 * and by several fixed rules, and runs of "-" separators are collapsed. getSubNodes builds a whole
 * subtree by recursion, getSyncSubNodes builds one level at a time, getSubMenus returns a flat
 * array and topMenus returns raw rows. Both toJsonString overloads use the same Json-lib setup and
 * then apply the same string rewrites to the serialized text.
 */
package com.galdario.tree;

import com.galdario.tb.util.UnitImp;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public class MenuTreeLoad extends DefaultTreeLoad{
	
	/*
	 * 根据菜单的父节点获取下一级的菜单
	 */
	public String treesql = "select t.mname as text,t.mcode as id,t.fmcode as fid,t.mdesc as qtip,t.iconcls as iconCls,t.handler as handler,t.appendparams as appendparams from bk_sys_menu t where t.fmcode=? order by t.morder asc";
	/*
	 * 根据菜单的id获取菜单对象
	 */
	public String nodesql = "select t.mname as text,t.mcode as id,t.fmcode as fid,t.mdesc as qtip,t.iconcls as iconCls,t.handler as handler,t.appendparams as appendparams from bk_sys_menu t where t.mcode=?";
	
	/**
	 * Same columns as nodesql, but read from BK_RS_TRAIN_MENU; getNodeYgzz uses it.
	 */
	public String nodesql_ygzz = "select t.mname as text,t.mcode as id,t.fmcode as fid,t.mdesc as qtip,t.iconcls as iconCls,t.handler as handler,t.appendparams as appendparams from BK_RS_TRAIN_MENU t where t.mcode=?";
	
	public String rootNodeId = "BK_ROOT";
	
	public MenuTreeLoad() {
		super();
	}
	public MenuTreeLoad(String treeconfig) {
		super(treeconfig);
	}
	/**
	 * Returns null when the query yields a null collection or no rows. If several rows share the
	 * id, each row replaces the node, so the last row wins.
	 */
	public TreeNode getNode(String id) {
		Collection cols = getDatabase().output(nodesql,
				new String[] { id });
		if (cols == null)
			return null;
		Iterator<DBRow> its = cols.iterator();
		MenuTreeNode node = null;
		while (its.hasNext()) {
			DBRow tmpRow = its.next();
			node = new MenuTreeNode();
			String code = tmpRow.getStringValue("ID");
			node.setId(code);
			node.setText(tmpRow.getStringValue("TEXT"));
			node.setFid(tmpRow.getStringValue("FID"));
			node.setIconCls(tmpRow.getStringValue("ICONCLS"));
			node.setQtip(tmpRow.getStringValue("QTIP"));
			node.setHandler(tmpRow.getStringValue("HANDLER"));
			node.setAppendparams(tmpRow.getStringValue("APPENDPARAMS"));
		}
		return node;
	}
	/**
	 * Works like getNode against nodesql_ygzz, except that the handler column is never copied, so
	 * handler stays unset.
	 */
	public TreeNode getNodeYgzz(String id) {
		Collection cols = getDatabase().output(nodesql_ygzz,
				new String[] { id });
		if (cols == null)
			return null;
		Iterator<DBRow> its = cols.iterator();
		MenuTreeNode node = null;
		while (its.hasNext()) {
			DBRow tmpRow = its.next();
			node = new MenuTreeNode();
			String code = tmpRow.getStringValue("ID");
			node.setId(code);
			node.setText(tmpRow.getStringValue("TEXT"));
			node.setFid(tmpRow.getStringValue("FID"));
			node.setIconCls(tmpRow.getStringValue("ICONCLS"));
			node.setQtip(tmpRow.getStringValue("QTIP"));
			node.setAppendparams(tmpRow.getStringValue("APPENDPARAMS"));
			node.getAppendparams();
		}
		return node;
	}
	/**
	 * Each kept row whose code is not in the forced-leaf list queries its own children, so a call
	 * with the root id loads the whole tree. The result is null when the query is null or has no
	 * rows. Once any row is read, the list exists, and it may be empty if every row is filtered
	 * out.
	 */
	public List getSubNodes(String id) {
		Collection cols = getDatabase().output(treesql,
				new String[] { id });
		if (cols == null)
			return null;
		Iterator<DBRow> its = cols.iterator();
		MenuTreeNode node = null;
		ArrayList<MenuTreeNode> tree = null;
		String pretext = "";
		String user = USession.getLoginUser().ucode;
		// Only ucode ADMIN or SUPERADMIN counts as an administrator, and only an administrator
		// keeps menu_jggl_set.
		boolean isgly = (user.equals("ADMIN") || user.equals("SUPERADMIN"));
		while (its.hasNext()) {
			if (tree == null)
				tree = new ArrayList<MenuTreeNode>();
			DBRow tmpRow = its.next();
			node = new MenuTreeNode();
			String code = tmpRow.getStringValue("ID");
			node.setText(tmpRow.getStringValue("TEXT"));
			String curtext = node.getText();
			// Separator rows have the text "-", and pretext holds the text of the last kept row.
			// For example, rows "-", "-", "A" yield "-", "A".
			if ("-".equals(pretext) && "-".equals(curtext))
				continue;
			String rootunitid = USession.getRootunitid();
			if(!isgly && code.equals("menu_jggl_set"))continue;
			boolean haspri = USession.getLoginUser().getResPermission("PRI_MENU",
					"PRI_MENU_VIEW", code);
			// Separators skip the permission check, while every other entry without view
			// permission is dropped.
			if (!haspri && !"-".equals(curtext))
				continue;
			// These three summary entries are hidden when the root unit reports zero subunits.
			if("menu_tbhz_sjhz".equals(code)||"menu_tbhz_zyhz".equals(code)||"menu_tbhz_sjjs".equals(code)){
				long subsize = UnitImp.getUnitSubSize(rootunitid);
				if(subsize==0){
					continue;
				}
			} 
			// The two repair entries appear only when the database is MySQL.
			if(("menu_tbhz_tools_repair".equals(code)||"menu_sjgl_repair".equals(code))&&!JGlobals.isMysql()){
				continue;
			} 
			node.setId(code);
			// pretext is updated only after every filter has passed, so skipped rows do not count
			// when collapsing separators.
			pretext = node.getText();
			node.setFid(tmpRow.getStringValue("FID"));
			node.setIconCls(tmpRow.getStringValue("ICONCLS"));
			node.setQtip(tmpRow.getStringValue("QTIP"));
			node.setHandler(tmpRow.getStringValue("HANDLER"));
			node.setAppendparams(tmpRow.getStringValue("APPENDPARAMS"));
			// These codes are forced to be leaves, so their children are never queried here.
			if("menu_tbhz".equalsIgnoreCase(code))node.setLeaf(true);
			else if("menu_jxgl".equalsIgnoreCase(code))node.setLeaf(true);
			else if("menu_jypx".equalsIgnoreCase(code))node.setLeaf(true);
			else if("menu_dtdo".equalsIgnoreCase(code))node.setLeaf(true);
			else if("menu_gzgl".equalsIgnoreCase(code))node.setLeaf(true);
			else if("menu_zhpgl".equalsIgnoreCase(code))node.setLeaf(true);
			else if("menu_zjrc".equalsIgnoreCase(code))node.setLeaf(true);
			else{
				// Children are attached only when the list is non-empty; otherwise the leaf flag
				// keeps whatever value the node had by default.
				List subs = getSubNodes(code);
				if(subs!=null&&subs.size()>0){
					node.setLeaf(false);
					node.setChildren(subs);
				}
			}
			tree.add(node);
		}
		return tree;
	}
	/**
	 * Binds unitId as the only parameter of UnitImp.DsubunitCountsql and returns the count from
	 * BaseBO.getSize; the initial -1 is always overwritten by that result.
	 */
	public static long getUnitSubSize(String unitId) {
		long subsize=-1;
		BaseBO bo = new BaseBO();
		List Params = new ArrayList();
	    Params.add(unitId);
	    Object[] mapParams = Params.toArray();
	    subsize=bo.getSize(UnitImp.DsubunitCountsql,mapParams);
		return subsize;
	}
		/**
		 * Reads only id, text and icon, because getSubMenus outputs nothing else.
		 */
		public String subtreesql = "select t.mname as text,t.mcode as id,t.iconcls as iconCls from bk_sys_menu t where t.fmcode=? order by t.morder asc";
		/**
		 * Builds one level as rows of {id, text, iconCls}, using the same separator and permission
		 * filters plus the deployment-mode rule below. The array is sized for every fetched row,
		 * but i counts only kept rows. For example, with 5 rows and 2 skipped, menus[3] and
		 * menus[4] hold three nulls each.
		 */
		public String[][] getSubMenus(String id) {
			Collection cols = getDatabase().output(subtreesql,
					new String[] { id });
			if (cols == null)
				return null;
			String[][] menus = new String[cols.size()][3];
			Iterator<DBRow> its = cols.iterator();
			int i = 0;
			String pretext = "";
			while (its.hasNext()) {
				DBRow tmpRow = its.next();
				String _id = tmpRow.getStringValue("ID");
				String _text = tmpRow.getStringValue("TEXT");
				String curtext = _text;
				if ("-".equals(pretext) && "-".equals(curtext))
					continue;
				boolean haspri = USession.getLoginUser().getResPermission("PRI_MENU",
						"PRI_MENU_VIEW", _id);
				if (!haspri && !"-".equals(curtext))
					continue;
				if(("menu_tbhz_tq".equals(_id)
						|| "xxgl_exceltodb_template_tj".equals(_id))
						&& !USession.isZtmodel())//非整体部署版不显示[数据统计分析+修改Id工号;]
					continue;
				String _iconCls = tmpRow.getStringValue("ICONCLS");
				pretext = _text;
				menus[i][0] = _id;
				menus[i][1] = _text;
				menus[i][2] = _iconCls;
				i++;
			}
			return menus;
		}
	/**
	 * Loads a single level for lazy expansion: a node is marked non-leaf when getSubSize reports
	 * children, but those children are not loaded. The result is an empty list when the query is
	 * null and null when there are no rows.
	 */
	public List getSyncSubNodes(String id) {
		Collection cols = getDatabase().output(treesql,
				new String[] { id });
		if (cols == null)
			return new ArrayList();
		Iterator<DBRow> its = cols.iterator();
		MenuTreeNode node = null;
		ArrayList<MenuTreeNode> tree = null;
		String pretext = "";
		while (its.hasNext()) {
			if (tree == null)
				tree = new ArrayList<MenuTreeNode>();
			DBRow tmpRow = its.next();
			node = new MenuTreeNode();
			String code = tmpRow.getStringValue("ID");
			node.setText(tmpRow.getStringValue("TEXT"));
			String curtext = node.getText();
			if ("-".equals(pretext) && "-".equals(curtext))
				continue;
			boolean haspri = USession.getLoginUser().getResPermission("PRI_MENU",
					"PRI_MENU_VIEW", code);
			if (!haspri && !"-".equals(curtext))
				continue;
			node.setId(code);
			pretext = node.getText();
			node.setFid(tmpRow.getStringValue("FID"));
			node.setIconCls(tmpRow.getStringValue("ICONCLS"));
			node.setQtip(tmpRow.getStringValue("QTIP"));
			node.setHandler(tmpRow.getStringValue("HANDLER"));
			node.setAppendparams(tmpRow.getStringValue("APPENDPARAMS"));
			int subsize = getSubSize(code);
			if (subsize > 0)
				node.setLeaf(false);
			tree.add(node);
		}
		return tree;
	}
	/**
	 * Returns the raw DBRow objects rather than nodes. A row is added only when the user has view
	 * permission, and this applies to separators too.
	 */
	public List topMenus(String id){
		List nodes = new ArrayList();
		Collection cols = getDatabase().output(treesql,
				new String[] { id });
		if (cols == null)
			return nodes;
		Iterator<DBRow> its = cols.iterator();
		String pretext = "";
		while (its.hasNext()) {
			DBRow tmpRow = its.next();
			String code = tmpRow.getStringValue("ID");
			String curtext = tmpRow.getStringValue("TEXT");
			if ("-".equals(pretext) && "-".equals(curtext))
				continue;
			boolean haspri = USession.getLoginUser().getResPermission("PRI_MENU",
					"PRI_MENU_VIEW", code);
			if (haspri)
				nodes.add(tmpRow);
		}
		return nodes;
	}
	@Override
	public String toJsonString(TreeNode node){
		JsonConfig jsonConfig=new JsonConfig();
	    //set the exclude name for the property
	    jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
	   
	    jsonConfig.registerJsonValueProcessor(String.class,new MenuJsonValueProcessor());
	    jsonConfig.registerJsonBeanProcessor(MenuTreeNode.class, new MenuJsonBeanProcessor());
	    // PropertyFilterImp chooses the excluded properties, MenuJsonValueProcessor handles every
	    // String, and MenuJsonBeanProcessor handles MenuTreeNode.
	    JSONObject jsonObject=JSONObject.fromObject(node,jsonConfig);
	    String jsonString=jsonObject.toString();
	    // The client reads child entries under the key "menu", so every "children" key is renamed.
	    jsonString=jsonString.replaceAll("\"children\":","\"menu\":");
	    // Together with the next line, this strips the markers along with their enclosing quotes.
	    // A value written as "BEIK_REG_x_BEIK_REG" ends up as the bare token x.
	    jsonString=jsonString.replaceAll("\"BEIK_REG_","");
	    jsonString=jsonString.replaceAll("_BEIK_REG\"","");
	    // Escaped \r\n, \n and \r sequences become real CRLF line breaks, and the next two lines
	    // unescape tabs and quotes.
	    jsonString=jsonString.replaceAll("(\\\\r\\\\n|\\\\n|\\\\r|\\\\n\\\\r)", "\r\n");
	    jsonString=jsonString.replaceAll("(\\\\t)", "\t");
	    jsonString=jsonString.replaceAll("(\\\\\")", "\"");
	    return jsonString;
	}
	@Override
	public String toJsonString(List list){
		if(list==null)
			return "[]";
		JsonConfig jsonConfig=new JsonConfig();
	    //set the exclude name for the property
	    jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());  
	    jsonConfig.registerJsonValueProcessor(String.class,new MenuJsonValueProcessor());
	    jsonConfig.registerJsonBeanProcessor(MenuTreeNode.class, new MenuJsonBeanProcessor());
	    JSONArray jsonList=JSONArray.fromObject(list,jsonConfig);
	    String jsonString=jsonList.toString();
	    jsonString=jsonString.replaceAll("\"children\":","\"menu\":");
	    jsonString=jsonString.replaceAll("\"BEIK_REG_","");
	    jsonString=jsonString.replaceAll("_BEIK_REG\"","");
	    jsonString=jsonString.replaceAll("(\\\\r\\\\n|\\\\n|\\\\r|\\\\n\\\\r)", "\r\n");
	    jsonString=jsonString.replaceAll("(\\\\t)", "\t");
	    jsonString=jsonString.replaceAll("(\\\\\")", "\"");
	    // Inserts two div strings and a "-" after the first "[". For example, [{"text":"A"}]
	    // becomes ["<div id='TopStausArea'...>","<div id='TopNaviArea'...>","-",{"text":"A"}].
	    jsonString=jsonString.replaceFirst("\\[", "\\[\"<div id='TopStausArea'  style='width:80px;text-align:center;'></div>\",\"<div id='TopNaviArea'  style='width:60px;text-align:right;'></div>\",\"-\",");
	    // Each serialized {"menusplit":"-"} object collapses to the bare string "-".
	    jsonString=jsonString.replaceAll("\\{\"menusplit\":\"-\"\\}", "\"-\"");
	    return jsonString;
	}
}
