/*
 * Reads setup data for proofreading from the statistics database: reports, their sub-tables, the
 * BD dictionary items and the distinct report years. Each public query method gets a fresh
 * database factory through getDataBase and runs one SQL statement with positional string values.
 * It then copies selected fields of every returned row into plain maps or string arrays, so
 * callers see no database row types.
 */
package com.gartanor.hrims.j52.proofread.setup;

import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProofreadSetDBUtil {
    // 根据报表ID查询所有子表
    private final static String QUERY_TABLES_BY_RPTID = "select rptId,tableId,tableName,dataTableName from XSStatisticTable where rptId=?";

    // 根据统计年度查询所有报表
    private static final String QUERY_RPTS_BY_YEAR = "select * from xsstatisticrpt where rptYear=?";

    // 所有统计报表
    private final static String QUERY_RPTS = "select * from xsstatisticrpt";

    /**
     * A new factory is requested with administrator authorization on every call; on
     * UnauthorizedException the trace is printed and null is returned.
     */
    public DataBaseFactory getDataBase() {
        try {
            return DataBaseFactory
                    .getInstance(DBAuthorizationFactory.getInstance()
                            .createAdminAuthorization());
        } catch (UnauthorizedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List getRpts(int year) {
        List rptList = new ArrayList();

        // select ... where rptYear=?
        String[] values = new String[1];
        // The year is bound as its decimal string, so 2006 becomes "2006" for the single
        // placeholder of QUERY_RPTS_BY_YEAR.
        values[0] = new StringBuffer(String.valueOf(year)).toString();

        Collection datas = getDataBase().output(QUERY_RPTS_BY_YEAR, values);

        Iterator it = datas.iterator();

        while (it.hasNext()) {
            DBRow row = (DBRow) it.next();
            // 编号
            String rptID = (String) row.getField("rptId").getValue();

            // 名称
            String rptName = (String) row.getField("rptName").getValue();
            // 统计年度
            String rptYear = (String) row.getField("rptYear").getValue();
            // Each report becomes a map keyed rptID, rptName and rptYear; the key rptID differs in
            // case from the column rptId, so readers must use the map keys.
            Map vs = new HashMap();

            vs.put("rptID", rptID);
            vs.put("rptName", rptName);
            vs.put("rptYear", rptYear);

            rptList.add(vs);

        }
        return rptList;
    }

    public List getRpts() {
        List rptList = new ArrayList();

        // QUERY_RPTS has no placeholders, so a null value array is passed.
        String[] values = null;

        Collection datas = getDataBase().output(QUERY_RPTS, values);

        Iterator it = datas.iterator();

        while (it.hasNext()) {
            DBRow row = (DBRow) it.next();
            // 编号
            String rptID = (String) row.getField("rptId").getValue();

            // 名称
            String rptName = (String) row.getField("rptName").getValue();
            // 统计年度
            String rptYear = (String) row.getField("rptYear").getValue();
            Map vs = new HashMap();

            vs.put("rptID", rptID);
            vs.put("rptName", rptName);
            vs.put("rptYear", rptYear);

            rptList.add(vs);

        }
        return rptList;
    }

    public Collection getRptTables(String rptId) {
        Collection tables = new ArrayList();
        Collection datas = getDataBase().output(QUERY_TABLES_BY_RPTID,
                new String[] { rptId});
        Iterator dataIt = datas.iterator();

        while (dataIt.hasNext()) {
            DBRow row = (DBRow) dataIt.next();

            String tableId = (String) row.getField("tableId").getValue();
            String tableName = (String) row.getField("tableName").getValue();
            String dataTable = (String) row.getField("dataTableName")
                    .getValue();

            // Each entry is {rptId, tableId, tableName, dataTableName}; the first element is the
            // argument, not a row field.
            tables.add(new String[] { rptId, tableId, tableName, dataTable});
        }
        return tables;
    }

    public List getNature() {
        List natures = new ArrayList();
        String select = "select dicID,dicItemID,dicItemIllus from xsdicitem where dicID=?";
        // BD
        Collection coll = getDataBase().output(select, new String[] { "BD"});
        Iterator it = coll.iterator();
        while (it.hasNext()) {
            DBRow row = (DBRow) it.next();
            // BD
            String dicID = (String) row.getField("dicID").getValue();
            String dicItemID = (String) row.getField("dicItemID").getValue();
            String dicItemIllus = (String) row.getField("dicItemIllus")
                    .getValue();

            natures.add(new String[] { dicID, dicItemID, dicItemIllus});
        }
        return natures;
    }

    public List getRptYears() {
        List years = new ArrayList();
        // distinct collapses repeated years, and order by returns them ascending in the database's
        // ordering of the column.
        String select = "select distinct rptYear from xsstatisticrpt order by rptYear ";
        Collection coll = getDataBase().output(select, null);
        Iterator it = coll.iterator();
        while (it.hasNext()) {
            DBRow row = (DBRow) it.next();
            // 统计年度
            String rptYear = (String) row.getField("rptYear").getValue();
            years.add(rptYear);
        }
        return years;
    }

}
