/*
 * Streams an HTML progress page while checking and repairing every table of a non-Oracle database.
 * doRepair writes the page head through initOutPut and gathers table names with getAllTableNames
 * on its own connection. It then runs one CHECK TABLE over all of them on a second connection, and
 * one REPAIR TABLE over only the tables reported damaged. Each result row becomes a line from
 * outPrintln or outPrintlnErr, and endOutPut closes the page. The static helpers flush each line
 * so the browser sees progress as it happens, and they expect initOutPut to have written the head
 * first.
 */
package com.galdario.repair.action;

import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class DBRepairAction extends DispatchAction {
	private static Logger logger = Logger.getLogger(DBRepairAction.class);

	public ActionForward doRepair(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The head must be written before any message, including the Oracle refusal below, so
		// every later line lands inside the body.
		PrintWriter out = initOutPut(response);
		
		if(JGlobals.isOracle()) {
			outPrintlnErr(out, "当前数据库是ORACLE：暂时不支持数据库修复功能");
			this.endOutPut(out);
			return null;
		}
		Set<String> tableSet =null;
		tableSet = getAllTableNames();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = BaseBO.getDatabaseConn();
			outPrintln(out, "当前数据表数量：："+tableSet.size());
			String tabs = tableSet.toString();
			outPrintln(out, "开始检测数据库：......");
			long begin = System.currentTimeMillis();
			
			String checkSQl = "CHECK TABLE ";
			// TreeSet.toString gives a bracketed, comma-separated list, so trimming the first and
			// last character yields the table list for one statement; e.g. {orders, users} prints
			// as "[orders, users]" and becomes "orders, users".
			ps = conn.prepareStatement(checkSQl + tabs.substring(1, tabs.length() - 1));

			rs = ps.executeQuery();
			// Holds the damaged tables sorted and once each, even if several result rows name the
			// same table.
			Set<String> result = new TreeSet<String>();
			while (rs.next()) {
				String msg_type = rs.getString("msg_type");
				String msg_text = rs.getString("msg_text");
				String table = rs.getString("table");
				// A row counts as damage unless it is a status row with text OK, so warnings and
				// errors also send the table to repair.
				if(!"status".equals(msg_type) || !"OK".equals(msg_text)){
					outPrintlnErr(out, "表 ："+table+" 已损坏");
					// The value added to the repair list is the first result column, not the table
					// variable read above.
					result.add(rs.getString(1));
				}else{
					outPrintln(out, "表 ："+table+" 正常");
				}
				
			}
			
			outPrintln(out, "数据库检测结束!!!!!!!!!!!!");
			// Integer division floors to whole seconds, so 2500 ms prints as 2.
			outPrintln(out, "数据库检测共花费"+(System.currentTimeMillis() - begin)/1000+"秒");
			String errors = result.toString();
			
			if(result.size()>0){
				begin = System.currentTimeMillis();
				outPrintln(out, "数据库开始修复：......");
				String repairSQl = "REPAIR TABLE ";
				// This uses the same bracket trimming, applied to the damaged set only; the branch
				// runs only when that set is non-empty, so the list is never blank.
				ps = conn.prepareStatement(repairSQl + errors.substring(1, errors.length() - 1));
				rs = ps.executeQuery();
				
				while (rs.next()) {
					String msg_type = rs.getString("msg_type");
					String msg_text = rs.getString("msg_text");
					String table = rs.getString("table");
					if("status".equals(msg_type) && "OK".equals(msg_text)){
						outPrintln(out, "表修复成功 ："+table+" ");
					}else{
						outPrintlnErr(out, "表修复失败 ："+table+" 原因："+msg_text);
						
					}
					
				}
				outPrintln(out, "数据库修复结束!!!!!!!!!!!!");
				outPrintln(out, "数据库修复 共花费"+(System.currentTimeMillis() - begin)/1000+"秒");
			}else{
				outPrintlnErr(out, "数据库正常;不需要修复!!!!!!!!!!!!");
			}
			this.endOutPut(out);
			
		} catch (Exception e) {
			outPrintlnErr(out, "数据库修复错误："+e.getMessage());
			this.endOutPut(out);
		}finally{
			  if(rs != null)
		            rs.close();
		        if(ps != null)
		            ps.close();
		        if(conn != null)
		            conn.close();
		}
		
		// Returning null tells Struts that no forward follows, since the response has already been
		// written.
		return null;
	}
	
	
	/**
	 * Queries user_tables by default and switches to SHOW TABLES on MySQL, taking the first column
	 * of each row as the name. A SQLException while reading is logged, and whatever names were
	 * collected, possibly none, are returned. The connection is closed before doRepair opens its
	 * own.
	 */
	private Set<String> getAllTableNames() throws SQLException {
		String sql = " select distinct table_name  from user_tables ";
        if(JGlobals.isMysql()) {
        	sql = " SHOW TABLES";
        }
        
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Set<String> result = new TreeSet<String>();

        try {
            conn = BaseBO.getDatabaseConn();
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();

            while(rs.next()) {
                result.add(rs.getString(1));
            }
        } catch (SQLException e) {
            logger.error("查询所有表失败",e);
        }finally{
            if(rs != null)
                rs.close();
            if(ps != null)
                ps.close();
            if(conn != null)
                conn.close();
        }
        return result;    
    }
	

	public static void outPrintln(PrintWriter out,String message){
		// The inline script scrolls the window far down so the newest line stays in view, and the
		// flush pushes each line to the browser at once.
		out.println(message+"<br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}
	public static void outPrintlnErr(PrintWriter out,String message){
		// Error lines use the red style defined in initOutPut.
		out.println("<p class=\"red\">"+message+"</p>");
		out.flush();
	}
	public static PrintWriter initOutPut(HttpServletResponse response) throws IOException{
		response.setHeader("Content-Type", "text/html; charset=utf-8");  
        PrintWriter out = response.getWriter();
        out.println("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
        		+ "<title>dfdsaf</title>"
        		+ "<style type=\"text/css\">"
        		+ "\t.{"
        		+ "\t\tfont-size: 12px;"
        		+ "\t}"
        		+ "\t.red{"
        		+ "\t\tcolor: red;"
        		+ "\t}"
        		+ "</style>"
        		+ "</head><body>");
        return out;
	}
	public static void endOutPut(PrintWriter out) throws IOException{
		// Calls stopProssor in the parent window, so the page is expected to run inside a frame
		// whose parent defines that function; this writes without flushing.
		out.println("<script type=\"text/javascript\">parent.stopProssor();</script></body></html>");
	}
	public static void outPrint(PrintWriter out,String message){
		// Unlike outPrintln, this neither scrolls nor ends the output line after the break.
		out.print(message+"<br/>");
		out.flush();
	}
}
