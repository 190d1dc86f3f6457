/*
 * Serves a browser client with approval-range, approval-record, leave-type and sabbatical data for
 * a Struts dispatch action. Each handler reads request parameters, creates its own ApproveDao,
 * TargetDAO or BatchDataDao, and writes a JSON-like reply straight to the response writer,
 * returning null or nothing so no forward happens. Approver ranges are rows of bk_rs_approve_range
 * whose APPRANGE values or comma-joined range string name the persons who may approve at a unit
 * and level. Save handlers fill the inherited outString template by replacing TRUE_OR_FALSE and
 * SHOWMSG, and the person queries run through the inherited bo.
 */
package com.lantaria.approve;

import com.galdario.dbutil.UUID;
import com.galdario.passport.UserSession;
import com.galdario.target.action.QuerySeriveceAction;
import com.galdario.target.model.TargetDAO;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeLoadInterface;
import com.galdario.tree.TreeNode;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.lantaria.batchData.BatchDataAction;
import com.lantaria.batchData.BatchDataDao;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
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

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Every public handler takes the Struts mapping, form, request and response, and produces its
 * result only through the response body.
 */
public class ApproveAction extends QuerySeriveceAction{
	/**
	 * Returns users of the session's root unit and STATE who are not yet in the range for OPERCODE
	 * and APPLEVEL. For example, with users a, b, c and range "a,b", only c is sent and
	 * totalPorperty is '1'.
	 */
	public void getLeftList(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse)throws Exception{
		UserSession usersession =  UserSession.getUserSession(request);
		String xzqhdm = usersession.getRootunitid();
		String state = request.getParameter("STATE");
		String operCode = request.getParameter("OPERCODE");
		String appLevel = request.getParameter("APPLEVEL");
		ApproveDao aDao = new ApproveDao();
		List pMapList = aDao.allUserList(xzqhdm , state);
		String pString = aDao.getRange(xzqhdm, operCode, appLevel);
		Set personSet = new HashSet();
		// A null or empty range leaves the set empty, and filterPersonList then returns the full
		// user list unchanged.
		if(pString != null && pString.length() > 0){
			String[] personArry = pString.split(",");
			for(int i=0 ; i<personArry.length ; i++){
                personSet.add(personArry[i]);
            }
		}
		// 排除已在审批范围内的人员
		pMapList = filterPersonList(pMapList, personSet, false);
		JSONArray jArray =  userMapListToJsonArray(pMapList);
		PrintWriter out = httpServletResponse.getWriter();
		// The count is printed after filtering, so it always matches the number of entries in
		// data, each shaped as {id, text}.
		out.print("{'totalPorperty':'");
		out.print(pMapList.size());
		out.print("', 'data':"+ jArray.toString()+"}");
		out.flush();
	}
	
