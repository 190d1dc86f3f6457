/*
 * Two Struts handlers answer requests by writing data straight to the response and returning null.
 * UnitsRptsStateService lists every unit–report pairing for the chosen unit (optionally with its
 * sub-units) and report ids whose proofread state is not 1, plus per-state counts for the user's
 * root unit. UnitStateService runs a query built by a BaseSqlGenerate picked through request
 * configuration. It returns the result either as one JSON page or, on export, as a text or Excel
 * download fetched 500 rows at a time.
 */
package com.galdario.tb.action;

import com.galdario.passport.UserSession;
import com.galdario.tb.dao.UnDao;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.base.BaseSqlGenerate;
import com.altedor.export.ExportAbstract;
import com.altedor.export.imp.ExcelExport;
import com.altedor.export.imp.TextExport;
import com.altedor.software.tool.JGlobals;

import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.jdbc.core.JdbcTemplate;

public class UnitStateServiceAction extends BaseServiceAction
{

	//按报送表格获取单位填报情况数据
	public ActionForward UnitsRptsStateService(
			ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		
		
		request.getParameter("year");
		String rtpids =request.getParameter("rtpids");
		String units =request.getParameter("units");
		String hassub=request.getParameter("hassub");

		UserSession user=UserSession.getUserSession(request);
		String rootun=user.getRootunitid();
		// Splitting with limit -1 keeps trailing empty ids, so every comma yields a placeholder.
		// The ? list and sqlParams grow together, so bound values line up with the marks.
		String[] rptidArr=rtpids.split(",",-1);
		StringBuilder rptMarks=new StringBuilder();
		List<Object> sqlParams=new ArrayList<Object>();
		for(int i=0;i<rptidArr.length;i++){
			rptMarks.append(i==0?"?":",?");
			sqlParams.add(rptidArr[i]);
		}
		
		StringBuffer sqlBur=new StringBuffer();//完整sql
		sqlBur.append("select td.id UNITID,td.sid SID,td.name NAME,td.rptid RPTID,pn.state STATE,td.rptname RPTNAME from ");

		sqlBur.append(" (select t.id,t.sid,t.name,tn.rptid,tn.rptname,tn.orderid,t.uorder from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" t,bk_tb_navi tn   ");
		sqlBur.append("  where t.type='UN' and t.state=1 ");
		
		//表格列表
		sqlBur.append("      and  tn.rptid in ("+rptMarks+") ");
		
		//层级单位sql
		if("true".equals(hassub)){
			
			// With hassub, both the unit itself and the rows whose sid equals it are matched, so
			// the unit id is bound twice.
			sqlBur.append(" and ( t.id = ? or t.sid =?)");
			sqlParams.add(units);
			sqlParams.add(units);
		}else{
			
			sqlBur.append(" and t.id=?");
			sqlParams.add(units);
			}
		sqlBur.append("  ) td ");

		// The left join keeps unit–report pairs that have no proofread row. Their state is null,
		// and the where clause keeps them alongside states other than 1.
		sqlBur.append(" left join proofread pn on td.id=pn.unitid  and pn.rptid=td.rptid  ");
		sqlBur.append(" where  (pn.state!=1 or pn.state is null)  order by td.orderid asc,td.sid asc,td.uorder  asc      ");
	
		// The count query wraps the full listing and adds one more ?, so countParams copies
		// sqlParams and appends the root unit id last.
		String countsql="select a.state STATE,count(*) CNUM from ("+sqlBur.toString()+") a where unitid = ? group by a.STATE  having count(*)>0";
		List<Object> countParams=new ArrayList<Object>(sqlParams);
		countParams.add(rootun);
		UnDao bdao=new UnDao();
		JdbcTemplate jt=bdao.getJdbcTemplate();
		List<Map> m01lst=(List) jt.queryForList(sqlBur.toString(),sqlParams.toArray());
		List<Map> countlst=(List) jt.queryForList(countsql,countParams.toArray());
		PrintWriter out=response.getWriter();
		
		// Output is an object with unquoted keys cfglst and countlst, each a JSON array, or []
		// when the query result is null.
		out.println("{cfglst:");
		JsonConfig jsonConfig = new JsonConfig();
		out.println(m01lst==null?"[]":JSONArray.fromObject(m01lst,jsonConfig).toString());
		out.println(",countlst:");
		out.println(countlst==null?"[]":JSONArray.fromObject(countlst,jsonConfig).toString());
		out.println("}");

		
		out.flush();

		
		return null;
	}
	
	public ActionForward UnitStateService(
			ActionMapping actionMapping,ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		System.currentTimeMillis();
		
		String PS_export=request.getParameter("PS_export");
		if(PS_export==null){
			
			PS_export="false";
		}
		// A missing PS_export counts as false, so the paged JSON branch runs.
		boolean b_export=Boolean.parseBoolean(PS_export);
		
		//分页参数
		String start=request.getParameter("start");
		String limit=request.getParameter("limit");
		//SQL生成参数
		String SqlGenerateConfig=request.getParameter("SqlGenerateConfig");
		

		BaseSqlGenerate bsg=BaseSqlGenerate.getSqlGenerate(SqlGenerateConfig);
		//生成自定义查询语句，返回3个元素的list，分别为总数sql|详细sql|sql参数
		List l=bsg.buildQueryCaseString(request);
		String sizesql=(String)l.get(0);
		String sql=(String)l.get(1);
		List Params=(List)l.get(2);

		BaseBO bo=new BaseBO();

		//导出
		if(b_export){
			String PS_type=request.getParameter("PS_type");
			String tabCode=request.getParameter("PS_tabCode");
			long tsize=bo.getSize(sizesql, Params.toArray());
			
			ExportAbstract export=null;
			// reset clears any buffered content and headers before the download headers are set.
			// The file name is URL-encoded as UTF-8.
			response.reset();
			
			if(PS_type.equals("txt"))
			{
				export=new TextExport();
		    	//设置文件名
		    	String fileName=tabCode+".txt";
		    	response.setHeader("Content-Disposition","attachment; filename="+URLEncoder.encode(fileName,"UTF-8"));

			}else if(PS_type.equals("xls"))
			{
				export=new ExcelExport();
		    	//设置文件名
		    	String fileName=tabCode+".xls";
		    	response.setHeader("Content-Disposition","attachment; filename="+URLEncoder.encode(fileName,"UTF-8"));

			}
			//每次导出的行数
			int pagenumber=500;
			//开始导出
			export.Export(true,tabCode);
			//分页导出
			for(int i=0;i*pagenumber<=tsize;i++)
			{
					 Collection co= bo.output(sql,Params.toArray(), i*pagenumber,pagenumber);
					 if(i==0){
						 //导出表头
						 export.ExportHead(response.getOutputStream(),co);	
					 }
					 //导出数据
					 export.ContinueExport(co);
					
			}
			
			export.EndExport();
		}else{
			 // start and limit must be numeric. They give the offset and page size of the slice,
			 // while size is the full count for the pager.
			 Collection co= bo.output(sql,Params.toArray(), Integer.parseInt(start),Integer.parseInt(limit));
			 long size = bo.getSize(sizesql,Params.toArray());

			PrintWriter out=response.getWriter();
			
		    // The keys are written exactly as totalPorperty and data, the names the client reads.
		    out.print("{\"totalPorperty\":");
		    out.print(size);
		    out.print(",\"data\":");
			out.print(bo.outJsonString(co));
			out.print("}");
		}

		
		return null;
	}
}
