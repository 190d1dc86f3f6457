/*
 * A Struts dispatch action behind the work report screens. Its dispatch methods read request
 * parameters, run SQL through a new WorkProgressDao and its JdbcTemplate, write any reply straight
 * to the response and return null, so no forward is ever followed. setTable and setRelation build
 * the reporter setup. loadInfo and loadData read reports, saveWp creates and fills them, and
 * submitTable or a submitting saveWp move them through approval. myWp, otherWp, queryWp and
 * getPerson page their lists through getRangeSql and orderBy. synDataA and synDataB copy monthly
 * scores into RS_A90. The four String fields are SQL fragments shared by the list queries and by
 * the score recalculation.
 */
package com.lantaria.workprogress.action;

import com.galdario.bsh.util.PageUtil;
import com.galdario.passport.UserSession;
import com.altedor.software.tool.JGlobals;
import com.lantaria.formtemplate.map.BaseMap;
import com.lantaria.workprogress.WorkProgress;
import com.lantaria.workprogress.dao.WorkProgressDao;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class WorkProgressAction extends DispatchAction {
	/** 员工评分计算 */
	String scoreStaff = "(STAFF_SCORE_TEAM_AWARENESS+STAFF_SCORE_JOB_QUALIFICATION+STAFF_SCORE_JOB_ATTITUDE" +
			"+STAFF_SCORE_WORK_RESULTS+MGR_SCORE_TEAM_AWARENESS+MGR_SCORE_JOB_QUALIFICATION+MGR_SCORE_JOB_ATTITUDE" +
			"+MGR_SCORE_WORK_RESULTS+CHECKING_IN_SCORE+SPE_SCORE)";
	
	/** 经理评分 */
	String scoreMgr = "(MGR_SCORE_TEAM_AWARENESS+MGR_SCORE_JOB_QUALIFICATION+MGR_SCORE_JOB_ATTITUDE+MGR_SCORE_WORK_RESULTS" +
			"+LEAD_SCORE_TEAM_AWARENESS+LEAD_SCORE_JOB_QUALIFICATION+LEAD_SCORE_JOB_ATTITUDE+LEAD_SCORE_WORK_RESULTS+SPE_SCORE+MGR_SCROE)";
	
	/** 员工审批状态拼接 */
	String stateStaff = "('S'||STAFF_STATE||CHECKING_IN_MGR_STATE||MGR_STATE||SPEC_STATE) WPSTATE";
	
	/** 经理审批状态拼接 */
	String stateMgr = "('M'||MGR_STATE||LEAD_STATE||SPEC_STATE) WPSTATE";
	
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// DispatchAction calls the method of this class named by the request parameter that the
		// action mapping configures. Every handler below must keep this public signature to be
		// reachable.
		return super.execute(mapping, form, request, response);
	}
	
	/**
	 * 前台调用后台，根据传过来的参数:USERID,TABLEID（人员ID，表ID）
	 * 设置该人员关联的表，此方法用于在工作汇报人员配置表中为某人配置工作汇报表
	 * 表为员工表或者经理表（BK_WP_STAFF，BK_WP_MGR）
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward setTable(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		String USERID = request.getParameter("USERID");
		String TABLEID = request.getParameter("TABLEID");
		// Assigns the table with id TABLEID to user USERID through the DAO. Any exception is
		// printed and leaves b false, so the client always gets a reply.
		WorkProgressDao dao = new WorkProgressDao();
		boolean b = false;
		
		try {
			dao.setTable(USERID, TABLEID);
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		PrintWriter printWriter = response.getWriter();
		// The reply uses an unquoted key, for example {success:false} after a DAO failure, so the
		// client has to read it as a loose object literal.
		printWriter.print("{success:" + b + "}");
		printWriter.flush();
		printWriter.close();
		return null;
	}
	
	/**
	 * 前台调用后台，根据传过来的参数:步骤ID（STEPID）、目标人员ID（TUSERID）、人员数组（USERS）
	 * 其中数组对象中为用户ID，用户类型（TABLEID）
	 * 为数组中的每个人员按步骤和类型设置与目标人员的工作汇报关系
	 * 此方法用于在工作汇报人员配置表中为某人配置领导和下属关系
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward setRelation(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		String STEPID = request.getParameter("STEPID");
		String TUSERID = request.getParameter("TUSERID");
		String USERS = request.getParameter("USERS");
		// USERS is a JSON array of objects, each with ID and TABLEID. It is parsed before the try
		// block, so malformed text throws out of the action instead of producing success:false.
		JSONArray array = JSONArray.fromObject(USERS);
		WorkProgressDao dao = new WorkProgressDao();
		boolean b = false;
		
		try {
			for (int i = 0; i < array.size(); i++) {
				// json-lib array elements are JSONObjects, read here through their Map view. A
				// missing ID or TABLEID becomes an empty string rather than null.
				Map map = (Map) array.get(i);
				String user = map.get("ID") != null ? map.get("ID").toString().trim() : "";
				String table = map.get("TABLEID") != null ? map.get("TABLEID").toString().trim() : "";
				// For the SPEC step, the stored step is chosen from the person's table. A MGR
				// person becomes M2 and a STAFF person becomes S3, so one specialist assignment
				// covers both kinds of reporter. Any other table value is skipped without error.
				if ("SPEC".equalsIgnoreCase(STEPID)) {
					// 该人员是经理
					if ("MGR".equalsIgnoreCase(table)) {
						dao.setRelation(user, TUSERID, "M2", table);
					}
					// 该人员是员工
					else if ("STAFF".equalsIgnoreCase(table)) {
						dao.setRelation(user, TUSERID, "S3", table);
					}
				}
				else if (("S1".equalsIgnoreCase(STEPID) || "S2".equalsIgnoreCase(STEPID)) && "STAFF".equalsIgnoreCase(table) || "M1".equalsIgnoreCase(STEPID) && "MGR".equalsIgnoreCase(table)) {
					dao.setRelation(user, TUSERID, STEPID, table);
				}
			}
			
			// Success only means that no DAO call threw. Users skipped by the rules above still
			// leave b true, and an empty array also gives success:true.
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		PrintWriter printWriter = response.getWriter();
		printWriter.print("{success:" + b + "}");
		printWriter.flush();
		printWriter.close();
		return null;
	}
	
	/**
	 * 根据当前用户帐号判断是否存在后续数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward hasNext(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		UserSession user = UserSession.getUserSession(request);
		WorkProgressDao dao = new WorkProgressDao();
		PrintWriter printWriter = response.getWriter();
		// Replies {hasNext:true} when the DAO's getNext count for the session account is 1 or
		// more, otherwise {hasNext:false}.
		printWriter.print("{hasNext:" + (dao.getNext(user.getUcode()) >= 1) + "}");
		printWriter.flush();
		printWriter.close();
		return null;
	}
	
	/**
	 * 保存或提交工作汇报表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveWp(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		// WP_DATE and USER_ID name the report row to update. Together they bind the WHERE
		// placeholders of the UPDATE built below.
		String wpdate = request.getParameter("WP_DATE");// 工作汇报日期
		String userid = request.getParameter("USER_ID");// 人员ID
		String saveDiv = request.getParameter("saveDiv");// 保存部分的HTML的ID
		String saveTable = request.getParameter("saveTable");// 要保存的哪个工作汇报表
		String wptable = request.getParameter("opentable");
		// Only the exact text "true" turns this save into a submission; any other value or absence
		// just saves.
		String saveOrSumbit = request.getParameter("saveOrSumbit");// 表明提交还是保存
		// The state column that submitTable marks when this request is a submission.
		String COLNAME = request.getParameter("COLNAME");
		
		// 以下为了封装默认信息，在某些情况下查询的数据可以直接放进这个MAP中
		// 比如要查询或要传递的信息只包含这些信息的话
		UserSession user = UserSession.getUserSession(request);
		
		// 用户登陆帐号
		String uCode = user.getUcode();
		// 姓名
		String uName = user.getUname();
		// 此MAP封装了默认信息，包括时间，用户帐号，姓名等
		Map<String, String> myInfo = new HashMap<String, String>();
		// 获取系统时间年月日并封装到MAP中
		Date date = new Date();
		// Today's yyyy-MM-dd string is split on '-' into year, month and day. WP_DATE joins year
		// and two-digit month into six characters (yyyyMM), which is the key used for the current
		// month's row.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf.format(date);
		String[] todayArray = today.split("-");
		myInfo.put("WP_DATE_YEAR",  todayArray[0]);
		myInfo.put("WP_DATE_MONTH", todayArray[1]);
		myInfo.put("WP_DATE", todayArray[0] + todayArray[1]);
		myInfo.put("WP_DATE_DAY",   todayArray[2]);
		
		myInfo.put("USER_ID", uCode);
		myInfo.put("USER_NAME", uName);
		
		// A request missing any of the four key parameters returns without a reply. Every
		// rejection below also returns this way, so the client sees an empty body rather than
		// {f:false}.
		if (wpdate == null || userid == null || saveDiv == null || saveTable == null) {
			return null;
		}
		
		// saveTable is concatenated into the UPDATE text, so only the two known table names, in
		// any letter case, get past this check.
		if (!"BK_WP_STAFF".equalsIgnoreCase(saveTable) && !"BK_WP_MGR".equalsIgnoreCase(saveTable)) {
			return null;
		}
		
		// opentable names the table in which the session user's current-month row is created if
		// missing. It is checked separately and can differ from saveTable.
		if (!"BK_WP_STAFF".equalsIgnoreCase(wptable) && !"BK_WP_MGR".equalsIgnoreCase(wptable)) {
			return null;
		}
		
		StringBuffer cols = null;
		List params = null;
		Enumeration paramNames = null;
		String paramName = null;
		String paramValue = null;
		cols = new StringBuffer();
		params = new ArrayList();
		boolean f = false;
		paramNames = request.getParameterNames();
		
		if (paramNames != null) {
			while (paramNames.hasMoreElements()) {
				paramName = (String) paramNames.nextElement();
				paramValue = request.getParameter(paramName);
				// Only request parameters listed in WorkProgress.COLS under this saveDiv become
				// SET columns. The names come from the request, so this list decides which columns
				// a form section can write.
				if (paramName != null && WorkProgress.COLS.get(saveDiv).contains(paramName) && paramValue != null) {
					params.add(paramValue);
					// Each match adds a value to params and a "col = ? " clause, with a comma
					// before every clause but the first. Two matches X and Y give "X = ? ,Y = ? ",
					// with params in the same order as the placeholders.
					cols.append(f ? "," : "").append(paramName).append(" = ? ");
					f = true;
				}
			}
		}
		
		// If no parameter matched, nothing is saved. Otherwise the section's date column from
		// WorkProgress.DATES gets the current time, and wpdate and userid are appended last to
		// match the WHERE placeholders.
		if (f) {
			// 更新时间：系统时间。
			cols.append(" , ").append(WorkProgress.DATES.get(saveDiv)).append(" = ? ");
			params.add(new Timestamp(System.currentTimeMillis()));
			params.add(wpdate);
			params.add(userid);
		} else {
			return null;
		}
		
		WorkProgressDao dao = new WorkProgressDao();
		// The session user may save only their own report, or the report of someone whose relation
		// rows name them as an approver (see canEdit).
		if (!canEdit(dao, uCode, userid)) {
			return null;
		}
		// The department id and its name are looked up for the session account and are used only
		// if a new row must be created.
		String partId = dao.getPartId(uCode);
		
		// 设置当前用户的部门以及所在部门名称
		myInfo.put("PART_ID",   partId);
		myInfo.put("PART_NAME", dao.getPartName(partId));
			
		// 当月记录不存在时先新建
		if (dao.queryWp(wptable, myInfo.get("WP_DATE"), uCode) == 0) {
			dao.saveWp(wptable, myInfo.get("WP_DATE"), partId, myInfo.get("PART_NAME"), uCode, uName);
		}
		
		StringBuffer sql = new StringBuffer();
		
		// The statement reads "update <table> set <cols> where wp_date = ? and user_id = ?". If no
		// row matches, zero rows change and no exception is raised.
		sql.append(" update " + saveTable + " set ").append(cols).append(" where wp_date = ? and user_id = ? ");
		
		try {
			dao.getJdbcTemplate().update(sql.toString(), params.toArray());
			// When submitting, the state column COLNAME is marked, then the same score and
			// coefficient steps as the submitTable action are run on the stored values.
			if (saveOrSumbit != null && "true".equals(saveOrSumbit)) {
				dao.submitTable(saveTable, userid, wpdate, COLNAME);
				if ("BK_WP_MGR".equalsIgnoreCase(saveTable)) {
					dao.updateScoreMgr(scoreMgr, new Object[] { wpdate, userid });// 更新得分
					// The total is first written back by updateScoreMgr. The score read by
					// getScore is passed to getAc, and the AC of the first returned row, if there
					// is one, is stored by updateAcMgr. An empty result leaves the coefficient as
					// it was.
					String ac = getFirstAc(dao.getAc(dao.getScore(scoreMgr, "BK_WP_MGR", new Object[] { wpdate, userid })));// 得到绩效系数
					if (ac != null) {
						dao.updateAcMgr(ac, wpdate, userid);// 更新绩效
					}
				}
				else if ("BK_WP_STAFF".equalsIgnoreCase(saveTable)) {
					dao.updateScoreStaff(scoreStaff, new Object[] { wpdate, userid });// 更新得分
					// Same sequence for staff rows: update the total, read it back, look up the
					// coefficient and store it only if one was found.
					String ac = getFirstAc(dao.getAc(dao.getScore(scoreStaff, "BK_WP_STAFF", new Object[] { wpdate, userid })));// 得到绩效系数
					if (ac != null) {
						dao.updateAcStaff(ac, wpdate, userid);// 更新绩效
					}
				}
			}
			// f is reused here. It now reports whether the update and any submission steps
			// finished without an exception.
			f = true;
		} catch (Exception e) {
			e.printStackTrace();
			f = false;
		}

		System.out.println(sql);
		
		PrintWriter printWriter = response.getWriter();
		// Replies {f:true} or {f:false} for requests that reached the UPDATE.
		printWriter.print("{f:" + f + "}");
		printWriter.flush();
		printWriter.close();
		return null;
	}
	
	/**
	 * 
	 * 加载其它人的工作汇报信息
	 * 即当前用户作为审批人需要查看的工作汇报信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward otherWp(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		String nodeId = request.getParameter("nodeId");// 树节点的ID
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");
		String dir = request.getParameter("dir");
		String sort = request.getParameter("sort");
		if (dir != null && !"".equals(dir)) {
			dir = URLDecoder.decode(dir,"UTF-8"); 
		}
		if (sort != null && !"".equals(sort)) {
			sort = URLDecoder.decode(sort,"UTF-8"); 
		}
		
		// start and limit are required. A missing or non-numeric value makes parseInt throw
		// NumberFormatException. start is a row offset, not a page number, despite the variable
		// name.
		int pageNumber = Integer.parseInt(start);
		int pageSize = Integer.parseInt(limit);
		UserSession user = UserSession.getUserSession(request);
		String ucode = user.getUcode();

		
		List listParams = new ArrayList();
		StringBuffer sb = new StringBuffer();
		
		// Unions five branches, one per approval step. Each branch lists reports whose relation
		// row names the session user as target (tstaffid) for that step, and only once the
		// previous stage's state column is '1'. stateWp is the column this approver sets next.
		sb.append(" select * from (	 ");
		sb.append(" 	 ");
		sb.append(" SELECT wr.fstaffid, ws.stepid stepname, ws.statecol statecol,	 ");
		// charat is the step's ordid plus one. statecol and stepname come from bk_wp_step through
		// the left join on stepid.
		sb.append("        (ws.ordid + 1) charat,wp_date wpdate, mgr_assessment_coefficient ac,	 ");
		sb.append("                  part_name partname, user_id staffid, user_name staffname,	 ");
		sb.append("                  '事业（务）部经理' postname, 'BK_WP_MGR' fromtable,	 ");
		sb.append("                  mgr_evaluation_date evaluation_date,	 ");
		sb.append("                  ('M' || mgr_state || lead_state || spec_state) wpstate,	 ");
		sb.append("                  (  mgr_score_team_awareness	 ");
		sb.append("                   + mgr_score_job_qualification	 ");
		sb.append("                   + mgr_score_job_attitude	 ");
		sb.append("                   + mgr_score_work_results	 ");
		sb.append("                   + lead_score_team_awareness	 ");
		sb.append("                   + lead_score_job_qualification	 ");
		sb.append("                   + lead_score_job_attitude	 ");
		sb.append("                   + lead_score_work_results	 ");
		sb.append("                   + spe_score	 ");
		sb.append("                   + mgr_scroe	 ");
		sb.append("                  ) score, LEAD_STATE stateWp	 ");
		sb.append("   FROM bk_wp_relation wr LEFT JOIN bk_wp_step ws ON ws.ID = wr.stepid	 ");
		sb.append("     left join bk_wp_mgr wm on wr.fstaffid = wm.user_id	 ");
		// Each branch binds ucode before its optional date filter, so listParams stays in the
		// order of the placeholders across the whole union.
		listParams.add(ucode);
		sb.append(" where wr.stepid = 'M1' and wr.tableid = 'MGR' and wr.tstaffid = ? and wm.MGR_STATE = '1'	 ");
		// 如果树节点有ID的话，查询ID下的信息
				if (nodeId != null) {
					sb.append(" and wm.WP_DATE like ? ");
					listParams.add(nodeId + "%");
				}
		sb.append(" union all	 ");
		sb.append(" SELECT wr.fstaffid, ws.stepid stepname, ws.statecol statecol,	 ");
		sb.append("        (ws.ordid + 1) charat,wp_date wpdate, mgr_assessment_coefficient ac,	 ");
		sb.append("                  part_name partname, user_id staffid, user_name staffname,	 ");
		sb.append("                  '事业（务）部经理' postname, 'BK_WP_MGR' fromtable,	 ");
		sb.append("                  mgr_evaluation_date evaluation_date,	 ");
		sb.append("                  ('M' || mgr_state || lead_state || spec_state) wpstate,	 ");
		sb.append("                  (  mgr_score_team_awareness	 ");
		sb.append("                   + mgr_score_job_qualification	 ");
		sb.append("                   + mgr_score_job_attitude	 ");
		sb.append("                   + mgr_score_work_results	 ");
		sb.append("                   + lead_score_team_awareness	 ");
		sb.append("                   + lead_score_job_qualification	 ");
		sb.append("                   + lead_score_job_attitude	 ");
		sb.append("                   + lead_score_work_results	 ");
		sb.append("                   + spe_score	 ");
		sb.append("                   + mgr_scroe	 ");
		sb.append("                  ) score, SPEC_STATE stateWp	 ");
		sb.append("   FROM bk_wp_relation wr LEFT JOIN bk_wp_step ws ON ws.ID = wr.stepid	 ");
		sb.append("     left join bk_wp_mgr wm on wr.fstaffid = wm.user_id	 ");
		listParams.add(ucode);
		// Manager reports at step M2, which setRelation stores for a MGR person assigned to SPEC.
		// These wait until LEAD_STATE is '1', and the next state shown is SPEC_STATE.
		sb.append(" where wr.stepid = 'M2' and wr.tableid = 'MGR' and wr.tstaffid = ? and wm.LEAD_STATE = '1'	 ");
		// 如果树节点有ID的话，查询ID下的信息
		if (nodeId != null) {
			sb.append(" and wm.WP_DATE like ? ");
			listParams.add(nodeId + "%");
		}
		sb.append(" union all	 ");
		sb.append(" SELECT wr.fstaffid, ws.stepid stepname, ws.statecol statecol,	 ");
		sb.append("        (ws.ordid + 1) charat,wp_date wpdate, staff_assessment_coefficient ac,	 ");
		sb.append("                  part_name partname, user_id staffid, user_name staffname,	 ");
		sb.append("                  post_name postname, 'BK_WP_STAFF' fromtable,	 ");
		sb.append("                  staff_evaluation_date evaluation_date,	 ");
		sb.append("                  (   'S'	 ");
		sb.append("                   || staff_state	 ");
		sb.append("                   || checking_in_mgr_state	 ");
		sb.append("                   || mgr_state	 ");
		sb.append("                   || spec_state	 ");
		sb.append("                  ) wpstate,	 ");
		sb.append("                  (  staff_score_team_awareness	 ");
		sb.append("                   + staff_score_job_qualification	 ");
		sb.append("                   + staff_score_job_attitude	 ");
		sb.append("                   + staff_score_work_results	 ");
		sb.append("                   + mgr_score_team_awareness	 ");
		sb.append("                   + mgr_score_job_qualification	 ");
		sb.append("                   + mgr_score_job_attitude	 ");
		sb.append("                   + mgr_score_work_results	 ");
		sb.append("                   + checking_in_score	 ");
		sb.append("                   + spe_score	 ");
		sb.append("                  ) score, CHECKING_IN_MGR_STATE stateWp	 ");
		sb.append("   FROM bk_wp_relation wr LEFT JOIN bk_wp_step ws ON ws.ID = wr.stepid	 ");
		sb.append("     left join bk_wp_staff wm on wr.fstaffid = wm.user_id	 ");
		listParams.add(ucode);
		// Staff reports at step S1, shown once the staff member's own STAFF_STATE is '1'. The next
		// state shown is CHECKING_IN_MGR_STATE.
		sb.append(" where wr.stepid = 'S1' and wr.tableid = 'STAFF' and wr.tstaffid = ? and wm.STAFF_STATE='1'	 ");
		// 如果树节点有ID的话，查询ID下的信息
		if (nodeId != null) {
			sb.append(" and wm.WP_DATE like ? ");
			listParams.add(nodeId + "%");
		}
		sb.append(" union all	 ");
		sb.append(" SELECT wr.fstaffid, ws.stepid stepname, ws.statecol statecol,	 ");
		sb.append("        (ws.ordid + 1) charat,wp_date wpdate, staff_assessment_coefficient ac,	 ");
		sb.append("                  part_name partname, user_id staffid, user_name staffname,	 ");
		sb.append("                  post_name postname, 'BK_WP_STAFF' fromtable,	 ");
		sb.append("                  staff_evaluation_date evaluation_date,	 ");
		sb.append("                  (   'S'	 ");
		sb.append("                   || staff_state	 ");
		sb.append("                   || checking_in_mgr_state	 ");
		sb.append("                   || mgr_state	 ");
		sb.append("                   || spec_state	 ");
		sb.append("                  ) wpstate,	 ");
		sb.append("                  (  staff_score_team_awareness	 ");
		sb.append("                   + staff_score_job_qualification	 ");
		sb.append("                   + staff_score_job_attitude	 ");
		sb.append("                   + staff_score_work_results	 ");
		sb.append("                   + mgr_score_team_awareness	 ");
		sb.append("                   + mgr_score_job_qualification	 ");
		sb.append("                   + mgr_score_job_attitude	 ");
		sb.append("                   + mgr_score_work_results	 ");
		sb.append("                   + checking_in_score	 ");
		sb.append("                   + spe_score	 ");
		sb.append("                  ) score, MGR_STATE stateWp	 ");
		sb.append("   FROM bk_wp_relation wr LEFT JOIN bk_wp_step ws ON ws.ID = wr.stepid	 ");
		sb.append("     left join bk_wp_staff wm on wr.fstaffid = wm.user_id	 ");
		listParams.add(ucode);
		// Staff reports at step S2, shown once CHECKING_IN_MGR_STATE is '1'. The next state shown
		// is MGR_STATE.
		sb.append(" where wr.stepid = 'S2' and wr.tableid = 'STAFF' and wr.tstaffid = ? and wm.CHECKING_IN_MGR_STATE='1'	 ");
		// 如果树节点有ID的话，查询ID下的信息
		if (nodeId != null) {
			sb.append(" and wm.WP_DATE like ? ");
			listParams.add(nodeId + "%");
		}
		sb.append(" union all	 ");
		sb.append(" SELECT wr.fstaffid, ws.stepid stepname, ws.statecol statecol,	 ");
		sb.append("        (ws.ordid + 1) charat,wp_date wpdate, staff_assessment_coefficient ac,	 ");
		sb.append("                  part_name partname, user_id staffid, user_name staffname,	 ");
		sb.append("                  post_name postname, 'BK_WP_STAFF' fromtable,	 ");
		sb.append("                  staff_evaluation_date evaluation_date,	 ");
		sb.append("                  (   'S'	 ");
		sb.append("                   || staff_state	 ");
		sb.append("                   || checking_in_mgr_state	 ");
		sb.append("                   || mgr_state	 ");
		sb.append("                   || spec_state	 ");
		sb.append("                  ) wpstate,	 ");
		sb.append("                  (  staff_score_team_awareness	 ");
		sb.append("                   + staff_score_job_qualification	 ");
		sb.append("                   + staff_score_job_attitude	 ");
		sb.append("                   + staff_score_work_results	 ");
		sb.append("                   + mgr_score_team_awareness	 ");
		sb.append("                   + mgr_score_job_qualification	 ");
		sb.append("                   + mgr_score_job_attitude	 ");
		sb.append("                   + mgr_score_work_results	 ");
		sb.append("                   + checking_in_score	 ");
		sb.append("                   + spe_score	 ");
		sb.append("                  ) score, SPEC_STATE stateWp	 ");
		sb.append("   FROM bk_wp_relation wr LEFT JOIN bk_wp_step ws ON ws.ID = wr.stepid	 ");
		sb.append("     left join bk_wp_staff wm on wr.fstaffid = wm.user_id	 ");
		listParams.add(ucode);
		// Staff reports at step S3 (the staff side of SPEC), shown once MGR_STATE is '1'. The next
		// state shown is SPEC_STATE.
		sb.append(" where wr.stepid = 'S3' and wr.tableid = 'STAFF' and wr.tstaffid = ? and wm.MGR_STATE='1'	 ");
		// 如果树节点有ID的话，查询ID下的信息
		if (nodeId != null) {
			sb.append(" and wm.WP_DATE like ? ");
			listParams.add(nodeId + "%");
		}
		sb.append(" ) WP ");
		
		// orderBy throws IllegalArgumentException when sort is missing or not a plain column name,
		// so every call to this list must send a sort column. The alias WP lets it refer to the
		// union's output names.
		sb.append(" ORDER BY ").append(orderBy(sort, dir)).append(" ");
		
		// 对上述SQL进行分页查询处理
		String listSql = getRangeSql(sb.toString(), pageNumber, pageSize);
		WorkProgressDao dao = new WorkProgressDao();
		List list = dao.getJdbcTemplate().queryForList(listSql, listParams.toArray());
		
		StringBuffer sizesql = new StringBuffer();
		// The count wraps the same ordered, unpaged SQL with the same parameters, so it gives the
		// grid total across all pages.
		sizesql.append(" SELECT COUNT(*) FROM (").append(sb).append(" )X "); 
		int size = dao.getJdbcTemplate().queryForInt(sizesql.toString(), listParams.toArray());
		
		PrintWriter out = response.getWriter();
		// totalPorperty is the key the client reads. The count is sent quoted as a string, and the
		// rows are sent as PageUtil's JSON text.
		out.print("{'totalPorperty':'");
		out.print(size);
		out.print("', 'data':");
		out.print(PageUtil.printJsonString(list));
		out.print("}");
		out.flush();
		
		return null;
	}
	
	/**
	 * 按人员类别（defPersontt）查询员工和经理的工作汇报及绩效奖金信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryWp(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		String nodeId = request.getParameter("nodeId");// 树节点的ID
		// defPersontt is compared with rs_a01.a0186 in both branches and is bound once per branch.
		String defPersontt = request.getParameter("defPersontt");
		System.out.println("=================================="+defPersontt);
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");
		String dir = request.getParameter("dir");
		String sort = request.getParameter("sort");
		if (dir != null && !"".equals(dir)) {
			dir = URLDecoder.decode(dir,"UTF-8"); 
		}
		if (sort != null && !"".equals(sort)) {
			sort = URLDecoder.decode(sort,"UTF-8"); 
		}
		
		// As in otherWp, start and limit must be present and numeric.
		int pageNumber = Integer.parseInt(start);
		int pageSize = Integer.parseInt(limit);
		UserSession user = UserSession.getUserSession(request);
		user.getUcode();
		
		List listParams = new ArrayList();
		StringBuffer sb = new StringBuffer();
		
		// Unions staff and manager reports for people whose rs_a01 row matches defPersontt.
		// ZB_KHXS is the BK_WP_CC coefficient for the person's A0167 code whose min–max band
		// contains the stored score. ZB_JIXIAOJIANGJIN is that coefficient times bk_wp_bc.cval
		// times ajs0502, rounded to 2 places; for example, 1.05 × 2 × 1000 gives 2100.
		sb.append(" SELECT * FROM ( ");
		// 员工得分汇总
		sb.append(" SELECT WP_DATE WPDATE, STAFF_ASSESSMENT_COEFFICIENT AC,(select ASSESSMENTCOEFFICIENT from BK_WP_CC where code=tt.A0167 and t.staff_scroe between minscore and maxscore)ZB_KHXS,substr(t.wp_date,1,4) ND,substr(t.wp_date,5,6) YD, PART_NAME PARTNAME, USER_ID STAFFID, USER_NAME  STAFFNAME, POST_NAME POSTNAME, 'BK_WP_STAFF' FROMTABLE, STAFF_EVALUATION_DATE EVALUATION_DATE,(select name from dic_rs_zwzc WHERE  code = tt.a0167) ZWJIBIE,ajs.ajs0502 JXJJJS ,round((select ASSESSMENTCOEFFICIENT from BK_WP_CC where code=tt.A0167 and t.staff_scroe between minscore and maxscore)*(select cval from bk_wp_bc where code = tt.a0167)*ajs.ajs0502,2) ZB_JIXIAOJIANGJIN,");
		sb.append(stateStaff).append(", ").append(scoreStaff).append(" SCORE FROM BK_WP_STAFF t ");
		sb.append(" left join  rs_a01 tt on t.user_id = tt.id	 ");
		sb.append(" left join rs_ajs05 ajs on ajs.sid=t.user_id and substr(t.wp_date,1,4)=ajs.ajs0507 and substr(t.wp_date,5,6)=ajs.ajs0508 WHERE 1 = 1 ");
		// This equality in WHERE drops report rows with no matching rs_a01 row, even though the
		// join is a left join, because a null a0186 never equals the parameter.
		sb.append("and tt.a0186 = ? ");
		listParams.add(defPersontt);
		// 如果树节点有ID的话，查询ID下的信息
		if (nodeId != null) {
			sb.append(" and WP_DATE like ? ");
			listParams.add(nodeId + "%");
		}
		// 经理得分汇总
		sb.append(" UNION ALL ");
		// The manager branch uses mgr_scroe for the band lookup and a fixed post name, where the
		// staff branch uses staff_scroe and POST_NAME.
		sb.append(" SELECT WP_DATE WPDATE, MGR_ASSESSMENT_COEFFICIENT AC,(select ASSESSMENTCOEFFICIENT from BK_WP_CC where code=tt.A0167 and t.mgr_scroe between minscore and maxscore)ZB_KHXS,substr(t.wp_date,1,4) ND,substr(t.wp_date,5,6) YD, PART_NAME PARTNAME, USER_ID STAFFID, USER_NAME  STAFFNAME, '事业（务）部经理' POSTNAME, 'BK_WP_MGR' FROMTABLE, MGR_EVALUATION_DATE EVALUATION_DATE ,(select name from dic_rs_zwzc WHERE  code = tt.a0167) ZWJIBIE,ajs.ajs0502 JXJJJS ,round((select ASSESSMENTCOEFFICIENT from BK_WP_CC where code=tt.A0167 and t.mgr_scroe between minscore and maxscore)*(select cval from bk_wp_bc where code = tt.a0167)*ajs.ajs0502,2) ZB_JIXIAOJIANGJIN,");
		sb.append(stateMgr).append(", ").append(scoreMgr).append(" SCORE  FROM BK_WP_MGR t ");
		sb.append(" left join  rs_a01 tt on t.user_id = tt.id	 ");
		sb.append(" left join rs_ajs05 ajs on ajs.sid=t.user_id and substr(t.wp_date,1,4)=ajs.ajs0507 and substr(t.wp_date,5,6)=ajs.ajs0508 WHERE 1 = 1 ");
		sb.append("and tt.a0186 = ? ");
		listParams.add(defPersontt);
		// 如果树节点有ID的话，查询ID下的信息
		if (nodeId != null) {
			sb.append(" and WP_DATE like ? ");
			listParams.add(nodeId + "%");
		}
		// The outer SELECT named WP makes the union's aliases, such as WPDATE or SCORE, available
		// to ORDER BY.
		sb.append(" ) WP ORDER BY ").append(orderBy(sort, dir)).append(" ");
		
		// 对上述SQL进行分页查询处理
		String listSql = getRangeSql(sb.toString(), pageNumber, pageSize);
		WorkProgressDao dao = new WorkProgressDao();
		List list = dao.getJdbcTemplate().queryForList(listSql, listParams.toArray());
		
		StringBuffer sizesql = new StringBuffer();
		sizesql.append(" SELECT COUNT(*) FROM (").append(sb).append(" )X "); 
		int size = dao.getJdbcTemplate().queryForInt(sizesql.toString(), listParams.toArray());
		
		PrintWriter out = response.getWriter();
		out.print("{'totalPorperty':'");
		out.print(size);
		out.print("', 'data':");
		out.print(PageUtil.printJsonString(list));
		out.print("}");
		out.flush();
		
		return null;
	}
	
	/**
	 * 登录用户已填过的工作汇报表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward myWp(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		String nodeId = request.getParameter("nodeId");// 树节点的ID
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");
		String dir = request.getParameter("dir");
		String sort = request.getParameter("sort");
		if (dir != null && !"".equals(dir)) {
			dir = URLDecoder.decode(dir,"UTF-8"); 
		}
		if (sort != null && !"".equals(sort)) {
			sort = URLDecoder.decode(sort,"UTF-8"); 
		}
		
		int pageNumber = Integer.parseInt(start);
		int pageSize = Integer.parseInt(limit);
		UserSession user = UserSession.getUserSession(request);
		String ucode = user.getUcode();
		
		List listParams = new ArrayList();
		StringBuffer sb = new StringBuffer();
		
		//员工得分的汇总
		sb.append(" SELECT WP_DATE WPDATE, STAFF_ASSESSMENT_COEFFICIENT AC, PART_NAME PARTNAME, USER_ID STAFFID, USER_NAME  STAFFNAME, POST_NAME POSTNAME, 'BK_WP_STAFF' FROMTABLE, STAFF_EVALUATION_DATE EVALUATION_DATE, STAFF_STATE STATE, 'STAFF_STATE' STATECOL, 'staff' STEPNAME,");
		sb.append(stateStaff).append(", ").append(scoreStaff).append(" SCORE FROM BK_WP_STAFF WHERE USER_ID = ? ");
		listParams.add(ucode);
		// 如果树节点有ID的话，查询ID下的信息
		if (nodeId != null) {
			sb.append(" and WP_DATE like ? ");
			// Each branch binds ucode and then its optional date prefix, matching the placeholder
			// order.
			listParams.add(nodeId + "%");
		}
		// 经理得分的汇总
		sb.append(" UNION ALL ");
		sb.append(" SELECT WP_DATE WPDATE, MGR_ASSESSMENT_COEFFICIENT AC, PART_NAME PARTNAME, USER_ID STAFFID, USER_NAME  STAFFNAME, '事业（务）部经理' POSTNAME, 'BK_WP_MGR' FROMTABLE, MGR_EVALUATION_DATE EVALUATION_DATE, MGR_STATE STATE, 'MGR_STATE' STATECOL, 'mgr' STEPNAME,");
		sb.append(stateMgr).append(", ").append(scoreMgr).append(" SCORE FROM BK_WP_MGR WHERE USER_ID = ? ");
		listParams.add(ucode);
		// 如果树节点有ID的话，查询ID下的信息
		if (nodeId != null) {
			sb.append(" and WP_DATE like ? ");
			listParams.add(nodeId + "%");
		}
		// There is no wrapping SELECT here, so ORDER BY applies to the whole UNION ALL, and sort
		// must be one of the output aliases such as WPDATE or SCORE.
		sb.append(" ORDER BY ").append(orderBy(sort, dir)).append(" ");
		
		// 对上述SQL进行分页查询处理
		String listSql = getRangeSql(sb.toString(), pageNumber, pageSize);
		WorkProgressDao dao = new WorkProgressDao();
		List list = dao.getJdbcTemplate().queryForList(listSql, listParams.toArray());
		
		StringBuffer sizesql = new StringBuffer();
		sizesql.append(" SELECT COUNT(*) FROM (").append(sb).append(" )X "); 
		// The count wraps the ordered union so it gives the total number of own reports for the
		// grid.
		int size = dao.getJdbcTemplate().queryForInt(sizesql.toString(), listParams.toArray());
		
		PrintWriter out = response.getWriter();
		out.print("{'totalPorperty':'");
		out.print(size);
		out.print("', 'data':");
		out.print(PageUtil.printJsonString(list));
		out.print("}");
		out.flush();
		
		return null;
	}
	
	/**
	 * 加载工作汇报信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		String wptable = request.getParameter("opentable");
		
		// Unlike saveWp, this check is case-sensitive, so only the exact upper-case table names
		// are served.
		if (!"BK_WP_STAFF".equals(wptable) && !"BK_WP_MGR".equals(wptable)) {
			return null;
		}
		
		PrintWriter printWriter = response.getWriter();
		WorkProgressDao dao = new WorkProgressDao();
		// 以下为了封装默认信息，在某些情况下查询的数据可以直接放进这个MAP中
		// 比如要查询或要传递的信息只包含这些信息的话
		
		UserSession user = UserSession.getUserSession(request);
		
		// 用户登陆帐号
		String uCode = user.getUcode();
		// 姓名
		String uName = user.getUname();
		// 此MAP封装了默认信息，包括时间，用户帐号，姓名等
		Map<String, String> myInfo = new HashMap<String, String>();
		// 获取系统时间年月日并封装到MAP中
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf.format(date);
		String[] todayArray = today.split("-");
		myInfo.put("WP_DATE_YEAR", todayArray[0]);
		myInfo.put("WP_DATE_MONTH", todayArray[1]);
		myInfo.put("WP_DATE", todayArray[0] + todayArray[1]);
		myInfo.put("WP_DATE_DAY", todayArray[2]);
		// 先根据日期和当前用户确定记录是否已经存在
		if (dao.queryWp(wptable, myInfo.get("WP_DATE"), uCode) >= 1) {
			printWriter.print(PageUtil.printJsonString(dao.getData(wptable, myInfo.get("WP_DATE"), uCode)));
		} else {
			myInfo.put("USER_ID", uCode);
			myInfo.put("USER_NAME", uName);
			
			String partId = dao.getPartId(uCode);
			
			// 设置当前用户的部门以及所在部门名称
			myInfo.put("PART_ID",   partId);
			myInfo.put("PART_NAME", dao.getPartName(partId));
			myInfo.put("POST_NAME", dao.getPostName(uCode));
			
			JSONArray array = JSONArray.fromObject(myInfo);
			printWriter.print(array.toString());
		}
		printWriter.flush();
		printWriter.close();
		
		return null;
	}
	
	/**
	 * 加载数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadData(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		WorkProgressDao dao = new WorkProgressDao();
		String wpdate = request.getParameter("wpdate");
		String wpucode = request.getParameter("wpucode");
		String wptable = request.getParameter("wptable");
		
		// wptable is passed on to the DAO, so it is limited to the two exact table names.
		if (!"BK_WP_STAFF".equals(wptable) && !"BK_WP_MGR".equals(wptable)) {
			return null;
		}
		
		// Reads a report by any date and account the client passes. If the DAO returns null, no
		// reply is written at all.
		List list = dao.getData(wptable, wpdate, wpucode);
		
		if (list != null) {
			PrintWriter printWriter = response.getWriter();
			printWriter.print(PageUtil.printJsonString(list));
			printWriter.flush();
			printWriter.close();
		}
		
		return null;
	}
	
	/**
	 * 范围查询，主要用于可以实现前后台交互时实现分页
	 * @param sql
	 * @param start 开始位置
	 * @param limit 记录数
	 * @return 实现分页之后的SQL语句
	 */
	String getRangeSql(String sql, int start, int limit) {
		// On Oracle, the inner ROWNUM keeps rows up to start+limit and the outer filter drops the
		// first start rows. For example, start 40 and limit 20 return rows 41 to 60. On MySQL,
		// LIMIT start,limit has the same effect. Any other database gets the SQL back unpaged.
		if (JGlobals.isOracle()) {
			sql = new StringBuilder("SELECT * FROM (SELECT ROW_.*, ROWNUM ROWNUM_ FROM (")
					.append(sql).append(") ROW_ WHERE ROWNUM <= ").append(start + limit)
					.append(") WHERE ROWNUM_ > ").append(start)
					.toString();
		} else if (JGlobals.isMysql()) {
			sql = new StringBuilder("SELECT * FROM (")
					.append(sql).append(") T LIMIT ").append(start).append(",").append(limit)
					.toString();
		}
		
		return sql;
	}
	
	/**
	 * 排序子句：排序字段须为列名，排序方向为ASC或DESC
	 * @param sort 排序字段
	 * @param dir 排序方向
	 * @return 排序字段及方向
	 */
	private String orderBy(String sort, String dir) {
		String column = sort != null ? sort.trim() : "";
		// Only identifier-like text passes: a letter or underscore first, then letters, digits, _,
		// $, # or dots. So "WP.WPDATE" is accepted and "WPDATE DESC" is rejected. The checked text
		// is appended to SQL directly, so this pattern is what limits the ORDER BY.
		if (!column.matches("[A-Za-z_][A-Za-z0-9_$#.]*")) {
			throw new IllegalArgumentException("sort: " + sort);
		}
		// Any direction other than DESC, including a missing one, becomes ASC.
		String direction = (dir != null && "DESC".equalsIgnoreCase(dir.trim())) ? "DESC" : "ASC";
		return column + " " + direction;
	}
	
	/**
	 * 当前用户是否为该工作汇报的本人或其审批人
	 */
	private boolean canEdit(WorkProgressDao dao, String ucode, String staffId) {
		// The owner always passes. Anyone else passes if at least one relation row has staffId as
		// FSTAFFID and ucode as TSTAFFID, at any step.
		if (ucode != null && ucode.equals(staffId)) {
			return true;
		}
		return dao.getJdbcTemplate().queryForInt("SELECT COUNT(*) FROM BK_WP_RELATION WHERE FSTAFFID = ? AND TSTAFFID = ?", new Object[] { staffId, ucode }) > 0;
	}
	
	/**
	 * 提交表
	 * 主要改变表在数据库中的某个状态，因为每人每个表都有多个状态，
	 * 	需要把该状态根据前台字段名传过来的字段名进行Update操作
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward submitTable(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		String STAFFID = request.getParameter("STAFFID");
		String WPDATE = request.getParameter("WPDATE");
		String TABLEID = request.getParameter("FROMTABLE");
		String COLNAME = request.getParameter("COLNAME");
		
		System.out.println("--------------------");
		
		// All four parameters are required. FROMTABLE names the table, and COLNAME the state
		// column to mark.
		if (STAFFID == null || WPDATE == null || TABLEID == null || COLNAME == null) {
			return null;
		}
		
		WorkProgressDao dao = new WorkProgressDao();
		
		// The same owner-or-approver rule as saveWp is applied to the session user before anything
		// changes.
		if (!canEdit(dao, UserSession.getUserSession(request).getUcode(), STAFFID)) {
			return null;
		}
		
		// 若成功就设为TRUE
		boolean b = dao.submitTable(TABLEID, STAFFID, WPDATE, COLNAME);
		
		// 提交后更新得分及绩效系数
		if ("BK_WP_MGR".equalsIgnoreCase(TABLEID)) {
			dao.updateScoreMgr(scoreMgr, new Object[] { WPDATE, STAFFID });// 更新得分
			
			// Same chain as in saveWp: the stored total is read back, the coefficient band is
			// looked up, and the first AC found is written.
			String ac = getFirstAc(dao.getAc(dao.getScore(scoreMgr, "BK_WP_MGR", new Object[] { WPDATE, STAFFID })));// 得到绩效系数
			if (ac != null) {
				dao.updateAcMgr(ac, WPDATE, STAFFID);// 更新绩效
			}
		}
		else if ("BK_WP_STAFF".equalsIgnoreCase(TABLEID)) {
			dao.updateScoreStaff(scoreStaff, new Object[] { WPDATE, STAFFID });// 更新得分
			
			String ac = getFirstAc(dao.getAc(dao.getScore(scoreStaff, "BK_WP_STAFF", new Object[] { WPDATE, STAFFID })));// 得到绩效系数
			if (ac != null) {
				dao.updateAcStaff(ac, WPDATE, STAFFID);// 更新绩效
			}
		}
		
		PrintWriter printWriter = response.getWriter();// 输出结果标志
		printWriter.print("{success:" + b + "}");// 输出结果
		printWriter.flush();// 刷新缓冲
		printWriter.close();
		return null;
	}
	
	/**
	 * 用于为各层领导及专员分配下属的SQL语句
	 * 	即查询得到一个直系管理树
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getPerson(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		String NID = request.getParameter("NID");// 单位ID
		String MID = request.getParameter("MID");// 部门ID
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");
		String dir = request.getParameter("dir");
		String sort = request.getParameter("sort");
		
		if (dir != null && !"".equals(dir)) {
			dir = URLDecoder.decode(dir,"UTF-8"); 
		}
		if (sort != null && !"".equals(sort)) {
			sort = URLDecoder.decode(sort,"UTF-8"); 
		}
		
		// Unlike the other lists, paging falls back to offset 0 and 20 rows when start or limit is
		// missing.
		int pageNumber = (start  != null ? Integer.parseInt(start)  : 0);
		int pageSize   = (limit != null ? Integer.parseInt(limit) : 20);
		
		WorkProgressDao dao = new WorkProgressDao();
		UserSession user = UserSession.getUserSession(request);
		user.getUcode();
		
		List listParams = new ArrayList();
		StringBuffer sb = new StringBuffer();
		// The sex column name comes from BaseMap.sex and is aliased A0104, so the client sees a
		// fixed column name.
		sb.append(" SELECT RS_A01.ID ID, RS_A01.A0101 A0101, RS_A01.").append(BaseMap.sex).append(" A0104, ");
		sb.append("  (SELECT T.NAME FROM RS_UNMK T WHERE T.ID = RS_A01.NID) DWMC, ");
		sb.append("  (SELECT T.NAME FROM RS_UNMK T WHERE T.ID = RS_A01.MID) BMMC, A0188");
		
		// 利用子查询的方式获得人员的单位领导、部门经理、部门专员、考勤人员信息
		sb.append(", (SELECT (SELECT uname FROM bk_up_u WHERE ucode = tstaffid) FROM bk_wp_relation WHERE fstaffid = ID AND stepid = 'M1') BOSS ");
		// SPEC covers both the staff step S3 and the manager step M2, which setRelation stores for
		// a SPEC assignment.
		sb.append(", (SELECT (SELECT uname FROM bk_up_u WHERE ucode = tstaffid) FROM bk_wp_relation WHERE fstaffid = ID AND (stepid = 'S3' or stepid = 'M2')) SPEC ");
		sb.append(", (SELECT (SELECT uname FROM bk_up_u WHERE ucode = tstaffid) FROM bk_wp_relation WHERE fstaffid = ID AND stepid = 'S1') ATTE ");
		sb.append(", (SELECT (SELECT uname FROM bk_up_u WHERE ucode = tstaffid) FROM bk_wp_relation WHERE fstaffid = ID AND stepid = 'S2') MGR ");
		sb.append(" ,TABLEID, TABLENAME ");
		// A non-blank NID filters by unit prefix; otherwise MID is the prefix. A missing MID binds
		// the text "null%".
		if (NID != null && !"".equals(NID.trim())) {
			sb.append(" FROM RS_A01 LEFT JOIN (SELECT BWU.USERID, BWU.TABLEID, BWT.TABLENAME FROM BK_WP_USERTABLE BWU LEFT JOIN BK_WP_TABLE BWT ON BWU.TABLEID=BWT.ID) BW ON ID=USERID WHERE RS_A01.NID LIKE ? ");
			listParams.add(NID + "%");
		} else {
			sb.append(" FROM RS_A01 LEFT JOIN (SELECT BWU.USERID, BWU.TABLEID, BWT.TABLENAME FROM BK_WP_USERTABLE BWU LEFT JOIN BK_WP_TABLE BWT ON BWU.TABLEID=BWT.ID) BW ON ID=USERID WHERE RS_A01.MID LIKE ? ");
			listParams.add(MID + "%");
		}
		
		// 若有排序字段名，则根据该字段的数据进行排序，若没有则默认以NID、MID、AORDER排序
		if (sort != null) {
			sb.append(" ORDER BY ").append(orderBy(sort, dir)).append(" ");
		} else {
			sb.append(" ORDER BY NID, MID, AORDER");
		}
		
		// 对上述SQL进行分页查询处理
		String listSql = getRangeSql(sb.toString(), pageNumber, pageSize);
		List list = dao.getJdbcTemplate().queryForList(listSql, listParams.toArray());
		
		StringBuffer sizesql = new StringBuffer();
		sizesql.append(" SELECT COUNT(*) FROM (").append(sb).append(" )X "); 
		int size = dao.getJdbcTemplate().queryForInt(sizesql.toString(), listParams.toArray());
		
		PrintWriter out = response.getWriter();
		out.print("{'totalPorperty':'");
		out.print(size);
		out.print("', 'data':");
		out.print(PageUtil.printJsonString(list));
		out.print("}");
		out.flush();
		
		return null;
	}
	
	/**
	 * 取结果中第一条记录的AC（绩效系数）
	 * @param list
	 * @return
	 */
	public String getFirstAc(List list) {
		// Returns the first row's AC as text, or null for an empty list. A null list, or a row
		// whose AC is null, throws NullPointerException.
		Iterator it = list.iterator();
		if (it.hasNext()) {
			return ((Map) it.next()).get("AC").toString();
		}
		return null;
	}
	
	/**
	 * Rebuilds one month of RS_A90 rows for people under the session user's root unit whose C0101
	 * is null or not '2'. It converts their work report score into a level (A9004) and a
	 * coefficient (A9005).
	 */
	public ActionForward synDataA(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		String ym = request.getParameter("ym");// 年月
		
		boolean success = false;
		
		// ym must be exactly six characters, read as yyyyMM by TO_CHAR and TO_DATE. Any other
		// length skips both statements and replies success:false.
		if (ym != null && 6 == ym.length()) {
			WorkProgressDao dao = new WorkProgressDao();
			
			UserSession user = UserSession.getUserSession(request);
			// The root unit id is used as a prefix, so units below it are included.
			String NID = user.getRootunitid() + "%";// 单位ID
			
			// 清除RS_A90中相同年月、相同单位的数据
			StringBuffer delete = new StringBuffer("DELETE FROM RS_A90 WHERE TO_CHAR (A9001, 'yyyyMM') = ? ")
				.append(" AND SID IN (SELECT R.ID FROM RS_A01 R WHERE R.NID LIKE ? AND (R.C0101 IS NULL OR R.C0101<>'2'))");
			
			int d = dao.getJdbcTemplate().update(delete.toString(), new Object[] { ym, NID });
			System.out.println("删除了：" + d + "条（公司员工的）数据");
			System.out.println(delete + "\n" + ym + "<>" + NID);
			
			// 将工作汇报得分换算为等级和系数，存入RS_A90中
			StringBuffer sb = new StringBuffer();
			
			sb.append(" Insert into RS_A90 (ID, A9001, A9002, A9003, A9004, A9005, A9006, A9007, A9008, SID, SYS001, SYS002) ");
			sb.append(" ( ");
			sb.append(" select uuid id, d A9001, null A9002, score A9003, ");
			sb.append(" (case ");
			// Score bands, for example: 85 falls in [81,91) and gets level 良好 and coefficient 1,
			// while 101 or more gets AAA and 1.1. A null score matches no band, so it gets an
			// empty level and coefficient 0.
			sb.append(" when score >= 101 then 'AAA' ");
			sb.append(" when score >=91 and score < 101 then '优秀' ");
			sb.append(" when score >=81 and score < 91 then '良好' ");
			sb.append(" when score >=75 and score < 81 then '较好' ");
			sb.append(" when score >=70 and score < 75 then '合格' ");
			sb.append(" when score >=65 and score < 70 then '略差' ");
			sb.append(" when score >=60 and score < 65 then '较差' ");
			sb.append(" when score >=40 and score < 60 then '太差' ");
			sb.append(" when score < 40 then '极差' ");
			sb.append(" else '' end ");
			sb.append(" ) A9004, ");
			sb.append(" (case ");
			sb.append(" when score >= 101 then 1.1 ");
			sb.append(" when score >=91 and score < 101 then 1.05 ");
			sb.append(" when score >=81 and score < 91 then 1 ");
			sb.append(" when score >=75 and score < 81 then 0.85 ");
			sb.append(" when score >=70 and score < 75 then 0.65 ");
			sb.append(" when score >=65 and score < 70 then 0.5 ");
			sb.append(" when score >=60 and score < 65 then 0.4 ");
			sb.append(" when score >=40 and score < 60 then 0.2 ");
			sb.append(" else 0 end ");
			sb.append(" ) A9005, ");
			sb.append(" null A9006,null A9007,null A9008, id SID, null SYS001, null SYS002 ");
			sb.append(" from  ");
			sb.append(" ( ");
			// One row per person. The score is the sum for that month from the table named in
			// BK_WP_USERTABLE, and 0 when there is no table entry. It is null when that table has
			// no row for the month, or when any added column is null.
			sb.append(" select sys_guid() uuid, TO_DATE(?, 'YYYYMM') d, ");
			sb.append(" (case ut.tableid when 'MGR' then ");
			sb.append(" (select sum(MGR_SCORE_TEAM_AWARENESS+MGR_SCORE_JOB_QUALIFICATION+MGR_SCORE_JOB_ATTITUDE+MGR_SCORE_WORK_RESULTS+LEAD_SCORE_TEAM_AWARENESS+LEAD_SCORE_JOB_QUALIFICATION+LEAD_SCORE_JOB_ATTITUDE+LEAD_SCORE_WORK_RESULTS+SPE_SCORE+MGR_SCROE) ");
			sb.append("  from BK_WP_MGR mgr where mgr.user_id = r.id and mgr.WP_DATE = ? ");
			sb.append(" ) ");
			sb.append(" when 'STAFF' then ");
			sb.append(" (select sum(STAFF_SCORE_TEAM_AWARENESS+STAFF_SCORE_JOB_QUALIFICATION+STAFF_SCORE_JOB_ATTITUDE+STAFF_SCORE_WORK_RESULTS+MGR_SCORE_TEAM_AWARENESS+MGR_SCORE_JOB_QUALIFICATION+MGR_SCORE_JOB_ATTITUDE+MGR_SCORE_WORK_RESULTS+CHECKING_IN_SCORE+SPE_SCORE) ");
			sb.append("  from BK_WP_STAFF st where st.user_id = r.id and st.WP_DATE = ? ");
			sb.append(" ) ");
			sb.append(" else 0 end) score, nvl(r.mid,r.nid), r.a0115, r.id, ut.tableid ");
			sb.append(" from rs_a01 r left join BK_WP_USERTABLE ut on r.id = ut.userid ");
			sb.append(" where r.nid LIKE ? and (r.c0101 is null or r.c0101<>'2') ");
			sb.append(")t ");
			sb.append(" ) ");
			
			// The parameters follow the placeholder order: the A9001 date, the MGR month, the
			// STAFF month, then the unit prefix.
			int i = dao.getJdbcTemplate().update(sb.toString(), new Object[] { ym, ym, ym, NID });
			System.out.println("添加了：" + i + "条（公司员工）数据");
			System.out.println(delete + "\n" + ym + "<>" + NID);
			// success becomes true only when both statements return. An exception from either one
			// propagates out of the action with no reply written.
			success = true;
		}
		
		PrintWriter printWriter = response.getWriter();
		printWriter.print("{success:" + success + "}");
		printWriter.flush();
		printWriter.close();
		return null;
	}
	
	/**
	 * The same monthly rebuild of RS_A90 for the complementary set of people, those whose C0101 is
	 * '2'. It also stores a band coefficient from BK_WP_CC and a bonus amount.
	 */
	public ActionForward synDataB(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		String ym = request.getParameter("ym");// 年月
		
		boolean success = false;
		
		if (ym != null && 6 == ym.length()) {
			WorkProgressDao dao = new WorkProgressDao();
			
			UserSession user = UserSession.getUserSession(request);
			String NID = user.getRootunitid() + "%";// 单位ID
			
			// 清除RS_A90中相同年月、相同单位的数据
			StringBuffer delete = new StringBuffer("DELETE FROM RS_A90 WHERE TO_CHAR (A9001, 'yyyyMM') = ? ")
				.append(" AND SID IN (SELECT R.ID FROM RS_A01 R WHERE R.NID LIKE ? AND R.C0101='2')");
			
			int d = dao.getJdbcTemplate().update(delete.toString(), new Object[] { ym, NID });
			System.out.println("删除了：" + d + "条（在编员工）数据");
			System.out.println(delete + "\n" + ym + "<>" + NID);
			
			// 将工作汇报得分换算为等级、系数和奖金，存入RS_A90中
			StringBuffer sb = new StringBuffer();
			
			sb.append(" Insert into RS_A90 (ID, A9001, A9002, A9003, A9004, A9005, A9006, A9007, A9008, SID, SYS001, SYS002) ");
			sb.append(" select iD, A9001, A9002, A9003, A9004, A9005, A9006, ");
			// A9007 is the base (A9006) times cval (A9002) times the coefficient (A9005), with
			// each null counted as 0. For example, 1000 × 1.5 × 1.05 gives 1575.
			sb.append(" nvl(A9006,0)*nvl(A9002,0)*nvl(A9005,0) A9007, A9008, SID, SYS001, SYS002 from ");
			sb.append(" ( ");
			sb.append(" select uuid id, d A9001, A9002, score A9003, ");
			sb.append(" (case ");
			sb.append(" when score >= 101 then 'AAA' ");
			// Levels use the same bands as synDataA, but here the coefficient comes from BK_WP_CC
			// instead of fixed values.
			sb.append(" when score >=91 and score < 101 then '优秀' ");
			sb.append(" when score >=81 and score < 91 then '良好' ");
			sb.append(" when score >=75 and score < 81 then '较好' ");
			sb.append(" when score >=70 and score < 75 then '合格' ");
			sb.append(" when score >=65 and score < 70 then '略差' ");
			sb.append(" when score >=60 and score < 65 then '较差' ");
			sb.append(" when score >=40 and score < 60 then '太差' ");
			sb.append(" when score < 40 then '极差' ");
			sb.append(" else '' end ");
			sb.append(" ) A9004, ");
			// Coefficient from the BK_WP_CC row for the person's A0167 code whose min–max band
			// contains the score. If no band matches, the value is null, and A9007 becomes 0.
			sb.append(" (select ASSESSMENTCOEFFICIENT from BK_WP_CC where code=A0167 and score between minscore and maxscore) A9005, ");
			sb.append(" A9006, ");
			sb.append(" null A9008, id SID, null SYS001, null SYS002 ");
			sb.append(" from  ");
			sb.append(" ( ");
			sb.append(" select sys_guid() uuid, TO_DATE(?, 'YYYYMM') d, ");
			sb.append(" (select cval from bk_wp_bc where code = A0167) A9002,A0167, ");
			sb.append(" (case ut.tableid when 'MGR' then ");
			// Each column is wrapped in nvl, so a blank score item counts as 0 rather than making
			// the whole total null as in synDataA. A missing month row still gives null.
			sb.append(" (select sum(nvl(MGR_SCORE_TEAM_AWARENESS,0)+nvl(MGR_SCORE_JOB_QUALIFICATION,0)+nvl(MGR_SCORE_JOB_ATTITUDE,0)+nvl(MGR_SCORE_WORK_RESULTS,0)+nvl(LEAD_SCORE_TEAM_AWARENESS,0)+nvl(LEAD_SCORE_JOB_QUALIFICATION,0)+nvl(LEAD_SCORE_JOB_ATTITUDE,0)+nvl(LEAD_SCORE_WORK_RESULTS,0)+nvl(SPE_SCORE,0)+nvl(MGR_SCROE,0)) ");
			sb.append("  from BK_WP_MGR mgr where mgr.user_id = r.id and mgr.WP_DATE = ? ");
			sb.append(" ) ");
			sb.append(" when 'STAFF' then ");
			sb.append(" (select sum(nvl(STAFF_SCORE_TEAM_AWARENESS,0)+nvl(STAFF_SCORE_JOB_QUALIFICATION,0)+nvl(STAFF_SCORE_JOB_ATTITUDE,0)+nvl(STAFF_SCORE_WORK_RESULTS,0)+nvl(MGR_SCORE_TEAM_AWARENESS,0)+nvl(MGR_SCORE_JOB_QUALIFICATION,0)+nvl(MGR_SCORE_JOB_ATTITUDE,0)+nvl(MGR_SCORE_WORK_RESULTS,0)+nvl(CHECKING_IN_SCORE,0)+nvl(SPE_SCORE,0)) ");
			sb.append("  from BK_WP_STAFF st where st.user_id = r.id and st.WP_DATE = ? ");
			sb.append(" ) ");
			sb.append(" else 0 end) score, nvl(r.mid,r.nid), r.a0115, r.id, ut.tableid, ");
			// The base amount is read from the RS_AJS05 row whose year and month columns, joined
			// together, equal ym.
			sb.append(" (select ajs.AJS0502 from RS_AJS05 ajs where ajs.sid = r.id and ajs.AJS0507||ajs.AJS0508=?) A9006 ");
			sb.append(" from rs_a01 r left join BK_WP_USERTABLE ut on r.id = ut.userid ");
			sb.append(" where r.nid LIKE ? and r.C0101='2' ");
			sb.append(" )WWW ");
			sb.append(")t ");
			
			// The parameters follow the placeholder order: the A9001 date, the MGR month, the
			// STAFF month, ym for the RS_AJS05 lookup, then the unit prefix.
			int i = dao.getJdbcTemplate().update(sb.toString(), new Object[] { ym, ym, ym, ym, NID });
			System.out.println("添加了：" + i + "条（在编员工）数据");
			System.out.println(delete + "\n" + ym + "<>" + NID);
			success = true;
		}
		
		PrintWriter printWriter = response.getWriter();
		printWriter.print("{success:" + success + "}");
		printWriter.flush();
		printWriter.close();
		return null;
	}
}
