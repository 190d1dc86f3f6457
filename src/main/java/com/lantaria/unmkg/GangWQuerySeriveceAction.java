/*
 * Serves two Struts actions for a position tree screen. postShowList writes the child nodes of a
 * tree node as JSON, using the session's root unit when no node is requested. query builds a new
 * operator table for the NID, MID and SID columns on every call and then delegates to the
 * inherited query. The table is empty unless the query code and vision parameter match.
 */
package com.lantaria.unmkg;

import com.galdario.passport.UserSession;
import com.galdario.target.action.QuerySeriveceAction;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeLoadInterface;

import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * 扩展query方法，以实现多表分条件（NID, MID, SID）模糊查询
 */
public class GangWQuerySeriveceAction extends QuerySeriveceAction {

	public ActionForward postShowList(ActionMapping actionMapping,
			ActionForm aForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// An absent or blank node parameter is replaced by the session's root unit id, so the
		// first load shows the children of the user's root; if that id is blank too, node keeps
		// the value that was sent.
		String node = request.getParameter("node");
		if (node == null || "".equals(node.trim())) {
			UserSession session = UserSession.getUserSession(request);
            String rootid = session.getRootunitid();
            if( rootid != null && !"".equals(rootid.trim())){
                node = rootid;
            }
		}
		// TYPE picks the tree configuration name: UN, UM and MG each map to their own config, and
		// any other value, including a missing TYPE, falls through to the last name.
		String utype = request.getParameter("TYPE");
		String treeconfig = null;
		if("UN".equals(utype)){
			treeconfig = "RS_UN_Treeconfig";
		}else if("UM".equals(utype)){
			treeconfig = "RS_DQ_UN_Treeconfig";
		}else if("MG".equals(utype)){
			treeconfig = "RS_DQ_UNG_Treeconfig";
		}else{
			treeconfig = "RS_DQ_@K_Treeconfig";
		}
		String Sync = "false";
		TreeLoadInterface treeload;
		if (treeconfig == null) {
			treeload = new DefaultTreeLoad();
		} else {
			treeload = new DefaultTreeLoad(treeconfig);
		}
		java.util.List list;
		// With Sync fixed to "false", children are loaded through getSubNodes.
		if (Sync != null && Sync.equals("true")) {
			list = treeload.getSyncSubNodes(node);
		} else {
			list = treeload.getSubNodes(node);
		}
		PrintWriter out = response.getWriter();

		// The JSON text is printed to standard output and also written as the response body;
		// returning null means Struts forwards nowhere.
		String r = treeload.toJsonString(list);
		System.out.println(r);
		out.println(r);
		out.flush();
		return null;
	}
	
	public ActionForward query(ActionMapping actionMapping, ActionForm aForm,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		String queryCode = request.getParameter("queryCode");

		/* cn－扩展标识（yes|no），实现分条件（NID, MID, SID）模糊查询 */
		String cn = request.getParameter("vision");

		Hashtable operatorH = new Hashtable();
		// Operators are set only for the SEARCH_RS_GANGW query when vision is present: "yes" gives
		// "!=" if SYSROOT is TRUE in any case and "r-like" otherwise, "no" gives exact "=", and
		// any other value gives "r-like". All three columns always share one operator.
		if ("SEARCH_RS_GANGW".equals(queryCode) && cn != null) {
			if ("yes".equals(cn)) {
				if ("TRUE".equalsIgnoreCase(request.getParameter("SYSROOT"))) {
					operatorH.put("NID", "!=");
					operatorH.put("MID", "!=");
					operatorH.put("SID", "!=");
				} else {
					operatorH.put("NID", "r-like");
					operatorH.put("MID", "r-like");
					operatorH.put("SID", "r-like");
				}
			} else if ("no".equals(cn)) {
				operatorH.put("NID", "=");
				operatorH.put("MID", "=");
				operatorH.put("SID", "=");
			} else {
				operatorH.put("NID", "r-like");
				operatorH.put("MID", "r-like");
				operatorH.put("SID", "r-like");
			}
		}
		// The table is set before super.query runs, so it is in place for that call; in every
		// other case an empty table is set.
		this.setOperatorH(operatorH);
		// 强制生成元素属性
		this.setExportkey(true);
		return super.query(actionMapping, aForm, request, response);
	}
}
