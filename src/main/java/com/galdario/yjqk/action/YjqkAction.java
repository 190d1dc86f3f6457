/*
 * Deletes the rows tied to a request's NID from every table listed by the DAO, while streaming
 * progress text and script calls to a parent frame. yjqkjob first totals the matching rows with
 * sumnum, then doDelRsdata goes through the tables and deletes RS_A01 last, calling DelRsdata for
 * each one. DelRsdata keeps a running count of deleted rows in the instance map nummap, and that
 * count drives the percentage shown. getTableNum returns the per-table counts as JSON instead of
 * deleting anything.
 */
package com.galdario.yjqk.action;

import com.galdario.exceltodb.util.OutPrintWriterUtils;
import com.galdario.yjqk.dao.YjqkDao;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class YjqkAction extends BaseServiceAction {

	private YjqkDao yjqkdao = new YjqkDao();
	
	public BaseBO bo = new BaseBO();
	
	Map<String, Object> nummap = new HashMap<String, Object>();
	
	public String yjqkjob(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		PrintWriter out = initOutPut(response);
		String nid = request.getParameter("NID");
		boolean flag = true;
		// The total is fixed before any row is deleted, so it stays the denominator for every
		// progress percentage.
		int zts = sumnum(nid);
		OutPrintWriterUtils.outPrintln(out, "开始执行数据删除......");
		try {
			// An exception rethrown by doDelRsdata is only printed here, so the end message and
			// the closing script are still written.
			doDelRsdata(request,response,nid,zts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		OutPrintWriterUtils.outPrintln(out, " 数据删除结束。");
		endOutPut(out,flag);
		return null;
	}
	
	/**
	 * 结束输出
	 * @param out
	 */
	public static void endOutPut(PrintWriter out,boolean flag)throws IOException{
		// Calls parent.stopProssor with the flag and closes the body and html tags, so it must be
		// the last output of the page.
		out.println("<script type=\"text/javascript\">" +
				"parent.stopProssor("+flag+");" +
				"</script>" +
				"</body></html>");
	}
	
	public int sumnum(String nid){
		List<Map<String,Object>> table_list = yjqkdao.getTable();
		int tnum = 0;
		for (Map<String,Object> map_t : table_list) {
			String tcode = (String)map_t.get("CODE");
			String tnum_str = yjqkdao.getSumnum(tcode,nid);
			// Integer.parseInt throws NumberFormatException if a count string from the DAO is not
			// a number.
			tnum = tnum + Integer.parseInt(tnum_str);
		}
		return tnum;
	}
	
	public void doDelRsdata(HttpServletRequest request, HttpServletResponse response,String nid,int zts) throws Exception{
		Exception exception = null;
		PrintWriter out = response.getWriter();
		// When no rows match, nothing is deleted and only the warning line is printed.
		if(zts != 0){
			List<Map<String,Object>> tblist = yjqkdao.getTable();
			// Resets the running count so the percentages start from zero on each run.
			nummap.put("num", 0);
			for (int it = 0; it < tblist.size(); it++) {
				String tbcode = (String)tblist.get(it).get("CODE");
				String tbname = (String)tblist.get(it).get("NAME");
				// RS_A01 is handled separately after all other tables
				if(!tbcode.equals("RS_A01")){
					try {
						OutPrintWriterUtils.outPrintln(out, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;开始执行&nbsp;【" + tbname + "】&nbsp;数据删除......");
						DelRsdata(request, response, tbcode, nid,zts);
					} catch (Exception e) {
						log.info(e.getMessage());
						exception=e;
						// A failing table does not stop the loop; its exception is kept and the
						// loop continues, and only the last one is kept.
						continue;
					}
					OutPrintWriterUtils.outPrintln(out, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;【" + tbname + "】&nbsp;删除结束!");
					OutPrintWriterUtils.outPrintln(out, "");
				}
			}
			try {
				OutPrintWriterUtils.outPrintln(out, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;开始执行&nbsp;【人员基本情况】&nbsp;数据删除......");
				DelRsdata(request, response, "RS_A01", nid,zts);
			} catch (Exception e) {
				log.info(e.getMessage());
				exception=e;
			}
			OutPrintWriterUtils.outPrintln(out, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;【人员基本情况】&nbsp;删除结束!");
			OutPrintWriterUtils.outPrintln(out, "");
			// The last stored exception is rethrown only after RS_A01 has also been tried, so
			// every table gets its attempt first.
			if(exception!=null){
				throw exception;
			}
			
		}else{
			OutPrintWriterUtils.outPrintln(out, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT  COLOR=\"#FF0066\">" +
					"没有检测到数据!" +
					"</FONT>");
		}
	}
	
	public void DelRsdata(HttpServletRequest request, HttpServletResponse response,String tbcode,String nid,int zts)throws Exception{
		Exception exception=null;
			PrintWriter out = response.getWriter();
			// Reads the count of rows handled by earlier tables in this run; doDelRsdata must have
			// set "num" before this call.
			int drts = (Integer)nummap.get("num");
			String tnum_str = yjqkdao.getSumnum(tbcode, nid);
			int tnum = Integer.parseInt(tnum_str);
			int percent = 0;
			OutPrintWriterUtils.outPrintln(out, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;>>>>>>检测到"+tnum+"条数据!");
			// The percentage is worked out before deleting, e.g. drts 40, tnum 10, zts 200 gives
			// (50*100)/200 = 25; zts is never 0 here because doDelRsdata checks it first.
			percent = ((tnum + drts)*100/zts);
			String obj = "删除中......<font color=red><b>"+percent+"%<b></font>" + "("+(tnum + drts)+"/"+zts+")";
			// obj is placed inside a single-quoted JavaScript string for the parent's
			// changePgsText.
			out.println("<script type=\"text/javascript\">" +
					"parent.changePgsText('"+obj+"');" +
					"</script>");
			if(tnum != 0){
				try {
					yjqkdao.deleteRsdata(request, response, tbcode ,nid);
				} catch (Exception e) {
					log.info(e.getMessage());
					exception=e;
				}
				// The count goes up even when deleteRsdata threw, so later percentages include
				// this table's rows.
				nummap.put("num", drts+tnum);
				String del = "删除<FONT  COLOR=\"#FF0066\">"+tnum+"</FONT>条数据!";
				OutPrintWriterUtils.outPrintln(out, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;>>>>>>结果：" + del);
			}else {
				String del = "暂无数据!";
				OutPrintWriterUtils.outPrintln(out, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;>>>>>>结果：" + del);
			}
			
 			if(exception!=null){
				throw exception;
			}
	}
	
	/**
	 * Returns a JSON array with one object per table, TNAME and WNUM, where WNUM is the count
	 * string exactly as the DAO returns it.
	 */
	public ActionForward getTableNum(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		String nid = request.getParameter("NID");
		
		List<Map<String, Object>> tblist = yjqkdao.getTable();
		
		List<Map<String, Object>> list_num = new ArrayList<Map<String, Object>>();
		
		for (int i = 0; i < tblist.size(); i++) {
			 Map<String, Object> Num_map = new HashMap<String, Object>();
			 String tcode = (String)tblist.get(i).get("CODE");
			 String tbname = (String)tblist.get(i).get("NAME");
			 String wnum = yjqkdao.getSumnum(tcode,nid);
			 Num_map.put("TNAME", tbname);
			 Num_map.put("WNUM", wnum);
			 list_num.add(Num_map);
		}
		
		PrintWriter out = response.getWriter();  
	     
	    JSONArray jsonArray = JSONArray.fromObject(list_num);  
	    out.print(jsonArray);
        out.flush(); 
        
        return null;
	}
}
