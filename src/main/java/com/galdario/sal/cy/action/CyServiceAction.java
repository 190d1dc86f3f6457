/*
 * Struts action methods behind a salary "CY" configuration screen: they cover categories, their
 * items and variables, open/close-year types, and the trees used to pick them. Each handler reads
 * request parameters and works either through CYDAO or directly through BaseBO and DataBaseFactory
 * queries. It writes a JSON-like body straight to the response writer and returns null. The tree
 * handlers build a fresh TreeConfig per call, load nodes with DefaultTreeLoad, and optionally
 * narrow them with the inherited getFilterList. Several handlers fill the inherited outString
 * template by replacing its TRUE_OR_FALSE and SHOWMSG placeholders.
 */
package com.galdario.sal.cy.action;

import com.galdario.dbutil.UUID;
import com.galdario.log.BzLogger;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.sal.cy.bean.CY;
import com.galdario.sal.cy.bean.CYApply;
import com.galdario.sal.cy.bean.CYItems;
import com.galdario.sal.cy.bean.CYTabModel;
import com.galdario.sal.cy.model.CYDAO;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeConfig;
import com.galdario.tree.TreeLoadInterface;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.query.Query;
import com.altedor.util.WebParamUtil;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Declares no fields, so every handler builds its own DAO, BO or tree loader per request and
 * nothing is shared between calls except what BaseServiceAction provides.
 */
public class CyServiceAction extends BaseServiceAction{
	
	/***
	 * 打开公式编辑器
	 */
	public ActionForward cy_f_open(ActionMapping mapping,ActionForm form,
								   HttpServletRequest request, HttpServletResponse response) throws Exception {	
		// Loads one BK_SAL_CY_ITEMS row keyed by cy_item_code and returns it to the formula
		// editor.
		String cy_item_code=WebParamUtil.getChParameter(request, "cy_item_code");
		
		DBRow dr=new DBRow();
		dr.add(new DataField("BK_SAL_CY_ITEMS","CY_ITEM_CODE","string",true,true,cy_item_code));
		DBRow r_row=BaseBO.getInstance().getByIdentify("BK_SAL_CY_ITEMS", dr);
		
		PrintWriter out = response.getWriter();				
		// The body is exactly what DBRow.toString yields; no success wrapper is added here, unlike
		// the other handlers.
		out.println(r_row.toString());
		out.flush();		
		return null;		
	}
	
