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
		if (jdbcTemplate == null)
			jdbcTemplate = new JdbcTemplate(ConfigManager.getInstance().getDataSource("RSdataSource"));
		return jdbcTemplate;
	}
}
