/*
 * Serves a saved-search screen. Each public method is a Struts dispatch target that reads request
 * parameters, calls UsualSearchDao, and writes JSON straight to the response writer instead of
 * forwarding to a view. The grid methods wrap their array as {'totalPorperty':'100',
 * 'data':[...]}. loadPersonInfo and loadAwakeTotalInfoList both take a stored WHERE condition and
 * build a full query with createSearchSql. That query joins the extra tables listed for the
 * request's queryCode and keeps only rows whose nid starts with the session's root unit id.
 */
package com.lantaria.usualSearch;

import com.galdario.passport.UserSession;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeLoadInterface;
import com.galdario.util.JsonUtil;
import com.altedor.base.BaseServiceAction;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class UsualSearchAction extends BaseServiceAction{
	//加载右边的grid storeJSON字符串
	public void loadRightGridStore(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		//查询主表的id--
		String id = request.getParameter("ID");
		UsualSearchDao cDao = new UsualSearchDao();
		String sqlStore = cDao.loadRightStore(id);
		PrintWriter out = response.getWriter();
		// The total is the constant 100, not the row count, and the data part falls back to an
		// empty array when the id has no SQLSTORE value.
		out.print("{'totalPorperty':'");
		out.print(100);
		out.print("', 'data':");
        out.print(sqlStore!=null?sqlStore:"[]");
		out.print("}");
		out.flush();
	}
	public void loadLeftNoteStore(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		UserSession usersession = UserSession.getUserSession(request);
		// The session's root unit id and OPERCODE together select which saved searches are listed.
		String xzqudm = usersession.getRootunitid();
		String operCode = request.getParameter("OPERCODE");
		UsualSearchDao uDao = new UsualSearchDao();
		//获取左边的name和id
		List noteList = uDao.loadLeftNoteStore(operCode, xzqudm);
		JSONArray jsonArray = JSONArray.fromObject(noteList);
		PrintWriter out = response.getWriter();
		out.print("{'totalPorperty':'");
		out.print(100);
		out.print("', 'data':");
        out.print(jsonArray.toString());
		out.print("}");
		out.flush();
	}
	//将双击事件信息查出来供常用查询界面使用
	public void loadSearchInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		//前台传进的id，用于查询主表的信息
		String id = request.getParameter("ID");
		UsualSearchDao uDao = new UsualSearchDao();
		Map searchMap = uDao.loadSearchInfo(id);
		PrintWriter out = response.getWriter();
		// An id with no row gives an empty map from the DAO, which is written as [] rather than an
		// object.
		out.print(searchMap.isEmpty()?"[]":JsonUtil.getJsonString4JavaPOJO(searchMap));
		out.flush();
	}
	//加载某一查询的人员信息ztree
	public void loadPersonInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		List treeList = new ArrayList();
		TreeLoadInterface treeLoad = new DefaultTreeLoad();
		UserSession usersession = UserSession.getUserSession(request);
		//将行政单位传进去，在查询sql时用到在实际中才加上
		String xzqhdm = usersession.getRootunitid();
		UsualSearchDao uDao = new UsualSearchDao();
		String sqlText = "";
		//前台传入的sqltext,这时sqlText为条件语句，就行处理后查询
		//对于"+"字符转码
		if(request.getParameter("sqlText") != null&&!"".equals(request.getParameter("sqlText"))){
			// UTF-8 URL decoding turns + into a space and %XX into characters, so a literal plus
			// must arrive as %2B.
			sqlText = URLDecoder.decode(request.getParameter("sqlText"), "UTF-8");
		}
		// "undefined" is treated like an empty value, and the stored condition of tree node nid is
		// used instead.
		if(sqlText == null || "".equals(sqlText) || "undefined".equals(sqlText)){
			//这里是如果前台没有传带值id的话就自己通过tree的节点id查找对应的数据
			String id = request.getParameter("nid");
			sqlText = uDao.loadSqlText(id);
		}
		// An unknown nid has no stored condition, so an empty tree is written and no query runs.
		if(sqlText == null){
			PrintWriter out = response.getWriter();
			out.println(treeLoad.toJsonString(treeList));
			out.flush();
			return;
		}
		String vcode = request.getParameter("queryCode");
		String contents = uDao.getTargetViewTables(vcode);
		//set集合
		Set contSet= new HashSet();
		//RS_A01是默认的查询的主表不用判断
		if(contents!=null&&contents.length()>0){
			// Names are split on commas without trimming. Duplicates collapse in the set.
			String[] contArry = contents.split(",");
			for (int i = 0; i < contArry.length; i++) {
				contSet.add(contArry[i]);
			}
		}
		// RS_A01 is dropped because createSearchSql already uses it as the base table, and joining
		// it again would repeat the table.
		contSet.remove("RS_A01");
		//拼接成带join语句完整的sql语句
		sqlText = createSearchSql(contSet,sqlText,xzqhdm);
		treeList = uDao.loadPersonInfo(sqlText);
		PrintWriter out = response.getWriter();
		out.println(treeLoad.toJsonString(treeList));
		out.flush();
	}
	public void loadAwakeTotalInfoList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		List treeList = new ArrayList();
		TreeLoadInterface treeLoad = new DefaultTreeLoad();
		UserSession usersession = UserSession.getUserSession(request);
		//将行政单位传进去，在查询sql时用到在实际中才加上
		String xzqhdm = usersession.getRootunitid();
		//前台传入当前的操作用户
		String operCode = request.getParameter("operCode");
		UsualSearchDao uDao = new UsualSearchDao();
		//先根据xzqhdm和opercode查询唤醒表，获得该登录人的唤醒信息,加进grid中
		List awakeInfoList = uDao.loadAwakeTotalList(xzqhdm,operCode);
		//前台传进的viewcode
		String vcode = request.getParameter("queryCode");
		String contents = uDao.getTargetViewTables(vcode);
		//set集合
		Set contSet= new HashSet();
		//RS_A01是默认的查询的主表不用判断
		if(contents!=null&&contents.length()>0){
			String[] contArry = contents.split(",");
			for (int i = 0; i < contArry.length; i++) {
				contSet.add(contArry[i]);
			}
		}
		contSet.remove("RS_A01");
		// Every saved search is counted with the same joined tables. Entries counting zero are
		// removed through the iterator, and the DAO also returns 0 on a failed query, so failed
		// entries disappear too.
		Iterator it = awakeInfoList.iterator();
		while (it.hasNext()) {
			Map infoMap = (Map) it.next();
			String sqlInner = (String)infoMap.get("SQLTEXT");
			sqlInner = createSearchSql(contSet, sqlInner, xzqhdm);
			int totalCount = uDao.loadAwakeTotalCount(sqlInner);
			if(totalCount==0){
				it.remove();
				continue;
			}
			// Surviving rows carry ID, NAME, SQLTEXT and PERSONCOUNT into the JSON.
			infoMap.put("PERSONCOUNT",totalCount);
		}
		JSONArray jsonArray = JSONArray.fromObject(awakeInfoList);
		PrintWriter out = response.getWriter();
		out.print("{'totalPorperty':'");
		out.print(100);
		out.print("', 'data':");
        out.print(jsonArray.toString());
		out.print("}");
		out.flush();
	}
	/**
	 * Example: tables {RS_B01}, condition RS_A01.a0104='1', code 33 gives "select
	 * DISTINCT(RS_A01.id),RS_A01.a0101 from RS_A01  left join RS_B01 on RS_A01.id=RS_B01.sid
	 * where RS_A01.a0104='1' and RS_A01.nid like '33%'". The join order follows the HashSet
	 * iteration order.
	 */
	private String createSearchSql(Set tabSet,String sqlText,String xzqhCode){
		StringBuffer SelTables = new StringBuffer();
		SelTables.append("RS_A01 ");
		Iterator it = tabSet.iterator();
		while (it.hasNext()) {
			String tb = (String) it.next();
			SelTables.append(" left join ").append(tb).append(" on RS_A01.id=")
					.append(tb).append(".sid ");
		}
		// The like prefix matches every nid that begins with the unit code, not only an equal one.
		return "select DISTINCT(RS_A01.id),RS_A01.a0101 " +
				"from " + SelTables.toString()+
				" where " + sqlText +
				" and RS_A01.nid like '" + xzqhCode+"%'";
	}
}
