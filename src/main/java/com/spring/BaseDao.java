package com.spring;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Base of the DAOs: a Spring JdbcTemplate on the data source handed in, by default the
 * RSdataSource bean.
 */
public class BaseDao {
	protected JdbcTemplate jdbcTemplate;

	public BaseDao() {
	}

	public BaseDao(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	public JdbcTemplate getJdbcTemplate() {
		// Created on first use from RSdataSource when the no-argument constructor was used.
		if (jdbcTemplate == null)
			jdbcTemplate = new JdbcTemplate(ConfigManager.getInstance().getDataSource("RSdataSource"));
		return jdbcTemplate;
	}

	/** The rows start .. start+limit-1 of sql (start counted from 0). */
	public String getRangeSql(String sql, int start, int limit) {
		// Oracle has no LIMIT, so rownum is used. E.g. start 20 and limit 10 keep rownum_ 21 to
		// 30.
		if (com.altedor.software.tool.JGlobals.getInstance().isOracle())
			return "select * from (select row_.*, rownum rownum_ from (" + sql + ") row_ where rownum <= " + (start + limit) + ") where rownum_ > " + start;
		// MySQL form LIMIT offset,count, e.g. LIMIT 20,10 for the same rows.
		return sql + " LIMIT " + start + "," + limit;
	}
}
