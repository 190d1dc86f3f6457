/*
 * Sets the SID comparison operator for three unit query codes from the vision, SID and UMFLAG
 * request parameters, then passes the request to the inherited query with export enabled.
 */
package com.lantaria.unit;

import com.galdario.target.action.QuerySeriveceAction;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 档案单元
 */
public class UnitQuerySeriveceAction  extends QuerySeriveceAction{
	@Override
	public ActionForward query(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse)
			throws Exception {
		String queryCode = request.getParameter("queryCode");
		String vision = request.getParameter("vision");
		Hashtable operatorH = new Hashtable();
		// Only these three query codes with a vision parameter get an SID entry; any other request
		// passes an empty table on.
		if(("SEARCH_RS_UNMK_UM".equals(queryCode)||"SEARCH_RS_UNIT".equals(queryCode)||"SEARCH_RS_KW_UNIT".equals(queryCode))&&vision!=null){
			if("yes".equals(vision)){
				operatorH.put("SID", "r-like");
			}else if("no".equals(vision)){
				String umflag = request.getParameter("UMFLAG");
				String sid = request.getParameter("SID");
				// An SID of exactly "0__" forces "=" whatever UMFLAG says; otherwise UMFLAG "true"
				// in any case picks "l-like". For example, SID "12" with UMFLAG "True" gives
				// "l-like", and a missing UMFLAG gives "=".
				if("0__".equals(sid)){
					operatorH.put("SID", "=");
				}else{
					operatorH.put("SID", "TRUE".equalsIgnoreCase(umflag)?"l-like":"=");
				}
			}else{
				operatorH.put("SID","r-like");
			}
		}
		// Both settings are made before delegating, so they are in place when the inherited query
		// runs.
		this.setOperatorH(operatorH);
		this.setExportkey(true);
		return super.query(actionMapping, actionForm, request, httpServletResponse);
	}
}
