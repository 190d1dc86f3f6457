/*
 * Struts actions that save index template data and load one config row, each writing its result as
 * text to the response and returning null. Both save methods fill the TRUE_OR_FALSE and SHOWMSG
 * placeholders of outString with the outcome and a message key.
 */
package com.galdario.sysf.action;

import com.galdario.form.model.FormTemplateDAO;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.database.DBRow;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SysFIndexServiceAction extends BaseServiceAction {
	/**
	 * 保存索引自定义模版的信息
	 */
	@Override
	public ActionForward SaveService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		// Save receives the whole request. Its boolean result becomes the TRUE_OR_FALSE text and
		// selects Msg.common.success on true or Msg.common.failure on false.
		boolean rok = Save(request);
		PrintWriter out = httpServletResponse.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(rok)).
				replaceAll("SHOWMSG", rok?"Msg.common.success":"Msg.common.failure"));
		out.flush();
		return null;
	}
	
	/**
	 * 保存索引自定义模版的信息
	 */
	
	public ActionForward SaveTemplateService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		FormTemplateDAO dao = new FormTemplateDAO();
		String FC = request.getParameter("FC");
		String X = request.getParameter("X");
		String Y = request.getParameter("Y");
		String K = request.getParameter("K");
		String N = request.getParameter("N");
		String P = request.getParameter("P");
		String A = request.getParameter("A");
		String INDEXCODE = request.getParameter("INDEXCODE");
		String CORDER = request.getParameter("CORDER");
		// updateTemplate takes the position values X and Y first, then FC, P, K, N and CORDER, all
		// as raw request strings, so a missing parameter arrives as null.
		boolean rok = dao.updateTemplate(X, Y, FC, P, K, N,CORDER);
		PrintWriter out = httpServletResponse.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(rok)).
				replaceAll("SHOWMSG", rok?"Msg.common.success":"Msg.common.failure"));
		out.flush();
		return null;
	}
	
	public ActionForward FCLoadService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String FC = request.getParameter("FC");
		BaseBO bo = new BaseBO();
		List Params = new ArrayList();
		Params.add(FC);
		// Looks up the config by FC as a bound parameter and selects the columns listed in the
		// comment below, in that order.
		Collection co = bo.output(" select ETCC,FN,OFFSETY,OFFSETX," +
				"BZTYPE,ITTYPE,TL,BL," +
				"SFN,SEARCHCODE,STYPE,A,T,K,APPLEYTYPE from BK_SYS_F_CONFIG "+
				" where FC=? ", Params.toArray());
		PrintWriter out = httpServletResponse.getWriter();
		StringBuffer b = new StringBuffer();
		Iterator it = co.iterator();
		// Only the first matching row is printed, through DBRow.toString. When no row matches, the
		// buffer stays empty and a blank line is written.
		DBRow row = it.hasNext() ? (DBRow)it.next() : null;
		if(row!=null){
			b.append(row.toString());
		}
//		ETCC / FN / OFFSETY / OFFSETX / BZTYPE / ITTYPE / TL / BL / SFN / SEARCHCODE / STYPE / A / T / K / APPLEYTYPE
		out.println(b.toString());
		out.flush();
		return null;
	}

}
