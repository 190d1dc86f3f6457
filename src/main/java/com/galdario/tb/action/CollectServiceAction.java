/*
 * Serves unit-tree JSON for the report screens and runs the summary ("collect") workflow with its
 * validation pass. Most tree methods take the logged-in user's root unit from UserSession, query
 * the unit table named by the JGlobals property "JGlobals.sysunmk", build TreeNode lists, write
 * them with DefaultTreeLoad.toJsonString and return null so Struts does no forward.
 * Collect1Handler stores the root unit, report id, year and the filtered unit and table maps in
 * the session. CollectHandler or Collect2Handler then call Collect, which reads those attributes
 * back, so Collect1Handler has to run first in the same session. Collect streams an HTML progress
 * page through the static print helpers while it sums, recalculates and validates, and for type
 * "HZ" it writes the outcome into PROOFREAD.
 */
package com.galdario.tb.action;

import com.galdario.passport.UserSession;
import com.galdario.tb.bo.CollectBO;
import com.galdario.tb.bo.LogicValidBO;
import com.galdario.tb.dao.CollectProcessorImplement;
import com.galdario.tb.dao.CollectProcessorInterface;
import com.galdario.tb.dao.DefineRptIsDoing;
import com.galdario.tb.dao.TbDAO;
import com.galdario.tb.dao.UnDao;
import com.galdario.tb.formula.dao.TableLogicRelationDao;
import com.galdario.tb.formula.dao.TablesLogicRelationDao;
import com.galdario.tb.util.UnitImp;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeConfig;
import com.galdario.tree.TreeLoadInterface;
import com.galdario.tree.TreeNode;
import com.galdario.util.StringHelper;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.query.Query;
import com.altedor.util.WebParamUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * <p>
 * Title:汇总相关
 * </p>
 * <p>
 * Description: 处理一些汇总的事件
 * </p>
 * 
 */
public class CollectServiceAction extends BaseServiceAction {
	/**
	 * One instance per action object; only Collect1Handler uses it, to fetch the id-to-name map of
	 * the tables that take part in a summary.
	 */
	private TbDAO tbdao = new TbDAO();

	/**
	 * 
	 * <p>
	 * Description: 获取登录人员根单位的下级单位树。
	 * 
	 * <p>
	 */
	public ActionForward getSubUnits(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse)
			throws Exception {
		// The tree always starts from the session's root unit, never from a request parameter.
		UserSession user = UserSession.getUserSession(request);
		String UNITCODE = user.getRootunitid();

		DefaultTreeLoad treeload = new DefaultTreeLoad();

		// Selects the active 'UN' rows whose SID equals the bound parent id, aliasing columns to
		// the names the tree serializer reads; qtip joins name, type and state with '@', e.g.
		// "Finance@UN@1".
		treeload.treesql = new StringBuilder()
				.append(
						"SELECT t.NAME text,t.ID id,t.SID fid,CONCAT(t.name,'@',t.type,'@',t.state) qtip,t.iconcls iconCls  from ")
				.append(
						JGlobals.getInstance().getProperty("JGlobals.sysunmk"))
				.append(
						" t WHERE t.SID=? AND t.state=1 AND t.TYPE='UN'  ORDER BY t.TYPE ASC,t.UORDER ASC,t.ID ASC")
				.toString();

		// The root id is set on the loader and also passed to getSubNodesNoLoop below.
		treeload.rootNodeId = UNITCODE;

		// The same SQL goes on both the loader field and a fresh TreeConfig, so whichever one the
		// loader reads holds the same query.
		treeload._config = new TreeConfig();
		treeload._config.setTreesql(treeload.treesql);

		List list = treeload.getSubNodesNoLoop(UNITCODE);

		// The JSON is written straight to the response writer and flushed.
		PrintWriter out = httpServletResponse.getWriter();
		out.println(treeload.toJsonString(list));
		out.flush();
		// Returning null tells Struts the response is already complete and no forward is needed.
		return null;
	}
	/**
	 * 
	 * <p>
	 * Description: 获取登录人员根单位的下级单位树,只包含参数unitIn中列出的单位。
	 * 
	 * <p>
	 */
	public ActionForward getSubUnitsByUnitIn(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse)
			throws Exception {
		// Splitting with limit -1 keeps trailing empty entries, so "0101,0102," becomes
		// {"0101","0102",""}; the set makes each membership test a constant-time lookup.
		String unitIn=request.getParameter("unitIn");
		// 参数unitIn中列出的单位
		Set<String> units=new HashSet<String>(Arrays.asList(unitIn.split(",", -1)));
		
		UserSession user = UserSession.getUserSession(request);
		String UNITCODE = user.getRootunitid();

		DefaultTreeLoad treeload = new DefaultTreeLoad();

		// Same query as getSubUnits; the only difference is the filtering step after loading.
		treeload.treesql = new StringBuilder()
				.append(
						"SELECT t.NAME text,t.ID id,t.SID fid,CONCAT(t.name,'@',t.type,'@',t.state) qtip,t.iconcls iconCls  from ")
				.append(
						JGlobals.getInstance().getProperty("JGlobals.sysunmk")).append(" t ")
				.append(
						"WHERE t.SID=? AND t.state=1 AND t.TYPE='UN' ORDER BY t.TYPE ASC,t.UORDER ASC,t.ID ASC")
				.toString();

		treeload.rootNodeId = UNITCODE;

		treeload._config = new TreeConfig();
		treeload._config.setTreesql(treeload.treesql);

		// The nodes are first loaded unfiltered and then trimmed in place.
		List list = treeload.getSubNodesNoLoop(UNITCODE);
		// Removing through the iterator avoids ConcurrentModificationException; with unitIn
		// "0101,0102", a loaded node "0103" is dropped and the other two are kept.
		for (Iterator it = list.iterator(); it.hasNext();) {
			TreeNode tnode = (TreeNode) it.next();
			if (!units.contains(tnode.getId())) {
				it.remove();
			}
		}

		PrintWriter out = httpServletResponse.getWriter();
		out.println(treeload.toJsonString(list));
		out.flush();
		return null;
	}
	
	/**
	 * Builds a one-level tree of the root unit and the children registered for it in TB_SET_UNIT
	 * for the given year and report.
	 */
	public ActionForward getSubUnitsImPort(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse)
			throws Exception 
	{
		PrintWriter out = httpServletResponse.getWriter();
		UserSession user = UserSession.getUserSession(request);
		String rootunitid = user.getRootunitid();//登录人员的根单位
		String rpyear=request.getParameter("rpyear");
		String rptid=request.getParameter("rptid");
		// Either parameter blank ends the request early with the literal text "{[]}" and no query.
		if(StringUtils.isBlank(rpyear) || StringUtils.isBlank(rptid))
		{
			out.println("{[]}");
			out.flush();
			return null;
		}
		
		// Looks up the root unit's row by primary key ID only to read its display NAME.
		BaseBO bo=new BaseBO();
		DBRow rprow = new DBRow();
		rprow.add(new DataField(JGlobals.getInstance().getProperty("JGlobals.sysunmk"), "ID", "String",
				true, true, rootunitid));
		DBRow rp = bo.getByIdentify(JGlobals.getInstance().getProperty("JGlobals.sysunmk"), rprow);
		String rootunitname=rp.getStringValue("NAME");
		// Restricts children to those listed in TB_SET_UNIT with RPID = year, TBID = report id and
		// UNITID = root; placeholders bind in the order SID, RPID, TBID, UNITID.
		String ybsql=new StringBuilder().append(
				"SELECT t.NAME text,t.ID id,t.SID fid,t.iconcls iconCls  from ")
				.append(JGlobals.getInstance().getProperty("JGlobals.sysunmk")).append(" t ")
								.append(
										" WHERE t.SID=? AND t.state=1 AND t.TYPE='UN' ")
										.append(
												" AND T.ID IN (SELECT TBUNITID FROM TB_SET_UNIT WHERE RPID = ? AND TBID = ? AND UNITID = ?) ")
												.append(
														" ORDER BY t.TYPE ASC,t.UORDER ASC,t.ID ASC").toString();
		UnDao bdao=new UnDao();
		JdbcTemplate jt=bdao.getJdbcTemplate();
		
		// The root id is bound twice: as the parent SID and as the owning UNITID in TB_SET_UNIT.
		List<Map<String,Object>> lst=jt.queryForList(ybsql,rootunitid,rpyear,rptid,rootunitid);
		
		// A synthetic root labelled with the suffix "(全部汇总)" stands for summarising all children;
		// it is a leaf only when no child came back.
		TreeNode rtnode = new TreeNode();
		rtnode.setId(rootunitid);
		rtnode.setText(rootunitname+"(全部汇总)");
		rtnode.setIconCls("rs_root_Cls");
		rtnode.setLeaf(lst.size()>0?false:true);
		rtnode.setQtip("根单位汇总");
		TreeNode node=null;
		ArrayList<TreeNode> trees=new ArrayList<TreeNode>();
		// Children get no leaf flag here, so they keep whatever TreeNode defaults to.
		for(Map<String,Object> m:lst)
		{
			node=new TreeNode();
			node.setId((String)m.get("ID"));
			node.setText((String)m.get("TEXT"));
			node.setFid(rootunitid);
			node.setIconCls("rs_sub_Cls");
			trees.add(node);
		}
		rtnode.setChildren(trees);
		// The output is a one-element list that holds the root, with the children nested inside
		// it.
		ArrayList<TreeNode> list = new ArrayList<TreeNode>();
		list.add(rtnode);
		DefaultTreeLoad treeload = new DefaultTreeLoad();
		out.println(treeload.toJsonString(list));
		
		out.flush();
		return null;
	}
	
