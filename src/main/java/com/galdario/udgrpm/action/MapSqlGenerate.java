/*
 * Holds a fixed table of named SQL templates and turns one of them, chosen by the sqlKey
 * parameter, into a runnable query. Each #name# placeholder is filled from the request parameter
 * of the same name. A placeholder inside a quoted literal becomes a ? bind marker, and its value
 * is collected in template order. A bare placeholder has its value checked against a list pattern
 * and then written in as text. An optional order by is appended, and the query is wrapped in a
 * count query. The result holds the count SQL, the row SQL and the bind values, in that order.
 */
package com.galdario.udgrpm.action;

import com.galdario.util.AgentLogger;
import com.altedor.base.BaseSqlGenerate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class MapSqlGenerate extends BaseSqlGenerate{

	/**
	 * Maps each sqlKey to its template; it is filled once by the static block and afterwards only
	 * read. Placeholder names must match request parameter names exactly.
	 */
	private static Map<String,String> sqlMap = new HashMap<String, String>();
	static{
		
		// The plain entity keys pick rows by a parent or own code. The "NotIn" variants return the
		// complement of their paired "in" query over the same link table.
		sqlMap.put("group", "select b.* from BK_UP_G b where b.fgcode = '#gcode#'");
		sqlMap.put("groupUser", "select b.* from BK_UP_U b where b.ucode in (select ucode from bk_up_u_g a  where a.gcode='#gcode#')");
		sqlMap.put("groupUserNotIn", "select b.* from BK_UP_U b where b.ucode not in (select ucode from bk_up_u_g a  where a.gcode='#gcode#')");
		sqlMap.put("groupPriv", "select b.* from BK_UP_P b where b.pcode in (select pcode from bk_up_p_g a  where a.gcode='#gcode#')");
		sqlMap.put("groupPrivNotIn", "select b.* from BK_UP_P b where b.pcode not in (select pcode from bk_up_p_g a  where a.gcode='#gcode#')");
		sqlMap.put("groupRole", "select b.* from BK_UP_R b where b.rcode in (select rcode from bk_up_r_g a  where a.gcode='#gcode#')");
		sqlMap.put("groupRoleNotIn", "select b.* from BK_UP_r b where b.rcode not in (select rcode from bk_up_r_g a  where a.gcode='#gcode#')");
		sqlMap.put("departmentUser", "select b.* from BK_UP_U b where b.ucode  in (select ucode from bk_up_u_d a  where a.dcode='#dcode#')");
		sqlMap.put("departmentUserNotIn", "select b.* from BK_UP_U b where b.ucode not in (select ucode from bk_up_u_d a  where a.dcode='#dcode#')");
		
		sqlMap.put("user", "select b.* from BK_UP_U b ");
		sqlMap.put("userDepart", "select b.* from BK_UP_D b where b.dcode  in (select dcode from bk_up_u_d a  where a.ucode='#ucode#')");
		sqlMap.put("userDepartNotIn", "select b.* from BK_UP_D b where b.dcode not in (select dcode from bk_up_u_d a  where a.ucode='#ucode#')");
		sqlMap.put("userGroup", "select b.* from BK_UP_G b where b.Gcode  in (select gcode from bk_up_u_g a  where a.ucode='#ucode#')");
		sqlMap.put("userGroupNotIn", "select b.* from BK_UP_g b where b.gcode not in (select gcode from bk_up_u_g a  where a.ucode='#ucode#')");
		sqlMap.put("userRole", "select b.* from BK_UP_R b where b.rcode  in (select rcode from bk_up_r_u a  where a.ucode='#ucode#')");
		sqlMap.put("userRoleNotIn", "select b.* from BK_UP_R b where b.rcode not in (select rcode from bk_up_r_u a  where a.ucode='#ucode#')");
		sqlMap.put("userPriv", "select b.* from BK_UP_P b where b.pcode  in (select pcode from bk_up_p_u a  where a.ucode='#ucode#')");
		sqlMap.put("userPrivNotIn", "select b.* from BK_UP_P b where b.pcode not in (select pcode from bk_up_p_u a  where a.ucode='#ucode#')");
		
		sqlMap.put("priv", "select b.* from bk_up_p b where b.pcode = '#pcode#'");
		sqlMap.put("privFromPmt", "select b.* from bk_up_p b where b.pmtcode = '#pmtcode#'");
		sqlMap.put("privDepart", "select b.* from bk_up_d b where b.dcode in (select dcode from bk_up_p_d a where a.pcode='#pcode#')");
		sqlMap.put("privDepartNotIn", "select b.* from bk_up_d b where b.dcode not in (select dcode from bk_up_p_d a where a.pcode='#pcode#')");
		sqlMap.put("privGroup", "select b.* from bk_up_g b where b.gcode in (select gcode from bk_up_p_g a where a.pcode='#pcode#')");
		sqlMap.put("privGroupNotIn", "select b.* from bk_up_g b where b.gcode not in (select gcode from bk_up_p_g a where a.pcode='#pcode#')");
		sqlMap.put("privUser", "select b.* from bk_up_u b where b.ucode in (select ucode from bk_up_p_u a where a.pcode='#pcode#')");
		sqlMap.put("privUserNotIn", "select b.* from bk_up_u b where b.ucode not in (select ucode from bk_up_p_u a where a.pcode='#pcode#')");
		sqlMap.put("privRole", "select b.* from bk_up_r b where b.rcode in (select rcode from bk_up_p_r a where a.pcode='#pcode#')");
		sqlMap.put("privRoleNotIn", "select b.* from bk_up_r b where b.rcode not in (select rcode from bk_up_p_r a where a.pcode='#pcode#')");
		
		sqlMap.put("role", "select b.* from bk_up_r b where b.rcode = '#rcode#'");
		sqlMap.put("roleDepart", "select b.* from bk_up_d b where b.dcode in (select dcode from bk_up_r_d a where a.rcode='#rcode#')");
		sqlMap.put("roleDepartNotIn", "select b.* from bk_up_d b where b.dcode not in (select dcode from bk_up_r_d a where a.rcode='#rcode#')");
		sqlMap.put("roleGroup", "select b.* from bk_up_g b where b.gcode in (select gcode from bk_up_r_g a where a.rcode='#rcode#')");
		sqlMap.put("roleGroupNotIn", "select b.* from bk_up_g b where b.gcode not in (select gcode from bk_up_r_g a where a.rcode='#rcode#')");
		sqlMap.put("roleUser", "select b.* from bk_up_u b where b.ucode in (select ucode from bk_up_r_u a where a.rcode='#rcode#')");
		sqlMap.put("roleUserNotIn", "select b.* from bk_up_u b where b.ucode not in (select ucode from bk_up_r_u a where a.rcode='#rcode#')");
		sqlMap.put("rolePriv", "select b.* from bk_up_p b where b.pcode in (select pcode from bk_up_p_r a where a.rcode='#rcode#')");
		sqlMap.put("rolePrivNotIn", "select b.* from bk_up_p b where b.pcode not in (select pcode from bk_up_p_r a where a.rcode='#rcode#')");
		
		sqlMap.put("depart", "select b.* from BK_UP_D b where b.fdcode = '#dcode#'");
		sqlMap.put("departUser", "select b.* from BK_UP_U b where b.ucode in (select ucode from bk_up_u_d a where a.dcode='#dcode#')");
		sqlMap.put("departUserNotIn", "select b.* from BK_UP_U b where b.ucode not in (select ucode from bk_up_u_d a where a.dcode='#dcode#')");
		sqlMap.put("departRole", "select b.* from bk_up_r b where b.rcode in (select rcode from bk_up_r_d a  where a.dcode='#dcode#')");
		sqlMap.put("departRoleNotIn", "select b.* from bk_up_r b where b.rcode not in (select rcode from bk_up_r_d a where a.dcode='#dcode#')");
		sqlMap.put("departPriv", "select b.* from BK_UP_P b where b.pcode  in (select pcode from bk_up_p_d a  where a.dcode='#dcode#')");
		sqlMap.put("departPrivNotIn", "select b.* from BK_UP_P b where b.Pcode not in (select pcode from bk_up_p_d a where a.dcode='#dcode#')");
		
		// '%#name#%' becomes ? bound to "%"+value+"%", while the bare #ucode# inside "not in
		// (...)" takes a literal list such as 'u1','u2'.
		sqlMap.put("selectUser", "select b.* from BK_UP_U b left join BK_UP_U_D d on b.UCODE=d.UCODE where d.dcode like '#rootdcode#%' and b.uname like '%#name#%' and b.ucode not in (#ucode#)");
		sqlMap.put("selectDepart", "select b.* from BK_UP_d b where b.dname like '%#name#%' and b.dcode like '#rootdcode#%' and b.dcode not in (#dcode#)");
		sqlMap.put("selectRole", "select b.* from BK_UP_r b where b.rname like '%#name#%' and b.rcode not in (#rcode#)");
		sqlMap.put("selectGroup", "select b.* from BK_UP_g b where b.gname like '%#name#%' and b.gcode not in (#gcode#)");
		sqlMap.put("selectTargetViewManage", "select b.* from Targetment_View_Manage b where b.vcode= '#vcode#' ");
		sqlMap.put("selectTargetViewManagevalid", "select b.* from Targetment_View_Manage b where b.vcode= '#vcode#' and b.isvali = 'true' ");
		sqlMap.put("selectTargetViewManageinvalid", "select b.* from Targetment_View_Manage b where b.vcode= '#vcode#' and b.isvali = 'false' ");
		sqlMap.put("selectTargetSearchManage", "select b.* from TARGETMENT_SERACH_MANAGE b where b.vcode= '#vcode#'  ");
		sqlMap.put("selectTargetSearchManagevalid", "select b.* from TARGETMENT_SERACH_MANAGE b where b.vcode= '#vcode#' and b.isvali = 'true' ");
		sqlMap.put("selectTargetSearchManageinvalid", "select b.* from TARGETMENT_SERACH_MANAGE b where b.vcode= '#vcode#' and b.isvali = 'false' ");
		// Both placeholders here are bare, so their values are written into the SQL directly after
		// the list-pattern check.
		sqlMap.put("getGrantDepart", "select d.dname as target, pd.dcode as code, pd.pmtcode, 'depart' as datatype, pd.resid, pd.pcode from bk_up_p_d pd, bk_up_d d where pd.dcode = d.dcode and resid = #resid# and pmtcode = #pmtcode#  ");
		// '#xzqhCode#%' binds value+"%", which turns the filter into a prefix match.
		sqlMap.put("projectUser", "select b.*,'' CHECKED from (select id UCODE,'--' UPWD,A0101 UNAME,E0108 CTIME,'--' UORDER,nid from RS_A01 where id not in (select ucode from BK_PJ_USER a where a.project_id='#projectId#') and nid like '#xzqhCode#%') b ");
		sqlMap.put("projecttaskUser", "select b.*,'' CHECKED from (select * from BK_UP_U where addvcd='0' and ucode not in (select ucode from BK_PJ_USER where project_id='#projectId#' and task_id='#taskId#')) b");
		// Two distinct names are used so that each placeholder reads its own request parameter,
		// even though both hold a project id.
		sqlMap.put("projectManager", "select b.*,c.rcode CHECKED from (select * from BK_UP_U where ucode in (select ucode from BK_PJ_USER where project_Id='#projectId1#')) b left join ( select ucode rcode,project_id from BK_PJ_USER a where a.type='1' and a.project_id='#projectId2#') c on b.ucode = c.rcode");
		sqlMap.put("projectCompany", "select p.*,'' CHECKED from (select * from BK_PJ_COMPANY where id not in (select id from BK_PJ_COMPANY_RELATE where project_id='#projectId#')) p");
		sqlMap.put("projectUserRole", "select b.*,c.rcode CHECKED from BK_UP_R b left join (select ucode,rcode from bk_up_r_u a  where a.ucode='#ucode#') c on b.rcode = c.rcode where b.RCODE='ADMIN'");
	}
	
	public List buildQueryCaseString(HttpServletRequest request)
			throws UnsupportedEncodingException {
		String sqlKey=request.getParameter("sqlKey");
		List<Object> listParams = new ArrayList<Object>();
		if(StringUtils.isBlank(sqlKey)){
			throw new RuntimeException("参数不足");
		}
		String sql=sqlMap.get(sqlKey);
		if(StringUtils.isBlank(sql)){
			throw new RuntimeException("sql不存在");
		}
		
		// Group 1 captures the name between the # marks. The character class also admits '|',
		// which plays no part in matching these templates.
		Pattern p=Pattern.compile("[\\w|\\s]*#(\\w*)#[\\w|\\s]*");
		// The matcher scans the original template, while sql is rewritten below, so later
		// replacements do not disturb the positions it walks.
		Matcher m =p.matcher(sql);
		while(m.find()){
			String key=m.group(1);
			String value=request.getParameter(key);
			// A missing parameter aborts the whole build; an empty string is accepted.
			if(value==null){
				throw new RuntimeException("缺少参数值");
			}
			// quoted placeholders (also inside a like pattern) become bind parameters; bare ones,
			// a value or a list of values, are substituted literally
			Matcher q = Pattern.compile("'([^']*)#"+key+"#([^']*)'").matcher(sql);
			if(q.find()){
				sql = sql.substring(0, q.start()) + "?" + sql.substring(q.end());
				// Placeholders are handled in template order and each replaces its own literal, so
				// the bind values line up with the ? markers.
				listParams.add(q.group(1) + value + q.group(2));
			}else{
				// Accepts a blank value, or a comma list whose items are single-quoted text
				// without a quote or backslash, or an optional minus followed by word characters
				// and dots. "'u1', 'u2'" and "-3" pass; "a b" fails.
				if(!value.matches("\\s*(('[^'\\\\]*'|-?[\\w.]+)\\s*(,\\s*('[^'\\\\]*'|-?[\\w.]+)\\s*)*)?")){
					throw new RuntimeException("参数值非法");
				}
				// Replaces every occurrence of this placeholder in the current SQL.
				sql = sql.replace("#"+key+"#", value);
			}
		}
		
		
		String dir = "";
		String sort = "";
		if (null != request.getParameter("dir") && !request.getParameter("dir").equals("")) {
			dir = URLDecoder.decode(request.getParameter("dir"), "UTF-8");
		}
		
		if (null != request.getParameter("sort") && !request.getParameter("sort").equals("")) {
			sort = URLDecoder.decode(request.getParameter("sort"), "UTF-8");
		}
		
		// Both values must pass, so a missing sort or dir ("" matches neither pattern) adds no
		// ordering. dir must be asc or desc, in any case.
		if (!sort.matches("[\\w.]+") || !dir.matches("(?i)asc|desc")) {
			
		} else {
			// The selectUser template joins b with d, so the column is qualified with b; e.g.
			// sort=uname, dir=asc adds " order by b.uname asc".
			if("selectUser".equals(sqlKey)){
				sql += " order by b." + sort + " " + dir;
			}else{
				sql += " order by " + sort + " " + dir;
			}
			
		}
		
		// The count wraps the full statement, ordering included, so the same bind list serves both
		// queries.
		String sizesql = "select count(*) as count from ( " + sql + " ) c_t";
		AgentLogger.debug(request.getRequestURI() + " sql : " + sql);
		System.out.println("MapSqlGenerate SQL："+sql);
		List list = new ArrayList();
		list.add(sizesql);
		list.add(sql);
		list.add(listParams);
		
		return list;
	
	}
	
	/**
	 * Prints each placeholder name found in one template using the same pattern; for this template
	 * it prints gcode once.
	 */
	public static void main(String[] args){
		String sql="select b.* from BK_UP_U b where b.ucode in (select ucode from bk_up_u_g a  where a.gcode='#gcode#')";
		Pattern p=Pattern.compile("[\\w|\\s]*#(\\w*)#[\\w|\\s]*");
		Matcher m =p.matcher(sql);
		while(m.find()){
			System.out.println("匹配成功！："+m.group(1));
		}
	}

}
