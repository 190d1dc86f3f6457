/*
 * Replaces the stored cell data of one statistics table for a unit and year. save first deletes
 * that unit's rows for the year with a bound DELETE, then builds a single multi-row INSERT as text
 * with saveOracle or saveMysql, depending on the configured database, and runs it. The keys of the
 * rows map are row ids, and its values map column keys to cell strings. The column list is taken
 * from the first row, and every row's values are looked up by those keys. Column keys are written
 * with a J prefix, and cell values are quoted and escaped into the statement rather than bound.
 */
package com.galdario.tb.statistic;

import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.query.Query;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CellDataSave {
    /**
     * Produces "insert into T(cols) select ... from dual union select ... from dual", with one
     * SELECT per map entry. The rows map needs at least one entry, because the column array comes
     * from its first row.
     */
    public StringBuffer saveOracle(String tableID, String unitID, int year, Map rows) {
        StringBuffer sb = new StringBuffer("insert into ");
        sb.append(checkIdentifier(tableID)).append("(");

        Iterator It = rows.entrySet().iterator();
        String[] cols = null;
        if (It.hasNext()) { // 初始化table的列
            Map.Entry enrow = (Map.Entry) It.next();
            HashMap datarow = (HashMap) enrow.getValue();// 获取列值
            // The key set's toString renders the keys as "[k1, k2]"; stripping the brackets and
            // splitting on ", " yields the column array in the same iteration order that the
            // clause below uses.
            String keysText = datarow.keySet().toString();

            // 得到该列的cols
            cols = keysText.substring(1, keysText.length() - 1).split(", ");
            for (int i = 0; i < cols.length; i++) {
                checkIdentifier(cols[i]);
            }

            // Worked example: keys "[1, 2]" become "[1`,`J2]". The leading bracket then becomes
            // "`J" and the trailing one "`,", giving "`J1`,`J2`,", so each key is backquoted with
            // a J prefix and followed by a comma before the three key columns.
            StringBuffer set = new StringBuffer(keysText.replaceAll(", ", "`,`J"));
            set.replace(0, 1, "`J");// 取左
            set.replace(set.length() - 1, set.length(), "`,");// 去右
            sb.append(set.toString());
            sb.append("`").append("rowsID").append("`").append(",");
            sb.append("`").append("unitId").append("`").append(",");
            sb.append("`").append("datadate").append("`");
            sb.append(") ");

        }
        int count = 0;
        for (Iterator enIt = rows.entrySet().iterator(); enIt.hasNext();) {
            Map.Entry en = (Map.Entry) enIt.next();
            String rowID = en.getKey().toString();
            HashMap row = (HashMap) en.getValue();
            if (count != 0) {
                sb.append(" union ");
            }
            count++;
            sb.append(" select ");
            for (int i = 0; i < cols.length; i++) {
                // A key absent from this row yields null, which escape passes through and append
                // writes as the text null; save later turns the resulting 'null' into '0'.
                String value = (String) row.get(cols[i]);
                sb.append("'").append(escape(value, false)).append("',");
                
            }
            sb.append("'").append(escape(rowID, false)).append("',");
            sb.append("'").append(escape(unitID, false)).append("',");
            // The year is written as a quoted literal, e.g. '2005', and each SELECT ends with a
            // newline.
            sb.append("'").append(year).append("'").append(" from dual \n");
        }
        return sb;
    }

    /**
     * Builds a MySQL "insert into T(cols) values (...),(...);" with the same column rules as
     * saveOracle. Here values also get their backslashes doubled.
     */
    public StringBuffer saveMysql(String tableID, String unitID, int year, Map rows) {
        StringBuffer sb = new StringBuffer("insert into ");
        sb.append(checkIdentifier(tableID)).append("(");

        Iterator It = rows.entrySet().iterator();
        String[] cols = null;
        if (It.hasNext()) { // 初始化table的列
            Map.Entry enrow = (Map.Entry) It.next();
            HashMap row = (HashMap) enrow.getValue();

            HashMap datarow = (HashMap) enrow.getValue();// 获取列值
            String keysText = datarow.keySet().toString();

            // 得到该列的cols
            cols = keysText.substring(1, keysText.length() - 1).split(", ");
            for (int i = 0; i < cols.length; i++) {
                checkIdentifier(cols[i]);
            }

            StringBuffer set = new StringBuffer(keysText.replaceAll(", ", "`,`J"));
            set.replace(0, 1, "`J");// 取左
            set.replace(set.length() - 1, set.length(), "`,");// 去右
            sb.append(set.toString());
            sb.append("`").append("rowsID").append("`").append(",");
            sb.append("`").append("unitId").append("`").append(",");
            sb.append("`").append("datadate").append("`");
            sb.append(")").append(" values ");

        }

        for (Iterator enIt = rows.entrySet().iterator(); enIt.hasNext();) {
            Map.Entry en = (Map.Entry) enIt.next();
            String rowID = en.getKey().toString();
            HashMap row = (HashMap) en.getValue();

            sb.append("(");
            for (int i = 0; i < cols.length; i++) {
                String value = (String) row.get(cols[i]);
                sb.append("'").append(escape(value, true)).append("',");
            }
            sb.append("'").append(escape(rowID, true)).append("',");
            sb.append("'").append(escape(unitID, true)).append("',");
            sb.append("'").append(year).append("'),").append("\n");
        }
        // Every tuple ends in "),\n", so deleting the character two from the end drops the final
        // comma and keeps the newline: "...'2005'),\n" becomes "...'2005')\n;".
        sb.deleteCharAt(sb.length() - 2).append(";");

        return sb;
    }

    // 转义SQL字符串字面量中的引号（MySQL还需转义反斜杠）
    private static String escape(String value, boolean mysql) {
        if (value == null) {
            return null;
        }
        // Single quotes are doubled, so it's becomes it''s. For MySQL, backslashes are doubled
        // afterwards, so a\b becomes a\\b. A null value stays null.
        String escaped = value.replace("'", "''");
        return mysql ? escaped.replace("\\", "\\\\") : escaped;
    }

    // 表名和列名只允许字母、数字和下划线
    private static String checkIdentifier(String name) {
        if (name == null || !name.matches("\\w+")) {
            throw new IllegalArgumentException("Invalid identifier: " + name);
        }
        return name;
    }

    /**
     * The delete and the insert are two separate executeQuery calls, so if the insert fails, the
     * unit's rows for that year stay deleted.
     */
    public void save(String tableID, String unitID, int year, Map rows) {

        tableID = checkIdentifier(tableID);
        String delete = "";

        if (JGlobals.isOracle()) {
            delete = "delete from " + tableID + " where unitID=? and datadate=?";

        } else if (JGlobals.isMysql()) {
            delete = "delete from " + tableID + " where unitID=? and datadate=?";
        }
        getDatabase().executeQuery(new Query(delete, new String[] { unitID, new StringBuffer(year + "").toString() }));

        StringBuffer sb = null;
        // 保存
        if (JGlobals.isOracle()) {
            sb = saveOracle(tableID, unitID, year, rows);
        } else if (JGlobals.isMysql()) {
            sb = saveMysql(tableID, unitID, year, rows);
        }
        // 将空值替换为０
        String st = sb.toString();
        // Replaces every quoted null literal, which escape produced for missing or null cells,
        // with '0'. A cell whose text is literally "null" is turned into '0' as well.
        st = st.replaceAll("'null'", "'0'");
        
        // 执行
        getDatabase().executeQuery(new Query(st, null));

    }

    /**
     * Builds a one-row parameterized INSERT. Column names come from the row's keys, checked but
     * without the J prefix, followed by one placeholder per cell and three more for rowsID, unitId
     * and datadate.
     */
    private Query getOracleInsertQuery(String tableID, String unitID, String rowID, int year, Map row) {

        StringBuffer sb = new StringBuffer("insert into ");
        // The array holds the cell values in key-iteration order, with the last three slots
        // reserved for row id, unit id and year; a null cell value throws at toString.
        String[] values = new String[row.size() + 3];
        sb.append(checkIdentifier(tableID)).append("(");
        int i = 0;
        for (Iterator it = row.entrySet().iterator(); it.hasNext();) {
            Map.Entry en = (Map.Entry) it.next();
            String colID = checkIdentifier(en.getKey().toString());
            sb.append("`").append(colID).append("`").append(",");
            String value = en.getValue().toString();
            values[i] = value;
            i++;
        }
        sb.append("`").append("rowsID").append("`").append(",");
        sb.append("`").append("unitId").append("`").append(",");
        sb.append("`").append("datadate").append("`");
        sb.append(")").append(" values(");
        for (int j = 0; j < row.size(); j++) {
            sb.append("?").append(",");
        }
        sb.append("?,?,?)");
        System.err.println("getOracleInsertQuery:=" + sb.toString());
        values[values.length - 3] = rowID;
        values[values.length - 2] = unitID;
        values[values.length - 1] = year + "";

        return new Query(sb.toString(), values);

    }

    // tableID,unitID,rowsID,year,row
    private Query getMysqlInsertQuery(String tableID, String unitID, String rowID, int year, Map row) {

        // Same output as getOracleInsertQuery apart from the log line. For example, a row {J1=5,
        // J2=7} for row 3, unit U and year 2005 gives insert into
        // T(`J1`,`J2`,`rowsID`,`unitId`,`datadate`) values(?,?,?,?,?), bound to 5, 7, 3, U, 2005
        // in the map's iteration order.
        StringBuffer sb = new StringBuffer("insert into ");
        String[] values = new String[row.size() + 3];
        sb.append(checkIdentifier(tableID)).append("(");
        int i = 0;
        for (Iterator it = row.entrySet().iterator(); it.hasNext();) {
            Map.Entry en = (Map.Entry) it.next();
            String colID = checkIdentifier(en.getKey().toString());
            sb.append("`").append(colID).append("`").append(",");
            String value = en.getValue().toString();
            values[i] = value;
            i++;
        }
        sb.append("`").append("rowsID").append("`").append(",");
        sb.append("`").append("unitId").append("`").append(",");
        sb.append("`").append("datadate").append("`");
        sb.append(")").append(" values(");
        for (int j = 0; j < row.size(); j++) {
            sb.append("?").append(",");
        }
        sb.append("?,?,?)");
        System.err.println(sb.toString());
        values[values.length - 3] = rowID;
        values[values.length - 2] = unitID;
        values[values.length - 1] = year + "";

        return new Query(sb.toString(), values);

    }

    /**
     * Chooses the builder by database type and returns null when the configuration is neither
     * Oracle nor MySQL.
     */
    private Query getInsertQuery(String tableID, String unitID, String rowID, int year, Map row) {
        if (JGlobals.isOracle()) {
            return getOracleInsertQuery(tableID, unitID, rowID, year, row);
        } else if (JGlobals.isMysql()) {
            return getMysqlInsertQuery(tableID, unitID, rowID, year, row);
        }
        return null;
    }

    /**
     * Returns null after printing the stack trace when the admin authorization is refused; a new
     * factory lookup happens on every call, including the two made in save.
     */
    public DataBaseFactory getDatabase() {
        try {
            return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
        } catch (UnauthorizedException e) {
            
            e.printStackTrace();
            return null;
        }
    }

}
