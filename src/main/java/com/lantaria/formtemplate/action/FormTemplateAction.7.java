package com.lantaria.formtemplate.action;

import com.galdario.passport.UserSession;
import com.galdario.target.action.QuerySeriveceAction;
import com.galdario.tree.PropertyFilterImp;
import com.altedor.software.waf.database.DBRow;
import com.lantaria.formtemplate.FormDAO;
import com.lantaria.formtemplate.FormEditDao;
import com.lantaria.formtemplate.FormEditService;
import com.lantaria.formtemplate.TreeClsNode;
import com.lantaria.formtemplate.map.BaseMap;
import com.lantaria.personnel.model.PersonSql;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action handlers for form templates: tree loading, cached index
 * lookup, and saving or reporting form fields through the form edit DAO.
 */
public class FormTemplateAction extends QuerySeriveceAction {

	public ActionForward getCurIcode(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws  Exception{

		String tcode = request.getParameter("TCODE");
		String dindex = request.getParameter("DINDEX");
		String msg = null; //返回的提示消息
		//判断前台数据 
		if(StringUtils.isBlank(tcode))
			msg = "模板编码为空！";
		if(StringUtils.isBlank(dindex))
			msg = "索引为空无效！";
		String rprintstr = null;
		if(msg != null){
			rprintstr = new StringBuilder("{ \"success\": false ,\"msg\": \"").append(msg).append("\" }").toString();
		}else{
			ArrayList<String> rdata = (ArrayList<String>) request.getSession().getAttribute(new StringBuilder("BKTLIST_").append(tcode).toString());
			if(rdata != null){
				int tdindex = Integer.parseInt(dindex);
				if(tdindex<rdata.size()){
					rprintstr = new StringBuilder("{ \"success\": true ,\"icode\": \"").append(rdata.get(tdindex)).append("\" }").toString();
				}else{
					rprintstr = "{ \"success\": false ,\"msg\": \"索引超出范围!\" }";
				}
			}else{
				rprintstr = "{ \"success\": false ,\"msg\": \"缓存异常!\" }";
			}
		}
		PrintWriter out = response.getWriter();
		out.println(rprintstr);
		out.flush();
		return null;
	}




	/**
	 * 加载用户树
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadPersonTree(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws  Exception {

		String name = request.getParameter("NAME");
		String state = request.getParameter("STATE");
		String orgid = request.getParameter("ORGID");




		return null;


	}




	/**
	 * 查询表模板树数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getFormTemplateTreeData(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception {
		String dwxzcode = request.getParameter("TBUSINESS");
		if(StringUtils.isBlank(dwxzcode)){
			throw new RuntimeException(dwxzcode);
		}
		FormDAO dao = new FormDAO();

		//获取session中的UserSession对象,

		UserSession userSession = (UserSession)request.getSession().getAttribute("BK_COMP_USERINFO");
		String ucode = "ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession.getUcode():userSession.getRootunitid();

		 boolean ucodeflag = !("ADMIN".equalsIgnoreCase(ucode));



		Collection co = dao.getTopTreeData(dwxzcode,ucode);
		PrintWriter out = response.getWriter();
		JSONArray jArray = new JSONArray();
		List list = null;
		if(co != null && !co.isEmpty()){
			Iterator iter = co.iterator();
			Iterator titer = null;
			DBRow row = null;
			DBRow trow = null;
			JSONObject jObj = null;
			List tlist = null;
			Collection tco = null;
			TreeClsNode node = null;
			TreeClsNode tnode = null;
			list = new ArrayList();
			String name = "";
			String id = "";
			String tname = null;
			// 设置树的基本信息
			while(iter.hasNext()){
				row = (DBRow)iter.next();
				jObj = new JSONObject();
				id = (String)row.getStringValue("ID");
				name = (String)row.getStringValue("NAME");
				tco = dao.getBottomTreeData(id, "1",ucode,"0");
				if(tco != null && !tco.isEmpty()){
					node = new TreeClsNode();
					node.setId(id);
					node.setFid("BK_ROOT");
					node.setText(name);
					node.setQtip(name);
					if((ucodeflag && "ADMIN".equalsIgnoreCase((String)row.getStringValue("UCODE") )) ){
						node.setCls("editable-node");
					}

					node.setIconCls((String)row.getStringValue("ICONCLS"));
					node.setLeaf(false);
					tlist = new ArrayList();
					titer = tco.iterator();
					while(titer.hasNext()){
						trow = (DBRow)titer.next();
						tnode = new TreeClsNode();
						tname = (String)trow.getValue("TNAME");
						tnode.setId((String)trow.getValue("TCODE"));
						tnode.setFid(id);
						tnode.setText(tname);
						tnode.setQtip(new StringBuilder(String.valueOf(tname)).append("@T").toString());
						if((ucodeflag && "ADMIN".equalsIgnoreCase((String)trow.getStringValue("UCODE") )) ){
							tnode.setCls("editable-node");
						}
						tnode.setIconCls((String)trow.getStringValue("ICONCLS"));
						tnode.setLeaf(true);
						tlist.add(tnode);
					}
					node.setChildren(tlist);
					list.add(node);
				}
			}

			if (!list.isEmpty()){
				JsonConfig jsonConfig = new JsonConfig();
				jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
				jArray = JSONArray.fromObject(list,jsonConfig);
			}

		}

		out.print(jArray.toString());
		out.flush();

		return null;


	}

    /*
        自助录入模板树形（处理）
     */
	public ActionForward LoadSelfInputTemplateTree(ActionMapping mapping,ActionForm form,
										 HttpServletRequest request,HttpServletResponse response) throws Exception{
        FormDAO dao = new FormDAO();

        //获取session中的UserSession对象,
        UserSession userSession = (UserSession)request.getSession().getAttribute("BK_COMP_USERINFO");
        String ucode = "ADMIN".equalsIgnoreCase(userSession.getUcode()) ? userSession.getUcode():userSession.getRootunitid();
        boolean ucodeflag = !("ADMIN".equalsIgnoreCase(ucode));
        Collection co = dao.loadSelfInputTemplateTree(ucode);
        PrintWriter out = response.getWriter();
        JSONArray jArray = new JSONArray();

        if(co != null && !co.isEmpty()){
            Iterator iter = co.iterator();
            DBRow row = null;
            JSONObject jObject = null;
            String name = "";
            String id = "";
            while(iter.hasNext()){
                id="";name ="";
                row = (DBRow)iter.next();
                jObject = new JSONObject();
                id = (String)row.getStringValue("TCODE");
                name = (String)row.getStringValue("TNAME");
                jObject.accumulate("text",name);
                jObject.accumulate("qtip",name);
                jObject.accumulate("leaf", true);
                jObject.accumulate("cls", ucodeflag ? (("ADMIN".equalsIgnoreCase((String)row.getStringValue("UCODE")))? "editable-node" : "uneditable-node") :"uneditable-node");
                jObject.accumulate("iconCls","");
                jObject.accumulate("id",id);
                jArray.add(jObject);
            }
        }

        out.print(jArray.toString());
        out.flush();

        return null;
    }




	/**
	 * 查询从表id
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getSubId(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{

		String tabCode = request.getParameter("tabCode");
		String sid = request.getParameter("sid");

		FormEditDao fdao = new FormEditDao();
		String id = fdao.getSubid(tabCode, sid);

		PrintWriter out = response.getWriter();
		out.print(id);
		out.flush();

		return null;
	}


	/**
	 * 更新table数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updtData(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{

		String tabCode = request.getParameter("tabCode");
		String metaCode = request.getParameter("metaCode");
		String metaValue = request.getParameter("metaValue");
		String id = request.getParameter("ID");

		FormEditDao fdao = new FormEditDao();

		PrintWriter out = response.getWriter();

		try{
			fdao.updateData(tabCode,metaCode,metaValue,id);
			out.print("{success:true}");

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}


		out.flush();


		return null;
	}

	/**
	 * 获取主表数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getMData(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String tabCode = request.getParameter("tabCode");
		String id = request.getParameter("ID");

		FormEditDao fdao = new FormEditDao();

		PrintWriter out = response.getWriter();

		try{
			Map map = fdao.getMData(id);
			JSONObject json = JSONObject.fromObject(map);
			out.print(json.isEmpty() ? "[]" : json);

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}


		out.flush();
		return null;
	}




	/**
	 * 输出数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward outputData(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{

		String tabCode = request.getParameter("tabCode");
		String metaCode = request.getParameter("metaCode");
		String id = request.getParameter("ID");
		boolean ischecked = Boolean.valueOf(request.getParameter("ischecked"));

		FormEditDao fdao = new FormEditDao();

		PrintWriter out = response.getWriter();

		try{
			fdao.setOutput(tabCode, metaCode, id, ischecked);
			out.print("{success:true}");

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}




	/**
	 * 更新主表数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateMainTable(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String tabCode = request.getParameter("tabCode");
		String id = request.getParameter("ID");

		FormEditDao fdao = new FormEditDao();

		PrintWriter out = response.getWriter();

		try{
			fdao.updateMT(tabCode,id);
			out.print("{success:true}");

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}


	/**
	 * 更新人员状态
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateMainState(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String state = request.getParameter("state");
		String id = request.getParameter("ID");

		FormEditDao fdao = new FormEditDao();

		PrintWriter out = response.getWriter();

		try{
			fdao.updateMTState(state,id);
			out.print("{success:true}");

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}




	/**
	 * 获取任职（从多表）
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getZgzwcc(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String id = request.getParameter("ID");

		FormEditDao fdao = new FormEditDao();

		PrintWriter out = response.getWriter();

		try{
			Map map = fdao.getZgzwcc(id);
			JSONObject json = JSONObject.fromObject(map);
			out.print(json.isEmpty() ? "[]" : json);

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}




	/**
	 * 输出单位职务信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward outputToRMB(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String tabCode = request.getParameter("tabCode");
		String sid = request.getParameter("SID");
		boolean isUpdate = Boolean.valueOf(request.getParameter("isUpdate"));

		FormEditDao fdao = new FormEditDao();

		PrintWriter out = response.getWriter();

		try{
			String textQ="";
			String textJ="";
			if(isUpdate){
				fdao.setOutputRMB(tabCode,sid);
				Collection<DBRow> dbrows = fdao.getUnitPost(sid);

				String[] textQJ = FormEditService.dealUnitRtnStr(dbrows);
				textQ = textQJ[0];
				textJ = textQJ[1];
				fdao.updtName(sid, textQ,"Q");
				fdao.updtName(sid, textJ,"J");

			}else{
				Map map = fdao.getUpname(sid);
				textQ = (String) map.get(BaseMap.unitPostF);
				textJ = (String) map.get(BaseMap.unitPostS);
			}
			out.print("{success:true,textJ:'"+textJ+"',textQ:'"+textQ+"'}");

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}

	/**
	 * 按项更新名称
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateUp(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String item = request.getParameter("item");
		String txt = request.getParameter("txt");
		String id = request.getParameter("ID");
		FormEditDao fdao = new FormEditDao();
		PrintWriter out = response.getWriter();

		try{
			fdao.updtName(id, txt,item);
			out.print("{success:true}");

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}




	/**
	 * 保存明细数据并更新描述
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveRpdata(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String tabCode = request.getParameter("tabCode");
		String sid = request.getParameter("SID");
		boolean isupdt = Boolean.valueOf(request.getParameter("isupdt"));
		String txt = request.getParameter("txt");
		String[] rowdata = request.getParameterValues("rowdata");
		FormEditDao fdao = new FormEditDao();

		PrintWriter out = response.getWriter();

		try{
			if("RS_A14".equals(tabCode)){
		        if(isupdt){
		        	fdao.saveRp(sid, rowdata);
		        }
				fdao.updtDescName(sid,txt,"A14Z101");
			}else if("RS_A15".equals(tabCode)){
				if(isupdt){
					fdao.saveAssess(sid,rowdata);
				}
				fdao.updtDescName(sid, txt,"A15Z101");
			}
			out.print("{success:true}");

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}

		return null;
	}


	/**
	 * 汇总描述文本至主表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward repAll(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String tabCode = request.getParameter("tabCode");
		String sid = request.getParameter("SID");
		String id = request.getParameter("ID");
		boolean isUpdate = Boolean.valueOf(request.getParameter("isUpdate"));
		boolean isAddTo = Boolean.valueOf(request.getParameter("isaddto"));
		String txt = request.getParameter("txt");

		FormEditDao fdao = new FormEditDao();


		PrintWriter out = response.getWriter();

		try{
			String vtext = "";
			if(isUpdate){
				fdao.repAll(tabCode, sid);

			    Collection<DBRow> dbrows = fdao.searchData(tabCode, "SID", sid);
			    vtext = FormEditService.dealRtn(dbrows);
				if(!"".equals(vtext))
					vtext = vtext.substring(0, vtext.length()-1) + "。";
				fdao.updtDescName(sid, vtext,"A14Z101");
			
			}else if(isAddTo){
				Collection<DBRow> dbrows = fdao.searchData(tabCode, "ID", id);
			    String text = FormEditService.dealRtn(dbrows);
			    if(txt.endsWith("。"))
			    	txt = txt.substring(0, txt.length()-1)+"；";
			    else if (!txt.endsWith("；"))
			    	txt = txt + "；";
			    vtext = txt + text;
			    
			    if(!"".equals(vtext))
					vtext = vtext.substring(0, vtext.length()-1) + "。";
			    
				fdao.updtDescName(sid, vtext,"A14Z101");
			} else {
				Map map = fdao.getUpname(sid); 
				vtext = (String) map.get("A14Z101");
			}
			out.print("{success:true,vtext:'"+vtext+"'}");

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}



	/**
	 * 考核至总表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward assessAll(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String tabCode = request.getParameter("tabCode");
		String sid = request.getParameter("SID");
		String COUNT = request.getParameter("COUNT");
		COUNT = COUNT == null?"0":COUNT;
		int count = Integer.parseInt(COUNT);
		boolean isUpdate = Boolean.valueOf(request.getParameter("isUpdate"));
		boolean isrelatedList = Boolean.valueOf(request.getParameter("isrelatedList"));
		String txt =request.getParameter("txt");

		FormEditDao fdao = new FormEditDao();

		PrintWriter out = response.getWriter();

		try{
			String vtext = "";
			int cou = 0;
			Collection<DBRow> dbrows = null;
			if(isUpdate){
				if(isrelatedList){
					fdao.assessAll(sid, count);
				    dbrows = fdao.searchAccessData(sid);
				    vtext = FormEditService.dealAssessRtnStr(dbrows);
				}else{
					vtext = txt;
				}
				fdao.updtDescName(sid, vtext,"A15Z101");
				cou = (dbrows==null||dbrows.size()==0)?2:dbrows.size();
			}else{
				Map map = fdao.getUpname(sid); 
				vtext = (String) map.get("A15Z101");
			    dbrows = fdao.searchAccessData(sid);
			    cou = (dbrows==null||dbrows.size()==0)?2:dbrows.size();
			}
			out.print("{success:true,vtext:'"+vtext+"',cou:'"+cou+"'}");

		}catch(Exception e){
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}


	/**
	 * 获取比对后的待存储消息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getMessStore(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String name = request.getParameter("name");

		FormEditDao fdao = new FormEditDao();
		Collection co = fdao.detectName(name);

		PrintWriter out = response.getWriter();

		out.print("{'totalPorperty':"+co.size()+", 'data':");
		out.print(co != null ? bo.outJsonString(co) : "[]");
		out.print("}");
		out.flush();
		return null;
	}



	/**
	 * 数据比对及存储消息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward detectAndDealName(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		boolean xbckd = Boolean.valueOf(request.getParameter("xb"));
		boolean csrqckd = Boolean.valueOf(request.getParameter("csrq"));
		
		String queryuuid = request.getParameter("PersonQueryUuid");
		HttpSession session_rq = request.getSession();
		Object obj = session_rq.getAttribute(queryuuid);
		PersonSql personsql = null;
		if(obj != null){
			personsql = (PersonSql) obj;
		} else {
			return null;
		}

		FormEditDao fdao = new FormEditDao();
		Collection co = fdao.detectAndDeal(xbckd,csrqckd,personsql);

		PrintWriter out = response.getWriter();

		out.print("{'totalPorperty':"+co.size()+", 'data':");
		out.print(co != null ? bo.outJsonString(co) : "[]");
		out.print("}");
		out.flush();
		return null;
	}
}
