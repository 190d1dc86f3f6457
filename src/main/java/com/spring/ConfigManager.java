package com.spring;

import javax.sql.DataSource;

/**
 * Looks up the data sources that applicationContext.xml defines, by bean name ("RSdataSource").
 */
public class ConfigManager {
	private static final ConfigManager instance = new ConfigManager();

	private ConfigManager() {
	}

	public static ConfigManager getInstance() {
		return instance;
	}

	public DataSource getDataSource(String name) {
		// getCtx throws IllegalStateException when the web context is not started. The bean is
		// cast without a type check.
		return (DataSource) Application.getInstance().getCtx().getBean(name);
	}
}