	/**
	 * Builds an export unit tree whose shape depends on "tp", without any TB_SET_UNIT restriction.
	 */
	public ActionForward getSubUnitsExport(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse)
			throws Exception 
	{
		PrintWriter out = httpServletResponse.getWriter();
		UserSession user = UserSession.getUserSession(request);
		String rootunitid = user.getRootunitid();//登录人员的根单位
		String tp=request.getParameter("tp");
		// A missing or blank tp becomes "", which matches neither "0" nor "1" and so takes the
		// nested-tree branch.
		if(StringUtils.isBlank(tp))
			tp="";
		
		BaseBO bo=new BaseBO();
		DBRow rprow = new DBRow();
		rprow.add(new DataField(JGlobals.getInstance().getProperty("JGlobals.sysunmk"), "ID", "String",
				true, true, rootunitid));
		DBRow rp = bo.getByIdentify(JGlobals.getInstance().getProperty("JGlobals.sysunmk"), rprow);
		String rootunitname=rp.getStringValue("NAME");
		
		ArrayList<TreeNode> list = new ArrayList<TreeNode>();
		
		// tp "0": only the root unit, as a single leaf; no child query runs.
		if("0".equals(tp))
		{
			TreeNode rtnode = new TreeNode();
			rtnode.setId(rootunitid);
			rtnode.setText(rootunitname);
			rtnode.setIconCls("rs_root_Cls");
			rtnode.setLeaf(true);
			rtnode.setQtip("根单位");
			list.add(rtnode);
		}
		else if("1".equals(tp))
		{
			// tp "1": a flat list of the root's active direct children, each a leaf, with no root
			// node around them.
			String ybsql=new StringBuilder().append(
			"SELECT t.NAME text,t.ID id,t.SID fid,t.iconcls iconCls  from ")
			.append(JGlobals.getInstance().getProperty("JGlobals.sysunmk")).append(" t ")
							.append(
									" WHERE t.SID=? AND t.state=1 AND t.TYPE='UN' ")
									.append(
									" ORDER BY t.TYPE ASC,t.UORDER ASC,t.ID ASC").toString();
			UnDao bdao=new UnDao();
			JdbcTemplate jt=bdao.getJdbcTemplate();
			
			List<Map<String,Object>> lst=jt.queryForList(ybsql,rootunitid);
		
			TreeNode node=null;
			for(Map<String,Object> m:lst)
			{
				node=new TreeNode();
				node.setId((String)m.get("ID"));
				node.setText((String)m.get("TEXT"));
				node.setFid(rootunitid);
				node.setLeaf(true);
				node.setIconCls("rs_sub_Cls");
				list.add(node);
			}
		}
		else
		{
			// Any other tp: the root node with its direct children nested, and the root marked as
			// a leaf when there are none.
			String ybsql=new StringBuilder().append(
			"SELECT t.NAME text,t.ID id,t.SID fid,t.iconcls iconCls  from ")
			.append(JGlobals.getInstance().getProperty("JGlobals.sysunmk")).append(" t ")
							.append(
									" WHERE t.SID=? AND t.state=1 AND t.TYPE='UN' ")
									.append(
									" ORDER BY t.TYPE ASC,t.UORDER ASC,t.ID ASC").toString();
			UnDao bdao=new UnDao();
			JdbcTemplate jt=bdao.getJdbcTemplate();
			
			List<Map<String,Object>> lst=jt.queryForList(ybsql,rootunitid);
			
			TreeNode rtnode = new TreeNode();
			rtnode.setId(rootunitid);
			rtnode.setText(rootunitname);
			rtnode.setIconCls("rs_root_Cls");
			rtnode.setLeaf(lst.size()>0?false:true);
			rtnode.setQtip("根单位");
			TreeNode node=null;
			ArrayList<TreeNode> trees=new ArrayList<TreeNode>();
			for(Map<String,Object> m:lst)
			{
				node=new TreeNode();
				node.setId((String)m.get("ID"));
				node.setText((String)m.get("TEXT"));
				node.setFid(rootunitid);
				node.setIconCls("rs_sub_Cls");
				trees.add(node);
			}
			rtnode.setChildren(trees);
			list.add(rtnode);
		}
		DefaultTreeLoad treeload = new DefaultTreeLoad();
		out.println(treeload.toJsonString(list));
		
		out.flush();
		return null;
	}
	
	
	/**
	 * Lazy-loading tree of units registered in TB_SET_UNIT; node "BKROOT" asks for the first level
	 * under the user's root, and any other node id asks for that unit's children.
	 */
	public ActionForward goRootSubUnits(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse)
			throws Exception 
	{
		PrintWriter out = httpServletResponse.getWriter();
		String rpyear=request.getParameter("rpyear");
		String rptid=request.getParameter("rptid");
		// "node" is the id of the tree node being expanded, as sent by the client tree.
		String nodeid = request.getParameter("node");
		if(StringUtils.isBlank(rpyear) || StringUtils.isBlank(rptid))
		{
			out.println("{[]}");
			out.flush();
			return null;
		}
		
		UserSession user = UserSession.getUserSession(request);
		// Stays null unless the expanded node is "BKROOT"; the non-root branch works from nodeid
		// instead.
		String rootunitid = null;// 登录人员的根单位
		if ("BKROOT".equals(nodeid)) {
			rootunitid = user.getRootunitid();
		} 
		
		ArrayList<TreeNode> list = new ArrayList<TreeNode>();
		// One parameterised query is reused for every level: SID, RPID (year), TBID (report id)
		// and UNITID, where the parent is also the owner in TB_SET_UNIT.
		String ybsql=new StringBuilder()
		.append(
		"SELECT t.NAME text,t.ID id,t.SID fid,t.iconcls iconCls  from ")
		.append(JGlobals.getInstance().getProperty("JGlobals.sysunmk")).append(" t ")
						.append(
								" WHERE t.SID=? AND t.state=1 AND t.TYPE='UN' AND T.ID IN (SELECT TBUNITID FROM TB_SET_UNIT WHERE RPID = ? AND TBID = ? AND UNITID = ?) ")
								.append(
								" ORDER BY t.TYPE ASC,t.UORDER ASC,t.ID ASC").toString();
		UnDao bdao=new UnDao();
		JdbcTemplate jt=bdao.getJdbcTemplate();
		BaseBO bo=new BaseBO();
		// For the root, the children are returned directly as a top-level list with no wrapping
		// root node.
		if ("BKROOT".equals(nodeid)) 
		{
			DBRow rprow = new DBRow();
			rprow.add(new DataField(JGlobals.getInstance().getProperty("JGlobals.sysunmk"), "ID", "String",
					true, true, rootunitid));
			DBRow rp = bo.getByIdentify(JGlobals.getInstance().getProperty("JGlobals.sysunmk"), rprow);
			String rootunitname=rp.getStringValue("NAME");
			// Binding root, year, report, root lists the root's registered children.
			List<Map<String,Object>> lst=jt.queryForList(ybsql,rootunitid,rpyear,rptid,rootunitid);
			TreeNode node=null;
			for(Map<String,Object> m:lst)
			{
				node=new TreeNode();
				String id=(String)m.get("ID");
				node.setId(id);
				node.setText((String)m.get("TEXT"));
				node.setFid(rootunitid);
				node.setIconCls("rs_dw_Cls");
				// Runs the same query again for each child, with the child as both parent and
				// owner; any row makes it expandable, so n children cost n + 1 queries.
				Collection subUnits = bo.output(ybsql, new String[] { id,rpyear,rptid,id });
				if(subUnits!=null && subUnits.size()>0)
				{
					node.setLeaf(false);
				}
				else
				{
					node.setLeaf(true);
				}
				list.add(node);
			}
		}
		else
		{
			// Deeper levels reuse getTbSubNodes with the same SQL, so root and non-root expansion
			// follow the same registration rule.
			list=getTbSubNodes(nodeid,rpyear,rptid,ybsql,bo);
		}
		DefaultTreeLoad treeload = new DefaultTreeLoad();
		out.println(treeload.toJsonString(list));
		out.flush();
		return null;
	}
	
