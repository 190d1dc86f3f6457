/*
 * Serves a report-configuration screen through Struts dispatch: execute sets no-cache headers and
 * a UTF-8 content type, then hands off to the handler method named in the request. Every handler
 * writes its reply straight to the response writer and returns null, so no forward follows. The
 * handlers cover several jobs: navigation trees from BK_NRP_NAVI and BK_NRP_CONFIG, the next free
 * table code, leaf lists from the NrpConfig kept in the session, and indicator JSON cached in
 * TargetIndexInstance per key. The rest turn formulas into readable text and list history
 * databases.
 */
package com.galdario.nrp.action;

import bsh.EvalError;

import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.translate.TranslateFormula2Text;
import com.galdario.middle.bean.CMBean;
import com.galdario.middle.bean.CSBean;
import com.galdario.middle.util.MidCfgInstance;
import com.galdario.nrp.bean.Node;
import com.galdario.nrp.bean.NrpConfig;
import com.galdario.nrp.bean.TwoDim;
import com.galdario.nrp.model.NrpTargetDAO;
import com.galdario.nrp.util.TargetIndexInstance;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeConfig;
import com.galdario.tree.TreeNode;
import com.galdario.util.AgentLogger;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.util.JSONUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class NrpNodeConfigAction extends DispatchAction {

	@Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
		AgentLogger.info(httpServletRequest.getRequestURI() + ".....");
		httpServletResponse.setHeader("Pragma", "No-cache");
		httpServletResponse.setHeader("Cache-Control", "no-cache");
		httpServletResponse.setDateHeader("Expires", 0);
		httpServletResponse.setContentType("text/html; charset=utf-8");
		return super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
	}

	/**
	 * The root query binds the requested node id to 'BK_ROOT'=?, so it yields all navigation rows
	 * only when asked for BK_ROOT. bznodesql supplies the table children of each report, with ids
	 * of the form RPCODE__RPTABLEID.
	 */
	public ActionForward getNrpsAndTables(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		// 加载报表导航节点，子节点为各报表下的表
		DefaultTreeLoad treeload = new DefaultTreeLoad();
		treeload.treesql = "select CONCAT(t.RPNAME,t.RPCODE) text,t.RPCODE id,'BK_ROOT' fid, t.RPNAME qtip,'taget_folder_notdel' iconCls from BK_NRP_NAVI t where 'BK_ROOT'=?  order by t.RPCODE asc";
		String bznodesql="select CONCAT(t.TABLENAME,t.RPTABLEID) text,CONCAT(t.RPCODE,'__',t.RPTABLEID) id,t.RPCODE fid, t.TABLENAME qtip,'taget_leaf_notdel' iconCls from BK_NRP_CONFIG t where RPCODE=?  order by t.RPTABLEID asc";
		treeload.setBznodesql(bznodesql);
		treeload.rootNodeId = "BK_ROOT";
		treeload._config = new TreeConfig();
		treeload._config.setTreesql(treeload.treesql);
		String snode = "BK_ROOT";
		List list = treeload.getSubNodes(snode);
		TreeNode node=new TreeNode();
		node.setId("NO");
		node.setText("");
		node.setFid("");
		node.setIconCls("");
		node.setQtip("");
		
		PrintWriter out = httpServletResponse.getWriter();
		out.println(treeload.toJsonString(list));
		out.flush();
		return null;
	}

	/**
	 * Uses the same root query but sets no bznodesql, so only report nodes come back; the text
	 * here is code then name, the reverse of getNrpsAndTables.
	 */
	public ActionForward getNrps(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,HttpServletResponse httpServletResponse) throws Exception {
		// 只加载报表导航节点
		DefaultTreeLoad treeload = new DefaultTreeLoad();
		treeload.treesql = "select CONCAT(t.RPCODE,t.RPNAME) text,t.RPCODE id,'BK_ROOT' fid, t.RPNAME qtip,'taget_folder_notdel' iconCls from BK_NRP_NAVI t where 'BK_ROOT'=?  order by t.RPCODE asc";
		treeload.rootNodeId = "BK_ROOT";
		treeload._config = new TreeConfig();
		treeload._config.setTreesql(treeload.treesql);
		String snode = "BK_ROOT";
		List list = treeload.getSubNodes(snode);
		TreeNode node = new TreeNode();
		node.setId("NO");
		node.setText("");
		node.setFid("");
		node.setIconCls("");
		node.setQtip("");
		PrintWriter out = httpServletResponse.getWriter();
		out.println(treeload.toJsonString(list));
		out.flush();
		return null;
	}


	/**
	 * node is a report code bound to RPCODE=?, giving that report's tables as tree nodes. A
	 * missing or empty node answers [] so the client sees no children.
	 */
	public ActionForward getNrpConfigs(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,HttpServletResponse httpServletResponse) throws Exception {
		String node = request.getParameter("node");
		if (node != null && !"".equalsIgnoreCase(node)) {
			DefaultTreeLoad treeload = new DefaultTreeLoad();
			treeload.treesql = "select CONCAT(t.RPTABLEID,t.tableName) text,t.RPTABLEID id,t.RPCODE fid, CONCAT(t.RPTABLEID,t.tableName) qtip,'Cls_table' iconCls from BK_NRP_CONFIG t where t.RPCODE=?  order by t.RPTABLEID asc";
			treeload.rootNodeId = "BK_ROOT";
			treeload._config = new TreeConfig();
			treeload._config.setTreesql(treeload.treesql);
			List list = treeload.getSubNodes(node);
							
			PrintWriter out = httpServletResponse.getWriter();
			out.println(treeload.toJsonString(list));
			out.flush();
			return null;
		} else {
			PrintWriter out = httpServletResponse.getWriter();
			out.println("[]");
			out.flush();
			return null;
		}
	}

	/**
	 * Pads to at least three digits, e.g. 7 becomes 007 and 1000 stays 1000.
	 */
	private static DecimalFormat zdecimalFormat = new DecimalFormat("000");

	private static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Example: if report N01 has 2 rows and N01003 already exists, subsize starts at 2, the check
	 * on N01003 finds a row and moves it to 3, the check on N01004 finds none, and N01004 is
	 * returned. The code is only computed here, not stored.
	 */
	public ActionForward getMaxNrpConfigs(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,HttpServletResponse httpServletResponse) throws Exception {
		String node = request.getParameter("node");
		// 按rpcode下已有表的数量生成下一个表编号: rpcode + 三位序号
		// 返回型如 {success:true,rpcode:'...'}
		BaseBO bo = BaseBO.getInstance();
		List Params = new ArrayList();
		Params.add(node);
		String sizesql = "select count(*) count from BK_NRP_CONFIG t where t.RPCODE=? ";
		// Starts from the row count and steps past any code already taken;
		// past 999 the format yields four digits.
		long subsize = bo.getSize(sizesql, Params.toArray());
		String existsql = "select count(*) count from BK_NRP_CONFIG t where t.RPCODE=? and t.RPTABLEID=? ";
		// Each pass rebuilds the candidate from subsize + 1, so the loop stops at the first code
		// with no matching row.
		while (bo.getSize(existsql, new Object[] { node, node + zdecimalFormat.format((subsize + 1)) }) > 0) {
			subsize++;
		}
		PrintWriter out = httpServletResponse.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",rpcode:'");
		out.print(escapeJsString(node + zdecimalFormat.format((subsize + 1))));
		out.print("'}");

		out.flush();
		return null;
	}

	/**
	 * Requires an NrpConfig under NrpConfig.SESSION_NAME in the session. Leaves gathered by
	 * dealLoopFinallynodes from the row root are numbered by list index before the skip, so
	 * excluding one keeps the others at their real positions. For example, with leaves A, B, C and
	 * B excluded, the result is (1) A and (3) C.
	 */
	public ActionForward getLastRowNode(ActionMapping actionMapping, ActionForm form, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		String nodeid = request.getParameter("nodeid");

		HttpSession session = request.getSession();
		NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
		TwoDim td = new TwoDim(table);

		Node _rroot = table.getRowRootNode();
		ArrayList<Node> rowFinallynodes = new ArrayList();
		td.dealLoopFinallynodes(_rroot, rowFinallynodes);
		List map_child = new ArrayList();
		for (int i = 0; i < rowFinallynodes.size(); i++) {
			Node nd = rowFinallynodes.get(i);
			// The match ignores case, and a null nodeid never matches, so in that case every leaf
			// is returned.
			if (nd.getNodeid().equalsIgnoreCase(nodeid)) {
				continue;
			}
			Map c_map = new HashMap();
			c_map.put("text", ("(" + (i + 1) + ") " + nd.getNodename()));
			c_map.put("pos", (i + 1));
			c_map.put("id", (i + 1 ) );
			c_map.put("qtip", nd.getNodename());
			c_map.put("nodetype", nd.getNodetype());
			c_map.put("leaf", true);
			map_child.add(c_map);
		}

		JSONArray jsonArray = JSONArray.fromObject(map_child);
		PrintWriter out = httpServletResponse.getWriter();
		out.print(jsonArray.toString());
		return null;
	}
	
	/**
	 * Same as getLastRowNode but walks the column root, with the same numbering and exclusion
	 * rules.
	 */
	public ActionForward getLastColNode(ActionMapping actionMapping, ActionForm form, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		String nodeid = request.getParameter("nodeid");

		HttpSession session = request.getSession();
		NrpConfig table = (NrpConfig) session.getAttribute(NrpConfig.SESSION_NAME);
		TwoDim td = new TwoDim(table);
		Node _croot = table.getColRootNode();

		ArrayList<Node> colFinallynodes = new ArrayList();

		td.dealLoopFinallynodes(_croot, colFinallynodes);

		List map_child = new ArrayList();
		for (int i = 0; i < colFinallynodes.size(); i++) {
			Node nd = colFinallynodes.get(i);
			if (nd.getNodeid().equalsIgnoreCase(nodeid)) {
				continue;
			}
			Map c_map = new HashMap();
			c_map.put("text", ("(" + (i + 1) + ") " + nd.getNodename()));
			c_map.put("pos", (i + 1));
			c_map.put("id", (i + 1 ) );
			c_map.put("qtip", nd.getNodename());
			c_map.put("nodetype", nd.getNodetype());
			c_map.put("leaf", true);
			map_child.add(c_map);
		}

		JSONArray jsonArray = JSONArray.fromObject(map_child);

		PrintWriter out = httpServletResponse.getWriter();
		out.print(jsonArray.toString());
		return null;
	}

	/**
	 * The first call builds the full indicator JSON through the DAO and stores it under
	 * AllMentIndex; later calls replay that string until the cache entry changes. totalPorperty is
	 * always the string 100 and keeps that spelling because clients read it by name.
	 */
	public ActionForward getAllTargetMentIndex(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
				PrintWriter out = httpServletResponse.getWriter();
				String o = TargetIndexInstance.getInstance().getTargetMentIndex("AllMentIndex");
				if (o != null) {
					out.print("{'totalPorperty':'");
					out.print(100);
					out.print("', 'data':");
					out.print(o);
					out.print("}");
					out.flush();
					return null;
				}
				long start = System.currentTimeMillis();
				NrpTargetDAO dao =new NrpTargetDAO();
				String buf = dao.GetAllTargetMentIndexJson();  
				TargetIndexInstance.getInstance().setTargetMentIndex("AllMentIndex", buf);
				out.print("{'totalPorperty':'");
				out.print(100);
				out.print("', 'data':");
				out.print(buf);
				out.print("}");
				out.flush();
				long end = System.currentTimeMillis();
				// Elapsed milliseconds are printed only when the cache missed.
				System.out.println("NrpNodeConfigAction.getAllTargetMentIndex:"+(end - start));
		return null;
	}

	/**
	 * Replies with a JSON array whose first node holds the indicators of the model's main table. A
	 * second node is added for tb when tb differs from that table, ignoring case. The result is
	 * cached under rptid_tb. tb must be present, and both the model bean and the sub-table bean
	 * must exist, because their methods are called without checks.
	 */
	public ActionForward getSelMentIndex(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		
		String cur_rptid=request.getParameter("rptid");
		String cur_tb=request.getParameter("tb");
		
		PrintWriter out = httpServletResponse.getWriter();
		String o = TargetIndexInstance.getInstance().getTargetMentIndex(cur_rptid+"_"+cur_tb);
		if (o != null) {
			out.print(o);
			out.flush();
			return null;
		}
		long start = System.currentTimeMillis();
		String mdcfg=MidCfgInstance.getInstance().getKeys(cur_rptid);
		CMBean cmbean=MidCfgInstance.getInstance().getHm().get(mdcfg);
		// Text and id are passed through JSONUtils.quote, while children is inserted raw, so the
		// DAO result must already be a JSON array.
		String FC="{text:%s,leaf:false,tp:'index',id:%s,children:%s}";
		
		NrpTargetDAO dao =new NrpTargetDAO();
		//根据mdcfg cmbean获取 模型各表的指标
		
		StringBuffer sb=new StringBuffer();
		sb.append("[");
		String mtb=cmbean.getMaintb();
		String text =cmbean.getLablename();
		String buf = dao.GetTargetMentIndexJson(mtb);  
		sb.append(String.format(FC,JSONUtils.quote(text),JSONUtils.quote(mtb),buf));
		if(!cur_tb.equalsIgnoreCase(mtb)){
			sb.append(",");
			CSBean csb=(CSBean) MidCfgInstance.getInstance().getSm().get(cur_tb);
			text =csb.getLablename();
			buf = dao.GetTargetMentIndexJson(cur_tb);
			sb.append(String.format(FC,JSONUtils.quote(text),JSONUtils.quote(cur_tb),buf));
		}
		sb.append("]");
		TargetIndexInstance.getInstance().setTargetMentIndex(cur_rptid+"_"+cur_tb, sb.toString());
		
		out.print(sb.toString());
		out.flush();
		long end = System.currentTimeMillis();
		return null;
	}
	/**
	 * A blank node throws with the node as message; otherwise indicator JSON for that node is
	 * served from, or stored into, the general cache.
	 */
	public ActionForward getTargetMentIndex(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		String node = request.getParameter("node");
		if (StringUtils.isBlank(node))
			throw new RuntimeException(node);
		PrintWriter out = httpServletResponse.getWriter();
		String o = TargetIndexInstance.getInstance().getTargetMentIndex(node);
		if (o != null) {
			out.print(o);
			out.flush();
			return null;
		}
		long start = System.currentTimeMillis();
		List rs = new ArrayList();
		NrpTargetDAO dao =new NrpTargetDAO();
		String buf = dao.GetTargetMentIndexJson(node);  
		TargetIndexInstance.getInstance().setTargetMentIndex(node, buf);
		out.print(buf);
		out.flush();
		long end = System.currentTimeMillis();
		return null;
	}

	/**
	 * Calls the same DAO method as getTargetMentIndex but reads and fills the separate number
	 * cache, so the two caches for one node are filled independently.
	 */
	public ActionForward getTargetMentNumberIndex(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		String node = request.getParameter("node");
		if (StringUtils.isBlank(node))
			throw new RuntimeException(node);
		PrintWriter out = httpServletResponse.getWriter();
		String o = TargetIndexInstance.getInstance().getTargetMentNumberIndex(node);
		if (o != null) {
			out.print(o);
			out.flush();
			return null;
		}
		long start = System.currentTimeMillis();
		List rs = new ArrayList();
		NrpTargetDAO dao =new NrpTargetDAO();
		String buf = dao.GetTargetMentIndexJson(node);  
		TargetIndexInstance.getInstance().setTargetMentNumberIndex(node, buf);
		out.print(buf);
		out.flush();
		long end = System.currentTimeMillis();
		return null;
	}

	/**
	 * Like getTargetMentIndex, but the JSON comes from GetTargetMentCalIndexJson and is kept in
	 * the calculation cache.
	 */
	public ActionForward getTargetMentCalIndex(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest request,HttpServletResponse httpServletResponse) throws Exception {
		String node = request.getParameter("node");
		if (StringUtils.isBlank(node))
			throw new RuntimeException(node);
		PrintWriter out = httpServletResponse.getWriter();
		String o = TargetIndexInstance.getInstance().getTargetMentCalIndex(node);
		if (o != null) {
			out.print(o);
			out.flush();
			return null;
		}
		long start = System.currentTimeMillis();
		List rs = new ArrayList();
		NrpTargetDAO dao =new NrpTargetDAO();
		String buf = dao.GetTargetMentCalIndexJson(node);  
		TargetIndexInstance.getInstance().setTargetMentCalIndex(node, buf);
		out.print(buf);
		out.flush();
		long end = System.currentTimeMillis();
		return null;
	}
	/**
	 * Like getTargetMentIndex, but the JSON comes from GetTargetMentDicIndexJson and is kept in
	 * the dictionary cache.
	 */
	public ActionForward getTargetMentDicIndex(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest request,HttpServletResponse httpServletResponse) throws Exception {
		String node = request.getParameter("node");
		if (StringUtils.isBlank(node))
			throw new RuntimeException(node);
		PrintWriter out = httpServletResponse.getWriter();
		String o = TargetIndexInstance.getInstance().getTargetMentDicIndex(node);
		if (o != null) {
			out.print(o);
			out.flush();
			return null;
		}
		long start = System.currentTimeMillis();
		List rs = new ArrayList();
		NrpTargetDAO dao =new NrpTargetDAO();
		String buf = dao.GetTargetMentDicIndexJson(node);  
		TargetIndexInstance.getInstance().setTargetMentDicIndex(node, buf);
		out.print(buf);
		out.flush();
		long end = System.currentTimeMillis();
		return null;
	}

	/**
	 * A blank formula throws. A null translation is sent as an empty string, and JSONUtils.quote
	 * wraps the text in double quotes and escapes it, so the reply stays a valid object of the
	 * form {success:true,calshow:"..."}.
	 */
	public ActionForward explCalFormula(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String formula = request.getParameter("calformula");
		if (StringUtils.isBlank(formula)) {
			throw new RuntimeException(formula);
		}
		String calshow = TranslateFormula2Text.TransFormula2Text(formula);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",calshow:");
		//转义下特定字符，不让他们在jsonobject中隐匿
		out.print(JSONUtils.quote((calshow!=null?calshow.trim():"")));
		out.print("}");
		out.flush();
		return null;
	}
	/**
	 * Same flow as explCalFormula, reading filterformula and replying under the filtershow key.
	 */
	public ActionForward explFilterFormula(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String formula = request.getParameter("filterformula");
		if (StringUtils.isBlank(formula)) {
			throw new RuntimeException(formula);
		}
		String filtershow = TranslateFormula2Text.TransFormula2Text(formula);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",filtershow:");
		//转义下特定字符，不让他们在jsonobject中隐匿
		out.print(JSONUtils.quote((filtershow!=null?filtershow.trim():"")));
		out.print("}");
		out.flush();
		return null;
	}
	
	
	/**
	 * Builds one checkable leaf per BK_RS_HISTORY_INFO row, all under parent HDB. A row with an
	 * empty or null PREFIX gets id NOWBK.
	 */
	public ActionForward hdbTreeService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String select="SELECT PREFIX ID,NAME TEXT, 'HDB' FID FROM BK_RS_HISTORY_INFO";
        BaseBO bo = new BaseBO();
        Collection co = bo.output(select);
        Iterator<DBRow> its = co.iterator();
        DBRow tmpRow = null;
        TreeNode node=null;
        String code = null;
        String text = null;
        ArrayList<TreeNode> tree = null;
        // The list is created only when the first row arrives, so an empty result passes null to
        // toJsonString.
        while (its.hasNext()) {
            if (tree == null)
                tree = new ArrayList<TreeNode>();
            tmpRow = its.next();
            code=tmpRow.getStringValue("ID");
            node = new TreeNode();
            node.setId((code == null || "".equals(code))? "NOWBK" : code);
            text = tmpRow.getStringValue("TEXT");
            node.setText(text);
            node.setFid(tmpRow.getStringValue("FID"));
            node.setLeaf(true);
            node.setCheck(true);
            tree.add(node);
        }
        DefaultTreeLoad treeload = new DefaultTreeLoad();
        PrintWriter out = response.getWriter();
        out.println(treeload.toJsonString(tree));
        out.flush();
        return null;
	}
	
	/**
	 * Runs the translator on a fixed formula and prints the text it produces.
	 */
	public static void main(String[] args) throws EvalError,NotDefinedError {
		String targetText = TranslateFormula2Text.TransFormula2Text(" (RS_A01.A0141*2  +  RS_A01.A2210) ");
		System.out.println(targetText);
	}
}
