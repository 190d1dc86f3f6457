/*
 * Serves report-table ("TB") screens as Struts actions: it lists configuration rows, drills into
 * cells, runs in-table and cross-table checks, copies computed NRP cell grids into tables, saves
 * edited cells and keeps each unit's proofread state in step. The JSON endpoints write their reply
 * straight to the response and return null, while the long check and compute actions stream an
 * HTML page. That page is opened by initOutPut, filled line by line by the outPrintln helpers and
 * closed by endOutPut. The two validation overloads that take a PrintWriter let
 * validGeneralService hand its writer, unit list and RPTID to validHlGeneralService, so both
 * checks appear in one page. The DAO and BO fields are created once per action instance and are
 * used by every request that instance handles.
 */
package com.galdario.tb.action;

import com.galdario.nrp.bean.Cell;
import com.galdario.nrp.model.PullNrpDataBO;
import com.galdario.passport.UserSession;
import com.galdario.tb.bo.CollectBO;
import com.galdario.tb.bo.LogicValidBO;
import com.galdario.tb.dao.DefineRptIsDoing;
import com.galdario.tb.dao.TbDAO;
import com.galdario.tb.dao.UnDao;
import com.galdario.tb.formula.dao.TableLogicRelationDao;
import com.galdario.tb.formula.dao.TablesLogicRelationDao;
import com.galdario.tb.statistic.CellDataReader;
import com.galdario.tb.statistic.CellDataSave;
import com.galdario.tb.util.UnitImp;
import com.galdario.util.json.DateJsonValueProcessor;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.util.WebParamUtil;
import com.gartanor.hrims.j52.import_1.ImportDBUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.JSONUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.jdbc.core.JdbcTemplate;

public class TBDataServiceAction extends BaseServiceAction{

	/**
	 * Supplies a report's table map; its keys are the table names that the check, compute and
	 * class-file actions loop over.
	 */
	private TbDAO tbdao=new TbDAO();
	/**
	 * Runs drill, aggregate calculation, class-file generation and position-template lookups for
	 * the actions below.
	 */
	private CollectBO cbo=new CollectBO();
	/**
	 * Supplies the per-cell error colour list that loaddataService returns next to the cell
	 * values.
	 */
	private TablesLogicRelationDao tsdao=new TablesLogicRelationDao();
	private TableLogicRelationDao tdao=new TableLogicRelationDao();


	/**
	 * Loads the configuration rows for the session's report year, for the session root unit and
	 * its direct children, and forwards them as date-only JSON to txlprn.jsp in the request
	 * attribute jsdata.
	 */
	public  ActionForward TxlLst(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,
			HttpServletResponse httpServletResponse
	) throws Exception{
		UserSession usersession=UserSession.getUserSession(request);
		String rootuncode=usersession.getRootunitid();
		String rpid=usersession.getRpid();
		UnDao bdao=new UnDao();
		JdbcTemplate jt=bdao.getJdbcTemplate();
		// The unit table name is read from the JGlobals property JGlobals.sysunmk, so the query
		// follows whatever table that setting names; RPTNM is the report name looked up per row.
		String sql01="select t.*,(select t1.rptname from bk_tb_navi t1 where t1.rptid=t.rptid) RPTNM "+
		" from tb_rpt_cv_cfg t "+
		" where t.rptid in (select t1.rptid from bk_tb_navi t1 where t1.rptyear=?)"+
		" and t.unitid in (select t2.id from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" t2 where t2.id=? or t2.sid=?)"+
		" order by t.rptid asc,t.unitid asc";

