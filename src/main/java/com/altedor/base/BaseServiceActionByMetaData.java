/*
 * Struts dispatch actions that save, edit one cell of, load or delete a row of the table named by
 * the tabCode parameter. They are driven by column metadata looked up under TEMPLATE_CODE, or
 * under tabCode when TEMPLATE_CODE is absent. Each handler builds a row from the request through
 * BaseBOByMetaData or BaseBO, runs the operation and writes the outcome straight to the response.
 * Save and delete also live in public boolean methods, so other code can call them without writing
 * a response.
 */
package com.altedor.base;

import com.galdario.target.model.TargetDAOByMetaData;
import com.galdario.target.util.TargetException;
import com.altedor.software.waf.database.DBRow;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BaseServiceActionByMetaData extends BaseServiceAction {
	public BaseServiceActionByMetaData() {
		super();
	}
	/**
	 * 单元格编辑保存
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward CellSaveServiceByMetaData(ActionMapping actionMapping, 
    		ActionForm actionForm, 
    		HttpServletRequest request, 
    		HttpServletResponse response) throws Exception
    {
		// tabCode names the table written to, while TEMPLATE_CODE names the metadata set, so one
		// metadata definition can be applied to a different table.
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		if (template == null)
			template = targettable;
		TargetDAOByMetaData dao = new TargetDAOByMetaData();
		Hashtable h = dao.GetAllUpdateByMetaData(template);
		BaseBOByMetaData bo = new BaseBOByMetaData();
		// The row comes from the template's metadata and setRowValue fills it from request
		// parameters; UpdateByCell then uses it together with the metadata table h.
		DBRow newrow = bo.GetIdentifyByMetaData(template);
		bo.setRowValue(request, newrow);
		boolean rok = true;
        rok = bo.UpdateByCell(request, targettable, newrow, h);
        PrintWriter out = response.getWriter();
        // outString is the inherited reply template: TRUE_OR_FALSE becomes the result flag and
        // SHOWMSG a message key, e.g. true with Msg.common.success.
        out.println(BaseServiceActionByMetaData.outString.replaceAll("TRUE_OR_FALSE", Boolean
                .toString(rok)).replaceAll("SHOWMSG",
                        rok ? "Msg.common.success" : "Msg.common.failure"));
        out.flush();
		// Returning null tells Struts the response is already written, so no forward follows.
		return null;
    }
	/**
	 * 表单加载
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward FormLoadServiceByMetaData(ActionMapping actionMapping, 
    		ActionForm actionForm, 
    		HttpServletRequest request, 
    		HttpServletResponse response) throws Exception
    {
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		if (template == null)
			template = targettable;
		BaseBOByMetaData bo = new BaseBOByMetaData();
		DBRow newrow = bo.GetIdentifyByMetaData(template);
		bo.setRowValue(request, newrow);
		// Looks the row up by the identifying values filled from the request; a null result leaves
		// the rows array empty.
		DBRow r_row = bo.getByIdentify(targettable, newrow);
        PrintWriter out = response.getWriter();
        out.println("{");
        // results is written as 1 even when no row was found.
        out.println("'results':1, ");
        out.println("'rows': [" + (r_row == null ? "" : r_row.toString()) + "]");
        out.println("}");
        out.flush();
		return null;
    }
	
	/**
	 * 表单保存
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward SaveServiceByMetaData(ActionMapping actionMapping, 
    		ActionForm actionForm, 
    		HttpServletRequest request, 
    		HttpServletResponse response) throws Exception
    {
		boolean rok = SaveByMetaData(request);
        PrintWriter out = response.getWriter();
        out.println(BaseServiceActionByMetaData.outString.replaceAll("TRUE_OR_FALSE", Boolean
                .toString(rok)).replaceAll("SHOWMSG",
                        rok ? "Msg.common.success" : "Msg.common.failure"));
        out.flush();
		return null;
    }
	
	public boolean SaveByMetaData( HttpServletRequest request) throws Exception
	{
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		if (template == null)
			template = targettable;
		TargetDAOByMetaData dao = new TargetDAOByMetaData();
		Hashtable h = dao.GetAllUpdateByMetaData(template);
		BaseBOByMetaData bo = new BaseBOByMetaData();
		// BaseBO.isUpdate decides from the request whether to call Update or Save; both get the
		// same row and metadata.
		boolean bkey=BaseBO.isUpdate(request);
		DBRow newrow = bo.GetIdentifyByMetaData(template);
		bo.setRowValue(request, newrow);
		boolean rok = true;
		if (bkey)
        rok = bo.Update(request, targettable, newrow,h);
		else
		rok = bo.Save(request, targettable, newrow,h);
        return rok;
    }
	
	/**
	 * grid删除记录
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward GridDeleteServiceByMetaData(ActionMapping actionMapping, 
    		ActionForm actionForm, 
    		HttpServletRequest request, 
    		HttpServletResponse response) throws Exception
    {
		// A false result from DeleteByMetaData, including one caused by a metadata error, reaches
		// the client as a failure message.
		boolean rok = DeleteByMetaData(request);
	    PrintWriter out = response.getWriter();
	    out.println(BaseServiceActionByMetaData.outString.replaceAll("TRUE_OR_FALSE", Boolean
	            .toString(rok)).replaceAll("SHOWMSG",
	                    rok ? "Msg.common.success" : "Msg.common.failure"));
	    out.flush();
		return null;
    }
	
	  public boolean DeleteByMetaData(HttpServletRequest request) throws Exception
	  {

	    String targettable = request.getParameter("tabCode");
	    String template = request.getParameter("TEMPLATE_CODE");
		if (template == null)
			template = targettable;
	    boolean rok = false;
	    try
	    {
	  	  TargetDAOByMetaData dao = new TargetDAOByMetaData();
	  	Hashtable h = dao.GetAllUpdateByMetaData(template);
	  	BaseBO bo = new BaseBO();
	  	// Delete receives the template's key columns plus its metadata, through plain BaseBO
	  	// rather than the metadata-driven BO.
	  	List keylist = dao.GetKeyByMetaData(template);
	      rok = bo.Delete(request, targettable, keylist, h);
	    } catch (TargetException e) {
	      e.printStackTrace();
	    }
	    return rok;
	  }
}
