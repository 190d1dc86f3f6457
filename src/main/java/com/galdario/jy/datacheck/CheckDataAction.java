/*
 * A Struts action that drives data checks and streams an HTML progress page back to the browser.
 * zhjy loads the PersonSql saved in the session under queryid, runs CalBo and then CheckBO on one
 * writer, and finishes with summary counts from FormEditDao using flag "0". sjsbjy runs the same
 * kind of check with SBCalBo and SBCheckBo for the nid request parameter and counts with flag "1".
 * getssCondition returns the flag-"0" error persons as a count plus a data list. Each action
 * writes straight to the response and returns null, so Struts performs no forward.
 */
package com.galdario.jy.datacheck;

import com.galdario.passport.UserSession;
import com.galdario.tb.util.UnitImp;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.lantaria.formtemplate.FormEditDao;
import com.lantaria.personnel.model.PersonSql;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CheckDataAction extends BaseServiceAction{

	BaseBO bo = new BaseBO();
	
	public ActionForward zhjy(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception{
	
		long begin = System.currentTimeMillis();
		
		PrintWriter out = initOutPut(response);
		HttpSession session = request.getSession();
		UserSession user = UserSession.getUserSession(request);
		String rootunitid = user.getRootunitid();//当前单位人员
		
		List list = UnitImp.getSubUnit(rootunitid, UnitImp.MY);
		// Reads element 1 of the first row returned for the user's root unit. An empty list throws
		// here, before any checking starts.
		String unitname = (String) ((Object[]) list.get(0))[1];
		
		String queryid = request.getParameter("queryid");
		String formulaids = request.getParameter("formulaids");
		
		String checktype = request.getParameter("checktype");
		
		HttpSession session_rq = request.getSession();
		Object obj = session_rq.getAttribute(queryid);
		PersonSql personsql = null;
		// If the session holds no PersonSql under queryid, the response ends after the HTML head,
		// with no calculation and no summary.
		if (obj!=null){
			personsql = (PersonSql)obj;
			String leftsql = personsql.getLeftSql();
			String wheresql = personsql.getWhereSql();
			
			//先计算
			CalBo calbo = new CalBo();
			calbo.setLeftsql(leftsql);
			calbo.setWheresql(wheresql);
			calbo.setQueryid(queryid);
			calbo.setOut(out);
			calbo.setNid(rootunitid);
			calbo.setBsub(true);
		
			// Writes the HTML head block to the same response again, after the head already
			// written at the start of this method.
			PrintWriter cal_out = CalBo.initOutPut(response);
			outPrintln(out,"开始计算人员数据......");
			calbo.Cal();
			
			CheckBO checkbo = new CheckBO();
			checkbo.setIdss(formulaids);
			checkbo.setLeftsql(leftsql);
			checkbo.setWheresql(wheresql);
			checkbo.setQueryid(queryid);
			checkbo.setOut(out);
			checkbo.setNid(rootunitid);
			checkbo.setBsub(true);
			checkbo.setIdtype(checktype);
		
			PrintWriter check_out = CheckBO.initOutPut(response);
			outPrintln(out,"开始检查人员数据......");
			
			// The same writer is shared, so calculation and check messages appear in order on one
			// page.
			boolean retv = checkbo.Check();
			if (!retv)
			{	
				FormEditDao fdao = new FormEditDao();
				// The counts are read after the check has run, so they reflect this run's results
				// for the root unit.
				Collection co = fdao.checkErrCondition("0", rootunitid);//错误人员
				Collection qz = fdao.checkQzCondition("M", "0", rootunitid);//强制规则
				Collection hl = fdao.checkQzCondition("O", "0", rootunitid);//合理性规则
				
				outPrintln(out,"</br></br>------------------------------------------------");
				outPrintlnErr(out,"校验结束！&nbsp;&nbsp;&nbsp;&nbsp;检验错误人数("+co.size()+")人,强制性错误("+qz.size()+")条,合理性错误("+hl.size()+")条<br/><br/><a href=\"javascript:void(0)\" onClick=\"parent.showdata()\"><b>校验详情</b></a>");
				
				// Calls a function in the parent frame so the hosting page can stop its progress
				// display.
				out.println("<script type=\"text/javascript\">parent.stopProssor();</script>"); 
				outPrintln(out,"<br>");
				outPrintln(out,"<br>");
				out.println("</body></html>");
				// Integer division truncates the time, so 2500 ms prints as 2 seconds.
				System.out.println("共花费 "+(System.currentTimeMillis()-begin)/1000+" 秒");
				return null;
			}else{
				FormEditDao fdao = new FormEditDao();
				Collection co = fdao.checkErrCondition("0", rootunitid);//错误人员
				Collection qz = fdao.checkQzCondition("M", "0", rootunitid);//强制规则
				Collection hl = fdao.checkQzCondition("O", "0", rootunitid);//合理性规则
				outPrintln(out,"</br></br>------------------------------------------------");
				outPrintlnErr(out,"校验结束！&nbsp;&nbsp;&nbsp;&nbsp;检验错误人数("+co.size()+")人,强制性错误("+qz.size()+")条,合理性错误("+hl.size()+")条<br/><br/><a href=\"javascript:void(0)\" onClick=\"parent.showdata()\"><b>校验详情</b></a>");
				outPrintln(out,"</br></br>------------------------------------------------");
				outPrintlnSuc(out,"校验通过！");
				out.println("<script type=\"text/javascript\">parent.stopProssor();</script>"); 
				outPrintln(out,"<br>");
				outPrintln(out,"<br>");
				out.println("</body></html>");
				System.out.println("共花费 "+(System.currentTimeMillis()-begin)/1000+" 秒");
				return null;
			}
		} 
		return null;
	}
	
	public ActionForward sjsbjy(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		long begin = System.currentTimeMillis();
		
		PrintWriter out = initOutPut(response);
		HttpSession session = request.getSession();
		UserSession user = UserSession.getUserSession(request);
		String rootunitid = user.getRootunitid();//当前单位人员
		
		List list = UnitImp.getSubUnit(rootunitid, UnitImp.MY);
		String unitname = (String) ((Object[]) list.get(0))[1];
		
		String queryid = request.getParameter("queryid");
		String formulaids = request.getParameter("formulaids");
		
		// The unit checked here comes from the request, while the summary counts below still use
		// the logged-in user's root unit.
		String nid = request.getParameter("nid");
		HttpSession session_rq = request.getSession();
		Object obj = session_rq.getAttribute(queryid);

		{
			//数据上报
			SBCalBo calbo = new SBCalBo();
			calbo.setQueryid(queryid);
			calbo.setOut(out);
			calbo.setNid(nid);
			calbo.setBsub(true);
		
			PrintWriter cal_out = SBCalBo.initOutPut(response);
			
			SBCheckBo checkbo = new SBCheckBo();
			checkbo.setIdss(formulaids);
			checkbo.setQueryid(queryid);
			checkbo.setOut(out);
			checkbo.setNid(nid);
			checkbo.setBsub(true);
		
			PrintWriter check_out = SBCheckBo.initOutPut(response);
			outPrintln(out,"开始检查人员数据......");
			
			boolean retv = checkbo.Check();
			if (!retv)
			{	
				FormEditDao fdao = new FormEditDao();
				// Flag "1" selects this check's result set, and zhjy and getssCondition use "0".
				Collection co = fdao.checkErrCondition("1", rootunitid);//错误人员
				Collection qz = fdao.checkQzCondition("M", "1", rootunitid);//强制规则
				Collection hl = fdao.checkQzCondition("O", "1", rootunitid);//合理性规则
				
				outPrintln(out,"</br></br>------------------------------------------------");
				outPrintlnErr(out,"校验结束！&nbsp;&nbsp;&nbsp;&nbsp;检验错误人数("+co.size()+")人,强制性错误("+qz.size()+")条,合理性错误("+hl.size()+")条<br/><br/><a href=\"javascript:void(0)\" onClick=\"parent.showdata()\"><b>校验详情</b></a>");
				
				out.println("<script type=\"text/javascript\">parent.stopProssor();</script>"); 
				outPrintln(out,"<br>");
				outPrintln(out,"<br>");
				out.println("</body></html>");
				return null;
			}else{
				FormEditDao fdao = new FormEditDao();
				Collection co = fdao.checkErrCondition("1", rootunitid);//错误人员
				Collection qz = fdao.checkQzCondition("M", "1", rootunitid);//强制规则
				Collection hl = fdao.checkQzCondition("O", "1", rootunitid);//合理性规则
				outPrintln(out,"</br></br>------------------------------------------------");
				outPrintlnErr(out,"校验结束！&nbsp;&nbsp;&nbsp;&nbsp;检验错误人数("+co.size()+")人,强制性错误("+qz.size()+")条,合理性错误("+hl.size()+")条<br/><br/><a href=\"javascript:void(0)\" onClick=\"parent.showdata()\"><b>校验详情</b></a>");
				outPrintln(out,"</br></br>------------------------------------------------");
				outPrintlnSuc(out,"校验通过！");
				out.println("<script type=\"text/javascript\">parent.stopProssor();</script>"); 
				outPrintln(out,"<br>");
				outPrintln(out,"<br>");
				out.println("</body></html>");
				return null;
			}
		} 
	}
	
	public ActionForward getssCondition(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception{
		FormEditDao fdao = new FormEditDao();
		UserSession user = UserSession.getUserSession(request);
		String rootunitid = user.getRootunitid();//当前单位人员
		Collection co = fdao.checkErrCondition("0", rootunitid);//错误人员
		PrintWriter out = response.getWriter();
		// The result is an object with a totalPorperty count and a data list built by
		// outJsonString. Its keys are single-quoted.
		out.print("{'totalPorperty':" + co.size()  + ", 'data':");
		out.print(co != null ? bo.outJsonString(co) : "[]");
		out.print("}");
		out.flush();
		return null;
	}

	/**
	 * 输出信息
	 */
	public static void outPrintln(PrintWriter out,String message){
		// The scroll script keeps the latest line visible, and flush pushes each message out
		// immediately.
		out.println(message + "<br/>" );
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush(); 
	}
	/**
	 * 输出错误信息
	 */
	public static void outPrintlnErr(PrintWriter out,String message){
		// Unlike CalBo's version, this font tag has no color, so the message appears in the page's
		// default color.
		out.println("<FONT  >" + message + "</FONT>" + "<br/>"  );
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush(); 
	}
	/**
	 * 输出成功信息
	 */
	public static void outPrintlnSuc(PrintWriter out,String message){
		out.println("<FONT  COLOR=\"#33FF00\">"+ message  + "</FONT>" +"<br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush(); 
	}
	
	/**
	 * Sets the UTF-8 content type before getWriter is called, then writes the same HTML head as
	 * CalBo.initOutPut.
	 */
	public static PrintWriter initOutPut(HttpServletResponse response) throws IOException{
		PrintWriter out = null;
		String headerString = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><title>dfdsaf</title><style type=\"text/css\">"
			+"\t.{"
		    +"\t\tfont-size: 12px;"
		    +"\t}"
		    +"\t.red{"
		    +"\t\tcolor: red;"
		    +"\t}"
			+"</style></head><body>"
			;
		response.setHeader("Content-Type", "text/html; charset=utf-8");
		out = response.getWriter();
		out.println(headerString);
		return out;
		
	}
}
