/*
 * Reads a person's work-history rows from RS_A17 and posting rows from RS_A02, both selected by
 * SID through this DAO's JdbcTemplate. Each row comes back as a map keyed by column alias.
 * getDatabase offers a separate admin-authorized DataBaseFactory, or null if authorization fails.
 */
package com.lantaria.person.dao;

import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class PersonJianliDao extends BaseDao {

	public PersonJianliDao() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}
	public PersonJianliDao(DataSource ds) {
		super(ds);
	}
	/**
	 * 获取数据库服务关联
	 * 
	 * @return
	 */
	public DataBaseFactory getDatabase() {
		try {
			return DataBaseFactory
					.getInstance(DBAuthorizationFactory.getInstance()
							.createAdminAuthorization());
		} catch (UnauthorizedException e) {

			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取工作经历信息
	 * @return
	 */
	public List<Map<String, Object>> getJianlixx(String pid) {		
		// to_char renders a1905 as year.month followed by "--" and a1910 as year.month. The map
		// keys are kaishi, jieshu, danwei and zhiwu.
		String Sql=" SELECT to_char(a1905,'yyyy.MM--') kaishi,to_char(a1910,'yyyy.MM') jieshu,b.a1915 danwei,b.a1920 zhiwu FROM RS_A17 b WHERE b.SID = ?";
		return this.getJdbcTemplate().queryForList(Sql, new Object[]{pid});
	}
/**
 * 获取简历信息
 * @return
 */
	public List<Map<String, Object>> getJianli(String pid) {		
		
		// The scalar subquery takes a0192 from the RS_A01 row whose id equals this row's SID. One
		// map is returned per RS_A02 row.
		String Sql=" SELECT (SELECT a0192 FROM rs_a01 A WHERE A.id=b.sid)zhiwu,to_char(a0243,'yyyy.MM') rzsj,to_char(b.a0265,'yyyy.MM') mzsj FROM RS_A02 b WHERE b.SID = ?";
		return this.getJdbcTemplate().queryForList(Sql, new Object[]{pid});
	
	}

}
