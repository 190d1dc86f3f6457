/*
 * Serves menu tree nodes: each handler reads a parent code from the request and queries
 * BK_RS_TRAIN_MENU rows under it through the shared sql. It maps the rows to MenuTreeNode objects
 * and prints DefaultTreeLoad's JSON straight to the response, returning a null forward. The
 * first-level and sub-node builders drop rows the logged-in user may not view, while the
 * NoPermission variant keeps every row. Both sub-node builders count each node's children to mark
 * branches, and all database access uses an admin authorization.
 */
package com.lantaria.menu.action;

import com.galdario.passport.UserSession;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.MenuTreeNode;
import com.galdario.tree.TreeLoadInterface;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 新的基于树形结构的菜单加载处理
 */

public class MenuAction extends BaseServiceAction{
	
	 
	/**
	 * Only getSyncSubNodesNoPermission writes this field; the other node builders declare a local
	 * of the same name that hides it.
	 */
	private UserSession USession=null;
	 
	/**
	 * Takes one bind value, the parent code, and returns its children ordered by morder; the
	 * builders read the aliases back in upper case (ID, TEXT, FID, QTIP, ICONCLS, HANDLER,
	 * APPENDPARAMS).
	 */
	private String sql="select t.mname as text,t.mcode as id,t.fmcode as fid,t.mdesc as qtip,t.iconcls as iconCls,t.handler as handler,t.appendparams as appendparams from BK_RS_TRAIN_MENU t where t.fmcode=? order by t.morder asc";
	

	/**
	 * 加载树形菜单
	 */
	public ActionForward loadMenuData(ActionMapping actionMapping,
			ActionForm actionForm,
			HttpServletRequest request,
			HttpServletResponse response)
	throws Exception {
		TreeLoadInterface treeload=new DefaultTreeLoad();
		treeload.setRequest(request);
	    PrintWriter out=response.getWriter();
	    // The JSON is printed directly and null is returned, so Struts performs no forward.
	    out.println(treeload.toJsonString(getFristNodes(request)));
	    out.flush();
		return null;
	}
	 
	public ActionForward loadSyncSubNodes(ActionMapping actionMapping,
			ActionForm actionForm,
			HttpServletRequest request,
			HttpServletResponse response)
	throws Exception {
		TreeLoadInterface treeload=new DefaultTreeLoad();
		String node=request.getParameter("node");
		treeload.setRequest(request);
	    PrintWriter out=response.getWriter();
	    out.println(treeload.toJsonString(getSyncSubNodes(request,node)));
	    out.flush();
		return null;
	}
	
	/**
	 * Produces the same output as loadSyncSubNodes: the children of the given node, not the node's
	 * own row.
	 */
	public ActionForward getNodeInfoById(ActionMapping actionMapping,
			ActionForm actionForm,
			HttpServletRequest request,
			HttpServletResponse response)
	throws Exception {
		TreeLoadInterface treeload=new DefaultTreeLoad();
		String node=request.getParameter("node");
		treeload.setRequest(request);
	    PrintWriter out=response.getWriter();
	    out.println(treeload.toJsonString(getSyncSubNodes(request,node)));
	    out.flush();
		return null;
		
	}
	
	/**
	 * Top level uses the root parameter as the parent code and sets no leaf flags. A query with no
	 * rows leaves tree null, so null rather than an empty list is returned.
	 */
	private List getFristNodes(HttpServletRequest request)
	{
		String rootid=request.getParameter("root");
		String[] sz={rootid};
		UserSession USession=UserSession.getUserSession(request);
		
		Collection cols=getDatabase().output(sql,sz);
		
		if(cols==null)
	    {
			return new ArrayList();
		}
		Iterator<DBRow> its=cols.iterator();
		DBRow tmpRow=null;
		MenuTreeNode node=null;
		ArrayList<MenuTreeNode> tree=null;
		String code=null;
		while(its.hasNext())
		{
			// tree is created before the permission check, so rows that are all denied give an
			// empty list, not null.
			if(tree==null)
			{
				tree=new ArrayList<MenuTreeNode>();
			}
			tmpRow=its.next();
			node=new MenuTreeNode();
			code=tmpRow.getStringValue("ID");
			// 跳过当前用户无查看权限的节点
			boolean haspri=USession.getLoginUser().getResPermission("PRI_JYPX_MENU", "PRI_JYPX_VIEW",code);
			if(!haspri)
			{
				continue;
			}
			
			node.setId(code);
			node.setText(tmpRow.getStringValue("TEXT"));
			node.setFid(tmpRow.getStringValue("FID"));
			node.setIconCls(tmpRow.getStringValue("ICONCLS"));
			node.setQtip(tmpRow.getStringValue("QTIP"));
			node.setHandler(tmpRow.getStringValue("HANDLER"));
			node.setAppendparams(tmpRow.getStringValue("APPENDPARAMS"));
			tree.add(node);
		}
		return tree;
	}
	
