/*
 * Serves a browser client from a Struts action, answering most requests with hand-built JSON-like
 * text written straight to the response, or with null. The first handlers are for approval and
 * state changes: each one parses submitted rows, keeps only the IDs that a JypxDao state query
 * allows, and updates them through EnlargeBaseBO or a DAO call. Person-selection handlers read
 * RS_A01 and BK_RS_PXDJ, scoped by unit, department or KID prefixes. The statistics handlers
 * build, load and edit TjCalModel objects and keep them in the HTTP session under ids the client
 * sends back later. tytj_open or tytj_updatesave must put a model into the session before
 * tytj_cal, tytj_opensub, tytj_removesub, tytj_subMove or tytj_save can use it, and goDrill reads
 * the models that the *_cal handlers store.
 */
package com.lantaria.jypx.action;

import com.galdario.bsh.util.SqlUtil;
import com.galdario.dbutil.UUID;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.passport.UserSession;
import com.galdario.target.export.Column;
import com.galdario.target.model.TargetDAO;
import com.galdario.tjfx.bean.TjCell;
import com.galdario.tjfx.bean.TjNode;
import com.galdario.tjfx.cal.TjCalModel;
import com.galdario.tree.PropertyFilterImp;
import com.galdario.util.AgentLogger;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.database.DBRow;
import com.altedor.util.WebParamUtil;
import com.lantaria.formtemplate.map.BaseMap;
import com.lantaria.jypx.dao.JypxDao;
import com.lantaria.jypx.dao.TjfxDAO;
import com.lantaria.personnel.model.PersonSql;
import com.lantaria.templateapi.DBDataRow;
import com.lantaria.templateapi.DBDataUtil;
import com.lantaria.util.EnlargeBaseBO;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.JSONUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Handlers share the outString template and the bo instance, so neither should hold per-request
 * state. Every handler that writes its own body returns null, so Struts does no forward. goDrill
 * is the only one that returns a mapping forward.
 */
public class JypxAction extends BaseServiceAction{

	  
	  DBDataUtil dBDataUtil = new DBDataUtil();
	  
	  DBDataRow dBDataRow = null;
		
	  /**
	   * Shared BaseBO that getDbfxdition uses for its paged query and its count query; the other
	   * handlers create their own BaseBO locally.
	   */
	  public BaseBO bo=new BaseBO();
	  
  /**
   * Response template: handlers swap the TRUE_OR_FALSE and SHOWMSG tokens with String.replaceAll.
   * The replacement argument treats '$' and '\' specially, so a message placed here must not
   * contain them. The keys are unquoted, so the client has to accept relaxed JSON or evaluate the
   * text as script.
   */
  public String outString="{success:TRUE_OR_FALSE,tips:'SHOWMSG'}";
  
  

