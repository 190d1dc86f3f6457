/*
 * Struts service actions that answer tree and list requests by writing JSON text straight to the
 * response and returning null, so no forward is followed. Dictionary trees come from the
 * DictionaryJSON cache under a key built from the key parameter plus the expanded node. The
 * address list and the category lists are queried through the shared BaseBO field. The four
 * category lists share one shape: a fixed id 0 entry first, then one id/text pair per row, wrapped
 * in an object with totalPorperty and data.
 */
package com.galdario.sysf.action;

import com.galdario.dictionary.model.DictionaryJSON;
import com.galdario.passport.UserSession;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class NaviTreeServiceAction extends BaseServiceAction {
	/**
	 * One BaseBO per action instance, used by every query method below.
	 */
	BaseBO bo = new BaseBO();
	/**
	 * Returns the cached asynchronous JSON for one tree level. The cache key is the key parameter
	 * for the top level and key_node for a child node, so each expanded node maps to its own
	 * entry.
	 */
	public ActionForward NormalTreeService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		// 获取请求参数
		String treename = request.getParameter("key");
		// 文本输出的对象
		PrintWriter out = httpServletResponse.getWriter();
		// 当字典不存在的时候输出一个空的数组
		if (treename == null || "".equals(treename)) {
			// A missing or empty key answers with an empty array instead of looking up the cache.
			out.println("[]");
			out.flush();
			return null;
		}
		
		boolean asyncload = true;
		// 返回请求的节点ID
		String root = request.getParameter("root");
		// For DIC_UMK or RS_UN_UM requested at the top level (node BK_ROOT or blank), the node is
		// replaced by the root unit id from the user session when that id is non-blank. The tree
		// then starts at that unit.
		String node = URLDecoder.decode(request.getParameter("node"), "UTF-8");
		//限制范围，目前只针对管理单位
		if((node.equals("BK_ROOT")||node==null||node.trim().equals(""))&&
			(treename.equalsIgnoreCase("DIC_UMK") ||treename.equalsIgnoreCase("RS_UN_UM")	)){
			//读取session中管理单位权限根节点
			  String rootid =UserSession.getUserSession(request).getRootunitid();
			  if(rootid!=null&&!"".equals(rootid.trim()))
			  node=rootid;
			  System.out.println("限制范围node::::"+node);
		}
		// The node is appended unless it is blank, BK_ROOT, or equal to root ignoring case. For
		// example, key DIC_X with node 12 and root 0 gives DIC_X_12, while node BK_ROOT leaves
		// DIC_X.
		if (!(node == null || node.trim().equals(""))) {
			if (!node.equals("BK_ROOT")) {
				if (!node.equalsIgnoreCase(root)) {
					treename += "_" + node;
				}
			}
		}
		
		// A key with no cache entry prints an empty array.
		String rs = (String) DictionaryJSON.getInstance().getDicAsynJSON().get(treename);
			out.println(rs == null ? "[]" : rs);
			out.flush();
			return null;
		}
	
	/**
	 * Lists the children of an address code, ordered by id descending, as flat leaf nodes built
	 * from each row's ID and text.
	 */
	public ActionForward CountryTreeService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		// 获取请求参数
		@SuppressWarnings(value={"unused"})
		String treename = request.getParameter("key");
				String addvcd = request.getParameter("addvcd");
		String level = request.getParameter("level");
		System.out.println("addvcd = "+addvcd);
		System.out.println("level = "+level);
				// An empty or missing addvcd answers with an empty array and runs no query.
				if (addvcd == null || addvcd.equals("")){
			// 文本输出的对象
			PrintWriter out = httpServletResponse.getWriter();
			out.println("[]");
			out.flush();
			return null;
		}
			// For level 6, the first six characters are kept and padded with six zeros; for level
			// 7, the first nine are kept and padded with three. For example, 110101123456 at level
			// 6 becomes 110101000000. Codes shorter than the kept length pass through unchanged.
			if (addvcd.length()>=6 && level.equals("6") )
				addvcd = addvcd.substring(0,6) + "000000"; 
			if (addvcd.length()>=9 && level.equals("7"))
				addvcd = addvcd.substring(0,9) + "000"; 
		// The code is bound as the fid parameter, so the query returns the rows whose parent is
		// the padded code.
		String sql = "select ID,NAME as text from  pc_jc_addv_x t where t.fid = ? order by id desc";
		List Params = new ArrayList();
		Params.add(addvcd);
		ArrayList co = new ArrayList(bo.output(sql, Params.toArray()));
		ArrayList al = new ArrayList();
		for (int i=0;i<co.size();i++){
			DBRow row = (DBRow) co.get(i);
			DataField   ID=  row.getField("ID");
			// The name column is aliased text in the query and read back here as TEXT.
			DataField   NAME=  row.getField("TEXT");
			JSONObject jo = new JSONObject();
			jo.put("id",(String)ID.getValue());
			jo.put("text",(String)NAME.getValue());	
			// Every node is marked leaf, so these results never carry children.
			jo.put("leaf",true);	
			al.add(jo);
		}
		JSONArray _ja = JSONArray.fromObject(al);
		System.out.println(_ja.toString());
		PrintWriter out = httpServletResponse.getWriter();
		out.println(_ja.toString());
		out.flush();
		return null;
	}
	
	
	/**
	 * Lists the business types that have at least one valid config row with ittype T, named from
	 * PC_JC_BTYPE. Grouping makes each type appear once, in bztype order.
	 */
	public ActionForward TNaviService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String sql = "select t.bztype id,t1.name text from bk_sys_f_config t,PC_JC_BTYPE t1 " +
				"where t.bztype=t1.code and t.ittype='T' " +
				" and t.isvalid='true' " +
				" group by t.bztype,t1.name  order by t.bztype";
		ArrayList co = (ArrayList)bo.output(sql);
		ArrayList al = new ArrayList();
		Map allCategory = new HashMap();
		// The fixed id 0 entry is added before the rows, so it always comes first.
		allCategory.put("id","0");
		allCategory.put("text","全部分类");
		al.add(allCategory);
		for (int i=0;i<co.size();i++){
			DBRow row = (DBRow) co.get(i);
			DataField   ID=  row.getField("ID");
			DataField   NAME=  row.getField("TEXT");
			Map map = new HashMap();
			map.put("id",(String)ID.getValue());
			map.put("text",(String)NAME.getValue());
			al.add(map);
		}
		JSONArray _ja = JSONArray.fromObject(al);
				PrintWriter out = httpServletResponse.getWriter();
		// The reply is an object literal with unquoted keys, written in three println calls around
		// the array.
		out.println("{totalPorperty:0,data:");
		out.println(_ja.toString());
		out.println("}");
		out.flush();
		return null;
	}
	/**
	 * 专题服务信息的自定义模版的导航树
	 */
	public ActionForward QNaviService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		// Same as TNaviService, but only config rows with ittype Q count.
		String sql = "select t.bztype id,t1.name text from bk_sys_f_config t,PC_JC_BTYPE t1 " +
				"where t.bztype=t1.code and t.ittype='Q' " +
				" and t.isvalid='true' " +
				" group by t.bztype,t1.name  order by t.bztype";
		ArrayList co = (ArrayList)bo.output(sql);
		ArrayList al = new ArrayList();
		Map allCategory = new HashMap();
		allCategory.put("id","0");
		allCategory.put("text","全部分类");
		al.add(allCategory);
		for (int i=0;i<co.size();i++){
			DBRow row = (DBRow) co.get(i);
			DataField   ID=  row.getField("ID");
			DataField   NAME=  row.getField("TEXT");
			Map map = new HashMap();
			map.put("id",(String)ID.getValue());
			map.put("text",(String)NAME.getValue());
			al.add(map);
		}
		JSONArray _ja = JSONArray.fromObject(al);
				PrintWriter out = httpServletResponse.getWriter();
		out.println("{totalPorperty:0,data:");
		out.println(_ja.toString());
		out.println("}");
		out.flush();
		return null;
	}
	/**
	 * 动态服务信息的自定义模版的导航树
	 */
	public ActionForward PNaviService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		// Same as TNaviService, but only config rows with ittype P count.
		String sql = "select t.bztype id,t1.name text from bk_sys_f_config t,PC_JC_BTYPE t1 " +
				"where t.bztype=t1.code and t.ittype='P' " +
				" and t.isvalid='true' " +
				" group by t.bztype,t1.name  order by t.bztype";
		ArrayList co = (ArrayList)bo.output(sql);
		ArrayList al = new ArrayList();
		Map allCategory = new HashMap();
		allCategory.put("id","0");
		allCategory.put("text","全部分类");
		al.add(allCategory);
		for (int i=0;i<co.size();i++){
			DBRow row = (DBRow) co.get(i);
			DataField   ID=  row.getField("ID");
			DataField   NAME=  row.getField("TEXT");
			Map map = new HashMap();
			map.put("id",(String)ID.getValue());
			map.put("text",(String)NAME.getValue());
			al.add(map);
		}
		JSONArray _ja = JSONArray.fromObject(al);
				PrintWriter out = httpServletResponse.getWriter();
		out.println("{totalPorperty:0,data:");
		out.println(_ja.toString());
		out.println("}");
		out.flush();
		return null;
	}
	/**
	 * Takes its types from rtype in bk_sys_r_manage instead of the config table, with no ittype
	 * filter, only isvalid true.
	 */
	public ActionForward ReportNaviService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String sql = "select t.rtype id,t1.name text from bk_sys_r_manage t,PC_JC_BTYPE t1 " +
				"where t.rtype=t1.code  " +
				" and t.isvalid='true' " +
				" group by t.rtype,t1.name  order by t.rtype";
		ArrayList co = (ArrayList)bo.output(sql);
		ArrayList al = new ArrayList();
		Map allCategory = new HashMap();
		allCategory.put("id","0");
		allCategory.put("text","全部分类");
		al.add(allCategory);
		for (int i=0;i<co.size();i++){
			DBRow row = (DBRow) co.get(i);
			DataField   ID=  row.getField("ID");
			DataField   NAME=  row.getField("TEXT");
			Map map = new HashMap();
			map.put("id",(String)ID.getValue());
			map.put("text",(String)NAME.getValue());
			al.add(map);
		}
		JSONArray _ja = JSONArray.fromObject(al);
				PrintWriter out = httpServletResponse.getWriter();
		out.println("{totalPorperty:0,data:");
		out.println(_ja.toString());
		out.println("}");
		out.flush();
		return null;
	}
	/**
	 * Builds the same cache key as NormalTreeService, without the session narrowing. It then
	 * attaches matching config rows as children to each cached node that has an id.
	 */
	public ActionForward SpecialNodeTreeService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		// 获取请求参数
		String treename = request.getParameter("key");
		String bytype= request.getParameter("bytype");
		// 返回请求的节点ID
		String root = request.getParameter("root");
		String node = URLDecoder.decode(request.getParameter("node"), "UTF-8");
		if (!(node == null || node.trim().equals(""))) {
			if (!node.equals("BK_ROOT")) {
				if (!node.equalsIgnoreCase(root)) {
					treename += "_" + node;
				}
			}
		}
		
		String rs = (String) DictionaryJSON.getInstance().getDicAsynJSON().get(treename);
		JSONArray _ja = JSONArray.fromObject(rs);
		Iterator<JSONObject> it = _ja.iterator();
		List Params =null;
		Collection co = null;
		while (it.hasNext()) {
			JSONObject jo = it.next();
			if (null == jo.get("id"))
				;
			else {
				String id = (String) jo.get("id");
				Params= new ArrayList();
				Params.add(id);
				// When bytype is xxtype, the node id is matched against ittype; any other value
				// matches it against bztype.
				if (bytype.equals("xxtype"))
					co = bo.output("select t.fc id,t.fn text,'true' leaf,CONCAT(t.fc,'@',t.fn) QTIP from bk_sys_f_config t where t.ittype=?",Params.toArray());
					else 
			    co = bo.output("select t.fc id,t.fn text,'true' leaf,CONCAT(t.fc,'@',t.fn) QTIP from bk_sys_f_config t where t.bztype=?",Params.toArray());

				// Only nodes with matching rows become non-leaf and gain children; the others are
				// printed as cached.
				if (co.size() > 0) {
					jo.put("leaf",false);
					Iterator coit = co.iterator();
					ArrayList al = new ArrayList();
					while(coit.hasNext()) {
						JSONObject _jo = new JSONObject();
						DBRow row = (DBRow) coit.next();
						_jo.put("id",row.getStringValue("ID"));
						_jo.put("text",row.getStringValue("TEXT"));
						// leaf is the string true from the SQL literal, and qtip is fc and fn
						// joined by @. For example, fc A1 and fn Depth give A1@Depth.
						_jo.put("leaf",row.getStringValue("LEAF"));
						_jo.put("qtip",row.getStringValue("QTIP"));
						al.add(_jo);
					}
					jo.put("children",al);
				}
			}

		}
				PrintWriter out = httpServletResponse.getWriter();
		String outstr =  _ja.toString();
				// A cache miss prints {[]} instead of the built array.
				out.println(rs == null ? "{[]}" : outstr);
		out.flush();
			return null;
		}
}
