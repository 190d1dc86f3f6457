package com.lantaria.formtemplate.action;

import com.galdario.passport.UserSession;
import com.galdario.target.action.QuerySeriveceAction;
import com.galdario.target.model.TargetDAO;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.lantaria.formtemplate.FormDAO;
import com.lantaria.formtemplate.FormEditDao;
import com.lantaria.util.EnlargeBaseBO;

import java.io.File;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FormTemplateAction extends QuerySeriveceAction {
	/*	模板打印页相关操作start	*/
	
	/**
	 * 模板打印页加载显示数据
	 */
	public ActionForward loadFormTemplatePrintDataService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		boolean flag=true;

		FormDAO dao = new FormDAO();

		PrintWriter out = response.getWriter();
		out.print("{ \"readonly\" : ");
		out.print(flag);
		out.print(" , \"data\" : ");
		out.print(dao.loadFormTemplatePrintDataService(
				tcode,request.getParameter("USERID")));
		out.print("}");
		out.flush();
		return null;
	}

	/*	模板打印页相关操作end	*/
	
	/*	模板审查页相关操作start	*/
	public ActionForward moreEditService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		boolean rok = false;
		if (template == null) {
			template = targettable;
		}
		rok= true;

		TargetDAO dao = new TargetDAO();
		FormDAO fdao = new FormDAO();
		Hashtable h = dao.GetAllUpdate(template);
		EnlargeBaseBO bo = new EnlargeBaseBO();
		String keyvalue = request.getParameter("keyvalue");
		String tcode = request.getParameter("TCODE");

		JSONArray jArray = JSONArray.fromObject(keyvalue);
		String cistate = request.getParameter("CISTATE");
		if(cistate == null) cistate="1";
		Set dspids = fdao.getFormTemplateExamineData(tcode, cistate);
		Set editids = new HashSet();
		JSONObject id = null;
		DBRow newrow = null;
		for (int i = 0; i < jArray.size(); i++) {
			id = jArray.getJSONObject(i);
			if(dspids.contains(id.getString("ICODE"))) editids.add(id);
		}

		if (!editids.isEmpty()) {
			Iterator iter = editids.iterator();
			while (iter.hasNext()) {
				id = (JSONObject) iter.next();
				newrow = EnlargeBaseBO.checkIdentifyValue(id, template);

				if (newrow != null && rok) {
					//只有录入时才有效
					if ("1".equals(cistate)) {
						DataField df = new DataField();
						String tmpsvalue = (String) request
								.getParameter("tmpsvalue");
						JSONArray tArray = null;
						if (tmpsvalue != null) {
							tArray = JSONArray.fromObject(tmpsvalue);
							JSONObject jObj = null;
							String tmpstr = null;
							for (int i = 0; i < tArray.size(); i++) {
								jObj = tArray.getJSONObject(i);
								if (jObj.containsKey("I"
										+ id.getString("ICODE"))) {
									tmpstr = ""
											+ jObj.getString("I"
													+ id.getString("ICODE"));
									if (tmpstr != null && !"".equals(tmpstr)) {
										df = new DataField();
										df.setFieldID("TEMPLATEINFO");
										df.setValue(URLDecoder.decode(tmpstr));// 处理中文乱码
										newrow.add(df);
									}
								}
							}
						}

						df = new DataField();
						df.setFieldID("IDATETIME");
						df.setValue(new Timestamp((new Date()).getTime()));
						newrow.add(df);
						// 录入用户姓名
						UserSession uSession = UserSession.getUserSession(request);
						df = new DataField();
						df.setFieldID("IUSERNAME");
						df.setValue(uSession.getUname());
						newrow.add(df);
					}
					rok = bo.Update(request, targettable, newrow, h);
				}
			}
		}
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}
	
	public ActionForward moreEditQRService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		boolean rok = false;
		if (template == null) {
			template = targettable;
		}
		rok= true;

		TargetDAO dao = new TargetDAO();
		FormDAO fdao = new FormDAO();
		Hashtable h = dao.GetAllUpdate(template);
		EnlargeBaseBO bo = new EnlargeBaseBO();
		String keyvalue = request.getParameter("keyvalue");
		String tcode = request.getParameter("TCODE");

		JSONArray jArray = JSONArray.fromObject(keyvalue);
		Set dspids = fdao.getFormTemplateExamineData(tcode, "2");
		Set editids = new HashSet();
		JSONObject id = null;
		DBRow newrow = null;
		for (int i = 0; i < jArray.size(); i++) {
			id = jArray.getJSONObject(i);
			if(dspids.contains(id.getString("ICODE"))) editids.add(id);
		}

		if (!editids.isEmpty()) {
			Iterator iter = editids.iterator();
			while (iter.hasNext()) {
				id = (JSONObject) iter.next();
				newrow = EnlargeBaseBO.checkIdentifyValue(id, template);
				
				if (newrow != null) {
					rok= fdao.formTemplateDataQRService((String)newrow.getValue("IEFFECTIVE"), tcode, (String)id.get("ICODE"));
					if(rok) rok = bo.Update(request, targettable, newrow, h);
				}
			}
		}
		PrintWriter out = response.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}
	
	/*	模板审查页相关操作end	*/
	//录入操作
	public ActionForward validIdCard(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String idcard = request.getParameter("idcard");
		String state = request.getParameter("state");
		String uuid = request.getParameter("uuid");
		String nid = request.getParameter("nid");
		FormDAO dao = new FormDAO();
		int retv = dao.validIdCard(idcard, state,uuid,nid);
		PrintWriter out = response.getWriter();
		String _s = String.format("{\"success\":true,\"retv\":%d}",retv);
		out.println(_s);
		out.flush();
		return null;
	}
	
	public ActionForward JudgeUser(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String idcard = request.getParameter("idcard");
		String state = request.getParameter("state");
		String uuid = request.getParameter("uuid");
		FormDAO dao = new FormDAO();
		JSONObject retv = dao.JudgeUser(idcard, state,uuid);
		PrintWriter out = response.getWriter();
		String _s = String.format("{\"success\":true,\"retv\":%s}",retv.toString());
		out.println(_s);
		out.flush();
		return null;
	}
	
	public ActionForward scanIdcardToDb(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String state = request.getParameter("state");
		String idcard = request.getParameter("idcard");
		String name = request.getParameter("name");
		String sex = request.getParameter("sex");
		String birthday = request.getParameter("birthday");
		String nation = request.getParameter("nation");
		String base64photo = request.getParameter("base64photo");
		FormEditDao fdao = new FormEditDao();
		String nid=UserSession.getUserSession(request).getRootunitid();
		String ID = fdao.saveBaseMsg(idcard,name,sex,birthday,nation,state,nid);
		String rpath = request.getSession().getServletContext()
		.getRealPath(File.separator);
		fdao.saveUserPic(ID,idcard,base64photo,rpath);
		
		PrintWriter out = response.getWriter();
		String _s = String.format("{\"success\":true,\"ID\":\"%s\"}",ID);
		out.println(_s);
		out.flush();
		return null;
	}
	
	public ActionForward TempBZRelaDataLoadService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		String tablecode = request.getParameter("TABLECODE");
		String uuid = request.getParameter("UUID");

		FormDAO dao = new FormDAO();
		String _sb = dao.LoadTmpBusinessRelaData(tcode,tablecode,uuid);

		PrintWriter out = response.getWriter();
		StringBuffer sb = new StringBuffer();
		sb.append("{datav:");
		sb.append(_sb);
		sb.append("}");
		out.println(sb);
		out.flush();
		return null;
	}
	
	public ActionForward TempBZDataLoadService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		String uuid = request.getParameter("UUID");
		if (StringUtils.isBlank(tcode)||StringUtils.isBlank(uuid)) {
			throw new RuntimeException("tcode:"+tcode+";uuid:"+uuid);
		}

		FormDAO dao = new FormDAO();
		String _sb = dao.LoadTmpBusinessData(tcode,uuid);
		String info = dao.LoadUserInfo(uuid,null,null);
		PrintWriter out = response.getWriter();
		StringBuffer sb = new StringBuffer();
		sb.append("{datav:");
		sb.append(_sb);
		sb.append(",userinfo:");
		sb.append(info);
		sb.append("}");
		out.println(sb);
		out.flush();
		return null;
	}
	
	public ActionForward dealResume(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		FormEditDao dao = new FormEditDao();
		String id = request.getParameter("ID");
		dao.dealResume(id);

		return null;
	}
	
	public ActionForward dealResumeAll(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		FormEditDao dao = new FormEditDao();
		dao.dealResumeAll();

		return null;
	}
	
	public ActionForward TempDataLoadService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String icode = request.getParameter("ICODE");
		if (StringUtils.isBlank(icode)||StringUtils.isBlank(icode)) {
			throw new RuntimeException(icode);
		}

		DBRow row = new DBRow();
		DataField df = new DataField();
		df.setPrimaryKey(true);
		df.setFieldID("ICODE");
		df.setValue(icode);
		row.add(df);

		BaseBO bo = new BaseBO();
		DBRow r_row = bo.getByIdentify("BK_FORM_TEMPLATE_INDENT", row);

		PrintWriter out = response.getWriter();
		StringBuffer sb = new StringBuffer();
		sb.append("{tcode:");
		sb.append(JSONUtils.quote((String) r_row.getStringValue("TCODE")));
		sb.append(",icode:");
		sb.append(JSONUtils.quote((String) r_row.getStringValue("ICODE")));
		sb.append(",uuid:");
		sb.append(JSONUtils.quote((String) r_row.getStringValue("USERID")));
		sb.append(",datav:");
		sb.append((String) r_row.getStringValue("TEMPLATEINFO"));
		sb.append(",appendv:");
		sb.append((String) r_row.getStringValue("APPENDINFO"));
		sb.append("}");
		out.println(sb);
		out.flush();
		return null;
	}

	public ActionForward getTempAndConfig(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}

		DBRow row = new DBRow();
		DataField df = new DataField();
		df.setPrimaryKey(true);
		df.setFieldID("TCODE");
		df.setValue(tcode);
		row.add(df);

		BaseBO bo = new BaseBO();
		DBRow r_row = bo.getByIdentify("BK_FORM_TEMPLATE", row);
		FormDAO dao = new FormDAO();
		PrintWriter out = response.getWriter();
		out.println("{template:");
		out.println(r_row == null?"{}":r_row.toString());
		out.println(",config:");
		String cfg = dao.getCfgByTcode(tcode);
		out.println(cfg);
		out.println("}");
		out.flush();
		return null;
	}

	public ActionForward getPxyArrayByTcode(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		FormDAO dao = new FormDAO();
		String[] data = dao.getPxyArrayByTcode(tcode);
		PrintWriter out = response.getWriter();
		out.println(new StringBuilder("{\"datapxy\":\"")
		.append(data[0])
		.append("\",\"dataconfig\":")
		.append(data[1])
		.append(",\"datak\":")
		.append(data[2])
		.append(",\"datadic\":")
		.append(data[3])
		.append(",\"canfill\":\"")
		.append(data[4])
		.append("\",\"numprefix\":")
		.append(data[5])
		.append(",\"dateprefix\":")
		.append(data[6])
		.append(",\"datetype\":")
		.append(data[7])
		.append(",\"useridpxy\":\"")
		.append(data[8])
		.append("\",\"rpxyobj\":")
		.append(data[9])
		.append(",\"rzpxyobj\":")
		.append(data[10])
		.append("}").toString());
		 out.flush();
		return null;
	}
	public ActionForward SetDropListCell(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String key = request.getParameter("KEY");
		JSONObject data = null;
		if (StringUtils.isBlank(key)) {
			throw new RuntimeException(key);
		}
		FormDAO dao = new FormDAO();
		data = dao.getDropDownListData(key,false);
		PrintWriter out = response.getWriter();
		out.println(new StringBuilder("{\"data\":{\"show\":\"")
		 .append(data.getString("show"))
		 .append("\" ,\"dic\":")
		 .append(data.getString("dic"))
		 .append("}}")
		 .toString());
		out.flush();
		return null;
	}
	public ActionForward GetTreeCellConfig(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tcode = request.getParameter("TCODE");
		String data = null;
		if (StringUtils.isBlank(tcode)) {
			throw new RuntimeException(tcode);
		}
		FormDAO dao = new FormDAO();
		data = dao.getTreeCellConfig(request);
		PrintWriter out = response.getWriter();
		out.println(new StringBuilder("{ \"dataparams\" : ").append(data).append(" }").toString());
		out.flush();
		return null;
	}
	public ActionForward checkFormTypeById(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		FormDAO dao = new FormDAO();
		String id = request.getParameter("ID");
		PrintWriter out = response.getWriter();
		out.println(new StringBuilder("{ FLAG : ").append(dao.checkFormTypeById(id)).append(" }").toString());
		out.flush();
		return null;
	}
	public ActionForward FormTypeLoadService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		if (template == null) {
			template = targettable;
		}

		BaseBO bo = new BaseBO();
		DBRow newrow = BaseBO.getIdentify(request, template);
		DBRow r_row = bo.getByIdentify(targettable, newrow);
		if(r_row != null){
			String sql = "SELECT T.DWXZID FROM BK_FORM_TEMPLATE_CDWTYPE T WHERE T.FORMTYPEID = ?";
			Collection co = bo.output(sql, new String[]{(String) newrow.getValue("ID")});
			if(co!=null && !co.isEmpty()){
				StringBuffer buffer=new StringBuffer();
				Iterator iter = co.iterator();
				DBRow dbrow=null;
				while(iter.hasNext()){
					dbrow=(DBRow)iter.next();
					buffer.append(dbrow.getValue("DWXZID")).append(",");
				}
				// 去掉末尾的逗号
				if(buffer.lastIndexOf(",")>0){
					DataField field=new DataField();
					field.setFieldID("TBUSINESS");
					field.setValue(buffer.substring(0, buffer.length()-1));
					r_row.add(field);
				}
			}
		}
		
		PrintWriter out = response.getWriter();
		out.println("{");
		out.println("'results':1, ");
		out.println(new StringBuilder("'rows': [")
		.append(r_row==null?"{}":r_row.toString())
		.append("]").toString());
		out.println("}");
		out.flush();

		return null;
	}
}