	private List getSyncSubNodes(HttpServletRequest request,String nodeid)
	{
		String [] sz=new String[1];
		sz[0]=nodeid;
		
		UserSession USession=UserSession.getUserSession(request);
		Collection cols=getDatabase().output(sql,sz);
		
		if(cols==null)
	    {
			return new ArrayList();
		}
		Iterator<DBRow> its=cols.iterator();
		DBRow tmpRow=null;
		MenuTreeNode node=null;
		ArrayList<MenuTreeNode> tree=null;
		int subsize=0;
		
		String code=null;
		String text=null;
		while(its.hasNext())
		{
			if(tree==null)
			{
				tree=new ArrayList<MenuTreeNode>();
			}
			tmpRow=its.next();
			node=new MenuTreeNode();
			code=tmpRow.getStringValue("ID");
			// A null TEXT becomes "", unlike getFristNodes, which passes it through.
			text=tmpRow.getStringValue("TEXT")!=null?tmpRow.getStringValue("TEXT"):"";
			// 跳过当前用户无查看权限的节点
			boolean haspri=USession.getLoginUser().getResPermission("PRI_JYPX_MENU", "PRI_JYPX_VIEW",code);
			if(!haspri)
			{
				continue;
			}
			
			node.setId(code);
			node.setText(text);
			node.setFid(tmpRow.getStringValue("FID"));
			node.setIconCls((tmpRow.getStringValue("ICONCLS")));
			node.setQtip((tmpRow.getStringValue("QTIP")));
			node.setHandler((tmpRow.getStringValue("HANDLER")));
			node.setAppendparams(tmpRow.getStringValue("APPENDPARAMS"));
			// One extra query per node: 10 children cost 11 queries. setLeaf(false) is called only
			// when children exist; otherwise the MenuTreeNode default is kept.
			subsize=getSubSize(code);
			if(subsize>0)
				node.setLeaf(false);
			
			tree.add(node);
		}
		
		return tree;
	}
	
	public ActionForward loadSyncSubNodesNoPermission(ActionMapping actionMapping,
			ActionForm actionForm,
			HttpServletRequest request,
			HttpServletResponse response)
	throws Exception {
		TreeLoadInterface treeload=new DefaultTreeLoad();
		String node=request.getParameter("node");
		treeload.setRequest(request);
	    PrintWriter out=response.getWriter();
	    out.println(treeload.toJsonString(getSyncSubNodesNoPermission(request,node)));
	    out.flush();
		return null;
	}

	/**
	 * Same mapping as getSyncSubNodes, but with no permission check, so every child row is
	 * returned.
	 */
	private List getSyncSubNodesNoPermission(HttpServletRequest request,String nodeid)
	{
		String [] sz=new String[1];
		sz[0]=nodeid;
		
		USession=UserSession.getUserSession(request);
		Collection cols=getDatabase().output(sql,sz);
		
		if(cols==null)
	    {
			return new ArrayList();
		}
		Iterator<DBRow> its=cols.iterator();
		DBRow tmpRow=null;
		MenuTreeNode node=null;
		ArrayList<MenuTreeNode> tree=null;
		int subsize=0;
		
		String code=null;
		String text=null;
		while(its.hasNext())
		{
			if(tree==null)
			{
				tree=new ArrayList<MenuTreeNode>();
			}
			tmpRow=its.next();
			node=new MenuTreeNode();
			code=tmpRow.getStringValue("ID");
			text=tmpRow.getStringValue("TEXT")!=null?tmpRow.getStringValue("TEXT"):"";
			
			node.setId(code);
			node.setText(text);
			node.setFid(tmpRow.getStringValue("FID"));
			node.setIconCls((tmpRow.getStringValue("ICONCLS")));
			node.setQtip((tmpRow.getStringValue("QTIP")));
			node.setHandler((tmpRow.getStringValue("HANDLER")));
			node.setAppendparams(tmpRow.getStringValue("APPENDPARAMS"));
			subsize=getSubSize(code);
			if(subsize>0)
				node.setLeaf(false);
			
			tree.add(node);
		}
		
		return tree;
	}
	/**
	 * Counts the direct children of a menu code; a null result counts as 0.
	 */
	private int getSubSize(String id)
	{
		String sql="select t.mcode id from BK_RS_TRAIN_MENU t where t.fmcode=? ";
		Collection cols=getDatabase().output(sql,new String[]{id});
		if(cols==null)
			return 0;
		return cols.size();
	}
	/**
	 * On UnauthorizedException the stack trace is printed and null is returned, so the caller's
	 * output(...) call then throws NullPointerException.
	 */
	private DataBaseFactory getDatabase()
	{
		DataBaseFactory db=null;
		try
		{
			db=DataBaseFactory.getInstance(
					DBAuthorizationFactory
					.getInstance()
					.createAdminAuthorization());
		}
		catch (UnauthorizedException uex)
		{
			uex.printStackTrace();
		}
		return db;
	}
}