	/**
	 * Like goRootSubUnits, but each child's expandability comes from a correlated count in the
	 * same query instead of one query per child.
	 */
	public ActionForward getBaseUnitsInSET(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse)
			throws Exception 
	{
		PrintWriter out = httpServletResponse.getWriter();
		UserSession user = UserSession.getUserSession(request);
		String nodeid = request.getParameter("node");
		String rootunitid;
		// "BKROOT" maps to the user's root; any other node value is itself used as the parent unit
		// id.
		if ("BKROOT".equals(nodeid)) {
			rootunitid = user.getRootunitid();
		} else {
			rootunitid = nodeid;
		}
		String rpyear=request.getParameter("rpyear");
		String rptid=request.getParameter("rptid");
		if(StringUtils.isBlank(rpyear) || StringUtils.isBlank(rptid))
		{
			out.println("{[]}");
			out.flush();
			return null;
		}
		
		BaseBO bo=new BaseBO();
		DBRow rprow = new DBRow();
		rprow.add(new DataField(JGlobals.getInstance().getProperty("JGlobals.sysunmk"), "ID", "String",
				true, true, rootunitid));
		DBRow rp = bo.getByIdentify(JGlobals.getInstance().getProperty("JGlobals.sysunmk"), rprow);
		String rootunitname=rp.getStringValue("NAME");
		// SUBSIZE counts each child's active 'UN' children that are also registered under that
		// child in TB_SET_UNIT; the subquery's placeholders come first in the SQL text.
		String ybsql=new StringBuilder().append(
				"SELECT t.NAME text,t.ID id,t.SID fid,t.iconcls iconCls, (select count(*) from ")
				.append(JGlobals.getInstance().getProperty("JGlobals.sysunmk")).append(" t1 where ")
						.append(" t1.sid=t.id ")
						.append(" and t1.state=1 AND t1.TYPE='UN'")  
						.append(" AND t1.ID IN (SELECT TBUNITID FROM TB_SET_UNIT WHERE RPID = ? AND TBID = ? AND UNITID =t.id)")
						.append(") subsize ").append(" from ")
				.append(JGlobals.getInstance().getProperty("JGlobals.sysunmk")).append(" t ")
								.append(
										" WHERE t.SID=? AND t.state=1 AND t.TYPE='UN' AND T.ID IN (SELECT TBUNITID FROM TB_SET_UNIT WHERE RPID = ? AND TBID = ? AND UNITID = ?) ")
										.append(
												" ORDER BY t.TYPE ASC,t.UORDER ASC,t.ID ASC").toString();
		UnDao bdao=new UnDao();
		JdbcTemplate jt=bdao.getJdbcTemplate();
		
		// Bind order follows placeholder order: the subquery's year and report, then the outer
		// SID, year, report and UNITID; e.g. ("2023","R1","01","2023","R1","01").
		List<Map<String,Object>> lst=jt.queryForList(ybsql,rpyear,rptid,rootunitid,rpyear,rptid,rootunitid);
		TreeNode node=null;
		ArrayList<TreeNode> trees=new ArrayList<TreeNode>();
		BigDecimal d;
		for(Map<String,Object> m:lst)
		{
			node=new TreeNode();
			node.setId((String)m.get("ID"));
			node.setText((String)m.get("TEXT"));
			node.setFid(rootunitid);
			node.setIconCls("rs_dw_Cls");
			
			// COUNT(*) comes back as BigDecimal on Oracle; on any other database the code casts it
			// to Long and wraps it, so both paths compare through longValue().
			if(JGlobals.isOracle())
			d=(BigDecimal)m.get("SUBSIZE");
			else
			d=new BigDecimal((Long)m.get("SUBSIZE"));
			// A count of 0 makes a leaf; 3 makes an expandable node.
			if(d.longValue()>0)
			{
				node.setLeaf(false);
			}
			else
			{
				node.setLeaf(true);
			}
			trees.add(node);
		}
		
		DefaultTreeLoad treeload = new DefaultTreeLoad();
		// The first load wraps the children in a root node; later expansions return the bare child
		// array, which the client attaches under the expanded node.
		if ("BKROOT".equals(nodeid)) {
			TreeNode rtnode = new TreeNode();
			rtnode.setId(rootunitid);
			rtnode.setText(rootunitname);
			rtnode.setIconCls("rs_root_Cls");
			rtnode.setLeaf(lst.size()>0?false:true);
			rtnode.setChildren(trees);
			ArrayList<TreeNode> list = new ArrayList<TreeNode>();
			list.add(rtnode);
			out.println(treeload.toJsonString(list));
			out.flush();
			return null;
		}
		out.println(treeload.toJsonString(trees));
		out.flush();
		return null;
	}
	
