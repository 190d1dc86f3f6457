/*
 * Hands out JDBC connections to the rest of the application. The current methods fetch the
 * RSdataSource bean from the Spring application context and open a new connection from it,
 * returning null when the bean is missing or the connection fails; the caller owns and must close
 * what it gets. The _old methods use JNDI lookups or a local driver manager instead, chosen by the
 * JGlobals.connection.type property.
 */
package com.altedor.software.waf.database;

import com.altedor.software.database.DBConnectionManager;
import com.altedor.software.tool.JGlobals;
import com.spring.Application;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class ConnectionManager {

    private static DBConnectionManager connectionManager = null;

    /**
     * Opens one connection from the xjMSSQLTXDS data source and closes it at once, so it only
     * checks that the source answers; a null context or data source prints its message and then
     * reaches the catch as a NullPointerException.
     */
    private static void initConnection_old() {
        DataSource ds = null;
        Context ctx = null;

        Connection conn = null;

        try {
            ctx = JGlobals.getContext();
            if (ctx == null) {
                System.out.println("ctx is empty");
            }
            ds = (DataSource) ctx.lookup("xjMSSQLTXDS");

            if (ds == null) {
                System.out.println("ds is empty");
            }
            conn = ds.getConnection();
        } catch (Exception e) {
            System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd BMPConnection.initConnection()" + e.getMessage());
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Type localDriver uses DBConnectionManager, proxoolDriver looks up
     * java:comp/env/SLPCdataSource through JNDI, and any other value or a missing property falls
     * back to the Spring RSdataSource bean; errors are printed and null is returned.
     */
    public static Connection getConnection_old() {
        String typeStr = JGlobals.getInstance().getProperty("JGlobals.connection.type");
        Connection conn = null;
        if (typeStr != null && typeStr.equalsIgnoreCase("localDriver")) {
            try {
                conn = DBConnectionManager.getConnection();
            } catch (SQLException ex) {
                ex.printStackTrace(System.err);
            }
        } else if (typeStr != null && typeStr.equalsIgnoreCase("proxoolDriver")) {
            try {
                Context ctx = new InitialContext();
                DataSource dataSource = (DataSource) ctx.lookup("java:comp/env/SLPCdataSource");
                conn = dataSource.getConnection();
            } catch (NamingException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            conn = initConnection();
        }
        return conn;
    }

    //获取连接名称为dimissionMSSQLTXDS的数据库连接
    public static Connection getDimissionConnection_old() {
        // Unlike initConnection_old, the connection is returned open, so the caller must close it;
        // null is returned on any failure.
        Connection dimissionConn = null;
        DataSource ds = null;
        Context ctx = null;

        try {
            ctx = JGlobals.getContext();
            if (ctx == null) {
                System.out.println("ctx is empty");
            }
            ds = (DataSource) ctx.lookup("dimissionMSSQLTXDS");

            if (ds == null) {
                System.out.println("ds is empty");
            }
            dimissionConn = ds.getConnection();
        } catch (Exception e) {
            System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd getDimissionConnection()" + e.getMessage());
        }
        return dimissionConn;
    }

    /**
     * Called only by getConnection_old for its fallback case.
     */
    private static Connection initConnection() {
        DataSource dataSource = (DataSource) Application.getInstance().getCtx().getBean("RSdataSource");
        Connection conn = null;
        if (dataSource != null) {
            try {
                conn = dataSource.getConnection();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return conn;

    }

    /**
     * 这个方法的内容和initConnection()方法的一毛一样。
     */
    public static Connection getConnection() {
        // Each call asks the context for the bean and opens a fresh connection; nothing is cached
        // between calls.
        DataSource dataSource = (DataSource) Application.getInstance().getCtx().getBean("RSdataSource");
        Connection conn = null;
        if (dataSource != null) {
            try {
                conn = dataSource.getConnection();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return conn;
    }

    /**
     * 从RSdataSource获取数据库连接
     */
    public static Connection getDimissionConnection() {
        // Behaves exactly like getConnection; the caller must close the connection, and null means
        // the bean was absent or the data source threw SQLException.
        Connection dimissionConn = null;
        DataSource dataSource = (DataSource) Application.getInstance().getCtx().getBean("RSdataSource");
        if (dataSource != null) {
            try {
                dimissionConn = dataSource.getConnection();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return dimissionConn;
    }
}
