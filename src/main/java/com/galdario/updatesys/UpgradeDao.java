/*
 * Supplies the values an update check uses: the local version string from the bk_sys_config table,
 * plus the polling interval and the central update URL, both read from JGlobals properties. The
 * database read opens its own admin connection and closes it afterwards.
 */
package com.galdario.updatesys;

import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class UpgradeDao {

	/**
	 * Returns null when the admin authorization is refused.
	 */
	public Connection getConn() {
		try {
			return DataBaseFactory.getInstance(DBAuthorizationFactory
					.getInstance().createAdminAuthorization())
					.getConnection();

		} catch (UnauthorizedException e) {
			e.printStackTrace();
			return null;
		}
	}
	//得到客户端版本号
	public String getSysVersion(){
		String sql="SELECT NAME FROM bk_sys_config WHERE CODE='VERSION'";
		Connection conn=getConn();
		Statement stmt=null;
		ResultSet rs=null;
		try {
			stmt=conn.createStatement();
			rs=stmt.executeQuery(sql);
			if (rs==null) return null;
			rs.next();
			System.out.println("客户端版本为:"+rs.getString(1));
			return rs.getString(1);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally{
			try {
				if(rs!=null)rs.close();
				if(stmt!=null)stmt.close();
				if(conn!=null)conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	//得到轮询时间
    public String getPollTime(){
    	String pollTime= JGlobals.getInstance().getProperty("JGlobals.updateParams.cyc");
    	System.out.println("轮询时间:"+pollTime);
    	if(pollTime!=null){
    		// The property holds minutes: "10" becomes 10*1000*60 = 600000 ms, which is also the
    		// default when the property is missing. A non-numeric value throws
    		// NumberFormatException.
    		int minutes=Integer.parseInt(pollTime);
    		return String.valueOf(minutes*1000*60);//返回毫秒
    	}else{
    		return String.valueOf(600*1000);
    	}
    }
    //得到总部url
    public String getCentralUrl(){
    	System.out.println("url:"+JGlobals.getInstance().getProperty("JGlobals.updateParams.url"));
    	return JGlobals.getInstance().getProperty("JGlobals.updateParams.url")+"/upgradesys.do?method=updateInfo";
    }
	/**
	 * Creates a new instance on every call; instances share no state.
	 */
	public static UpgradeDao getInstance() {
		return new UpgradeDao();
	}
	public static void main(String[] args) {
		UpgradeDao ud=new UpgradeDao();
		System.out.println(ud.getSysVersion());
	}
}