	/**
	 * Same tree as getBaseUnitsInSET, with an optional name search given in the "RegExp"
	 * parameter.
	 */
	public ActionForward getSubUnitsINSel(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse)
			throws Exception 
	{
		PrintWriter out = httpServletResponse.getWriter();
		UserSession user = UserSession.getUserSession(request);
		String nodeid = request.getParameter("node");
		String rpyear=request.getParameter("rpyear");
		String rptid=request.getParameter("rptid");
		String rootunitid;
		if ("BKROOT".equals(nodeid)) {
			rootunitid = user.getRootunitid();
		} else {
			rootunitid = nodeid;
		}
		if(StringUtils.isBlank(rpyear) || StringUtils.isBlank(rptid))
		{
			// Blank year or report answers "[]" here, while several sibling methods answer "{[]}".
			out.println("[]");
			out.flush();
			return null;
		}
		// Read with WebParamUtil.getChParameter; despite the parameter name, it is used only
		// inside a SQL LIKE pattern, not as a regular expression.
		String filterText=WebParamUtil.getChParameter(request, "RegExp");
		
		// With no search text the method serves the lazy tree; with text it serves a flat search
		// result.
		if(StringUtils.isBlank(filterText))
		{
			BaseBO bo=new BaseBO();
			DBRow rprow = new DBRow();
			rprow.add(new DataField(JGlobals.getInstance().getProperty("JGlobals.sysunmk"), "ID", "String",
					true, true, rootunitid));
			DBRow rp = bo.getByIdentify(JGlobals.getInstance().getProperty("JGlobals.sysunmk"), rprow);
			String rootunitname=rp.getStringValue("NAME");
			// Here SUBSIZE counts all active 'UN' children, not only registered ones, and its
			// subquery has no placeholders, so binding is root, year, report, root.
			String ybsql=new StringBuilder().append(
					"SELECT t.NAME text,t.ID id,t.SID fid,t.iconcls iconCls, (select count(*) from ")
					.append(JGlobals.getInstance().getProperty("JGlobals.sysunmk")).append(" t1 where ")
							.append(" t1.sid=t.id ")
							.append(" and t1.state=1 AND t1.TYPE='UN'")  
							.append(" ) subsize ").append(" from ")
					.append(JGlobals.getInstance().getProperty("JGlobals.sysunmk")).append(" t ")
									.append(
											" WHERE t.SID=? AND t.state=1 AND t.TYPE='UN' AND T.ID IN (SELECT TBUNITID FROM TB_SET_UNIT WHERE RPID = ? AND TBID = ? AND UNITID = ?) ")
											.append(
													" ORDER BY t.TYPE ASC,t.UORDER ASC,t.ID ASC").toString();
			UnDao bdao=new UnDao();
			JdbcTemplate jt=bdao.getJdbcTemplate();
			
			List<Map<String,Object>> lst=jt.queryForList(ybsql,rootunitid,rpyear,rptid,rootunitid);
			TreeNode node=null;
			ArrayList<TreeNode> trees=new ArrayList<TreeNode>();
			BigDecimal d;
			for(Map<String,Object> m:lst)
			{
				node=new TreeNode();
				node.setId((String)m.get("ID"));
				node.setText((String)m.get("TEXT"));
				node.setFid(rootunitid);
				node.setIconCls("rs_dw_Cls");
				
				// Same driver-dependent handling of the count type as in getBaseUnitsInSET.
				if(JGlobals.isOracle())
				d=(BigDecimal)m.get("SUBSIZE");
				else
				d=new BigDecimal((Long)m.get("SUBSIZE"));
				if(d.longValue()>0)
				{
					node.setLeaf(false);
				}
				else
				{
					node.setLeaf(true);
				}
				trees.add(node);
			}
			
			DefaultTreeLoad treeload = new DefaultTreeLoad();
			// Only the first level is wrapped in a root node.
			if ("BKROOT".equals(nodeid)) {
				TreeNode rtnode = new TreeNode();
				rtnode.setId(rootunitid);
				rtnode.setText(rootunitname);
				rtnode.setIconCls("rs_root_Cls");
				rtnode.setLeaf(lst.size()>0?false:true);
				rtnode.setChildren(trees);
				ArrayList<TreeNode> list = new ArrayList<TreeNode>();
				list.add(rtnode);
				out.println(treeload.toJsonString(list));
				out.flush();
				return null;
			}
			out.println(treeload.toJsonString(trees));
			out.flush();
			return null;
		}
		else
		{
			// Search mode matches by ID prefix and name substring at any depth, and ignores
			// TB_SET_UNIT and the year and report.
			String ybsql=new StringBuilder().append(
			"SELECT t.NAME text,t.ID id,t.SID fid,t.iconcls iconCls  from ")
			.append(JGlobals.getInstance().getProperty("JGlobals.sysunmk")).append(" t ")
							.append(
									" WHERE t.ID like ?  AND t.state=1 AND t.TYPE='UN' AND t.NAME like  ? ")
									.append(
									" ORDER BY t.SID ASC,t.ID ASC").toString();
			UnDao bdao=new UnDao();
			JdbcTemplate jt=bdao.getJdbcTemplate();
			
			// For root "01" and text "tax" the patterns are "01%" and "%tax%"; any % or _ in the
			// text also acts as a wildcard.
			List<Map<String,Object>> lst=jt.queryForList(ybsql,new StringBuilder().append(rootunitid).append("%").toString(),new StringBuilder().append("%").append(filterText).append("%").toString());
			TreeNode node=null;
			ArrayList<TreeNode> trees=new ArrayList<TreeNode>();
			for(Map<String,Object> m:lst)
			{
				node=new TreeNode();
				node.setId((String)m.get("ID"));
				node.setText((String)m.get("TEXT"));
				node.setFid(rootunitid);
				node.setIconCls("rs_dw_Cls");
				// Search hits are flat leaves all given the searched-from unit as parent, whatever
				// their real SID is.
				node.setLeaf(true);
				
				trees.add(node);
			}
			DefaultTreeLoad treeload = new DefaultTreeLoad();
			out.println(treeload.toJsonString(trees));
			out.flush();
			return null;
		}
	}
	/**
	 * The unrestricted counterpart of getSubUnitsINSel: it lazy-loads or searches the whole active
	 * unit hierarchy under the user's root, with no year, report or TB_SET_UNIT filter.
	 */
	public ActionForward getBaseUnits(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse)
			throws Exception 
	{
		PrintWriter out = httpServletResponse.getWriter();
		UserSession user = UserSession.getUserSession(request);
		String nodeid = request.getParameter("node");
		String rootunitid;
		if ("BKROOT".equals(nodeid)) {
			rootunitid = user.getRootunitid();
		} else {
			rootunitid = nodeid;
		}
		// A blank search text takes the tree branch; any text switches to the flat LIKE search
		// below.
		String filterText=WebParamUtil.getChParameter(request, "RegExp");
		
		if(StringUtils.isBlank(filterText))
		{
			BaseBO bo=new BaseBO();
			DBRow rprow = new DBRow();
			rprow.add(new DataField(JGlobals.getInstance().getProperty("JGlobals.sysunmk"), "ID", "String",
					true, true, rootunitid));
			DBRow rp = bo.getByIdentify(JGlobals.getInstance().getProperty("JGlobals.sysunmk"), rprow);
			String rootunitname=rp.getStringValue("NAME");
			// SUBSIZE counts each child's active 'UN' children, and the outer query takes one
			// placeholder, the parent SID.
			String ybsql=new StringBuilder().append(
					"SELECT t.NAME text,t.ID id,t.SID fid,t.iconcls iconCls, (select count(*) from ")
					.append(JGlobals.getInstance().getProperty("JGlobals.sysunmk")).append(" t1 where ")
							.append(" t1.sid=t.id ")
							.append(" and t1.state=1 AND t1.TYPE='UN' ") 
							.append(") subsize ").append(" from ")
					.append(JGlobals.getInstance().getProperty("JGlobals.sysunmk")).append(" t ")
									.append(
											" WHERE t.SID=? AND t.state=1 AND t.TYPE='UN'  ") 
											.append(
													" ORDER BY t.TYPE ASC,t.UORDER ASC,t.ID ASC").toString();
			UnDao bdao=new UnDao();
			JdbcTemplate jt=bdao.getJdbcTemplate();
			
			// Only the parent id is bound, so the result does not depend on any report setting.
			List<Map<String,Object>> lst=jt.queryForList(ybsql,rootunitid);
			TreeNode node=null;
			ArrayList<TreeNode> trees=new ArrayList<TreeNode>();
			BigDecimal d;
			for(Map<String,Object> m:lst)
			{
				node=new TreeNode();
				node.setId((String)m.get("ID"));
				node.setText((String)m.get("TEXT"));
				node.setFid(rootunitid);
				node.setIconCls("rs_dw_Cls");
				
				if(JGlobals.isOracle())
				d=(BigDecimal)m.get("SUBSIZE");
				else
				d=new BigDecimal((Long)m.get("SUBSIZE"));
				if(d.longValue()>0)
				{
					node.setLeaf(false);
				}
				else
				{
					node.setLeaf(true);
				}
				trees.add(node);
			}
			
			DefaultTreeLoad treeload = new DefaultTreeLoad();
			if ("BKROOT".equals(nodeid)) {
				TreeNode rtnode = new TreeNode();
				rtnode.setId(rootunitid);
				rtnode.setText(rootunitname);
				rtnode.setIconCls("rs_root_Cls");
				rtnode.setLeaf(lst.size()>0?false:true);
				rtnode.setChildren(trees);
				ArrayList<TreeNode> list = new ArrayList<TreeNode>();
				list.add(rtnode);
				out.println(treeload.toJsonString(list));
				out.flush();
				return null;
			}
			out.println(treeload.toJsonString(trees));
			out.flush();
			return null;
		}
		else
		{
			// Identical search to the one in getSubUnitsINSel: ID prefix plus name substring,
			// ordered by SID then ID.
			String ybsql=new StringBuilder().append(
			"SELECT t.NAME text,t.ID id,t.SID fid,t.iconcls iconCls  from ")
			.append(JGlobals.getInstance().getProperty("JGlobals.sysunmk")).append(" t ")
							.append(
									" WHERE t.ID like ?  AND t.state=1 AND t.TYPE='UN' AND t.NAME like  ? ")
									.append(
									" ORDER BY t.SID ASC,t.ID ASC").toString();
			UnDao bdao=new UnDao();
			JdbcTemplate jt=bdao.getJdbcTemplate();
			
			// For example, root "01" with text "tax" binds "01%" and "%tax%".
			List<Map<String,Object>> lst=jt.queryForList(ybsql,new StringBuilder().append(rootunitid).append("%").toString(),new StringBuilder().append("%").append(filterText).append("%").toString());
			TreeNode node=null;
			ArrayList<TreeNode> trees=new ArrayList<TreeNode>();
			for(Map<String,Object> m:lst)
			{
				node=new TreeNode();
				node.setId((String)m.get("ID"));
				node.setText((String)m.get("TEXT"));
				node.setFid(rootunitid);
				node.setIconCls("rs_dw_Cls");
				node.setLeaf(true);
				
				trees.add(node);
			}
			DefaultTreeLoad treeload = new DefaultTreeLoad();
			out.println(treeload.toJsonString(trees));
			out.flush();
			return null;}
	}
	/**
	 * Input-screen tree: under "BKROOT" it returns two top-level nodes, the registered unit tree
	 * and a "ZYHZ" node for custom summaries; other nodes expand through getTbSubNodes.
	 */
	public ActionForward getSubUnitsInPut(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse)
			throws Exception 
	{
		PrintWriter out = httpServletResponse.getWriter();
		UserSession user = UserSession.getUserSession(request);
		// Always the session root, even when a deeper node is being expanded; that case uses
		// nodeid instead.
		String rootunitid = user.getRootunitid();//登录人员的根单位
		String rpyear=request.getParameter("rpyear");
		String rptid=request.getParameter("rptid");
		String nodeid = request.getParameter("node");
		if(StringUtils.isBlank(rpyear) || StringUtils.isBlank(rptid))
		{
			out.println("{[]}");
			out.flush();
			return null;
		}
		
		ArrayList<TreeNode> list = new ArrayList<TreeNode>();
		
		String ybsql=new StringBuilder().append(
				"SELECT t.NAME text,t.ID id,t.SID fid,t.iconcls iconCls  from ")
				.append(JGlobals.getInstance().getProperty("JGlobals.sysunmk")).append(" t ")
								.append(
										" WHERE t.SID=? AND t.state=1 AND t.TYPE='UN' AND T.ID IN (SELECT TBUNITID FROM TB_SET_UNIT WHERE RPID = ? AND TBID = ? AND UNITID = ?) ")
										.append(
												" ORDER BY t.TYPE ASC,t.UORDER ASC,t.ID ASC").toString();
		UnDao bdao=new UnDao();
		JdbcTemplate jt=bdao.getJdbcTemplate();
		BaseBO bo=new BaseBO();
		// Only the initial load builds both top-level nodes.
		if ("BKROOT".equals(nodeid)) 
		{
			DBRow rprow = new DBRow();
			rprow.add(new DataField(JGlobals.getInstance().getProperty("JGlobals.sysunmk"), "ID", "String",
					true, true, rootunitid));
			DBRow rp = bo.getByIdentify(JGlobals.getInstance().getProperty("JGlobals.sysunmk"), rprow);
			String rootunitname=rp.getStringValue("NAME");
			// Root children are the units registered in TB_SET_UNIT for this year and report.
			List<Map<String,Object>> lst=jt.queryForList(ybsql,rootunitid,rpyear,rptid,rootunitid);
			TreeNode rtnode = new TreeNode();
			rtnode.setId(rootunitid);
			rtnode.setText(rootunitname+"(全部汇总)");
			rtnode.setIconCls("rs_root_Cls");
			// The root is a leaf only when no registered child exists.
			rtnode.setLeaf(lst.size()>0?false:true);
			rtnode.setQtip("根单位汇总");
			TreeNode node=null;
			ArrayList<TreeNode> trees=new ArrayList<TreeNode>();
			for(Map<String,Object> m:lst)
			{
				node=new TreeNode();
				String id=(String)m.get("ID");
				node.setId(id);
				node.setText((String)m.get("TEXT"));
				node.setFid(rootunitid);
				node.setIconCls("rs_dw_Cls");
				// Per-child probe with the child as parent and owner: a non-empty result marks it
				// expandable, an empty or null one a leaf.
				Collection subUnits = bo.output(ybsql, new String[] { id,rpyear,rptid,id  });
				if(subUnits!=null && subUnits.size()>0)
				{
					node.setLeaf(false);
				}
				else
				{
					node.setLeaf(true);
				}
				trees.add(node);
			}
			rtnode.setChildren(trees);
			
			// Custom summaries are read from TB_ZYHZ by report id and owning unit only, not by
			// year; TP sorts them before UNCD.
			String zyhzsql="SELECT t.UNCD id,t.NM text,t.TP TP,t.TBS TBS from TB_ZYHZ t WHERE RPTID=? and UNITID=? ORDER BY t.TP ASC,t.UNCD ASC";
			// The placeholders bind report id first, then the root unit.
			List<Map<String,Object>> zyhzlst=jt.queryForList(zyhzsql,rptid,rootunitid);
			TreeNode zyhzrtnode = new TreeNode();
			zyhzrtnode.setId("ZYHZ");
			zyhzrtnode.setText("自定义汇总");
			zyhzrtnode.setIconCls("rs_zdy_Cls");
			// The "ZYHZ" id is a fixed marker; each custom entry points to it as its parent.
			zyhzrtnode.setLeaf(zyhzlst.size()>0?false:true);
			TreeNode zyhznode=null;
			ArrayList<TreeNode> zyhztrees=new ArrayList<TreeNode>();
			
			for(Map<String,Object> mp:zyhzlst)
			{
				zyhznode=new TreeNode();
				zyhznode.setId((String)mp.get("ID"));
				zyhznode.setText((String)mp.get("TEXT"));
				zyhznode.setFid("ZYHZ");
				String tp=(String)mp.get("TP");
				// TP "DW" picks the unit icon, any other TP the table icon; TP and TBS ride along
				// in att1 and att2 for the client.
				zyhznode.setIconCls("DW".equals(tp)?"rs_zdydw_Cls":"rs_zdytb_Cls");
				zyhznode.setAtt1(tp);
				zyhznode.setAtt2((String)mp.get("TBS"));
				zyhztrees.add(zyhznode);
			}
			zyhzrtnode.setChildren(zyhztrees);
			// The registered-unit root always comes first and the custom-summary root second.
			list.add(rtnode);
			list.add(zyhzrtnode);
		}
		else
		{
			// Deeper levels follow the same TB_SET_UNIT rule as the root level.
			list=getTbSubNodes(nodeid,rpyear,rptid,ybsql,bo);
		}
		DefaultTreeLoad treeload = new DefaultTreeLoad();
		out.println(treeload.toJsonString(list));
		out.flush();
		return null;
	}
	
