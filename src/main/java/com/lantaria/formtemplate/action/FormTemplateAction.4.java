package com.lantaria.formtemplate.action;
import com.galdario.dbutil.UUID;
import com.galdario.passport.UserSession;
import com.galdario.target.action.QuerySeriveceAction;
import com.galdario.target.model.TargetDAO;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.lantaria.formtemplate.FormDAO;
import com.lantaria.formtemplate.map.BaseMap;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 表单模板管理
 */

public class FormTemplateAction extends QuerySeriveceAction {

	/**
	 * 暂存表单数据服务
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward TempDataSaveService(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String values = request.getParameter("values");
		String commonvalues = request.getParameter("commonvalues");
		String appendvalues = request.getParameter("appendvalues");
		JSONObject j_commonvalues = JSONObject.fromObject(commonvalues);
		JSONObject j_appendvalues = JSONObject.fromObject(appendvalues);
		FormDAO dao = new FormDAO();
		String icode = "";
		boolean bcreate = false;
		// A blank or absent ICODE means a new record: a fresh id is taken and bcreate tells the
		// DAO to insert instead of update.
		if (j_commonvalues.has("ICODE"))
			icode = j_commonvalues.getString("ICODE");
		// 当为空时，进行新增
		if (StringUtils.isBlank(icode)) {
			icode = FormDAO.getNewFormIndentId();
			bcreate = true;
		}
		String uuid = null;
		boolean bok = true;
		if (j_commonvalues.has("UUID"))
			uuid = j_commonvalues.getString("UUID");
		// The UUID is resolved in a fixed order: a non-blank UUID from commonvalues wins.
		// Otherwise an existing UUID is looked up by IDCARD and STATE, with STATE defaulting to
		// "1". Failing both, a random one is generated. Without either UUID or IDCARD, bok becomes
		// false and nothing is saved.
		if (StringUtils.isBlank(uuid)) {
			if (j_appendvalues.has("IDCARD")
					&& !StringUtils.isBlank(j_appendvalues
							.getString("IDCARD"))) {
				String state = "1";
				String idcard = j_appendvalues.getString("IDCARD");
				if (j_appendvalues.has("STATE")
						&& StringUtils.isNotBlank(j_appendvalues
								.getString("STATE")))
					state = j_appendvalues.getString("STATE");
				uuid = dao.getUUID(idcard, state);
				if (StringUtils.isBlank(uuid)) {
					uuid = UUID.randomUUID().toString();
				}
			} else {
				bok = false;
			}
		}
		UserSession userSession = (UserSession) request.getSession()
				.getAttribute("BK_COMP_USERINFO");
		// ADMIN is matched case-insensitively and keeps its own ucode. Every other user is stored
		// under its root unit id, so records are shared per root unit rather than per login.
		String ucode = !"ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession
				.getRootunitid() : userSession.getUcode();
		if (bok)
			bok = dao.SaveTmpBusinessData(bcreate, icode, uuid, ucode, values,
					j_commonvalues, appendvalues);
		// bsave2db defaults to false when the key is absent. Only when it is true is the user info
		// loaded and returned.
		boolean bsave2db = j_appendvalues.has("bsave2db") ? j_appendvalues
				.getBoolean("bsave2db") : false;
		PrintWriter out = response.getWriter();
		// When bok is false, nothing is printed and the response body stays empty.
		if (bok) {
			if (bsave2db) {
				String info = "{}";
				info = dao.LoadUserInfo(uuid, values, appendvalues);
				// The keys are unquoted, so this is JavaScript object syntax rather than strict
				// JSON. bok is always true at this point.
				out.println(String.format(
						"{success:%s,icode:%s,uuid:%s,userinfo:%s}",
						bok ? "true" : "false",
						escapeMarkup(JSONUtils.quote(icode)),
						escapeMarkup(JSONUtils.quote(uuid)),
						escapeMarkup(info)));
			} else
				out.println(String.format("{success:%s,icode:%s,appendv:%s}",
						bok ? "true" : "false",
						escapeMarkup(JSONUtils.quote(icode)),
						escapeMarkup(j_appendvalues.toString())));
		}

		out.flush();
		return null;
	}

	private static String escapeMarkup(String json) {
		if (json == null)
			return null;
		return json.replace("<", "\\u003c").replace(">", "\\u003e")
				.replace("&", "\\u0026");
	}

	/**
	 * 保存表单类型及其业务关系
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return
	 * @throws Exception
	 */
	public ActionForward FormTypeSaveService(ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		Boolean rok = false;
		String targettable = req.getParameter("tabCode");
		String template = req.getParameter("TEMPLATE_CODE");// 表单代码
		if (template == null)
			template = targettable;
		String dwxids = req.getParameter("TBUSINESS");
		FormDAO dao = new FormDAO();
		BaseBO bo = new BaseBO();// 定义根BO类
		boolean isupdate = BaseBO.isUpdate(req);// 判断是否为更新操作
		TargetDAO tdao = new TargetDAO();
		Hashtable h = tdao.GetAllUpdate(template);// 更新字段
		DBRow newrow = BaseBO.getIdentify(req, template);
		// On update, the relations are written first and the row update only runs if that
		// succeeded. On insert, the row is saved first because the relations are keyed by the ID
		// read back from newrow.
		if (isupdate) {
			rok = dao.formTypeRelationSaveOrDel(req.getParameter("ID"), dwxids);
			if (rok)
				rok = bo.Update(req, targettable, newrow, h);
		} else {
			rok = bo.Save(req, targettable, newrow, h);
			if (rok)
				rok = dao.formTypeRelationSaveOrDel(
						(String) newrow.getValue("ID"), dwxids);
		}
		PrintWriter out = res.getWriter();
		out.println("{success:" + Boolean.toString(rok));
		out.println(",tips:'" + (rok ? "Msg.common.success" : "Msg.common.failure") + "'");
		out.println(",newrow:{}");
		out.println("}");
		out.flush();
		return null;
	}

