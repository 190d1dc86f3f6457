/*
 * Runs the scheduled maintenance batch: work calls, in order, the SubTarget sort, commonCal,
 * doSysBake and the QuartzUnmkgJob repairs and renumbering, logging each step's duration. All
 * steps share one try, so an exception from any step is printed and every later step is skipped.
 * commonCal executes SQL from the task list in TaskInfo.xml. doSysBake backs up every table
 * returned by getAllTableNames and then prunes old backup files through deleteSysBakFiles.
 */
package com.galdario.quartz;

import com.galdario.util.AgentLogger;
import com.galdario.util.Calhelper;
import com.galdario.impexp.action.ImpExpAction;
import com.galdario.impexp.bo.PathInfo;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.lantaria.util.SubTarget;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.context.ContextLoader;

/*
  定时调度JOB
     
 */
public class QuartzJob
{
	public void work()
	{
		try
		{
			AgentLogger.info("Quartz的任务-->定时调度常规任务1(子集排序)");
			long start=System.currentTimeMillis();
			SubTarget.SubWork();
			long end=System.currentTimeMillis();
			AgentLogger.info("Quartz的任务-->定时调度常规任务1("+(end-start)+") ms");
			
			AgentLogger.info("Quartz的任务-->定时调度常规任务2(年龄等计算)");
			start=System.currentTimeMillis();
			commonCal();
			end=System.currentTimeMillis();
			AgentLogger.info("Quartz的任务-->定时调度常规任务2("+(end-start)+" ms)");
			
			AgentLogger.info("Quartz的任务-->定时调度常规任务3(数据库备份)");
			start=System.currentTimeMillis();
			doSysBake();
			end=System.currentTimeMillis();
			AgentLogger.info("Quartz的任务-->定时调度常规任务3(数据库备份)("+(end-start)+") ms");	
			
			AgentLogger.info("Quartz的任务-->定时调度常规任务4(单位、部门、职位、岗位信息修复完善)");
			start=System.currentTimeMillis();
			// The id "0" makes doQuartzTimeJob scan all rows instead of one id prefix.
			QuartzUnmkgJob.doQuartzTimeJob(QuartzUnmkgJob.UNUM,"0");
			QuartzUnmkgJob.doQuartzTimeJob(QuartzUnmkgJob.UK,"0");
			QuartzUnmkgJob.doQuartzTimeJob(QuartzUnmkgJob.UG,"0");
			end=System.currentTimeMillis();
			AgentLogger.info("Quartz的任务-->定时调度常规任务4("+(end-start)+") ms");			
			
			AgentLogger.info("Quartz的任务-->定时调度常规任务5(单位、部门涉及人员排序调整->RS_UNMK.SYSUMPORDER)");
			start=System.currentTimeMillis();
			QuartzUnmkgJob.doQuartzTimeSysUmpOrderJob();
			end=System.currentTimeMillis();
			AgentLogger.info("Quartz的任务-->定时调度常规任务5("+(end-start)+") ms");		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void commonCal()throws SQLException
	{
		// TaskInfo.xml is resolved on the classpath beside this class and parsed by QuartzXmlUtil.
		TaskInfo fi=(TaskInfo)QuartzXmlUtil.XmlToObject(QuartzJob.class.getResource("TaskInfo.xml").getFile());
		for(Task t:fi.getTaskList())
		{
			if(!t.isValid())
	        {
	        	continue;
	        }
	        long start=System.currentTimeMillis();
	        
			Connection conn = null;
			PreparedStatement ps = null;
			boolean isAutoCommit = true;
			try
			{
				conn = BaseBO.getDatabaseConn();
				isAutoCommit = conn.getAutoCommit();
	            conn.setAutoCommit(false);
				// A task's SQL is split on every semicolon and each non-blank piece runs and
				// commits on its own. A semicolon inside a string literal would therefore split a
				// statement, and pieces before a failing one stay committed.
				String[] sqls=t.getSql().split(";");
				
				for(String sql:sqls)
				{				
					if(StringUtils.isBlank(sql.trim()))
					{
						continue;
					}
					else
					{
						AgentLogger.info(sql.trim());
						
						ps = conn.prepareStatement(sql.trim());	
						ps.execute();
						if (ps != null)
						{
							ps.close();
							ps = null;
						}
						conn.commit();
					}
				}
				
				conn.setAutoCommit(isAutoCommit);
			}
			catch(SQLException e)
			{
				try
				{
					// Rollback only undoes the failing statement; the error is printed and the
					// loop moves on to the next task.
					conn.rollback();
					conn.setAutoCommit(isAutoCommit);
				}
				catch (SQLException e1)
				{
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			finally
			{
				if(ps!=null)
				{
					ps.close();
					ps=null;
				}
				if(conn!=null)
				{
					conn.close();
					conn=null;
				}
			}
			AgentLogger.info(t.toString());
			long end=System.currentTimeMillis();
			AgentLogger.info(t.getName()+":("+(end-start)+" ms)");
		}  
	}
	
	/**
	 * Deletes .bkrs files in path whose date, parsed by Calhelper from the text between the last
	 * '_' and the last '.' of the name (D in x_D.bkrs), is before now minus 5 days. With pflag
	 * false it first looks for a file dated after that cutoff and deletes nothing if none is
	 * found, so the last backups survive when no recent one exists; pflag true skips that check.
	 * Unparsable names are logged and kept, and any other error is logged and swallowed.
	 */
	public static void deleteSysBakFiles(String path,boolean pflag)
	{
		File f=null;
		try
		{
			f=new File(path);
			if(f.isDirectory())
			{
				boolean flag=pflag;
				File[] fList=f.listFiles();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				calendar.add(Calendar.DAY_OF_MONTH, -5); 
				if(!flag)
				{
					for(int j=0;j<fList.length;j++)
					{
						if(fList[j].isFile()&&fList[j].getName().endsWith(".bkrs"))
						{
							String fname=fList[j].getName();
							try
							{
								String fdate=fname.substring(fname.lastIndexOf("_")+1,fname.lastIndexOf("."));
								Calendar fcalendar = Calendar.getInstance();
								fcalendar.setTime(Calhelper.CovertStringToDate(fdate));
								if(fcalendar.after(calendar))
								{
									flag=true;
									break;
								}
							}
							catch(Exception e)
							{
								AgentLogger.info("异常文件：“"+fname+"” ！");
							}
						}
					}					
				}
				if(flag)
				{
					for(int j=0;j<fList.length;j++)
					{
						if(fList[j].isFile()&&fList[j].getName().endsWith(".bkrs"))
						{							
							String fname=fList[j].getName();
							try
							{
								String fdate=fname.substring(fname.lastIndexOf("_")+1,fname.lastIndexOf("."));
								Calendar fcalendar = Calendar.getInstance();
								fcalendar.setTime(Calhelper.CovertStringToDate(fdate));
								if(fcalendar.before(calendar))
								{
									File myFilePath = new File(fList[j].getPath());
									myFilePath.delete();
									AgentLogger.info("删除文件：“"+fname+"” ！");
								}
							}
							catch(Exception e)
							{
								AgentLogger.info("异常文件：“"+fname+"” ！");
							}
						}
					}					
					return;
				}
			}			
		}
		catch(Exception e)
		{
			AgentLogger.info("异常错误！");
		}
	}
	
	/**
	 * 数据库备份：ImpExpAction 的全库备份，写到 Web 根目录的 bak/ 下(ImpExpAction.download 所取之处)，随后清除 5 天前的备份
	 */
	public static void doSysBake() throws Exception
	{
		// Needs the Spring web application context of the running webapp to find the Web root, so
		// this works only inside the deployed application.
		String root = ContextLoader.getCurrentWebApplicationContext().getServletContext().getRealPath("/");
		StringWriter log = new StringWriter();
		// The backup writes its progress to the in-memory log. A null result means failure, and
		// the log text becomes the exception message, which work catches before tasks 4 and 5 run.
		PathInfo pathInfo = new ImpExpAction().sysBake(root, "Quartz", getAllTableNames(), true, new PrintWriter(log));
		if (pathInfo == null)
		{
			throw new IllegalStateException(log.toString());
		}
		pathInfo.clearTempFiles();
		// false keeps the guard in deleteSysBakFiles, so old backups go only if a recent one
		// exists.
		deleteSysBakFiles(root + "/bak/", false);
	}

	/**
	 * Returns table names sorted by the TreeSet; on MySQL only base tables are listed, and a query
	 * error is thrown to the caller.
	 */
	public static Set<String> getAllTableNames()throws SQLException
	{
		// user_tables is Oracle's view of the current user's tables. On MySQL, SHOW FULL TABLES
		// returns the name in column 1, and the filter drops views.
		String sql=" select distinct table_name  from user_tables ";
		if(JGlobals.isMysql())
		{
			sql=" SHOW FULL  TABLES where table_type='BASE TABLE'";
		}
		
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet  rs=null;
		
		// TreeSet sorts names in String order and collapses duplicates, so the backup receives
		// them sorted.
		Set<String> result=new TreeSet<String>();
		try
		{
			conn=BaseBO.getDatabaseConn();
			ps=conn.prepareStatement(sql);
			rs= ps.executeQuery();
			while(rs.next())
			{
				result.add(rs.getString(1));
			}
		}
		catch(SQLException e)
		{
			throw e;
		}
		finally
		{
			if(rs!=null){rs.close();}
			if(ps!=null){ps.close();}
			if(conn!=null){conn.close();}
		}
		return result;
	}
}