	/**
	 * Builds the same one-level tree as getSubUnitsImPort: the root marked "(全部汇总)" with its
	 * registered direct children, none of which gets a leaf flag.
	 */
	public ActionForward getSubUnitsOwner(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse)
			throws Exception 
	{
		PrintWriter out = httpServletResponse.getWriter();
		UserSession user = UserSession.getUserSession(request);
		String rootunitid = user.getRootunitid();//登录人员的根单位
		String rpyear=request.getParameter("rpyear");
		String rptid=request.getParameter("rptid");
		if(StringUtils.isBlank(rpyear) || StringUtils.isBlank(rptid))
		{
			out.println("{[]}");
			out.flush();
			return null;
		}
		
		BaseBO bo=new BaseBO();
		DBRow rprow = new DBRow();
		rprow.add(new DataField(JGlobals.getInstance().getProperty("JGlobals.sysunmk"), "ID", "String",
				true, true, rootunitid));
		DBRow rp = bo.getByIdentify(JGlobals.getInstance().getProperty("JGlobals.sysunmk"), rprow);
		String rootunitname=rp.getStringValue("NAME");
		String ybsql=new StringBuilder().append(
				"SELECT t.NAME text,t.ID id,t.SID fid,t.iconcls iconCls  from ")
				.append(JGlobals.getInstance().getProperty("JGlobals.sysunmk")).append(" t ")
								.append(
										" WHERE t.SID=? AND t.state=1 AND t.TYPE='UN' AND T.ID IN (SELECT TBUNITID FROM TB_SET_UNIT WHERE RPID = ? AND TBID = ? AND UNITID = ?) ")
										.append(
												" ORDER BY t.TYPE ASC,t.UORDER ASC,t.ID ASC").toString();
		UnDao bdao=new UnDao();
		JdbcTemplate jt=bdao.getJdbcTemplate();
		
		// The root id binds to both the SID and UNITID placeholders, between the year and report
		// id.
		List<Map<String,Object>> lst=jt.queryForList(ybsql,rootunitid,rpyear,rptid,rootunitid);
		
		TreeNode rtnode = new TreeNode();
		rtnode.setId(rootunitid);
		rtnode.setText(rootunitname+"(全部汇总)");
		rtnode.setIconCls("rs_root_Cls");
		rtnode.setLeaf(lst.size()>0?false:true);
		rtnode.setQtip("根单位汇总");
		TreeNode node=null;
		ArrayList<TreeNode> trees=new ArrayList<TreeNode>();
		for(Map<String,Object> m:lst)
		{
			node=new TreeNode();
			node.setId((String)m.get("ID"));
			node.setText((String)m.get("TEXT"));
			node.setFid(rootunitid);
			node.setIconCls("rs_sub_Cls");
			trees.add(node);
		}
		rtnode.setChildren(trees);
		ArrayList<TreeNode> list = new ArrayList<TreeNode>();
		list.add(rtnode);
		DefaultTreeLoad treeload = new DefaultTreeLoad();
		out.println(treeload.toJsonString(list));
		out.flush();
		return null;
	}
	/**
	 * 
	 * <p>
	 * Description: 获取树数据的接口
	 * </p>
	 */
	@Override
	public ActionForward TreeDataService(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,
			HttpServletResponse httpServletResponse)
			throws Exception
	{
		// Generic tree endpoint: "treeconfig" selects the loader configuration and "node" the node
		// to expand.
		String  node      = request.getParameter("node");
		String  treeconfig      = request.getParameter("treeconfig");
		String  Sync      = request.getParameter("Sync");
		// The "tm" value is read and discarded.
		request.getParameter("tm");
		
		// The request is handed to the loader before loading.
		TreeLoadInterface treeload=new DefaultTreeLoad(treeconfig);
		treeload.setRequest(request);
		List list=null;
		// Only the exact string "true" selects the synchronous load; null or any other value uses
		// getSubNodes.
		if(Sync==null||!Sync.equals("true")){
			list=treeload.getSubNodes(node);
		}else{
			list=treeload.getSyncSubNodes(node);
		}
		
		// Filtering applies only when the expanded node is the user's own root; deeper expansions
		// return every loaded child.
		UserSession usersession=UserSession.getUserSession(request);
		String UNITID=usersession.getRootunitid();
		if(UNITID.equals(node))
		{
			String rptid=request.getParameter("rptid");
			String nowyear=request.getParameter("nowyear");
			
			// The allowed ids depend on the root unit, the "nowyear" parameter and the report id.
			String[] us=UnitImp.getSelUnits(UNITID, nowyear, rptid);
			// Nodes to drop are collected first and removed after the scan, so the index loop
			// never runs over a list that is shrinking.
			List<TreeNode> delist=new ArrayList<TreeNode>();
			for(int i=0;i<list.size();i++){
       			TreeNode tnode=(TreeNode)list.get(i);
       			boolean hassel=false;
       			for(String u:us)
       			{
       				if(tnode.getId().equals(u))
       				{
       					hassel=true;
       					break;
       				}
       			}
       			// A node survives only if its id equals one of the allowed ids; matching is a
       			// linear scan, so cost is nodes times allowed ids.
       			if(!hassel)
       			{
       				//删除不在可选单位列表中的节点
       				delist.add(tnode);
       			}
       		}
			
			//remove the sub units not in selected
			for(TreeNode tn:delist){
       			// remove(Object) deletes the node instance that was found in the scan above.
       			list.remove(tn);
       		}
		}
		
		PrintWriter out = httpServletResponse.getWriter();
		out.println(treeload.toJsonString(list));
		out.flush();
		return null;
	}

	
	/**
	 * Returns the allowed units for a unit, date and report as one comma-joined string.
	 */
	public ActionForward getSelUnits(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse response)throws Exception {
		String AD_UN_CODE=request.getParameter("AD_UN_CODE");
		String AD_DATADATE=request.getParameter("AD_DATADATE");
		String AD_RPTID=request.getParameter("AD_RPTID");

		// The same selection that TreeDataService and the collect handlers filter on.
		String[] us=UnitImp.getSelUnits(AD_UN_CODE, AD_DATADATE, AD_RPTID);
		String wt=StringHelper.join(",", us);
			
		StringBuffer sb=new StringBuffer();
		PrintWriter out = response.getWriter();

		// For ids {"01","02"} the body is {"selunits":"01,02"}; the ids go into the string without
		// escaping.
		sb.append("{\"selunits\":\"").append(wt).append("\"}");
		out.println(sb.toString());
		out.flush();

		return null;
	}
	/**
	 * Saves the comma-separated "selunits" value as the allowed units for the unit, date and
	 * report.
	 */
	public ActionForward saveSelUnits(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse response)throws Exception {
		String AD_UN_CODE=request.getParameter("AD_UN_CODE");
		String AD_DATADATE=request.getParameter("AD_DATADATE");
		String AD_RPTID=request.getParameter("AD_RPTID");
		
		String selunits=request.getParameter("selunits");
		// The boolean result of the save is reported back to the client.
		boolean bok=UnitImp.SaveSelUnits(AD_UN_CODE, AD_DATADATE, AD_RPTID, selunits);
			
		PrintWriter out = response.getWriter();
		// The body is a JavaScript object literal such as {success:'true'}, not strict JSON, so
		// the client must evaluate it leniently.
		out.print("{success:'");
		out.print(bok);
		out.print("'}");
		out.flush();

		return null;
	}
	
