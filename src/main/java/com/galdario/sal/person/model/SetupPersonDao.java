/*
 * DAO bound by default to ConfigManager's RSdataSource data source, or to any DataSource passed
 * in.
 */
package com.galdario.sal.person.model;

import com.spring.BaseDao;
import com.spring.ConfigManager;

import javax.sql.DataSource;

public class SetupPersonDao extends BaseDao {

    public SetupPersonDao() {
	super(ConfigManager.getInstance().getDataSource("RSdataSource"));
    }

    public SetupPersonDao(DataSource ds) {
	super(ds);
    }

}
