/*
 * Reads rows from TARGET_MANAGE for a requested node code and writes them to the response as
 * toJsonString text. Each handler picks a SQL query by node code and stores it on a fresh
 * DefaultTreeLoad with root id BK_ROOT. It then loads the rows with the node bound twice and
 * serialises them. getTargetForNrp and getTargetIndex first look up the code in the store reached
 * through TargetIndexInstance.getInstance(), and on a miss they store what they built there, so
 * later calls for that code return the stored text. getTargetIndexForExcelToDb also attaches the
 * request and loads through getAllNodesForExcelToDb with INDEX_PRI.
 */
package com.galdario.tree.action;

import com.galdario.nrp.util.TargetIndexInstance;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeConfig;
import com.altedor.base.BaseServiceAction;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TreeDataServiceAction extends BaseServiceAction

{
	/**
	 * Always serves the RS_A01 tree whatever the request holds; its query is identical to the one
	 * getTargetIndex builds for RS_A01.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward getTargetForNrp(ActionMapping mapping, ActionForm form, HttpServletRequest rq,
			HttpServletResponse rsp) throws Exception
	{

		// The node is fixed, so this shares the "RS_A01" cache entry with getTargetIndex;
		// whichever of them fills it first decides what the other returns.
		String snode = "RS_A01";

		DefaultTreeLoad treeload = new DefaultTreeLoad();

		PrintWriter out = rsp.getWriter();
		// A stored string is written with print, without the line separator that println adds on
		// the build path.
		String o = TargetIndexInstance.getInstance().getTargetIndex(snode);
		if (o != null)
		{
			out.print(o);
			out.flush();
			return null;
		}
		else
		{
			// The query keeps rows whose CODE or FCODE is the node, plus the RS_B01, RS_M01,
			// RS_K01 and RS_G01 rows and their direct children, plus the RS_UNMK_M and RS_UNMK
			// rows, all limited to isvali = 'true'. For example, a type 2 row with CODE RS_B01
			// gets qtip "RS_B01@2" and iconCls taget_folder_notdel; because false rows are
			// filtered out, the _del icons never appear.
			System.currentTimeMillis();
			//指标
			treeload.treesql = "select t.name text,t.CODE id," + "t.FCODE fid,CONCAT(t.CODE,'@',t.type)  qtip," + "(case when t.type = 2 and t.isvali = 'false' then 'taget_folder_del' when t.type = 2 and t.isvali = 'true' then 'taget_folder_notdel' when t.type = 1 and t.isvali = 'false' then 'taget_leaf_del' when t.type = 1 and t.isvali = 'true' then 'taget_leaf_notdel' else 'folder' end) iconCls " + " from TARGET_MANAGE t " + " where ((t.CODE=? or t.FCODE=?) " + "or (t.CODE='RS_B01' or t.FCODE='RS_B01') "
			// 基础
					+ "or (t.CODE='RS_M01' or t.FCODE='RS_M01') "
					// 管理
					+ "or (t.CODE='RS_K01' or t.FCODE='RS_K01') "
					// 科技
					+ "or (t.CODE='RS_G01' or t.FCODE='RS_G01') "
					// 工资
					+ "or (t.CODE='RS_UNMK_M' or t.CODE='RS_UNMK') "
					// 单位管理
					+ ") and t.isvali = 'true'  "  
					+ "order by t.CODE asc,t.isvali desc,t.orderid asc";

			// These are set only after treesql, so the new TreeConfig carries the query just
			// built.
			treeload.rootNodeId = "BK_ROOT";
			treeload._config = new TreeConfig();
			treeload._config.setTreesql(treeload.treesql);

			// The node is passed twice to fill the two ? placeholders, CODE=? and FCODE=?, in that
			// order.
			List list = treeload.getAllNodes(new String[]
			{ snode, snode });
			String buf = treeload.toJsonString(list);
			// The text is stored before it is written, so the next call for RS_A01 gets it from
			// the store even if this write fails.
			TargetIndexInstance.getInstance().setTargetIndex(snode, buf);
			out.println(buf);
			out.flush();
			System.currentTimeMillis();

			return null;

		}
	}

	/**
	 * Serves any node code, storing each result under the exact parameter string.
	 */
	public ActionForward getTargetIndex(ActionMapping mapping, ActionForm form, HttpServletRequest rq,
			HttpServletResponse rsp) throws Exception
	{

		String snode = rq.getParameter("node");
		DefaultTreeLoad treeload = new DefaultTreeLoad();
		// A missing or whitespace-only node throws before any lookup or query, with that value
		// itself (for example null) as the message.
		if (StringUtils.isBlank(snode)) { throw new RuntimeException(snode); }

		PrintWriter out = rsp.getWriter();
		// The key is the raw parameter, so "rs_a01" and "RS_A01" are separate entries even though
		// both choose the same query branch below.
		String o = TargetIndexInstance.getInstance().getTargetIndex(snode);
		if (o != null)
		{
			out.print(o);
			out.flush();
			return null;
		}
		else
		{
			System.currentTimeMillis();

			// Codes are matched case-insensitively. RS_A01 adds the four section roots with their
			// children plus the RS_UNMK_M and RS_UNMK rows. RS_B01, RS_K01 and RS_G01 add only the
			// RS_UNMK row, RS_M01 adds only RS_UNMK_M, and any other code gets just itself and its
			// direct children.
			if (snode.equalsIgnoreCase("RS_A01"))
			{
				treeload.treesql = "select t.name text,t.CODE id," + "t.FCODE fid,CONCAT(t.CODE,'@',t.type)  qtip," + "(case when t.type = 2 and t.isvali = 'false' then 'taget_folder_del' when t.type = 2 and t.isvali = 'true' then 'taget_folder_notdel' when t.type = 1 and t.isvali = 'false' then 'taget_leaf_del' when t.type = 1 and t.isvali = 'true' then 'taget_leaf_notdel' else 'folder' end) iconCls " + " from TARGET_MANAGE t " + " where ((t.CODE=? or t.FCODE=?) " + "or (t.CODE='RS_B01' or t.FCODE='RS_B01') "
				// 基础
						+ "or (t.CODE='RS_M01' or t.FCODE='RS_M01') "
						// 管理
						+ "or (t.CODE='RS_K01' or t.FCODE='RS_K01') "
						// 科技
						+ "or (t.CODE='RS_G01' or t.FCODE='RS_G01') "
						// 工资
						+ "or (t.CODE='RS_UNMK_M' or t.CODE='RS_UNMK') "
						// 单位管理
						+ ") and t.isvali = 'true'  "  
						+ "order by t.CODE asc,t.isvali desc,t.orderid asc";
			}
			else if (snode.equalsIgnoreCase("RS_B01"))
			{
				treeload.treesql = "select t.name text,t.CODE id," + "t.FCODE fid,CONCAT(t.CODE,'@',t.type)  qtip," + "(case when t.type = 2 and t.isvali = 'false' then 'taget_folder_del' when t.type = 2 and t.isvali = 'true' then 'taget_folder_notdel' when t.type = 1 and t.isvali = 'false' then 'taget_leaf_del' when t.type = 1 and t.isvali = 'true' then 'taget_leaf_notdel' else 'folder' end) iconCls " + " from TARGET_MANAGE t " + " where (t.CODE=? or t.FCODE=? "
						// 单位
						+ "or t.CODE='RS_UNMK') " + "and t.isvali = 'true'  "  
						+ "order by t.CODE asc,t.isvali desc,t.orderid asc";
			}

			else if (snode.equalsIgnoreCase("RS_M01"))
			{
				treeload.treesql = "select t.name text,t.CODE id," + "t.FCODE fid,CONCAT(t.CODE,'@',t.type)  qtip," + "(case when t.type = 2 and t.isvali = 'false' then 'taget_folder_del' when t.type = 2 and t.isvali = 'true' then 'taget_folder_notdel' when t.type = 1 and t.isvali = 'false' then 'taget_leaf_del' when t.type = 1 and t.isvali = 'true' then 'taget_leaf_notdel' else 'folder' end) iconCls " + " from TARGET_MANAGE t " + " where (t.CODE=? or t.FCODE=? "
						// 单位
						+ "or t.CODE='RS_UNMK_M') " + "and t.isvali = 'true'  "  
						+ "order by t.CODE asc,t.isvali desc,t.orderid asc";
			}
			else if (snode.equalsIgnoreCase("RS_K01"))
			{
				treeload.treesql = "select t.name text,t.CODE id," + "t.FCODE fid,CONCAT(t.CODE,'@',t.type)  qtip," + "(case when t.type = 2 and t.isvali = 'false' then 'taget_folder_del' when t.type = 2 and t.isvali = 'true' then 'taget_folder_notdel' when t.type = 1 and t.isvali = 'false' then 'taget_leaf_del' when t.type = 1 and t.isvali = 'true' then 'taget_leaf_notdel' else 'folder' end) iconCls " + " from TARGET_MANAGE t " + " where (t.CODE=? or t.FCODE=? "
						// 单位
						+ "or t.CODE='RS_UNMK') " + "and t.isvali = 'true'  "  
						+ "order by t.CODE asc,t.isvali desc,t.orderid asc";
			}
			else if (snode.equalsIgnoreCase("RS_G01"))
			{
				treeload.treesql = "select t.name text,t.CODE id," + "t.FCODE fid,CONCAT(t.CODE,'@',t.type)  qtip," + "(case when t.type = 2 and t.isvali = 'false' then 'taget_folder_del' when t.type = 2 and t.isvali = 'true' then 'taget_folder_notdel' when t.type = 1 and t.isvali = 'false' then 'taget_leaf_del' when t.type = 1 and t.isvali = 'true' then 'taget_leaf_notdel' else 'folder' end) iconCls " + " from TARGET_MANAGE t " + " where (t.CODE=? or t.FCODE=? "
						// 单位
						+ "or t.CODE='RS_UNMK') " + "and t.isvali = 'true'  "
						+ "order by t.CODE asc,t.isvali desc,t.orderid asc";
			}
			else
			{
				// Fallback: a code such as RS_X99 loads only rows whose CODE or FCODE equals
				// RS_X99 and that have isvali = 'true'.
				treeload.treesql = "select t.name text,t.CODE id," + "t.FCODE fid,CONCAT(t.CODE,'@',t.type)  qtip," + "(case when t.type = 2 and t.isvali = 'false' then 'taget_folder_del' when t.type = 2 and t.isvali = 'true' then 'taget_folder_notdel' when t.type = 1 and t.isvali = 'false' then 'taget_leaf_del' when t.type = 1 and t.isvali = 'true' then 'taget_leaf_notdel' else 'folder' end) iconCls " + " from TARGET_MANAGE t " + " where (t.CODE=? or t.FCODE=? ) " + "and t.isvali = 'true'  "
						+ "order by t.CODE asc,t.isvali desc,t.orderid asc";
			}
			treeload.rootNodeId = "BK_ROOT";
			treeload._config = new TreeConfig();
			treeload._config.setTreesql(treeload.treesql);

			List list = treeload.getAllNodes(new String[]
			{ snode, snode });
			String buf = treeload.toJsonString(list);
			// Later calls that find this entry return it unchanged, so edits to TARGET_MANAGE do
			// not show for this code until the entry is replaced.
			TargetIndexInstance.getInstance().setTargetIndex(snode, buf);
			out.println(buf);
			out.flush();
			System.currentTimeMillis();

			return null;
		}
	}

	/**
	 * Builds the same per-code queries as getTargetIndex except for RS_A01, and never reads or
	 * writes the TargetIndexInstance store.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward getTargetIndexForExcelToDb(ActionMapping mapping, ActionForm form, HttpServletRequest rq,
			HttpServletResponse rsp) throws Exception
	{

		String snode = rq.getParameter("node");
		DefaultTreeLoad treeload = new DefaultTreeLoad();
		// Unlike getTargetIndex, the request is attached to the loader; a blank node still throws
		// with that value as the message.
		treeload.setRequest(rq);
		if (StringUtils.isBlank(snode)) { throw new RuntimeException(snode); }

		PrintWriter out = rsp.getWriter();
		// The result depends on the request and INDEX_PRI, so it is always built fresh and is
		// not kept in the cache shared with getTargetIndex.
		String o = null;
		if (o != null)
		{
			out.print(o);
			out.flush();
			return null;
		}
		else
		{
			System.currentTimeMillis();

			// For RS_A01 this variant drops the section roots and unit rows, loading only RS_A01
			// and its direct children; every other branch matches getTargetIndex.
			if (snode.equalsIgnoreCase("RS_A01"))
			{
				treeload.treesql = "select t.name text,t.CODE id," + "t.FCODE fid,CONCAT(t.CODE,'@',t.type)  qtip," + "(case when t.type = 2 and t.isvali = 'false' then 'taget_folder_del' when t.type = 2 and t.isvali = 'true' then 'taget_folder_notdel' when t.type = 1 and t.isvali = 'false' then 'taget_leaf_del' when t.type = 1 and t.isvali = 'true' then 'taget_leaf_notdel' else 'folder' end) iconCls " + " from TARGET_MANAGE t " + " where ((t.CODE=? or t.FCODE=?) "
						+ " ) and t.isvali = 'true'  "  
						+ "order by t.CODE asc,t.isvali desc,t.orderid asc";
			}
			else if (snode.equalsIgnoreCase("RS_B01"))
			{
				treeload.treesql = "select t.name text,t.CODE id," + "t.FCODE fid,CONCAT(t.CODE,'@',t.type)  qtip," + "(case when t.type = 2 and t.isvali = 'false' then 'taget_folder_del' when t.type = 2 and t.isvali = 'true' then 'taget_folder_notdel' when t.type = 1 and t.isvali = 'false' then 'taget_leaf_del' when t.type = 1 and t.isvali = 'true' then 'taget_leaf_notdel' else 'folder' end) iconCls " + " from TARGET_MANAGE t " + " where (t.CODE=? or t.FCODE=? "
						// 单位
						+ "or t.CODE='RS_UNMK') " + "and t.isvali = 'true'  "  
						+ "order by t.CODE asc,t.isvali desc,t.orderid asc";
			}

			else if (snode.equalsIgnoreCase("RS_M01"))
			{
				treeload.treesql = "select t.name text,t.CODE id," + "t.FCODE fid,CONCAT(t.CODE,'@',t.type)  qtip," + "(case when t.type = 2 and t.isvali = 'false' then 'taget_folder_del' when t.type = 2 and t.isvali = 'true' then 'taget_folder_notdel' when t.type = 1 and t.isvali = 'false' then 'taget_leaf_del' when t.type = 1 and t.isvali = 'true' then 'taget_leaf_notdel' else 'folder' end) iconCls " + " from TARGET_MANAGE t " + " where (t.CODE=? or t.FCODE=? "
						// 单位
						+ "or t.CODE='RS_UNMK_M') " + "and t.isvali = 'true'  "  
						+ "order by t.CODE asc,t.isvali desc,t.orderid asc";
			}
			else if (snode.equalsIgnoreCase("RS_K01"))
			{
				treeload.treesql = "select t.name text,t.CODE id," + "t.FCODE fid,CONCAT(t.CODE,'@',t.type)  qtip," + "(case when t.type = 2 and t.isvali = 'false' then 'taget_folder_del' when t.type = 2 and t.isvali = 'true' then 'taget_folder_notdel' when t.type = 1 and t.isvali = 'false' then 'taget_leaf_del' when t.type = 1 and t.isvali = 'true' then 'taget_leaf_notdel' else 'folder' end) iconCls " + " from TARGET_MANAGE t " + " where (t.CODE=? or t.FCODE=? "
						// 单位
						+ "or t.CODE='RS_UNMK') " + "and t.isvali = 'true'  "  
						+ "order by t.CODE asc,t.isvali desc,t.orderid asc";
			}
			else if (snode.equalsIgnoreCase("RS_G01"))
			{
				treeload.treesql = "select t.name text,t.CODE id," + "t.FCODE fid,CONCAT(t.CODE,'@',t.type)  qtip," + "(case when t.type = 2 and t.isvali = 'false' then 'taget_folder_del' when t.type = 2 and t.isvali = 'true' then 'taget_folder_notdel' when t.type = 1 and t.isvali = 'false' then 'taget_leaf_del' when t.type = 1 and t.isvali = 'true' then 'taget_leaf_notdel' else 'folder' end) iconCls " + " from TARGET_MANAGE t " + " where (t.CODE=? or t.FCODE=? "
						// 单位
						+ "or t.CODE='RS_UNMK') " + "and t.isvali = 'true'  "
						+ "order by t.CODE asc,t.isvali desc,t.orderid asc";
			}
			else
			{
				treeload.treesql = "select t.name text,t.CODE id," + "t.FCODE fid,CONCAT(t.CODE,'@',t.type)  qtip," + "(case when t.type = 2 and t.isvali = 'false' then 'taget_folder_del' when t.type = 2 and t.isvali = 'true' then 'taget_folder_notdel' when t.type = 1 and t.isvali = 'false' then 'taget_leaf_del' when t.type = 1 and t.isvali = 'true' then 'taget_leaf_notdel' else 'folder' end) iconCls " + " from TARGET_MANAGE t " + " where (t.CODE=? or t.FCODE=? ) " + "and t.isvali = 'true'  "
						+ "order by t.CODE asc,t.isvali desc,t.orderid asc";
			}
			treeload.rootNodeId = "BK_ROOT";
			treeload._config = new TreeConfig();
			treeload._config.setTreesql(treeload.treesql);

			// INDEX_PRI goes in as the first argument, and the node is passed twice, once for each
			// of the two placeholders.
			List list = treeload.getAllNodesForExcelToDb(INDEX_PRI, new String[]
			{ snode, snode });
			// The text goes only to the response and nothing is stored, so each call reruns the
			// query.
			String buf = treeload.toJsonString(list);
			out.println(buf);
			out.flush();
			System.currentTimeMillis();

			return null;
		}
	}
}
