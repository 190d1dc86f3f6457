/*
 * Struts dispatch actions for maintaining positions and their parent organizations. Each method
 * reads request parameters, calls a fresh UnmkGDAO and writes a short JSON-like or plain-text
 * reply to the response before returning null. Saving validates the name, order and code, then
 * creates the node under code BID+EID or updates the node BID. Cancelling refuses nodes that still
 * hold persons, and enabling also re-enables disabled ancestor organizations by following SID
 * links. The last method renders the cancelled nodes under the user's root unit with either a menu
 * tree loader or a unit tree loader.
 */
package com.lantaria.unmkg;

import com.galdario.passport.UserSession;
import com.galdario.quartz.QuartzUnmkgJob;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.MenuTreeLoad;
import com.galdario.tree.TreeLoadInterface;
import com.altedor.base.BaseServiceAction;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UnmkGAction extends BaseServiceAction {

	private static Logger logger = Logger.getLogger(UnmkGAction.class);
	
    public ActionForward getGangWKey(ActionMapping actionMapping, ActionForm aForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // The DAO's key for SID is written as plain text. When the DAO returns null, the inherited
        // outString template is sent instead, with TRUE_OR_FALSE replaced by false and SHOWMSG by
        // the failure message key.
        String sid = request.getParameter("SID");
        boolean rok = true;
        UnmkGDAO dao = new UnmkGDAO();
        String gangwid = dao.getGangWKey(sid);
        PrintWriter out = response.getWriter();
        if(gangwid != null){
            out.print(gangwid);
            out.flush();
        }else{
            rok = false;
            out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", rok?"Msg.common.success":"Msg.common.failure"));
            out.flush();
        }
        return null;
    }
    
	/**
	 * 根据编号获取节点
	 * 
	 * @param actionMapping
	 * @param aForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getNodeById(ActionMapping actionMapping, ActionForm aForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UnmkGDAO dao = new UnmkGDAO();
		String id = request.getParameter("ID");
		PrintWriter out = response.getWriter();
		// The node the DAO returns for ID is written as the reply body through its toString.
		out.println(dao.getNodeById(id).toString());
		out.flush();
		return null;
	}

	/**
	 * 判断子节点是否有相同的名称
	 * 
	 * @param actionMapping
	 * @param aForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward checkChildHasSameNameNode(ActionMapping actionMapping, ActionForm aForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		UnmkGDAO dao = new UnmkGDAO();
		String id = request.getParameter("ID");
		String sid = request.getParameter("SID");
		String name = request.getParameter("NAME");
		boolean flag = false;
		// The reply is {result:true} only when ID and SID are non-blank, NAME is non-empty (not
		// trimmed), and the DAO finds no same-named child for SID, NAME and ID. Any missing
		// parameter gives {result:false}.
		if (id != null && sid != null && name != null) {
			if (!"".equals(id.trim()) && !"".equals(sid.trim()) && !"".equals(name)) {
				flag = dao.checkChildHasSameNameNode(sid, name, id) ? false : true;
			}
		}
		PrintWriter out = response.getWriter();
		out.println(new StringBuilder("{result:").append(flag).append("}").toString());
		out.flush();
		return null;
	}

	/**
	 * 保存更新岗位机构信息
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param req
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveOrUpdateNode(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest req,
			HttpServletResponse response) throws Exception {
		UnmkGDAO dao = new UnmkGDAO();
		boolean flag = false;
		boolean rflag = true;
		String tips = "";
		String saveorupdate = req.getParameter("new_or_edit");
		String name = req.getParameter("NAME");
		// Create collects the message for each failed check in tips and clears rflag; the DAO is
		// reached only if every check passed.
		if ("create".equalsIgnoreCase(saveorupdate)) {
			String bid = req.getParameter("BID");
			String eid = req.getParameter("EID");
			if (bid == null || "".equalsIgnoreCase(bid)) {
				tips += "该岗位，上级机构未选择！</br>";
				rflag = false;
			}
			if (name == null || "".equalsIgnoreCase(name)) {
				tips += "【岗位名称】 为空！</br>";
				rflag = false;
			}
			try {
				// UORDER is parsed only to check that it is an integer, and the value is
				// discarded; an absent UORDER passes.
				if (req.getParameter("UORDER") != null) {
					Integer.parseInt(req.getParameter("UORDER"));
				}
			} catch (Exception e) {
				tips += "排序类型错误，应为数字类型！</br>";
				rflag = false;
			}
			// EID must parse to a number from 1 to 999, so "000" and "1000" are both refused; a
			// missing or empty EID is refused as a coding error.
			if (eid != null && !"".equalsIgnoreCase(eid)) {
				try {
					int eidnum = Integer.parseInt(eid);
					if (eidnum <= 0 || eidnum >= 1000) {
						tips = "下级单位只能添加 &nbsp;<b><font color='red'>001~999</font><b>&nbsp;个岗位！</br>请启用已撤销的岗位！";
						rflag = false;
					}
				} catch (Exception e) {
					tips = "下级代码错误！";
					rflag = false;
				}
			} else {
				tips = "编码错误！</br>";
				rflag = false;
			}

			if (rflag) {
				// The new code is BID with EID appended exactly as sent, e.g. BID "001002" and EID
				// "005" give "001002005". The node is created only if no node with that code
				// exists yet.
				if (!dao.checkNodeExist(bid + eid)) {
					flag = dao.createNode(req, bid + eid);
					if (!flag) {
						tips += "数据库操作异常！</br>";
					}else{
						// On success tips carries the marker "add" (or "edit" in the edit branch)
						// rather than a message.
						tips = "add";
					}
				} else {
					tips += "不能重复插入！</br>";
				}
			} else {
				tips += "非法操作！</br>";
			}
		} else if ("edit".equalsIgnoreCase(saveorupdate)) {
			// Edit treats BID as the id of an existing node, which must exist before the name and
			// order are checked.
			String id = req.getParameter("BID");
			if (id != null && !"".equalsIgnoreCase(id)) {
				if (dao.checkNodeExist(id)) {
					if (name == null || "".equalsIgnoreCase(name)) {
						tips += "【岗位名称】 为空！</br>";
						rflag = false;
					}
					try {
						if (req.getParameter("UORDER") != null) {
							Integer.parseInt(req.getParameter("UORDER"));
						}
					} catch (Exception e) {
						tips += "排序类型错误，应为数字类型！</br>";
						rflag = false;
					}
					if (rflag) {
						flag = dao.updateNode(req, id);
						if (!flag) {
							tips = "数据库操作异常！</br>";
						}else{
							tips = "edit";
							// After a successful update, a Quartz job is started with type "UG"
							// and the node id.
							QuartzUnmkgJob.doQuartzJob("UG", id);
						}
					}
				} else {
					tips = "该岗位节点不存在！</br>";
				}
			} else {
				tips += "【岗位编码】为空！</br>";
			}
		} else {
			tips = "暂无，操作处理！</br>";
		}
		PrintWriter out = response.getWriter();
		// The reply is assembled by hand with unquoted keys, e.g. {success:true,tips:"add"}.
		out.println(new StringBuilder("{success:").append(flag).append(",tips:\"").append(tips).append("\"}").toString());
		out.flush();
		return null;
	}

	public ActionForward createPrimaryKey(ActionMapping actionMapping, ActionForm aForm, HttpServletRequest request,
                                          HttpServletResponse response)
			throws Exception {
		UnmkGDAO dao = new UnmkGDAO();
		String sid = request.getParameter("SID");
		String rStr = null;
		// When SID is absent, rStr stays null and the reply becomes {ID:"null"}.
		if (sid != null) {
			rStr = dao.createPrimaryKey(sid);
		}
		PrintWriter out = response.getWriter();
		out.println(new StringBuilder("{ID:\"").append(rStr).append("\"}").toString());
		out.flush();
		return null;
	}
	
	public ActionForward cancelNodeService(ActionMapping actionMapping, ActionForm aForm, HttpServletRequest request,
            HttpServletResponse response)
    throws Exception {
	    UnmkGDAO dao = new UnmkGDAO();
        String id = request.getParameter("nodeId");
        String type = request.getParameter("TYPE");
        String name = "";
        // TYPE only chooses the word used in messages: MG gives the word for position, and
        // anything else the word for organization.
        if("MG".equals(type)){
            name = "岗位";
        }else{
            name = "机构";
        }
        String rStr = null;
        boolean flag = false;
        if (id != null) {
            flag = dao.checkNodeExist(id);
            if(flag){
                // A node that still holds persons is not cancelled and success is false. Otherwise
                // repealOrEnableGNode with 0 cancels it, and its result becomes success.
                flag = dao.checkOrgHasPerson(id);
                if(flag){
                    rStr = new StringBuilder("该").append(name).append("下存在人员，请转移人员后再撤销！").toString();
                    flag = false;
                }else{
                    flag = dao.repealOrEnableGNode(0, id);    
                    if(flag){
                        rStr = new StringBuilder("已成功撤销该").append(name).append("！").toString();
                    }else{
                        rStr = "数据库操作失败！";
                    }
                }
            }else{
                rStr = new StringBuilder("该").append(name).append("尚不存在！").toString();
            }
        }else{
            rStr = name + "编码为空！";
        }
        PrintWriter out = response.getWriter();
        out.println(new StringBuilder("{success:").append(flag).append(",msg:\"").append(rStr).append("\"}")
                .toString());
        out.flush();
        return null;
    }
	
	/**
     * 启用岗位，并递归启用已撤销的上级机构
     * 
     * @param actionMapping
     * @param aForm
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward enableNodeService(ActionMapping actionMapping, ActionForm aForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        UnmkGDAO dao = new UnmkGDAO();
        String id = request.getParameter("nodeId");
        String rStr = null;
        boolean flag = false;
        if (id != null) {
            JSONObject jObj = dao.getGangwNode(id);
            // Only a node whose STATE is "0" is enabled. Once it is set to 1, the parent
            // organization code is found by dropping the last three characters, e.g. "001002005"
            // gives "001002", and that code is passed to dgHfOrgan.
            if (null != jObj && null != jObj.get("STATE") && "0".equals(jObj.get("STATE").toString())) {
                if (dao.repealOrEnableGNode(1, id)) {
                    dgHfOrgan(dao, id.substring(0, id.length()-3));
                }
            }
            // success is true whenever nodeId is present, whether or not a node was enabled, and
            // msg is then null.
            flag = true;
        }else{
        	rStr = "机构编码为空！";
        }
        PrintWriter out = response.getWriter();
        out.println(new StringBuilder("{success:").append(flag).append(",msg:\"").append(rStr).append("\"}")
                .toString());
        out.flush();
        return null;
    }
	
	public ActionForward deleteNodeService(ActionMapping actionMapping, ActionForm aForm, HttpServletRequest request,
            HttpServletResponse response)
    throws Exception {
        UnmkGDAO dao = new UnmkGDAO();
        String id = request.getParameter("nodeId");
        String text = request.getParameter("nodeText");
        boolean flag = false;
        String rStr = null;
        // deleteNode runs only when the DAO's delete condition holds. Otherwise the message says
        // the node is not cancelled or does not exist, and success stays false.
        if(dao.checkDelNodeCondition(id)){
            flag = dao.deleteNode(id);
            if(!flag){
                flag = false;
                rStr = "数据库异常！";
            }
        }else{
            // nodeText is escaped because it is placed inside the HTML markup of the message.
            rStr = new StringBuilder("【<font color='red'>").append(escapeHtml(text)).append("</font>】&nbsp;未处于撤销状态，或不存在！删除失败！").toString();
        }
        PrintWriter out = response.getWriter();
        out.println(new StringBuilder("{success:").append(flag).append(",msg:\"").append(rStr).append("\"}")
                .toString());
        out.flush();
        return null;
    }
	
	
	/**
	 * Each of the eight listed characters is replaced by its HTML entity, e.g. "a<b" becomes
	 * "a&lt;b". All other characters are copied unchanged, and null is returned as null.
	 */
	private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            case '\\': sb.append("&#92;"); break;
            case '\r': sb.append("&#13;"); break;
            case '\n': sb.append("&#10;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
	
	/**
     * 递归恢复父机构
     * 
     * @param dao
     * @param id
     */
    private void dgHfOrgan(UnmkGDAO dao, String id) {
        // Each organization in STATE "0" is enabled with its own TYPE, and then its SID parent is
        // visited. Recursion stops at the first organization that is missing or not in STATE "0",
        // or whose SID is null.
        JSONObject jObj = dao.getOrganNode(id);
        if (null != jObj && null != jObj.get("STATE") && "0".equals(jObj.get("STATE").toString())) {
            dao.repealOrEnableNode(1, id,jObj.get("TYPE")+"");
            if (null != jObj.get("SID")) {
                dgHfOrgan(dao, jObj.get("SID").toString());
            }
        }
    }
	
	public ActionForward cancelTreeDataLoadService(ActionMapping actionMapping, ActionForm aForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		UnmkGDAO dao = new UnmkGDAO();
		String treeconfig = request.getParameter("treeconfig");
		/* tm（tree or menu）不为空且不是tree时加载菜单树，否则加载单位树 */
		String treeormenu = request.getParameter("tm");
		java.util.List list = null;
		String urootid = UserSession.getUserSession(request)
				.getRootunitid();
		// Cancelled nodes under the user's root unit are fetched first and then passed through
		// repealOrganTreeNodes; the result of that call is the list that is rendered.
		list = dao.repealNode(urootid);
		list = dao.repealOrganTreeNodes(list);
		TreeLoadInterface treeload;
		// 如果treeormenu不是tree，在菜单树加载自定义的组织树
		if (treeormenu != null && !treeormenu.equals("tree")) {
			if (treeconfig == null) {
				treeload = new MenuTreeLoad();
			} else {
				treeload = new MenuTreeLoad(treeconfig);
			}
		} else// 不是菜单，构造单位树
		{
			if (treeconfig == null) {
				treeload = new DefaultTreeLoad();
			} else {
				treeload = new DefaultTreeLoad(treeconfig);
			}
		}
		// The loader receives the request before toJsonString turns the list into the reply body.
		treeload.setRequest(request);
		PrintWriter out = httpServletResponse.getWriter();

		out.println(treeload.toJsonString(list));
		out.flush();
		return null;
	}
}