	/**
	 * Lists the users already named in the range string for the session unit, OPERCODE and
	 * APPLEVEL, in the same reply shape as getLeftList.
	 */
	public void getRightList(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse)throws Exception{
		UserSession usersession =  UserSession.getUserSession(request);
		String xzqhdm = usersession.getRootunitid();
		request.getParameter("STATE");
		String operCode = request.getParameter("OPERCODE");
		String appLevel = request.getParameter("APPLEVEL");
		ApproveDao aDao = new ApproveDao();
		String pString = aDao.getRange(xzqhdm, operCode, appLevel);
		List pMapList = aDao.rangeUserList(pString);
		JSONArray jArray =  userMapListToJsonArray(pMapList);
		PrintWriter out = httpServletResponse.getWriter();
		out.print("{'totalPorperty':'");
		out.print(pMapList.size());
		out.print("', 'data':"+ jArray.toString()+"}");
		out.flush();
	}
	
	
	/**
	 * Works like getRightList, but if the session unit has no range row it retries on shorter unit
	 * codes before listing the range members.
	 */
	public void getSelfApprovePersonList(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception{
		
		UserSession usersession =  UserSession.getUserSession(request);
		String xzqhdm = usersession.getRootunitid();
		request.getParameter("STATE");
		String operCode = request.getParameter("OPERCODE");
		String appLevel = request.getParameter("APPLEVEL");
		ApproveDao aDao = new ApproveDao();
		String pString = aDao.getRange(xzqhdm, operCode, appLevel);
		// 逐级向上级区划查找审批范围
		while(pString == null){
			if(xzqhdm.length() < 6) {
				break;
			}
			xzqhdm = xzqhdm.substring(0 , xzqhdm.length()-2);
			pString = aDao.getRange(xzqhdm, operCode, appLevel);
		}
		List pMapList = aDao.rangeUserList(pString);
		JSONArray jArray =  userMapListToJsonArray(pMapList);
		PrintWriter out = httpServletResponse.getWriter();
		out.print("{'totalPorperty':'");
		out.print(pMapList.size());
		out.print("', 'data':"+ jArray.toString()+"}");
		out.flush();   
	}
	
	
	/**
	 * Replaces the BK_RS_APPROVE_RANGE row for the session unit, OPERCODE and APPLEVEL by deleting
	 * the old range and saving a new row built from the request fields.
	 */
	public void saveRightList(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse httpServletResponse)throws Exception{
		UserSession usersession =  UserSession.getUserSession(request);
		String xzqhdm = usersession.getRootunitid();
		String targettable = "BK_RS_APPROVE_RANGE";
		String operCode = request.getParameter("OPERCODE");
		String appLevel = request.getParameter("APPLEVEL");
		TargetDAO dao=new TargetDAO();
		// Holds the updatable columns of the target table, which BaseBO.Save uses to map request
		// fields onto the new row.
		Hashtable h = dao.GetAllUpdate(targettable);
		BaseBO bo = new BaseBO();
		BaseBO.isUpdate(request);
		DBRow newrow = BaseBO.getIdentify(request, targettable);
		boolean rok = true;
		ApproveDao aDao = new ApproveDao();
		rok = aDao.deleteRange(xzqhdm, operCode, appLevel);
		// The if guards only the Save call. If deleteRange fails, nothing is saved, rok stays
		// false and the failure message is still written by the following lines.
		if(rok)
		 rok = bo.Save(request, targettable, newrow, h);
		 request.setAttribute("newrow", newrow);
		 PrintWriter out = httpServletResponse.getWriter();
		 out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(rok)).replaceAll("SHOWMSG",rok?"保存成功":"保存失败"));
		 out.flush();
	}
	
	/**
	 * Saves or updates a row in the table named by tabCode. On success it also stores the REASON
	 * text as a reusable reason for OPERSTATE and OPERCODE.
	 */
	public void saveApproveInfo(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse httpServletResponse)throws Exception{
		UserSession usersession =  UserSession.getUserSession(request);
		usersession.getRootunitid();
		String targettable = request.getParameter("tabCode");
		String apptable = "BK_RS_APPROVE_RANGE";
		String operCode = request.getParameter("OPERCODE");
		request.getParameter("APPLEVEL");
		request.getParameter("reasonValue");
		// REASON arrives URL-encoded and is decoded as UTF-8 before any save, so a missing REASON
		// parameter makes this call fail before the row is written.
		String reasonName = URLDecoder.decode(request.getParameter("REASON"),"UTF-8");
		String operState = request.getParameter("OPERSTATE");
		TargetDAO dao=new TargetDAO();
		Hashtable h = dao.GetAllUpdate(targettable);
		BaseBO bo = new BaseBO();
		boolean bkey = BaseBO.isUpdate(request);
		DBRow newrow = BaseBO.getIdentify(request, targettable);
		boolean rok = true;
		ApproveDao aDao = new ApproveDao();
		// isUpdate decides between updating an existing row and inserting a new one identified by
		// newrow.
		if(bkey){
			 rok = bo.Update(request, targettable, newrow, h);
		}else{
			 rok = bo.Save(request, targettable, newrow, h);
		}
		if(rok){
			// A blank reason or one already stored for this state and code is not saved again,
			// which keeps the reason list free of duplicates. If saving the reason fails, the
			// reply reports failure even though the row itself was written.
			if(!reasonName.trim().equals("") && !aDao.isReasonExist(operState, operCode, reasonName)){
				String id = UUID.randomUUID().toString();
				rok = aDao.saveReasonInfo(id, operState, operCode, reasonName);
			}
		}
		 PrintWriter out = httpServletResponse.getWriter();
		 // The reply uses unquoted keys and a message key rather than text. It includes newrow
		 // only when getIdentify produced one.
		 out.println("{success:"+Boolean.toString(rok));
		 out.println(",tips:'"+(rok?"Msg.common.success":"Msg.common.failure")+"'");
		 if(newrow!=null)
		    out.println(",newrow:"+newrow.toString());
		 out.println("}");
		 out.flush();
	}
	/*
	 * batchUpdateApproveData:修改需要审批的数据到审核表中
	 * HttpServletRequest request
	 * 批量 
	 */
	public void batchUpdateApproveData(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		boolean rok = true;
		String tableCode = request.getParameter("tabCode");
		// The update statement is built from tabCode and the request fields, then run by
		// updateBatchData together with the ids in batchStr.
		String updateSql = BatchDataAction.getUpdateSql(tableCode, request);
		String batchStr = request.getParameter("batchStr");
		// batchStr is required. Its comma-separated ids are passed as they are, so empty pieces
		// from doubled commas are passed too.
		String[] batchs = batchStr.split(",");
		BatchDataDao dao = new BatchDataDao();
		rok =dao.updateBatchData(updateSql, batchs);
		request.getParameter("reasonValue");  
		String reasonName = URLDecoder.decode(request.getParameter("APPREASON"),"UTF-8");
		String operState = request.getParameter("OPERSTATE");
		String operCode = request.getParameter("OPERCODE");
		ApproveDao aDao = new ApproveDao();
		// Uses the same duplicate check as saveApproveInfo but reads the reason from APPREASON,
		// and it runs only when the batch update succeeded.
		if(rok && !reasonName.trim().equals("") && !aDao.isReasonExist(operState, operCode, reasonName)){
			String id = UUID.randomUUID().toString();
			rok = aDao.saveReasonInfo(id, operState, operCode, reasonName);
		}
	    // Disables caching and sets a UTF-8 text/html type before the body is written.
	    response.setHeader("Pragma", "No-cache");
	    response.setHeader("Cache-Control", "no-cache");
	    response.setDateHeader("Expires", 0);	    
	    response.setContentType("text/html; charset=utf-8");
	    response.getWriter().println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG",rok?"Msg.common.success":"Msg.common.failure"));
	    response.getWriter().flush();	    
	}	
	
	/*
	 * batchSubmitApproveInfo:提交需要审批的数据到审核表中
	 * HttpServletRequest request
	 * 批量 
	 */
	public void batchSubmitApproveInfo(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse httpServletResponse)throws Exception{
		String tableCode = request.getParameter("tabCode");
		String insertSql = BatchDataAction.getInsertSql(tableCode, request); 
		String batchStr = request.getParameter("batchStr");
		String[] batchs = batchStr.split(",");
		boolean rok = true;
		BatchDataDao dao = new BatchDataDao();
		rok = dao.saveBatchData(insertSql, batchs);
		String operCode = request.getParameter("OPERCODE");
		// OPERCODE is joined into the statement as a table name, so it is checked on the next step
		// before this statement runs.
		String sql = "update "+operCode +" set datavalid='1' where id=?";
		if(rok){
			// The null check comes first so that matches is never called on null. Only names made
			// of word characters and dots, such as "RS_AOTH01", let the update run. Anything else
			// sets rok to false, while the rows inserted earlier stay in place.
			rok = operCode != null && operCode.matches("[\\w.]+") && dao.updateBatchData(sql, batchs);
		}
		 PrintWriter out = httpServletResponse.getWriter();
		 out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(rok)).replaceAll("SHOWMSG",rok?"保存成功":"保存失败"));
		 out.flush();
	}
	
	/**
	 * Lists the stored reasons for OPERSTATE and OPERCODE, whose rows are expected to carry ID and
	 * NAME columns.
	 */
	public void getReasonList(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse)throws Exception{
		UserSession usersession =  UserSession.getUserSession(request);
		usersession.getRootunitid();
		String state = request.getParameter("OPERSTATE");
		String operCode = request.getParameter("OPERCODE");
		ApproveDao aDao = new ApproveDao();
		List reasonList = aDao.getReasonList(state, operCode);
		JSONArray jArray =  userMapListToJsonArray(reasonList);
		PrintWriter out = httpServletResponse.getWriter();
		out.print("{'totalPorperty':'");
		out.print(reasonList.size());
		out.print("', 'data':"+ jArray.toString()+"}");
		out.flush();		
	}
	
	/**
	 * Maps each row's ID to id and NAME to text, keeping list order. The casts require both values
	 * to be Strings or null.
	 */
	private JSONArray userMapListToJsonArray(List list){
		JSONArray jArray = new JSONArray();
		JSONObject jObj = null;
		Iterator it = list.iterator();
		while(it.hasNext()){
			jObj = new JSONObject();
			Map pMap = (Map)it.next();
			String pid = (String)pMap.get("ID");
			String name = (String)pMap.get("NAME");
			jObj.accumulate("id", pid);
			jObj.accumulate("text", name);
			jArray.add(jObj);
		}
		return jArray;
	}
	/**
	 * With contain true it keeps only rows whose ID is in idSet, and with contain false it drops
	 * them. A null or empty person list always yields a new empty list.
	 */
	private List filterPersonList(List personList,Set idSet , boolean contain){
		
		if(personList == null || personList.size() == 0){
			return new ArrayList();
		}
		List list = new ArrayList();
		if(contain){
			if(idSet.isEmpty()){
				// This branch returns null rather than a list. The only call in this class passes
				// false.
				return null;
			}
			Iterator it = personList.iterator();
			while(it.hasNext()){
				Map pMap = (Map)it.next();
				String pid = (String)pMap.get("ID");
				if(idSet.contains(pid)){
					list.add(pMap);
				}
			}
			return list;
		}else{
			if(idSet.isEmpty()){
				// Returns the caller's own list instance rather than a copy when there is nothing
				// to exclude.
				return personList;
			}
			Iterator it = personList.iterator();
			while(it.hasNext()){
				Map pMap = (Map)it.next();
				String pid = (String)pMap.get("ID");
				if(!idSet.contains(pid)){
					list.add(pMap);
				}
			}
			return list;
		}
	}
	
	/*
	 * 得到可审人员列表
	 */
	 public ActionForward getLeftDatas(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception{
	        // The filter uses KID if it is given, otherwise MID, and falls back to NID as a prefix
	        // on the matching RS_A01 column.
	        String nid = request.getParameter("NID");
	        String mid = request.getParameter("MID");
	        String kid = request.getParameter("KID");
	        String  appLevel = request.getParameter("appLevel");
	        String rootunitid= request.getParameter("rootunitid");
	        // If appLevel or rootunitid is missing, the handler returns before writing, so the
	        // client gets an empty body.
	        if(appLevel == null || "".equals(appLevel)){
	            return null;
	        }
	        if(rootunitid == null || "".equals(rootunitid)){
	            return null;
	        }
	        
	        String psqlw2 = "select APPRANGE from bk_rs_approve_range where  APPLEVEL = ? and XZQHCODE like ?";
	        ApproveDao dao = new ApproveDao();
	        List list=dao.getJdbcTemplate().queryForList(psqlw2, new Object[]{appLevel, rootunitid+"%"});
	        // The configured ranges are parsed from the list's text form. For example,
	        // [{APPRANGE=a,b}, {APPRANGE=c}] becomes "a,b, c" and splits into a, b, c. Single
	        // quotes are doubled so each value can sit inside a quoted SQL literal.
	        String[] rightItems = list.toString().replaceAll("APPRANGE|\\=|\\{|\\}|\\[|\\]", "").replace("'", "''").split(",\\s*");
	        
	        StringBuffer sb= new StringBuffer();
	        // Each value is appended as a comma followed by the quoted value, so the result
	        // follows the 'SIGN' literal that opens the IN list.
	        for(int i = 0 ; i<rightItems.length ; i++)
	        {
	            if(i==rightItems.length)
	            {
	                sb.append("'"+rightItems[i]+"'");
	            }else
	            {
	                sb.append(",'"+rightItems[i]+"'");
	            }
	        }
	        String items = sb.toString();
	        // When no range row exists, the text form "[]" leaves one empty item and items becomes
	        // ",''". It is replaced so the list reads ('SIGN','SIGN').
	        if(items.equals(",''")){
	            items = ",'SIGN'";
	        }
	       
	        
	        StringBuffer rbuf = null;
	        
	        List params = new ArrayList();
	        String psqlw = "SELECT RS_A01.ID,RS_A01.A0101 FROM RS_A01 WHERE   RS_A01.A0184 not in ('SIGN'"+items+") and 1 = 1 ";
	        if(kid!=null&&!"".equals(kid)) {
	            psqlw += " AND RS_A01.KID like ? ";
	            params.add(kid+"%");
	        }else if(mid!=null&&!"".equals(mid)){
	            psqlw += " AND RS_A01.MID like ? ";
	            params.add(mid+"%");
	        }else{
	            // If all three ids are absent, string concatenation turns the null nid into the
	            // pattern "null%".
	            psqlw += " AND RS_A01.NID like ? ";
	            params.add(nid+"%");
	        }
	        
	        // Runs the parameterised query through the inherited bo and returns rows carrying ID
	        // and A0101.
	        Collection pco = bo.output(psqlw,params.toArray());
	            if(pco != null && !pco.isEmpty())
	            {    
	                rbuf = new StringBuffer("[");
	                DBRow dbRow = null;
	                Iterator itr = pco.iterator ();
	                JSONObject jObj = null;
	                // Each row becomes {"CODE":ID,"NAME":A0101}, and the trailing comma is removed
	                // before the closing bracket.
	                while(itr.hasNext()){
	                    dbRow= (DBRow)itr.next(); 
	                    rbuf.append("{\"CODE\":\"")
	                    .append(dbRow.getValue("ID"))
	                    .append("\",\"NAME\":\"")
	                    .append(dbRow.getValue("A0101"))
	                    .append("\"},");
	                }
	                if(rbuf.length() >1){
	                    rbuf =rbuf.deleteCharAt(rbuf.length()-1);
	                }
	                rbuf.append("]");
	            }
	       
	        PrintWriter out = response.getWriter();
	        out.println("{\"data\":");
	        // An empty or null result is sent as an empty array.
	        out.println(rbuf!=null?rbuf.toString():"[]");
	        out.println("}");
	        out.flush();
	        return null;
	   
	    }
	 /*
		 * 得到已审人员列表
		 */
		 public ActionForward getRightDatas(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception{
		        
		        String  appLevel = request.getParameter("appLevel");
		        String nid= request.getParameter("rootunitid");
		        
		         StringBuffer rbuf = null;
		        if(appLevel == null || "".equals(appLevel)){
		            return null;
		        }
		        if(nid == null || "".equals(nid)){
		            return null;
		        }
		        String psqlw = "select APPRANGE from bk_rs_approve_range where  APPLEVEL = ? and XZQHCODE like ?";
		        ApproveDao dao = new ApproveDao();
		        List list=dao.getJdbcTemplate().queryForList(psqlw, new Object[]{appLevel, nid+"%"});
		        // Uses the same text-form parsing as getLeftDatas. There is no SIGN fallback here,
		        // so an empty range produces the list ('SIGN','').
		        String[] rightItems = list.toString().replaceAll("APPRANGE|\\=|\\{|\\}|\\[|\\]", "").replace("'", "''").split(",\\s*");
		        
		        StringBuffer sb= new StringBuffer();
		        for(int i = 0 ; i<rightItems.length ; i++)
		        {
		            if(i==rightItems.length)
		            {
		                sb.append("'"+rightItems[i]+"'");
		            }else
		            {
		                sb.append(",'"+rightItems[i]+"'");
		            }
		        }
		        String items = sb.toString();
		        
		        String sql2= "select  RS_A01.ID,RS_A01.A0101 FROM RS_A01 WHERE  RS_A01.A0184 in ('SIGN'"+items+")";
		        // The whole condition is inline, so no bind parameters are passed.
		        Collection pco=bo.output(sql2,null);
		    if(pco != null && !pco.isEmpty())
		            {    
		                rbuf = new StringBuffer("[");
		                DBRow dbRow = null;
		                Iterator itr = pco.iterator ();
		                while(itr.hasNext()){
		                    dbRow= (DBRow)itr.next(); 
		                    rbuf.append("{\"CODE\":\"")
		                    .append(dbRow.getValue("ID"))
		                    .append("\",\"NAME\":\"")
		                    .append(dbRow.getValue("A0101"))
		                    .append("\"},");
		                }
		                if(rbuf.length() >1){
		                    rbuf =rbuf.deleteCharAt(rbuf.length()-1);
		                }
		                rbuf.append("]");
		            }
		       
		        PrintWriter out = response.getWriter();
		        out.println("{\"data\":");
		        out.println(rbuf!=null?rbuf.toString():"[]");
		        out.println("}");
		        out.flush();
		        return null;
		    }
		 
	/*
	 * 保存审批人员范围
	 */
		 public ActionForward saveRightsDatas(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception{
		        String itemselector = request.getParameter("itemselector");
		        String  appLevel = request.getParameter("appLevel");
		        String nid= request.getParameter("rootunitid");
		        String nodeid= request.getParameter("nodeid");
		      
		        String[] arrItem;
		        arrItem=itemselector==null?new String[0]:itemselector.split(",");
		        List arrreators=new ArrayList();
		        boolean flag = true;
		        String sql="";
		        PrintWriter out = response.getWriter();
		        // The selection must contain exactly one non-empty id. An empty selection or
		        // several ids set flag to false and leave the table untouched.
		        if(arrItem.length == 0 || arrItem[0].equals("")) {
		        	 flag=false;
		        }else if(arrItem.length!=1) {
		            flag=false;
		        }else {
		        	try {
			            ApproveDao dao = new ApproveDao();
			            String delsql = "delete from bk_rs_approve_range where XZQHCODE = ? and APPLEVEL = ? ";
			            dao.getJdbcTemplate().update(delsql, new Object[]{nid, appLevel});
			            
			            for(int i=0;i<arrItem.length;i++){
			                if (null!=arrItem[i] && !arrItem[i].equals(""))
			                {
			                    String person =arrItem[i];
			                    String selsql ="select t.a0101,t.A0184 from rs_a01 t where t.id = ?";
			                    List plist=dao.getJdbcTemplate().queryForList(selsql, new Object[]{person});
			                    // The person's row text, such as [{A0101=n, A0184=k}], is reduced
			                    // to "n, k". items[0] is then used as the name and items[1],
			                    // trimmed, as the A0184 value, following the select's column
			                    // order.
			                    String str = plist.toString().replaceAll("(?i)A0101|A0184|\\{|\\}|\\=|\\[|\\]", "");
			                    String[] items  = str.split(",");
			                    sql="INSERT INTO bk_rs_approve_range(ID,APPRANGE,OPERCODE,APPLEVEL,XZQHCODE,NODEID,APPNAME,IDNUMBER,IDPERSON) VALUES(?,?,'RS_AOTH01',?,?,?,?,?,?)";
			                    // The A0184 value is stored in both APPRANGE and IDNUMBER, the
			                    // person id goes into IDPERSON, and OPERCODE is always
			                    // 'RS_AOTH01'.
			                    dao.getJdbcTemplate().update(sql,new Object[]{UUID.randomUUID().toString(), items[1].trim(), appLevel, nid, nodeid, items[0].trim(), items[1].trim(), person});
			                }
			            }
			        }catch (Exception ex) {
			            // Any failure after the delete, such as an unknown person id that leaves
			            // items too short, is reported as a failed save.
			            ex.printStackTrace();
			            flag = false;
			        }
		        }
		        out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(flag)).replaceAll("SHOWMSG",flag?"保存成功":"保存失败"));
				out.flush();	        
		        return null;
		    }
	/*
	 * 查询证件类型树
	 */
	@Override
	public ActionForward TreeDataService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception{
		// 根ID
        String rootid = request.getParameter("node");
        request.getParameter("TRUN");
        
        ApproveDao dao = new ApproveDao();
        
        List<TreeNode> tree = new ArrayList<TreeNode>();
        
        // A blank node id yields an empty tree. Otherwise every leave type becomes a leaf under
        // the requested node, with CODE as its id and NAME as both text and tip.
        if (StringUtils.isNotBlank(rootid)) {
            Collection <DBRow> cols = dao.getLeaveTypes();

	            if (cols != null) {
	                Iterator<DBRow> its = cols.iterator();
	                TreeNode node = null;
	                while (its.hasNext()) {
	                    DBRow tmpRow = its.next();
	                    node = new TreeNode();
	                    // Appending "" makes each value a String, so a null value becomes "null".
	                    node.setId(tmpRow.getStringValue("CODE")+"");
	                    node.setText(tmpRow.getStringValue("NAME")+"");
	                    node.setFid(rootid);
	                    node.setIconCls("");
	                    node.setQtip(tmpRow.getStringValue("NAME")+"");
	                    node.setLeaf(true);
	                    tree.add(node);
	                }
	            }
               
            }
        TreeLoadInterface treeload = new DefaultTreeLoad();
        PrintWriter out = response.getWriter();
        out.write(treeload.toJsonString(tree));
        out.flush();
        return null;
	}
	
	/**
	 * Deletes a category only when it is unused. The reply is the usage count when that count is
	 * non-zero, otherwise the delete result true or false, so the client must tell a number from a
	 * boolean.
	 */
	public ActionForward delApproveCategory(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception{
      String cid = request.getParameter("CID");
      ApproveDao dao = new ApproveDao();
        // A blank CID aborts with an exception whose message is the blank value itself.
        if(StringUtils.isBlank(cid)){
        	throw new RuntimeException(cid);
        }
        
        PrintWriter out = response.getWriter();
        int num = dao.inUse(cid);
        if(num != 0){	
           
        	out.println(num);
			out.flush();
			out.close();            
        }else {
        	boolean flag =dao.DeleteCate(cid);
    		out.println(flag);
            out.flush();
            out.close();
        }
        return null;
	}
	/**
	 * 查询休假方案
	 */
	public ActionForward TreeDataSabbatical(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception{
		// 根ID
        String rootid = request.getParameter("node");
        request.getParameter("TRUN");
        
        ApproveDao dao = new ApproveDao();
        
        List<TreeNode> tree = new ArrayList<TreeNode>();
        
        // Builds leaf nodes from the sabbatical plans in the same way as TreeDataService, using ID
        // as the node id.
        if (StringUtils.isNotBlank(rootid)) {
        	
            Collection <DBRow> cols = dao.getsabbatical();

            if (cols != null) {
                Iterator<DBRow> its = cols.iterator();
                TreeNode node = null;
                while (its.hasNext()) {
                
                    DBRow tmpRow = its.next();
                    
                    node = new TreeNode();
                    
                    node.setId(tmpRow.getStringValue("ID")+"");
                    node.setText(tmpRow.getStringValue("NAME")+"");
                    node.setFid(rootid);
                    node.setIconCls("");
                    // The tip packs three fields joined by @ for the client to split. For example,
                    // NAME "A", STATE "1" and SIGN "0" give "A@1@0".
                    node.setQtip(tmpRow.getStringValue("NAME")+ "@"+tmpRow.getStringValue("STATE")+ "@"+tmpRow.getStringValue("SIGN"));
                    node.setLeaf(true);
                    tree.add(node);
                }
            }
               
            }
        TreeLoadInterface treeload = new DefaultTreeLoad();
        PrintWriter out = response.getWriter();
        out.write(treeload.toJsonString(tree));
        out.flush();
        return null;
	}
	
	public ActionForward delSabbatical(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception{
	      String cid = request.getParameter("CID");
	      ApproveDao dao = new ApproveDao();
	        if(StringUtils.isBlank(cid)){
	        	throw new RuntimeException(cid);
	        }	        
	        boolean flag;
	        // Any failure in delSab is caught and sent to the client as false instead of
	        // propagating.
	        try{
	        	dao.delSab(cid);
	        	flag = true;
	        }catch(Exception e){
	        	e.printStackTrace();
	        	flag =false;
	        }	        
        	PrintWriter out = response.getWriter();
    		out.println(flag);
            out.flush();
            out.close();        
	        return null;
	}
	
	/**
	 * Replies true only when the time rows for sabbatical ID reduce to exactly the text of _year.
	 */
	public ActionForward selData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception{
        String nodeid = request.getParameter("ID");
        String _year=request.getParameter("_year");
        ApproveDao dao =new ApproveDao();
        if(StringUtils.isBlank(nodeid)){
        	 throw new RuntimeException(nodeid);
        }
        String selsql=" select t.year from bk_rs_approve_sabbatical_time t where t.sid = ?";
		List list = dao.getJdbcTemplate().queryForList(selsql, new Object[]{nodeid});
		// The case-insensitive pattern strips the YEAR key in either case. With one row the text
		// is just that year, but with two rows it becomes "N, M", which never equals a single
		// year.
		String str = list.toString().replaceAll("(?i)YEAR|\\{|\\}|\\=|\\[|\\]", "");
		boolean flag;
        // The empty check runs first, so _year is read only when at least one row exists.
        if(!list.isEmpty() && _year.equals(str)){
        	flag =true;
        }else{
        	flag = false;
        }
        PrintWriter out = response.getWriter();
		out.println(flag);
        out.flush();
        out.close();
        return null;
	}
	
	public ActionForward selDateOnandOffduty(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception{
        ApproveDao dao =new ApproveDao();
        String selsql=" select ID  from bk_rs_approve_onoffduty t ";
		List list = dao.getJdbcTemplate().queryForList(selsql);
		// All onoffduty ids are joined into one comma-separated string, for example "a, b", and
		// sent as {'ID':'a, b'}.
		String str = list.toString().replaceAll("ID|\\{|\\}|\\=|\\[|\\]", "");
		
        PrintWriter out = response.getWriter();
		out.println("{'ID':'"+str+"'}");
        return null;
	}
	
	/**
	 * 同步更新休假明细数据
	 */
	public ActionForward synchronSabbaticalDateData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception{
		boolean flag=false;
		StringBuffer buf = null;
        String sid = request.getParameter("SID");
        String year = request.getParameter("YEAR");
        if(StringUtils.isBlank(sid)){
        	 throw new RuntimeException(sid);
        }
        if(StringUtils.isBlank(year)){
        	 throw new RuntimeException(year);
        }
        ApproveDao dao =new ApproveDao();
        flag=dao.synchronSabbaticalDateData(sid, year);
		PrintWriter out = response.getWriter();
		out.println("{ \"success\":"+flag+" }");
		out.flush();
		return null;
	}
	/**
	 * 清空指定年份休假明细数据
	 */
	public ActionForward clearSabbaticalDateData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception{
		boolean flag=false;
        String sid = request.getParameter("SID");
        String year = request.getParameter("YEAR");
        if(StringUtils.isBlank(sid)){
        	 throw new RuntimeException(sid);
        }
        if(StringUtils.isBlank(year)){
        	 throw new RuntimeException(year);
        }
        ApproveDao dao =new ApproveDao();
        flag=dao.clearSabbaticalDateData(sid, year);
		PrintWriter out = response.getWriter();
		out.println("{success:"+flag+"}");
		out.flush();
		return null;
	}
	/**
	 * Always replies success true. The data field is added only when the DAO returned a buffer,
	 * and its text is placed inside a quoted string.
	 */
	public ActionForward loadSabbaticalDateData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception{
		boolean flag=false;
        String sid = request.getParameter("SID");
        String year = request.getParameter("YEAR");
        StringBuffer buf = null;
        if(StringUtils.isBlank(sid)){
        	 throw new RuntimeException(sid);
        }
        if(StringUtils.isBlank(year)){
        	 throw new RuntimeException(year);
        }
        ApproveDao dao =new ApproveDao();
        buf=dao.loadSabbaticalDateData(sid, year);
        if(buf!=null) {
        	flag=true;
        }
		PrintWriter out = response.getWriter();
		out.println("{ \"success\":true"+(flag?(",\"data\":\""+buf.toString()+"\""):"")+" }");
		out.flush();
		return null;
	}
	/**
	 * 保存休假明细数据
	 */
	public ActionForward saveSabbaticalDateData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws Exception{
		boolean flag=false;
        String sid = request.getParameter("SID");
        String year = request.getParameter("YEAR");
        String dateData=request.getParameter("DATEDATA");
        if(StringUtils.isBlank(sid)){
        	 throw new RuntimeException(sid);
        }
        if(StringUtils.isBlank(year)){
        	 throw new RuntimeException(year);
        }
        if(StringUtils.isBlank(dateData)){
        	 throw new RuntimeException(dateData);
        }
        ApproveDao dao =new ApproveDao();
        flag=dao.saveSabbaticalDateData(sid, year, dateData);    
		PrintWriter out = response.getWriter();
		out.println("{success:"+flag+"}");
		out.flush();
		return null;
	}
}
