/*
 * Copies the layout of table A01 from the xjMSSQLTXDS source to the dimissionMSSQLTXDS target. It
 * creates the whole table when the target reports it missing. Otherwise it adds only the source
 * columns whose names the target lacks.
 */
package com.altedor.software.waf.database.structure;

import java.util.ArrayList;

public class DBStructureTest {
	private final static String DimissionDB="dimissionMSSQLTXDS";
	private final static String PersonDB="xjMSSQLTXDS";
    public static void main(String[] args) {
        DBStructureTest dt = new DBStructureTest();
        dt.test("A01");
    }

    public void test(String tableID) {
        DBStructureCreate db = new DBStructureCreate();
        TableStructureBean toTable = db.getTableStructure(DimissionDB, tableID);
        TableStructureBean sourceTable = db.getTableStructure(PersonDB, tableID);
        if (toTable.tableNoExists()) {
            db.createTable(DimissionDB , sourceTable);
        } else {
            DBStructureParse dbParse = new DBStructureParse();
            dbParse.doParse(sourceTable , toTable);
            ArrayList needAddFields = dbParse.getNeedAddFields();
            // An empty list, including the case where doParse skipped the comparison, means no
            // ALTER statement runs.
            if (needAddFields.size() > 0) {
                TableStructureBean addTableBean = new TableStructureBean(DimissionDB, tableID);
                addTableBean.setFields(needAddFields);
                db.alterTable(DimissionDB , addTableBean);
            }
        }
    }
}
