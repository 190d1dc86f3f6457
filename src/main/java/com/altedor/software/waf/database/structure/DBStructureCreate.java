/*
 * Turns a TableStructureBean into a CREATE TABLE or ALTER TABLE ... ADD statement and runs it on
 * the connection that DBStructure.getConnection picks for the given database name. createTable and
 * alterTable only build the SQL and hand it to runSQL, which reports the outcome as a boolean
 * instead of throwing. Column text comes straight from each field's id, type name and length.
 */
package com.altedor.software.waf.database.structure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DBStructureCreate extends DBStructure {
    private static final String createTableSQL = "CREATE TABLE ";
    private static final String alterTableSQL = "ALTER TABLE ";

    public DBStructureCreate() {}

    public boolean createTable(String dbName, TableStructureBean table) {
        String createString = getCreateTableSQL(table);
    	System.err.println("create Query........."+createString);
        return runSQL(dbName, createString);
    }

    public boolean alterTable(String dbName, TableStructureBean table) {
        String alterString = getAlterTableSQL(table);
        return runSQL(dbName, alterString);
    }

    /**
     * Each column is written as id, type name and, unless isNoSetLength holds, a length in
     * parentheses, then NOT NULL for key fields and NULL otherwise. For fields id (char, 10,
     * typeStat 3) and b (int, typeStat 0) on table T, the result is CREATE TABLE T(id char (10)
     * NOT NULL,b int  NULL primary key (id) ) .
     */
    public String getCreateTableSQL(TableStructureBean table) {
        StringBuffer createTable = new StringBuffer(createTableSQL);
        createTable.append(table.getTableName());
        createTable.append("(");
        int length = table.getSize();
        String primarykey = "";
        for (int i = 0; i < length; i++) {
            FieldStructureBean field = table.getField(i);
            createTable.append(field.getFieldID()).append(" ").append(field.getTypeName()).append(" ");
            if(!field.isNoSetLength()){
	            createTable.append("(").append(field.getLength()).append(")");
            }
            if(field.isPrimarykey()){
            	createTable.append(" NOT NULL");
            	primarykey+=field.getFieldID();
            	primarykey+=",";
            }else{
            	createTable.append(" NULL");
            }
            if (i < length - 1) {
                createTable.append(",");
            }
        }
        // Drops the trailing comma from the collected key names; the clause is appended only when
        // the remaining list is longer than one character.
        if (primarykey.endsWith(",")) {
        	primarykey=primarykey.substring(0,primarykey.lastIndexOf(","));
        }
        if(primarykey.length()>1)
        	createTable.append(" primary key ("+primarykey+")");
        createTable.append(" ) "); //endding
        return createTable.toString();
    }

    /**
     * Lists every field of the bean as a new column, without NULL or key clauses; fields b (int,
     * typeStat 0) and c (varchar, 20, typeStat 2) on T give ALTER TABLE T ADD b int ,c varchar
     * (20).
     */
    public String getAlterTableSQL(TableStructureBean table) {
        StringBuffer alterTable = new StringBuffer(alterTableSQL);
        alterTable.append(table.getTableName());
        alterTable.append(" ADD ");
        int length = table.getSize();
        for (int i = 0; i < length; i++) {
            FieldStructureBean field = table.getField(i);
            alterTable.append(field.getFieldID()).append(" ").append(field.getTypeName()).append(" ");
            if(!field.isNoSetLength()){
	            alterTable.append("(").append(field.getLength()).append(")");
            }
            if (i < length - 1) {
                alterTable.append(",");
            }
        }
        System.out.println(alterTable.toString());
        return alterTable.toString();
    }

    /**
     * True when executeUpdate completes and reports a count of zero or more; any exception returns
     * false after cleanUp.
     */
    public boolean runSQL(String dbName, String strSQL) {
        Connection conn = null;
        PreparedStatement stmt = null;
        // Stays -1 when an exception occurs before executeUpdate returns, which makes the result
        // false.
        int resultInt = -1;
        try {
            conn = getConnection(dbName);
            stmt = null;
            stmt = conn.prepareStatement(strSQL);
            resultInt = stmt.executeUpdate();
            cleanUp(conn, stmt);
        } catch (SQLException sqle) {
            sqle.printStackTrace(System.err);
            cleanUp(conn, stmt);
        } catch (Exception exception) {
            cleanUp(conn, stmt);
        }
        if (resultInt >= 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Reads the column layout of A01 through the xjMSSQLTXDS connection and prints its field
     * count; a null result from getTableStructure would throw here.
     */
    public static void main(String[] args) {
        DBStructureCreate dc = new DBStructureCreate();
        TableStructureBean tableStructure =dc.getTableStructure("xjMSSQLTXDS","A01");
        System.out.println(tableStructure.getFields().size());
    }
}
