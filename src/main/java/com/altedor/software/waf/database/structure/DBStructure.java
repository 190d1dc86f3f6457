/*
 * Reads the column layout of one named table from the catalog tables syscolumns, systypes and
 * sysobjects and wraps it in a TableStructureBean. getTableStructure opens a connection through
 * getConnection and runs the prepared query with the table name as its only parameter. It builds
 * one FieldStructureBean per result row and releases the statement and connection through cleanUp.
 * The subclass reuses getConnection and cleanUp for its own statements.
 */
package com.altedor.software.waf.database.structure;

import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.naming.Context;

public class DBStructure {
    private static final String SELECT_QUERY =
        "SELECT syscolumns.name, syscolumns.id, syscolumns.xtype, syscolumns.length," + 
        "systypes.name AS typename,syscolumns.typestat " + 
        "FROM syscolumns INNER JOIN systypes ON syscolumns.xtype = systypes.xtype " + 
        "WHERE (syscolumns.id IN (SELECT sysobjects.id FROM sysobjects " + 
        "WHERE sysobjects.name = ? ))";

    public DBStructure() {

    }

    public TableStructureBean getTableStructure(String DBName, String tableID) {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            TableStructureBean tableStructure = null;
            conn = getConnection(DBName);
            ps = conn.prepareStatement(SELECT_QUERY);
            ps.setString(1, tableID);
            ResultSet rs = ps.executeQuery();
            ArrayList fields = new ArrayList();
            while (rs.next()) {
                //注意这里的选择顺序
                String fieldName = rs.getString(1);
                String tID = rs.getString(2);
                int fieldType = rs.getInt(3);
                int length = rs.getInt(4);
                String typeName = rs.getString(5);
                int typestat = rs.getInt(6);
                // The constructor takes table name, table id, field id, type name, type, length
                // and typestat in that order. So the requested table name goes in as tableName,
                // the catalog object id as tableID, and the column name as fieldID.
                FieldStructureBean field = new FieldStructureBean(tableID, tID, fieldName, typeName , fieldType , length , typestat);                

                fields.add(field);
            }
            //处理输出。
            tableStructure = new TableStructureBean(DBName, tableID);
            tableStructure.setFields(fields);
            rs.close();
            cleanUp(conn, ps);
            return tableStructure;
        } catch (SQLException ex) {
            System.err.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd com.qiyaokj.hr.db.DBStructure\t" +
                ex.getSQLState() + ex.getMessage());
            cleanUp(conn, ps);
        } catch (Exception exception) {
            cleanUp(conn, ps);
        }
        return null;
    }

    /**
     * Tolerates nulls left by a failed open and closes the statement before the connection; a
     * close error is printed, not thrown.
     */
    protected void cleanUp(Connection conn, PreparedStatement ps) {
        try {
            if (ps != null) {
                ps.close(); // Close statement
            }
            if (conn != null) {
                conn.close(); // Return connection back to pool
            }
        } catch (SQLException ex) {
            System.err.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd com.qiyaokj.hr.db.DBStructure.cleanUp\t" +
                ex.getSQLState() + ex.getMessage());
        }
    }

    /**
     * Only the exact name xjMSSQLTXDS selects ConnectionManager.getConnection(); every other name
     * gets the dimission connection, and a null name throws NullPointerException.
     */
    protected Connection getConnection(String DBJNDIName) {

        Connection conn = null;
        if(DBJNDIName.equals("xjMSSQLTXDS"))
        	conn= ConnectionManager.getConnection();
        else
        	conn= ConnectionManager.getDimissionConnection();
        return conn;
    }


    private Context getInitialContext() throws Exception {
        return JGlobals.getContext();
    }


}
