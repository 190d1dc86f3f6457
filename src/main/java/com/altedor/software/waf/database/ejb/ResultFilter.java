package com.altedor.software.waf.database.ejb;

import com.altedor.software.waf.authentication.DBAuthorization;
import com.altedor.software.waf.database.DBRow;

/**
 * Serializable, so a filter and the authorization it holds can travel with a remote call.
 */
public interface ResultFilter extends java.io.Serializable {

    /**
     * 设置权限
     * @param dba
     */
    public void setAuthor(DBAuthorization dba);

    /**
    * 查询到行以后，判断该行是否应该加到response中去
    * @param dbrow DBRow
    * @return boolean
    */
    public boolean filterRow(DBRow dbrow);

}
