/*
 * Reads report metadata by report id: the main columns from bk_rp_report and the path from
 * BK_RS_ST_REPORT. A null or empty id returns an empty map or empty string without querying.
 */
package com.lantaria.usualOperation;

import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;

/**
 * 社会统计报表
 * */
public class StatisticReportDao extends BaseDao {
	
	public StatisticReportDao() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}

	public StatisticReportDao(DataSource ds) {
		super(ds);
	}
	
	/**
	 * 根据报表id获取报表信息
	 * */
	public Map findRpDataById(String id){
		Map map = new HashMap();
		if(id==null||"".equals(id)){
			return map;
		}else{
			String sql = "select reportid,reportname,freportid,orderid,reportpath,tableyear,isleaf from bk_rp_report where reportid=?";
			// queryForMap needs exactly one row; no match throws EmptyResultDataAccessException to
			// the caller, as nothing here catches it.
			map = getJdbcTemplate().queryForMap(sql,new Object[]{id});
			return map;
		}
	}
	
	/**
	 * 根据报表容器id获取报表的路径
	 * */
	public String findRpPathById(String id){
		String rsStr = "";
		if(id==null||"".equals(id)){
			return rsStr;
		}else{
			String sql = "select reportpath from BK_RS_ST_REPORT where reportid=?";
			// Like the map lookup, no matching row or several rows throw to the caller.
			return (String) this.getJdbcTemplate().queryForObject(sql, new Object[]{id}, new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					return rs.getString(1);
				}
			});
		}
	}
	
}