  /**
   * Submits plan rows of template BK_RS_JY_PXJH. keyvalues must be a JSON array of objects, each
   * with an "ID". Only rows whose ID is in the set the DAO returns for states "0" and "2" are
   * updated. For example, with [{"ID":"a"},{"ID":"b"}] and an allowed set {"a"}, only row a
   * reaches Update.
   */
  public ActionForward SubmitExamineDataService(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response ) throws Exception{
	  
	    boolean rok=false;
		String keyvalues=request.getParameter("keyvalues");
		String template="BK_RS_JY_PXJH";
		TargetDAO dao=new TargetDAO();
		JypxDao tdao=new JypxDao();
		// Column update map for the template, passed unchanged to every EnlargeBaseBO.Update call
		// below.
		Hashtable h=dao.GetAllUpdate(template);
		EnlargeBaseBO ebo=new EnlargeBaseBO();
		JSONArray jArray=JSONArray.fromObject(keyvalues);
		// Row IDs of this template that are currently in state 0 or 2. A submitted row outside
		// this set is silently ignored and is not reported as a failure.
		Set dspids=tdao.getPlanExamineDataByState(new String[]{"0","2"},template);
		Set editids=new HashSet();
		JSONObject id=null;
		DBRow newrow=null;
		for(int i=0;i<jArray.size();i++)
		{
			id=jArray.getJSONObject(i);
			// getString throws if a submitted object has no "ID" key, so that key is a
			// precondition for every element.
			if(dspids.contains(id.getString("ID")))
			{
				editids.add(id);
			}
		}
		
		if(!editids.isEmpty())
		{
			Iterator iter=editids.iterator();
			while(iter.hasNext())
			{
			    id=(JSONObject)iter.next();
				// checkIdentifyValue turns the JSON object into a DBRow for the template. A null
				// result skips the row, and rok then keeps whatever value it already had.
				newrow=EnlargeBaseBO.checkIdentifyValue(id,template);
				if(newrow!=null)
				{
					// rok is overwritten on each pass, so the reported result is that of the last
					// Update performed. If every matched row produced a null DBRow, rok stays
					// false.
					rok=ebo.Update(request,template,newrow,h);
				}
			}
			
		}
		else
		{
			// No submitted row was in an allowed state, so there is nothing to change and the call
			// reports success.
			rok=true;
		}
		
		PrintWriter out=null;
		out = response.getWriter();
		// SHOWMSG receives a message key rather than display text, presumably resolved by the
		// client; the same keys are used by every handler built on this template.
		out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(rok))
						   .replaceAll("SHOWMSG",rok?"Msg.common.success":"Msg.common.failure"));
		out.flush();
		return null;
   }	
  
  
  /**
   * Same flow as SubmitExamineDataService on template BK_RS_JY_PXJH, except that only rows the DAO
   * reports in state "1" are eligible for the update.
   */
  public ActionForward BackExamineDataService(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response ) throws Exception{
	
	  
	    boolean rok=false;
		String keyvalues=request.getParameter("keyvalues");
		String template="BK_RS_JY_PXJH";
		TargetDAO dao=new TargetDAO();
		JypxDao tdao=new JypxDao();
		Hashtable h=dao.GetAllUpdate(template);
		EnlargeBaseBO ebo=new EnlargeBaseBO();
		JSONArray jArray=JSONArray.fromObject(keyvalues);
		// Only state "1" rows qualify here, the complement of the "0"/"2" set used for submission.
		Set dspids=tdao.getPlanExamineDataByState(new String[]{"1"},template);
		Set editids=new HashSet();
		JSONObject id=null;
		DBRow newrow=null;
		for(int i=0;i<jArray.size();i++)
		{
			id=jArray.getJSONObject(i);
			if(dspids.contains(id.getString("ID")))
			{
				editids.add(id);
			}
		}
		
		if(!editids.isEmpty())
		{
			Iterator iter=editids.iterator();
			while(iter.hasNext())
			{
			    id=(JSONObject)iter.next();
				newrow=EnlargeBaseBO.checkIdentifyValue(id,template);
				if(newrow!=null)
				{
					rok=ebo.Update(request,template,newrow,h);
				}
			}
			
		}
		else
		{
			rok=true;
		}
		
		PrintWriter out=null;
		out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(rok))
						   .replaceAll("SHOWMSG",rok?"Msg.common.success":"Msg.common.failure"));
		out.flush();
		return null;
  }	
  
  
  /**
   * Submission for template BK_RS_JY_XXPXJH. As with the other template, only rows in state "0" or
   * "2" are updated, and an empty match reports success.
   */
  public ActionForward ZZSubmitExamineDataService(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response ) throws Exception{
	  
	  
	    boolean rok=false;
		String keyvalues=request.getParameter("keyvalues");
		String template="BK_RS_JY_XXPXJH";
		TargetDAO dao=new TargetDAO();
		JypxDao tdao=new JypxDao();
		Hashtable h=dao.GetAllUpdate(template);
		EnlargeBaseBO ebo=new EnlargeBaseBO();
		JSONArray jArray=JSONArray.fromObject(keyvalues);
		Set dspids=tdao.getPlanExamineDataByState(new String[]{"0","2"},template);
		Set editids=new HashSet();
		JSONObject id=null;
		DBRow newrow=null;
		for(int i=0;i<jArray.size();i++)
		{
			id=jArray.getJSONObject(i);
			if(dspids.contains(id.getString("ID")))
			{
				editids.add(id);
			}
		}
		
		if(!editids.isEmpty())
		{
			Iterator iter=editids.iterator();
			while(iter.hasNext())
			{
			    id=(JSONObject)iter.next();
				newrow=EnlargeBaseBO.checkIdentifyValue(id,template);
				if(newrow!=null)
				{
					rok=ebo.Update(request,template,newrow,h);
				}
			}
			
		}
		else
		{
			rok=true;
		}
		
		PrintWriter out=null;
		out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(rok))
						   .replaceAll("SHOWMSG",rok?"Msg.common.success":"Msg.common.failure"));
		out.flush();
		return null;

   }
  
  /**
   * Counterpart of ZZSubmitExamineDataService for template BK_RS_JY_XXPXJH. It updates only rows
   * in state "1", and the last Update decides the reported result.
   */
  public ActionForward ZZBackExamineDataService(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response ) throws Exception{
	  
	    boolean rok=false;
		String keyvalues=request.getParameter("keyvalues");
		String template="BK_RS_JY_XXPXJH";
		TargetDAO dao=new TargetDAO();
		JypxDao tdao=new JypxDao();
		Hashtable h=dao.GetAllUpdate(template);
		EnlargeBaseBO ebo=new EnlargeBaseBO();
		JSONArray jArray=JSONArray.fromObject(keyvalues);
		Set dspids=tdao.getPlanExamineDataByState(new String[]{"1"},template);
		Set editids=new HashSet();
		JSONObject id=null;
		DBRow newrow=null;
		for(int i=0;i<jArray.size();i++)
		{
			id=jArray.getJSONObject(i);
			if(dspids.contains(id.getString("ID")))
			{
				editids.add(id);
			}
		}
		
		if(!editids.isEmpty())
		{
			Iterator iter=editids.iterator();
			while(iter.hasNext())
			{
			    id=(JSONObject)iter.next();
				newrow=EnlargeBaseBO.checkIdentifyValue(id,template);
				if(newrow!=null)
				{
					rok=ebo.Update(request,template,newrow,h);
				}
			}
			
		}
		else
		{
			rok=true;
		}
		
		PrintWriter out=null;
		out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(rok))
						   .replaceAll("SHOWMSG",rok?"Msg.common.success":"Msg.common.failure"));
		out.flush();
		return null;
   }	  
  


  
  /**
   * Returns the notice list for the caller's root unit as a JSON array. The three headers stop
   * browsers and proxies from caching the list.
   */
  public ActionForward loadPlanClassNoticesByYear(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response ) throws Exception{
	  
	  response.setHeader("Cache-Control", "no-cache");
	  response.setDateHeader("Expires", 0);
	  response.setHeader("Pragma", "No-cache");
	  UserSession usersession=UserSession.getUserSession(request);
	  JypxDao dao=new JypxDao();
	  // getUserSession must return a session for the logged-in user; the root unit id scopes the
	  // DAO query.
	  List list=dao.loadPlanClassNoticesByYear(usersession.getRootunitid());
	  JSONArray jsonList=null;

		if(!list.isEmpty()){			
			JsonConfig jsonConfig = new JsonConfig();
			// PropertyFilterImp decides which bean properties the JSON serialiser drops while
			// converting the list.
			jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
			jsonList = JSONArray.fromObject(list, jsonConfig);
		}else{
			// An empty result still yields a valid "[]" so the client can parse it without a
			// special case.
			jsonList = new JSONArray();
		}
		
		PrintWriter out=response.getWriter();
		out.println(jsonList.toString());
		out.flush();
	  
	  
	  return null;
  }
  
  /**
   * Builds flat tree nodes for the classes of plan SID. Each node uses column a1131 as both label
   * and tooltip, is a leaf, and takes the row id as its node id. A missing SID or an empty result
   * gives "[]".
   */
  public ActionForward loadClassDataByPlanId(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response ) throws Exception{
	  
	  String planid=request.getParameter("SID");
	  PrintWriter out=response.getWriter();
	  JSONArray jArray=new JSONArray();
	  
	  if(planid!=null){
		  JypxDao dao=new JypxDao();
		  Collection co=dao.loadClassDataByPlanId(planid);
		  if(co!=null&&!co.isEmpty()){
			  Iterator iter=co.iterator();
			  DBRow row=null;
			  JSONObject jObject=null;
	  		  String name="";
	  		  String id="";
	  		  while(iter.hasNext()){
	  			 // The values are reset before each row is read so nothing carries over from the
	  			 // previous row.
	  			 id="";
	  			 name="";
	  			 row=(DBRow)iter.next();
	  			 jObject=new JSONObject();
	  			 id=row.getStringValue("id");
	  			 name=row.getStringValue("a1131");
	  			 jObject.accumulate("text",name);
	  			 jObject.accumulate("qtip",name);
	  			 jObject.accumulate("leaf",true);
	  			 jObject.accumulate("cls","");
	  		     jObject.accumulate("id",id);
	  		     jArray.add(jObject);
	  		  }
		  }
	  }
	  
	  out.print(jArray.toString());
	  
	  out.flush();
	  
	  return null;
  }
  
  
  
  
  
  /**
   * Reconciles the people registered in BK_RS_PXDJ for SID with the comma-separated itemselector.
   * A registered person who is inside the current scope but no longer selected is deleted.
   * Selected IDs that are not yet registered are saved. Registered people outside the scope are
   * left untouched. Example: registered {p1,p2}, both in scope, and itemselector "p2,p3": p1 is
   * deleted, p2 is already present, and only p3 is saved.
   */
  public ActionForward saveCustomView(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response ) throws Exception{
	  
	  String sid=request.getParameter("SID");
	  String itemselector=request.getParameter("itemselector");
	  boolean flag=false;
	  String[] arrItem=null;
	  
	  Set sItem=new HashSet();
	  
	  if(itemselector!=null){
		  // Splitting "a,,b" or an empty string yields "" entries; these are removed before
		  // saving.
		  arrItem=itemselector.split(",");
		  CollectionUtils.addAll(sItem,arrItem);
	  }
	  
	  BaseBO bo=new BaseBO();
	  
	  String nid=request.getParameter("NID");
	  String mid=request.getParameter("MID");
	  String kid=request.getParameter("KID");
	  String state=request.getParameter("STATE");
	  
	  Collection pco=null;
	  
	  Set yxu=new HashSet();
	  
	  ArrayList params=new ArrayList();
	  // Scope query over RS_A01. "1 = 1" lets every later condition start with AND.
	  String psqlw="SELECT RS_A01.ID,RS_A01.A0101 FROM RS_A01 WHERE  1 = 1 ";

	  // KID takes precedence over MID, and MID over NID. Each is matched as a code prefix, so "01"
	  // also matches "0101".
	  if(kid!=null&&!"".equals(kid)){
		  psqlw+=" AND RS_A01.KID like ?";
		  params.add(kid+"%");
	  }else if(mid!=null&&!"".equals(mid)){
		  psqlw+=" AND RS_A01.MID like ?";
		  params.add(mid+"%");
	  }else{
		  if(nid!=null&&!"".equals(nid)){
			  // NID "0" is matched exactly instead of as a prefix, because a prefix of "0" would
			  // pull in every code starting with 0.
			  if("0".equals(nid)){
				  psqlw+=" AND RS_A01.NID = '0'";
			  }else{
				  psqlw+=" AND RS_A01.NID like ?";
				  params.add(nid+"%");
			  }
		  }else{
			  psqlw+=" AND RS_A01.NID like ?";
			  // With no KID, MID or NID given, the scope defaults to everyone under the caller's
			  // root unit.
			  params.add(UserSession.getUserSession(request).getRootunitid()+"%");
		  }
	  }
	  
	  // The in-scope set is filled only when STATE is sent. Without STATE the set stays empty, and
	  // the loop below then deletes nothing.
	  if(state!=null){
		  // BaseMap.state supplies the column name, so it is concatenated; the state value itself
		  // is still bound as a parameter.
		  psqlw+=(" AND RS_A01."+BaseMap.state+" = ?");
		  params.add(state);
		  pco = bo.output(psqlw, params.toArray());
		  if(pco!=null&&!pco.isEmpty()){
			  Iterator piter=pco.iterator();
			  DBRow udbRow=null;
			  while(piter.hasNext()){
				  udbRow=(DBRow)piter.next();
				  yxu.add((String)udbRow.getValue("ID"));
			  }
		  }
	  }
	  
	  
	  
	  String tsql="SELECT T.ID,T1.A0101 FROM BK_RS_PXDJ T,RS_A01 T1 WHERE T.ID=T1.ID AND T.SID=? AND T.ID IS NOT NULL";
	  
	  // Everyone currently registered for this SID. The ID IS NOT NULL condition excludes rows
	  // with no person attached.
	  Collection tco=bo.output(tsql,new String[]{sid});
	  PrintWriter out=response.getWriter();
	  Iterator iter=tco.iterator();
	  DBRow dbRow=null;
	  String userid=null;
	  
	  while(iter.hasNext()){
		  
		  dbRow=(DBRow)iter.next();
		  userid=(String)dbRow.getValue("ID");
		  if(yxu.contains(userid)){
			  // Already registered and still selected: it is dropped from sItem so
			  // saveCustomViewData does not insert it a second time.
			  if(sItem.contains(userid)){
				  sItem.remove(userid);
			  } else{
			   //如果原有item选中内容查询不出来，则做删除操作
		 	   JypxDao dao=new JypxDao();
		 	   // Both deletes run for the same person and SID so that the two related records are
		 	   // removed together.
		 	   dao.deleteHtableInfo(userid,sid);
		 	   dao.deleteHtableInfoa37(userid,sid);
			  }
		  }
	  }
	  
	  if(sItem.contains("")){
		  sItem.remove("");
	  }
	  
	  if(sItem.size()>0){
		  JypxDao dao=new JypxDao();
		  flag=dao.saveCustomViewData(sid,sItem);
	  }else{
		  // With nothing new to add, the call still reports success, because deletions alone are a
		  // valid outcome.
		  flag=true;
      }

	  out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(flag))
			   .replaceAll("SHOWMSG",flag?"选择人员成功！":"选择人员失败！"));
	  out.flush();
	  
	  return null;
  }
  
  
  
  /**
   * Lists the people in scope who are not yet registered for SID, as
   * {"data":[{"CODE","NAME"}...]}. They are ordered by unit order, then department order, then
   * AORDER. If SID is blank or no person matches, the data is "[]".
   */
  public ActionForward queryItemInfo(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response ) throws Exception{
	  
	  String sid=request.getParameter("SID");
	  String nid=request.getParameter("NID");
	  String mid=request.getParameter("MID");
	  String kid=request.getParameter("KID");
	  String state=request.getParameter("STATE");
	  StringBuffer rbuf=null;
	  
	  if(!StringUtils.isBlank(sid)){
		  
		  ArrayList params =new ArrayList();
		  // The correlated subqueries fetch the sort order of the person's unit and department.
		  // When MID is null, UMORDER becomes 0, so people without a department sort first within
		  // their unit.
		  String psqlw="SELECT RS_A01.ID,RS_A01.A0101, RS_A01.AORDER AORDER, " +
		  		" (select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER," +
		  		"(case when rs_a01.mid is not null then(select t.sysumporder from rs_unmk t " +
		  		" where t.id = rs_a01.mid) else 0  end) UMORDER " +
		  		"FROM RS_A01 WHERE  1 = 1 ";
          if(state!=null){
		  psqlw+=" AND RS_A01."+BaseMap.state+" = ? ";
		    params.add(state);
	      }
		  // Same KID > MID > NID precedence as saveCustomView. Here, with all three empty, no unit
		  // filter is added at all, and "0" is bound as a parameter.
		  if(kid!=null&&!"".equals(kid)){
			    psqlw+=" AND RS_A01.KID like ? ";
			    params.add(kid+"%");
		  }else if(mid!=null&&!"".equals(mid)){
			    psqlw+=" AND RS_A01.MID like ? ";
			    params.add(mid+"%");
		  }else{
			  if(nid!=null&&!"".equals(nid)){
				  if("0".equals(nid)){
					  psqlw+=(" AND RS_A01.NID = ?");
					  params.add(nid);
				  }else{
					  psqlw+=(" AND RS_A01.NID like ?");
					  params.add(nid+"%");
				  }
			  }
		  }
		  psqlw+=" order by UNORDER ASC, UMORDER ASC, AORDER ASC ";
		  
		  BaseBO bo=new BaseBO();
		  Collection pco = bo.output(psqlw, params.toArray());
		  if(pco!=null&&!pco.isEmpty()){
			  rbuf=new StringBuffer("[");
			  // IDs already registered for SID; any person found in this set is left out of the
			  // candidate list.
			  Set pset=new HashSet();
			  String tsql="SELECT T.ID FROM BK_RS_PXDJ T WHERE T.SID=?  AND T.ID IS NOT NULL";
			  DBRow dbRow=null;
			  String userid=null;
			  Collection tco=bo.output(tsql,new String[]{sid});
			  Iterator iter=tco.iterator();
			  while(iter.hasNext()){
				  
				  dbRow=(DBRow)iter.next();
				  userid=(String)dbRow.getValue("ID");
				  pset.add(userid);
				  
			  }
			  
			  Iterator itr=pco.iterator();
			  
			  while(itr.hasNext()){
				  dbRow=(DBRow)itr.next();
				  if(!pset.contains((String)dbRow.getValue("ID"))){
				    // The JSON is assembled by hand, and every entry ends with a comma that is
				    // trimmed after the loop.
				    rbuf.append("{\"CODE\":\"").append(dbRow.getValue("ID")).append("\",\"NAME\":\"")
					    .append(dbRow.getValue("A0101")).append("\"},");
				  }
			  }
			  
			  // A length above 1 means at least one entry was written. Removing the last character
			  // drops the trailing comma, so "[{..},{..}," becomes "[{..},{..}".
			  if(rbuf.length()>1){
				  rbuf=rbuf.deleteCharAt(rbuf.length()-1);
			  }
			  rbuf.append("]");
			  
		  }
		  
    }
	  
	  PrintWriter out=response.getWriter();
	  out.println("{\"data\":");
	  out.println(rbuf!=null?rbuf.toString():"[]");
	  out.println("}");
	  out.flush();
	  
	  return null;
  }
  
  /**
   * Returns the people already registered for SID, narrowed by the same STATE and KID/MID/NID
   * filters, in the same {"data":[...]} shape that queryItemInfo uses.
   */
  public ActionForward queryCustomItem(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response ) throws Exception{
	  
	  String sid=request.getParameter("SID");
	  String nid=request.getParameter("NID");
	  String mid=request.getParameter("MID");
	  String kid=request.getParameter("KID");
	  String state=request.getParameter("STATE");
	  
	  JSONArray data=new JSONArray();
	  
	  if(!StringUtils.isBlank(sid)){
		  
		 ArrayList params=new ArrayList();
		 // SID is added first because its placeholder comes first in tsql. The filter values then
		 // follow in the same order their clauses are appended to psqlw.
		 params.add(sid);
		 String psqlw="";
		 
		  if(state!=null){
		  psqlw+=(" AND T1."+BaseMap.state+" = ?");
		  params.add(state);
	      }
		  
		  if(kid!=null&&!"".equals(kid)){
			  psqlw+=" AND T1.KID like ?";
			  params.add(kid+"%");
		  }else if(mid!=null&&!"".equals(mid)){
			  psqlw+=" AND T1.MID like ?";
			  params.add(mid+"%");
		  }else{
			  if(nid!=null&&!"".equals(nid)){
				  if("0".equals(nid)){
				     psqlw+=" AND T1.NID = ?";
				     params.add(nid);
				  }else{
				     psqlw+=" AND T1.NID like ?";
				     params.add(nid+"%");
				  }
			  }
		  }
		   
		  DBRow dbRow=null;
		  // The filters are appended after T.SID=?, which keeps the order of the parameter list
		  // aligned with the placeholders.
		  String tsql="SELECT T.ID,T1.A0101 FROM BK_RS_PXDJ T,RS_A01 T1 WHERE T.ID=T1.ID AND T.SID=? AND T.ID IS NOT NULL "+psqlw;
		  String userid=null;
		  JSONObject jObj=null;
		  BaseBO bo=new BaseBO();
		  Collection tco=bo.output(tsql, params.toArray());
		  Iterator iter=tco.iterator();
		  while(iter.hasNext()){
			  
			  dbRow=(DBRow)iter.next();
			  userid=(String)dbRow.getValue("ID");
			  jObj=new JSONObject();
			  jObj.accumulate("CODE", (String)dbRow.getValue("ID"));
	          jObj.accumulate("NAME", (String)dbRow.getValue("A0101"));
	          data.add(jObj);
	          
		  }
    }
	  
	  PrintWriter out=response.getWriter();
	  out.println("{\"data\":");
	  out.println(data.toString());
	  out.println("}");
	  out.flush();

	  return null;
  }
  
  
  
  /**
   * Approval step for template BK_RS_JY_TRAINCLASS. Only rows in state "1" are updated, and the
   * reported result comes from the last Update.
   */
  public ActionForward ExamineAgreeOrNotAgreeDataService(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response ) throws Exception{
	  
	  boolean rok=false;
		String keyvalues=request.getParameter("keyvalues");
		String template="BK_RS_JY_TRAINCLASS";
		TargetDAO dao=new TargetDAO();
		JypxDao tdao=new JypxDao();
		Hashtable h=dao.GetAllUpdate(template);
		EnlargeBaseBO ebo=new EnlargeBaseBO();
		JSONArray jArray=JSONArray.fromObject(keyvalues);
		Set dspids=tdao.getPlanExamineDataByState(new String[]{"1"},template);
		Set editids=new HashSet();
		JSONObject id=null;
		DBRow newrow=null;
		for(int i=0;i<jArray.size();i++)
		{
			id=jArray.getJSONObject(i);
			if(dspids.contains(id.getString("ID")))
			{
				editids.add(id);
			}
		}
		
		if(!editids.isEmpty())
		{
			Iterator iter=editids.iterator();
			while(iter.hasNext())
			{
			    id=(JSONObject)iter.next();
				newrow=EnlargeBaseBO.checkIdentifyValue(id,template);
				if(newrow!=null)
				{
					rok=ebo.Update(request,template,newrow,h);
				}
			}
			
		}
		else
		{
			rok=true;
		}
		
		PrintWriter out=null;
		out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(rok))
						   .replaceAll("SHOWMSG",rok?"Msg.common.success":"Msg.common.failure"));
		out.flush();
		return null;
  }	

   //承担部门并入内训机构培训需求调查表
	public ActionForward setBbstate(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse httpServletResponse ) throws Exception{		

		// queryIds is passed to the DAO as one string. selectId is evaluated before setBbstate
		// runs, and an exception from either call is caught and answered with {success:false}.
		String queryIds=request.getParameter("queryIds");
		JypxDao tdao=new JypxDao();
		PrintWriter  out = httpServletResponse.getWriter();
		try {
			if(!tdao.selectId(queryIds).isEmpty()){
				tdao.setBbstate(queryIds);
			} else{
				tdao.setBbstate(queryIds);
			}
			
			out.print("{success:true}");
			
		} catch (Exception e) {
			e.printStackTrace();
			out.print("{success:false}");
		}	
		out.flush();	
		return null;
	}	
  /**
   * Same flow as setBbstate, using ZZselectId and setZZBbstate. A DAO failure is printed to stderr
   * and reported as success:false.
   */
  public ActionForward setZZBbstate(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse httpServletResponse ) throws Exception{		
		
		String queryIds=request.getParameter("queryIds");
		JypxDao tdao=new JypxDao();
		PrintWriter  out = httpServletResponse.getWriter();
		try {
			if(!tdao.ZZselectId(queryIds).isEmpty()){
				tdao.setZZBbstate(queryIds);
			} else{
				tdao.setZZBbstate(queryIds);
			}
		
		out.print("{success:true}");
			} catch (Exception e) {
			e.printStackTrace();
			out.print("{success:false}");
		}		
		out.flush();		
		return null;
}
  //承担部门并入内训机构年度培训计划
	public ActionForward setBbstatey(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse httpServletResponse ) throws Exception{		

		// After the state change, states decides where the rows are copied: "1" goes to
		// savePxbndjhjg and any other value goes to savePxbndjh. A missing states makes equals
		// throw, which the catch reports as failure.
		String queryIds=request.getParameter("queryIds");
		String states=request.getParameter("states");
		JypxDao tdao=new JypxDao();
		PrintWriter  out = httpServletResponse.getWriter();
		try {
			if(!tdao.selectId(queryIds).isEmpty()){
				tdao.setBbstatey(queryIds);
			} else{
				tdao.setBbstatey(queryIds);
			}
			// This copy step runs only if the state update did not throw, so a failed update never
			// copies rows.
			if(states.equals("1")){
				tdao.savePxbndjhjg(queryIds);
			}
			else
			{
				tdao.savePxbndjh(queryIds);
			}
			
			out.print("{success:true}");
			
		} catch (Exception e) {
			e.printStackTrace();
			out.print("{success:false}");
		}	
		out.flush();	
		return null;
	}	
	
  public ActionForward setZZBbstatey(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse httpServletResponse ) throws Exception{		
		
	  // Sets the state with setZZBbstatey, then always copies through saveZzxxndjh. Either call
	  // failing yields success:false.
	  String queryIds=request.getParameter("queryIds");
	  String states=request.getParameter("states");
	  JypxDao tdao=new JypxDao();
	  PrintWriter  out = httpServletResponse.getWriter();
	  try {
		  if(!tdao.ZZselectId(queryIds).isEmpty()){
			  tdao.setZZBbstatey(queryIds);
		  } else{
			  tdao.setZZBbstatey(queryIds);
		  }
		  tdao.saveZzxxndjh(queryIds);
		  out.print("{success:true}");
	  } catch (Exception e) {
		  e.printStackTrace();
		  out.print("{success:false}");
	  }	
	  out.flush();
	  return null;
}		  
  //培训需要上报
  public ActionForward AgreeOrNotAgreeDataService(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response ) throws Exception{
	  
	  // Reports rows of template BK_RS_PXXQSKY upward. Eligibility comes from getPlanByState with
	  // state "0"; unlike the other approval handlers, that call takes no template. A row that is
	  // not eligible is skipped, and an empty match reports success.
	  boolean rok=false;
		String keyvalues=request.getParameter("keyvalues");
		String template="BK_RS_PXXQSKY";
		TargetDAO dao=new TargetDAO();
		JypxDao tdao=new JypxDao();
		Hashtable h=dao.GetAllUpdate(template);
		EnlargeBaseBO ebo=new EnlargeBaseBO();
		JSONArray jArray=JSONArray.fromObject(keyvalues);
		Set dspids=tdao.getPlanByState(new String[]{"0"});
		Set editids=new HashSet();
		JSONObject id=null;
		DBRow newrow=null;
		for(int i=0;i<jArray.size();i++)
		{
			id=jArray.getJSONObject(i);
			if(dspids.contains(id.getString("ID")))
			{
				editids.add(id);
			}
		}
		
		if(!editids.isEmpty())
		{
			Iterator iter=editids.iterator();
			while(iter.hasNext())
			{
			    id=(JSONObject)iter.next();
				newrow=EnlargeBaseBO.checkIdentifyValue(id,template);
				if(newrow!=null)
				{
					rok=ebo.Update(request,template,newrow,h);
				}
			}
			
		}
		else
		{
			rok=true;
		}
		
		PrintWriter out=null;
		out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(rok))
						   .replaceAll("SHOWMSG",rok?"Msg.common.success":"Msg.common.failure"));
		out.flush();
		return null;
  }	
	public ActionForward setPxxqsp(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse httpServletResponse ) throws Exception{		
		// table names the source table. After setPxxqSp marks the rows, four table codes each
		// trigger their own copy into the next stage; any other code only gets the mark.
		// Exceptions are reported as success:false.
		String queryIds=request.getParameter("queryIds");
		String tablecode=request.getParameter("table");
		JypxDao tdao=new JypxDao();
		PrintWriter  out = httpServletResponse.getWriter();
		try {
			if(!tdao.getSpId(tablecode,queryIds).isEmpty()){
				tdao.setPxxqSp(tablecode,queryIds);
			} else{
				tdao.setPxxqSp(tablecode,queryIds);
			}
			// The checks are independent ifs, but the codes differ, so at most one copy runs per
			// request.
			if(tablecode.equals("BK_RS_PXXQSKY")){
				tdao.savePxxqToJh(tablecode,queryIds);
			}
			if(tablecode.equals("BK_RS_YXZYSKY")){
				tdao.savePxzyToJh(tablecode,queryIds);
			}
			if(tablecode.equals("BK_RS_YXSMSKY")){
				tdao.savePxsmToJh(tablecode,queryIds);
			}
			if(tablecode.equals("BK_RS_PXJHSKY")){
				tdao.savePxjhToYear(tablecode,queryIds);
			}
			out.print("{success:true}");
		} catch (Exception e) {
			e.printStackTrace();
			out.print("{success:false}");
		}	
		out.flush();	
		return null;
	}
	//不通过部分
	public ActionForward setPxxqNoagree(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse httpServletResponse ) throws Exception{		
		// Rejection path: marks the given rows of table through setPxxqspnot and runs no copy
		// step.
		String queryIds=request.getParameter("queryIds");
		String tablecode=request.getParameter("table");
		JypxDao tdao=new JypxDao();
		PrintWriter  out = httpServletResponse.getWriter();
		try {
			if(!tdao.getSpId(tablecode,queryIds).isEmpty()){
				tdao.setPxxqspnot(tablecode,queryIds);
			} else{
				tdao.setPxxqspnot(tablecode,queryIds);
			}
			out.print("{success:true}");
		} catch (Exception e) {
			e.printStackTrace();
			out.print("{success:false}");
		}	
		out.flush();	
		return null;
	}
	