	/***
	 * 打开体系配置，setting_store 经 URL 编码后返回
	 */
	public ActionForward cy_open(ActionMapping mapping,ActionForm form,
								 HttpServletRequest request, HttpServletResponse response) throws Exception {	
		CYDAO cydao=new CYDAO();
		String cat_code=WebParamUtil.getChParameter(request, "cat_code");
		// The category is looked up by cat_code. Its apply part can be null, and every
		// apply-derived field below then falls back to an empty string.
		CY cy=cydao.loadCyConfig(cat_code);
		CYApply cyapply=cy.getApply();
	
		// With no apply part or no stored setting, the store defaults to the text of an empty JSON
		// array before encoding.
		String filter_store=cyapply==null?null:cyapply.getSetting_store();
		String s="[]";
		
		try {
			if(filter_store==null){
				filter_store="[]";
			}
			// URLEncoder turns spaces into '+' and real plus signs into %2B, so replacing '+'
			// afterwards only restores spaces. For example "[{a b}]" becomes "%5B%7Ba+b%7D%5D" and
			// then "%5B%7Ba b%7D%5D".
			s=URLEncoder.encode(filter_store,"UTF-8");
			
			if(s!=null){
				s=s.replaceAll("\\+", " ");
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		PrintWriter out = response.getWriter();
		// The body is a JavaScript object literal with unquoted keys rather than strict JSON.
		// String values go through JSONUtils.quote.
		out.print("{success:");
		out.print(true);
		out.print(",cat_code:");
		out.print(JSONUtils.quote(cy.getCat_code()));
		
		out.print(",cat_name:");
		out.print(JSONUtils.quote(cy.getCat_name()));
		out.print(",cat_scope:");
		out.print(JSONUtils.quote(cy.getCat_scope()));
		
		out.print(",cy_code:");
		out.print(JSONUtils.quote(cy.getCy_code()));
		out.print(",cy_name:");
		// The type name comes from the attached cy type and is empty when no type is attached.
		out.print(JSONUtils.quote(cy.getCytype()==null?"":cy.getCytype().getCy_name()));
		
		out.print(",op_un_id:");
		out.print(JSONUtils.quote(cyapply==null||cyapply.getOp_un_id()==null?"":cyapply.getOp_un_id()));
		out.print(",sql:");
		out.print(JSONUtils.quote(cyapply==null?"":cyapply.getNlsql()));
		out.print(",sqltext:");
		out.print(JSONUtils.quote(cyapply==null?"":cyapply.getSqltext()));
		out.print(",formula:");
		out.print(JSONUtils.quote(cyapply==null?"":cyapply.getFormula()));
		
		out.print(",setting_store:");
		// setting_store is wrapped in single quotes rather than quoted. The encoded text contains
		// no single quote because URLEncoder percent-encodes it.
		out.print("'");
		out.print(s);
		out.print("'");
		out.print("}");
		
		out.flush();	
		return null;		
	}
	
	/***
	 * 保存cy
	 */
	public ActionForward cy_save(ActionMapping mapping,ActionForm form,
								 HttpServletRequest request, HttpServletResponse response) throws Exception {	
		String cat_code=WebParamUtil.getChParameter(request, "cat_code");
		
		//第一次，构建UUID
		if(cat_code==null||cat_code.equals("")){
			// A blank cat_code marks a new category. A random UUID becomes its key and is echoed
			// in the response so the client can keep editing the same record.
			cat_code=UUID.randomUUID().toString();
		}
		
		//分体系
		String cat_scope=WebParamUtil.getChParameter(request, "cat_scope");
		//体系名称
		String cat_name=WebParamUtil.getChParameter(request, "cat_name");
		//开闭年体系，序号，唯一标识符
		String cy_code=WebParamUtil.getChParameter(request, "cy_code");
		//nlsql
		String nlsql=WebParamUtil.getChParameter(request, "nlsql");
		//sqltext
		String sqltext=WebParamUtil.getChParameter(request, "sqltext");
		//formula
		String formula=WebParamUtil.getChParameter(request, "formula");
		//formula的存储结构setting_store
		String setting_store=WebParamUtil.getChParameter(request, "setting_store");
		
		CYDAO cydao=new CYDAO();
		
		CY cy=new CY();
		cy.setCat_code(cat_code);
		cy.setCat_name(cat_name);
		cy.setCat_scope(cat_scope);
		cy.setCy_code(cy_code);
		
		CYApply apply=new CYApply();
		// The apply record shares the category's cat_code, including a freshly generated one.
		apply.setCat_code(cy.getCat_code());
		apply.setFormula(formula);
		apply.setNlsql(nlsql);
		apply.setSetting_store(setting_store);
		apply.setSqltext(sqltext);
		
		cy.setApply(apply);
		
		PrintWriter out = response.getWriter();
		boolean bok=true;
		
		request.getSession();
		
		// Only saveCy decides the reported success. synchronTabInfo runs after it whatever it
		// returned, and its outcome is not reported.
		bok=cydao.saveCy(cy);
		cydao.synchronTabInfo(cy);
		
		out.print("{success:");
		out.print(bok);
		
		out.print(",cat_code:");
		// The client learns the generated key from this field on a first save.
		out.print(JSONUtils.quote(cat_code));
		out.print("}");
		
		out.flush();	
		return null;		
	}
	
	/** Handles the tree data service request.
	 * 
	 * @param mapping the mapping file
	 * @param form
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ActionForward TreeDataService(ActionMapping mapping,ActionForm form,
										 HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		
		String node = request.getParameter("node");
		// A missing or blank node falls back to the root id, so the first tree request needs no
		// parameter.
		if(StringUtils.isBlank(node)) node = "BK_ROOT";
		String treeconfig = request.getParameter("treeconfig");
		String RegExp=request.getParameter("RegExp");
		String Sync=request.getParameter("Sync");
		String tm=request.getParameter("tm");
		
		TreeConfig config=new TreeConfig();
		config.setCode("CAT_CODE");
		config.setIndexcode("ORDERID");
		config.setParentcode(null);
		config.setRootNodeId("BK_ROOT");
		config.setTablecode("BK_SAL_CY");
		// The SQL compares the literal 'BK_ROOT' with the bound value instead of a parent column.
		// When the loader binds the requested node there, only the root returns rows, giving a
		// one-level list of BK_SAL_CY categories ordered by ORDERID.
		config.setTreesql("select t.cat_name text,t.cat_code id,'bjB_Cls' iconCls,t.cat_scope qtip from BK_SAL_CY t where 'BK_ROOT'=?  order by t.ORDERID asc");
		config.setBznodesql("");
		
		TreeLoadInterface treeload = new DefaultTreeLoad(config);
		treeload.setRequest(request);
		List list = null;
		// With a non-empty RegExp, all children are loaded and the inherited getFilterList copies
		// matches into nrlist. The original list is then refilled in place with those matches.
		// size is passed by value, so it is only a starting count for the filter.
		if (RegExp!=null&&!"".equalsIgnoreCase(RegExp)) {
			long size=0;
			List nrlist=new ArrayList();
			list = treeload.getSubNodes(node);
			getFilterList(RegExp,list,nrlist,size);
			list.clear();
			list.addAll(nrlist);
		} else if (Sync!=null&&Sync.equals("true")) {
			// Sync must be exactly "true" to use the synchronous loader; any other value falls
			// through to the plain load.
			list = treeload.getSyncSubNodes(node);
		} else {			
			list = treeload.getSubNodes(node);
		}
		PrintWriter out = httpServletResponse.getWriter();
		out.println(treeload.toJsonString(list));
		out.flush();

		return null;

	}
	
	public ActionForward StandSelForFService(ActionMapping mapping,ActionForm form,
										     HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		
		// Unlike TreeDataService, node is not defaulted here, so the caller must send it.
		String node = request.getParameter("node");
		String treeconfig = request.getParameter("treeconfig");
		String RegExp=request.getParameter("RegExp");
		String Sync=request.getParameter("Sync");
		String tm=request.getParameter("tm");
		
		TreeConfig config=new TreeConfig();
		config.setCode("STD_CODE");
		config.setIndexcode("SOERDER");
		config.setParentcode(null);
		config.setRootNodeId("BK_ROOT");
		config.setTablecode("BK_SAL_STD");
		// Rows are ordered by std_name in the SQL, independent of the SOERDER index column set on
		// the config.
		config.setTreesql("select t.STD_NAME text,t.STD_CODE id,'stand_Cls' iconCls,t.STD_INDEX qtip from BK_SAL_STD t where 'BK_ROOT'=?  order by std_name asc");
		
		config.setBznodesql("");
		
		TreeLoadInterface treeload = new DefaultTreeLoad(config);
		treeload.setRequest(request);
		List list = null;
		if (RegExp!=null&&!"".equalsIgnoreCase(RegExp)) {
			long size=0;
			List nrlist=new ArrayList();
			list = treeload.getSubNodes(node);
			getFilterList(RegExp,list,nrlist,size);
			list.clear();
			list.addAll(nrlist);
		} else if (Sync!=null&&Sync.equals("true")) {
			list = treeload.getSyncSubNodes(node);
		} else {			
			list = treeload.getSubNodes(node);
		}
		PrintWriter out = httpServletResponse.getWriter();
		out.println(treeload.toJsonString(list));
		out.flush();

		return null;

	}
	
	/***
	 * 体系项、变量树
	 */
	public ActionForward ItemOrValsSelForFService(ActionMapping mapping,ActionForm form,
											 	  HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		 String node = request.getParameter("node");
		 String treeconfig = request.getParameter("treeconfig");
		 String RegExp=request.getParameter("RegExp");
		 String Sync=request.getParameter("Sync");
		 String tm=request.getParameter("tm");
		 
		 TreeConfig config=new TreeConfig();
		 config.setCode("CY_ITEM_CODE");
		 config.setIndexcode("CY_SORDER");
		 config.setParentcode("CAT_CODE");
		 // The requested node becomes the root, and the SQL filters on cat_code=?, so node is
		 // expected to be a category code whose items and variables are listed.
		 config.setRootNodeId(node);
		 config.setTablecode("BK_SAL_CY_ITEMS");
		 // Items joined to TARGETMENT_MANAGE show "fcode.code" as the tip. Variables get an empty
		 // tip and sorder+100, so they sort after items whose order stays below 100: item order 5
		 // stays 5, variable order 3 becomes 103. UNION also drops rows that are identical in
		 // every column.
		 config.setTreesql("select * from ( select t.cy_item_name text,t.cy_item_code id,'item_Cls' iconCls,"
		 			+"CONCAT(t1.fcode,'.',t.code) qtip," 
		 			+"t.cat_code,t.CY_SORDER sorder  "
		 			+"from bk_sal_cy_items t,TARGETMENT_MANAGE t1  "	
		 			+"where t.fcode=t1.fcode and t.code=t1.code "
		 			+"union  "
		 			+"select t.VAR_NAME text,t.VAR_CODE id,'var_Cls' iconCls,'' qtip,t.cat_code,(t.SORDER+100) sorder from bk_sal_cy_items_var t "
		 			+") ta "
		 			+" where  ta.cat_code=? order by ta.sorder asc");
		 
		 config.setBznodesql("");
		 
		 TreeLoadInterface treeload = new DefaultTreeLoad(config);
		 treeload.setRequest(request);
		 List list = null;
		 if (RegExp!=null&&!"".equalsIgnoreCase(RegExp)) {
				long size=0;
				List nrlist=new ArrayList();
				list = treeload.getSubNodes(node);
				getFilterList(RegExp,list,nrlist,size);
				list.clear();
				list.addAll(nrlist);
			} else if (Sync!=null&&Sync.equals("true")) {
				list = treeload.getSyncSubNodes(node);
			} else {			
				list = treeload.getSubNodes(node);
			}
			PrintWriter out = httpServletResponse.getWriter();
			out.println(treeload.toJsonString(list));
			out.flush();
		 
		 return null;
	}
	
	/***
	 * 体系项树
	 */
	public ActionForward ItemSelForFService(ActionMapping mapping,ActionForm form,
											HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		 String node = request.getParameter("node");
		 String treeconfig = request.getParameter("treeconfig");
		 String RegExp=request.getParameter("RegExp");
		 String Sync=request.getParameter("Sync");
		 String tm=request.getParameter("tm");
		 
		 TreeConfig config=new TreeConfig();
		 config.setCode("CY_ITEM_CODE");
		 config.setIndexcode("CY_SORDER");
		 config.setParentcode("CAT_CODE");
		 config.setRootNodeId(node);
		 config.setTablecode("BK_SAL_CY_ITEMS");
		 // This variant lists items only, with the item type as the tip and the variable icon
		 // class.
		 config.setTreesql("select t.cy_item_name text,t.cy_item_code id,'var_Cls' iconCls,t.cy_item_type qtip from BK_SAL_CY_ITEMS t where cat_code=?  order by t.CY_SORDER asc");
		 config.setBznodesql("");
		 
	
		 TreeLoadInterface treeload = new DefaultTreeLoad(config);
		 treeload.setRequest(request);
		 List list = null;
		 if (RegExp!=null&&!"".equalsIgnoreCase(RegExp)) {
				long size=0;
				List nrlist=new ArrayList();
				list = treeload.getSubNodes(node);
				getFilterList(RegExp,list,nrlist,size);
				list.clear();
				list.addAll(nrlist);
			} else if (Sync!=null&&Sync.equals("true")) {
				list = treeload.getSyncSubNodes(node);
			} else {			
				list = treeload.getSubNodes(node);
			}
			PrintWriter out = httpServletResponse.getWriter();
			out.println(treeload.toJsonString(list));
			out.flush();
		 
		 return null;
	}
	
	/***
	 * 开闭年体系
	 */
	public ActionForward CyTypeTreeService(ActionMapping mapping,ActionForm form,
								 		   HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {		
		 // The node parameter is ignored; this tree always loads from the root.
		 String node = "BK_ROOT";
		 String treeconfig = request.getParameter("treeconfig");
		 String RegExp=request.getParameter("RegExp");
		 String Sync=request.getParameter("Sync");
		 String tm=request.getParameter("tm");
		 
		 TreeConfig config=new TreeConfig();
		 config.setCode("CY_CODE");
		 config.setIndexcode("CY_NAME");
		 config.setParentcode(null);
		 config.setRootNodeId("BK_ROOT");
		 config.setTablecode("BK_SAL_CY_TYPE");
		 // Types are listed flat and ordered by name, matching the CY_NAME index column set above.
		 config.setTreesql("select t.CY_NAME text,t.CY_CODE id,'bjB_Cls' iconCls,t.CY_UNIT qtip from BK_SAL_CY_TYPE t where 'BK_ROOT'=?  order by t.CY_NAME asc");
		 config.setBznodesql("");
		 
		 TreeLoadInterface treeload = new DefaultTreeLoad(config);
		 treeload.setRequest(request);
		 List list = null;
		 if (RegExp!=null&&!"".equalsIgnoreCase(RegExp)) {
				long size=0;
				List nrlist=new ArrayList();
				list = treeload.getSubNodes(node);
				getFilterList(RegExp,list,nrlist,size);
				list.clear();
				list.addAll(nrlist);
			} else if (Sync!=null&&Sync.equals("true")) {
				list = treeload.getSyncSubNodes(node);
			} else {			
				list = treeload.getSubNodes(node);
			}
			PrintWriter out = httpServletResponse.getWriter();
			out.println(treeload.toJsonString(list));
			out.flush();

		return null;

	}

	/** Moves a node.
	 * 
	 * @param mapping the mapping file
	 * @param form
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ActionForward MoveNodeService(ActionMapping mapping,ActionForm form,
										 HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {	
		
		String index = request.getParameter("index");
		String treeconfig = request.getParameter("treeconfig");
		String newParentId = request.getParameter("newParentId");
		String oldParentId = request.getParameter("oldParentId");
		String nodeId = request.getParameter("nodeId");
		
		//实现树配置
		TreeConfig config=new TreeConfig();	
		// The config is fixed: ORDERID is the index column and there is no parent column. Only the
		// branches for indexcode present and parentcode null can run below.
		config.setCode("CAT_CODE");
		config.setIndexcode("ORDERID");
		config.setParentcode(null);
		config.setRootNodeId("BK_ROOT");
		config.setTablecode("BK_SAL_CY");
		config.setTreesql("select t.cat_name text,t.cat_code id,'bjB_Cls' iconCls,t.cat_scope qtip from BK_SAL_CY t where 'BK_ROOT'=?  order by t.ORDERID asc");
		config.setBznodesql("");
				 
		BaseBO bo = new BaseBO();
		Query query = new Query();
		Query query_1 = null;
		Query query_2 = null;
		// A missing or non-numeric index makes parseInt throw before any query is built or run.
		int i_index = Integer.parseInt(index)+1;
		String s_index = Integer.toString(Integer.parseInt(index));
		if (config.getIndexcode() != null) {
			// The placeholder words in the SQL templates are replaced by the configured column and
			// table names. Here this reads the node's current ORDERID, which getSize returns as
			// pos.
			String sizesql = "select t.indexcode count from tablecode t where t.selfcode=?";
			sizesql = sizesql.replaceAll("indexcode", config.getIndexcode());
			sizesql = sizesql.replaceAll("selfcode", config.getCode());
			sizesql = sizesql.replaceAll("tablecode", config.getTablecode());
			long pos = bo.getSize(sizesql, new String[]{nodeId});
			
			String Sql_1 = "";
			if (config.getParentcode() == null) {
				// The first update closes the gap at the old position. Every other row with an
				// order at or above pos moves up by one.
				Sql_1 = "update tablecode set indexcode=indexcode-1 where selfcode!=? and indexcode>=?";
			} else {
				Sql_1 = "update tablecode set indexcode=indexcode-1 where parentcode=? and selfcode!=? and indexcode>=?";
				Sql_1 = Sql_1.replaceAll("parentcode", config.getParentcode());
			}
									
			Sql_1 = Sql_1.replaceAll("indexcode",config.getIndexcode());
			Sql_1 = Sql_1.replaceAll("selfcode", config.getCode());
			Sql_1 = Sql_1.replaceAll("tablecode", config.getTablecode());
			query_1 = new Query();
			query_1.setQueryText(Sql_1);
			if (config.getParentcode() == null) {
				query_1.setValues(new String[] {nodeId,Long.toString(pos)});
			} else {
				query_1.setValues(new String[] {oldParentId,nodeId,Long.toString(pos)});
			}
			
			
			String Sql_2 = "";
			// The same-parent test uses endsWith, which holds when both ids are equal. When moving
			// down (index+1 > pos), rows at or above index are shifted back down; otherwise only
			// rows strictly above index are shifted.
			if (oldParentId.endsWith(newParentId) && i_index > pos) {				
				if (config.getParentcode() == null) {
					Sql_2 = "update tablecode set indexcode=indexcode+1 where  selfcode!=? and indexcode>=?";
				} else {
					Sql_2 = "update tablecode set indexcode=indexcode+1 where parentcode=? and selfcode!=? and indexcode>=?";
				}
			} else {
				if (config.getParentcode() == null) {
					Sql_2 = "update tablecode set indexcode=indexcode+1 where selfcode!=? and indexcode>?";
				} else {
					Sql_2 = "update tablecode set indexcode=indexcode+1 where parentcode=? and selfcode!=? and indexcode>?";
				}
			}
			// Example moving down with orders 1..5: pos 2, index 3. After the first update the
			// others are 1,2,3,4. The second update lifts those >=3, giving 1,2,4,5, and the node
			// keeps s_index 3. Moving up: pos 4, index 1. The others become 1,2,3,4, then those >1
			// shift to 1,3,4,5, and the node takes index+1 = 2.
			if (oldParentId.endsWith(newParentId) && i_index < pos) {
				s_index = Integer.toString(Integer.parseInt(index) + 1);
			} else if (!oldParentId.endsWith(newParentId)) {
				s_index = Integer.toString(Integer.parseInt(index)+1);
			}
			Sql_2 = Sql_2.replaceAll("indexcode",config.getIndexcode());
			if (config.getParentcode() != null) {
				Sql_2 = Sql_2.replaceAll("parentcode", config.getParentcode());
			}
			Sql_2 = Sql_2.replaceAll("selfcode", config.getCode());
			Sql_2 = Sql_2.replaceAll("tablecode", config.getTablecode());
			query_2 = new Query();
			query_2.setQueryText(Sql_2);
			if (config.getParentcode() == null) {
				query_2.setValues(new String[] {nodeId,index});
			} else {
				query_2.setValues(new String[] {newParentId,nodeId,index});
			}
						
		}
		// The final statement writes the node's own new order, and also its new parent when a
		// parent column is configured.
		String Sql = "";
		if(config.getIndexcode() != null) {
			if (config.getParentcode() == null) {
				Sql = "update tablecode set indexcode=? where selfcode=?";
			} else {
				Sql = "update tablecode set indexcode=?,parentcode=? where selfcode=?";
			}
		} else if(config.getParentcode() != null) {
				Sql = "update tablecode set parentcode=? where selfcode=?";
		}
		if(config.getIndexcode() != null) {
			Sql=Sql.replaceAll("indexcode", config.getIndexcode());
		}
		if(config.getParentcode() != null) {
			Sql=Sql.replaceAll("parentcode", config.getParentcode());
		}
		Sql=Sql.replaceAll("selfcode", config.getCode());
		Sql=Sql.replaceAll("tablecode", config.getTablecode());
		query.setQueryText(Sql);
			if(config.getIndexcode() != null) {
				if(config.getParentcode() == null) {
					query.setValues(new String[] {s_index,nodeId});
				} else  {
					query.setValues(new String[] {s_index,newParentId,nodeId});
				}
			} else {
				if (config.getParentcode() == null) {
					query.setValues(new String[] {nodeId});
				} else {
					query.setValues(new String[] {newParentId,nodeId});
				}
			}
		boolean rok=false;
		if(config.getIndexcode() != null) {
			DataBaseFactory db = bo.getDatabase();
			// The three queries are passed in order: close the old gap, open the new slot, then
			// place the node. Reordering them would shift the node's neighbours against the wrong
			// positions.
			rok = db.executeQuery(new Query[]{query_1,query_2,query});
		} else {
			DataBaseFactory db =bo.getDatabase();
			rok = db.executeQuery(new Query[]{query});
		}
			
		// The log entry records the method parameter and the treeconfig parameter sent by the
		// client.
		BzLogger.info(request,"Node."+request.getParameter("method"),"移动节点，该树为"+treeconfig);
				
		PrintWriter out = httpServletResponse.getWriter();
		
		// The inherited template gets a true/false flag and a readable move message.
		out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(rok)).replaceAll("SHOWMSG",rok?"Move Successful":"Move Failed"));
		out.flush();
					
		return null;

	}
	
	/***
	 * 删除体系
	 */
	public ActionForward deleteCyService(ActionMapping mapping,ActionForm form,
								    	 HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {									
		 // The tree's nodeId is the category code handed to removeCy.
		 String cat_code=request.getParameter("nodeId");
		 CYDAO dao=new CYDAO();
		 boolean rok=dao.removeCy(cat_code);
		 PrintWriter out = httpServletResponse.getWriter();
		 out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(rok)).replaceAll("SHOWMSG",rok?"ReMove Successful":"ReMove Failed"));
		 out.flush();
									
		 return null;		 
	 }
	
	/***
	 * 删除体系项
	 */
	public ActionForward ItemCancelService(ActionMapping mapping,ActionForm form,
								    	   HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		String keyvalue = WebParamUtil.getChParameter(request,"keyvalue");
		CYDAO cydao=new CYDAO();
		// keyvalue is passed to deleteCyItems unparsed; its format is whatever that DAO method
		// expects.
		boolean rok=cydao.deleteCyItems(keyvalue);
		 
		 PrintWriter out = httpServletResponse.getWriter();
		 out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(rok)).replaceAll("SHOWMSG",rok?"ReMove Successful":"ReMove Failed"));
		 out.flush();
									
		 return null;
	}
	
