/*
 * Runs the inherited query with export switched on and an operator table whose DCODE entry depends
 * on the request's queryCode and cn.
 */
package com.galdario.udgrpm.action;

import com.galdario.target.action.QuerySeriveceAction;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UserQueryServiceAction extends QuerySeriveceAction
{

	public UserQueryServiceAction()
	{
	}
	private boolean exportkey=false;
	private String search_table="search_table";
	
	
    @Override
    public ActionForward query(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) throws Exception
    {
        String querycode = request.getParameter("queryCode");
        String cn = request.getParameter("cn");
        Hashtable operatorH = new Hashtable();
		// For SEARCH_USER with cn present, DCODE uses "=" when cn is "0" and "r-like" for "1" or
		// any other value. Without cn, or for other query codes, the table stays empty.
		if("SEARCH_USER".equals(querycode) && cn!=null){
			if("1".equals(cn)){
				operatorH.put("DCODE", "r-like");  
			}else if("0".equals(cn)){
				operatorH.put("DCODE", "=");  
			}else{
				operatorH.put("DCODE", "r-like");  
			}
		}
		setOperatorH(operatorH);
		setExportkey(true);
		return super.query(mapping, form, request, response);
    } 
}