		// The placeholders bind in order: rpid as rptyear, then rootuncode twice, so both the root
		// (t2.id) and the units whose sid is the root match.
		List<Map> m01lst=(List) jt.queryForList(sql01,new Object[]{rpid,rootuncode,rootuncode});
		PrintWriter out=httpServletResponse.getWriter();
		out.println("{txllst:");
		// All three date classes get the same processor, so java.util.Date, java.sql.Date and
		// Timestamp values are all rendered as yyyy-MM-dd with any time part dropped.
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.registerJsonValueProcessor(
				Date.class,new DateJsonValueProcessor("yyyy-MM-dd"));
		jsonConfig.registerJsonValueProcessor(
				java.sql.Date.class,new DateJsonValueProcessor("yyyy-MM-dd"));
		jsonConfig.registerJsonValueProcessor(
				Timestamp.class,new DateJsonValueProcessor("yyyy-MM-dd"));
		// A null result becomes the literal "[]" so the JSP always receives an array.
		request.setAttribute("jsdata",m01lst==null?"[]":JSONArray.fromObject(m01lst, jsonConfig).toString());
		return new ActionForward("/bkcomp/tb/txl/txlprn.jsp");
	}






	public  ActionForward  goTbDrill(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,
			HttpServletResponse httpServletResponse
	) throws Exception{
		// Drill view for one table: cbo.tbdrill returns a two-element array, the values of map [0]
		// become jsdata and map [1] becomes celldata, and the identifying parameters are passed
		// back so the page can issue further drills.
		String unitid=request.getParameter("UNITID");
		String tableyear=request.getParameter("TABLEYEAR");
		String tableid=request.getParameter("TABLEID");
		String cells=request.getParameter("cells");
		String rptid=request.getParameter("RPTID");

		String _ifdeepdrill = request.getParameter("ifdeepdrill");
		// Deep drill defaults to false when the parameter is missing or blank;
		// Boolean.parseBoolean yields true only for "true" in any case, so "1" or "yes" stay
		// false.
		boolean bifdeepdrill = false;
		if(StringUtils.isNotBlank(_ifdeepdrill)){
			bifdeepdrill = Boolean.parseBoolean(_ifdeepdrill);
		}


		// cells must be JSON array text; anything else makes JSONArray.fromObject throw before the
		// drill runs.
		JSONArray jsa=JSONArray.fromObject(cells);
		Object[] obs=cbo.tbdrill(tableyear,unitid, rptid, tableid, jsa,bifdeepdrill);
		// Only the map's values are kept, so the JSP gets a plain array and the keys are dropped.
		JSONArray jsdata=JSONArray.fromObject(((Map)obs[0]).values());
		JSONObject celldata =JSONObject.fromObject((Map)obs[1]);
		request.setAttribute("jsdata", jsdata.toString());
		request.setAttribute("celldata", celldata.toString());
		request.setAttribute("cells",cells);
		// JSONUtils.quote wraps each value in double quotes and escapes it so the JSP can place it
		// directly into script as a string literal; cells is also set unquoted for other uses.
		request.setAttribute("UNITID",JSONUtils.quote(unitid));
		request.setAttribute("TABLEYEAR",JSONUtils.quote(tableyear));
		request.setAttribute("TABLEID",JSONUtils.quote(tableid));
		request.setAttribute("cellsstr",JSONUtils.quote(cells));
		request.setAttribute("RPTID",JSONUtils.quote(rptid));
		request.setAttribute("ifdeepdrill", bifdeepdrill);
		return new ActionForward("/bkcomp/tb/tbinput/tbdrill.jsp");
	}

	/**
	 *单表验证
	 */
	public ActionForward validSaveService(
			ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,
			HttpServletResponse httpServletResponse	
	) throws Exception {


		// Runs the in-table check for one table of one unit in mode "M" and returns the first
		// result list as {'totalPorperty':'n','data':[...]}; returning null tells Struts the
		// response is already written.
		String rptid=request.getParameter("RPTID");
		String tbyear=request.getParameter("TABLEYEAR");
		String datatablename=request.getParameter("TABLEID");
		String unitId=request.getParameter("UNITID");
		// A non-numeric TABLEYEAR throws here before any check; the value is passed on
		// re-stringified, so "0123" reaches LogicValidBO as "123".
		int year=Integer.parseInt(tbyear);
		long starttime=System.currentTimeMillis();
		LogicValidBO bo=new LogicValidBO(rptid,datatablename,
				Integer.toString(year),unitId,"M");

		Object[] olist=bo.ValidTableService();
		long endtime=System.currentTimeMillis();
		// Elapsed milliseconds go only to standard output, not to the client.
		System.out.println(endtime-starttime);
		// olist[0] holds the rows sent to the client; the streaming checks below use olist[1]
		// instead to decide pass or fail.
		List errorl=(List) olist[0];
		PrintWriter out=httpServletResponse.getWriter();
		// Keys are single-quoted and the count is sent as a quoted string, so the client must
		// accept this loose JSON form and the key spelling as written.
		out.print("{'totalPorperty':'");
		out.print(errorl.size());
		out.print("', 'data':");
		JSONArray errorJson=JSONArray.fromObject(errorl);
		out.print(errorJson.toString());
		out.print("}");
		out.flush();

		return null;
	}

	/**
	 *表间验证
	 */
	public ActionForward validSavesService(
			ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,
			HttpServletResponse httpServletResponse	
	) throws Exception {


		// Same reply shape as validSaveService but runs the cross-table check, ValidTablesService,
		// for the given unit and table in mode "M".
		String rptid=request.getParameter("RPTID");
		String tbyear=request.getParameter("TABLEYEAR");
		String datatablename=request.getParameter("TABLEID");
		String unitId=request.getParameter("UNITID");
		int year=Integer.parseInt(tbyear);
		long starttime=System.currentTimeMillis();
		LogicValidBO bo=new LogicValidBO(rptid,datatablename,
				Integer.toString(year),unitId,"M");							

		Object[] olist=bo.ValidTablesService();

		long endtime=System.currentTimeMillis();
		System.out.println(endtime-starttime);
		List errorl=(List) olist[0];
		PrintWriter out=httpServletResponse.getWriter();
		out.print("{'totalPorperty':'");

		out.print(errorl.size());
		out.print("', 'data':");
		JSONArray errorJson=JSONArray.fromObject(errorl);
		out.print(errorJson.toString());
		out.print("}");
		out.flush();
		return null;
	}



	/**
	 * 常用合理性校验，下级
	 */
	public ActionForward validHlGeneralService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Passes a null writer so the overload opens and closes its own HTML page.
		this.validHlGeneralService( actionMapping,
				actionForm,  request,
				response,null);
		return null;
	}

	/**
	 * 常用合理性校验，下级
	 */
	public ActionForward validHlGeneralService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response,PrintWriter pw) throws Exception {

		long begin=System.currentTimeMillis();
		// With a caller's writer this is a chained call from validGeneralService, which puts RPTID
		// in a request attribute; otherwise it comes from the request parameter.
		String rptid = pw!=null?(String) request.getAttribute("RPTID"):request.getParameter("RPTID");
		String tbyear = request.getParameter("DATADATE");
		String rootunitId = request.getParameter("UNITID"); //根结点，上级单位
		String type = request.getParameter("TYPE");
		// Reusing the caller's writer keeps all output in one page; only the call that opened the
		// page writes the closing tags.
		PrintWriter out=pw!=null?pw:initOutPut(response);
		try{
			// Parsing inside the try makes a bad DATADATE show up as an error line in the page
			// rather than an exception.
			int year=Integer.parseInt(tbyear);

			outPrintln(out,"正在【合理性校验】...");
			// TYPE is parsed here only when non-blank, but the unit lookup below parses it again
			// whenever no UNITS attribute is present, and a blank or null TYPE then throws into
			// the catch.
			outPrintln(out,"单位ID："+StringEscapeUtils.escapeHtml(rootunitId)+"; 年份："+tbyear+"; 表类："+StringEscapeUtils.escapeHtml(rptid)+"; 分类："+(StringUtils.isNotBlank(type)?UnitImp.getStr(Integer.parseInt(type)):""));

			// Each unit entry is an Object[] with [0] the unit id and [1] the unit name; a chained
			// call supplies the list already selected by validGeneralService instead of querying
			// again.
			List list =request.getAttribute("UNITS")!=null?
					(List)request.getAttribute("UNITS"):
						UnitImp.getSubUnit(rootunitId,Integer.parseInt(type));
					// Builds one "<B>name</B>;[id];" entry per unit, e.g. ("U1","North") gives
					// "<B>North</B>;[U1];".
					StringBuffer bdepts=new StringBuffer();
					for(int i=0;i<list.size();i++){
						Object [] ou=(Object[]) list.get(i);
						bdepts.append("<B>");
						bdepts.append((String) ou[1]);
						bdepts.append("</B>;");
						bdepts.append("[");
						bdepts.append((String) ou[0]);
						bdepts.append("];");
					}
					outPrintln(out,"参与校验单位包括:"+bdepts.toString());
					outPrintln(out,"");

					// The table names are taken once and reused for every unit in the loop.
					Map tables=tbdao.getTbSubDataUtilMap(rptid);	
					Object[] alltables=tables.keySet().toArray();

					for(int i=0;i<list.size();i++){
						Object [] ou=(Object[]) list.get(i);
						// Clears the unit's mode "O" in-table and cross-table error lists for this
						// year before checking, so the stored errors reflect only this run.
						TableLogicRelationDao.EmptyAllTableErrorsList((String)ou[0],year,"O");
						TablesLogicRelationDao.EmptyAllTablesErrorsList((String)ou[0],year,"O");
						outPrintln(out,"......开始校验单位ID："+(String)ou[0]+"; 单位名称：<B>"+(String)ou[1]+"</B>; 年份："+tbyear);
						outPrintln(out,"<b>开始执行【表内】校验</b>......");
						/////////////////////表内验证///////////////////////////
						String uid=(String)ou[0];
						boolean tablecheck=true;
						// One check per table; any table whose olist[1] is non-empty sets
						// tablecheck false, but the loop goes on so every table is checked and
						// reported.
						for(int ti=0;ti<alltables.length;ti++){
							LogicValidBO bo=new LogicValidBO(rptid,(String)alltables[ti],
									Integer.toString(year),uid,"O");
							bo.setOut(out);
							Object[] _olist = bo.ValidTableService();
							if(((List)_olist[1]).size()>0)
								tablecheck=false;
						}
						outPrintln(out,"");

						if(!tablecheck)
							outPrintlnErr(out,"检测到【表内】不合理,请注意核查!") ;
						else
							outPrintlnSuc(out,"没有检测到【表内】不合理!");

						outPrintln(out,"");
						/////////////////////表间验证///////////////////////////
						outPrintln(out,"<b>开始执行【表间】校验</b>......");
						boolean tablescheck=true;

						// A null table name runs the cross-table check over the whole report for
						// this unit.
						LogicValidBO bo=new LogicValidBO(rptid,null,
								Integer.toString(year),uid,"O");				
						bo.setOut(out);
						Object[] olist=bo.ValidTablesService();
						if(((List)olist[1]).size()>0)
							tablescheck=false;

						outPrintln(out,"");
						if(!tablescheck)
							outPrintlnErr(out,"检测到【表间】不合理,请注意核查!") ;
						else
							outPrintlnSuc(out,"没有检测到【表间】不合理!");

						// Codes the outcome as -3 when both checks fail, -1 for in-table only, -2
						// for cross-table only and 1 when both pass, and picks the summary line to
						// match.
						int state=0;
						if(tablecheck==false&&tablescheck==false)
						{state=-3;

						outPrintlnErr(out,"检测到【表间】【表内】不合理,请注意核查!") ;
						}
						else if(tablecheck==false&&tablescheck==true)
						{state=-1;

						outPrintlnErr(out,"只检测到【表内】不合理,请注意核查!") ;
						}
						else if(tablecheck==true&&tablescheck==false){
							state=-2;

							outPrintlnErr(out,"只检测到【表间】不合理,请注意核查!") ;
						}
						else
						{state=1;

						outPrintlnSuc(out,"本次合理性校验通过!") ;
						}	

						outPrintln(out,"......结束校验单位ID："+(String)ou[0]+"; 单位名称："+(String)ou[1]+"; 年份："+tbyear);
						outPrintln(out,"");

					}
		}catch(Exception e){
			outPrintln(out,"");

			outPrintlnErr(out,"【合理性校验】错误："+StringEscapeUtils.escapeHtml(e.getMessage()));
			if(pw==null)
				endOutPut(out);
			return null;
		}
		outPrintln(out,"");

		// Elapsed time is whole seconds by integer division, so 2500 ms prints as 2.
		outPrint(out,"合理性校验【表间校验】完成!");
		outPrintln(out,"共花费 "+(System.currentTimeMillis()-begin)/1000+" 秒");

		if(pw==null)
			endOutPut(out);

		return null;
	}

	/**
	 * 综合校核，常用
	 */
	public ActionForward validGeneralService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// Passes a null writer so the overload owns its HTML page.
		this.validGeneralService(actionMapping,
				actionForm,  request,
				response,null);
		return null;
	}

	/**
	 * 综合校核，常用
	 */
	public ActionForward validGeneralService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response,PrintWriter pw) throws Exception {

		long begin=System.currentTimeMillis();
		String rptid = pw!=null?(String) request.getAttribute("RPTID"):request.getParameter("RPTID");
		String tbyear = request.getParameter("DATADATE");
		String rootunitId = request.getParameter("UNITID"); //根结点，上级单位
		// A non-blank units parameter selects units explicitly, resolved with the session root
		// unit and report; otherwise the UNITID subtree filtered by TYPE is used.
		String units = request.getParameter("units"); 
		String hlFlagOp =request.getParameter("HLFLAGOP"); //合理性校验
		String type = request.getParameter("TYPE");
		PrintWriter out=pw!=null?pw:initOutPut(response);
		// Declared outside the try so the selected units can be handed to the reasonableness check
		// after the loop.
		List list = null;
		try{
			int year=Integer.parseInt(tbyear);

			outPrintln(out,"正在进行【校核】...");
			if(units!=null &&!"".equalsIgnoreCase(units)){
				outPrintln(out,"报告期："+tbyear+"; 表类："+StringEscapeUtils.escapeHtml(rptid)+"; ");
				UserSession user = UserSession.getUserSession(request);
				String rootid = user.getRootunitid();
				list = UnitImp.getSelSubUnit(units, rootid, rptid);
			}else{
				outPrintln(out,"单位ID："+StringEscapeUtils.escapeHtml(rootunitId)+"; 报告期："+tbyear+"; 表类："+StringEscapeUtils.escapeHtml(rptid)+"; 分类："+UnitImp.getStr(Integer.parseInt(type)));
				list = UnitImp.getSubUnit(rootunitId,Integer.parseInt(type));
			}
			
			StringBuffer bdepts=new StringBuffer();
			for(int i=0;i<list.size();i++){
				Object [] ou=(Object[]) list.get(i);
				bdepts.append("<B>");
				bdepts.append((String) ou[1]);
				bdepts.append("</B>;");
				bdepts.append("[");
				bdepts.append((String) ou[0]);
				bdepts.append("];");
			}
			outPrintln(out,"参与校核单位包括:"+bdepts.toString());
			outPrintln(out,"");

			Map tables=tbdao.getTbSubDataUtilMap(rptid);	
			Object[] alltables=tables.keySet().toArray();

			for(int i=0;i<list.size();i++){
				Object [] ou=(Object[]) list.get(i);
				// Clears the mode "M" error lists for this unit and year so the stored errors come
				// only from this run.
				TableLogicRelationDao.EmptyAllTableErrorsList((String)ou[0],year,"M");
				TablesLogicRelationDao.EmptyAllTablesErrorsList((String)ou[0],year,"M");
				outPrintln(out,"......开始校核单位ID："+(String)ou[0]+"; 单位名称：<B>"+(String)ou[1]+"</B>; 报告期："+tbyear);
				outPrintln(out,"<b>开始执行【表内】校核</b>......");
				/////////////////////表内验证///////////////////////////
				String uid=(String)ou[0];
				boolean tablecheck=true;
				// Every table is checked even after a failure, so all failing tables are reported.
				for(int ti=0;ti<alltables.length;ti++){
					LogicValidBO bo=new LogicValidBO(rptid,
							(String)alltables[ti],
							Integer.toString(year),uid,"M");		

					bo.setOut(out);
					Object[] _olist = bo.ValidTableService();
					if(((List)_olist[1]).size()>0)
						tablecheck=false;
				}
				outPrintln(out,"");

				if(!tablecheck)
					outPrintlnErr(out,"检测到【表内】未通过信息!") ;
				else
					outPrintlnSuc(out,"没有检测到【表内】未通过信息!");

				outPrintln(out,"");
				/////////////////////表间验证///////////////////////////
				outPrintln(out,"<b>开始执行【表间】校核</b>......");
				boolean tablescheck=true;

				// A null table name runs the cross-table check across all of the report's tables
				// for this unit.
				LogicValidBO bo=new LogicValidBO(rptid,null,
						Integer.toString(year),uid,"M");				
				bo.setOut(out);
				Object[] olist=bo.ValidTablesService();
				if(((List)olist[1]).size()>0)
					tablescheck=false;
				outPrintln(out,"");

				if(!tablescheck)
					outPrintlnErr(out,"检测到【表间】未通过信息!") ;
				else
					outPrintlnSuc(out,"没有检测到【表间】未通过信息!");

				// The same codes as in the reasonableness check: -3 both fail, -1 in-table only,
				// -2 cross-table only, 1 pass.
				int state=0;
				if(tablecheck==false&&tablescheck==false)
				{state=-3;

				outPrintlnErr(out,"检测到【表间】【表内】未通过信息!") ;
				}
				else if(tablecheck==false&&tablescheck==true)
				{state=-1;

				outPrintlnErr(out,"只检测到【表内】未通过信息!") ;
				}
				else if(tablecheck==true&&tablescheck==false){
					state=-2;
					outPrintlnErr(out,"只检测到【表间】未通过信息!") ;
				}
				else
				{state=1;
				outPrintlnSuc(out,"本次汇总审核通过!") ;

				}

				// Stores the outcome code as the unit's proofread state, then recomputes and
				// stores the description state from DefineRptIsDoing.isDesc for the same report
				// and year.
				CollectBO.UpdateProofreadState(Integer.toString(state),uid, rptid,Integer.toString(year));	
				DefineRptIsDoing  rptstate=new DefineRptIsDoing ();	
				int isDesc=rptstate.isDesc(rptid,year,uid);
				CollectBO.UpdateProofreadDescState(Integer.toString(isDesc),uid, rptid,Integer.toString(year));	

				outPrintln(out,"......结束校核单位ID："+(String)ou[0]+"; 单位名称："+(String)ou[1]+"; 报告期："+tbyear);
				outPrintln(out,"");

			}
		}catch(Exception e){
			outPrintln(out,"");
			// The stack trace goes to the server log as well as the escaped message to the page.
			e.printStackTrace();
			outPrintlnErr(out,"【综合校核】错误："+StringEscapeUtils.escapeHtml(e.getMessage()));
			if(pw==null)
				endOutPut(out);
			return null;
		}
		outPrintln(out,"");

		outPrint(out,"综合校核【表间校核】完成!");
		outPrintln(out,"共花费 "+(System.currentTimeMillis()-begin)/1000+" 秒");

		// When HLFLAGOP is "TRUE" in any case and at least one unit was selected, the units and
		// RPTID are published as request attributes and the same writer is passed, which makes the
		// overload skip its own unit lookup and page handling. A failed check returns from the
		// catch, so no reasonableness check follows it.
		if("TRUE".equalsIgnoreCase(hlFlagOp)&&list!=null&&!list.isEmpty()){
			request.setAttribute("UNITS", list);
			request.setAttribute("RPTID", rptid);
			outPrintln(out,"");
			this.validHlGeneralService(actionMapping, actionForm,
					request, response,out);			

		}

		if(pw==null)
			endOutPut(out);


		return null;
	}


	/**
	 *下级单位表间校核
	 */
	public ActionForward validSubTablesService(
			ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,
			HttpServletResponse response	
	) throws Exception {

		// Runs only the cross-table check, in mode "M", for each unit under UNITID filtered by
		// TYPE; it neither clears stored error lists nor updates proofread state, and shows only
		// what the checks stream.
		long begin=System.currentTimeMillis();
		String rptid=request.getParameter("RPTID");
		String tbyear=request.getParameter("DATADATE");
		String rootunitId = request.getParameter("UNITID"); //根结点，上级单位
		String type = request.getParameter("TYPE");

		PrintWriter out=initOutPut(response);
		try{
			int year=Integer.parseInt(tbyear);

			outPrintln(out,"正在综合校核【表间校核】...");
			outPrintln(out,"单位ID："+StringEscapeUtils.escapeHtml(rootunitId)+"; 年份："+tbyear+"; 表类："+StringEscapeUtils.escapeHtml(rptid)+"; 分类："+UnitImp.getStr(Integer.parseInt(type)));


			// TYPE is required here: a blank or null value throws NumberFormatException, already
			// on the header line above, and ends in the catch.
			List list =UnitImp.getSubUnit(rootunitId,Integer.parseInt(type));
			StringBuffer bdepts=new StringBuffer();
			for(int i=0;i<list.size();i++){
				Object [] ou=(Object[]) list.get(i);
				bdepts.append("<B>");
				bdepts.append((String) ou[1]);
				bdepts.append("</B>;");
				bdepts.append("[");
				bdepts.append((String) ou[0]);
				bdepts.append("];");
			}
			outPrintln(out,"参与校核单位包括:"+bdepts.toString());
			outPrintln(out,"");


			for(int i=0;i<list.size();i++){
				Object [] ou=(Object[]) list.get(i);
				outPrintln(out,"......开始校核单位ID："+(String)ou[0]+"; 单位名称：<B>"+(String)ou[1]+"</B>; 年份："+tbyear);

				LogicValidBO bo=new LogicValidBO(rptid,null,
						Integer.toString(year),(String)ou[0],"M");				
				bo.setOut(out);
				bo.ValidTablesService();
				outPrintln(out,"......结束校核单位ID："+(String)ou[0]+"; 单位名称："+(String)ou[1]+"; 年份："+tbyear);
				outPrintln(out,"");
			}	

		}catch(Exception e){
			outPrintln(out,"");
			outPrintlnErr(out,"综合校核【表间校核】错误："+StringEscapeUtils.escapeHtml(e.getMessage()));
			endOutPut(out);
			return null;
		}
		outPrintln(out,"");

		outPrint(out,"综合校核【表间校核】完成!");
		outPrintln(out,"共花费 "+(System.currentTimeMillis()-begin)/1000+" 秒");

		endOutPut(out);
		return null;
	}

	/**
	 *表间校核
	 */
	public ActionForward validTablesService(
			ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest request,
			HttpServletResponse response	
	) throws Exception {

		// Runs the cross-table check, in mode "M", for the single unit UNITID, streaming its
		// output into an HTML page.
		long begin=System.currentTimeMillis();
		String rptid=request.getParameter("RPTID");
		String tbyear=request.getParameter("DATADATE");
		String unitId=request.getParameter("UNITID");

		PrintWriter out=initOutPut(response);
		try{
			int year=Integer.parseInt(tbyear);
			// The lookup with UnitImp.MY is used only to show the unit's name; with no result the
			// header falls back to the escaped id.
			List list = UnitImp.getSubUnit(unitId,UnitImp.MY);
			outPrintln(out,"正在综合校核【表间校核】...");
			outPrintln(out,"单位ID："+StringEscapeUtils.escapeHtml(unitId)+"; 单位:"+(list.size()>0?((Object[])list.get(0))[1]:StringEscapeUtils.escapeHtml(unitId))+";年份："+tbyear+"; 表类："+StringEscapeUtils.escapeHtml(rptid));
			outPrintln(out,"");

			LogicValidBO bo=new LogicValidBO(rptid,null,
					Integer.toString(year),unitId,"M");					
			bo.setOut(out);
			bo.ValidTablesService();	

		}catch(Exception e){
			outPrintln(out,"");
			outPrintlnErr(out,"综合校核【表间校核】错误："+StringEscapeUtils.escapeHtml(e.getMessage()));
			endOutPut(out);
			return null;
		}

		outPrintln(out,"");
		outPrint(out,"综合校核【表间校核】完成!");
		outPrintln(out,"共花费 "+(System.currentTimeMillis()-begin)/1000+" 秒");

		endOutPut(out);
		return null;
	}


	/**
	 * Returns a table's cell values and error colours for one unit and year, or an empty reply of
	 * the same shape when TABLEID is blank.
	 */
	public ActionForward loaddataService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse
	) throws Exception {
		String tbyear = request.getParameter("TABLEYEAR");
		String datatablename = request.getParameter("TABLEID");
		String unitId = request.getParameter("UNITID");
		// The year is parsed before TABLEID is checked, so a missing TABLEYEAR throws even when
		// the empty reply would have been sent.
		int year = Integer.parseInt(tbyear);
		PrintWriter out = httpServletResponse.getWriter();
		if(datatablename!=null&&!"".equals(datatablename)){
			CellDataReader reader = new CellDataReader(); 
			Collection values= reader.getListValues(unitId,year,datatablename);
			List errorl=tsdao.getErrorColorList(unitId,datatablename,year);
			BaseBO bo=new BaseBO();
			// totalPorperty is the number of value rows, data is BaseBO's JSON form of them and
			// errordata is the colour list.
			out.print("{'totalPorperty':'");

			out.print(values.size());
			out.print("', 'data':");
			out.print(bo.outJsonString(values));
			out.print(",'errordata':");
			JSONArray errorJson=JSONArray.fromObject(errorl);
			out.print(errorJson.toString());
			out.print("}");
			out.flush();

			return null;
		}
		out.print("{'totalPorperty':'");
		out.print(0);
		out.print("', 'data':[]");
		out.print(",'errordata':[]");
		out.print("}");

		out.flush();
		return null;
	}


	//计算报表到台帐
	public ActionForward calNrp2TbService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// Computes each listed table from its configured NRP sheet and writes the results for the
		// session root unit and nowyear, streaming progress as HTML.
		String tableids=WebParamUtil.getChParameter(request,"tableids");
		String rp_type=WebParamUtil.getChParameter(request, "rp_type"); //类别
		String rptid=WebParamUtil.getChParameter(request, "rptid"); //表样编号
		String nowyear=WebParamUtil.getChParameter(request, "nowyear"); 
		
		UserSession user = UserSession.getUserSession(request);
		String rootid = user.getRootunitid();
		PrintWriter out=initOutPut(response);
		BaseBO bo=new BaseBO();
		
		//针对每个台帐，循环处理
		String[] tabids = tableids.split(",");
		long allstart=System.currentTimeMillis();
		//存放计算结果，准备写入数据库
		Map tableDatas = new HashMap();
		UnDao basedao=new UnDao();
		for(String tabid : tabids){
			outPrintln(out,"");
			outPrintlnSuc(out,"...查找计算表配置------->"+StringEscapeUtils.escapeHtml(tabid));
			// 取计算表配置
			DBRow row=new DBRow();
			DataField df=new DataField();
			df.setPrimaryKey(true);
			df.setFieldID("TABLEID");
			df.setValue(tabid);
			row.add(df);
			DBRow r_row = bo.getByIdentify("BK_TB_CONFIG", row);
			// 计算表配置
			String nrptableid = r_row.getStringValue("NRPTABLEID");
			// A table with no configured NRP sheet is reported and skipped.
			if(nrptableid ==null|| nrptableid.trim().equals(""))
			{
				outPrintln(out,"");
				outPrintlnSuc(out,"...查找计算表配置------->"+StringEscapeUtils.escapeHtml(tabid));
				outPrintlnErr(out,"...没有设置计算表:"+StringEscapeUtils.escapeHtml(tabid));
				outPrintln(out,"");
				outPrintln(out,"*******************************************");
				continue;
			}
			outPrintlnSuc(out,"...查找计算表配置------->"+StringEscapeUtils.escapeHtml(tabid)+"...计算表配置为："+nrptableid+"...开始进行计算......");
			long start=System.currentTimeMillis();
			// 读取NRP数据
			PullNrpDataBO  rbo=new PullNrpDataBO();
			rbo.setOut(out);
			rbo.setRequest(request);
			Cell[][] cells2Dim = rbo.getTableNrpCellData(rptid,tabid);
			// A null grid means the sheet could not be read; the table is reported and skipped.
			if(cells2Dim==null){
				outPrintlnErr(out,"计算表配置为："+nrptableid+" 不存在");
				outPrintln(out,"");
				outPrintln(out,"*******************************************");
				continue;
			}
			
			Map datamap = null;
			int ri = 0;
			// 需要写入数据库的数据
			List datalist = new ArrayList();
			// K_Y and K_X cap the rows and columns copied, e.g. K_Y=3 and K_X=2 on a 5x4 grid keep
			// only the top-left 3x2 cells; a missing or non-numeric value throws and ends the
			// whole action.
			String K_Y = r_row.getStringValue("K_Y");
			int k_y = Integer.parseInt(K_Y);
			String K_X = r_row.getStringValue("K_X");
			int k_x = Integer.parseInt(K_X);
			
			// MANUALSET is a JSON array of "x,y" strings naming cells whose stored values win over
			// computed ones; null or empty means none.
			String manualset= r_row.getStringValue("MANUALSET");
			JSONArray jsonObject = JSONArray.fromObject(
					("".equals(manualset)||manualset==null)?"[]":manualset);
			
			Object[] as = jsonObject.toArray();
			XY[][] posxy = null;
			HashMap manualht = new HashMap();
			// Only with manual cells: the position template maps each grid cell [ri][ci] to x,y
			// coordinates, and manualht holds the "x,y" keys, so an entry "3,5" matches a cell
			// whose posxy has x=3 and y=5.
			if(as.length>0){
				cbo.getTBLListSize(tabid);
				String xy="[[]]";
					Tpl tplxy=cbo.getPosTpl_XY(tabid,null);
					posxy=tplxy.getPosxy();// 自定义对应关系

					for(Object o:as){
						String [] _xy=((String)o).split(",");
						manualht.put(_xy[0]+","+_xy[1], true);
					}
				
				
			}

			HashMap htdata = new HashMap();
			if(as.length>0){
				// Existing rows of the target table for this year and root unit, indexed by their
				// ROWSID as text, are loaded only when manual cells exist.
				List<Map<String, Object>> lst = basedao.getJdbcTemplate().queryForList("SELECT * FROM "+tabid+" WHERE DATADATE=? AND UNITID=?",
						new Object[]{nowyear,rootid});
				for(Map m :lst){
					htdata.put(m.get("ROWSID")+"",m);
				}
			}
					
			for(Cell[] cr:cells2Dim){
				if (ri >= k_y) {
					break;
				}
				int ci = 0;
				datamap = new HashMap();
				// Row keys carry a leading underscore and ROWSID is 1-based, so the first grid row
				// becomes _ROWSID "1" with its cells in _J1, _J2 and so on.
				datamap.put("_ROWSID", (ri + 1) + "");
				datamap.put("_DATADATE", nowyear);
				datamap.put("_UNITID", rootid);
				for(Cell cell:cr){
					if (ci >= k_x) {
						break;
					}
					// The computed show value is the default; for a manual cell it is replaced by
					// the stored column J<n> of the row with the same ROWSID, and kept when no
					// such row exists.
					datamap.put("_J" + (ci + 1), cell.getShowValue());
					//人工处理判断
					if(as.length>0){
						XY xy = posxy[ri][ci];
						if(manualht.get(xy.x+","+xy.y)!=null){
							Map _m = (Map) htdata.get((ri + 1) + "");
							if(_m!=null){
								datamap.put("_J" + (ci + 1), _m.get("J" + (ci + 1)));
							}
						}	
					}
					ci++;
				}
				ri++;
				datalist.add(datamap);
			}
			tableDatas.put(tabid, datalist);
			long end=System.currentTimeMillis();
			outPrintlnSuc(out,"...报表计算完成.........花费:"+(end-start)+" ms");
			outPrintln(out,"");
			outPrintln(out,"*******************************************");
			
		}
		outPrintln(out,"");
		outPrintlnSuc(out,"...开始写入数据......");
		ImportDBUtil dbUtil = new ImportDBUtil();
		// One import call writes every computed table for the root unit and year.
		dbUtil.importDataToDB(rootid, Integer.parseInt(nowyear), tableDatas);
		outPrintlnSuc(out,"...写入数据完成......");
		outPrintln(out,"");

		long allend=System.currentTimeMillis();
		outPrintln(out,"");
		outPrintln(out,"*******************************************");
		outPrintlnSuc(out,"...本次计算结束......");
		outPrintlnSuc(out,"...共花费:"+(allend-allstart)+" ms");
		outPrintln(out,"*******************************************");
		outPrintlnGoLink(rp_type,rptid,nowyear,out);
		outPrintln(out,"");
		outPrintln(out,"");
		endOutPut(out);
		return null;
	}
	
	/**  
	 * 计算完成后的跳转链接
	 * @throws UnsupportedEncodingException */
	private void outPrintlnGoLink(String rp_type, String rptid, String nowyear,
			PrintWriter out) throws UnsupportedEncodingException {
		
		// Values are JavaScript-escaped and then HTML-escaped because they sit inside a
		// single-quoted script string that itself sits inside an HTML attribute.
		out.print("<a href =\"javascript:void(0);\"" +
				" onclick=\"top.go2TBShow('"
				+StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(nowyear))+"','"
				+StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(rptid))+"','"
				+StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(rp_type))
				+"')\">点击查看 </a>");
		
	}

	//读取NRP数据
	public ActionForward loadNrpDataService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// Returns a table's NRP data as {success:true,'data':...}, or {success:false} when the
		// reader gives null.
		String tabid=request.getParameter("TABLEID");
		String rptid=request.getParameter("RPTID");

		// 读取NRP数据
		PullNrpDataBO  rbo=new PullNrpDataBO();
		rbo.setRequest(request);
		Collection values = rbo.getTableNrpData(rptid,tabid);
		PrintWriter out=response.getWriter();

		if(values==null){
			out.println("{success:false}");			
			out.flush();
			return null;
		}
		BaseBO bo=new BaseBO();
		out.println("{success:true,'data':"+bo.outJsonString(values)+"}");
		out.flush();

		return null;
	}


	/*
	 *生成表类文件
	 */
	public ActionForward makeClassFile(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// Generates class files for all tables of the report; any exception is swallowed and
		// reported as failure.
		String rptid=request.getParameter("RPTID");
		boolean	rok=false;
		//各个表
		Map tables=tbdao.getTbSubDataUtilMap(rptid);
		String [] _tables=(String[]) tables.keySet().toArray(new String[0]);
		try{
			cbo.makeClassFile(rptid,_tables);
			rok=true;
		}catch(Exception e){
			rok=false;
		}
		PrintWriter out=response.getWriter();

		// Fills the outString template: TRUE_OR_FALSE gets the result flag and SHOWMSG a message
		// key; the tokens and replacements contain no regex or $ characters, so replaceAll acts as
		// a plain replace.
		out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(rok)).
			replaceAll("SHOWMSG",rok?"Msg.common.success":"Msg.common.failure"));
		out.flush();
		return null;
	}

	/**
	 * 计算、汇总
	 */

	public ActionForward allCacService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// Runs the aggregate calculation with the unit itself as the only unit, over all tables of
		// the report, starting from TABLEID.
		String rptid=request.getParameter("RPTID");
		String tbyear=request.getParameter("TABLEYEAR");
		String datatablename=request.getParameter("TABLEID");
		String unitId=request.getParameter("UNITID");
		int year=Integer.parseInt(tbyear);
		boolean rok=false;
		try{

			//各个表
			Map tables=tbdao.getTbSubDataUtilMap(rptid);
			String [] _tables=(String[]) tables.keySet().toArray(new String[0]);

			long starttime=System.currentTimeMillis();
			cbo.allCaculate(rptid,unitId,year,new String[]{unitId},_tables,datatablename);  //先汇总计算

			System.out.println(System.currentTimeMillis()-starttime);

			//只用保存单表状态
			CollectBO.UpdateProofreadState("0",unitId, rptid,Integer.toString(year));	
			rok=true;
		}catch(Exception e){

			e.printStackTrace();
		}
		PrintWriter out=response.getWriter();

		out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(rok)).
			replaceAll("SHOWMSG",rok?"Msg.common.success":"Msg.common.failure"));
		out.flush();

		return null;
	}



	/**
	 * 保存表数据
	 */
	public ActionForward savedataService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String rptid=request.getParameter("RPTID");
		String tbyear=request.getParameter("TABLEYEAR");
		String datatablename=request.getParameter("TABLEID");
		String unitId=request.getParameter("UNITID");
		int year=Integer.parseInt(tbyear);
		boolean rok=false;
		request.getParameter("cells");
		// cells must be present: a null value throws outside the try, so the client gets no JSON
		// reply.
		Map rows = getCellValues(request.getParameter("cells"));

		CellDataSave dataSave = new CellDataSave();
		try{
			//只保存当前单表信息   
			dataSave.save(datatablename,unitId,year,rows);
			// Saving the table resets the unit's proofread state to "0", as the data changed since
			// any earlier check.
			CollectBO.UpdateProofreadState("0",unitId, rptid,Integer.toString(year));	
			rok=true;
		}catch(Exception e){
			e.printStackTrace();
		}
		PrintWriter out=response.getWriter();

		out.println(outString.replaceAll("TRUE_OR_FALSE",Boolean.toString(rok)).
				replaceAll("SHOWMSG",rok?"Msg.common.success":"Msg.common.failure"));
		out.flush();
		return null;
	}

	/**
	 * 保存记录并更新表状态
	 */
	@Override
	public ActionForward SaveService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse
	) throws Exception {

		// On success the new row from the request attribute newrow is echoed back and the
		// description state is recomputed, using DESCDATE rather than TABLEYEAR as the year.
		boolean rok=this.Save(request);
		DBRow newrow=null;

		if(rok)
		{	

			newrow=(DBRow) request.getAttribute("newrow");
			//更新表状态
			String rptid=request.getParameter("RPTID");
			String tbyear=request.getParameter("DESCDATE");
			request.getParameter("TABLEID");
			String unitId=request.getParameter("UNITID");
			DefineRptIsDoing rptstate=new DefineRptIsDoing();	
			int isDesc=rptstate.isDesc(rptid,Integer.parseInt(tbyear),unitId);
			CollectBO.UpdateProofreadDescState(Integer.toString(isDesc),unitId, rptid,tbyear);	
		}


		PrintWriter out=httpServletResponse.getWriter();
		// Reply is {success:...,tips:'key'} plus newrow when one was set.
		out.println("{success:"+Boolean.toString(rok));
		out.println(",tips:'"+(rok?"Msg.common.success":"Msg.common.failure")+"'");
		if(newrow!=null)
			out.println(",newrow:"+newrow.toString());
		out.println("}");
		out.flush();
		return null;
	}


	/**
	 * 解析单元格串：以@分隔，每项为 行_列_值，按行分组
	 */
	private Map getCellValues(String cells) {
		// "1_2_5@1_3_x@2_1_7" gives {"1":{"2":"5","3":"x"},"2":{"1":"7"}}; split with limit 3
		// keeps further underscores in the value, so "1_2_a_b" stores "a_b".
		Map rows = new HashMap();
		String[] info = cells.split("@");
		for (int i = 0; i < info.length; i++) {
			// Items without "_" are skipped, but an item with just one "_", such as "1_2", has no
			// third part and throws ArrayIndexOutOfBoundsException; a repeated row and column
			// keeps the last value.
			if (info[i].indexOf("_") != -1){
				String[] cellParts = info[i].split("_", 3);
				if (rows.containsKey(cellParts[0])){
					Map row = (HashMap) rows.get(cellParts[0]);
					row.put(cellParts[1], cellParts[2]);
					rows.put(cellParts[0],row);
				} else{
					Map row = new HashMap();
					row.put(cellParts[1], cellParts[2]);
					rows.put(cellParts[0],row);
				}
			}
		}
		return rows;
	}
	
	
	/**
	 * Each line gets a break and a script scrolling far down so the streamed page keeps showing
	 * the newest line; the flush sends it at once so progress appears during long loops.
	 */
	public static void outPrintln(PrintWriter out,String message){
		out.println(message+"<br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}
	public static void outPrintlnErr(PrintWriter out,String message)
	{
		// Same as outPrintln but the message is wrapped in a red-pink font tag to mark a failure.
		out.println("<FONT  COLOR=\"#FF0066\">"+ message + "</FONT><br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}

	public static void outPrintlnSuc(PrintWriter out,String message)
	{
		// Same as outPrintln but the message is wrapped in a green font tag to mark success.
		out.println("<FONT  COLOR=\"#669900\">"+message+"</FONT>"+"<br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");	
		out.flush();
	}

	public static PrintWriter initOutPut(HttpServletResponse response) throws IOException
	{

		// Headers are set before getWriter so the UTF-8 charset applies to the writer; every page
		// opened here must be closed with endOutPut or one of its variants.
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires",0);
		response.setHeader("Content-Type", "text/html; charset=utf-8");
		PrintWriter out=response.getWriter();
		out.println("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"+
				"<title>dfdsaf</title>"+
				"<style type=\"text/css\">"+
				"\t.{"+
				"\t\tfont-size: 12px;"+
				"\t}"+
				"\t.red{"+
				"\t\tcolor: red;"+
				"\t}"+
		"</style></head><body>");
		return out;
	}

	public static void endOutPut(PrintWriter out) throws IOException
	{

		out.println("</body></html>");
	}
	public static void endOutPutSaveBack(PrintWriter out,String str) throws IOException
	{
		// Closes the page and calls the parent frame's stopSaveProssor with str inserted as a raw
		// script expression, so the caller must pass valid JavaScript.
		out.println("<script type=\"text/javascript\">parent.stopSaveProssor("+str+");</script></body></html>");
	}
	public static void endOutPutReadBackJSON(PrintWriter out,String json) throws IOException
	{
		// Closes the page and passes json as a raw script expression to the parent frame's
		// stopReadProssor.
		out.println("<script type=\"text/javascript\">parent.stopReadProssor("+json+");</script></body></html>");
	}
	public static void endOutPutCheckBackJSON(PrintWriter out,String json) throws IOException
	{
		// Closes the page and passes json as a raw script expression to the parent frame's
		// stopCheckProssor.
		out.println("<script type=\"text/javascript\">parent.stopCheckProssor("+json+");</script></body></html>");
	}
	public static void outPrint(PrintWriter out,String message)
	{
		// Unlike outPrintln it adds no scroll script, so the view does not jump to this line.
		out.print(message+"<br/>");
		out.flush();
	}

}
