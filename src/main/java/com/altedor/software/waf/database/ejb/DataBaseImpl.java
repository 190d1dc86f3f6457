package com.altedor.software.waf.database.ejb;

import com.altedor.software.waf.authentication.DBAuthorization;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.TableStructure;
import com.altedor.software.waf.database.query.Query;

import java.util.ArrayList;
import java.util.Collection;

import javax.sql.DataSource;

/**
 * Implementations need a data source set before the query, save, delete and update calls can reach
 * a database.
 */
public interface DataBaseImpl {
    
	 /**
     * 设置该实现访问那个数据源
     * @param ds DataSource
     */
    public void setDataSource(DataSource ds);

    /**
     * 执行一组查询串
     * @param query Query[]
     * @return boolean
     */

    public boolean executeQuery(Query[] query);

    /**
     * 执行一条查询串
     * @param query Query
     * @return boolean
     */
    public boolean executeQuery(Query query);

    /**
     * 得到数据库中的表
     * @return ArrayList
     */
    public ArrayList getTables();

    /**
     * 得到一个表的结构
     * @param tablename String
     * @return TableStructure
     */
    public TableStructure getTableStructure(String tablename);

    /**
     * 按条件查询数据
     * @param conditions String
     * @param blobdata Object[]
     * @return Collection
     */
    public Collection output(String conditions, Object[] blobdata);
    
    /**
     * 按条件查询指定表结构的数据
     * @param ts TableStructure
     * @param conditions String
     * @param blobdata Object[]
     * @return TableData
     */
    public TableData output(TableStructure ts,String conditions, Object[] blobdata);

   

    /**
     * 保存数据表
     * @param tabledata TableData
     * @return boolean
     */
    public boolean save(TableData tabledata);

    /**
    *
    * 删除数据表
    * @param tabledata TableData
    * @return boolean
    */
    public boolean delete(TableData tabledata);
    
    /**
     *
     * 更新数据表
     * @param tabledata TableData
     * @return boolean
     */
     public boolean update(TableData tabledata);
    /**
     * 验证表是否已经创建了
     * @param tablename String
     * @return boolean
     */
    public boolean isAlreadyCreated(String tablename);
    /**
     * 设置权限
     * @param dba DBAuthorization
     */
    public void setAuthorization(DBAuthorization dba);

}
