/*
 * Struts query action for searches that sets how the SID condition is compared before handing off
 * to the shared query handling in QuerySeriveceAction. The operator map and the export flag are
 * set on this instance first, because super.query uses them.
 */
package com.lantaria.position;

import com.galdario.target.action.QuerySeriveceAction;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PositionSeriveceAction extends QuerySeriveceAction {

	@Override
	public ActionForward query(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse)
		throws Exception{
		String queryCode=request.getParameter("queryCode");
		String cn=request.getParameter("vision");
		
		
		Hashtable operatorH=new Hashtable();
		// Only the SEARCH_RS_POST query with a vision parameter gets an SID operator: "no" means
		// exact match, "yes" or any other value means "r-like". Otherwise the map stays empty.
		if("SEARCH_RS_POST".equals(queryCode)&&cn!=null){
			if("yes".equals(cn)){
				operatorH.put("SID","r-like");
			}else if("no".equals(cn)){
				operatorH.put("SID", "=");
			}else{
				operatorH.put("SID","r-like");
			}
		}
		
		this.setOperatorH(operatorH);
		this.setExportkey(true);
		return super.query(actionMapping, actionForm, request, httpServletResponse);
	}
}
