/*
 * Background thread that drains the LoggerInstance queue into the BK_SYS_OPRLOG table, inserting
 * entries one at a time in queue order and then sleeping a minute before the next pass.
 */
package com.galdario.log;

import com.altedor.base.BaseBO;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class LoggerThread  extends Thread{

	public BaseBO bo = new BaseBO();

	/**
	 * 每分钟将队列中的操作日志写入数据库
	 */
	public void run() {
		Logger vo =null;
		while (true) {
			try {
				while(true){
					// Only the peek is locked; the insert runs outside the lock so producers are
					// not blocked by database work, and the entry stays at the head until it has
					// been handled.
					synchronized (LoggerInstance.getInstance()) {
						if (LoggerInstance.getInstance().getHistoryDataforDB().size() <= 0)
							break;
						vo = (Logger)LoggerInstance.getInstance().getHistoryDataforDB().get(0);
					}
					StartInsertIntoLog(vo);
					synchronized (LoggerInstance.getInstance()) {
						// StartInsertIntoLog catches its own exceptions, so the head is removed
						// whether or not the insert succeeded.
						LoggerInstance.getInstance().getHistoryDataforDB().remove(0);
					}
            	}
             } catch (Exception e) {
             }
             try {
				Thread.sleep(60000);
			} catch (Exception e) {
			}
		}
	}
	private String LogSql = "insert into BK_SYS_OPRLOG(LOGID,UCODE,FUC,STH,IP,CTIME,UNAME,UNITID) values(?,?,?,?,?,?,?,?)";
	PreparedStatement ps = null;
	Connection con = null;
	public void StartInsertIntoLog(Logger vo){
			try{
				con = bo.getDatabase().getConnection();
				ps = con.prepareStatement(LogSql);
				ps.setString(1,com.galdario.dbutil.UUID.randomUUID().toString());
	            ps.setString(2,vo.getUcode());
	            ps.setString(3,vo.getFuc());
	            // A null detail becomes an empty string, and longer text is cut to its first 250
	            // characters; for example, a 300-character text keeps characters 0 to 249.
	            ps.setString(4, vo.getSth() == null ? "" : vo.getSth().substring(0,vo.getSth().length()>250?250:vo.getSth().length()));
	            ps.setString(5, vo.getIp());
	            ps.setTimestamp(6,new java.sql.Timestamp(new java.util.Date().getTime()));
	            ps.setString(7, vo.getUname());
	            ps.setString(8, vo.getUnitid());
	            ps.execute();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try {
					if(ps != null)
						ps.close();
					ps = null;
					if(con != null)
						con.close();
					con = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
	}
	
}
