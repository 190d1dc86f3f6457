package com.lantaria.formtemplate.action;

import com.galdario.passport.UserSession;
import com.galdario.target.action.QuerySeriveceAction;
import com.galdario.target.export.Column;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.lantaria.formtemplate.FormDAO;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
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
 * Request handlers for form template operations: publishing templates to ESS,
 * generating form ids and icodes, validating data, and building JSON or grid
 * responses.
 */
public class FormTemplateAction extends QuerySeriveceAction {
	/**
	 * 表单模板发布到ESS
	 */
	public ActionForward fbTemplateToEss(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		// A blank TCODE throws, so no JSON reply is written.
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		String rStr="0";
		FormDAO dao=new FormDAO();
		// The flag 1 publishes the template. A true DAO result is reported as RESULT 1, and
		// anything else as RESULT 0.
		if(dao.fbOrNfbFormToEss(tcode, "1")){
			rStr="1";
		}
		PrintWriter out = response.getWriter();
		out.println("{\"RESULT\":\"" + rStr + "\"}");
		out.flush();
		return null;
	}
	/**
	 * 表单模板非发布到ESS
	 */
	public ActionForward nfbTemplateToEss(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		String rStr="0";
		FormDAO dao=new FormDAO();
		// Same as publishing, but the flag 0 withdraws the template.
		if(dao.fbOrNfbFormToEss(tcode, "0")){
			rStr="1";
		}
		PrintWriter out = response.getWriter();
		out.println("{\"RESULT\":\"" + rStr + "\"}");
		out.flush();
		return null;
	}
	/**
	 * 创建表单模板编码
	 */
	public ActionForward createFormId(ActionMapping actionMapping, ActionForm actionForm,HttpServletRequest request, HttpServletResponse response) throws Exception {
		String typeid = request.getParameter("TYPEID");
		if (StringUtils.isBlank(typeid)) {
			throw new RuntimeException(typeid);
		}
		boolean flag=false;
		String newid=null;
		FormDAO dao=new FormDAO();
		newid=dao.getCreateFormId(typeid);
		// A null id from the DAO is reported as FLAG false with an empty TCODE instead of the text
		// null.
		if(newid!=null)
			flag=true;
		else
			newid="";
		PrintWriter out = response.getWriter();
		out.println("{\"FLAG\":"+flag+",\"TCODE\":\""+newid+"\"}");
		out.flush();
		return null;
	}
	/**
	 * 表单数据验证
	 */
	public ActionForward validateFormData(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		FormDAO dao=new FormDAO();
		String tcode = request.getParameter("TCODE");
		String data = request.getParameter("datavalues");
		JSONArray errors=dao.validateFormData(tcode, data, request.getParameter("USERID"), request.getParameter("new_or_edit"));
		PrintWriter out = response.getWriter();
		// totalPorperty is always 1, whatever the number of errors.
		out.println("{ \"totalPorperty\":1,\"data\":" + errors.toString() + " }");
		out.flush();
		return null;
	}
	/**
	 * 筛选出在审核数据中已存在的ICODE及其USERID
	 */
	public ActionForward filterICODEService(ActionMapping actionMapping, ActionForm actionForm,HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean rok=true;
		FormDAO fdao=new FormDAO();
		String keyvalue = request.getParameter("keyvalue");
		String tcode = request.getParameter("TCODE");
		JSONArray jArray=JSONArray.fromObject(keyvalue);
		String cistate=request.getParameter("CISTATE");
		// A missing CISTATE is treated as 1 when the audited rows are looked up.
		if(cistate==null)
			cistate="1";
		Collection tco = fdao.getFormTemplateExamineDataInfo(tcode,cistate);
		Map dspids = new HashMap();
		Set icodes = new HashSet();
		if (tco != null) {
			Iterator itr = tco.iterator();
			DBRow dbRow = null;
			while (itr.hasNext()) {
				dbRow = (DBRow) itr.next();
				// If an ICODE occurs more than once, the last row's USERID wins.
				dspids.put((String) dbRow.getValue("ICODE"),(String) dbRow.getValue("USERID"));
			}
		}
		
		JSONObject id=null;
		JSONObject rObj=null;
		DBRow newrow=null;
		JSONArray rArray=new JSONArray();
		String icode=null;
		// Every element of keyvalue must be a JSON object with an ICODE key; only codes already
		// found in the audited data are echoed back with their USERID.
		for(int i=0;i<jArray.size();i++){
			id=jArray.getJSONObject(i);
			icode=id.getString("ICODE");
			if(dspids.containsKey(icode)){
				rObj=new JSONObject();
				rObj.accumulate("TCODE",tcode);
				rObj.accumulate("ICODE",icode);
				rObj.accumulate("USERID",dspids.get(icode));
				rArray.add(rObj);
			}
		}
		PrintWriter out = response.getWriter();
		out.println("{ \"data\":"+ rArray.toString() + " }");
		out.flush();
		return null;
	}
	/**
	 * 获取单元格信息
	 */
	public ActionForward CellTemlateInfoLoadService(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		DBRow row = new DBRow();
		DataField df = new DataField();
		df.setPrimaryKey(true);
		df.setFieldID("TCODE");
		df.setValue(request.getParameter("TCODE"));
		row.add(df);
		df = new DataField();
		df.setPrimaryKey(true);
		df.setFieldID("ICODE");
		df.setValue(request.getParameter("ICODE"));
		row.add(df);
		BaseBO bo =new BaseBO();
		// The lookup key is the TCODE and ICODE pair; when no row matches, the reply is an empty
		// JSON object.
		DBRow r_row = bo.getByIdentify("BK_FORM_TEMPLATE_INDENT", row);
		PrintWriter out = response.getWriter();
		out.println(r_row==null?"{}":r_row.toString());
		out.flush();
		return null;
	}
	/**
	 * 关联表格列表
	 */
	public ActionForward getGridRelationColumn(ActionMapping actionMapping, ActionForm actionForm,HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tcode=request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}	
		String sort=request.getParameter("sort");
		String dir="ASC";
		String sortfileds = null;
		// Any value other than DESC, ignoring case and surrounding spaces, falls back to ASC.
		if(request.getParameter("dir")!=null){
			// only a fixed sort direction goes into the SQL text
			dir="DESC".equalsIgnoreCase(request.getParameter("dir").trim())?"DESC":"ASC";
		}
		if(sort!=null&&!"".equals(sort)){
			// The sort column comes from getSortField for BK_RS_FORM_CONFIG rather than from the
			// raw request value; an empty result leaves the query unordered.
			sortfileds=getSortField("BK_RS_FORM_CONFIG",sort);
		}
		String sql=null;
		// The two queries differ only in how P, X and Y are turned into text inside CONCAT; MySQL
		// gets an explicit CONVERT to CHAR.
		if(JGlobals.getInstance().isMysql()){
			sql="SELECT BK_FORM_TEMPLATE_CONFIG.TCODE,BK_FORM_TEMPLATE_CONFIG.P,BK_FORM_TEMPLATE_CONFIG.X,BK_FORM_TEMPLATE_CONFIG.Y,CONCAT('[',TARGET_MANAGE.NAME,'] ',TARGETMENT_MANAGE.NAME,' [',CONVERT(BK_FORM_TEMPLATE_CONFIG.P,CHAR),'|',CONVERT(BK_FORM_TEMPLATE_CONFIG.X,CHAR),'|',CONVERT(BK_FORM_TEMPLATE_CONFIG.Y,CHAR),']') AS TNAME,BK_FORM_TEMPLATE_CONFIG.RPXY,BK_FORM_TEMPLATE_CONFIG.RDRAGIN FROM  BK_FORM_TEMPLATE_CONFIG LEFT JOIN TARGETMENT_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGETMENT_MANAGE.FCODE AND BK_FORM_TEMPLATE_CONFIG.TABLECOLUMN=TARGETMENT_MANAGE.CODE  LEFT JOIN TARGET_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGET_MANAGE.CODE WHERE BK_FORM_TEMPLATE_CONFIG.TCODE=? AND BK_FORM_TEMPLATE_CONFIG.INPUTTYPE != ?";
		}else{
			sql="SELECT BK_FORM_TEMPLATE_CONFIG.TCODE,BK_FORM_TEMPLATE_CONFIG.P,BK_FORM_TEMPLATE_CONFIG.X,BK_FORM_TEMPLATE_CONFIG.Y,CONCAT('[',TARGET_MANAGE.NAME,'] ',TARGETMENT_MANAGE.NAME,' [',BK_FORM_TEMPLATE_CONFIG.P,'|',BK_FORM_TEMPLATE_CONFIG.X,'|',BK_FORM_TEMPLATE_CONFIG.Y,']') AS TNAME,BK_FORM_TEMPLATE_CONFIG.RPXY,BK_FORM_TEMPLATE_CONFIG.RDRAGIN FROM  BK_FORM_TEMPLATE_CONFIG LEFT JOIN TARGETMENT_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGETMENT_MANAGE.FCODE AND BK_FORM_TEMPLATE_CONFIG.TABLECOLUMN=TARGETMENT_MANAGE.CODE  LEFT JOIN TARGET_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGET_MANAGE.CODE WHERE BK_FORM_TEMPLATE_CONFIG.TCODE=? AND BK_FORM_TEMPLATE_CONFIG.INPUTTYPE != ?";
		}
		if(sortfileds!=null&&!"".equals(sortfileds)){
			sql+=" ORDER BY "+sortfileds+" "+dir;
		}
		// The second bind value 3 drops rows whose INPUTTYPE is 3 from the grid.
		Collection co=bo.output(sql, new String[]{tcode,"3"});
		Hashtable htable=new Hashtable();
		// The RDRAGIN column is described to outJsonString with the DIC_RS_FDATADR dictionary, so
		// its raw value can be shown through that dictionary.
		Column col =new Column();
		col.setAboutcode("DIC_RS_FDATADR");
		col.setName("关联值是否带入");
		col.setType("VARCHAR2");
		col.setCode("RDRAGIN");
		col.setGridwidth(70);
		htable.put("RDRAGIN",col);
		PrintWriter out = response.getWriter();
		out.print("{'totalPorperty':0, 'data':");
		out.print(bo.outJsonString(co,htable));
		out.print("}");
		return null;
	}
	/**
	 * 获取表单关联单元格字典（json）
	 */
	public ActionForward loadFormTemplateRpxyJsonDic(ActionMapping actionMapping, ActionForm actionForm,HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tcode=request.getParameter("TCODE");
		JSONArray rArray=new JSONArray();
		JSONObject jObj=null;
		String sql=null;
		if(JGlobals.getInstance().isMysql()){
			sql="SELECT CONCAT(BK_FORM_TEMPLATE_CONFIG.P,';',BK_FORM_TEMPLATE_CONFIG.X,';',BK_FORM_TEMPLATE_CONFIG.Y) AS TID,CONCAT('[',TARGET_MANAGE.NAME,'] ',TARGETMENT_MANAGE.NAME,' [',CONVERT(BK_FORM_TEMPLATE_CONFIG.P,CHAR),'|',CONVERT(BK_FORM_TEMPLATE_CONFIG.X,CHAR),'|',CONVERT(BK_FORM_TEMPLATE_CONFIG.Y,CHAR),']') AS TNAME FROM  BK_FORM_TEMPLATE_CONFIG LEFT JOIN TARGETMENT_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGETMENT_MANAGE.FCODE AND BK_FORM_TEMPLATE_CONFIG.TABLECOLUMN=TARGETMENT_MANAGE.CODE  LEFT JOIN TARGET_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGET_MANAGE.CODE WHERE BK_FORM_TEMPLATE_CONFIG.TCODE=? AND BK_FORM_TEMPLATE_CONFIG.K=? AND BK_FORM_TEMPLATE_CONFIG.INPUTTYPE != ? ORDER BY BK_FORM_TEMPLATE_CONFIG.P ,BK_FORM_TEMPLATE_CONFIG.X ,BK_FORM_TEMPLATE_CONFIG.Y ";
		}else{
			sql="SELECT CONCAT(BK_FORM_TEMPLATE_CONFIG.P,';',BK_FORM_TEMPLATE_CONFIG.X,';',BK_FORM_TEMPLATE_CONFIG.Y) AS TID,CONCAT('[',TARGET_MANAGE.NAME,'] ',TARGETMENT_MANAGE.NAME,' [',BK_FORM_TEMPLATE_CONFIG.P,'|',BK_FORM_TEMPLATE_CONFIG.X,'|',BK_FORM_TEMPLATE_CONFIG.Y,']') AS TNAME FROM  BK_FORM_TEMPLATE_CONFIG LEFT JOIN TARGETMENT_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGETMENT_MANAGE.FCODE AND BK_FORM_TEMPLATE_CONFIG.TABLECOLUMN=TARGETMENT_MANAGE.CODE  LEFT JOIN TARGET_MANAGE ON BK_FORM_TEMPLATE_CONFIG.TABLECODE=TARGET_MANAGE.CODE WHERE BK_FORM_TEMPLATE_CONFIG.TCODE=? AND BK_FORM_TEMPLATE_CONFIG.K=? AND BK_FORM_TEMPLATE_CONFIG.INPUTTYPE != ? ORDER BY BK_FORM_TEMPLATE_CONFIG.P ,BK_FORM_TEMPLATE_CONFIG.X ,BK_FORM_TEMPLATE_CONFIG.Y ";
		}
		// Bind values are TCODE, K equal to 0, and INPUTTYPE not equal to 3. Each option id is
		// P;X;Y, for example 1;2;3, with the label showing 1|2|3.
		Collection co=bo.output(sql, new String[]{tcode,"0","3"});
		if(co!=null&&!co.isEmpty()){
			Iterator iterco=co.iterator();
			DBRow dbRow=null;
			while(iterco.hasNext()){
				dbRow=(DBRow)iterco.next();
				jObj=new JSONObject();
				// Appending an empty string turns a null column into the text null instead of a
				// JSON null.
				jObj.accumulate("id", dbRow.getValue("TID")+"");
				jObj.accumulate("text", dbRow.getValue("TNAME")+"");
				rArray.add(jObj);
			}
		}
		PrintWriter out = response.getWriter();
		out.println("{ \"data\": "+rArray.toString()+" }");
		out.flush();
		return null;
	}
	/**
	 *＃＃＃　生成单个预设编码
	 */
	public ActionForward getPreferencesIcode(ActionMapping actionMapping, ActionForm actionForm,
										   HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Both TCODE and USERID must be non-blank. The template is then checked with
		// checkFormById, and only then is a code generated. Every failure path still answers with
		// success false and a message.
		String tcode=request.getParameter("TCODE");
		String userid=request.getParameter("USERID");
		boolean flag=true;
		String msg=null;
		String icode=null;
		String rprintstr=null;
		if(StringUtils.isBlank(tcode)){
			msg="模板编码为空！";
			flag=false;
		}
		if(StringUtils.isBlank(userid)){
			msg="预设编码为空！";
			flag=false;
		}
		if(flag){
			FormDAO dao=new FormDAO();
			if(dao.checkFormById(tcode)){
				// The session must hold a UserSession under BK_COMP_USERINFO here; without one the
				// next line throws instead of returning a JSON error.
				UserSession userSession = (UserSession) request.getSession().getAttribute("BK_COMP_USERINFO");
				// The ADMIN account passes its own ucode to the DAO; every other user passes its
				// root unit id instead.
				String ucode= "ADMIN".equalsIgnoreCase(userSession.getUcode())?userSession.getUcode():userSession.getRootunitid();
				icode=dao.getPreferencesIcode(tcode,userid,ucode);
				if(icode==null)
					msg="生成预设编码错误！";
			}else{
				msg="模板编码错误！";
			}
		}
		if(msg!=null){
			rprintstr="{ \"success\": false ,\"msg\": \""+msg+"\" }";
		}else{
			// The reply reports success only when no message was set, so a null icode can never
			// reach this branch.
			rprintstr="{ \"success\": true ,\"icode\": \""+icode+"\" }";
		}
		PrintWriter out = response.getWriter();
		out.println(rprintstr);
		out.flush();
		return null;
	}
	/**
	 *＃＃＃　生成单个预设发布数据编码
	 */

	public ActionForward getPreferencesEssIcode(ActionMapping actionMapping, ActionForm actionForm,
											   HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tcode=request.getParameter("TCODE");
		String userid=request.getParameter("USERID");
		boolean flag=true;
		String msg=null;
		String icode=null;
		// Both blank checks run before flag is tested, so when TCODE and USERID are both blank the
		// reported message is the USERID one; the second check overwrites the first.
		String rprintstr=null;
		if(StringUtils.isBlank(tcode)){
			msg="模板编码为空！";
			flag=false;
		}
		if(StringUtils.isBlank(userid)){
			msg="预设编码为空！";
			flag=false;
		}
		if(flag){
			FormDAO dao=new FormDAO();
			if(dao.checkFormById(tcode)){
				// As in getPreferencesIcode, ADMIN uses its own ucode and other users their root
				// unit id; TBUSINESS is passed on unchecked.
				UserSession userSession = (UserSession) request.getSession().getAttribute("BK_COMP_USERINFO");
				String ucode= "ADMIN".equalsIgnoreCase(userSession.getUcode())?userSession.getUcode():userSession.getRootunitid();
				icode=dao.getPreferencesEssIcode(tcode,userid,ucode,request.getParameter("TBUSINESS"));
				if(icode==null)
					msg="生成预设编码错误！";
			}else{
				msg="模板编码错误！";
			}
		}
		if(msg!=null){
			rprintstr="{ \"success\": false ,\"msg\": \""+msg+"\" }";
		}else{
			rprintstr="{ \"success\": true ,\"icode\": \""+icode+"\" }";
		}
		PrintWriter out = response.getWriter();
		out.println(rprintstr);
		out.flush();
		return null;
	}
	/**
	 *＃＃＃　生成多个预设编码
	 */
	public ActionForward getPreferencesIcodes(ActionMapping actionMapping, ActionForm actionForm,
										   HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tcode=request.getParameter("TCODE");
		String userids=request.getParameter("USERIDS");
		boolean flag=false;
		String msg=null;
		String rprintstr=null;
		int i=0;
		// Blank TCODE and blank USERIDS each add one to i; any nonzero count skips the DAO, and
		// the last failed check's message is the one sent.
		if(StringUtils.isBlank(tcode)){
			msg="模板编码为空！";
			i++;
		}
		if(StringUtils.isBlank(userids)){
			msg="预设编码为空！";
			i++;
		}
		ArrayList<String> rdata=null;
		if(i==0){
			FormDAO dao=new FormDAO();
			if(dao.checkFormById(tcode)){
				UserSession userSession = (UserSession) request.getSession().getAttribute("BK_COMP_USERINFO");
				String ucode= "ADMIN".equalsIgnoreCase(userSession.getUcode())?userSession.getUcode():userSession.getRootunitid();
				rdata=dao.getPreferencesIcodes(tcode,userids,ucode);
				// The generated list is kept in the session under BKTLIST_ plus the template code,
				// so a later request for the same template finds it; a second call for that
				// template replaces the earlier list.
				request.getSession().setAttribute("BKTLIST_"+tcode, rdata);
				// An empty list makes flag false, which falls through to the generic system error
				// below, since msg stays null.
				flag=!rdata.isEmpty();
			}else{
				msg="模板编码错误！";
			}
		}
		if(msg!=null){
			rprintstr="{ \"success\": false ,\"msg\": \""+msg+"\" }";
		}else if(flag){
			// Only the count goes back to the client; the codes themselves stay in the session
			// attribute set above.
			rprintstr="{ \"success\": true ,\"rnum\":"+rdata.size()+" }";
		}else{
			rprintstr="{ \"success\": false ,\"msg\": \"系统异常错误!\" }";
		}
		PrintWriter out = response.getWriter();
		out.println(rprintstr);
		out.flush();
		return null;
	}
}
