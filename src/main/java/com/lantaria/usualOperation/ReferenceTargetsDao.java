/*
 * JDBC access through the inherited JdbcTemplate to the table holding one comma-separated
 * indicator list per operation code and unit, and to the indicator table read one level at a time.
 * The no-argument constructor takes the RSdataSource data source from ConfigManager.
 */
package com.lantaria.usualOperation;

import com.galdario.dbutil.UUID;
import com.galdario.target.pojo.TargetManage;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class ReferenceTargetsDao extends BaseDao {
	
	public ReferenceTargetsDao() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}

	public ReferenceTargetsDao(DataSource ds) {
		super(ds);
	}

	public String getTargets(String operCode, String xzqhCode){
		String sql = "select TARGETS from BK_RS_REFERENCE_TARGET where OPERCODE=? and XZQHCODE=?";
		String returnStr = null;
		try {
			// queryForObject wants exactly one row. No row raises EmptyResultDataAccessException
			// and yields null, and any other failure, including several rows, is printed and also
			// yields null.
			returnStr = (String) this.getJdbcTemplate().queryForObject(sql, new Object[] { operCode, xzqhCode }, new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					return rs.getString(1);
				}});
		} catch (EmptyResultDataAccessException emptye) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return returnStr;
	}
	
	/**
	 * 按code加载指标树
	 * */
	public List loadChildTargetMent(String fcode){
		// Matches the node itself (code equal to fcode) and its direct children (fcode equal to
		// fcode), only rows whose isvali is the string true, sorted by code.
		String sql = "select code,name from TARGET_MANAGE where (fcode=? or code=?) and isvali=? order by code ASC";
		return this.getJdbcTemplate().query(sql,new Object[]{fcode,fcode,"true"},new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				TargetManage mana=new TargetManage();
				mana.setCode(rs.getString(1));
				mana.setName(rs.getString(2));
				return mana;
			}
		});
	}

	public boolean deleteTargets(String operCode, String xzqhCode) {
		String sql = " DELETE FROM BK_RS_REFERENCE_TARGET where OPERCODE=? and XZQHCODE=?";
		boolean flag = true;
		try {
			// Deleting zero rows still counts as success, so a first save for a code and unit goes
			// through.
			this.getJdbcTemplate().update(sql, new Object[]{operCode, xzqhCode});
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	public boolean addTargets(String operCode, String xzqhCode, String targets) {
		String sql = "insert into BK_RS_REFERENCE_TARGET (id, OPERCODE, TARGETS, XZQHCODE) " +
				"values(?,?,?,?)";
		boolean flag = true;
		try {
			// Each insert gets a new random id; a failure is printed and reported as false.
			this.getJdbcTemplate().update(sql, new Object[]{UUID.randomUUID().toString(), operCode, targets, xzqhCode});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
