/*
 * Runs the same check-then-repair pass as the web action but reports only through log4j, so it
 * needs no request or response. reapair gathers table names with getAllTableNames on one
 * connection and sends one CHECK TABLE for all of them on another. It collects the tables whose
 * rows are not status OK and sends one REPAIR TABLE for just those. Debug messages mark progress,
 * and error messages name damaged or unrepaired tables.
 */
package com.galdario.repair.bo;

import com.galdario.repair.action.DBRepairAction;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class RepairBo {
	/**
	 * Messages are logged under DBRepairAction's category, so they appear alongside the web
	 * action's output.
	 */
	private static Logger logger = Logger.getLogger(DBRepairAction.class);

	public void reapair() throws SQLException {
		// Oracle is refused with a logged message and no database work.
		if(JGlobals.isOracle()) {
			logger.error("当前数据库是ORACLE：暂时不支持数据库修复功能");
			return;
		}
		Set<String> tableSet =null;
		tableSet = getAllTableNames();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = BaseBO.getDatabaseConn();
			logger.debug("当前数据表数量：："+tableSet.size());
			String tabs = tableSet.toString();
			logger.debug("开始检测数据库：......");
			long begin = System.currentTimeMillis();
			
			String checkSQl = "CHECK TABLE ";
			// The sorted name set prints as "[a, b]", and stripping the brackets leaves "a, b" for
			// a single CHECK TABLE statement.
			ps = conn.prepareStatement(checkSQl + tabs.substring(1, tabs.length() - 1));

			rs = ps.executeQuery();
			Set<String> result = new TreeSet<String>();
			while (rs.next()) {
				String msg_type = rs.getString("msg_type");
				String msg_text = rs.getString("msg_text");
				String table = rs.getString("table");
				// Anything other than a status row reading OK marks the table for repair, and the
				// set keeps each name once.
				if(!"status".equals(msg_type) || !"OK".equals(msg_text)){
					logger.error("表 ："+table+" 已损坏");
					result.add(rs.getString(1));
				}
				
			}
			
			logger.debug("数据库检测结束!!!!!!!!!!!!");
			String errors = result.toString();
			
			// Repair runs only when at least one table was flagged, so the REPAIR TABLE list is
			// never empty.
			if(result.size()>0){
				begin = System.currentTimeMillis();
				logger.debug("数据库开始修复：......");
				String repairSQl = "REPAIR TABLE ";
				ps = conn.prepareStatement(repairSQl + errors.substring(1, errors.length() - 1));
				rs = ps.executeQuery();
				
				while (rs.next()) {
					String msg_type = rs.getString("msg_type");
					String msg_text = rs.getString("msg_text");
					String table = rs.getString("table");
					if("status".equals(msg_type) && "OK".equals(msg_text)){
						logger.debug("表修复成功 ："+table+" ");
					}else{
						logger.error("表修复失败 ："+table+" 原因："+msg_text);
						
					}
					
				}
				logger.debug("数据库修复结束!!!!!!!!!!!!");
			}else{
				logger.debug("数据库正常;不需要修复!!!!!!!!!!!!");
			}
			
			
		} catch (Exception e) {
			// Failures are logged by message only, without the stack trace, and the method returns
			// normally; only errors while closing resources propagate as SQLException.
			logger.error("数据库修复错误："+e.getMessage());
		}finally{
			  if(rs != null)
		            rs.close();
		        if(ps != null)
		            ps.close();
		        if(conn != null)
		            conn.close();
		}
		
		return;
	}
	
	
	/**
	 * Performs the same lookup as the action's: user_tables by default, SHOW TABLES on MySQL, and
	 * the first column as the name. A query failure is logged and an empty or partial set is
	 * returned.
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
	
}