	/**
	 * 
	 * <p>
	 * Description: 检查表是否已经汇总
	 * </p>
	 */
	public ActionForward IsCollect(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse response)throws Exception {
		// Reports whether any of the given tables already holds summary rows for the given units,
		// using the report id and year stored in the session by a collect handler.
		HttpSession session=request.getSession();
		String unitId=request.getParameter("UNITID");
		String rptId=request.getParameter("RPTID");
		
		// The session root unit is read but not used in the check.
		String rootunitId=(String)session.getAttribute("collect_rootunitid");
		String rptID=(String)session.getAttribute("collect_rptId");
		String years=(String)session.getAttribute("collect_year");
		
		// A missing or empty session year leaves year at 0.
		int year=0;
		if(years!=null&&!"".equals(years))
			year=Integer.parseInt(years);
		Collection col=null;
		CollectProcessorInterface collect=new CollectProcessorImplement();
		// "UNITID" and "RPTID" are both comma lists here; the RPTID list holds table ids, while
		// the report id comes from the session.
		String[] units=unitId.split(",");
		String[] _tables=rptId.split(",");
		boolean flag=false;
		for(int i=0;i<_tables.length;i++){
			// Each table is queried on its own, for every unit at once.
			col=collect.getSumCollect(units,rptID,_tables[i],year);
			// The flag only moves from false to true, so one table with rows is enough for true;
			// the loop still queries the rest.
			if(col.iterator().hasNext()){
				flag=true;
			}
		}
			
		StringBuffer sb=new StringBuffer();
		PrintWriter out = response.getWriter();

		// Same lenient object-literal reply as saveSelUnits, e.g. {success:'false'}.
		out.print("{success:'");
		out.print(flag);
		out.print("'}");
		out.flush();

		return null;
	}
	
	
	/**
	 * 
	 * <p>
	 * Description: 汇总状态
	 * </p>
	 */
	public ActionForward CollectState(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse response)throws Exception {
		// Sets request attributes and forwards to a status page; the unit id may carry a "ZYHZ_"
		// prefix for custom summaries.
		String rootunitId=request.getParameter("UNITID");// 单位代码
		
		String rptID=request.getParameter("RPTID");// 报表代码
		String year=request.getParameter("DATADATE");// 年份
		String hztype=request.getParameter("HZTYPE");
		
		request.setAttribute("UNITID", rootunitId);
		request.setAttribute("DATADATE", year);
		request.setAttribute("RPTID", rptID);
		request.setAttribute("HZTYPE", hztype);
		
		// replaceAll removes every "ZYHZ_" occurrence before the name lookup; the status checks
		// below still get the unprefixed-or-prefixed original.
		List list=UnitImp.getSubUnit(rootunitId.replaceAll("ZYHZ_", ""),UnitImp.MY);
		// Element 1 of the first row is taken as the name; with no row the stripped id is shown
		// instead.
		request.setAttribute("UNITNAME",(list.size()>0?((Object[])list.get(0))[1]:rootunitId.replaceAll("ZYHZ_", "")));
		
		DefineRptIsDoing rptstate=new DefineRptIsDoing();
		// DATADATE must parse as an int; a non-numeric value throws NumberFormatException before
		// the forward.
		int isCollected=rptstate.isCollected(rptID,Integer.parseInt(year),rootunitId);
		int isPassed=rptstate.isPassed(rptID,Integer.parseInt(year),rootunitId);
		int isDesc=rptstate.isDesc(rptID,Integer.parseInt(year),rootunitId);
		
		request.setAttribute("isCollected",new Integer(isCollected));
		request.setAttribute("isPassed",new Integer(isPassed));
		request.setAttribute("isDesc",new Integer(isDesc));
		
		// Struts forwards to the JSP, which reads the attributes set above.
		return new ActionForward("/bkcomp/tb/collect_data/collect_state.jsp");
	}
	/**
	 * 
	 * <p>
	 * Description: 获取单位报表在PROOFREAD中的状态信息</p>
	 */
	public ActionForward CollectInfo(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse response)throws Exception {
		// Returns the PROOFREAD status row for one unit, report and year as the row's own string
		// form.
		String unitId=request.getParameter("UNITID");// 单位代码
		String rptID=request.getParameter("RPTID");// 报表代码
		String year=request.getParameter("DATADATE");// 年份
		BaseBO bo=new BaseBO();
		List Params=new ArrayList();
		Params.add(unitId);
		Params.add(rptID);
		Params.add(year);
		// Parameters were added as unit, report, year, matching the placeholder order.
		Collection co=bo.output(" select STATE,DESCSTATE,COLLECT,RPTID,UNITID,DATADATE from PROOFREAD "
				+" where UNITID=? and RPTID=? and DATADATE=? ",Params.toArray());
		StringBuffer b=new StringBuffer();
		Iterator it=co.iterator();
			PrintWriter out = response.getWriter();
		// Only the first matching row is written; with no match the body is an empty line.
		if(it.hasNext()){
			DBRow row=(DBRow)it.next();
			if(row!=null)
				b.append(row.toString());	
		}
		
		out.println(b.toString());
		out.flush();
		return null;
	}
	/**
	 * 
	 * <p>
	 * Description:获得单位的名称
	 * </p>
	 */
	
	public ActionForward GetUnitName(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse response)throws Exception {
		// Replies with {"UNITNAME":'...'} for a unit id, stripping any "ZYHZ_" marker first.
		String unitId=request.getParameter("UNITID");// 单位代码
		// Same lookup as CollectState; row element 1 holds the name.
		List list=UnitImp.getSubUnit(unitId.replaceAll("ZYHZ_", ""),UnitImp.MY);	
		StringBuffer sb=new StringBuffer();
		PrintWriter out = response.getWriter();
		sb.append("{");
		sb.append("\"UNITNAME\":'");
		// A found name is inserted as it is; only the fallback id passes through escapeJavaScript
		// before going between the single quotes.
		sb.append((list.size()>0?((Object[])list.get(0))[1]:StringEscapeUtils.escapeJavaScript(unitId.replaceAll("ZYHZ_", ""))));
		sb.append("'}\r\n");
		out.println(sb.toString());
		out.flush();

		return null;
	}
	/**
	 * 
	 * <p>Description:获得单位的下级单位数</p>
	 */
	
