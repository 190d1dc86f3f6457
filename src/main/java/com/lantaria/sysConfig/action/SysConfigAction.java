/*
 * Struts dispatch action behind the system configuration screen. getSysConfig writes the grouped
 * property list from SysConfigDao together with a total count. setSysConfig stores one property
 * and reports the outcome. Both methods write straight to the response and return null, so Struts
 * renders no forward.
 */
package com.lantaria.sysConfig.action;

import com.lantaria.sysConfig.dao.SysConfigDao;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class SysConfigAction extends DispatchAction {

	/**
	 * Reply template whose two placeholders are replaced per request; a successful save prints
	 * {success:true,tips:'Msg.common.success'}.
	 */
	public String outString = "{success:TRUE_OR_FALSE,tips:'SHOWMSG'}";

	public ActionForward getSysConfig(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {

		request.setCharacterEncoding("UTF-8");
		httpServletResponse.setContentType("text/html; charset=UTF-8");

		SysConfigDao sysConfigDao = new SysConfigDao();

		String JsonString = sysConfigDao.getSysConfig();// 获取JsonString

		String num = sysConfigDao.getMapSize();

		PrintWriter out = httpServletResponse.getWriter();
		// The count arrives as text and is quoted, giving for example {'totalPorperty':'14',
		// 'data':[...]}.
		out.print("{'totalPorperty':'");
		out.print(num);
		out.print("', 'data':");
		out.print(JsonString);
		out.print("}");
		out.flush();
		return null;
	}

	public ActionForward setSysConfig(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {

		String _key = request.getParameter("KEY");
		String _value = request.getParameter("VALUE");

		SysConfigDao sysConfigDao = new SysConfigDao();
		// The client sends the bare property code such as SMS_PWD, and the prefix is added here;
		// the DAO refuses any code not in its table, which yields success false.
		boolean rok = sysConfigDao.setSysConfig("JGlobals." + _key, _value);

		PrintWriter out = httpServletResponse.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG",
						rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

}
