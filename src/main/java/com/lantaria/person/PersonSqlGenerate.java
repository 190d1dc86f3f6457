/*
 * Builds the count SQL, page SQL and bind parameters for listing rows of the table named by
 * tabCode, optionally limited to one DEPCODE, returned as a three-item list in that order. A
 * private recursive helper collects every descendant unit id below a code from RS_UNMK,
 * getIdsString joins them with commas, and main calls it with code "2".
 */
package com.lantaria.person;

import com.galdario.target.model.TargetDAO;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseSqlGenerate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * 人员信息Sql生成类
 *
 */
public class PersonSqlGenerate extends BaseSqlGenerate{
	/**
	 * 构造Sql
	 */
	public List buildQueryCaseString(HttpServletRequest request) throws UnsupportedEncodingException {
		List rtl = new ArrayList();
		List Params = new ArrayList();
		
		String rstart=request.getParameter("start");
		String rlimit=request.getParameter("limit");
		String rdir=request.getParameter("dir");
		String rsort=request.getParameter("sort");
		String dir = "";
		String sort = "";
		if(rdir!=null&&!"".equals(rdir))
			dir = URLDecoder.decode( rdir , "UTF-8");
		if((rsort!=null&&!"".equals(rsort)))
			sort = URLDecoder.decode(rsort, "UTF-8");
		//只允许升序或降序以及字段名
		if(!dir.matches("(?i)asc|desc|"))
			dir = "";
		if(!sort.matches("\\w*"))
			sort = "";
		BaseBO bo = new BaseBO();
		String sql = null;
		String tablePre = "SA";
		String mtname = request.getParameter("tabCode");
		//表名只允许字段名字符
		if(mtname != null && !mtname.matches("\\w+")){
			throw new IllegalArgumentException("tabCode");
		}
		sql = "select "+tablePre+".* from "+mtname+" "+tablePre+"";
		sql += " where 1=1 ";
		String depCode = request.getParameter("DEPCODE");
		// Only the exact department code is matched against E0122; its descendant units are not
		// included.
		if(depCode!=null&&!"".equals(depCode)){
			sql+= " and E0122 = ? ";
			Params.add(depCode);
		}
		String sizesql = "select count(*) as count from \r\n (" + sql + ") ct";
		if (!sort.equals(""))
			sql += "\r\n order by "+tablePre+"."+sort+" "+dir;
		rtl.add(sizesql);
		rtl.add(sql);
		rtl.add(Params);
		return rtl;
	}
	
	private Set getChildrensId(String depCode, Set set){
		String sql = "SELECT t.ID id  from RS_UNMK t WHERE t.SID=? AND (t.TYPE='UN' OR t.TYPE='UM')  ORDER BY ID ASC";

		TargetDAO targetDao = new TargetDAO();
		// Only children of type UN or UM are read; each row is parsed by turning its string form
		// into JSON and reading its ID.
		Collection collection = targetDao.getDatabase().output(sql, new String[]{depCode});
		Object[] objs = collection.toArray();
		if(objs.length > 0){
			set.remove(depCode);
		}
		for(int i=0; i<objs.length; i++){
			JSONObject json = JSONObject.fromObject(objs[i].toString());
			// Depth-first: a child's descendants are collected before the child itself is added,
			// so the set ends with every descendant at any depth but not the starting code.
			getChildrensId(json.get("ID").toString(),set);
			set.add(json.get("ID").toString());
		}
		return set;
	}
	
	private String getIdsString(String code){
		StringBuffer ids = new StringBuffer("");
		Set set = getChildrensId(code, new HashSet());
		Iterator ite = set.iterator();
		while(ite.hasNext()){
			String str = (String)ite.next();
			ids.append(str + ",");
		}
		String rStr = "";
		// HashSet order is unspecified, so ids come out in no fixed order; with no descendants the
		// result is an empty string.
		if(!"".equals(ids.toString())){
			rStr = ids.substring(0, ids.length() - 1);
		}
		return rStr;
	}
	
	public static void main(String[]args){
		PersonSqlGenerate psg = new PersonSqlGenerate();
		System.out.println("MK");
		// The second marker is printed only when unit "2" has no descendants.
		if("".equals(psg.getIdsString("2"))){
			
			 System.out.println("MKdddd");
		}
	}
}
