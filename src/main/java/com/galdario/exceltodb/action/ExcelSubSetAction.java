package com.galdario.exceltodb.action;

import com.galdario.exceltodb.dao.ExcelSubSetDao;
import com.galdario.exceltodb.services.ExcelSubSetService;
import com.altedor.base.BaseServiceAction;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExcelSubSetAction  extends BaseServiceAction{
  
  /**
   * One DAO instance is shared by all requests this action serves.
   */
  public ExcelSubSetDao sdao = new ExcelSubSetDao();
  
  /**
   * get SubSet List JsonStr
   * @param request
   * @param response
   * @return
   * @throws Exception
   */
  public ActionForward getSubSetList(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    String isdefault = request.getParameter("isdefault");
    // A missing isdefault parameter is treated as "N".
    if(isdefault==null) {isdefault="N";}
    String data = sdao.getSubSetJsonStr(isdefault);
    PrintWriter out = response.getWriter();
    // totalPorperty is always 0 and the body uses single quotes, so the client must parse it
    // leniently rather than as strict JSON.
    out.print("{'totalPorperty':0, 'data':" + data + "}");
    out.flush();
    return null;
  }
  
  /**
   * save SubSet metafields relationship data。
   * @param mapping
   * @param form
   * @param request
   * @param response
   * @return
   */
  public String saveSubSet(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) {
    String subid = request.getParameter("subid");
    String arrs_ = request.getParameter("arrs");
    // A missing arrs parameter throws NullPointerException; an empty string yields a one-element
    // array holding "".
    String[] arrs = arrs_.split(",");
    ExcelSubSetService.operate(subid, arrs);
    // Returns null and writes nothing, so the client gets an empty response.
    return null;
  }
  
  /**
   * get by SubSet ID,get SubSet metafields relationship json。
   * @param mapping
   * @param form
   * @param request
   * @param response
   * @return
   * @throws IOException
   * ../xxx.do;?subid = xxxxx
   * return Json str
   */
  public String getMetaCfgJson(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws IOException {
    String subid = request.getParameter("subid");
    String isdefault = request.getParameter("isdefault");
    // Defaults to "N" the same way as getSubSetList so both calls read the same set.
    if(isdefault==null) {isdefault="N";}
    
    String data = ExcelSubSetService.assemData(subid, isdefault);
    PrintWriter out = response.getWriter();
    out.print(data);
    out.flush();
    return null;
  }

}
