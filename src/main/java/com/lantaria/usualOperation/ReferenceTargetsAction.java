/*
 * Struts action methods that let a user pick which statistic indicators belong to an operation
 * code within the root unit of their session. Each read request loads the saved comma-separated
 * code list for that code and unit through ReferenceTargetsDao. It also loads the node fnode and
 * its children from the indicator table, then filters them. The left list keeps entries not yet
 * chosen; the right list and the items output keep chosen entries in saved order. Output is
 * written straight to the response and null is returned, so Struts forwards nowhere, while saving
 * replaces the stored list by a delete followed by an insert.
 */
package com.lantaria.usualOperation;

import com.galdario.passport.UserSession;
import com.galdario.target.pojo.TargetManage;
import com.altedor.base.BaseServiceAction;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 统计指标参照 控制类
 * */
public class ReferenceTargetsAction extends BaseServiceAction {

	
	/**
	 * 获取左边树（可选择的列表）
	 * */
	public ActionForward getLeftTargets(ActionMapping actionMapping, ActionForm actionForm,
									   HttpServletRequest request, HttpServletResponse httpServletResponse)
													throws Exception {

		String operCode = request.getParameter("operCode");
		String fnode = request.getParameter("fnode");
		UserSession usersession = UserSession.getUserSession(request);
		String xzqhCode = usersession.getRootunitid();
		ReferenceTargetsDao rDao = new ReferenceTargetsDao();
		// targets is the comma-separated code list, or null when no row exists or the query fails.
		String targets = rDao.getTargets(operCode, xzqhCode);
		// A HashSet is enough here because the left list only needs a membership test, not the
		// saved order.
		Set targetsSet = new HashSet();
		if(targets != null && targets.length() > 0){
			String[] targetsArry = targets.split(",");
			for (int i = 0; i < targetsArry.length; i++) {
				targetsSet.add(targetsArry[i]);
			}
		} 
		List targetList = rDao.loadChildTargetMent(fnode);
		// With contain false, a child is kept when its code is neither saved nor equal to
		// operCode. For example, saved "A,B" with loaded A, B and C leaves only C. With nothing
		// saved, the loaded list comes back unfiltered.
		targetList = this.filterTargetMentList(targetList, operCode, targetsSet, false);
		JSONArray jArray = this.createJsonArray(targetList);
		PrintWriter out = httpServletResponse.getWriter();
		// The envelope is written by hand with single-quoted keys and the count as a quoted
		// string, wrapping the array built by createJsonArray.
		out.print("{'totalPorperty':'");
		out.print(targetList != null ? targetList.size() : 100);
		out.print("', 'data':");
		out.print(jArray.toString() != null ? jArray.toString() : "[]");
		out.print("}");
		out.flush();
		return null;
	}
	
	/**
	 * 获取右边树 (已选择的列表)
	 * */
	public ActionForward getRightTargets(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse httpServletResponse)
			throws Exception {

		String operCode = request.getParameter("operCode");
		String fnode = request.getParameter("fnode");
		UserSession usersession = UserSession.getUserSession(request);
		String xzqhCode = usersession.getRootunitid();
		ReferenceTargetsDao rDao = new ReferenceTargetsDao();
		String targets = rDao.getTargets(operCode, xzqhCode);
		// When nothing is saved the array holds one null element, which the array overload skips,
		// so the right list comes out empty.
		String[] targetsArry = new String[1];
		Set targetsSet = new TreeSet();
		if(targets != null && targets.length() > 0){
			targetsArry = targets.split(",");
		} 
		List targetList = rDao.loadChildTargetMent(fnode);
		// The array overload orders results by the saved list: saved "C,A" with loaded A, B and C
		// gives C then A.
		targetList = this.filterTargetMentList(targetList, operCode, targetsArry);
		JSONArray jArray = this.createJsonArray(targetList);
		PrintWriter out = httpServletResponse.getWriter();
		out.print("{'totalPorperty':'");
		out.print(targetList != null ? targetList.size() : 100);
		out.print("', 'data':");
		out.print(jArray.toString() != null ? jArray.toString() : "[]");
		out.print("}");
		out.flush();
		return null;
	}
	
