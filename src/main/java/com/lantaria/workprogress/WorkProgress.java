/*
 * Holds fixed lists of column names for each evaluation view, filled once when the class loads.
 * COLS maps a view key such as "staff-staff" or "mgr-boss" to its list, and DATES maps the same
 * seven keys to one date column name. getStoreFields and getColumns take step rows (maps carrying
 * TABLEID, STEPID and STEPNAME) and emit matching object-literal text, so each step's store field
 * and column share one upper-cased key.
 */
package com.lantaria.workprogress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkProgress {

	/**
	 * These lists are public, mutable statics, and each is filled by the static block that follows
	 * it.
	 */
	public static List<String> STAFF0 = new ArrayList<String>();

	static {
		// 员工-员工 header
		STAFF0.add("PART_ID");
		STAFF0.add("PART_NAME");
		STAFF0.add("USER_NAME");
		STAFF0.add("POST_NAME");
		STAFF0.add("STAFF_EVALUATION");
		STAFF0.add("STAFF_SCORE_TEAM_AWARENESS");
		STAFF0.add("STAFF_SCORE_JOB_QUALIFICATION");
		STAFF0.add("STAFF_SCORE_JOB_ATTITUDE");
		STAFF0.add("STAFF_SCORE_WORK_RESULTS");
		STAFF0.add("STAFF_STATE");
	}

	public static List<String> STAFF1 = new ArrayList<String>();

	static {
		// 员工-(直接上级)经理 header
		STAFF1.add("MGR_EVALUATION");
		STAFF1.add("MGR_SIGN");
		STAFF1.add("MGR_SCORE_TEAM_AWARENESS");
		STAFF1.add("MGR_SCORE_JOB_QUALIFICATION");
		STAFF1.add("MGR_SCORE_JOB_ATTITUDE");
		STAFF1.add("MGR_SCORE_WORK_RESULTS");
		STAFF1.add("MGR_STATE");
	}

	public static List<String> STAFF2 = new ArrayList<String>();

	static {
		// 员工-考勤 header
		STAFF2.add("CHECKING_IN");
		STAFF2.add("CHECKING_IN_SCORE");
		STAFF2.add("CHECKING_IN_EVALUATION");
		STAFF2.add("CHECKING_IN_SIGN");
		STAFF2.add("CHECKING_IN_MGR_STATE");
		STAFF2.add("CHECKING_IN_STATE");
	}

	public static List<String> STAFF3 = new ArrayList<String>();

	static {
		// 员工-特殊绩效 header
		STAFF3.add("SPE_DESC");
		STAFF3.add("SPE_MGR_SIGN");
		STAFF3.add("SPE_SCORE");
	}

	public static List<String> MGR0 = new ArrayList<String>();

	static {
		// 直接上级经理-直接上级经理
		MGR0.add("PART_ID");
		MGR0.add("PART_NAME");
		MGR0.add("USER_NAME");
		MGR0.add("MGR_EVALUATION");
		MGR0.add("MGR_SCORE_TEAM_AWARENESS");
		MGR0.add("MGR_SCORE_JOB_QUALIFICATION");
		MGR0.add("MGR_SCORE_JOB_ATTITUDE");
		MGR0.add("MGR_SCORE_WORK_RESULTS");
		MGR0.add("MGR_STATE");
	}

	public static List<String> MGR1 = new ArrayList<String>();

	static {
		// 直接上级经理-上级领导
		MGR1.add("LEAD_EVALUATION");
		MGR1.add("LEAD_SIGN");
		MGR1.add("LEAD_SCORE_TEAM_AWARENESS");
		MGR1.add("LEAD_SCORE_JOB_QUALIFICATION");
		MGR1.add("LEAD_SCORE_JOB_ATTITUDE");
		MGR1.add("LEAD_SCORE_WORK_RESULTS");
		MGR1.add("LEAD_STATE");
	}
	
	public static List<String> MGR2 = new ArrayList<String>();

	static {
		// 直接上级经理-下级员工特殊绩效
		MGR2.add("SPE_DESC");
		MGR2.add("SPE_LEAD_SIGN");
		MGR2.add("SPE_SCORE");
	}

	/**
	 * Static initializers run in textual order, so every list is already built when this map is
	 * filled. The map holds the list objects themselves, so any later change to a list is also
	 * seen through COLS.
	 */
	public static Map<String, List<String>> COLS = new HashMap<String, List<String>>();

	static {
		COLS.put("staff-staff", STAFF0);
		COLS.put("staff-pmgr", STAFF1);
		COLS.put("staff-atte", STAFF2);
		COLS.put("staff-spec", STAFF3);
		COLS.put("mgr-mgr", MGR0);
		COLS.put("mgr-boss", MGR1);
		COLS.put("mgr-spec", MGR2);
	}

	/**
	 * Uses the same keys as COLS. Each value is a single column name, not a list.
	 */
	public static Map<String, String> DATES = new HashMap<String, String>();

	static {
		DATES.put("staff-staff", "STAFF_EVALUATION_DATE");
		DATES.put("staff-pmgr", "MGR_EVALUATION_DATE");
		DATES.put("staff-atte", "CHECKING_IN_DATE");
		DATES.put("staff-spec", "SPE_DESC_DATE");
		DATES.put("mgr-mgr", "MGR_EVALUATION_DATE");
		DATES.put("mgr-boss", "LEAD_EVALUATION_DATE");
		DATES.put("mgr-spec", "SPE_LEAD_SIGN");
	}

	/**
	 * Each step adds ",{name:'KEY'}", where KEY is upper(TABLEID) followed by upper(STEPID). For
	 * example, TABLEID "t1" with STEPID "s2" gives ",{name:'T1S2'}". Every entry starts with a
	 * comma so the text can follow fields already written. An empty list gives "", and a null
	 * TABLEID or STEPID throws NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	public static String getStoreFields(List steps) {
		Iterator it = steps.iterator();
		StringBuffer sb = new StringBuffer();
		while (it.hasNext()) {
			Map m = (Map) it.next();
			sb.append(",{name:'").append(
					m.get("TABLEID").toString().toUpperCase()).append(
							m.get("STEPID").toString().toUpperCase()).append(
							"'}");
		}
		return sb.toString();
	}

	/**
	 * Builds one column per step: a header of STEPNAME plus "-审核人", a width of 100, and a
	 * dataIndex using the same key as getStoreFields. The renderer is that key written without
	 * quotes, so it is emitted as an identifier rather than a string. STEPNAME is appended as an
	 * Object, so a null gives "null", while a null TABLEID or STEPID throws.
	 */
	@SuppressWarnings("unchecked")
	public static String getColumns(List steps) {
		Iterator it = steps.iterator();
		StringBuffer sb = new StringBuffer();
		while (it.hasNext()) {
			Map m = (Map) it.next();
			sb
					.append(",{header:'")
					.append(m.get("STEPNAME"))
					.append("-审核人',width:100,dataIndex:'")
					.append(m.get("TABLEID").toString().toUpperCase())
					.append(m.get("STEPID").toString().toUpperCase())
					.append("',renderer :")
					.append(m.get("TABLEID").toString().toUpperCase())
					.append(m.get("STEPID").toString().toUpperCase())
					.append("}");
		}
		return sb.toString();
	}

}
