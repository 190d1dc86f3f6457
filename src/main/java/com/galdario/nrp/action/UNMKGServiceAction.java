/*
 * Serves unit-related id lists through a Struts DispatchAction. execute logs the request, turns
 * off caching and sets a UTF-8 content type, then lets DispatchAction call one of four handler
 * methods. Each handler reads comma-separated unit ids from the units parameter, or uses the
 * session user's root unit id when none is given. A fresh UNMKGDAO then appends related ids for
 * every unit into one list, which is joined into a single-quoted, comma-separated string and
 * printed as a small object literal with success and ids keys. The handlers differ only in which
 * DAO method fills the list.
 */
package com.galdario.nrp.action;

import com.galdario.nrp.model.UNMKGDAO;
import com.galdario.passport.UserSession;
import com.galdario.util.AgentLogger;
import com.galdario.util.StringHelper;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.util.JSONUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class UNMKGServiceAction extends DispatchAction {
    public UNMKGServiceAction() {
        super();
    }

		/**
		 * Runs before every dispatch: logs the request URI and each parameter, marks the response
		 * uncacheable and UTF-8, and then lets DispatchAction pick the handler named by the
		 * request parameter that the mapping configures.
		 */
		public ActionForward execute(ActionMapping actionMapping,
		                             ActionForm actionForm,
		                             HttpServletRequest httpServletRequest,
		                             HttpServletResponse httpServletResponse) throws Exception {
				AgentLogger.info(httpServletRequest.getRequestURI() +
												 ".....");				
				Enumeration names = null;
				names = httpServletRequest.getParameterNames();
				while (names.hasMoreElements()) {
						String name = (String) names.nextElement();
						if (httpServletRequest.getParameter(name) != null) {
								// URLDecoder.decode throws IllegalArgumentException on a malformed
								// escape such as a lone "%", so the raw value is logged instead of
								// the request failing.
								try{
										AgentLogger.info(name + "=" + URLDecoder.decode(httpServletRequest.getParameter(name),"UTF-8"));	
								}catch(Exception e){
										AgentLogger.info(name + "=" + httpServletRequest.getParameter(name));	
								}
						}
				}
				// 禁止缓存
				httpServletResponse.setHeader("Pragma", "No-cache");
				httpServletResponse.setHeader("Cache-Control", "no-cache");
				httpServletResponse.setDateHeader("Expires", 0);
				httpServletResponse.setContentType("text/html; charset=utf-8");
				// 调用方法
				return super.execute(actionMapping, actionForm, httpServletRequest, 
				                     httpServletResponse);
		}
		/**
		 * Expands the requested units with getSubDepts and writes the resulting ids as one quoted
		 * list.
		 */
		public ActionForward getDeptsOfUnit(ActionMapping actionMapping,
		                                    ActionForm actionForm,
		                                    HttpServletRequest request,
		                                    HttpServletResponse response) throws Exception {
				String hmcradioval=request.getParameter("hmcradioval");
				if(StringUtils.isBlank(hmcradioval))hmcradioval="1";
				String units=request.getParameter("units");
				// Only a missing or empty units value falls back to the session user's root unit;
				// a value such as "U1,U2" is used as given.
				if(units==null||"".equals(units)){
						UserSession user=UserSession.getUserSession(request);
						units=user.getRootunitid();
				}
        /**
         * 2：析取所属的所有单位ID
         */
         UNMKGDAO dao=new UNMKGDAO();
         // One list gathers the DAO's results across all unit ids, so "U1,U2" yields the ids found
         // for U1 followed by those found for U2.
         ArrayList al=new ArrayList();
          String[] vs=units.split(",");
          for(String unitid:vs){
          		dao.getSubDepts(al, unitid);
          }
          // Joining on ',' and then wrapping the result in single quotes turns [d1, d2] into
          // 'd1','d2'.
          String idresult=StringHelper.join("','", al
                           .iterator());
          idresult ="'"+idresult+"'";
          PrintWriter out = response.getWriter();
          out.print("{success:");
          out.print(true);
          out.print(",ids:");
          // JSONUtils.quote adds double quotes and escapes, giving {success:true,ids:"'d1','d2'"}.
          out.print(JSONUtils.quote(idresult));
          out.print("}");
          out.flush();
          // Returning null tells Struts the response is already written, so no forward is
          // followed.
          return null;
      }
       /**
        * Same flow as getDeptsOfUnit, but each unit id is expanded with getSubUnits.
        */
       public ActionForward getUnitsOfUnit(ActionMapping actionMapping,
		                                    ActionForm actionForm,
		                                    HttpServletRequest request,
		                                    HttpServletResponse response) throws Exception {
				String hmcradioval=request.getParameter("hmcradioval");
				if(StringUtils.isBlank(hmcradioval))hmcradioval="1";
				String units=request.getParameter("units");
				if(units==null||"".equals(units)){
						UserSession user=UserSession.getUserSession(request);
						units=user.getRootunitid();
				}
        /**
         * 2：析取所属的所有单位ID
         */
         UNMKGDAO dao=new UNMKGDAO();
         ArrayList al=new ArrayList();
          String[] vs=units.split(",");
          for(String unitid:vs){
          		dao.getSubUnits(al, unitid);
          }
          String idresult=StringHelper.join("','", al
                           .iterator());
          idresult ="'"+idresult+"'";
          PrintWriter out = response.getWriter();
          out.print("{success:");
          out.print(true);
          out.print(",ids:");
          out.print(JSONUtils.quote(idresult));
          out.print("}");
          out.flush();
          return null;
      }
       /**
        * Same flow as getDeptsOfUnit, but each unit id is expanded with getSubKids.
        */
       public ActionForward getKidsOfUnit(ActionMapping actionMapping,
		                                    ActionForm actionForm,
		                                    HttpServletRequest request,
		                                    HttpServletResponse response) throws Exception {
				String hmcradioval=request.getParameter("hmcradioval");
				if(StringUtils.isBlank(hmcradioval))hmcradioval="1";
				String units=request.getParameter("units");
				if(units==null||"".equals(units)){
						UserSession user=UserSession.getUserSession(request);
						units=user.getRootunitid();
				}
        /**
         * 2：析取所属的所有单位ID
         */
         UNMKGDAO dao=new UNMKGDAO();
         ArrayList al=new ArrayList();
          String[] vs=units.split(",");
          for(String unitid:vs){
          		dao.getSubKids(al, unitid);
          }
          String idresult=StringHelper.join("','", al
                           .iterator());
          idresult ="'"+idresult+"'";
          PrintWriter out = response.getWriter();
          out.print("{success:");
          out.print(true);
          out.print(",ids:");
          out.print(JSONUtils.quote(idresult));
          out.print("}");
          out.flush();
          return null;
      }
      /**
       * Same flow as getDeptsOfUnit, but each unit id is expanded with getSubGids.
       */
      public ActionForward getGidsOfUnit(ActionMapping actionMapping,
		                                    ActionForm actionForm,
		                                    HttpServletRequest request,
		                                    HttpServletResponse response) throws Exception {
				String hmcradioval=request.getParameter("hmcradioval");
				if(StringUtils.isBlank(hmcradioval))hmcradioval="1";
				String units=request.getParameter("units");
				if(units==null||"".equals(units)){
						UserSession user=UserSession.getUserSession(request);
						units=user.getRootunitid();
				}
        /**
         * 2：析取所属的所有单位ID
         */
         UNMKGDAO dao=new UNMKGDAO();
         ArrayList al=new ArrayList();
          String[] vs=units.split(",");
          for(String unitid:vs){
          		dao.getSubGids(al, unitid);
          }
          String idresult=StringHelper.join("','", al
                           .iterator());
          idresult ="'"+idresult+"'";
          PrintWriter out = response.getWriter();
          out.print("{success:");
          out.print(true);
          out.print(",ids:");
          out.print(JSONUtils.quote(idresult));
          out.print("}");
          out.flush();
          return null;
      }
}
