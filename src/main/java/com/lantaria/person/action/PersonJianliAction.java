/*
 * Returns a person's work history as a JSON array for the id request parameter, read through
 * PersonJianliDao. getZhiwujianli sends the DAO rows unchanged. getZhiwujianlixx adds a combined
 * "jianli" text to each row before sending.
 */
package com.lantaria.person.action;

import com.galdario.tb.util.DataUtil;
import com.altedor.base.BaseServiceAction;
import com.lantaria.person.dao.PersonJianliDao;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PersonJianliAction extends BaseServiceAction{
	PersonJianliDao dao = new PersonJianliDao();
	public ActionForward getZhiwujianli(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		
		String id = request.getParameter("id");
		PrintWriter out = httpServletResponse.getWriter();
		List<Map<String, Object>> lm = dao.getJianli(id);
		
		JSONArray list = new JSONArray();
		list = JSONArray.fromObject(lm);
		
		out.println(JSONArray.fromObject(lm));
		out.flush();
		return null;
	}
	public ActionForward getZhiwujianlixx(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		
		String id = request.getParameter("id");
		PrintWriter out = httpServletResponse.getWriter();
		List<Map<String, Object>> lm = dao.getJianlixx(id);
		
		List<Map<String, Object>> a01maps = new ArrayList<Map<String, Object>>();
		if(lm!=null&&lm.size()>0){
			for(int i=0 ; i< lm.size();i++){
				StringBuffer sbL = new StringBuffer();
				Map<String, Object> jianliRow = lm.get(i);
				// The inner loop walks every row, not only row i, so when it finishes each row's
				// jianli holds the same text: every row's KAISHI, JIESHU, DANWEI and ZHIWU joined
				// in order. With two rows, both get row 1's text followed by row 2's.
				for(Map<String, Object> m: lm){
					sbL.append(DataUtil.isNotNull(m.get("KAISHI"))?m.get("KAISHI").toString():"")
					   .append(((DataUtil.isNotNull(m.get("JIESHU"))?m.get("JIESHU").toString():"\t\t")+"\t\t"))
					   .append(DataUtil.isNotNull(m.get("DANWEI"))?m.get("DANWEI").toString():"")
					   .append(DataUtil.isNotNull(m.get("ZHIWU"))?m.get("ZHIWU").toString():"");
					jianliRow.put("jianli", sbL.toString());
					
				}
				
				// The same map objects as in lm are added, so the DAO list is changed as well.
				a01maps.add(jianliRow);
			}
	    }
			
		
		
		JSONArray list = new JSONArray();
		list = JSONArray.fromObject(lm);
		
		out.println(JSONArray.fromObject(a01maps));
		out.flush();
		System.out.println(JSONArray.fromObject(a01maps));
		return null;
	}

}
