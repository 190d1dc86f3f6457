/*
 * Serves Struts dispatch actions for certificate images, certificate types and certificate
 * records. Each public method reads request parameters, often a JSON string in "fparams",
 * "keyvalues" or "keyvalue", and passes them to the one static CertificateService. It writes the
 * result straight to the response as XML, JSON or plain text, then returns null so Struts forwards
 * nowhere. The approval, withdrawal, deletion and edit actions first ask the service for the IDs
 * that are in a required state, act only on requested IDs found in that set, and report the
 * outcome by filling TRUE_OR_FALSE and SHOWMSG in the inherited outString template.
 */
package com.lantaria.certificate.action;

import com.galdario.passport.UserSession;
import com.galdario.target.model.TargetDAO;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeLoadInterface;
import com.galdario.tree.TreeNode;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.lantaria.certificate.CertificateService;
import com.lantaria.formtemplate.FormDAO;
import com.lantaria.util.EnlargeBaseBO;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CertificateServiceAction extends BaseServiceAction {
	private static Logger logger = Logger.getLogger(CertificateServiceAction.class);
	/**
	 * Static, so every request handled by any instance of this action shares this single service
	 * object.
	 */
	private static CertificateService service = new CertificateService();

	public ActionForward list(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
		// Builds the image XML for one area, type and owner filter taken from the JSON in
		// "fparams".
		String fparams =request.getParameter("fparams");
	    // The map is pre-seeded with the three accepted keys set to null, so only these keys are
	    // copied from the JSON and any missing one reaches getImgList as null; for example
	    // {"CAREA":12,"X":1} gives CAREA "12", CTYPE null and COWNED null.
	    Map<String,String> map=new HashMap<String,String> ();
	    map.put("CAREA", null);
	    map.put("CTYPE", null);
	    map.put("COWNED", null);
	    JSONObject jsonParams = null;
	    if ( fparams != null){
	       jsonParams = JSONObject.fromObject(fparams);
	    }
	    if (jsonParams != null){
	      Iterator iter = jsonParams.keys();
	      if (iter != null){
	        String name=null;
	        while(iter.hasNext()){
	           name=iter.next().toString();
	           if (map.containsKey(name)){
	             // Concatenating with "" turns numeric JSON values into their decimal text.
	             map.put(name, jsonParams.get(name) +"");
	           }
	        }
	      }
	    }
	    // The web application's filesystem root is passed so the service can locate the image
	    // files on disk.
	    String basePath = request.getSession().getServletContext().getRealPath("/");
	    StringBuffer sb = service.getFlashImgXmlInfo(service.getImgList(map.get("CAREA"),map.get("CTYPE"),map.get("COWNED")),basePath);
	    response.setContentType("text/xml");
   	    PrintWriter out = response.getWriter();
   	    out.println(sb.toString());
   	    out.flush();
   	    return null;
	}

	public ActionForward loadCertsImg(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Picks the "keyvalues" entry out of "fparams" and returns the XML for the images listed
		// by getImgListByIds; if fparams or the key is absent, keys stays null and is passed on
		// unchanged.
		String fparams = request.getParameter("fparams");
		JSONObject jsonParams = null;
		String keys = null;
		if (fparams != null) {
			jsonParams = JSONObject.fromObject(fparams);
		}
		if (jsonParams != null) {
			Iterator iter = jsonParams.keys();
			if (iter != null) {
				String name = null;
				while (iter.hasNext()) {
					name = iter.next().toString();
					// The match ignores case, so "KEYVALUES" and "keyValues" are also accepted,
					// and break keeps the first matching key in the JSON object's iteration order.
					if ("keyvalues".equalsIgnoreCase(name)) {
						keys = jsonParams.get(name) + "";
						break;
					}
				}
			}
		}
		String basePath = request.getSession().getServletContext().getRealPath("/");
		StringBuffer sb = service.getFlashImgXmlInfo(service.getImgListByIds(keys), basePath);

		response.setContentType("text/xml");
		PrintWriter out = response.getWriter();
		out.println(sb.toString());
		out.flush();
		return null;
	}

	public ActionForward loadCertsImg4Zb(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Same "keyvalues" extraction as loadCertsImg; only the image list comes from
		// getImgListZhengBen.
		String fparams = request.getParameter("fparams");
		JSONObject jsonParams = null;
		String keys = null;
		if (fparams != null) {
			jsonParams = JSONObject.fromObject(fparams);
		}
		if (jsonParams != null) {
			Iterator iter = jsonParams.keys();
			if (iter != null) {
				String name = null;
				while (iter.hasNext()) {
					name = iter.next().toString();
					if ("keyvalues".equalsIgnoreCase(name)) {
						keys = jsonParams.get(name) + "";
						break;
					}
				}
			}
		}
		String basePath = request.getSession().getServletContext().getRealPath("/");
		StringBuffer sb = service.getFlashImgXmlInfo(service.getImgListZhengBen(keys), basePath);

		response.setContentType("text/xml");
		PrintWriter out = response.getWriter();
		out.println(sb.toString());
		out.flush();
		return null;
	}

	public ActionForward loadCertsImg4Fb(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Same "keyvalues" extraction as loadCertsImg; only the image list comes from
		// getImgListFuBen.
		String fparams = request.getParameter("fparams");
		JSONObject jsonParams = null;
		String keys = null;
		if (fparams != null) {
			jsonParams = JSONObject.fromObject(fparams);
		}
		if (jsonParams != null) {
			Iterator iter = jsonParams.keys();
			if (iter != null) {
				String name = null;
				while (iter.hasNext()) {
					name = iter.next().toString();
					if ("keyvalues".equalsIgnoreCase(name)) {
						keys = jsonParams.get(name) + "";
						break;
					}
				}
			}
		}
		String basePath = request.getSession().getServletContext().getRealPath("/");
		StringBuffer sb = service.getFlashImgXmlInfo(service.getImgListFuBen(keys), basePath);

		response.setContentType("text/xml");
		PrintWriter out = response.getWriter();
		out.println(sb.toString());
		out.flush();
		return null;
	}

	
	/**
	 * 调用图片
	 */
	public ActionForward loadInvokeCertsImg(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Same "keyvalues" extraction as loadCertsImg, but the list comes from
		// getInvokeImgListByIds with the fixed second argument "2".
		String fparams = request.getParameter("fparams");
		JSONObject jsonParams = null;
		String keys = null;
		if (fparams != null) {
			jsonParams = JSONObject.fromObject(fparams);
		}
		if (jsonParams != null) {
			Iterator iter = jsonParams.keys();
			if (iter != null) {
				String name = null;
				while (iter.hasNext()) {
					name = iter.next().toString();
					if ("keyvalues".equalsIgnoreCase(name)) {
						keys = jsonParams.get(name) + "";
						break;
					}
				}
			}
		}
		
		String basePath = request.getSession().getServletContext().getRealPath("/");
		StringBuffer sb = service.getFlashImgXmlInfo(service.getInvokeImgListByIds(keys,"2"), basePath);

		response.setContentType("text/xml");   
		PrintWriter out = response.getWriter();
		out.println(sb.toString());
		out.flush();
		return null;
	}
	
	
	
	

	public ActionForward upload(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Stores uploaded files for one area, type and owner and answers with a JSON success flag;
		// tabCode, colCode, CAREA, CTYPE and COWNED must all be non-blank.
		String tabCode = request.getParameter("tabCode");
		String colCode = request.getParameter("colCode");
		String carea = request.getParameter("CAREA"); //org id
		String ctype = request.getParameter("CTYPE"); //zzdm
		String cowned = request.getParameter("COWNED"); //证件所属人人员id 
		PrintWriter out = response.getWriter();
		// Any blank parameter stops the action before the multipart body is parsed, and the reply
		// plus a log line report which values arrived.
		if (StringUtils.isBlank(tabCode) || StringUtils.isBlank(colCode)||StringUtils.isBlank(carea)||StringUtils.isBlank(ctype)||StringUtils.isBlank(cowned)) {
			out.write("{\"success\":false,\"message\" : \"参数不全\" }");
			out.flush();
			logger.info("上传文件参数不全  tabCode ："+tabCode+" colCode :"+colCode+" CAREA :"+carea+" CTYPE :"+ctype+" COWNED :"+cowned);
			return null;
		} else {
			try {
				String basePath = request.getSession().getServletContext().getRealPath("/");
				// The factory uses its default memory and temp-directory settings; parseRequest
				// consumes the request body, so it can run only once per request.
				ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
				List<FileItem> fileItems = upload.parseRequest(request);
                UserSession userSession = UserSession.getUserSession(request);
				// The uploader's name comes from the session, and "saveDir" is passed through as
				// read, possibly null.
				service.saveFiles(carea,ctype,cowned,tabCode, colCode, basePath, fileItems, userSession.getUname(), request.getParameter("saveDir"));
				out.write("{\"success\":true,\"message\":\"文件上传成功!\"}");
			} catch (Exception e) {
				logger.error("文件上传失败!", e);
				out.write("{\"success\":false,\"message\":\"文件上传失败!\"}");
			}
			out.flush();
			return null;
		}
	}
	
	
	public ActionForward delete(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The "filename" parameter carries the identifier handed to deleteSmFile.
		String id = request.getParameter("filename");
		int rnum=0;
		if (logger.isDebugEnabled()) {
			logger.debug("删除图片:" + id);
		}
		if (StringUtils.isNotBlank(id)) {
			rnum=service.deleteSmFile(id);
		}
		PrintWriter out = response.getWriter();
		// Only a result of exactly 1 counts as success; a blank identifier leaves rnum at 0 and so
		// yields the failure message, as does any other count from the service.
		out.write(rnum==1?"success":"该证件已经进入审批流程，删除失败！");
		out.flush();
		return null;
	}

	@Override
	public ActionForward TreeDataService(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Returns one level of leaf nodes, the certificate types of the area given in "node", as
		// tree JSON; a blank node gives an empty list.
		String rootid =request.getParameter("node");
		String trun =request.getParameter("TRUN");
		List<TreeNode>tree=new ArrayList<TreeNode>();
		if (StringUtils.isNotBlank(rootid)){
	 	  // Only the presence of TRUN matters: any value, even an empty one, passes a null filter,
	 	  // while its absence passes "1".
	 	  Collection <DBRow>cols=service.getCertificateTypeByArea(rootid,(trun!=null)?null:"1");
	 	  if (cols!=null){
	 		 Iterator <DBRow> its=cols.iterator();
	 		 TreeNode node=null;
	 		 DBRow tmpRow=null;
	 		 while (its.hasNext()){
	 			tmpRow =its.next();
	 			node=new TreeNode();
	 			// Appending "" turns a null column value into the text "null".
	 			node.setId(tmpRow.getStringValue("TID")+"");
	 			node.setText(tmpRow.getStringValue("TNAME")+"");
	 			node.setFid(rootid);
	 			node.setIconCls("");
	 			node.setQtip(tmpRow.getStringValue("TNAME")+"");
	 			node.setLeaf(true);
	 			tree.add(node);
	 		 }
	 	  }
		}
		TreeLoadInterface treeload=new DefaultTreeLoad();
		PrintWriter out = response.getWriter();
		out.write(treeload.toJsonString(tree));
		out.flush();
		return null;
	}
	public ActionForward  getCertPic(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Returns the path of a derived image for certificate ID by inserting "_m1" before the
		// last dot of the stored path, e.g. "img\a\b.jpg" becomes "img/a/b_m1.jpg".
		String id=request.getParameter("ID");
		String userPic="";
		if (StringUtils.isNotBlank(id)){
		userPic=service.getCertPic(id);
		// The stored path must be non-null and contain a dot; otherwise lastIndexOf gives -1 and
		// substring throws.
		userPic=(userPic.substring(0, userPic.lastIndexOf("."))+"_m1"+userPic.substring(userPic.lastIndexOf(".")));
		// The regex "\\\\" matches one backslash, so every backslash becomes a forward slash.
		userPic = userPic.replaceAll("\\\\", "/");
		}
		PrintWriter pw = response.getWriter(); 
		pw.print("{\"success\":true,\"data\":{ msg:\""+userPic+"\" }}");
	    pw.flush();	
		return null;
	}
	
	/**
	 * 获取审核中所有证件的数量
	 */
	public ActionForward  getCstateNum(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Counts certificates per code for one area and owner, prefixing each code with "C" and
		// appending an "ALL" entry with the total; rows CODE 1/CNUM 3 and CODE 2/CNUM 4 give C1:3,
		// C2:4, ALL:7.
		String carea = request.getParameter("CAREA");
		String cowned = request.getParameter("COWNED");
		JSONArray jArray = new JSONArray();
		// With either parameter blank, or no rows returned, the reply carries an empty data array.
		if (StringUtils.isNotBlank(carea) && StringUtils.isNotBlank(cowned)){
			Collection co = service.getCstateNum(carea, cowned);
			if(co != null && !co.isEmpty()){
				Iterator iter = co.iterator();
				JSONObject jObj = null;
				DBRow dbRow = null;
				int allnum = 0;
				int cnum = 0;
				while(iter.hasNext()){
					dbRow = (DBRow)iter.next();
					jObj = new JSONObject();
					// The count is parsed from its text form, so a null or non-numeric CNUM throws
					// NumberFormatException.
					cnum = Integer.parseInt(dbRow.getValue("CNUM")+"");
					jObj.accumulate("CODE", "C"+dbRow.getValue("CODE"));
					jObj.accumulate("CNUM", cnum);
					jArray.add(jObj);
					allnum += cnum;
				}
				
				jObj = new JSONObject();
				jObj.accumulate("CODE", "ALL");
				jObj.accumulate("CNUM", allnum);
				jArray.add(jObj);
			}
		}
		
		PrintWriter pw = response.getWriter(); 
		pw.print("{\"success\":true,\"data\":"+jArray.toString()+"}");
	    pw.flush();	
		return null;
	}
	
	/**
	 * 提交审批
	 */
	public ActionForward SubmitExamineCertsService(ActionMapping actionMapping,
            ActionForm actionForm,HttpServletRequest request,HttpServletResponse response)
            throws Exception {
		// Submits the requested certificates of area CAREA for approval; only IDs that
		// getCertsData reports for state "0" are updated through EnlargeBaseBO with the
		// BK_CERTIFICATE_FILE column map.
		boolean rok=false;
		String carea = request.getParameter("CAREA");
		if (StringUtils.isBlank(carea)) {
			// A blank area aborts the request with an exception instead of a JSON reply.
			throw new RuntimeException(carea);
		}
		String keyvalues = request.getParameter("keyvalues");
		String template = "BK_CERTIFICATE_FILE";
    	TargetDAO dao = new TargetDAO();
        Hashtable h = dao.GetAllUpdate(template);
        EnlargeBaseBO ebo = new EnlargeBaseBO();
        JSONArray jArray = JSONArray.fromObject(keyvalues);
        Set dspids = service.getCertsData(carea, "0");
        Set editids = new HashSet();
        JSONObject id = null;
        DBRow newrow = null;
        for(int i =  0; i < jArray.size(); i ++){
        	id = jArray.getJSONObject(i);
    		// The lookup compares the ID as a string, and the whole JSON object is kept so its
    		// other fields reach checkIdentifyValue.
    		if(dspids.contains(id.getString("ID"))){
    			editids.add(id);
    		}
        }
        if(!editids.isEmpty()){
            Iterator iter = editids.iterator();
            boolean failed = false;
            while(iter.hasNext()){
            	id = (JSONObject)iter.next();
            	newrow = EnlargeBaseBO.checkIdentifyValue(id,template);
            	// A record for which checkIdentifyValue returns null is skipped and does not
            	// change rok.
            	if(newrow != null){
            		rok = ebo.Update(request,template, newrow, h);
            		failed = failed || !rok;
            	}
            }
            // The result is true only if the last attempted update succeeded and none failed; with
            // three IDs sent, two eligible and one failing, it is false, and if every row was
            // skipped rok stays false.
            rok = rok && !failed;
        }else{
        	// Having no eligible IDs counts as success.
        	rok = true;
        }
		PrintWriter out =response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", rok?"Msg.common.success":"Msg.common.failure"));
      	out.flush();
        return null;
    }
	
	/**
	 * 撤回审批
	 */
	public ActionForward  BackExamineCertsService(ActionMapping actionMapping, 
            ActionForm actionForm,HttpServletRequest request,HttpServletResponse response)
            throws Exception {
		// Withdraws certificates from approval in the same way as SubmitExamineCertsService,
		// except that eligible IDs are those getCertsData reports for state "1".
		boolean rok=false;
		String carea = request.getParameter("CAREA");
		if (StringUtils.isBlank(carea)) {
			throw new RuntimeException(carea);
		}
		String keyvalues = request.getParameter("keyvalues");
		String template = "BK_CERTIFICATE_FILE";
    	TargetDAO dao = new TargetDAO();
        Hashtable h = dao.GetAllUpdate(template);
        EnlargeBaseBO ebo = new EnlargeBaseBO();
        JSONArray jArray = JSONArray.fromObject(keyvalues);
        Set dspids = service.getCertsData(carea, "1");
        Set editids = new HashSet();
        JSONObject id = null;
        DBRow newrow = null;
        for(int i =  0; i < jArray.size(); i ++){
        	id = jArray.getJSONObject(i);
    		if(dspids.contains(id.getString("ID"))){
    			editids.add(id);
    		}
        }
        if(!editids.isEmpty()){
            Iterator iter = editids.iterator();
            boolean failed = false;
            while(iter.hasNext()){
            	id = (JSONObject)iter.next();
            	newrow = EnlargeBaseBO.checkIdentifyValue(id,template);
            	if(newrow != null){
            		rok = ebo.Update(request,template, newrow, h);
            		failed = failed || !rok;
            	}
            }
            // Same rule as in submit: any failed update, or no update attempted, makes the reply
            // false.
            rok = rok && !failed;
        }else{
        	rok = true;
        }
    	PrintWriter out =response.getWriter();
    	out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", rok?"Msg.common.success":"Msg.common.failure"));
    	out.flush();
        return null;
    }

	/**
	 * 删除证件
	 */
	public ActionForward DeleteCertsService(ActionMapping actionMapping,
            ActionForm actionForm,HttpServletRequest request,HttpServletResponse response)
            throws Exception {
		// Deletes the requested certificates of area CAREA, limited to IDs that getCertsData
		// reports for state "0", in one DataDeleteService call.
		boolean rok=false;
		String carea = request.getParameter("CAREA");
		if (StringUtils.isBlank(carea)) {
			throw new RuntimeException(carea);
		}
		String keyvalues = request.getParameter("keyvalues");
		JSONArray jArray = JSONArray.fromObject(keyvalues);
        Set candelids = service.getCertsData(carea, "0");
        Set ids = new HashSet();
        JSONObject id = null;
        for(int i = 0; i < jArray.size(); i ++){
        	id = jArray.getJSONObject(i);
    		if(candelids.contains(id.getString("ID"))){
    			// Only the ID strings are collected, so duplicate IDs in the request collapse to
    			// one entry.
    			ids.add(id.getString("ID"));
    		}
        }
        if(!ids.isEmpty()){
           rok = service.DataDeleteService(carea, ids);
        }else{
        	// No eligible IDs counts as success, as in the approval actions.
        	rok= true;
        }
    	PrintWriter out =response.getWriter();
    	out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", rok?"Msg.common.success":"Msg.common.failure"));
    	out.flush();
        return null;
    }
	
	/**
	 * 读取所有证件的状态
	 */
	public ActionForward loadCstateAll(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse response)
            throws Exception {
		// Returns every certificate state as JSON wrapped in a DATA property; a null collection
		// gives an empty array.
		Collection co = service.loadAllCstate();
		String rstr = "[]";
		BaseBO bo = new BaseBO();
		if(co != null){
			rstr = bo.outJsonString(co);
		}
		PrintWriter out = response.getWriter();
		out.println("{ \"DATA\" : " + rstr + " }");
		out.flush();
		return null;
	}
	
	/**
	 * 修改更新
	 */
	public ActionForward moreEditService(ActionMapping actionMapping,
            ActionForm actionForm,HttpServletRequest request,HttpServletResponse response)
            throws Exception {
        // Updates requested records in table tabCode, stamping CATIME with the current time and
        // CAUSER with the session user; only IDs that CertExamineData reports for state "1" are
        // eligible.
        String targettable = request.getParameter("tabCode");
        String template = request.getParameter("TEMPLATE_CODE");//登记界面的定制号
        boolean rok = true;
        // Only a missing TEMPLATE_CODE falls back to the table code; an empty value is used as
        // given.
        if(template == null){
        	template = targettable;
        }
    	TargetDAO dao = new TargetDAO();
        new FormDAO();
        // The column map is looked up by template, while the update is written to targettable, so
        // the two may differ.
        Hashtable h = dao.GetAllUpdate(template);
        EnlargeBaseBO bo = new EnlargeBaseBO();
        String keyvalue = request.getParameter("keyvalue");
        String carea = request.getParameter("CAREA");
        JSONArray jArray = JSONArray.fromObject(keyvalue);
        Set dspids = service.CertExamineData(carea, "1");
        Set editids = new HashSet();
        JSONObject id = null;
        DBRow newrow = null;
        for(int i = 0; i < jArray.size(); i ++){
        	id = jArray.getJSONObject(i);
    		if(dspids.contains(id.getString("ID"))){
    			editids.add(id);
    		}
        }
        if(!editids.isEmpty()){
            Iterator iter = editids.iterator();
            while(iter.hasNext()){
            	id = (JSONObject)iter.next();
                newrow = EnlargeBaseBO.checkIdentifyValue(id, template);
            	// Once an update fails, rok stays false and the remaining records are skipped,
            	// while the updates already done stay applied.
            	if(newrow != null && rok){
            		DataField df = new DataField();
            		df.setFieldID("CATIME");
            		df.setValue(new Timestamp(new Date().getTime()));
            		newrow.add(df);
            		UserSession uSession = UserSession.getUserSession(request);
            		df = new DataField();
            		df.setFieldID("CAUSER");
            		df.setValue(uSession.getUname());
            		newrow.add(df);
            		rok = bo.Update(request,targettable, newrow, h);
            	}
            }
        }else{
        	// Unlike the approval actions, finding no eligible IDs is reported as failure.
        	rok = false;
        }
		PrintWriter out =response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", rok?"Msg.common.success":"Msg.common.failure"));
        out.flush();
        return null;
    }

	/**
	 * 消档更新
	 */
	public ActionForward moreEditDService(ActionMapping actionMapping,
            ActionForm actionForm,HttpServletRequest request,HttpServletResponse response)
            throws Exception {
        // Like moreEditService, but eligibility comes from CertExamineDData over all requested IDs
        // with "2,3,4", and the stamps go to CDTIME and CDUSER.
        String targettable = request.getParameter("tabCode");
        String template = request.getParameter("TEMPLATE_CODE");//登记界面的定制号
        boolean rok = true;
        if(template == null){
        	template = targettable;
        }
    	TargetDAO dao = new TargetDAO();
        new FormDAO();
        Hashtable h = dao.GetAllUpdate(template);
        EnlargeBaseBO bo = new EnlargeBaseBO();
        String keyvalue = request.getParameter("keyvalue");
        String carea = request.getParameter("CAREA");
        JSONArray jArray = JSONArray.fromObject(keyvalue);
        // All requested IDs are collected into an array without a state check; the service returns
        // the subset to update.
        String [] zfids = new String[jArray.size()];
        JSONObject id = null;
        DBRow newrow = null;
        for(int i = 0; i < jArray.size(); i ++){
        	id = jArray.getJSONObject(i);
        	zfids[i] = id.getString("ID");
        }
        Set editids = service.CertExamineDData(carea, zfids,"2,3,4");
        if(!editids.isEmpty()){
            Iterator iter = editids.iterator();
            String idval = null;
            while(iter.hasNext()){
            	idval = iter.next()+"";
            	// Each update row is built from a fresh object holding only the ID, so other
            	// fields sent by the client are not used here.
            	id = new JSONObject();
            	id.accumulate("ID", idval);
                newrow = EnlargeBaseBO.checkIdentifyValue(id, template);
            	if(newrow != null && rok){
            		DataField df = new DataField();
            		df.setFieldID("CDTIME");
            		df.setValue(new Timestamp(new Date().getTime()));
            		newrow.add(df);
            		UserSession uSession = UserSession.getUserSession(request);
            		df = new DataField();
            		df.setFieldID("CDUSER");
            		df.setValue(uSession.getUname());
            		newrow.add(df);
            		// As in moreEditService, the first failed update stops the later ones without
            		// undoing earlier ones.
            		rok = bo.Update(request,targettable, newrow, h);
            	}
            }
        }else{
        	// An empty eligible set is reported as failure.
        	rok = false;
        }
		PrintWriter out =response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", rok?"Msg.common.success":"Msg.common.failure"));
        out.flush();
        return null;
    }
	
	/**
	 * 创建新类型ID
	 * 
	 */
	public ActionForward createCertTypeId(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		PrintWriter out = response.getWriter();
		
		// Replies with a new certificate type ID from the service as {"NEWID":"..."}.
		out.println("{\"NEWID\":\""+service.createCertTypeId()+"\"}");
		out.flush();
		return null;
	}
	
	/**
	 * 删除证件类型时判断是否被使用
	 * 
	 */
	public ActionForward DeleteCertCategory(ActionMapping actionMapping,
            ActionForm actionForm,HttpServletRequest request,HttpServletResponse response)
            throws Exception {
		// Deletes certificate type CID only if inUse reports zero uses; a blank CID throws.
		String cid = request.getParameter("CID");
		if(StringUtils.isBlank(cid)){
			throw new RuntimeException(cid);
		}else{	
			PrintWriter out =response.getWriter();
			int num = service.inUse(cid);
			// A non-zero count is written as the reply and nothing is deleted, so the client tells
			// a number apart from the true/false written after an attempted delete.
			if(num != 0){
				out.println(num);
				out.flush();
				out.close();
			}else{			
				// The boolean from DeleteCate is written as the text true or false, and the writer
				// is closed after either branch.
				boolean flag = service.DeleteCate(cid);
				out.println(flag);
				out.flush();
				out.close();
			}	
		}
	    return null;
}
}