	/**
	 * 保存用户自定义的指标列表
	 * */
	public ActionForward saveDefineTarget(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse httpServletResponse)
													throws Exception {
		
		String operCode = request.getParameter("operCode");
		UserSession usersession = UserSession.getUserSession(request);
		String xzqhCode = usersession.getRootunitid();
		// TARGETS is stored as given and is read back by getTargets as the comma-separated list.
		String targets = request.getParameter("TARGETS");
		boolean rok = true;
		ReferenceTargetsDao rDao = new ReferenceTargetsDao();
		// The old row is removed first so that one row per operation code and unit remains. The
		// insert runs only if the delete succeeded, and rok ends up false if either step failed.
		rok = rDao.deleteTargets(operCode, xzqhCode);
		if(rok){
			rok = rDao.addTargets(operCode, xzqhCode, targets);
		} 
		PrintWriter out = httpServletResponse.getWriter();
		// outString is inherited; its TRUE_OR_FALSE and SHOWMSG placeholders are replaced, and
		// replaceAll reads them as regexes, which matches literally since they hold no special
		// characters.
		out.println(
				this.outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).
					replaceAll("SHOWMSG", rok ? "保存成功" : "保存失败"));
		out.flush();
		return null;
	}
	
	/**
	 * 根据参数返回json数据list
	 * */
	public void loadReferenceTargetsJson(ActionMapping actionMapping, ActionForm actionForm,
			   HttpServletRequest request, HttpServletResponse httpServletResponse)
											throws Exception {
		String operCode = request.getParameter("operCode");
		String fnode = request.getParameter("fnode"); //父 code
		UserSession usersession = UserSession.getUserSession(request);
		String xzqhCode = usersession.getRootunitid();  //行政区划代码
		ReferenceTargetsDao rDao = new ReferenceTargetsDao();
		String targets = rDao.getTargets(operCode, xzqhCode);
		String[] targetsArry = new String[1];
		Set targetsSet = new HashSet();
		if(targets != null && targets.length() > 0){
			targetsArry = targets.split(",");
		} 
		List targetList = rDao.loadChildTargetMent(fnode);
		targetList = this.filterTargetMentList(targetList, operCode, targetsArry);
		// Each item is appended as a code/codeName object followed by a comma.
		StringBuffer sBufr = new StringBuffer("");
		if(targetList != null){
			for(Iterator itInner = targetList.iterator();itInner.hasNext();){
				TargetManage tm = (TargetManage) itInner.next();
				sBufr.append("{\"code\":\"")
					 .append(tm.getCode())
					 .append("\",")
					 .append("\"codeName\":\"")
					 .append(tm.getName())
					 .append("\"},");
			} 
		}
		String sr = "";
		// Strips the comma after the last item; with no items the buffer stays empty and the
		// output is {items:[]}.
		if(!"".equals(sBufr.toString())){
			sr = sBufr.substring(0,sBufr.length() - 1);
		} 
		PrintWriter out = httpServletResponse.getWriter();
		out.println("{items:[" + sr + "]}");
		out.flush();
	}
	
	/**
	 * 根据idSet 返回指标的列表
	 * */
	private List filterTargetMentList(List targetList, String operCode, Set idSet, boolean contain){
		// A null or empty loaded list gives a new empty list in both modes.
		if(targetList == null || targetList.size() == 0){
			return new ArrayList();
		} 
		List list = new ArrayList();
		if(contain){ //包含idSet中的id
			if(idSet.isEmpty()){
				return null;
			} 
			for(Iterator it = targetList.iterator(); it.hasNext();){
				TargetManage tm = (TargetManage) it.next();
				String code = tm.getCode();
				if(idSet.contains(code)){
					list.add(tm);
				} 
			} 
		} else { //不在 idSet里面
			if(idSet.isEmpty()){
				return targetList;
			} 
			for(Iterator it = targetList.iterator(); it.hasNext();){
				TargetManage tm = (TargetManage) it.next();
				String code = tm.getCode();
				// Besides saved codes, an entry whose code equals operCode is left out here.
				if((!idSet.contains(code)) && (!code.equals(operCode))){
					list.add(tm);
				} 
			} 
		} 
		return list;
	}
	
	/**
	 * 根据idSet 返回指标的列表
	 * */
	private List filterTargetMentList(List targetList, String operCode, String[] idSet){
		if(targetList == null || targetList.size() == 0){
			return new ArrayList();
		} 
		List list = new ArrayList();
		// 有数组的顺序来排列
		if(idSet.length < 1){
			return null;
		} 
		// The outer loop runs over saved codes and the inner loop over loaded entries, stopping at
		// the first match, so results follow the saved order. A code saved twice, as in "A,A",
		// yields A twice.
		for(int i = 0; i < idSet.length; i ++){
			String itStr = idSet[i];
			for(Iterator it = targetList.iterator(); it.hasNext();){
				TargetManage tm = (TargetManage) it.next();
				String code = tm.getCode();
				if(itStr != null && itStr.equals(code)){
					list.add(tm);
					break;
				} 
			} 
		} 

		return list;
	}
	
	/**
	 * 创建 json 数组对象
	 * */
	@SuppressWarnings("unchecked")
	private JSONArray createJsonArray(List list){
		// Each entry becomes an object with id set to the code and text set to the name; a fresh
		// object per entry keeps accumulate from merging values.
		JSONArray jArray = new JSONArray();
		if(list == null || list.size() == 0){
			return jArray;
		} 
		JSONObject jObj = null;
		for(Iterator it = list.iterator(); it.hasNext();){
			jObj = new JSONObject();
			TargetManage tm = (TargetManage) it.next();
			jObj.accumulate("id", tm.getCode());
			jObj.accumulate("text", tm.getName());
			jArray.add(jObj);
		} 
		return jArray;
	}
}
