/*
 * Struts actions for choosing duties in job qualifications. postShowList and unumShowList write
 * tree nodes as JSON straight to the response, starting from the user's root unit when no node is
 * given. query sets how the NID, MID and SID conditions are compared before delegating to the
 * shared query handling. getPositionKey returns the position key for a post through PositionDAO.
 * Each handler writes its own response and returns null, so Struts performs no forward.
 */
package com.lantaria.post.action;

import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.passport.UserSession;
import com.galdario.target.action.QuerySeriveceAction;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.MenuTreeLoad;
import com.galdario.tree.TreeLoadInterface;
import com.galdario.tree.TreeNode;
import com.lantaria.position.PositionDAO;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 任职资格中职务选择相关的QuerySeriveceAction
 *
 */
public class PostQuerySeriveceAction extends QuerySeriveceAction {
	/**
	 * 各种类型的树初始化数据提供接口，根据参数不同提供不同类型的树数据
	 */
	public ActionForward postShowList(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String node = request.getParameter("node");

		// A blank node is replaced by the session user's root unit id, and it stays blank if that
		// id is also blank.
		if (node == null || "".equals(node.trim())) { // 如果没有传入node，直接给出根机构
			String rootid = UserSession.getUserSession(request).getRootunitid();
			if (rootid == null || "".equals(rootid.trim()))
				;
			else
				node = rootid;
		}
		String utype = request.getParameter("TYPE");
		String treeconfig = null;
		String tdbzg = null;
		// 机构树
		if ("UN".equals(utype)) {
			treeconfig = "RS_UN_Treeconfig"; // 机构树
			tdbzg = "rs_dw_Cls"; // 机构树
			// 岗位树，需要获取下级岗位
		} else if ("UM".equals(utype)) {
			if ("TRUE".equalsIgnoreCase(request.getParameter("SUBNODE"))) { // 选择地区下所有岗位
				treeconfig = "RS_DQ_UM_Treeconfig";
			} else {
				treeconfig = "RS_DQ_UN_Treeconfig";
			}
			tdbzg = "rs_bm_Cls"; // 岗位树
			// 职位树(根据地区过滤)
		} else if ("@K".equals(utype)) {
			treeconfig = "RS_DQ_@K_INUM_Treeconfig"; // 职位树
			tdbzg = "rs_zw_Cls"; // 职位树图标
			// 职务树
		} else if ("MG".equals(utype)) {
			treeconfig = "RS_DQ_MG_INUM_Treeconfig"; // 职务树
			tdbzg = "rs_gw_Cls"; // 职务树
			// 机构岗位职位树
		} else if ("UNUM".equals(utype)) {
			treeconfig = "JGBM_QBTX_Treeconfig"; // 机构岗位职位树
			tdbzg = "rs_dw_Cls"; // 隶属下属机构/部门树
			// 地区树
		} else {
			treeconfig = "RS_DQ_@K_Treeconfig"; // 地区树
			tdbzg = "rs_zw_Cls"; // 地区树
		}

		// Sync is fixed to "false" here, so getSubNodes supplies the child list.
		String Sync = "false";
		TreeLoadInterface treeload;
		if (treeconfig == null)
			treeload = new DefaultTreeLoad();
		else
			treeload = new DefaultTreeLoad(treeconfig);
		List rlist = null;
		List list;
		if (Sync != null && Sync.equals("true")) {
			list = treeload.getSyncSubNodes(node);
		} else {
			list = treeload.getSubNodes(node);
		}
		// For the unit tree the children are wrapped under one root node named from the RS_UN_UM
		// dictionary. It is a leaf when there are no children, and its qtip has the form
		// "name@UN".
		if ("UN".equals(utype)) {
			rlist = new ArrayList();
			String rootunitname = DictionaryInstanse.getName("RS_UN_UM", node); // 根据ID取到机构名称
			TreeNode rootnode = new TreeNode();
			rootnode.setId(node);
			rootnode.setText(rootunitname);
			rootnode.setFid("");
			rootnode.setIconCls(tdbzg);
			rootnode.setQtip(rootunitname + "@" + utype);
			rootnode.setLeaf(!(list != null && list.size() > 0));
			rootnode.setChildren(list);
			rlist.add(rootnode);
		} else {
			rlist = new ArrayList();
			// A null child list is sent as an empty JSON array instead of null.
			if (list != null) {
				rlist = list;
			}
		}
		PrintWriter out = response.getWriter();
		out.println(treeload.toJsonString(rlist, tdbzg));
		out.flush();
		return null;
	}