	public ActionForward GetUnitInfo(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse response)throws Exception {
		// Counts a unit's sub-units with the shared count query from UnitImp and replies with
		// {"SUBSIZE":n}.
		String unitId=request.getParameter("UNITID");// 单位代码
		BaseBO bo=new BaseBO();
		List Params=new ArrayList();
		Params.add(unitId);
		// The unit id is the only bound parameter.
		long subsize=bo.getSize(UnitImp.DsubunitCountsql,Params.toArray());
		
		StringBuffer sb=new StringBuffer();
		PrintWriter out = response.getWriter();
		sb.append("{");
		sb.append("\"SUBSIZE\":");
		sb.append(subsize);
		sb.append("}\r\n");

		out.println(sb.toString());
		out.flush();

		return null;
	}
	/**
	 * 
	 * <p>
	 * Description: 所有直接下级的单位合并汇总
	 * </p>
	 */
	public ActionForward CollectHandler(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse response)throws Exception {
		// Starts a combined ("HZ") summary of the chosen units and tables into the root unit
		// itself.
		String rootunitId=request.getParameter("UNITID");// 单位代码
		HttpSession session=request.getSession();
		String rptID=request.getParameter("RPTID");// 报表代码
		String year=request.getParameter("DATADATE");// 年份
		// These three session values are what Collect and IsCollect read later; each call
		// overwrites them.
		session.setAttribute("collect_rootunitid", rootunitId);// 汇总单位
		session.setAttribute("collect_rptId", rptID);// 报表代码
		session.setAttribute("collect_year", year);// 年份
	
		// Multi-valued form fields; a missing field becomes an empty array, so Collect reports "no
		// units" or "no tables" rather than failing.
		String[] units=request.getParameterValues("unit");// 要汇总的单位
		String[] _tables=request.getParameterValues("table");// 要汇总的表
		if(units==null)
			units=new String[0];
		if(_tables==null)
			_tables=new String[0];
		
		//过滤所有选择单位,可能有部分历史选择数据,所以在此重新过虑掉
		String[] us=UnitImp.getSelUnits(rootunitId, year, rptID);
		// Posted ids are checked against the stored selection so that stale choices are dropped;
		// only kept ids are passed on.
		List<String> delist=new ArrayList<String>();
		List<String> selist=new ArrayList<String>();
		// For example, with root "01", selection {"0102"} and posted {"01","0102","0103"}, selist
		// ends up as {"01","0102"}.
		for(String id:units){
			boolean hassel=false;
			// The root unit skips the lookup and is always kept.
			if(!id.equals(rootunitId))
			{//根单位始终在选择列表中,如果有其他则需要判断
				for(String u:us)
	   			{
	   				if(id.equals(u))
	   				{
	   					hassel=true;
	   					break;
	   				}
	   			}
			}
			else
				hassel=true;
   			if(!hassel)
   			{
   				//删除不在可选单位列表中的节点
   				delist.add(id);
   			}
   			else
   				selist.add(id);
		}
		
		// Both flags default to true; any value other than exactly "true" counts as false.
		String check=request.getParameter("check");
		if(check==null)
			check="true";
		String collect=request.getParameter("collect");
		if(collect==null)
			collect="true";
		String[] _units=selist.toArray(new String[0]);
		// Type "HZ" writes into the root unit's own id and triggers the PROOFREAD updates inside
		// Collect.
		Collect(request,response,_units,_tables,"HZ",check.equals("true"),collect.equals("true"));
		return null;
	}
	/**
	 * 
	 * <p>
	 * Description: 准备汇总页面所需的单位和表
	 * </p>
	 */
	public ActionForward Collect1Handler(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse response)throws Exception {
		// Prepares the selection page: it stores the summary context and the id-to-name maps of
		// units and tables in the session, then forwards to a form.
		String rootunitId=request.getParameter("UNITID");// 单位代码
		HttpSession session=request.getSession();
		String rptID=request.getParameter("RPTID");// 报表代码
		String year=request.getParameter("DATADATE");// 年份
		session.setAttribute("collect_rootunitid", rootunitId);// 汇总单位
		session.setAttribute("collect_rptId", rptID);// 报表代码
		session.setAttribute("collect_year", year);// 年份
		
		// The map is keyed by unit id with the unit name as value.
		Map units=UnitImp.getSubUnitMap(rootunitId,UnitImp.SUB);
		//过滤所有选择单位
		String[] us=UnitImp.getSelUnits(rootunitId, year, rptID);
		List<String> delist=new ArrayList<String>();
		// Ids to drop are gathered during iteration and removed afterwards, because removing
		// through keySet while iterating would throw ConcurrentModificationException.
		Iterator it=units.keySet().iterator();
		while(it.hasNext()){
			String id=(String)it.next();
			boolean hassel=false;
			// As in CollectHandler, the root unit is always kept.
			if(!id.equals(rootunitId))
			{//根单位始终在选择列表中,如果有其他则需要判断
				for(String u:us)
	   			{
	   				if(id.equals(u))
	   				{
	   					hassel=true;
	   					break;
	   				}
	   			}
			}
			else
				hassel=true;
   			
   			if(!hassel)
   			{
   				//删除不在可选单位列表中的节点
   				delist.add(id);
   			}
		}
		//remove the sub units not in selected
		for(String tid:delist){
			// After this loop the map holds only the root and the selected sub-units.
			units.remove(tid);
		}
		
		// Collect turns unit ids into display names through this map, so it must be in place
		// before CollectHandler or Collect2Handler runs.
		session.setAttribute("collect_unitsMap", units);// 所有直接下级的单位(id,名称)
		// Collect2Handler deletes from every table in this map, and Collect looks up table names
		// in it.
		Map tables=tbdao.getTbSubDataUtilMap(rptID);// 要汇总的表
		session.setAttribute("collect_tablesMap", tables);// 所有要汇总的表(id,名称)
		String hztype=request.getParameter("HZTYPE");
		// "ZYHZ" opens the custom-summary form and any other type the combined-summary form; both
		// get the same attributes.
		if("ZYHZ".equals(hztype))
		{
			request.setAttribute("units",units);// 所有直接下级的单位(id,名称)
			request.setAttribute("tables",tables);// 所有要汇总的表(id,名称)
			
			return new ActionForward("/bkcomp/tb/collect_data/collect1.jsp");
		}
		request.setAttribute("units",units);// 所有直接下级的单位(id,名称)
		request.setAttribute("tables",tables);// 所有要汇总的表(id,名称)
		
		return new ActionForward("/bkcomp/tb/collect_data/collect2.jsp");
	}
	/**
	 * 
	 * <p>
	 * Description: 自定义汇总
	 * </p>
	 */
	public ActionForward Collect2Handler(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse response)throws Exception {
		// Custom summary: clears earlier custom results for the root, then runs Collect with type
		// "ZYHZ".
		HttpSession session=request.getSession();
		String[] units=request.getParameterValues("unit");
		String[] tables=request.getParameterValues("table");
		if(units==null)
			units=new String[0];
		if(tables==null)
			tables=new String[0];
		
		String check=request.getParameter("check");
		if(check==null)
			check="true";
		String collect=request.getParameter("collect");
		if(collect==null)
			collect="true";
		// All context comes from the session written by Collect1Handler; without it, tablesMps is
		// null and keySet() throws.
		String rootunitId=(String)session.getAttribute("collect_rootunitid");
		String rptID=(String)session.getAttribute("collect_rptId");
		// Custom results are stored under the root id prefixed with "ZYHZ_", e.g. "01" becomes
		// "ZYHZ_01", apart from the root's own data.
		String uid="ZYHZ_"+rootunitId;
		String year=(String)session.getAttribute("collect_year");
		Map tablesMps=(Map)session.getAttribute("collect_tablesMap");
		// Every table in the session map is cleared, not only the ones selected in this request.
		Object[] alltables=tablesMps.keySet().toArray();
		JdbcTemplate jt=new UnDao().getJdbcTemplate();
		for(int i=0;i<alltables.length;i++)
		{
			// The table name is taken from the map key and put straight into the SQL text; only
			// the values are bound.
			String delete_oldOption="delete from "+alltables[i]+" where unitId=? ";
			List<Object> args=new ArrayList<Object>();
			args.add(uid);
			// On Oracle or MySQL the delete is limited to the session year; on any other database
			// all years for this id are deleted.
			if(JGlobals.isOracle()){
			delete_oldOption+=" and datadate=?";
			args.add(year);
			}
			else if(JGlobals.isMysql()){
			delete_oldOption+=" and datadate=?";
			args.add(year);
			}
			// Deletes run one table at a time before the summary starts, so a failure partway
			// leaves earlier tables already cleared.
			jt.update(delete_oldOption,args.toArray());
		}
		// Type "ZYHZ" skips the PROOFREAD and filling-description steps inside Collect.
		Collect(request,response,units,tables,"ZYHZ",check.equals("true"),collect.equals("true"));
		return null;
	}
	/**
	 * 
	 * <p>
	 * Description: 汇总、计算并执行表内、表间校验,同时输出处理过程
	 * </p>
	 */
	public void Collect(HttpServletRequest request,HttpServletResponse response,String[] units,String[] tables,String hztype,boolean check,boolean collect)throws Exception {
		// Summarises, recalculates and validates, streaming an HTML log to the response; it relies
		// on the session keys written by the handlers.
		HttpSession session=request.getSession();
		// From here on the response is an HTML page, so nothing else may write JSON to it.
		PrintWriter out = initOutPut(response);
		String rootunitId=(String)session.getAttribute("collect_rootunitid");// 汇总单位
		String rptID=(String)session.getAttribute("collect_rptId");// 报表代码
		String year=(String)session.getAttribute("collect_year");// 年份
		
		String[] unitNames=new String[units.length];
		// An id missing from the session map gives a null name in the log.
		Map unitsMps=(Map)session.getAttribute("collect_unitsMap");
		for(int i=0;i<units.length;i++){
			unitNames[i]=(String)unitsMps.get(units[i]);
		}
		// "ZYHZ" writes under "ZYHZ_"+root, while "HZ" writes under the root id itself.
		String uid="";
		if("ZYHZ".equals(hztype))
			uid="ZYHZ_"+rootunitId;
		else
			uid=rootunitId;
		
		// One CollectBO carries the summary, the calculation and the description summary, so they
		// all share its output writer once it is set.
		CollectBO cbo=new CollectBO();
		
		// With collect false the summation and the empty-list checks are skipped, and calculation
		// and validation below still run.
		if(collect){
			if(out!=null)
				outPrintln(out,"开始汇总......");
			outPrintln(out,"");
			// With no units, or further down no tables, the method returns after the error line,
			// before calculation and validation.
			if(units.length==0)
			{
				if(out!=null)
					outPrintlnErr(out,"没有汇总单位;请选择汇总单位!");
				return;
			}
			if(out!=null)
				outPrintln(out,"<b>汇总单位</b>："+StringHelper.join(",", unitNames));
			String[] tablesNames=new String[tables.length];
			Map tablesMps=(Map)session.getAttribute("collect_tablesMap");
			for(int i=0;i<tables.length;i++){
				tablesNames[i]=(String)tablesMps.get(tables[i]);
			}
			// Table names are looked up before this check, so an empty table list still logs the
			// unit line first.
			if(tables.length==0){
				if(out!=null)
					outPrintlnErr(out,"没有汇总表;请选择汇总表!");
				return;
			}
			if(out!=null)
				outPrintln(out,"<b>汇总表</b>："+StringHelper.join(",", tablesNames));
			outPrintln(out,"");
			if("ZYHZ".equals(hztype))
			{
				outPrintln(out,"自由汇总......");
			}
			else
			{
				outPrintln(out,"综合汇总......");
			}
			// The year must parse as an int; the summary result is written under uid.
			cbo.allCollect(rptID, uid,Integer.parseInt(year),units,tables);
			if("ZYHZ".equals(hztype))
			{
				outPrintln(out,"自由汇总完成");
				outPrintln(out,"");
			}
			else
			{
				outPrintln(out,"综合汇总完成!");
				outPrintln(out,"");
			}
		}
		
		// The writer is attached only now, so calculation progress appears in the same page; the
		// summation above does not get it.
		cbo.setOut(out);
		// After calculation, type "HZ" sets the PROOFREAD collect state to 0 until the validation
		// result below replaces it.
		cbo.allCaculate(rptID, uid,Integer.parseInt(year),units,tables,null);
		//如果是综合汇总，更新proofread的汇总状态
		if(hztype.equals("HZ"))
			CollectBO.UpdateProofreadStateCollect(Integer.toString(0),"1",uid,rptID,year);
	
		//填写说明汇总  如果是综合汇总（HZ）
		if(hztype.equals("HZ")){
			// Only combined summaries also summarise the filling descriptions of the chosen units.
			outPrintln(out,"................................................................................................");
			outPrintln(out,"填报说明 汇总......");
			cbo.descCollect(rptID,uid,Integer.parseInt(year),units);
			outPrintln(out,"填报说明 完成!");
			outPrintln(out,"");
		}
		
		//表间表内校验
		outPrintln(out,"................................................................................................");
		outPrintln(out,"执行校验过程......");

		// Earlier "M" errors for this id and year are cleared first, so the result lists below
		// hold only this run's failures.
		TableLogicRelationDao.EmptyAllTableErrorsList(uid,Integer.parseInt(year),"M");
		TablesLogicRelationDao.EmptyAllTablesErrorsList(uid,Integer.parseInt(year),"M");
		outPrintln(out,"<b>开始执行【表内】校验</b>......");
		boolean tablecheck=true;
		// In-table checks run per chosen table; element 1 of each result is the list of failures.
		for(int i=0;i<tables.length;i++){
			LogicValidBO bo = new LogicValidBO(rptID, tables[i],year, uid,"M");
			bo.setOut(out);
			Object[] _olist=bo.ValidTableService();
			// Any table with at least one failure makes tablecheck false.
			if(((List)_olist[1]).size()>0)
				tablecheck=false;
		}		
		
		outPrintln(out,"");
		if(!tablecheck)
			outPrintlnErr(out,"检测到【表内】未通过!");
		else
			outPrintlnSuc(out,"没有检测到【表内】未通过!");
		outPrintln(out,"<b>表内校验结束!</b>");
		
		outPrintln(out,"");
		outPrintln(out,"................................................................................................");
		outPrintln(out,"<b>开始执行【表间】校验</b>......");
		boolean tablescheck=true;
		// Passing null as the table asks for the cross-table checks of the whole report.
		LogicValidBO bo = new LogicValidBO(rptID, null,year, uid,"M");
		bo.setOut(out);
		Object[] olist=bo.ValidTablesService();
		if(((List)olist[1]).size()>0)
			tablescheck=false;
		
		outPrintln(out,"");
		if(!tablescheck)
			outPrintlnErr(out,"检测到【表间】未通过!");
		else
			outPrintlnSuc(out,"没有检测到【表间】!");
		outPrintln(out,"<b>表间校验结束!</b>");
		outPrintln(out,"");
		// The final state code is 1 when both passes succeed; the negative codes below name the
		// passes that failed.
		int state=0;
		
		
		
		// Both failed gives -3, only in-table -1, only cross-table -2; e.g. two failing tables
		// with clean cross-table checks give -1.
		if(!tablecheck&&!tablescheck){
			state=-3;
			outPrintlnErr(out,"检测到【表间】【表内】未通过!");
		}
		else if(!tablecheck&&tablescheck){
			state=-1;
			outPrintlnErr(out,"只检测到【表内】未通过!");
		}
		else if(tablecheck&&!tablescheck){
			state=-2;
			outPrintlnErr(out,"只检测到【表间】未通过!");
		}else{
			state=1;
			outPrintlnSuc(out,"本次汇总审核通过!");
		}
		
		// Only "HZ" stores the state code in PROOFREAD, replacing the 0 written after calculation.
		if(hztype.equals("HZ")){
			CollectBO.UpdateProofreadStateCollect(Integer.toString(state),"1",uid,rptID,year);
		}
		// The description state is computed again after the description summary and stored
		// alongside.
		if(hztype.equals("HZ")){
			DefineRptIsDoing rptstate=new DefineRptIsDoing();
			int isDesc=rptstate.isDesc(rptID,Integer.parseInt(year),uid);
			CollectBO.UpdateProofreadDescState(Integer.toString(isDesc),uid,rptID,year);
		}
		// The page ends with a script that refreshes the unit list in the left frame, and no
		// closing tags are written.
		outPrintlnRefresh(out,"");
	}
	
	
	/**
	 * 
	 * <p>
	 * Description: 获取指定单位在报表设置中的下级单位节点
	 * </p>
	 * 
	 * @param id
	 * @param rpyear
	 * @param rptid
	 * @param treesql
	 * @param bo
	 * @return
	 */
	
