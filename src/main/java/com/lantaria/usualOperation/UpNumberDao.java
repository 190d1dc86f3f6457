/*
 * Builds running numbers per operation code and unit from a BK_RS_UPNUMBER row holding prefix,
 * date pattern, width and current index. createNumberStr reads that row, inserting a default one
 * on first use, and formats prefix-date-(index+1) without changing the stored index.
 * updateNumIndex then commits a number by incrementing the index only while it still equals the
 * value the number was built from; that check sits in the WHERE clause of the update.
 */
package com.lantaria.usualOperation;

import com.galdario.dbutil.UUID;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;

public class UpNumberDao extends BaseDao {
	
	public UpNumberDao() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}

	public UpNumberDao(DataSource ds) {
		super(ds);
	}
	
	/**
	 * 获取指定业务下注号配置表的id
	 * */
	public String getId(String opercode, String xzqhcode) {
		// Returns null both when no row exists and when the query fails.
		String sql = "select id from BK_RS_UPNUMBER where opercode=? and xzqhcode=?";
		String returnStr = null;
		try {
			returnStr = (String) this.getJdbcTemplate().queryForObject(
					sql,new Object[] { opercode,xzqhcode},new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							return rs.getString(1);
						}
					});
		} catch (EmptyResultDataAccessException emptye) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return returnStr;
	}
	
	/**
	 * 根据 业务类型和 行政区划code拼出 num
	 * */
	public synchronized String createNumberStr(String operCode, String xzqhCode) throws Exception {
		if(xzqhCode == null || "".equals(xzqhCode.trim())){
			throw new Exception("单位代码为空！");
		}
		Map conCodeMap = this.getConCodeObject(operCode, xzqhCode);
		if(conCodeMap.isEmpty()){ //未设置
			// The default row has prefix RS, pattern yyyyMM, width 4 and index 0. The map is
			// filled with the same values, widths as BigDecimal to suit the casts below, so no
			// second query is needed.
			boolean successOk = this.createDefaultConCodeObject(operCode, xzqhCode);
			if(!successOk){
				throw new Exception(xzqhCode + "单位代码创建失败！");
			}
			//为了不用再次查询有默认值
			conCodeMap.put("PREFIX", "RS");
			conCodeMap.put("DATEFORMAT", "yyyyMM");
			conCodeMap.put("NUMWIDTH", new BigDecimal(4));
			conCodeMap.put("NUMINDEX", new BigDecimal(0));
		} 
		String prefix = (String) conCodeMap.get("PREFIX");
		String dateformat = (String) conCodeMap.get("DATEFORMAT");
		int numWidth = ((BigDecimal) conCodeMap.get("NUMWIDTH")).intValue();
		int numIndex = ((BigDecimal) conCodeMap.get("NUMINDEX")).intValue();
		// The next number is index plus one: stored index 6 gives "7".
		String numStr = numIndex + 1 + "";
		int LEN = numStr.length();
		// With width 4, stored index 9999 gives "10000" of length 5, which is rejected.
		if(LEN > numWidth){
			throw new Exception(xzqhCode + "单位档案序号超过设置的最大位数" + numWidth);
		}
		// Left-pads with zeros up to the width: "7" with width 4 becomes "0007".
		for(int i = 0; i < (numWidth - LEN); i ++){
			numStr = "0" + numStr;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
		Date now = new Date();
		String dateStr = sdf.format(now);
		// A fresh default row therefore yields RS, the current year and month, and 0001, joined by
		// hyphens.
		return prefix + "-" + dateStr + "-" + numStr;
	}
	
	/**获得设置对象*/
	public Map getConCodeObject(String operCode, String xzqhCode){
		// An empty map means no configuration row; other query errors are printed and rethrown.
		String sql = "select * from BK_RS_UPNUMBER where operCode=? and xzqhcode=?";
		Map map = new HashMap();
		try{
			map = this.getJdbcTemplate().queryForMap(sql, new Object[] {operCode, xzqhCode});
		} catch (EmptyResultDataAccessException e){

		} catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return map;
	}
	
	/**创建默认的注号对象*/
	public synchronized boolean createDefaultConCodeObject(String operCode, String xzqhCode){
		// id, prefix, dateformat, numwidth, xzqhCode, numindex, operCode
	    String sql="insert into BK_RS_UPNUMBER (ID,PREFIX, DATEFORMAT, NUMWIDTH, XZQHCODE, NUMINDEX, OPERCODE) "
	    		+ " VALUES (?,?,?,?,?,?,?)";
	    try{
		    this.getJdbcTemplate().update(sql, new PreparedStatementSetter(){
				public void setValues(PreparedStatement pStat) throws SQLException {
					pStat.setString(1, UUID.randomUUID().toString()); 
					pStat.setString(2, "RS");
					pStat.setString(3, "yyyyMM");
					pStat.setInt(4, 4);
					pStat.setString(5, xzqhCode);
					pStat.setInt(6, 0);
					pStat.setString(7, operCode);
				}
			} );
		    return true;
	    }catch(Exception e){
	    	e.printStackTrace();
	    	return false;
	    }
	}
	
	/**更新 注号索引，防止并发-每发出一个档案久+1 ，当前需要 orig 与 num_index 的比较（如果前台的当前序号(orig)比注号索引(num_index) 少一则可以更新加一*/
	public synchronized boolean updateNumIndex(String operCode, String xzqhCode, int orig){
		// With stored index 6 and orig 6 one row changes, the index becomes 7 and true is
		// returned. A second request with orig 6 then matches no row and gets false.
		String sql = "update BK_RS_UPNUMBER set NUMINDEX=NUMINDEX+1 where opercode=? and xzqhcode =? and NUMINDEX=?";
		int upCount = 0;
		try {
			upCount = this.getJdbcTemplate().update(sql, new Object[]{operCode, xzqhCode, Integer.valueOf(orig)});
			return upCount > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
     * 根据个人id和表名称获取某列最大值
     */
    public int getMaxSys002(String table, String personId){
        // The table name is joined into the SQL text while personId is bound. queryForInt gives 0
        // when no row matches, because MAX then returns null.
        String sql = "select Max(sys002) t from "+ table +" where sid=?";
        return this.getJdbcTemplate().queryForInt(sql, new Object[]{personId});
    }
}
