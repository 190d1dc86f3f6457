/*
 * Data-access object for the data source registered as "RSdataSource", or for a caller-supplied
 * one.
 */
package com.galdario.tjfx.model;

import com.spring.BaseDao;
import com.spring.ConfigManager;

import javax.sql.DataSource;

public class TjCellDAO extends BaseDao{
	public TjCellDAO() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}
	public TjCellDAO(DataSource ds)
	{
		super(ds);
	}
}