	public ArrayList<TreeNode> getTbSubNodes(String id,String rpyear,String rptid, String treesql,
			BaseBO bo) {
		//查出其下级子项的ID 序列...
		Collection cols=bo.output(treesql,new String[] { id,rpyear,rptid,id });
	
		
		// A null result gives an empty list; an empty but non-null result never creates the list,
		// so null is returned.
		if (cols == null)//当返回无子项时,忽略
			return new ArrayList<TreeNode>();

		Iterator<DBRow> its = cols.iterator();
		DBRow tmpRow;
		TreeNode node=null;
		ArrayList<TreeNode> tree = null;
		String pretext = "";
		while (its.hasNext()) {
			if (tree == null) {
				tree = new ArrayList<TreeNode>();
			}
			tmpRow = its.next();
			node=new TreeNode();
			// The child id is used both as the node id and as the next level's parent and owner.
			String code=tmpRow.getStringValue("ID");
			
			node.setText(tmpRow.getStringValue("TEXT"));
			node.setId(code);
			node.setFid(id);
			node.setIconCls("rs_dw_Cls");
			node.setQtip(tmpRow.getStringValue("QTIP"));
			// One query per child, binding code, year, report, code; any row marks it expandable,
			// otherwise the leaf flag is left at its default.
			Collection subUnits = bo.output(treesql, new String[] { code,rpyear,rptid,code });
			int subsize=0;
			if(subUnits!=null)
			subsize=subUnits.size();
			if(subsize>0)
				node.setLeaf(false);
			tree.add(node);
		}
		return tree;
	}
	
	//输出信息
	public static void outPrintln(PrintWriter out,String message){
		// Each line ends in <br/> and is followed by a scroll script, and the flush makes the
		// browser show progress while a long summary is still running.
		out.println(message+"<br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}
	//输出异常信息
	public static void outPrintlnErr(PrintWriter out,String message){
		// Same as outPrintln, with the text in red; the message is inserted without escaping.
		out.println("<FONT  COLOR=\"#FF0066\">"+message+"</FONT><br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}
	//输出成功信息
	public static void outPrintlnSuc(PrintWriter out,String message){
		// Same as outPrintln, with the text in green.
		out.println("<FONT  COLOR=\"#00dd00\">"+message+"</FONT>"+"<br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}
	//刷新左侧框架中的下级单位状态
	public static void outPrintlnRefresh(PrintWriter out,String message){
		// Calls showSubListStatus in the "west_iframe" frame only if that function exists there.
		out.println("<script type=\"text/javascript\">");
		out.println("if(top.getIframebyID(\"west_iframe\").showSubListStatus)");
		out.println("{");
		out.println("top.getIframebyID(\"west_iframe\").showSubListStatus();");
		out.println("}");
		out.println("</script>");
		out.flush();
	}
	//输出头部
	public static PrintWriter initOutPut(HttpServletResponse response) throws IOException{
		// The charset header is set before getWriter, because the writer's encoding is fixed when
		// it is first obtained.
		response.setHeader("Content-Type", "text/html; charset=utf-8");
		PrintWriter out=response.getWriter();
		// Writes the HTML head and opening body tag that the streamed lines from the helpers above
		// go into.
		out.println("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><title>dfdsaf</title><style type=\"text/css\">"+
				"\t.{\t\tfont-size: 12px;\t}\t.red{\t\tcolor: red;\t}"+
				"</style></head><body>");
		return out;		
	}
	//输出尾部
	public static void endOutPut(PrintWriter out)throws IOException{
		out.println("</body></html>");
	}
	//保存数据后输出尾部
	public static void endOutPutSaveBack(PrintWriter out,String str)throws IOException{
		out.println("</body></html>");
	}
	//读取完成后输出尾部
	public static void endOutPutReadBackJSON(PrintWriter out,String json)throws IOException{
		// The json text becomes the argument of parent.stopReadProssor as it is, so it must be a
		// valid JavaScript expression.
		out.println("<script type=\"text/javascript\">parent.stopReadProssor("+json+");</script></body></html>");
	}
	//校验完成后输出尾部
	public static void endOutPutCheckBackJSON(PrintWriter out,String json)throws IOException{
		// Same as the read variant, but it calls parent.stopCheckProssor.
		out.println("<script type=\"text/javascript\">parent.stopCheckProssor("+json+");</script></body></html>");
	}
	//输出信息
	public static void outPrint(PrintWriter out,String message){
		// Unlike outPrintln, this adds no scroll script and no newline.
		out.print(message+"<br/>");
		out.flush();
	}
}
