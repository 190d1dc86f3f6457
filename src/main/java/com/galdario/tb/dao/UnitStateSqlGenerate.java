/*
 * Builds the SQL for a listing of UN-type units with state 1 and their proofread status for one
 * report and date, taken from request parameters. The returned list holds, in order, a count query
 * wrapping the filter, the same query with its order by clause, and the bind values, whose order
 * must match the ? placeholders. TYPE picks which units are listed. For nonzero types, the child
 * ids from UnitImp.getLoopSelUnits plus the requesting unit are grouped into literal in-lists of
 * MaxPageSize ids each.
 */
package com.galdario.tb.dao;

import com.galdario.tb.util.UnitImp;
import com.galdario.util.StringHelper;
import com.altedor.base.BaseSqlGenerate;
import com.altedor.software.tool.JGlobals;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class UnitStateSqlGenerate extends BaseSqlGenerate{
	
	/**
	 * Group size for the in-lists built below; each group becomes one "t.id in (...)" term, ORed
	 * with the others.
	 */
	int MaxPageSize=3;
	@Override
	public List buildQueryCaseString(HttpServletRequest request)
			throws UnsupportedEncodingException {
		List rtl = new ArrayList();
		List Params = new ArrayList();

		// paging params
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");
		String rank = request.getParameter("rank");
		// sorting params
		String dir = "t.id";
		String sort = "ASC";
		if (request.getParameter("dir") != null
				&& !request.getParameter("dir").equals("")) {
			dir = URLDecoder.decode(request.getParameter("dir"), "UTF-8");
		}
		if (request.getParameter("sort") != null
				&& !request.getParameter("sort").equals("")) {
			sort = URLDecoder.decode(request.getParameter("sort"), "UTF-8");
		}
		// 排序字段和方向直接拼入SQL，只允许列名和ASC/DESC
		if (!dir.matches("[A-Za-z0-9_.]+")) {
			dir = "t.id";
		}
		if (!"ASC".equalsIgnoreCase(sort) && !"DESC".equalsIgnoreCase(sort)) {
			sort = "ASC";
		}
		
		String year = request.getParameter("DATADATE");
		String rptid = request.getParameter("RPTID");
		String unitid_Co = request.getParameter("UNITID");
		String stype=request.getParameter("TYPE");
		// A missing TYPE defaults to 3 (this unit plus direct children); a non-numeric one throws
		// NumberFormatException.
		if(stype==null){
			stype="3";
		}
		int type=Integer.parseInt(stype);
		
		List<String> unitIdIns=new ArrayList<String>();
		
		if(type!=0){
			ArrayList al = new ArrayList();
			UnitImp.getLoopSelUnits(al, unitid_Co, year,rptid);
			// 机构编号拼入 in ('...') 中，需转义单引号
			al.add(unitid_Co == null ? null : unitid_Co.replace("'", "''"));
			
			int tsize=al.size();
			int pagesize=0;
			// Groups are taken while the start index is at most the size: 7 ids give [0,3), [3,6)
			// and [6,7). When the size is a multiple of 3, such as 6, a last group over the empty
			// sublist [6,6) is also added.
			while (pagesize*MaxPageSize<=tsize){
				int fromIndex=pagesize*MaxPageSize;
				int toIndex=(pagesize+1)*MaxPageSize;
				if(toIndex>tsize)
					toIndex=tsize;
				unitIdIns.add(StringHelper.join("','", 
						al.subList(fromIndex,toIndex).iterator()));
				pagesize++;
			}

		}
		
		String ifcollect = request.getParameter("ifcollect");
		String ifpass = request.getParameter("ifpass");
		String ifwrite = request.getParameter("ifwrite");
		
		StringBuffer sqlBur = new StringBuffer();
		sqlBur.append("select t.id,t.sid,t.name, ");
		// sub counts the UN units with state 1 whose sid equals this row's id.
		sqlBur.append("   (select count(*) from " + JGlobals.getInstance().getProperty("JGlobals.sysunmk") + " st where st.type='UN' and st.state=1 and st.sid=t.id) sub, ");
		sqlBur.append("   pn.datadate,pn.state,pn.descstate,pn.collect ");
		sqlBur.append("from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" t ");
		sqlBur.append("left join  ");
		sqlBur.append("(select p.rptid,p.unitid,p.datadate,p.state,p.descstate,p.collect ");
		sqlBur.append(" from proofread p ");
		// The join subquery's two placeholders come first, so rptid and year lead Params.
		sqlBur.append(" where p.rptid=? and p.datadate=? ) pn ");
		Params.add(rptid);
		Params.add(year);
		sqlBur.append("on t.id=pn.unitid ");
		sqlBur.append(
				"where t.type='UN' and t.state=1 ");
		
		int osize=0;
		// A TYPE outside 0 to 4 adds no scope condition, which lists every UN unit with state 1.
		switch (type) {
		case 0:{//本机构
			sqlBur.append(" and t.id=? ");
			Params.add(unitid_Co);
			break;
		}
		case 1:{//直属下级机构
			sqlBur.append(" and t.sid=? ");
			sqlBur.append(" and (");
			for (String unitIdIn : unitIdIns) {
				if(osize>0)
					sqlBur.append(" or ");
				sqlBur.append(" (t.id in ('"+unitIdIn+"') ) ");
				osize++;
			}
			sqlBur.append(")");
			Params.add(unitid_Co);
			break;
		}
		case 2:{//全部下级机构，不含本机构
			sqlBur.append(" and t.id!=? ");
			// Units whose sid differs are matched by an id that starts with the requesting unit's
			// id, while units whose sid equals it must also appear in the in-lists; this case
			// binds unitid_Co four times.
			sqlBur.append(" and ((t.sid!=? and t.id like CONCAT(?,'%')) ");
			sqlBur.append(" or (t.sid=? and (");
			osize=0;
			for (String unitIdIn : unitIdIns) {
				if(osize>0)
					sqlBur.append(" or ");
				sqlBur.append(" (t.id in ('"+unitIdIn+"') ) ");
				osize++;
			}
			sqlBur.append(")))");
			Params.add(unitid_Co);
			Params.add(unitid_Co);
			Params.add(unitid_Co);
			Params.add(unitid_Co);
			break;
		}
		case 3:{//本机构+直属下级机构
			// This case binds unitid_Co twice, once for t.id and once for t.sid.
			sqlBur.append(" and  ( t.id=?  or ");
			sqlBur.append(" (t.sid=? and (");
			osize=0;
			for (String unitIdIn : unitIdIns) {
				if(osize>0)
					sqlBur.append(" or ");
				sqlBur.append(" (t.id in ('"+unitIdIn+"') ) ");
				osize++;
			}
			sqlBur.append(")))");
			Params.add(unitid_Co);
			Params.add(unitid_Co);
			break;
		}
		case 4:{//本机构+全部下级机构
			sqlBur.append(" and ((t.sid!=? and t.id like CONCAT(?,'%')) ");
			sqlBur.append(" or (t.sid=? and (");
			osize=0;
			for (String unitIdIn : unitIdIns) {
				if(osize>0)
					sqlBur.append(" or ");
				sqlBur.append(" (t.id in ('"+unitIdIn+"') ) ");
				osize++;
			}
			sqlBur.append(")))");
			Params.add(unitid_Co);
			Params.add(unitid_Co);
			Params.add(unitid_Co);
			break;
		}
		}
		
		// The left join leaves pn columns null for units without a proofread row, and these null
		// checks let such units through.
		sqlBur.append("      and (pn.rptid=? or pn.rptid is null) ");
		Params.add(rptid);
		sqlBur.append("      and (pn.datadate=? or pn.datadate is null) ");
		Params.add(year);
		// search params
		if (request.getParameter("query") != null
				&& !request.getParameter("query").equals("")) {
			String query = request.getParameter("query");
			sqlBur.append(" and t.name like CONCAT('%',?,'%') ");
			Params.add(query);
		}
		//是否归集
		if (ifcollect != null && ifcollect.equals("2")) {
			sqlBur.append(" and pn.collect=1");
		} else if (ifcollect != null && ifcollect.equals("1")) {
			sqlBur.append("  and (pn.collect is null or pn.collect!=1) ");
		}
		//是否审核
		if (ifpass != null && ifpass.equals("2")) {
			sqlBur.append(" and pn.state=1");
		} else if (ifpass != null && ifpass.equals("1")) {
			sqlBur.append("  and (pn.state is null or pn.state!=1) ");
		}
		//是否撰写
		if (ifwrite != null && ifwrite.equals("2")) {
			sqlBur.append(" and pn.descstate=1");
		} else if (ifwrite != null && ifwrite.equals("1")) {
			sqlBur.append("  and (pn.descstate is null or pn.descstate!=1) ");
		}
			
		sqlBur.append("  and (pn.datadate=? or pn.datadate is null) ");
		Params.add(year);
		sqlBur.append("");

		String sql = sqlBur.toString();
		// The count query wraps the SQL before the ordering is appended, so it has no order by.
		String sizesql = new StringBuilder().append("select count(*) as count from \r\n (")
				.append(sql).append(") ct").toString();
		// dir and sort were reduced earlier to a column-like token and ASC or DESC; "t.name desc"
		// passed as dir contains a space and falls back to t.id.
		sql += "order by " + dir + " " + sort;

		rtl.add(sizesql);
		rtl.add(sql);
		rtl.add(Params);

		return rtl;
	}

}
