/*
 * Serves the JSON for all targets, writing it straight to the response and returning no forward.
 * The text is cached in TargetIndexInstance under the key "KEYTABLES". The first request builds it
 * through ExcelDealDao and stores it, and later requests print the stored copy.
 */
package com.galdario.exceltodb.action;

import com.galdario.exceltodb.dao.ExcelDealDao;
import com.galdario.nrp.util.TargetIndexInstance;
import com.altedor.base.BaseServiceAction;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExcelDealAction  extends BaseServiceAction{
  
  /**
   * getAllTargets Action方法
   * @param mapping
   * @param form
   * @param request
   * @param httpServletResponse
   * @return
   * @throws Exception
   */
  public ActionForward getAllTargets(ActionMapping mapping, ActionForm form,
      HttpServletRequest request,
      HttpServletResponse httpServletResponse) throws Exception {
    ExcelDealDao dao = new ExcelDealDao();
    dao.setRequest(request);
    PrintWriter out = httpServletResponse.getWriter();
	String Allnode="KEYTABLES";
    // A non-null cached value ends the request here, so the DAO query runs only on a miss.
    String o = TargetIndexInstance.getInstance().getTargetMentIndex(Allnode);
    if(o !=null) 
    {
    	out.print(o);
		out.flush(); return null;
    }
    String buf  = dao.getTargetJson();
    // Stores the freshly built JSON so the next request skips the DAO.
    TargetIndexInstance.getInstance().setTargetMentIndex(Allnode, buf);
    out.print(buf);
    out.flush();
    return null;
  }
}
