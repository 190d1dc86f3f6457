/*
 * Runs the inherited query after installing an empty operator table and switching export on, with
 * no per-request choice of operators.
 */
package com.galdario.udgrpm.action;

import com.galdario.target.action.QuerySeriveceAction;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TbbQueryServiceAction extends QuerySeriveceAction {


    @Override
    public ActionForward query(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                               HttpServletResponse response) throws Exception {
        String querycode = request.getParameter("queryCode");
        String cn = request.getParameter("cn");
        Hashtable operatorH = new Hashtable();
        setOperatorH(operatorH);
        setExportkey(true);
        return super.query(mapping, form, request, response);
    }
}