	/***
	 * 删除这个开闭年体系
	 */
	public ActionForward TypeDeleteService(ActionMapping mapping,ActionForm form,
								    	   HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		String keyvalue = WebParamUtil.getChParameter(request,"keyvalue");
		BaseBO basebo=new BaseBO();
		// keyvalue must be a JSON array of objects, each carrying a CY_CODE.
		JSONArray json=JSONArray.fromObject(keyvalue);
		
		boolean rok=false;
		//删除开闭年体系值sql
		String del_cy_val_sql="delete from BK_SAL_CY_TYPE_VAL where CY_CODE=?";
		//删除开闭年体系sql
		String del_cy_sql="delete from BK_SAL_CY_TYPE where CY_CODE=?";
		
		for(int k=0;k<json.size();k++){
			JSONObject cyTypeJo=(JSONObject)json.get(k);
			// An object without CY_CODE makes toString throw, and the response is never written.
			String cy_code=cyTypeJo.get("CY_CODE").toString();
			
			Object[] cond=new String[1];
			cond[0]=cy_code;
			
			//先删除开闭体系值
			rok=BaseBO.getInstance().getDatabase().executeQuery(new Query(del_cy_val_sql,cond));
			if(rok){
				//再删除开闭体系
				rok=BaseBO.getInstance().getDatabase().executeQuery(new Query(del_cy_sql,cond));
			}
		}
		 
		 PrintWriter out = httpServletResponse.getWriter();
		 // rok is overwritten on each pass, so the reported result is that of the last element. An
		 // empty array reports failure. The message text is a key string rather than a sentence.
		 out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(rok)).replaceAll("SHOWMSG",rok?"Msg.common.success":"Msg.common.failure"));
		 out.flush();
									
		 return null;
	}
	
	/** Handles the specific item index service request. 多选
	 * 
	 */
	public ActionForward getItemsIndexMulti(ActionMapping mapping,ActionForm form,
								 		    HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		String cat_code=request.getParameter("cat_code");
								
		PrintWriter out = httpServletResponse.getWriter();
		// Without a category there is nothing to exclude against, so an empty data list is
		// returned at once.
		if(StringUtils.isBlank(cat_code)){
			out.println("{'data':[]}");
			out.flush();
			
			return null;
		}		
		
		//根据条件，产生 代码.代码 如29.7 还有单位
		String node = request.getParameter("node");
		if(StringUtils.isBlank(node)) {
			// A blank node aborts with an exception whose message is the node value itself.
			throw new RuntimeException(node);
		}
				
		BaseBO bo = new BaseBO();
		List Params = new ArrayList();
		Params.add(node);//父节点
		Params.add(cat_code);//体系	
			
		// The query lists valid, non-hidden indicators under the parent fcode as "fcode.code"
		// codes, leaving out those already added as items of this category. Params must stay in
		// the order node then cat_code to match the two placeholders.
		String sql="select CONCAT(fcode,'.',code) code,name name from TARGETMENT_MANAGE where fcode=? and isvali='true' and " 
					 + " formtype!='HIDDEN' and CONCAT(fcode,'.',code) not in (select CONCAT(t1.fcode,'.',t1.code) code from  BK_SAL_CY_ITEMS t1 where t1.cat_code=?) order by orderid asc";
						
		Collection co = bo.output(sql, Params.toArray());			
		out.println("{'data':" + bo.outJsonString(co) + "}");
		out.flush();
		return null;
	}
	
	/** Handles the selected item index service request; always returns an empty list.
	 * 
	 */
	public ActionForward getItemsIndexSelected(ActionMapping mapping,ActionForm form,
								 		    HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		PrintWriter out = httpServletResponse.getWriter();
		out.println("{'data':[]}");
		out.flush();
				
		return null;
	}
	
	/***
	 * 体系项变量编辑
	 */
	public ActionForward cy_item_var_fm_save(ActionMapping mapping,ActionForm form,
								 		     HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		String cat_code = WebParamUtil.getChParameter(request,"CAT_CODE");
		String var_code = WebParamUtil.getChParameter(request,"VAR_CODE");
		String var_formula = WebParamUtil.getChParameter(request,"VAR_FORMULA");
		String var_f_show = WebParamUtil.getChParameter(request,"VAR_F_SHOW");
		
		String tbname="BK_SAL_CY_ITEMS_VAR";
		
		
		PrintWriter out=httpServletResponse.getWriter();
		
		// A one-row TableData for BK_SAL_CY_ITEMS_VAR is built and passed to update. CAT_CODE and
		// VAR_CODE carry the flag pair true,true, while the formula fields use true,false.
		TableData td=new TableData(tbname);
		DBRow row=new DBRow();
		row.add(new DataField(tbname,"CAT_CODE","string", true, true, cat_code));
		//主键
		row.add(new DataField(tbname,"VAR_CODE","string", true, true, var_code));
		row.add(new DataField(tbname,"VAR_FORMULA","string", true, false, var_formula));	
		row.add(new DataField(tbname,"VAR_F_SHOW","string", true, false, var_f_show));	
		td.addRow(row);
		boolean bok=false;
		// The returned flag from update is the only success signal sent back.
		bok=BaseBO.getInstance().getDatabase().update(td);
		out.print("{success:");
		out.print(bok);
		out.print("}");
		out.flush();
								
		return null;
	}
	
	/***
	 * 体系项编辑
	 */
	public ActionForward cy_item_f_fm_save(ActionMapping mapping,ActionForm form,
								 		   HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		String cat_code = WebParamUtil.getChParameter(request,"CAT_CODE");
		String f_code = WebParamUtil.getChParameter(request,"F_CODE");
		String f_formula = WebParamUtil.getChParameter(request,"F_FORMULA");
		String f_f_show = WebParamUtil.getChParameter(request,"F_F_SHOW");
		
		String tbname="BK_SAL_CY_F";
		PrintWriter out = httpServletResponse.getWriter();
		
		// This mirrors cy_item_var_fm_save for BK_SAL_CY_F, with F_CODE in place of VAR_CODE.
		TableData td=new TableData(tbname);
		DBRow row=new DBRow();
		row.add(new DataField(tbname,"CAT_CODE","string", true, true, cat_code));
		//主键
		row.add(new DataField(tbname,"F_CODE","string", true, true, f_code));
		row.add(new DataField(tbname,"F_FORMULA","string", true, false, f_formula));	
		row.add(new DataField(tbname,"F_F_SHOW","string", true, false, f_f_show));	
		td.addRow(row);
		boolean bok=false;
		bok=BaseBO.getInstance().getDatabase().update(td);
		out.print("{success:");
		out.print(bok);
		out.print("}");
		out.flush();
								
		return null;
	}
	
	/***
	 * 体系项保存
	 */
	public ActionForward cy_item_f_save(ActionMapping mapping,ActionForm form,
								 		HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		String cat_code = WebParamUtil.getChParameter(request,"cat_code");
		String cy_item_code = WebParamUtil.getChParameter(request,"cy_item_code");
		String cy_item_type = WebParamUtil.getChParameter(request,"cy_item_type");
		
		CYItems item=new CYItems();
		item.setCy_item_code(cy_item_code);
		item.setCy_item_type(cy_item_type);
		item.setCat_code(cat_code);
		
		
		// Only the exact type "SUM" stores formula as the accumulation formula together with
		// cy_acc_type. Any other type, including a missing one, stores it as the import formula.
		if("SUM".equals(cy_item_type)){
			String cy_acc_type = WebParamUtil.getChParameter(request,"cy_acc_type");
			String formula = WebParamUtil.getChParameter(request,"formula");
			
			item.setCy_acc_type(cy_acc_type);
			item.setCy_acc_formula(formula);
		}else{
			String formula = WebParamUtil.getChParameter(request,"formula");
			item.setCy_imp_formula(formula);
		}
		
		CYDAO cydao=new CYDAO();
		PrintWriter out = httpServletResponse.getWriter();
		boolean bok=true;
		
		request.getSession();
		// The DAO result becomes the success flag; bok's initial true is always replaced.
		bok=cydao.savecCyItemF(item);
		
		out.print("{success:");
		out.print(bok);
		
		out.print("}");
		out.flush();	
		return null;		
	}
	
	/***
	 * 体系项增加
	 * 参数selectindex为逗号分隔的 fcode.code
	 */
	public ActionForward cy_items_save(ActionMapping mapping,ActionForm form,
								HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		//体系标识，唯一识别号
		String cat_code=request.getParameter("cat_code");
		//界面选中的体系项  fcode.code
		String selectindex = WebParamUtil.getChParameter(request,"selectindex");
		PrintWriter out = httpServletResponse.getWriter();
		// A blank cat_code returns an empty data list rather than the success object the normal
		// path writes.
		if(StringUtils.isBlank(cat_code)){
			out.println("{'data':[]}");
			out.flush();
			
			return null;
		}
		
		//有效的需要增加的项
		String[] item_cols=selectindex.split(",");
		
		ArrayList<CYItems> subcols=new ArrayList<CYItems>();
		
		BaseBO bo = new BaseBO();
		List Params = new ArrayList();
		Params.add(cat_code);
		
		//当前体系项的最大序号
		String sql = "select max(t.cy_sorder) count from  bk_sal_cy_items t where t.cat_code=?";		
		// Numbering continues from the category's largest existing cy_sorder, as returned by
		// getSize.
		long i=bo.getSize(sql,Params.toArray());
		
		
		//系统指标
		Hashtable sysh=CYTabModel.getH();
		CYDAO cydao=new CYDAO();
		
		Hashtable h=new Hashtable();
		
		for(String cols:item_cols){
			String[] col=cols.split("\\.");
			String fcode=col[0];
			String code=col[1];
			
			if(sysh.get(fcode+"."+code)!=null){
				//不再重复添加
				continue;
			}
			
			// The counter rises before the duplicate check, so repeats within one request leave
			// gaps. With a maximum of 4 and "29.7,29.7,29.8", the first 29.7 gets 5, the repeat
			// takes 6 and is skipped, and 29.8 gets 7.
			i++;
			
			//过滤重复的
			if(h.get(fcode+"_"+code)!=null){
				continue;
			}
			
			CYItems hcol=new CYItems();
			hcol.setCat_code(cat_code);
			hcol.setFcode(fcode);
			hcol.setCode(code);
			hcol.setCy_sorder((int)i);
			//导入类型
			hcol.setCy_item_type("IMP");
			hcol.setCy_valid("1");
			
			//指标名称
			hcol.setCy_item_name(NrpUtils.getIndexName(cols));
			
			subcols.add(hcol);
			h.put(fcode+"_"+code,hcol);
		}
		
		h.clear();
		
		boolean bok=true;
		
		request.getSession();
		// When every entry was skipped, nothing is saved and success is still reported as true.
		if(subcols.size()>0){
			bok=cydao.savecCyItems(subcols);
		}
		
		out.print("{success:");
		out.print(bok);
		out.print(",cat_code:");
		out.print(JSONUtils.quote(cat_code));
		out.print("}");
		out.flush();	
		return null;
	}
}
