package com.galdario.nrp.model;

import com.spring.BaseDao;
import com.spring.ConfigManager;

import javax.sql.DataSource;

/**
 * <p>Title: CellDAO</p>
 * <p>Description: Implementation of DAO for Cell</p>
 *
 */
public class CellDAO extends BaseDao {
    /**
     * Binds to the data source registered under the name RSdataSource in ConfigManager.
     */
    public CellDAO() {
        super(ConfigManager.getInstance()
              .getDataSource("RSdataSource"));
    }

    /**
     * Uses the given data source instead of the configured one.
     */
    public CellDAO(DataSource ds) {
        super(ds);
    }

}
