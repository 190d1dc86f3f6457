/*
 * Reads the stored cell data of one statistics table, whose name is passed in and accepted only if
 * it is made of word characters. The two getListValues overloads return the raw database rows for
 * a unit, optionally narrowed to one data date. getValues runs the unit-and-date query and
 * flattens every row into one CellValue per data column. All queries go through getDatabase, which
 * asks the database factory for an admin authorization on each call.
 */
package com.galdario.tb.statistic;

import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;
import com.gartanor.hrims.j62.stat.analyse.CellValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CellDataReader {
    /*
     * 获得所有值
     * 
     */
    public Collection getListValues(String unitID, String tableID) {
        tableID = checkIdentifier(tableID);
        String sql = "";
        if (JGlobals.isOracle()) {
            sql = "select * from " + tableID + " where unitId=? ";
        } else if (JGlobals.isMysql()) {
            sql = "select * from " + tableID + " where unitId=? ";
        }

        String values[] = { unitID };
        return this.getDatabase().output(sql, values);
    }

    /*
     *　获得所有值
     */
    public Collection getListValues(String unitID, int year, String tableID) {
        tableID = checkIdentifier(tableID);
        String sql = "";
        if (JGlobals.isOracle()) {
            sql = "select * from " + tableID + " where unitId=? and datadate=?";
        } else if (JGlobals.isMysql()) {
            sql = "select * from " + tableID + " where unitId=? and datadate=?";
        }

        // The year is bound as its decimal text, so 2005 becomes "2005".
        String values[] = { unitID, new StringBuffer(year + "").toString() };
        return this.getDatabase().output(sql, values);
    }

    /**
     * 通过unitID（code菜单选择），year(统计年份)，tableID（表ID）获取数据
     */
    public List getValues(String unitID, int year, String tableID) {
        tableID = checkIdentifier(tableID);
        List l = new ArrayList();
        String sql = "";
        if (JGlobals.isOracle()) {
            sql = "select * from " + tableID + " where unitId=? and datadate=?";
        } else if (JGlobals.isMysql()) {
            sql = "select * from " + tableID + " where unitId=? and datadate=?";
        }

        String values[] = { unitID, new StringBuffer(year + "").toString() };
        Collection coll = this.getDatabase().output(sql, values);

        // 处理值
        for (Iterator it = coll.iterator(); it.hasNext();) {
            DBRow row = (DBRow) it.next();
            // Each row's rowsId column gives the row number for every cell taken from that row.
            String rowID = row.getField("rowsId").getValue().toString();// 指定获取的行
            for (Iterator rowIt = row.iterator(); rowIt.hasNext();) {
                DataField df = (DataField) rowIt.next();
                String fieldID = df.getFieldID();

                // These key columns are skipped case-insensitively; every remaining column is
                // treated as a data cell.
                if (fieldID.equalsIgnoreCase("rowsid") || fieldID.equalsIgnoreCase("datadate") || fieldID.equalsIgnoreCase("unitid")) {
                    continue;
                }

                CellValue cellValue = new CellValue();
                cellValue.setRow(Integer.parseInt(rowID));
                // The column number is the field name minus its first character, so "J3" gives 3.
                // A name whose remainder is not an integer throws NumberFormatException, as does a
                // non-numeric rowsId.
                cellValue.setCol(Integer.parseInt(fieldID.substring(1)));
                // A null cell value is recorded as an empty string.
                cellValue.setValue(df.getValue() == null ? "" : df.getValue().toString());

                l.add(cellValue);
            }
        }
        return l;
    }

    /**
     * Returns null after printing the stack trace when the admin authorization is refused.
     */
    private DataBaseFactory getDatabase() {
        try {
            return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
        } catch (UnauthorizedException e) {

            e.printStackTrace();
            return null;
        }
    }

    // 表名只允许字母、数字和下划线
    private static String checkIdentifier(String name) {
        // A rejected name throws IllegalArgumentException before any SQL is built, because the
        // name is concatenated into the statement rather than bound.
        if (name == null || !name.matches("\\w+")) {
            throw new IllegalArgumentException("Invalid identifier: " + name);
        }
        return name;
    }

    public static void main(String[] args) {
        // Sample call that reads unit "0", year 2005, table j6202010; the result is discarded.
        CellDataReader r = new CellDataReader();
        r.getValues("0", 2005, "j6202010");
    }



}
