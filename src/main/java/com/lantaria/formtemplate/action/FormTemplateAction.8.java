package com.lantaria.formtemplate.action;

import com.galdario.bsh.util.SqlUtil;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.passport.UserSession;
import com.galdario.target.action.QuerySeriveceAction;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeLoadInterface;
import com.galdario.tree.TreeNode;
import com.lantaria.formtemplate.FormEditDao;
import com.lantaria.formtemplate.FormEditService;
import com.lantaria.personnel.model.PersonSql;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import net.sf.json.JSONObject;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FormTemplateAction extends QuerySeriveceAction{
	//检查必填项
	public ActionForward getCheckCondition(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
			boolean mandatory=Boolean.valueOf(request.getParameter("mandatory"));
			boolean rationality=Boolean.valueOf(request.getParameter("rationality"));
			FormEditDao fdao=new FormEditDao();
			Collection co=fdao.checkCondition(mandatory,rationality);
			PrintWriter out = response.getWriter();
			out.print("{'totalPorperty':" + co.size() + ", 'data':");
			out.print(co != null ? bo.outJsonString(co) : "[]");
			out.print("}");
			out.flush();
		return null;
	}
	//检查结果错误
		public ActionForward getCheckErrCondition(ActionMapping actionMapping,
				ActionForm actionForm, HttpServletRequest request,
				HttpServletResponse response) throws Exception{
			String type=request.getParameter("TB");
				FormEditDao fdao=new FormEditDao();
				UserSession user = UserSession.getUserSession(request);
				String rootunitid = user.getRootunitid();
				Collection co=fdao.checkErrCondition(type,rootunitid);
				PrintWriter out = response.getWriter();
				out.print("{'totalPorperty':" + co.size() + ", 'data':");
				out.print(co != null ? bo.outJsonString(co) : "[]");
				out.print("}");
				out.flush();
			return null;
		}
		//查错方案
		public ActionForward getErrCondition(ActionMapping actionMapping,
				ActionForm actionForm, HttpServletRequest request,
				HttpServletResponse response) throws Exception{
				String id=request.getParameter("ID");
				String type=request.getParameter("TB");
				UserSession user = UserSession.getUserSession(request);
				String rootunitid = user.getRootunitid();
				FormEditDao fdao=new FormEditDao();
				Collection co=fdao.ErrCondition(id,type,rootunitid);
				PrintWriter out = response.getWriter();
				out.print("{'totalPorperty':" + co.size() + ", 'data':");
				out.print(co != null ? bo.outJsonString(co) : "[]");
				out.print("}");
				out.flush();
			return null;
		}
		//领导班子
		public ActionForward getLdbzdition(ActionMapping actionMapping,
				ActionForm actionForm, HttpServletRequest request,
				HttpServletResponse response) throws Exception{
			
				String id=request.getParameter("NID");
				String state=request.getParameter("STATE");
				String selectType=request.getParameter("selectType");
				String revisions=request.getParameter("revisions");
				//统计类别默认是全选
				if(selectType==null){
					selectType="0";
				}
				String start = request.getParameter("start")==null?"0":request.getParameter("start");
				String limit = request.getParameter("limit")==null?"20":request.getParameter("limit");
				FormEditDao fdao=new FormEditDao();
				String tempsql=fdao.ldbzCondition(selectType,id,state);
				Collection co=bo.output(SqlUtil.changeTableName(tempsql, revisions),Integer.parseInt(start),Integer.parseInt(limit));
				PrintWriter out = response.getWriter();
				out.print("{'totalPorperty':" + co.size() + ", 'data':");
				out.print(co != null ? bo.outJsonString(co) : "[]");
				out.print("}");
				out.flush();
			return null;
		}

		// 数据分析
		public ActionForward getDbfxdition(ActionMapping actionMapping,
				ActionForm actionForm, HttpServletRequest request,
				HttpServletResponse response)
				throws Exception {

			String id = request.getParameter("NID");
			String mid = request.getParameter("MID");
			String selectType = request.getParameter("selectType");
			String selectYear = request.getParameter("selectYear");
			String checktype = request.getParameter("checktype");
			String revisions = request.getParameter("revisions");
			// 统计类别默认是全选
			if (selectType == null) {
				selectType = "0";
			}
			// 检查类型默认为0
			if (checktype == null) {
				checktype = "0";
			}
			String start = request.getParameter("start") == null ? "0"
					: request.getParameter("start");
			String limit = request.getParameter("limit") == null ? "200"
					: request.getParameter("limit");
			FormEditDao fdao = new FormEditDao();
			Collection co = null;
			String tempsql = "";
			if (checktype.equals("1") || checktype == "1") {
				tempsql = fdao.dbfxfiveCondition(selectType, id, mid,
						selectYear);
			} else {
				tempsql = fdao.dbfxCondition(selectType, id, mid, selectYear);
			}
			co = bo.output(SqlUtil.changeTableName(tempsql, revisions), Integer
					.parseInt(start), Integer.parseInt(limit));
			Collection coto =bo.output(tempsql);
			PrintWriter out = response.getWriter();
			out.print("{'totalPorperty':" + coto.size() + ", 'data':");
			out.print(co != null ? bo.outJsonString(co) : "[]");
			out.print("}");
			out.flush();
			return null;
		}

		// 代码项自定排序设置
		public ActionForward setPostOrder(ActionMapping actionMapping,
				ActionForm actionForm, HttpServletRequest request,
				HttpServletResponse response)
				throws Exception {

			String[] idAndordernum = request.getParameterValues("updateOrder");
			FormEditDao fdao = new FormEditDao();

			// 用于向页面返回操作信息
			PrintWriter out = response.getWriter();
			try {
				// 更新ORDERNUM字段
				fdao.updtOrder(idAndordernum);
				out.print("{success:true}");
			} catch (Exception e) {
				e.printStackTrace();
				out.print("{success:false}");
			}

			return null;
		}
		// 倒入已有单位指标定义的数据
		public ActionForward getUnitMsg(ActionMapping actionMapping,
				ActionForm actionForm, HttpServletRequest request,
				HttpServletResponse response)
				throws Exception {
			String nid=request.getParameter("nid");
			FormEditDao fdao=new FormEditDao();
			// 用于向页面返回操作信息
			PrintWriter out = response.getWriter();
			try {
				String type=fdao.getUnitMap(nid);
				out.print("{success:true,typeval:'" + type + "'}");
			} catch (Exception e) {
				e.printStackTrace();
				out.print("{success:false}");
			}
			
			
			return null;
		}
		
		// 导入人员信息集代码项定义数据
		public ActionForward getMainTabCodeMsg(ActionMapping actionMapping,
				ActionForm actionForm, HttpServletRequest request,
				HttpServletResponse response)
				throws Exception {

			String ID = request.getParameter("ID");
			FormEditDao fdao = new FormEditDao();
			// 用于向页面返回操作信息
			PrintWriter out = response.getWriter();

			try {
					Map map = fdao.getMainTbMap(ID);
					out.print("{success:true,rsmap:" + JSONObject.fromObject(map).toString() + "}");
			} catch (Exception e) {
				e.printStackTrace();
				out.print("{success:false}");
			}

			return null;
		}
		
		// 导入单位信息集代码项定义数据
		public ActionForward getUnitTabCodeMsg(ActionMapping actionMapping,
				ActionForm actionForm, HttpServletRequest request,
				HttpServletResponse response)
				throws Exception {

			String ID = request.getParameter("ID");
			FormEditDao fdao = new FormEditDao();
			// 用于向页面返回操作信息
			PrintWriter out = response.getWriter();

			try {
					Map map = fdao.getUnitTbMap(ID);
					out.print("{success:true,unmap:" + JSONObject.fromObject(map).toString() + "}");
			} catch (Exception e) {
				e.printStackTrace();
				out.print("{success:false}");
			}

			return null;
		}
		
		// 导入人员信息集代码项定义数据
		public ActionForward getPersonTabCodeMsg(ActionMapping actionMapping,
				ActionForm actionForm, HttpServletRequest request,
				HttpServletResponse response)
				throws Exception {

			String ID = request.getParameter("ID");
			HttpSession session_rq = request.getSession();
			Object obj = session_rq.getAttribute(ID);
			PersonSql personsql = null;
			if (obj != null) {
				personsql = (PersonSql) obj;
				String leftsql=personsql.getLeftSql();
				String wheresql=personsql.getWhereSql();
				FormEditDao fdao = new FormEditDao();
				// 用于向页面返回操作信息
				PrintWriter out = response.getWriter();

				try {
						List<Map<String,Object>> map= fdao.getPersonTbMap(leftsql, wheresql);
						Map ma=new HashMap();
						ma=map.get(0);
						out.print("{success:true,unmap:" + JSONObject.fromObject(ma).toString() + "}");
				} catch (Exception e) {
					e.printStackTrace();
					out.print("{success:false}");
				}
			} else {
				return null;
			}

			return null;
		}
		
		//人员信息集按tablename和序号为基准排序
	public ActionForward orderByPTM(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String sid=request.getParameter("SID");
		FormEditDao fdao = new FormEditDao();
		PrintWriter out = response.getWriter();
		try {
			fdao.orderByptm(sid);
			out.print("{success:true}");
		} catch (Exception e) {
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}
	
	/**
	 * 加载机构树（可单选复选） 
	 */
	public ActionForward showCheckUnm(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String node = request.getParameter("node");
		if (node == null || "".equals(node.trim())) {
			//获得登录的UserSession对象
			String rootid = UserSession.getUserSession(request).getRootunitid();
			if (rootid != null && !"".equals(rootid.trim())) {
				node = rootid;
			}
		}
		String utype = request.getParameter("TYPE");
		String treeconfig = null;
		if("UN".equals(utype)){
			treeconfig = "RS_UN_Treeconfig";
		}else if ("UNLEGAL".equals(utype)) {
			treeconfig = "RS_UN_LEGAL_Treeconfig";
		}else if ("UM".equals(utype)) {
			if("TRUE".equalsIgnoreCase(request.getParameter("SUBNODE"))){
				treeconfig = "RS_DQ_UM_Treeconfig";
			}else{
				treeconfig = "RS_DQ_UN_Treeconfig";
			}
		}else if("@K".equals(utype)){
			treeconfig = "RS_DQ_@K_INUM_Treeconfig";
		}else if("MG".equals(utype)){
			treeconfig = "RS_DQ_MG_INUM_Treeconfig";
		}else if("UNUM".equals(utype)){
			treeconfig = "JGBM_QBTX_Treeconfig";
		}else{
			treeconfig = "RS_DQ_@K_Treeconfig";
		}
		String Sync = "false";
		TreeLoadInterface treeload = null;
		//未获得XML配置文件
		if(treeconfig == null)
			treeload = new DefaultTreeLoad();
		else
			treeload = new DefaultTreeLoad(treeconfig);
		List<TreeNode> rlist = null;
		List list = null;
		if(Sync!=null && Sync.equals("true")){
			//异步加载
			list = treeload.getSyncSubNodes(node);
		}else{
			//同步加载
			list = treeload.getSubNodes(node);	
		}
		FormEditDao fdao = new FormEditDao();
		Map rootMap =fdao.getUnitMsg(node);
		if("UN".equals(utype)){
		 rlist = new ArrayList<TreeNode>();
		    String rootunitname = DictionaryInstanse.getName("RS_UN_UM", node);
			TreeNode rootnode = new TreeNode();
			rootnode.setId(node);
			rootnode.setText(rootunitname);
			rootnode.setFid("");
			rootnode.setAtt1((String) rootMap.get("B0198"));
			rootnode.setIconCls((String) rootMap.get("ICONCLS"));
			rootnode.setQtip(rootunitname+"@UN");
			rootnode.setLeaf(list == null || list.size() <= 0);
			rootnode.setChildren(list);
			rlist.add(rootnode);
		}else{
			  rlist = new ArrayList<TreeNode>();
			String rootunitname = DictionaryInstanse.getName("RS_UN_UM", node);
             TreeNode rootnode = new TreeNode();
			rootnode.setId(node);
			rootnode.setText(rootunitname);
			rootnode.setFid("");
			rootnode.setAtt1((String) rootMap.get("B0198"));
			rootnode.setIconCls((String) rootMap.get("ICONCLS"));
			rootnode.setQtip(rootunitname+"@UN");
			rootnode.setLeaf(list == null || list.size() <= 0);
			rootnode.setCheck(true);
			rootnode.setChildren(list);
			rlist.add(rootnode);
		}
		PrintWriter out = response.getWriter();
		String r = treeload.toOrgJsonString(rlist);
		out.print(r);
		out.flush();
		return null;
	}
	/**
	 * 加载机构树（可单选复选） 
	 */
	public ActionForward showCheckUnLegal(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String node = request.getParameter("node");
		if (node == null || "".equals(node.trim())) {
			//获得登录的UserSession对象
			String rootid = UserSession.getUserSession(request).getRootunitid();
			if (rootid != null && !"".equals(rootid.trim())) {
				node = rootid;
			}
		}
		String utype = request.getParameter("TYPE");
		String treeconfig = null;
		if("UN".equals(utype)){
			treeconfig = "RS_UN_Treeconfig";
		}else if ("UNLEGAL".equals(utype)) {
			treeconfig = "RS_UN_LEGAL_Treeconfig";
		}else if ("UM".equals(utype)) {
			if("TRUE".equalsIgnoreCase(request.getParameter("SUBNODE"))){
				treeconfig = "RS_DQ_UM_Treeconfig";
			}else{
				treeconfig = "RS_DQ_UN_Treeconfig";
			}
		}else if("@K".equals(utype)){
			treeconfig = "RS_DQ_@K_INUM_Treeconfig";
		}else if("MG".equals(utype)){
			treeconfig = "RS_DQ_MG_INUM_Treeconfig";
		}else if("UNUM".equals(utype)){
			treeconfig = "JGBM_QBTX_Treeconfig";
		}else{
			treeconfig = "RS_DQ_@K_Treeconfig";
		}
		String Sync = "false";
		TreeLoadInterface treeload = null;
		//未获得XML配置文件
		if(treeconfig == null)
			treeload = new DefaultTreeLoad();
		else
			treeload = new DefaultTreeLoad(treeconfig);
		List<TreeNode> rlist = null;
		List list = null;
		if(Sync!=null && Sync.equals("true")){
			//异步加载
			list = treeload.getSyncSubNodes(node);
		}else{
			//同步加载
			list = treeload.getSubNodes(node);	
		}
		FormEditDao fdao = new FormEditDao();
		Map rootMap =fdao.getUnitMsg(node);
		if("UN".equals(utype)){
		 rlist = new ArrayList<TreeNode>();
		    String rootunitname = DictionaryInstanse.getName("RS_UN_UM", node);
			TreeNode rootnode = new TreeNode();
			rootnode.setId(node);
			rootnode.setText(rootunitname);
			rootnode.setFid("");
			rootnode.setAtt1((String) rootMap.get("B0198"));
			rootnode.setIconCls((String) rootMap.get("ICONCLS"));
			rootnode.setQtip(rootunitname+"@UN");
			rootnode.setLeaf(list == null || list.size() <= 0);
			rootnode.setChildren(list);
			rlist.add(rootnode);
		}else{
			  rlist = new ArrayList<TreeNode>();
			String rootunitname = DictionaryInstanse.getName("RS_UN_UM", node);
             TreeNode rootnode = new TreeNode();
			rootnode.setId(node);
			rootnode.setText(rootunitname);
			rootnode.setFid("");
			rootnode.setAtt1((String) rootMap.get("B0198"));
			rootnode.setIconCls((String) rootMap.get("ICONCLS"));
			rootnode.setQtip(rootunitname+"@UN");
			rootnode.setLeaf(list == null || list.size() <= 0);
			rootnode.setCheck(true);
			rootnode.setChildren(list);
			rlist.add(rootnode);
		}
		PrintWriter out = response.getWriter();
		String r = treeload.toOrgLegalJsonString(rlist);
		out.print(r);
		out.flush();
		return null;
	}
	/**
	 * 加载机构树（可单选复选） 
	 */
	public ActionForward showCheckUn(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String node = request.getParameter("node");
		if (node == null || "".equals(node.trim())) {
			//获得登录的UserSession对象
			String rootid = UserSession.getUserSession(request).getRootunitid();
			if (rootid != null && !"".equals(rootid.trim())) {
				node = rootid;
			}
		}
		String utype = request.getParameter("TYPE");
		String treeconfig = null;
		if("UN".equals(utype)){
			treeconfig = "RS_UN_Treeconfig";
		}else if ("UM".equals(utype)) {
			if("TRUE".equalsIgnoreCase(request.getParameter("SUBNODE"))){
				treeconfig = "RS_DQ_UM_Treeconfig";
			}else{
				treeconfig = "RS_DQ_UN_Treeconfig";
			}
		}else if("@K".equals(utype)){
			treeconfig = "RS_DQ_@K_INUM_Treeconfig";
		}else if("MG".equals(utype)){
			treeconfig = "RS_DQ_MG_INUM_Treeconfig";
		}else if("UNUM".equals(utype)){
			treeconfig = "JGBM_QBTX_Treeconfig";
		}else{
			treeconfig = "RS_DQ_@K_Treeconfig";
		}
		String Sync = "false";
		TreeLoadInterface treeload = null;
		//未获得XML配置文件
		if(treeconfig == null)
			treeload = new DefaultTreeLoad();
		else
			treeload = new DefaultTreeLoad(treeconfig);
		List<TreeNode> rlist = null;
		List list = null;
		if(Sync!=null && Sync.equals("true")){
			//异步加载
			list = treeload.getSyncSubNodes(node);
		}else{
			//同步加载
			list = treeload.getSubNodes(node);	
		}
		FormEditDao fdao = new FormEditDao();
		Map rootMap =fdao.getUnitMsg(node);
		if("UN".equals(utype)){
		 rlist = new ArrayList<TreeNode>();
		    String rootunitname = DictionaryInstanse.getName("RS_UN_UM", node);
			TreeNode rootnode = new TreeNode();
			rootnode.setId(node);
			rootnode.setText(rootunitname);
			rootnode.setFid("");
			rootnode.setAtt1((String) rootMap.get("B0198"));
			rootnode.setIconCls((String) rootMap.get("ICONCLS"));
			rootnode.setQtip(rootunitname+"@UN");
			rootnode.setLeaf(list == null || list.size() <= 0);
			rootnode.setChildren(list);
			rlist.add(rootnode);
		}else{
			  rlist = new ArrayList<TreeNode>();
			String rootunitname = DictionaryInstanse.getName("RS_UN_UM", node);
             TreeNode rootnode = new TreeNode();
			rootnode.setId(node);
			rootnode.setText(rootunitname);
			rootnode.setFid("");
			rootnode.setAtt1((String) rootMap.get("B0198"));
			rootnode.setIconCls((String) rootMap.get("ICONCLS"));
			rootnode.setQtip(rootunitname+"@UN");
			rootnode.setLeaf(list == null || list.size() <= 0);
			rootnode.setCheck(true);
			rootnode.setChildren(list);
			rlist.add(rootnode);
		}
		PrintWriter out = response.getWriter();
		String r = treeload.toOrgCkdJsonString(rlist);
		out.print(r);
		out.flush();
		return null;
	}
	//转换拼音
	public ActionForward toPinyin4j(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		new FormEditDao();
		PrintWriter out = response.getWriter();
		try {
			FormEditService.convertBypinyin4j();
			out.print("{success:true}");
		} catch (Exception e) {
			e.printStackTrace();
			out.print("{success:false}");
		}
		return null;
	}
}
