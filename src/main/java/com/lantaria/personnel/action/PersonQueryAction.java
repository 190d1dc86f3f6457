/*
 * Serves the HTTP calls behind a person query screen and its advanced search, writing JSON
 * straight to the response and returning null, so Struts forwards nowhere. The query calls are
 * handed to a shared PersonQueryService. The advanced-search calls build condition lists and
 * indicator trees from the tables that QueryDAO links to a query code. Root-level trees are cached
 * as JSON strings in BaseGridSearch's singleton maps, keyed by query code plus a suffix. The
 * remaining calls save and load one user's search configuration, using the session user when no
 * userCode parameter is given.
 */
package com.lantaria.personnel.action;

import com.galdario.extjs.config.BaseGridSearch;
import com.galdario.passport.UserSession;
import com.galdario.target.model.QueryDAO;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.pojo.TargetManage;
import com.galdario.target.pojo.TargetmentManage;
import com.galdario.target.util.IndexIconCls;
import com.galdario.util.JsonUtil;
import com.altedor.base.BaseServiceAction;
import com.lantaria.personnel.service.PersonQueryService;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.util.JSONUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PersonQueryAction extends BaseServiceAction{
	Log lg = LogFactory.getLog(PersonQueryAction.class);
	/**
	 * One service instance held in a field, so every request handled by this action object goes
	 * through the same PersonQueryService.
	 */
	PersonQueryService personQuery = new PersonQueryService();
	public ActionForward query(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The service writes its own output to the response, so returning null keeps Struts from
		// forwarding.
		personQuery.query(request, response);
		return null;
	}
	
	public ActionForward queryIDs(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The type parameter picks the service method: "1", "2" and "3" each have their own
		// variant, and any other value, including a missing one, falls through to the plain
		// queryIDs.
		String type = request.getParameter("type");

		if("1".equals(type)){
			personQuery.fcqueryIDs(request, response);
		}else if("2".equals(type)){
			personQuery.nrmqueryIDs(request, response);
		}else if("3".equals(type)){
			personQuery.nrpqueryIDs(request, response);
		}else{
			personQuery.queryIDs(request, response);
		}
		return null;
	}
	
	
	public ActionForward getAdvanceTarget(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String queryCode = request.getParameter("queryCode");
		// A blank or missing queryCode aborts the request; the exception message is that same
		// blank value.
		if(StringUtils.isBlank(queryCode)){
			throw new RuntimeException(queryCode);
		}
		
		String tablePre="SB";
		QueryDAO qdao=new QueryDAO();
		List targetList = qdao.GetAdvanceTargetMentByTable(queryCode);
		List list = new ArrayList();
		List conditionList=new ArrayList();
		 // Each indicator becomes one combo entry; an empty list yields an empty data array rather
		 // than an error.
		 if(targetList.size()>0){
	       	   for(int i=0;i<targetList.size();i++){
	       		   TargetmentManage mana = (TargetmentManage)targetList.get(i);
	       		   Map map = new HashMap();
	       		   // For an fcode of T1 and a code of C2, value becomes "T1.C2" and text becomes
	       		   // the name followed by "(T1)".
	       		   String value=mana.getId().getFcode()+"."+mana.getId().getCode();
	       		   mana.getName();
	       		   String textName=mana.getName()+"("+mana.getId().getFcode()+")";
	       		   String type = mana.getFormtype();
	       		   map.put("value", value);
	       		   map.put("text", textName);
	       		   map.put("type", type);
	       		   // The key entry is added only when aboutcode is neither null nor empty, so
	       		   // clients must treat key as optional.
	       		   if(mana.getAboutcode()!=null&&!mana.getAboutcode().equals("")){
	       			   String key = mana.getAboutcode();
	       			   map.put("key", key);
	       		   }
	       		   conditionList.add(map);
	       	   }
        }
		 
		 JSONArray jsonArray=JSONArray.fromObject(conditionList); 
		 PrintWriter out = httpServletResponse.getWriter();
		 // The wrapper uses single quotes and a fixed totalPorperty of 100 whatever the list size,
		 // so the output is not strict JSON and the count does not reflect the data.
		 out.print("{'totalPorperty':'");
		 out.print(100);
		 out.print("', 'data':");
		 out.print(jsonArray.toString());
		 out.print("}");
		 return null;
	}
	
	/**
	 * 高级搜索用系统管理员的树作为指标树
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward getAdvanceUserTreeTarget(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String queryCode = request.getParameter("queryCode");
		if(StringUtils.isBlank(queryCode)){
			throw new RuntimeException(queryCode);
		}
		
		String node =  request.getParameter("node");
		List resultList = null;
		String ostr = null;
		// BK_ROOT is the client's root node id; it is mapped to an empty node so it takes the root
		// branch below.
		if ("BK_ROOT".equals(node)) {
			node = "";
		}
		// Only the root is built here; for any other node ostr stays null and PrintWriter.print
		// writes the text null.
		if (StringUtils.isBlank(node)) {
			// The flat tree for a query code is built once and then served from the jsonh cache
			// under queryCode plus "_ForAdvance", so later changes to the indicators are not seen
			// until that entry is removed.
			if (!BaseGridSearch.getInstance().jsonh.containsKey(queryCode + "_ForAdvance")) {
					QueryDAO qdao=new QueryDAO();
					// The query code maps to a comma-separated table list, for example "T1,T2",
					// and each table's indicators are appended in that order.
					String tables=qdao.getTablesByQueryCode(queryCode);
					String[] tablesArr = tables.split(",");
				
					TargetDAO dao = new TargetDAO();
					resultList = new ArrayList();
					for(int j=0;j<tablesArr.length;j++){
						List main_fields = dao.GetAllTargetMent(tablesArr[j],"1");
						if (main_fields.size() > 0) {
							for (int i = 0; i < main_fields.size(); i++) {
								TargetmentManage mana = (TargetmentManage) main_fields.get(i);
								Map c_map = new HashMap();
								String main_text = mana.getName();//带有维度code的指标名称
								String main_id = mana.getId().getCode();
								
								c_map.put("text", main_text);
								// Leaf ids and tooltips carry the table prefix, for example
								// "T1.C2", so nodes from different tables stay distinct.
								c_map.put("id", tablesArr[j] + "." + main_id);
								c_map.put("qtip", tablesArr[j] + "." + main_id);
								c_map.put("leaf", true);
								resultList.add(c_map);
							}
						}
					}
					
					JSONArray jsonArray = JSONArray.fromObject(resultList);
					ostr = jsonArray.toString();
					BaseGridSearch.getInstance().jsonh.put(queryCode + "_ForAdvance", ostr);
			}else{
				ostr = (String) BaseGridSearch.getInstance().jsonh.get(queryCode + "_ForAdvance");
			}
		}
		
		
		PrintWriter out = httpServletResponse.getWriter();
		out.print(ostr);
		return null;
	}

	/**
	 * 高级搜索用树作为指标树，这里先获取不到维，然后就要点击指标节点才能获取到这个指标下面的维节点
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward getAdvanceTreeTarget(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String queryCode = request.getParameter("queryCode");
		if(StringUtils.isBlank(queryCode)){
			throw new RuntimeException(queryCode);
		}
		
		String node =  request.getParameter("node");
		
		String ostr = null;
		if ("BK_ROOT".equals(node)) {
			node = "";
		}
		// At the root each table is looked up under the key table plus "-" plus the empty node,
		// for example "T1-", and the cached list is reused when present.
		if (StringUtils.isBlank(node)) {
				QueryDAO qdao=new QueryDAO();
				String tables=qdao.getTablesByQueryCode(queryCode);
				String[] tablesArr = tables.split(",");
				List resultList = new ArrayList();
				for(int i=0;i<tablesArr.length;i++){
					if (!BaseGridSearch.getInstance().treeconditionJSON
							.containsKey(tablesArr[i] + "-" + node)) {
						List list = BaseGridSearch.getInstance().getTreeCondition(tablesArr[i],node);
						resultList.addAll(list);
					}else{
						List list=(List)BaseGridSearch.getInstance().treeconditionJSON
								.get(tablesArr[i] + "-" +node);
						resultList.addAll(list);
					}
				}
				JSONArray jsonArray = JSONArray.fromObject(resultList);
				ostr = jsonArray.toString();
				// The combined root JSON is stored under queryCode plus "_ForAdvanceTree".
				BaseGridSearch.getInstance().jsonh.put(queryCode + "_ForAdvanceTree", ostr);
		}else{//下钻
			// Drilling down uses node plus "-" plus node as the jsonh key, for example
			// "T1.C2-T1.C2", and calls getTreeCondition first when that key is absent, then reads
			// the key back.
			if (!BaseGridSearch.getInstance().jsonh
					.containsKey(node + "-" + node)) {
				BaseGridSearch.getInstance().getTreeCondition(node,node);
			}
			ostr = (String) BaseGridSearch.getInstance().jsonh
					.get(node + "-" + node);
		}
		
		PrintWriter out = httpServletResponse.getWriter();
		out.print(ostr);
		return null;
	}

	/**
	 * 高级搜索用系统管理员的树作为指标树,带有指标的分组
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward getAdvanceGroupTreeTarget(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String queryCode = request.getParameter("queryCode");
		if(StringUtils.isBlank(queryCode)){
			throw new RuntimeException(queryCode);
		}
		
		String node =  request.getParameter("node");
		List resultList = null;
		String ostr = null;
		if ("BK_ROOT".equals(node)) {
			node = "";
		}
		if (StringUtils.isBlank(node)) {
			// Same build-once caching as the flat tree, but under queryCode plus
			// "_ForAdvanceGroup", so the two tree shapes do not overwrite each other.
			if (!BaseGridSearch.getInstance().jsonh.containsKey(queryCode + "_ForAdvanceGroup")) {
					QueryDAO qdao=new QueryDAO();
					String tables=qdao.getTablesByQueryCode(queryCode);
					String[] tablesArr = tables.split(",");
				
					TargetDAO dao = new TargetDAO();
					resultList = new ArrayList();
					for(int j=0;j<tablesArr.length;j++){
						List main_fields = dao.GetAllTargetMent(tablesArr[j],"1");
						// A table with no indicators gets no group node at all, so empty groups
						// never appear.
						if (main_fields.size() > 0) {
							// 加目录本身
							TargetManage manaL = dao.GetTarget(tablesArr[j]);
							Map cl_map = new HashMap();
							cl_map.put("text", manaL.getName());
							cl_map.put("id", manaL.getCode());
							// The group node has no leaf flag and its indicators are embedded as
							// children, so the whole tree arrives in one response.
							cl_map.put("iconCls", "index_list_cls");
							
							List map_child = new ArrayList();
							for (int i = 0; i < main_fields.size(); i++) {
								TargetmentManage mana = (TargetmentManage) main_fields.get(i);
								Map c_map = new HashMap();
								String main_text = mana.getName();//带有维度code的指标名称
								String main_id = mana.getId().getCode();
								mana.getIsvali();
								String formtype = mana.getFormtype();
								// The icon class is derived from the indicator's form type, so
								// leaves of different input types show different icons.
								String icon = IndexIconCls.getIconCls(formtype);
								String aboutcode=mana.getAboutcode();
								c_map.put("text", main_text);
								c_map.put("id", tablesArr[j] + "." + main_id);
								c_map.put("qtip", tablesArr[j] + "." + main_id);
								c_map.put("leaf", true);
								c_map.put("aboutcode", aboutcode);
								c_map.put("iconCls", icon);
								
								map_child.add(c_map);
							}
							cl_map.put("children", map_child);
							resultList.add(cl_map);
						}
					}
					
					JSONArray jsonArray = JSONArray.fromObject(resultList);
					ostr = jsonArray.toString();
					BaseGridSearch.getInstance().jsonh.put(queryCode + "_ForAdvanceGroup", ostr);
			}else{
				ostr = (String) BaseGridSearch.getInstance().jsonh.get(queryCode + "_ForAdvanceGroup");
			}
		}
		
		
		PrintWriter out = httpServletResponse.getWriter();
		out.print(ostr);
		return null;
	}
	
	/**
	 * 保存高级搜索配置，成功与否返回结果给提交数据的客户端
	 */
	public ActionForward saveAdvanceTarget(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		// URLDecoder turns every plus into a space, so spaces are turned back into pluses here: a
		// sent "a+b" decodes to "a b" and is restored to "a+b". Only sqldefine gets this step, and
		// any missing encoded parameter makes URLDecoder throw a NullPointerException.
		String sqldefine = URLDecoder.decode(request.getParameter("sqldefine"), "UTF-8").replaceAll(" ", "+");
		String sqlshowtext = URLDecoder.decode(request.getParameter("sqlshowtext"), "UTF-8");
		String sqltext = URLDecoder.decode(request.getParameter("sqltext"), "UTF-8");
		String store=URLDecoder.decode(request.getParameter("store"),"UTF-8");
		String queryCode = request.getParameter("queryCode");
		String userCode = request.getParameter("userCode");
		// Without an explicit userCode the configuration is saved for the logged-in user from the
		// session.
		if (StringUtils.isBlank(userCode)) {
			UserSession session=UserSession.getUserSession(request);
			userCode = session.getUcode();
		}
			
		QueryDAO qdao=new QueryDAO();
		boolean result=qdao.saveSearchConfig(userCode,queryCode,
				sqldefine,sqltext,sqlshowtext,store);
		
		PrintWriter out = httpServletResponse.getWriter();
		// The outString template has its TRUE_OR_FALSE placeholder replaced by the save result and
		// SHOWMSG by the matching message key.
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(result))
				.replaceAll("SHOWMSG", result?"Msg.common.success":"Msg.common.failure"));
		out.flush();
		return null;
	}
	
	/**
	 * 加载已配置的sql store，只是针对用户
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadSqlStore(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String queryCode = request.getParameter("queryCode");
		String userCode = request.getParameter("userCode");
		if (StringUtils.isBlank(userCode)) {
			UserSession session=UserSession.getUserSession(request);
			userCode = session.getUcode();
		}
			
		QueryDAO qdao=new QueryDAO();
		Map store=qdao.getSearchConfigInfo(queryCode, userCode);
		
		PrintWriter out = httpServletResponse.getWriter();
		out.print("{'totalPorperty':'");
		out.print(100);
		out.print("', 'data':");
		// The stored sqlstore is written unquoted as the data value, so it must already be valid
		// JSON; when absent, data is left empty.
		out.print(store.get("sqlstore")!=null?store.get("sqlstore"):"");
		out.print("}");
		System.out.println(store.get("sqlstore"));
		return null;
	}
	
	/**
	 * 获取sql store json，针对维度管理界面
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadSqlStore4MLManage(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String queryCode = request.getParameter("queryCode");
		String userCode = request.getParameter("userCode");
		if (StringUtils.isBlank(userCode)) {
			UserSession session=UserSession.getUserSession(request);
			userCode = session.getUcode();
		}
			
		QueryDAO qdao=new QueryDAO();
		Map store=qdao.getSearchConfigInfo(queryCode, userCode, false);
		
		PrintWriter out = httpServletResponse.getWriter();
		out.print("{'totalPorperty':'");
		out.print(100);
		out.print("', 'data':");
		// Unlike loadSqlStore, the stored text is wrapped as a quoted JSON string, so the client
		// receives it as a string, not as a parsed structure.
		out.print(store.get("sqlstore")!=null?JSONUtils.quote((String)store.get("sqlstore")):"");
		out.print("}");
		System.out.println(store.get("sqlstore"));
		return null;
	}
	
	/**
	 * 加载已配置的sql store，只是针对用户，获取配置的完整信息
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadSqlConfigInfo(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String queryCode = request.getParameter("queryCode");
		String userCode = request.getParameter("userCode");
		if (StringUtils.isBlank(userCode)) {
			UserSession session=UserSession.getUserSession(request);
			userCode = session.getUcode();
		}
			
		QueryDAO qdao=new QueryDAO();
		Map store=qdao.getSearchConfigInfo(queryCode, userCode);
		
		PrintWriter out = httpServletResponse.getWriter();
		// The whole configuration map, not just sqlstore, is serialised to JSON for the client.
		out.print(JsonUtil.getJsonString4JavaPOJO(store));
		return null;
	}
}
