/*
 * Struts dispatch actions for batch person import from Excel: upload, per-entry result report,
 * database import and template download. uploadExcel stores the service's result map in the
 * session under "personInfo_error", and CheckExcel later reads that map, so a report needs an
 * earlier upload in the same session. importToDb passes the advanced-mode flag and, for the base
 * message template, the person tree's left node id to ExcelRyimpToDbService, which writes the
 * output. The handlers return null, so the response content is only what they or the service
 * write.
 */
package com.galdario.exceltodb.action;

import com.galdario.exceltodb.services.ExcelRyimpToDbService;
import com.galdario.exceltodb.util.OutPrintWriterUtils;
import com.altedor.software.tool.JGlobals;
import com.lantaria.personnel.model.PersonSql;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * 
 *  Excel批量导入 
 * <p>
 * 
 * @ClassName: ExcelRyimpToDbAction 
 * 
 */
public class ExcelRyimpToDbAction extends DispatchAction {
  /**
   * 上传EXCEL到服务器
   * 
   * @param form
   * @param actionMapping
   * @param httpServletRequest
   * @param response
   * @return
   * @throws Exception
   */
  public ActionForward uploadExcel(ActionMapping actionMapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    response.setCharacterEncoding("UTF-8");
    PrintWriter out = response.getWriter();
    @SuppressWarnings("unchecked")
    Map<String, String> map = ExcelRyimpToDbService.uploadfile(request, response);
    if (map != null) {
      // A null map leaves any map stored by an earlier upload in the session untouched.
      request.getSession().setAttribute("personInfo_error", map);
    }
    out.flush();
    return null;
  }
  
  /**
   * 检查EXCEL
   * 
   * @param form
   * @param actionMapping
   * @param httpServletRequest
   * @param response
   * @return
   * @throws Exception
   */
  public ActionForward CheckExcel(ActionMapping actionMapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    response.setCharacterEncoding("UTF-8");
    PrintWriter out = response.getWriter();
    @SuppressWarnings("unchecked")
    Map<String, String> personInfo_error =
        (Map<String, String>) request.getSession().getAttribute("personInfo_error");
    Boolean flag=true;
    // Nothing is reported when no upload has stored "personInfo_error" in this session.
    if (personInfo_error != null && personInfo_error.size() > 0) {
      for (String key : personInfo_error.keySet()) {
        // A blank message means the entry imported and a non-blank one is shown in red as the
        // failure reason. Both key and message are escaped before going into HTML markup.
        if ("".equals(personInfo_error.get(key).trim())) {
          OutPrintWriterUtils.outPrintln(out, "<"+escapeHtml(key)+">导入成功!");
        } else {
          OutPrintWriterUtils.outPrintln(out, "<"+escapeHtml(key)+">导入失败!  <font color=\"red\"><strong>"+escapeHtml(personInfo_error.get(key))+"</strong></font>");
        }
      }
    }
    out.flush();
    return null;
  }

  /**
   * 导入到数据库中
   * 
   * @param form
   * @param actionMapping
   * @param httpServletRequest
   * @param response
   * @return
   * @throws Exception
   */
  public ActionForward importToDb(ActionMapping actionMapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws IOException {
    response.setCharacterEncoding("UTF-8"); 
    PrintWriter out = response.getWriter();
    String isAdvanced = request.getParameter("isAdvanced");
    String PersonQueryUuid = request.getParameter("PersonQueryUuid");
    String templateid = request.getParameter("templateid");
    String leftNid = null;
    String baseTpid = JGlobals.getInstance().getProperty("JGlobals.baseMsgTemplateid");
    // Only for the base message template (id from the JGlobals property
    // "JGlobals.baseMsgTemplateid") is the PersonSql under the PersonQueryUuid session key
    // consulted. Otherwise leftNid stays null.
    if(null!=templateid && templateid.equals(baseTpid)) {
      //获取当前用户的人员树的过滤条件信息
      HttpSession session_rq = request.getSession();
      Object obj = session_rq.getAttribute(PersonQueryUuid);
      PersonSql personsql = null;
      if (obj != null) {
          personsql = (PersonSql) obj;
          leftNid = personsql.getLeftNid();
      }
    }
    boolean flag = true;
    // Advanced mode is the default: only the exact value "N" turns it off, so a missing parameter
    // still means advanced.
    if ("N".equals(isAdvanced)) {
      flag = false;
    }
    // The service writes its progress and result to out, and this handler adds nothing afterwards.
    ExcelRyimpToDbService.executeImportToDb(request, response, out, flag, leftNid);

    return null;
  }

  /**
   * 下载模板
   * 
   * @param form
   * @param actionMapping
   * @param httpServletRequest
   * @param response
   * @return
   * @throws Exception
   */
  public ActionForward downloadTemplate(ActionMapping actionMapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    response.setCharacterEncoding("UTF-8");
    // The service produces the whole response, and returning null forwards nowhere.
    ExcelRyimpToDbService.downloadTp(request, response); //调用服务类，用于业务处理
    return null;
  }

  /**
   * Escapes the five HTML-sensitive characters, e.g. "a<b" becomes "a&lt;b"; null is passed
   * through as null.
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    // Sized to the input length, and the builder grows as five-character entities like "&amp;"
    // replace single characters.
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
