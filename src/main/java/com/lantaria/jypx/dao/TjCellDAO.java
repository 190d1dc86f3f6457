/*
 * Binds BaseDao to the RSdataSource data source from ConfigManager, or to a data source the caller
 * supplies.
 */
package com.lantaria.jypx.dao;

import com.spring.BaseDao;
import com.spring.ConfigManager;

import javax.sql.DataSource;

public class TjCellDAO 
extends BaseDao
{
	public TjCellDAO() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}

	public TjCellDAO(DataSource ds) {
		super(ds);
	}
}