	/**
	 * 机构岗位职位树
	 */
	public ActionForward unumShowList(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String node = request.getParameter("node");

		if (node == null || "".equals(node.trim())) { // 如果没有传入node，直接给出根机构
			String rootid = UserSession.getUserSession(request).getRootunitid();
			if (rootid == null || "".equals(rootid.trim()))
				;
			else
				node = rootid;
		}
		// Unlike postShowList, this handler takes the tree config, filter pattern, sync flag and
		// tree or menu choice from the request. A missing tm or "tree" selects DefaultTreeLoad,
		// and any other value selects MenuTreeLoad.
		String treeconfig = request.getParameter("treeconfig");
		String RegExp = request.getParameter("RegExp");
		String Sync = request.getParameter("Sync");
		String treeormenu = request.getParameter("tm");
		TreeLoadInterface treeload;
		if (treeormenu == null || treeormenu.equals("tree"))
			if (treeconfig == null)
				treeload = new DefaultTreeLoad();
			else
				treeload = new DefaultTreeLoad(treeconfig);
		else if (treeconfig == null)
			treeload = new MenuTreeLoad();
		else
			treeload = new MenuTreeLoad(treeconfig);
		treeload.setRequest(request);
		List list = null;
		// With a RegExp the sub-nodes are always loaded unsynchronized, passed to the inherited
		// getFilterList, and the list's contents are swapped for the filtered result; Sync is
		// ignored in that case.
		if (RegExp != null && !"".equalsIgnoreCase(RegExp)) {
			long size = 0;
			List nrlist = new ArrayList();
			list = treeload.getSubNodes(node);
			getFilterList(RegExp, list, nrlist, size);
			list.clear();
			list.addAll(nrlist);
		} else {
			if (Sync != null && Sync.equals("true")) {
				list = treeload.getSyncSubNodes(node);
			} else {
				list = treeload.getSubNodes(node);
			}
		}
		PrintWriter out = response.getWriter();

		out.println(treeload.toJsonString(list));
		out.flush();
		return null;
	}

	@Override
	public ActionForward query(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse)
			throws Exception {
		String queryCode = request.getParameter("queryCode");
		String cn = request.getParameter("vision");

		Hashtable operatorH = new Hashtable();
		// 任职资格
		if ("SEARCH_RS_POST".equals(queryCode) && cn != null) {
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

		this.setOperatorH(operatorH);
		this.setExportkey(true);
		return super.query(actionMapping, actionForm, request, httpServletResponse);
	}

	/**
	 * 根据岗位Key，取出对应的职位Key
	 */
	public ActionForward getPositionKey(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse)
			throws Exception {
		String targettable = "RS_B01";
		String _sid = request.getParameter("SID");
		boolean rok = true;
		PositionDAO positionDAO = new PositionDAO();
		String positon_id = positionDAO.getPositionKey(_sid);
		PrintWriter out = httpServletResponse.getWriter();
		// On success the bare key is written. Without a key, the inherited outString template is
		// written with TRUE_OR_FALSE set to false and SHOWMSG set to the failure message key.
		if (positon_id != null) {
			out.print(positon_id);
			out.flush();
		} else {
			rok = false;
			out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", rok ? "Msg.common.success" : "Msg.common.failure"));
			out.flush();
		}
		return null;
	}
}