//个人培养学习经历
 public ActionForward getDbfxdition(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Paged query of per-person training records. The defaults are selectType "0", checktype
		// "0", start 0 and limit 200. checktype "1" uses dbfxfiveCondition and any other value
		// uses dbfxCondition. The SQL runs twice: once paged for the rows and once in full, only
		// to count them for totalPorperty.
		String id = request.getParameter("NID");//单位
		String mid = request.getParameter("MID");//部门
		String selectType =request.getParameter("selectType");
		String selectYear =request.getParameter("selectYear");
        //人员范围
		String checktype =request.getParameter("checktype");
        String revisions=request.getParameter("revisions");
		if(selectType==null){
			selectType="0";
		}
		if(checktype==null){
			checktype="0";
		}
		// start and limit go through Integer.parseInt, so a non-numeric value throws and nothing
		// is written.
		String start = request.getParameter("start") == null ? "0" : request.getParameter("start");
		String limit = request.getParameter("limit") == null ? "200" : request.getParameter("limit");
		
		JypxDao fdao = new JypxDao();

		String tempsql = "";
		if(checktype.equals("1")||checktype==("1")){
			tempsql = fdao.dbfxfiveCondition(selectType, id, mid, selectYear);
		}
		else{
			tempsql = fdao.dbfxCondition(selectType, id, mid, selectYear);
		}
		
		// changeTableName rewrites the generated SQL for the requested revisions before it runs;
		// both queries use the same rewritten text, so the count and the page agree.
		Collection co = bo.output(SqlUtil.changeTableName(tempsql, revisions), Integer.parseInt(start), Integer.parseInt(limit));
		Collection coto = bo.output(SqlUtil.changeTableName(tempsql, revisions));
		PrintWriter out = response.getWriter();
		out.print("{'totalPorperty':" + coto.size() + ", 'data':");
		// The property name totalPorperty is sent as spelled, so the client reader has to use the
		// same spelling.
		out.print(co != null ? bo.outJsonString(co) : "[]");
		out.print("}");
		out.flush();
		
		return null;
	}	
 //中止
 public ActionForward moreEditService(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse httpServletResponse ) throws Exception{		
	 // Passes the whole queryIds string to setzxstatey and answers {success:true} or
	 // {success:false}, depending on whether the DAO threw.
	 String queryIds=request.getParameter("queryIds");		
	 JypxDao tdao=new JypxDao();
	 PrintWriter  out = httpServletResponse.getWriter();
	 try {
		 tdao.setzxstatey(queryIds);
		 out.print("{success:true}");
	 } catch (Exception e) {
		 e.printStackTrace();
		 out.print("{success:false}");
	 }	
	 out.flush();
	 return null;
 }
 
 //去除中止
 public ActionForward moreEditnozxService(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse httpServletResponse ) throws Exception{		
	 
	 // Reverse of moreEditService: the same queryIds go to setnozxstatey, with the same success or
	 // failure reply.
	 String queryIds=request.getParameter("queryIds");		
	 JypxDao tdao=new JypxDao();
	 PrintWriter  out = httpServletResponse.getWriter();
	 try {
		 tdao.setnozxstatey(queryIds);
		 out.print("{success:true}");
	 } catch (Exception e) {
		 e.printStackTrace();
		 out.print("{success:false}");
	 }	
	 out.flush();
	 return null;
 }
 
  /**
   * Returns a map with the person's name and the hours counted for the given year. Both values
   * come straight from JypxDao, keyed "name" and "xueshi".
   */
  public Map jypxfx(String noteId,String val,String year)throws Exception{
	   Map resultMap = new HashMap();
	   JypxDao tdao = new JypxDao();
	   String name = tdao.selectPeoplename(noteId);
	   String xueshi=tdao.countxueshi(noteId,year);
	  
	   resultMap.put("name", name);
	   resultMap.put("xueshi", xueshi);
	   return resultMap;
  }
  
	/**
	 * Entry point for every request. It logs the URI and each parameter, sets no-cache headers and
	 * a UTF-8 text/html content type, then hands off to the superclass.
	 */
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
	                             HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
		AgentLogger.info(httpServletRequest.getRequestURI() + ".....");
	
		Enumeration names = null;
	
		names = httpServletRequest.getParameterNames();
	
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			if (httpServletRequest.getParameter(name) == null){
				continue;
			}
			try {
				// Values are logged URL-decoded. A malformed sequence such as "%zz" makes decode
				// throw, and the raw value is logged instead.
				AgentLogger.info(name + "=" + URLDecoder.decode(httpServletRequest.getParameter(name), "UTF-8"));
			}catch(Exception e){
				AgentLogger.info(name + "=" + httpServletRequest.getParameter(name));
			}
	
		}
	
		httpServletResponse.setHeader("Pragma", "No-cache");
		httpServletResponse.setHeader("Cache-Control", "no-cache");
		httpServletResponse.setDateHeader("Expires", 0);
		// The content type and charset must be set before any handler calls getWriter, or the
		// writer will not encode in UTF-8.
		httpServletResponse.setContentType("text/html; charset=utf-8");
		return super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
	
	}
	
	/**
	 * Builds the column-model entries for a grid, one per "table.field" key. The key "a01.a0101"
	 * becomes dataIndex "A0101_A01"; header, formtype and width come from the Column stored under
	 * that key in NrpUtils.getIndex_h(). Every key must contain a dot and must have a Column
	 * entry.
	 */
	private String getCMStr(Collection filedsc,Hashtable fileds)
	{
		StringBuffer outStr = new StringBuffer();
		Iterator it = filedsc.iterator();
		int i=0;
		Hashtable index_h = NrpUtils.getIndex_h();
		while(it.hasNext())
		{
			String keycode = (String) it.next();
			String[] code = keycode.split("\\.");
			String key = code[1].toUpperCase() + "_" +code[0].toUpperCase();
			Column c = (Column) index_h.get(key);
			// The first entry starts with a tab and later entries with a tab and a comma, so the
			// joined text has no leading comma.
			outStr.append(i>0?"	,":"	");
			outStr.append("{");
			outStr.append("header:'" + c.getName() + "'");
			outStr.append(",dataIndex:'" + key + "'");
			// A column is hidden only when its form type is HIDDEN and the key's flag is true. The
			// cast means each key needs a Boolean in fileds.
			if("HIDDEN".equalsIgnoreCase(c.getFormtype()) && ((Boolean)fileds.get(keycode)).booleanValue())
			{
				outStr.append(",hidden:true");
			}
				
			outStr.append(",width:" + c.getGridwidth());
			outStr.append("}\r\n");
			i++;
		}
		String _cMStr = outStr.toString();
		// Removes the quoted BEIK_REG_ markers so that any value wrapped in them is emitted as raw
		// script instead of a string.
		_cMStr = _cMStr.replaceAll("\"BEIK_REG_", "");
		_cMStr = _cMStr.replaceAll("_BEIK_REG\"", "");
		return _cMStr;
	}
	


  
	/**
	 * Opens the drill-down page for one cell of a computed statistic. attributename is the session
	 * key that jdtj_cal, tytj_cal or tjfx_cal returned, and the cell is addressed row first, as
	 * cells2Dim[ri][ci].
	 */
	public ActionForward goDrill (ActionMapping actionMapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response ) throws Exception   {
		String _ci = request.getParameter("ci");
		String _ri = request.getParameter("ri");
		String attributename = request.getParameter("attributename");
		int ci = Integer.parseInt(_ci);
		int ri = Integer.parseInt(_ri);
		
		HttpSession session = request.getSession();
		
		TjCell[][] cells2Dim = null;
		// The model has to be in the session already. If it is missing, cm is null and
		// getCells2Dim throws.
		TjCalModel cm = (TjCalModel)session.getAttribute(attributename);
        TjCell c = null; 
        cells2Dim = cm.getCells2Dim();
        c = cells2Dim[ri][ci];
        
        // An empty cell leaves the request attributes unset, but the forward still happens.
        if(c!= null){
			String sql = c.getAnalysisSql();
			Collection filedsc = c.getFiledC();
			String _cMStr = getCMStr(filedsc,c.getFiledH());
			String _fildesStr = getFilterStr(filedsc,c.getFiledH());
			String _sql = SqlUtil.toFilterSql(sql);
			// The filtered SQL is JSON-quoted so the page can embed it as a string literal.
			request.setAttribute("sql", JSONUtils.quote(_sql));
			request.setAttribute("cMStr", _cMStr);
			request.setAttribute("filterStr", _fildesStr);
		}
			return actionMapping.findForward("godrill");
	}
	
	//计算树
	 public ActionForward jdtj_cal(ActionMapping actionMapping, ActionForm actionForm,
	                          HttpServletRequest request, HttpServletResponse response) throws Exception {
		 
		 // Computes a quick statistic from column definitions that have not been saved. outparams
		 // names a session PersonSql whose where clause restricts the population. If no such
		 // attribute exists, nothing is written and null is returned.
		 String outparams = WebParamUtil.getChParameter(request, "outparams");
		 String revisions = WebParamUtil.getChParameter(request, "revisions");
			HttpSession session_rq = request.getSession();
			Object obj = session_rq.getAttribute(outparams);
			PersonSql personsql = null;
			if(obj != null){
				personsql = ((PersonSql)(obj));
		 String ptvalue = WebParamUtil.getChParameter(request, "ptvalue");
		 // ptvalue is a JSON array of objects with sql, sqltext and name; each one becomes a
		 // column node whose sort order is its position in the array.
		 JSONArray json = JSONArray.fromObject(ptvalue);
		 String jdtjName = WebParamUtil.getChParameter(request, "jdtjName"); 
		 String mainCode = request.getParameter("mainCode");
		 String nmtype = request.getParameter("nmtype"); 
		 	     if(nmtype==null){
				  		nmtype="";
				  	} 
		
		 if("".equals(jdtjName)){
			 	// A blank name falls back to a default display label.
			 	jdtjName = "简单统计";
		 }
			TjCalModel tjcal = new TjCalModel();
			tjcal.setMainCode(mainCode);
			tjcal.setTjName(jdtjName);
			tjcal.setOut_filter(personsql.getWhereSql());
					tjcal.setOut_filtershow(personsql.getWhereSql());
			tjcal.setRevisions(revisions);
			tjcal.setCal_type(TjCell.TCOUNT);
			tjcal.setNmtype(nmtype);
			ArrayList<TjNode> colsnodes = new ArrayList<TjNode>();
			boolean rok = false;
			for(int k=0;k<json.size();k++){
				TjNode tjn=new TjNode();
				String sql = ((JSONObject)json.get(k)).get("sql").toString();
				String sqltext = ((JSONObject)json.get(k)).get("sqltext").toString();	
				String name = ((JSONObject)json.get(k)).get("name").toString();
		    
				tjn.setColrow(TjNode.COL);
				tjn.setSorder(k);
				tjn.setSql(sql);
				tjn.setSqltext(sqltext);
				tjn.setName(name);
		        
			    colsnodes.add(tjn);
			   }
			tjcal.setColnodes(colsnodes);
			  // calCells2Dim builds the grid from the column nodes, so it has to run after
			  // setColnodes and before Calc fills the cells.
			  tjcal.calCells2Dim();
			  tjcal.setUsession(UserSession.getUserSession(request));
		      tjcal.Calc();
		      TjCell[][] cells2Dim = tjcal.getCells2Dim();
		      
				StringBuffer sb = new StringBuffer();
				sb.append("[");
				int ri = 0;
				for(TjCell[] cr : cells2Dim)
				{
					if(ri != 0){
						sb.append(",");
					}
					sb.append("[");
					int ci = 0;
					for(TjCell cell : cr)
					{
						if(ci != 0){
							sb.append(",");
						}
						sb.append(cell.toString());
						ci ++;
					}
					sb.append("]");
					ri ++;
				}
				sb.append("]");
				HttpSession session = request.getSession();
				// The model is stored under TJFX_JDTJ + "_" + mainCode, so a later quick
				// calculation for the same mainCode replaces it. The returned attributename is the
				// key goDrill expects.
				session.setAttribute(TjCalModel.TJFX_JDTJ + "_" + mainCode, tjcal);
				PrintWriter out = response.getWriter();
				out.print("{success:");
				out.print(true);
				out.print(",attributename:");
				out.print(JSONUtils.quote(TjCalModel.TJFX_JDTJ + "_" + mainCode));
				out.print("}");
				out.flush();
				return null;
			}
			return null;
	}
	
		public ActionForward tytj_cal(ActionMapping actionMapping, ActionForm actionForm,
			                      HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		 // Recomputes the editable statistic held in the session under tjSelID. Without a
		 // PersonSql under outparams, nothing is written. If the model is missing, the reply is
		 // success:false with reseaon 'null'; if it has no columns, the reason is 'zero'.
		 String outparams = WebParamUtil.getChParameter(request, "outparams");
		 String revisions = WebParamUtil.getChParameter(request, "revisions");
			HttpSession session_rq = request.getSession();
			Object obj = session_rq.getAttribute(outparams);
			PersonSql personsql = null;
			if(obj != null){
				personsql = ((PersonSql)(obj));
			 String tjSelID = WebParamUtil.getChParameter(request, "tjSelID");
			 	String UNITCODE = WebParamUtil.getChParameter(request, "UNITCODE");
			 	
				if(UNITCODE == null || "".equals(UNITCODE))
				{
					UserSession user = UserSession.getUserSession(request);
					UNITCODE = user.getRootunitid();
				}
				
				
				PrintWriter out = response.getWriter();
				HttpSession session = request.getSession();
				TjCalModel tjcal = (TjCalModel)session.getAttribute(tjSelID);
				if(tjcal == null)
				{
					out.print("{success:");
					out.print(false);
					out.print(",reseaon:'null'");
					out.print("}");
					out.flush();
					return null;
				}
				if(tjcal.getColnodes().size() == 0)
				{
					out.print("{success:");
					out.print(false);
					out.print(",reseaon:'zero'");
					out.print("}");
					out.flush();
					return null;
				}
				// The population filter, revisions and grid are refreshed on every call, so the
				// same model can be recalculated against a different selection.
				tjcal.setOut_filter(personsql.getWhereSql());
				tjcal.setOut_filtershow(personsql.getWhereSql());
				tjcal.setRevisions(revisions);
				tjcal.calCells2Dim();
			
				tjcal.setUsession(UserSession.getUserSession(request));
			    tjcal.Calc();
			    TjCell[][] cells2Dim = tjcal.getCells2Dim();

			    StringBuffer sb = new StringBuffer();
				sb.append("[");
				int ri = 0;
				for(TjCell[] cr : cells2Dim)
				{
					if(ri != 0){
						sb.append(",");
					}
					sb.append("[");
					int ci = 0;
					for(TjCell cell : cr)
					{
						if(ci != 0){
							sb.append(",");
						}
						sb.append(cell.toString());
						ci ++;
					}
					sb.append("]");
					ri ++;
				}
				sb.append("]");
				
				// Both the result key and tjSelID now refer to the same TjCalModel instance, so
				// later edits made through tjSelID also show under the result key.
				session.setAttribute(TjCalModel.TJFX_TYTJ + "_" + tjSelID, tjcal);
				out.print("{success:");
				out.print(true);
				out.print(",attributename:");
				out.print(JSONUtils.quote(TjCalModel.TJFX_TYTJ + "_" + tjSelID));
				out.print("}");
				out.flush();
				return null;
			}
			return null;
	}	
	
	 public ActionForward tjfx_cal(ActionMapping actionMapping, ActionForm actionForm,
	                           HttpServletRequest request, HttpServletResponse response) throws Exception {
		 // Calculates a saved statistic loaded from TjfxDAO. tjtype defaults to "JD". For "EW",
		 // the saved record only supplies the two indexes from which the real model is loaded.
		 String outparams = WebParamUtil.getChParameter(request, "outparams");
		 String revisions = WebParamUtil.getChParameter(request, "revisions");
			HttpSession session_rq = request.getSession();
			Object obj = session_rq.getAttribute(outparams);
			String tjtype = WebParamUtil.getChParameter(request, "tjtype");
		 
		 if(tjtype == null){
			 	tjtype = "JD";
		 }
			TjfxDAO dao = new TjfxDAO();
			TjCalModel tjcal = null;
			if("EW".equalsIgnoreCase(tjtype))
			{
				String jdtjSelID = WebParamUtil.getChParameter(request, "jdtjSelID");
				TjCalModel _tjcal = dao.LoadTjfx(jdtjSelID);
				tjcal = dao.LoadTjfx(_tjcal.getHxindex(), _tjcal.getZxindex());
				
			}else{
				String jdtjSelID = WebParamUtil.getChParameter(request, "jdtjSelID");
				tjcal = dao.LoadTjfx(jdtjSelID);
			}
				// Without a session PersonSql, the filter falls back to RS_A01 rows with state '1'
				// under the caller's root unit. The root unit id is concatenated into this clause.
				String outFilter = obj != null ? ((PersonSql)obj).getWhereSql()
						: " 1=1 " + " and RS_A01."+BaseMap.state+" = '1' and RS_A01.NID like '" + UserSession.getUserSession(request).getRootunitid() + "%' " + " ";
				tjcal.setOut_filter(outFilter);
				tjcal.setOut_filtershow(outFilter);
				tjcal.setRevisions(revisions);
				tjcal.calCells2Dim();
			
				tjcal.setUsession(UserSession.getUserSession(request));
				 long starttime = System.currentTimeMillis();
			    tjcal.Calc();
			    long endtime = System.currentTimeMillis();
			    // Prints the time Calc took in milliseconds to stdout.
			    System.out.println(endtime-starttime);
			    String mainCode = tjcal.getMainCode();
			    TjCell[][] cells2Dim = tjcal.getCells2Dim();

				StringBuffer sb = new StringBuffer();
				sb.append("[");
				int ri = 0;
				for(TjCell[] cr : cells2Dim)
				{
					if(ri != 0){
						sb.append(",");
					}
					sb.append("[");
					int ci = 0;
					for(TjCell cell : cr)
					{
						if(ci != 0){
							sb.append(",");
						}
						sb.append(cell.toString());
						ci ++;
					}
					sb.append("]");
					ri ++;
				}
				sb.append("]");
				
			    HttpSession session = request.getSession();
				// The model is stored under its own saved id, which is returned as attributename
				// along with tjtype and the name for the client.
				session.setAttribute(tjcal.getTjfxselid(), tjcal);
				PrintWriter out = response.getWriter();
				out.print("{success:");
				out.print(true);
				out.print(",attributename:");
				out.print(JSONUtils.quote(tjcal.getTjfxselid()));
				out.print(",tjtype:");
				out.print(JSONUtils.quote(tjtype));
				out.print(",tjname:");
				out.print(JSONUtils.quote(tjcal.getTjName()));
				out.print("}");
				
				out.flush();
				return null;
	}

	
	 public ActionForward jdtj_list(ActionMapping actionMapping, ActionForm actionForm,
			                   HttpServletRequest request, HttpServletResponse response) throws Exception {
			 // Lists saved statistics for mainCode as tree leaves, or "[]" when mainCode is
			 // missing. "ALL" loads every type, "NOTEW" loads all except EW, and any other tjtype
			 // loads that type only. With all set to anything but "no", that type is loaded
			 // through LoadTjfxByTjtypeA.
			 String mainCode =  request.getParameter("mainCode");
			 	if(mainCode == null){
			 		PrintWriter out = response.getWriter();
					out.print("[]");
					out.flush();
					return null;
			 	}
			 	String tjtype =  request.getParameter("tjtype");
			 	String nmtype =  request.getParameter("nmtype");
			 	  if(nmtype==null){
				  		nmtype="";
				  	} 
					if(tjtype == null){
			 			tjtype = "JD";
					}
					String all = request.getParameter("all");
					if(all == null){
						all = "no";
					}
			
			 	String unitcode = WebParamUtil.getChParameter(request, "UNITCODE");
				String ucode="";
				// ucode is read only when UNITCODE is not sent. An explicit UNITCODE therefore
				// leaves ucode empty and skips the ADMIN remapping below.
				if(unitcode == null || "".equals(unitcode))
				{
					UserSession user = UserSession.getUserSession(request);
					unitcode = user.getRootunitid();
					ucode=user.getUcode();
				}
				// ADMIN users work under the shared unit code "SYSTEM".
				if("ADMIN".equals(ucode)){
					unitcode = "SYSTEM";
				}			
			 	TjfxDAO dao = new TjfxDAO();
			 	
			   ArrayList<TjCalModel> tlist = null;
			 	if("ALL".equalsIgnoreCase(tjtype))
			 	{   //查询出所有
			 		tlist = dao.LoadTjfxList(mainCode, unitcode,nmtype);
			 	}else if("NOTEW".equalsIgnoreCase(tjtype)){
			 		tlist = dao.LoadTjfxListNotEW(mainCode, unitcode,nmtype);
			 	}else{
			 		if("no".equals(all))
			 		{
			 			tlist = dao.LoadTjfxByTjtype(mainCode, unitcode, tjtype,nmtype);
			 		}else{
			 			tlist = dao.LoadTjfxByTjtypeA(mainCode,unitcode, tjtype,nmtype);
			 		}
			 	}
			 	
			 	String DIC_NAME = "DIC_RS_TJCXFL";
				 if("NOTEW".equalsIgnoreCase(tjtype))
				 {
					 new Hashtable();
				 }
				 StringBuffer mnsb = new StringBuffer();
					mnsb.append("[");
					int ik=0;
					for(TjCalModel tja : tlist)
					{
						if(ik!=0){
							mnsb.append(",");
						}
						StringBuffer nsb = new StringBuffer();
						nsb.append("{");
						nsb.append("id:");
						nsb.append(JSONUtils.quote(tja.getTjfxselid()));
						nsb.append(",text:");
						nsb.append(JSONUtils.quote((tja.getTjName()!=null?tja.getTjName().trim():"")));
						// && binds tighter than ||, so a node is editable when it belongs to the
						// resolved unit, or when it is a SYSTEM entry and the user is ADMIN.
						if(tja.getUnitcode().equals(unitcode)||"SYSTEM".equals(tja.getUnitcode())&&"ADMIN".equals(ucode)){
							nsb.append(",cls:");
							nsb.append(JSONUtils.quote("editable-node"));	
						}
						else{
							nsb.append(",cls:");
							nsb.append(JSONUtils.quote("uneditable-node"));
						}
						nsb.append(",nmtype:");
						nsb.append(JSONUtils.quote((tja.getNmtype()!=null?tja.getNmtype().trim():"")));
						nsb.append(",leaf:");
						nsb.append(true);
						nsb.append(",tjtype:");
						nsb.append(JSONUtils.quote(tja.getTjtype()));
						nsb.append(",maincode:");
						nsb.append(JSONUtils.quote(tja.getMainCode()));
						nsb.append(",unitcode:");
						nsb.append(JSONUtils.quote(tja.getUnitcode()));
						nsb.append(",qtip:");
						// The tooltip is mainCode and tjtype joined with no separator.
						nsb.append(JSONUtils.quote(tja.getMainCode() + tja.getTjtype()));
						
						nsb.append(",iconCls:");
						// The icon class is derived from the type, e.g. type "JD" gives
						// "TJCls_JD_cls".
						nsb.append(JSONUtils.quote("TJCls_" + tja.getTjtype() + "_cls"));
						nsb.append("}");
						ik++;
						
						mnsb.append(nsb);
					}
					mnsb.append("]");
					PrintWriter out = response.getWriter();
					out.print(mnsb.toString());
					out.flush();
					
					return null;
	}
	
	 //基点打开
	 public ActionForward jdtj_open(ActionMapping actionMapping, ActionForm actionForm,
	                            HttpServletRequest request, HttpServletResponse response) throws Exception {
		   // Loads a saved quick statistic and returns its nmtype and filter settings. It does not
		   // put the model into the session.
		   TjfxDAO dao = new TjfxDAO();
		   TjCalModel tjcal = null;
		   String jdtjSelID = WebParamUtil.getChParameter(request, "jdtjSelID");
		   tjcal = dao.LoadTjfx(jdtjSelID);
		   String filter_store = tjcal.getSetting_store();
		   String s = "[]";
		   try {
			   if(filter_store == null){
				   filter_store = "[]";
			   }
			   
			   // URLEncoder percent-encodes quotes and encodes spaces as '+'. Turning '+' back
			   // into spaces lets the client decode the value, and the single-quoted literal below
			   // cannot be broken by the stored text. A missing store "[]" is sent as "%5B%5D".
			   s = URLEncoder.encode(filter_store,"UTF-8");
			   s = s.replaceAll("\\+", " ");
			   
		   } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		   
		   PrintWriter out = response.getWriter();
		   out.print("{success:");
		   out.print(true);
		   out.append(",nmtype:");
		   out.append(JSONUtils.quote((tjcal.getNmtype()!=null?tjcal.getNmtype().trim():"")));	
		   out.print(",setting_store:'");
		   out.print(s);
		   out.print("'}");
		   out.flush();
		   
		   return null;
	}
	 
	 public ActionForward tytj_open(ActionMapping actionMapping, ActionForm actionForm,
	                            HttpServletRequest request, HttpServletResponse response) throws Exception {
		   // Same reply as jdtj_open, but the loaded model is also stored in the session under
		   // tjSelID. That entry is what tytj_cal and the sub-node editing handlers read.
		   TjfxDAO dao = new TjfxDAO();
		   TjCalModel tjcal = null;
		   String tjSelID = WebParamUtil.getChParameter(request, "tjSelID");
		   tjcal = dao.LoadTjfx(tjSelID);
		   String filter_store = tjcal.getSetting_store();
		   String s = "[]";
		   try {
			   if(filter_store == null){
				   filter_store = "[]";
			   }
			   s = URLEncoder.encode(filter_store,"UTF-8");
			   s = s.replaceAll("\\+", " ");
		   } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		   
		   HttpSession session = request.getSession();
		   session.setAttribute(tjSelID, tjcal);
		   PrintWriter out = response.getWriter();
		   out.print("{success:");
		   out.print(true);
		   out.append(",nmtype:");
		   out.append(JSONUtils.quote((tjcal.getNmtype()!=null?tjcal.getNmtype().trim():"")));
		   out.print(",setting_store:'");
		   out.print(s);
		   out.print("'}");
		   out.flush();
		   
		   return null;
	}
	 
	 public ActionForward tytj_opensub(ActionMapping actionMapping, ActionForm actionForm,
             			            HttpServletRequest request, HttpServletResponse response) throws Exception {
		   	TjfxDAO dao = new TjfxDAO();
		   	
		   	// Returns one column node of the session model, matched by tjfxsubid. The model must
		   	// already be in the session under tjSelID. If no node matches, the reply is
		   	// {success:false}.
		   	String tjSelID = WebParamUtil.getChParameter(request, "tjSelID");
		   	String tjsubSelID = WebParamUtil.getChParameter(request, "tjsubSelID");
		   	
		   	HttpSession session = request.getSession();
		   	TjCalModel tjcal = (TjCalModel)session.getAttribute(tjSelID);
			ArrayList<TjNode> subnodes = tjcal.getColnodes();
			if(subnodes == null){
				subnodes = new ArrayList<TjNode>();
			}
			TjNode oltn = null;
			for(TjNode tn : subnodes){
				// The loop does not stop at a match, so if ids repeat, the last matching node is
				// the one returned.
				if(tn.getTjfxsubid().equals(tjsubSelID)){
					oltn = tn;
				}
			}
			if( oltn == null){
				PrintWriter out = response.getWriter();
				out.print("{success:");
				out.print(false);
				out.print("}");
				out.flush();
				return null;
			}
		    String filter_store = oltn.getSetting_store();
		    String s = "[]";
		    try {
			   if(filter_store == null){
				   filter_store = "[]";
			   }
			   // Encoded the same way as in jdtj_open, so the client decodes it with the same
			   // steps.
			   s = URLEncoder.encode(filter_store,"UTF-8");
			   s = s.replaceAll("\\+", " ");
		   		} catch (UnsupportedEncodingException e) {
		   		e.printStackTrace();
		   		}
		   
		    PrintWriter out = response.getWriter();
		    out.print("{success:");
		    out.print(true);
		    out.print(",cal_formula:");
		    out.print(JSONUtils.quote(oltn.getCal_formula()));
		    out.print(",tjfxsubid:");
		    out.print(JSONUtils.quote(oltn.getTjfxsubid()));
		    out.print(",name:");
		    out.print(JSONUtils.quote(oltn.getName()));
		    out.print(",setting_store:'");
		    out.print(s);
		    out.print("'}");
		    out.flush();
		   
		    return null;
	}
	 
	 public ActionForward tytj_removesub(ActionMapping actionMapping, ActionForm actionForm,
			                             HttpServletRequest request, HttpServletResponse response) throws Exception {
		 
		 // Removes the first column node whose tjfxsubid matches from the session model, then
		 // renumbers the rest. The reply is success even when no node matched.
		 String tjSelID = WebParamUtil.getChParameter(request, "tjSelID");
		 String tjsubSelID =  WebParamUtil.getChParameter(request, "tjsubSelID");
		 HttpSession session = request.getSession();
		 TjCalModel tjcal = (TjCalModel)session.getAttribute(tjSelID);
		 ArrayList<TjNode> subnodes = tjcal.getColnodes();
		 if(subnodes == null){
			 subnodes = new ArrayList<TjNode>();
		 }
		 TjNode oltn = null;
		 int i = 0;
         for(TjNode tn : subnodes){
        	 if(tn.getTjfxsubid().equals(tjsubSelID)){
        		 oltn = tn;
        		 break;
        	 }
        	 i++;
         }
		if(oltn != null){
			 subnodes.remove(oltn);
		}
		// Renumbering keeps sorder equal to list position: nodes 0,1,2 with 1 removed become 0,1.
		// tytj_subMove depends on this.
		i=0;
		for(TjNode tn : subnodes){
	        	 tn.setSorder(i);
	        	 i++;
	     }
		
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		
		return null;

	}
	 
	 public ActionForward tytj_subMove(ActionMapping actionMapping, ActionForm actionForm,
			                           HttpServletRequest request, HttpServletResponse response) throws Exception {
		 // Moves a column node of the session model. index is the target slot counted on the list
		 // before removal. tjsubSelID must match a node, or oltn stays null and getSorder throws.
		 String tjsubSelID = request.getParameter("tjsubSelID");
		 String index = request.getParameter("index");

		 String tjSelID = WebParamUtil.getChParameter(request, "tjSelID");
		 
		 String oldfnodeid = request.getParameter("oldfnodeid");
		 String newfnodeid = request.getParameter("newfnodeid");
		 
		 HttpSession session = request.getSession();
		 
		 TjCalModel tjcal = (TjCalModel)session.getAttribute(tjSelID);
		 ArrayList<TjNode> subnodes = tjcal.getColnodes();
		 if(subnodes == null){
			 subnodes = new ArrayList<TjNode>();
		 }
		 TjNode oltn = null;
         for(TjNode tn : subnodes){
        	 if(tn.getTjfxsubid().equals(tjsubSelID)){
        		 oltn = tn;
        		 break;
        	 }
         }
         int presorder = oltn.getSorder();
		 subnodes.remove(oltn);
		 int _index = Integer.parseInt(index);
		 // Removing a node shifts every later node down one place. A downward move therefore
		 // subtracts 1: in [A,B,C,D], moving A to index 3 gives slot 2 and [B,C,A,D]; moving D to
		 // index 1 keeps 1 and gives [A,D,B,C].
		 _index =  (presorder > _index)?_index : _index-1;
		 subnodes.add(_index, oltn);
		 int i = 0;
		
		 // sorder is rewritten to match the new list order, so both stay in step for later moves.
		 for(TjNode tn : subnodes){
	        	 tn.setSorder(i);
	        	 i++;
	     }
		 PrintWriter out = response.getWriter();
		 out.print("{success:");
		 out.print(true);
		 out.print("}");
		 out.flush();

		return null;
	}
	 
	public ActionForward MoveNode(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse httpServletResponse ) throws Exception{		
			
		
		// The client's root node id BK_ROOT is stored as an empty FL. Every other parent id is
		// passed through unchanged to TjfxDAO.MoveNode.
		String FL=request.getParameter("newParentId");
		if("BK_ROOT".equals(FL)){
			FL = "";
		}
		String nodeId=request.getParameter("nodeId");
		TjfxDAO dao=new TjfxDAO();
		boolean rok=dao.MoveNode(nodeId,FL);
		PrintWriter  out = httpServletResponse.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(rok))
				   .replaceAll("SHOWMSG",rok?"Move Successful":"Move Failed"));
		out.flush();
		return null;
	}
	
	public ActionForward jdtj_save(ActionMapping actionMapping, ActionForm actionForm,
			                      HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		 // Saves a quick statistic with its column nodes. An existing jdtjSelID keeps the FL
		 // already stored for it. A new save gets a random UUID and takes FL from NFL.
		 String ptvalue = WebParamUtil.getChParameter(request, "ptvalue");
		 JSONArray json = JSONArray.fromObject(ptvalue);
		 
		 String jdtjName = WebParamUtil.getChParameter(request, "jdtjName"); 
		 String jdtjSelID = WebParamUtil.getChParameter(request, "jdtjSelID");
		
		 String FL = "";
		 
		 if(jdtjSelID!= null && !jdtjSelID.equals("")){
			 	TjfxDAO dao = new TjfxDAO();
			 	FL = dao.LoadTjfxFL(jdtjSelID);
		 }else{
			 	jdtjSelID = UUID.randomUUID().toString();
			 	FL = WebParamUtil.getChParameter(request, "NFL");
		 }
		 String mainCode = request.getParameter("mainCode");
		 String nmtype = request.getParameter("nmtype");
		 if(nmtype==null){
			  		nmtype="";
			  	}
		 String setting_store = WebParamUtil.getChParameter(request, "setting_store");
			String UNITCODE = WebParamUtil.getChParameter(request, "UNITCODE");
			String ucode="";
			// Unit resolution as in jdtj_list: the caller's root unit when UNITCODE is empty, and
			// SYSTEM for ADMIN users.
			if(UNITCODE == null || "".equals(UNITCODE))
			{
				UserSession user = UserSession.getUserSession(request);
				UNITCODE = user.getRootunitid();
				ucode=user.getUcode();
			}
			if("ADMIN".equals(ucode)){
				UNITCODE = "SYSTEM";
			}				
			TjCalModel tjcal = new TjCalModel();
			tjcal.setMainCode(mainCode);
			tjcal.setTjName(jdtjName);
			tjcal.setCal_type(TjCell.TCOUNT);
			tjcal.setTjfxselid(jdtjSelID);
			tjcal.setSetting_store(setting_store);
			tjcal.setNmtype(nmtype);
			tjcal.setFl(FL);
			boolean rok = false;
			ArrayList<TjNode> subnodes = new ArrayList<TjNode>();
			for(int k=0;k<json.size();k++){
				TjNode tjn=new TjNode();
				String sql = ((JSONObject)json.get(k)).get("sql").toString();
				String sqltext = ((JSONObject)json.get(k)).get("sqltext").toString();
				String name = ((JSONObject)json.get(k)).get("name").toString();
						 
				tjn.setTjfxselid(jdtjSelID);	 
				// Every save gives the column nodes new random sub-ids, so sub-ids do not stay the
				// same from one save to the next.
				tjn.setTjfxsubid(UUID.randomUUID().toString());
				tjn.setColrow(TjNode.COL);
				tjn.setSorder(k);
				tjn.setSql(sql);
				tjn.setSqltext(sqltext);
				tjn.setName(name);
				tjn.setSetting_store(setting_store);
				     
				subnodes.add(tjn);
			  }
			TjfxDAO dao = new TjfxDAO();
			boolean bok = dao.SaveTjfx(tjcal, subnodes, UNITCODE);
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(bok);
			out.append(",nmtype:");
			out.append(JSONUtils.quote((tjcal.getNmtype()!=null?tjcal.getNmtype().trim():"")));
			// The id is returned so the client can send it back and later saves update the same
			// record.
			out.print(",jdtjselid:'");
			out.print(jdtjSelID);
			out.print("'}");
			out.flush();
			return null;
	}
	  
	 public ActionForward jdtj_delete(ActionMapping actionMapping, ActionForm actionForm,
             			              HttpServletRequest request, HttpServletResponse response) throws Exception {
		 
		 // Removes the saved statistic through TjfxDAO.RemoveT and returns its boolean result.
		 String jdtjSelID =  WebParamUtil.getChParameter(request, "jdtjSelID");
		 TjfxDAO dao = new TjfxDAO();
		 boolean bok = dao.RemoveT(jdtjSelID);
		 PrintWriter out = response.getWriter();
		 out.print("{success:");
		 out.print(bok);
		 out.print("}");
		 out.flush();
		 return null;
	}
	 
	 public ActionForward tytj_save(ActionMapping actionMapping, ActionForm actionForm,
             			            HttpServletRequest request, HttpServletResponse response) throws Exception {
		 
		 
		 // Persists the editable model held in the session. If oldtjSelID is given, the model is
		 // read from that key and saved under tjSelID, which allows saving under a new id. If no
		 // model is found, the reply is {success:false}.
		 String tjSelID = WebParamUtil.getChParameter(request, "tjSelID");
		 String oldtjSelID = WebParamUtil.getChParameter(request, "oldtjSelID");
		 String tjName = WebParamUtil.getChParameter(request, "tjName");
		 String setting_store = WebParamUtil.getChParameter(request, "setting_store");
		 String UNITCODE = WebParamUtil.getChParameter(request, "UNITCODE");
			String ucode="";
			if(UNITCODE == null || "".equals(UNITCODE))
			{
				UserSession user = UserSession.getUserSession(request);
				UNITCODE = user.getRootunitid();
				ucode=user.getUcode();
			}
			if("ADMIN".equals(ucode)){
				UNITCODE = "SYSTEM";
			}			
		 PrintWriter out = response.getWriter();
		 HttpSession session = request.getSession();
		 TjCalModel tjcal = null;
		 if(oldtjSelID != null && !"".equals(oldtjSelID))
			 tjcal = (TjCalModel)session.getAttribute(oldtjSelID);
		 else
			 tjcal = (TjCalModel)session.getAttribute(tjSelID);
			if(tjcal == null)
			{
				out.print("{success:");
				out.print(false);
				out.print("}");
				out.flush();
				return null;
			}
		 String FL = tjcal.getFl();
		 // A blank classification is filled from NFL, while an existing one is kept.
		 if(StringUtils.isBlank(FL)){
			 FL = WebParamUtil.getChParameter(request, "NFL");
		 }
		 tjcal.setTjfxselid(tjSelID);
		 tjcal.setFl(FL);
		 tjcal.setTjName(tjName);
		 tjcal.setSetting_store(setting_store);
		 ArrayList<TjNode> subnodes = tjcal.getColnodes();
			boolean rok = false;
			TjfxDAO dao = new TjfxDAO();
			// The session model's current column nodes are saved as they stand, including any
			// edits from tytj_updatesave, tytj_removesub or tytj_subMove.
			boolean bok = dao.SaveTjfx(tjcal, subnodes, UNITCODE);
			out.print("{success:");
			out.print(bok);
			out.append(",nmtype:");
			out.append(JSONUtils.quote((tjcal.getNmtype()!=null?tjcal.getNmtype().trim():"")));
			out.print(",tjselid:'");
			out.print(tjSelID);
			out.print("'}");
			out.flush();
			return null;
		
	}
	 
	 public ActionForward tytj_updatesave(ActionMapping actionMapping, ActionForm actionForm,
             			                  HttpServletRequest request, HttpServletResponse response) throws Exception {
		 
		    // Adds or updates one column node of the editable model. If tjSelID or tjsubSelID is
		    // missing, a random UUID is used. If the session holds no model under tjSelID, a new
		    // empty "TY" model is created there first.
		    String mainCode = request.getParameter("mainCode");
		    String nmtype = request.getParameter("nmtype");
			 	if(nmtype==null){
					 		 nmtype="";
					 	}
		    String sql = WebParamUtil.getChParameter(request, "sql");
		    String cal_formula = WebParamUtil.getChParameter(request, "cal_formula");
		    String sqltext = WebParamUtil.getChParameter(request, "sqltext");
		 
		    String tjName = WebParamUtil.getChParameter(request, "tjName"); 
		    String tjsubSelID = WebParamUtil.getChParameter(request, "tjsubSelID");
		    String setting_store = WebParamUtil.getChParameter(request, "setting_store");
		    
		    if(tjsubSelID== null || tjsubSelID.equals("")){
		    	tjsubSelID = UUID.randomUUID().toString();
		    }
		    String UNITCODE = WebParamUtil.getChParameter(request, "UNITCODE");
			if(UNITCODE == null || "".equals(UNITCODE))
			{
				UserSession user = UserSession.getUserSession(request);
				UNITCODE = user.getRootunitid();
			}
			String tjSelID = WebParamUtil.getChParameter(request, "tjSelID");
		    if(tjSelID == null || tjSelID.equals("")){
		    	tjSelID = UUID.randomUUID().toString();	 
		    }
		    HttpSession session = request.getSession();
		    TjCalModel tjcal = (TjCalModel)session.getAttribute(tjSelID);
		    if(tjcal == null)
		    {
				tjcal = new TjCalModel();
				tjcal.setMainCode(mainCode);
				tjcal.setTjtype("TY");
				tjcal.setTjName("");
				tjcal.setCal_type(TjCell.TCOUNT);
				tjcal.setTjfxselid(tjSelID);
				tjcal.setSetting_store("[]");
				tjcal.setNmtype(nmtype);
					 
		     }

			 // A missing node list is created and attached to the model, so the node added below
			 // is kept on the model.
			 ArrayList<TjNode> subnodes = tjcal.getColnodes();
				if(subnodes == null){
					subnodes = new ArrayList<TjNode>();
					tjcal.setColnodes(subnodes);
			}
			TjNode oltn = null;
			// Matches by sub-id without stopping, so if ids repeat, the last match is the one
			// updated.
			for(TjNode tn : subnodes){
				if(tn.getTjfxsubid().equals(tjsubSelID)){
					oltn = tn;
				}
			}
			TjNode tjn = null;
			if(oltn == null){
				tjn = new TjNode();
				tjn.setTjfxselid(tjSelID);
				tjn.setTjfxsubid(tjsubSelID);
				tjn.setColrow(TjNode.COL);
				// A new node is appended with sorder equal to the current count, keeping sorder
				// equal to list position.
				tjn.setSorder(subnodes.size());
				tjn.setCal_formula(cal_formula);
				tjn.setSql(sql);
				tjn.setSqltext(sqltext);
				tjn.setName(tjName);
				tjn.setSetting_store(setting_store);
				subnodes.add(tjn);
			}else{
				tjn = oltn;
				tjn.setTjfxselid(tjSelID);
				tjn.setTjfxsubid(tjsubSelID);
				tjn.setColrow(TjNode.COL);
				tjn.setCal_formula(cal_formula);
				tjn.setSql(sql);
				tjn.setSqltext(sqltext);
				tjn.setName(tjName);
				tjn.setSetting_store(setting_store);
			}
			session.setAttribute(tjSelID, tjcal);
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(true);
			out.print(",tjselid:'");
			// Both ids are returned so the client can target the same model and node on later
			// calls.
			out.print(tjSelID);
			out.print("',tjsubselid:'");
			out.print(tjsubSelID);
			out.print("'}");
			out.flush();
			return null;
	}
	 /**
	  * Builds the store field list that pairs with getCMStr. Each "table.field" key gives two
	  * string fields: "a01.a0101" yields A0101_A01 and KEY_A0101_A01. Every key must contain a
	  * dot.
	  */
	 private String getFilterStr(Collection filedsc,Hashtable fileds)
	 {
		    StringBuffer outStr = new StringBuffer();
		 	outStr.append("[\r\n");
			Iterator it = filedsc.iterator();
			int i=0;
			while(it.hasNext())
			{
				String keycode = (String) it.next();
				String indexname =  NrpUtils.getIndexName(keycode);  
				String[] code = keycode.split("\\.");
				outStr.append(i>0?"	,":"	");
				outStr.append("{");
				outStr.append("type:'string'");
				outStr.append(",name:'" + code[1].toUpperCase() + "_" +code[0].toUpperCase() + "'" );
				outStr.append("}\r\n");
				// The second field of each pair always starts with a separating comma; only the
				// first field of the first pair has none.
				outStr.append("	,");
				outStr.append("{");
				outStr.append("type:'string'");
				outStr.append(",name:'KEY_" + code[1].toUpperCase() + "_" +code[0].toUpperCase() + "'" );
				outStr.append("}\r\n");
				i++;
			}
			outStr.append("]\r\n");
			String _cMStr = outStr.toString();
			_cMStr = _cMStr.replaceAll("\"BEIK_REG_", "");
			_cMStr = _cMStr.replaceAll("_BEIK_REG\"", "");
			return _cMStr;
	 }
}
