/*
 * A Struts action that saves form records through BaseBO and EnlargeBaseBO, one at a time or in
 * JSON batches, and writes plain-text results to the response. The batch methods parse the
 * "keyvalue" parameter as a JSON array and make one business-object call per element. They then
 * fill the inherited outString's placeholders with the last call's result and return null. For the
 * notice tables, extra rows in the *_UNMK tables link each notice or plan to units. Two lookup
 * methods return those unit ids wrapped as "{data:...}".
 */
package com.lantaria.util.action;

import com.galdario.log.BzLogger;
import com.galdario.passport.UserSession;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.util.TargetException;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.database.DBRow;
import com.altedor.util.WebParamUtil;
import com.lantaria.util.EnlargeBaseBO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EnlargeBaseServiceAction extends BaseServiceAction {

	/**
	 * 保存
	 */
	@Override
	public boolean Save(HttpServletRequest request) throws TargetException {
		String targettable = request.getParameter("tabCode");
		// 判断template是否为空
		String template = request.getParameter("TEMPLATE_CODE");
		// Without TEMPLATE_CODE the table code doubles as the template, which chooses the field
		// table and the identity row; every method below repeats this fallback.
		if (template == null) {
			template = targettable;
		}
		TargetDAO dao = new TargetDAO();
		Hashtable h = dao.GetAllUpdate(template);
		BaseBO bo = new BaseBO();
		EnlargeBaseBO ebo=new EnlargeBaseBO();
		String tableName = "TB_TRM_NOTICE_UNMK";
		String sessionUnitId = UserSession.getUserSession(request).getRootunitid();
		// isUpdate picks edit or insert, and the same newrow goes to either call before being put
		// on the request as "newrow".
		boolean bkey = BaseBO.isUpdate(request);
		DBRow newrow = BaseBO.getIdentify(request, template);
		boolean rok=true;
		if (bkey) {// 编辑
			rok = bo.Update(request, targettable, newrow, h);
		} else {
			// 保存
			rok = bo.Save(request, targettable, newrow, h);
		}
		request.setAttribute("newrow", newrow);
		//日志记录
		if (targettable.equals("TB_TRM_NOTICE")&&!bkey) {//教育培训->年度计划->培训计划上报通知，添加通知
			BzLogger.info(request,request.getParameter("method"),"教育培训->年度计划->培训计划上报通知，添加通知，该表为"+targettable);			
		}else if(targettable.equals("TB_TRM_NOTICE")&&bkey){//教育培训->年度计划->培训计划上报通知，编辑通知
			BzLogger.info(request,request.getParameter("method"),"教育培训->年度计划->培训计划上报通知，编辑通知，该表为"+targettable);
		}else if(!targettable.equals("TB_TRM_NOTICE")&&!bkey){//添加数据
			BzLogger.info(request,request.getParameter("method"),"添加数据，该表为"+targettable);
		}else if(!targettable.equals("TB_TRM_NOTICE")&&bkey){//编辑数据
			BzLogger.info(request,request.getParameter("method"),"编辑数据，该表为"+targettable);
		}
		return rok;
	}

	/**
	 * 跟踪服务,多记录保存方法名:moreEditService
	 */
	public ActionForward moreEditService(ActionMapping acm, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String targettable = request.getParameter("tabCode");

		String tableName = null;
		String unitId = null;
		String[] unitIds = null;
		// Unit ids are read only for TB_TRM_NOTICE and used only in the matching branch below;
		// "u1,u2" gives two relation rows for every notice in the batch.
		if (targettable.equals("TB_TRM_NOTICE")) {
			tableName = "TB_TRM_NOTICE_UNMK";
			unitId = request.getParameter("UNITID");
			unitIds = unitId.split(",");
		}

		String template = request.getParameter("TEMPLATE_CODE");
		boolean rok = true;
		if (template == null) {
			template = targettable;
		}
		TargetDAO dao = new TargetDAO();
		Hashtable h = dao.GetAllUpdate(template);
		EnlargeBaseBO bo = new EnlargeBaseBO();
		String keyvalue = request.getParameter("keyvalue");
		JSONArray jArray = JSONArray.fromObject(keyvalue);
		// 多条更新
		for (int i = 0; i < jArray.size(); i++) {
			JSONObject id = jArray.getJSONObject(i);
			// When checkIdentifyValue yields null, the update is skipped but relation rows are
			// still saved for that element.
			DBRow newrow = EnlargeBaseBO.checkIdentifyValue(id, template);
			if (newrow != null) {
				// rok is overwritten on each call, so the reported result is the last call's; a
				// failed update followed by a successful relation save reports true.
				rok = bo.Update(request, targettable, newrow, h);
			}
			// 年度计划上报通知-通知单位 发起消息
			if (targettable.equals("TB_TRM_NOTICE")) {
				for (int j = 0; j < unitIds.length; j++) {
					String unit_Id = unitIds[j];
					// A new DBRow is built from tableName for each unit before linking it to the
					// notice's C_OID_NOTICE.
					DBRow newrowAddd = EnlargeBaseBO.getIdentify(request, tableName);
					rok = bo.SaveNoticeRelation(request, tableName, newrowAddd, id.getString("C_OID_NOTICE"), unit_Id);
				}
			}
		}
		PrintWriter out = response.getWriter();
		// outString's TRUE_OR_FALSE and SHOWMSG placeholders get the last result and a message
		// key; replaceAll treats these as regexes, and they hold no special characters.
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG",(rok) ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();

		// A null ActionForward tells Struts the response is already written, so no view is
		// forwarded to.
		return null;
	}

	/**
	 * 跟踪服务,多记录保存方法名:moreEditReleaseService
	 */
	public ActionForward moreEditReleaseService(ActionMapping acm, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String targettable = request.getParameter("tabCode");
		String tableName = null;
		if (targettable.equals("TB_TRM_NOTICEPLAN")) {
			tableName = "TB_TRM_NOTICEPLAN_UNMK";
		}
		String template = request.getParameter("TEMPLATE_CODE");
		boolean rok = true;
		if (template == null) {
			template = targettable;
		}
		TargetDAO dao = new TargetDAO();
		Hashtable h = dao.GetAllUpdate(template);
		EnlargeBaseBO bo = new EnlargeBaseBO();
		String keyvalue = request.getParameter("keyvalue");
		JSONArray jArray = JSONArray.fromObject(keyvalue);
		// 多条更新
		for (int i = 0; i < jArray.size(); i++) {
			JSONObject id = jArray.getJSONObject(i);
			DBRow newrow = EnlargeBaseBO.checkIdentifyValue(id, template);
			if (newrow != null) {
				rok = bo.Update(request, targettable, newrow, h);
			}
			// 年度计划上报通知-通知单位 发起消息
			if (targettable.equals("TB_TRM_NOTICEPLAN")) {
				// Each plan's unit comes from its own TB_TRM_NOTICEPLAN row, so each plan gets one
				// relation row.
				String unit_Id = getUnitId(id.get("C_OID_NOTICEPLAN").toString());
				DBRow newrowAddd = EnlargeBaseBO.getIdentify(request, tableName);
				rok = bo.SavePlanRelation(request, tableName, newrowAddd, id.getString("C_OID_NOTICEPLAN"), unit_Id);
			}
		}
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG",
				(rok) ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();

		return null;
	}

	// 通过noticeplan_id查询unit_Id
	private String getUnitId(String keyValue) {
		// Returns C_UNITID of the first row the query yields; when no row matches, rrow stays null
		// and the getValue call throws NullPointerException.
		DBRow rrow = null;
		String sql = "select t.c_unitid from TB_TRM_NOTICEPLAN t where t.c_oid_noticeplan=?";
		Collection co = BaseBO.getInstance().output(sql, new String[] { keyValue });
		Iterator iter = co.iterator();
		if (iter.hasNext()) {
			rrow = (DBRow) iter.next();
		}
		return rrow.getValue("C_UNITID").toString();
	}

	/**
	 * 跟踪服务,多记录保存方法名:moreSaveService
	 */
	public ActionForward moreSaveService(ActionMapping acm, ActionForm actionForm,HttpServletRequest request, HttpServletResponse response) throws Exception {
		String targettable = request.getParameter("tabCode");
		// 判断template是否为空
		String template = request.getParameter("TEMPLATE_CODE");
		boolean rok = true;
		if (template == null) {
			template = targettable;
		}
		TargetDAO dao = new TargetDAO();
		Hashtable h = dao.GetAllUpdate(template);
		EnlargeBaseBO bo = new EnlargeBaseBO();
		
		String keyvalue = request.getParameter("keyvalue");
		JSONArray jArray = JSONArray.fromObject(keyvalue);
		// 多条保存
		for (int i = 0; i < jArray.size(); i++) {
			JSONObject id = jArray.getJSONObject(i);
			// A new identity row is built from the template for every element, and the element's
			// own contents are only printed, not passed to Save.
			DBRow newrow = EnlargeBaseBO.getIdentify(request, template);
			// 保存消息通知
			rok = bo.Save(request, targettable, newrow, h);
			System.out.println("id:"+id.toString()+"    newrow:"+newrow);
		}
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG",(rok) ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	public ActionForward bExpenditure(ActionMapping acm, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String targettable = request.getParameter("tabCode");
		EnlargeBaseBO ebo = new EnlargeBaseBO();
		// 判断template是否为空
		String template = request.getParameter("TEMPLATE_CODE");
		boolean rok = true;
		if (template == null) {
			template = targettable;
		}
		TargetDAO dao = new TargetDAO();
		Hashtable h = dao.GetAllUpdate(template);
		EnlargeBaseBO bo = new EnlargeBaseBO();


		String keyvalue = WebParamUtil.getChParameter(request,
				"keyvalue");

		JSONArray jArray = JSONArray.fromObject(keyvalue);

		for (int i = 0; i < jArray.size(); i++) {
			JSONObject id = jArray.getJSONObject(i);
			// Each element must carry C_OID_EXPENSE; its string form is passed to bExpenditure,
			// and as elsewhere only the last result is reported.
			String id2 = id.get("C_OID_EXPENSE").toString();
			rok = ebo.bExpenditure(id2);

		}
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(rok)).replaceAll(
						"SHOWMSG",
						(rok) ? "Msg.common.success"
								: "Msg.common.failure"));
		out.flush();

		return null;
	}
	
	public ActionForward getSelectedUnmk(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request, HttpServletResponse response) throws IOException{
		String C_OID_NOTICE=request.getParameter("C_OID_NOTICE");

		// The notice id is bound as a query parameter, and the rows are serialised by
		// outJsonString.
		String sql="select unit_id from TB_TRM_NOTICE_UNMK t where noytice_id=?";
		Collection co = BaseBO.getInstance().output(sql,new String[] { C_OID_NOTICE });
		String outstr= BaseBO.getInstance().outJsonString(co);
		PrintWriter out = response.getWriter();

		// The wrapper uses an unquoted key, so it is a JavaScript object literal rather than
		// strict JSON.
		out.println("{data:"+outstr+"}");

		out.flush();

		return null;
	}
	
	public ActionForward getReleaseUnmk(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request, HttpServletResponse response) throws IOException{
		String noticeplanId=request.getParameter("C_OID_NOTICEPLAN");

		// Same lookup as getSelectedUnmk, but against the plan relation table, keyed by
		// C_OID_NOTICEPLAN.
		String sql="select t.unit_id from TB_TRM_NOTICEPLAN_UNMK t where NOTICEPLAN_ID=?";
		Collection co = BaseBO.getInstance().output(sql,new String[] { noticeplanId });
		String outstr= BaseBO.getInstance().outJsonString(co);
		PrintWriter out = response.getWriter();

		out.println("{data:"+outstr+"}");

		out.flush();

		return null;
	}
}
