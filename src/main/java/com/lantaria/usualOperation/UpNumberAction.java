/*
 * Struts action for the running number issued per operation code and unit. numberConfig places the
 * unit code and the id of its number configuration row in the request and forwards to show.
 * updateNumberIndex takes a number already handed out and advances the stored index only if it
 * still matches that number.
 */
package com.lantaria.usualOperation;

import com.galdario.passport.UserSession;
import com.altedor.base.BaseServiceAction;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 生成 数字序号设置的控制类
 * */
public class UpNumberAction extends BaseServiceAction {

	/**
	 * 打开 配置界面
	 * */
	public ActionForward numberConfig(ActionMapping actionMapping, ActionForm actionForm,
			                   HttpServletRequest request, HttpServletResponse httpServletResponse)
									throws Exception {
		UserSession usersession = UserSession.getUserSession(request); //得到用户会话
		String xzqhdm = usersession.getRootunitid();
		request.setAttribute("xzqhCode", xzqhdm);
		String operCode = request.getParameter("OPERCODE");
		UpNumberDao uDao = new UpNumberDao();
		// operId is null when no configuration row exists yet for this code and unit.
		String operId = uDao.getId(operCode, xzqhdm);
		request.setAttribute("ID", operId);
		return actionMapping.findForward("show");
	}
	
	/**
	 * 更新 数字序号
	 * */
	public void updateNumberIndex(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse httpServletResponse)
							throws Exception {
		UserSession usersession = UserSession.getUserSession(request); //得到用户会话
		String xzqhdm = usersession.getRootunitid();
		String numberStr = request.getParameter("numberStr"); //当前的 number
		String operCode = request.getParameter("operCode"); //业务类型
		// Only the part after the last hyphen is the sequence: "P-X-0007" leaves "0007". A missing
		// or non-numeric value throws out of the method.
		int lastIndex = numberStr.lastIndexOf("-");
		numberStr = numberStr.substring(lastIndex + 1);
		// orig is the index the number was built from: number 7 came from index 6, so 6 is what
		// the stored index must still equal.
		int orig = Integer.parseInt(numberStr) - 1;
		UpNumberDao uDao = new UpNumberDao();
		boolean rok = uDao.updateNumIndex(operCode, xzqhdm, orig);
		PrintWriter out = httpServletResponse.getWriter();
		// Here SHOWMSG is filled with message keys rather than message text.
		out.println(this.outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).
				replaceAll("SHOWMSG", rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
	}
}