	/**
	 * 查询尚未填报指定表单的人员
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryItemInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		String tcode = req.getParameter("TCODE");// 表单代码
		String nid = req.getParameter("NID");
		String mid = req.getParameter("MID");
		String kid = req.getParameter("KID");
		String state = req.getParameter("STATE");
		StringBuffer rbuf = null;
		if (!StringUtils.isBlank(tcode)) {
			ArrayList params = new ArrayList();
			String psqlw = "SELECT RS_A01.ID,RS_A01.A0101 FROM RS_A01 WHERE  1 = 1 ";
			// Only a null STATE skips the filter. An empty STATE still adds the condition and
			// compares against "".
			if (state != null) {
				psqlw += " AND RS_A01." + BaseMap.state + " = ? ";
				params.add(state);
			}
			// Only the most specific of KID, MID and NID is applied, in that order, as a prefix
			// match. For example, KID "0101" matches "010123".
			if (kid != null && !"".equals(kid)) {
				psqlw += " AND RS_A01.KID like ? ";
				params.add(kid + "%");
			} else if (mid != null && !"".equals(mid)) {
				psqlw += " AND RS_A01.MID like ? ";
				params.add(mid + "%");
			} else if (nid != null && !"".equals(nid)) {
				psqlw += " AND RS_A01.NID like ? ";
				params.add(nid + "%");
			}
			Collection pco = bo.output(psqlw, params.toArray());
			if (pco != null && !pco.isEmpty()) {
				rbuf = new StringBuffer("[");
				// The set holds users who already have a record for this template in ISTATE 0 or
				// 1. They are left out of the result, so only people who have not filled in the
				// form are listed.
				Set pset = new HashSet();
				String tsql = "SELECT T.USERID FROM BK_FORM_TEMPLATE_INDENT T WHERE T.TCODE=? AND (T.ISTATE=? OR T.ISTATE=?) AND T.USERID IS NOT NULL";
				DBRow dbRow = null;
				String userid = null;
				Collection tco = bo.output(tsql, new String[] { tcode, "0", "1" });
				Iterator iter = tco.iterator();
				while (iter.hasNext()) {
					dbRow = (DBRow) iter.next();
					userid = (String) dbRow.getValue("USERID");
					if (!pset.contains(userid))
							pset.add(userid);
				}
				Iterator itr = pco.iterator();
				JSONObject jObj = null;
				while (itr.hasNext()) {
					dbRow = (DBRow) itr.next();
					if (!pset.contains((String)dbRow.getValue("ID")))
					rbuf.append("{\"CODE\":\"").append(dbRow.getValue("ID"))
							.append("\",\"NAME\":\"")
							.append(dbRow.getValue("A0101")).append(
									"\"},");
				}
				// Drops the trailing comma after the last entry, e.g. "[{..},{..}," becomes
				// "[{..},{..}]". A length of 1 means only "[" was written, so nothing is removed
				// and the result is "[]".
				if (rbuf.length() > 1) {
					rbuf = rbuf.deleteCharAt(rbuf.length() - 1);
				}
				rbuf.append("]");
			}
		}
		PrintWriter out = res.getWriter();
		out.println("{\"data\":");

		// rbuf stays null when TCODE is blank or the person query returns nothing, and an empty
		// array is sent instead.
		out.println(rbuf != null ? rbuf.toString() : "[]");
		out.println("}");
		out.flush();
		return null;
	}

	/**
	 * queryCustomItem(查询已填报指定表单的人员)
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward queryCustomItem(ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String tcode = req.getParameter("TCODE");// 表单代码
		String nid = req.getParameter("NID");
		String mid = req.getParameter("MID");
		String kid = req.getParameter("KID");
		String state = req.getParameter("STATE");
		JSONArray data = new JSONArray();
		if (!StringUtils.isBlank(tcode)) {
			ArrayList params = new ArrayList();
			// The parameter order must match the placeholders: TCODE, the two ISTATE values, then
			// STATE if present, then the prefix.
			params.add(tcode);
			params.add("0");
			params.add("1");
			String psqlw = "";
			if (state != null) {
				psqlw += " AND T1." + BaseMap.state + " = ?";
				params.add(state);
			}
			if (kid != null && !"".equals(kid)) {
				psqlw += " AND T1.KID like ?";
				params.add(kid + "%");
			} else if (mid != null && !"".equals(mid)) {
				psqlw += " AND T1.MID like ?";
				params.add(mid + "%");
			} else if (nid != null && !"".equals(nid)) {
				psqlw += " AND T1.NID like ?";
				params.add(nid + "%");
			}
			DBRow dbRow = null;
			String tsql = "SELECT T.USERID,T1.A0101 FROM BK_FORM_TEMPLATE_INDENT T,RS_A01 T1 WHERE T.USERID=T1.ID AND T.TCODE=? AND (T.ISTATE=? OR T.ISTATE=?) AND T.USERID IS NOT NULL "
					+ psqlw;
			String userid = null;
			JSONObject jObj = null;
			Collection tco = bo.output(tsql, params.toArray());
			Iterator iter = tco.iterator();
			while (iter.hasNext()) {
				dbRow = (DBRow) iter.next();
				userid = (String) dbRow.getValue("USERID");
				jObj = new JSONObject();
				jObj.accumulate("CODE", userid);
				jObj
						.accumulate("NAME", (String) dbRow.getValue("A0101"));
				data.add(jObj);
			}
		}
		PrintWriter out = res.getWriter();
		out.println("{\"data\":");
		out.println(data.toString());
		out.println("}");
		out.flush();
		return null;
	}

	/**
	 * 保存自选人员
	 * 
	 * @return
	 */
	public ActionForward saveCustomView(ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String tcode = req.getParameter("TCODE");// 表单代码
		String opnote = req.getParameter("OPNOTE");
		String itemselector = req.getParameter("itemselector");
		boolean flag = false;
		String[] arrItem = null;
		Set sItem = new HashSet();
		if (itemselector != null) {
			arrItem = itemselector.split(",");
			CollectionUtils.addAll(sItem, arrItem);
		}
		String nid = req.getParameter("NID");
		String mid = req.getParameter("MID");
		String kid = req.getParameter("KID");
		String state = req.getParameter("STATE");
		Collection pco = null;
		Set yxu = new HashSet();
		ArrayList params = new ArrayList();
		String psqlw = "SELECT RS_A01.ID,RS_A01.A0101 FROM RS_A01 WHERE  1 = 1 ";
		if (kid != null && !"".equals(kid)) {
			psqlw += " AND RS_A01.KID like ?";
			params.add(kid + "%");
		} else if (mid != null && !"".equals(mid)) {
			psqlw += " AND RS_A01.MID like ?";
			params.add(mid + "%");
		} else if (nid != null && !"".equals(nid)) {
			psqlw += " AND RS_A01.NID like ?";
			params.add(nid + "%");
		} else {
			// With no KID, MID or NID given, the search is limited to the current user's root unit
			// prefix.
			psqlw += " AND RS_A01.NID like ?";
			params.add(UserSession.getUserSession(req).getRootunitid() + "%");
		}
		// yxu is filled only when STATE is supplied. Without it, yxu stays empty and no submitted
		// id is treated as already chosen.
		if (state != null) {
			psqlw += " AND RS_A01." + BaseMap.state + " = ?";
			params.add(state);
			pco = bo.output(psqlw, params.toArray());
			if (pco != null && !pco.isEmpty()) {
				Iterator piter = pco.iterator();
				DBRow udbRow = null;
				while (piter.hasNext()) {
					udbRow = (DBRow) piter.next();
					yxu.add((String) udbRow.getValue("ID"));
				}
			}
		}
		String tsql = "SELECT T.USERID,T1.A0101 FROM BK_FORM_TEMPLATE_INDENT T,RS_A01 T1 WHERE T.USERID=T1.ID AND T.TCODE=? AND (T.ISTATE=? OR T.ISTATE=?) AND T.USERID IS NOT NULL";
		Collection tco = bo.output(tsql, new String[] { tcode, "0", "1" });
		PrintWriter out = res.getWriter();
		// With OPNOTE TRUE, nothing is saved: the response only reports how many submitted ids are
		// new and how many already-chosen users fall in scope.
		if ("TRUE".equalsIgnoreCase(opnote)) {
			Iterator iter = tco.iterator();
			DBRow dbRow = null;
			String userid = null;
			int ycry = 0;
			while (iter.hasNext()) {
				dbRow = (DBRow) iter.next();
				userid = (String) dbRow.getValue("USERID");
				// ycry counts each already-chosen user within the filtered scope, whether or not
				// it was resubmitted.
				if (yxu.contains(userid)) {
					if (sItem.contains(userid))
						sItem.remove(userid);
					ycry++;
				}
			}
			// Splitting on commas yields empty entries for input such as "a,,b" or a trailing
			// comma, so the empty id is dropped before counting.
			if (sItem.contains("")) {
				sItem.remove("");
			}
			flag = true;
			StringBuffer showmsg = new StringBuffer();
			showmsg.append(
					"<b>提交详情：</b><br/>&nbsp;&nbsp;新增:&nbsp;<font color=\"red\">")
					.append(sItem.size()).append(
							"</font>&nbsp;人次<br/>&nbsp;&nbsp;");
			showmsg.append(
					"当前已选:&nbsp;<font color=\"red\">").append(ycry).append(
					"</font>&nbsp;人次");
			// replaceAll treats its replacement as a regex replacement, so a '$' or '\' in the
			// message text would be interpreted rather than copied.
			out.println(
					outString.replaceAll("TRUE_OR_FALSE",
							Boolean.toString(flag))
							.replaceAll(
									"SHOWMSG",
									!flag ? "存在异常！无法正常保存！"
											: showmsg.toString()));
			out.flush();
			return null;
		} else {
			Iterator iter = tco.iterator();
			DBRow dbRow = null;
			String userid = null;
			while (iter.hasNext()) {
				dbRow = (DBRow) iter.next();
				userid = (String) dbRow.getValue("USERID");
				if (yxu.contains(userid) && sItem.contains(userid))
					sItem.remove(userid);
			}
			if (sItem.contains("")) {
				sItem.remove("");
			}
			// When every submitted id was already chosen, or none was sent, nothing is written and
			// the call reports success.
			if (sItem.size()>0)
			{
				String tbusiness = req.getParameter("TBUSINESS");	
				int tbint = 0;
				// When TBUSINESS is absent, no save happens and flag stays false, giving a failure
				// message. A non-numeric value makes parseInt throw.
				if (tbusiness != null) {
					UserSession userSession = (UserSession) req.getSession().getAttribute("BK_COMP_USERINFO");
					String ucode = !"ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession
							.getRootunitid() : userSession.getUcode();
					tbint = Integer.parseInt(tbusiness);
					FormDAO dao = new FormDAO();
					flag = dao.saveCustomViewData(tcode, tbint, ucode, sItem);
				}
			}
			else
			{
				flag=true;
			}
		}
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(flag))
				.replaceAll("SHOWMSG", flag ? "选择人员成功！" : "选择人员失败！"));
		out.flush();
		return null;
	}
	/**
	 * 插入行或列
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return
	 * @throws Exception
	 */
	public ActionForward InsertFormColOrRow(ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String colrow = req.getParameter("COLROW");
		// A missing or non-numeric INDEX or SHEET makes parseInt throw NumberFormatException
		// before anything is changed.
		int index = Integer.parseInt(req.getParameter("INDEX"));
		int sheet = Integer.parseInt(req.getParameter("SHEET"));
		String tcode = req.getParameter("TCODE");
		FormDAO dao = new FormDAO();
		PrintWriter out = res.getWriter();
		out.println("{ cells : ");
		out.println(dao.InsertFormColOrRow(tcode,sheet,index,colrow)
				.toString());
		out.println(" }");
		out.flush();
		return null;

	}
	/**
	 * 删除行或列
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return
	 * @throws Exception
	 */
	public ActionForward DeleteFormColOrRow(ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String colrow = req.getParameter("COLROW");
		int index = Integer.parseInt(req.getParameter("INDEX"));
		int sheet = Integer.parseInt(req.getParameter("SHEET"));
		String tcode = req.getParameter("TCODE");
		FormDAO dao = new FormDAO();
		PrintWriter out = res.getWriter();
		out.println("{ cells : ");
		out.println(dao.DeleteFormColOrRow(tcode,sheet,index,colrow)
				.toString());
		out.println(" }");
		out.flush();
		return null;

	}
	/**
	 * 表单合并单元格
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return
	 * @throws Exception
	 */
	public ActionForward FormMergeCell(ActionMapping mapping,
			ActionForm form, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// The array is positional: scol, ecol, srow, erow, sheet, tcode, in the order
		// FormMergeCell reads them.
		Object[] objs=new Object[6];
		int scol = Integer.parseInt(req.getParameter("SCOL"));
		int ecol = Integer.parseInt(req.getParameter("ECOL"));
		int srow = Integer.parseInt(req.getParameter("SROW"));
		int erow = Integer.parseInt(req.getParameter("EROW"));
		int sheet = Integer.parseInt(req.getParameter("SHEET"));
		String tcode = req.getParameter("TCODE");
		objs[0]=scol;
		objs[1]=ecol;
		objs[2]=srow;
		objs[3]=erow;
		objs[4]=sheet;
		objs[5]=tcode;
		FormDAO dao = new FormDAO();
		PrintWriter out = res.getWriter();
		out.println("{ cells : ");
		out.println(dao.FormMergeCell(objs)
				.toString());
		out.println(" }");
		out.flush();
		return null;

	}
	/**
	 * 表单添加一个新的表格
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return
	 * @throws Exception
	 */
	public ActionForward InsertFormSheet(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		boolean flag = false;
		String tcode = req.getParameter("TCODE");
		// A blank TCODE aborts with an exception before SHEET is parsed or any sheet is inserted.
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		int sheet = Integer.parseInt(req.getParameter("SHEET"));
		
		FormDAO dao = new FormDAO();
	    flag = dao.InsertSheet(tcode,sheet);
	
		PrintWriter out = res.getWriter();
		out.println("{ FLAG : ");
		out.println(flag);
		out.println(" }");
		out.flush();
	
		return null;

	}
	/**
	 * 表单删除一个表格
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return
	 * @throws Exception
	 */
	public ActionForward DeleteFormSheet(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		boolean flag = false;
		
		String tcode = req.getParameter("TCODE");
		// A blank TCODE aborts before any sheet is deleted.
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		int sheet = Integer.parseInt(req.getParameter("SHEET"));
	
		
		FormDAO dao = new FormDAO();
		flag = dao.DeleteSheet(tcode,sheet);
	
	
		PrintWriter out = res.getWriter();
		out.println("{ FLAG : ");
		out.println(flag);
		out.println(" }");
		out.flush();
	
		return null;

	}

}
