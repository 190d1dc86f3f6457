/*
 * Keeps the indicator metadata tables in line with a physical table's column list: one
 * TARGET_MANAGE row and one TARGET_VIEW row per table, one TARGETMENT_MANAGE row per column, and
 * per-view display, search and custom-search rows. alterOrCreateDataIndex runs a full sync in
 * order: it upserts the table and view rows, upserts each column, deletes column rows missing from
 * a whitelist, adds view and search rows for new columns, and prunes rows that no longer match.
 * DropIndex and DropTable remove rows on a caller's Connection, while the sync methods use the
 * shared BaseBO database. Each view code is VIEW_SAL_ plus the last ten characters of the table
 * name, so a table name shorter than ten characters makes substring throw.
 */
package com.galdario.sal.util;

import com.galdario.sal.cy.bean.CYTabModel;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.pojo.TargetmentManage;
import com.galdario.target.pojo.TargetmentManageId;
import com.galdario.target.util.TargetException;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.query.Query;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

/**
 * 生成指标
 *
 */
public class TargetUtil {
    /**
     * Shared DAO used only by genIndex, to save or update column rows built from a SYSINDEX entry
     * as TargetmentManage objects.
     */
    private static TargetDAO targetdao = new TargetDAO();
    /**
     * FCODE written into every TARGET_MANAGE row by createTargetIndex, which places each table
     * under this parent code.
     */
    private static String superindexcode = "BK_SAL_ADMIN";

    /**
     * Table names are concatenated into SQL and used as DataField table ids; TARGET_MANAGE holds
     * one row per table, keyed by CODE.
     */
    private static String target_manage="TARGET_MANAGE";
    /**
     * TARGETMENT_MANAGE holds one row per column, keyed by CODE plus FCODE, where FCODE is the
     * table name.
     */
    private static String targetment_manage = "TARGETMENT_MANAGE";

    /**
     * Prefix of every view code; the suffix is the last ten characters of the table name, so
     * T_ABCDEFGHIJKL gives VIEW_SAL_CDEFGHIJKL.
     */
    public static String VIEWPRE = "VIEW_SAL_";
    /**
     * Written as FVCODE into each TARGET_VIEW row by createTargetIndex.
     */
    public static String ADMINNODE="VIEW_SAL";
    public static String target_view = "TARGET_VIEW";
    /**
     * Per-view child tables, filtered by VCODE and FCODE; the custom-search table links columns
     * through ACODE instead of CODE.
     */
    public static String targetment_view_manage = "TARGETMENT_VIEW_MANAGE";
    public static String targetment_serach_manage="TARGETMENT_SERACH_MANAGE";
    public static String targetment_search_constom="TARGETMENT_SEARCH_CONSTOM";

    /**
     * 根据表生成或更新指标及视图字段
     *
     * @param realtbname 真实表名
     * @param td         指标数据
     * @throws TargetException
     */
    public static boolean alterOrCreateDataIndex(String realtbname, TableData td, String name) throws TargetException {
        // Runs first, so the table and view rows exist before column and view-field rows for this
        // table and view code are written.
        createTargetIndex(realtbname, name);

        // Whitelist of column codes kept by removeIndex and removeView: these fixed system columns
        // plus one code per row of td. CY_S_UM_NAME appears twice; a repeated value only adds a
        // repeated placeholder and does not change the NOT IN result.
        ArrayList valid_l = new ArrayList();
        valid_l.add("CY_A0101");
        valid_l.add("CY_S_UN_NAME");
        valid_l.add("CY_MID");
        valid_l.add("CY_S_YM");
        valid_l.add("CY_S_N");
        valid_l.add("CY_ID");
        valid_l.add("CY_OP_UN_ID");
        valid_l.add("CY_STATE");
        valid_l.add("CY_S_Y");
        valid_l.add("CY_S_M");
        valid_l.add("CY_NID");
        valid_l.add("CY_S_UM_NAME");
        valid_l.add("CY_S_A01Z0");
        valid_l.add("CY_CAT_CODE");
        valid_l.add("CALVARS");
        valid_l.add("CY_S_UM_NAME");
        ArrayList<DBRow> rows = td.getRows();
        for (DBRow index : rows) {
            // Same TPRE plus COL_NAME form that genIndex uses as the CODE key, so every synced
            // column survives the later deletes.
            String colname = CyTableUtil.TPRE
                    + index.getStringValue("COL_NAME");
            valid_l.add(colname);
            genIndex(realtbname, index);
        }
        // Called after the loop so that every column just written is in valid_l; with td empty,
        // only the fixed codes are kept.
        removeIndex(valid_l, realtbname);
        // Same view code that createTargetIndex computed; throws StringIndexOutOfBoundsException
        // when realtbname has fewer than ten characters.
        String vcode = VIEWPRE + realtbname.substring(realtbname.length() - 10);
        /**
         * 生成或者更新视图字段
         */
        saveView(realtbname, vcode);
        // saveView only adds rows for new columns and prunes by table, so removeView then deletes
        // view, search and custom-search rows for columns no longer whitelisted. The results of
        // both calls are ignored, and the method returns true if nothing throws.
        removeView(valid_l, realtbname, vcode);
        return true;
    }

    /**
     * 删除指标信息不存在的字段
     *
     * @param valid_l
     * @param realtbname
     */
    public static void removeIndex(ArrayList valid_l, String realtbname) {

        // An empty list would produce "not in ()", which is not valid SQL, so nothing is deleted.
        if (valid_l.size() == 0) {
            return;
        }
        // Bind values follow the placeholders: cond[0] for fcode, then one per whitelist entry, so
        // three entries give a four-element array and ?,?,?.
        String[] cond = new String[valid_l.size() + 1];
        cond[0] = realtbname;
        for (int i = 0; i < valid_l.size(); i++) {
            cond[i + 1] = String.valueOf(valid_l.get(i));
        }

        // Deletes every column row of this table whose code is not whitelisted; the fcode filter
        // leaves rows of other tables untouched.
        String delsql = "delete from " + targetment_manage + " where fcode=?"
                + " and code not in (" + placeholders(valid_l.size()) + ")";

        BaseBO.getInstance().getDatabase().executeQuery(new Query(delsql, cond));
    }

    /**
     * Builds count question marks separated by commas, so 3 gives ?,?,? and 0 gives an empty
     * string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Makes an SQL string literal by doubling each single quote, so it's becomes 'it''s'; saveView
     * uses it where values are inlined instead of bound. A null value throws NullPointerException.
     */
    private static String quoteLiteral(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * 删除无效的视图字段
     *
     * @param valid_l
     * @param realtbname
     * @param vcode
     */
    public static void removeView(ArrayList valid_l, String realtbname,
                                  String vcode) {
        // Guards against an empty NOT IN list, as in removeIndex.
        if (valid_l.size() == 0) {
            return;
        }
        // One bind array serves all three deletes: vcode, realtbname, then the whitelist, in the
        // same order as vcode=?, fcode=? and the IN list in each statement.
        String[] cond = new String[valid_l.size() + 2];
        cond[0] = vcode;
        cond[1] = realtbname;
        for (int i = 0; i < valid_l.size(); i++) {
            cond[i + 2] = String.valueOf(valid_l.get(i));
        }
        String ids = placeholders(valid_l.size());

        String delsql01 = "delete from " + targetment_view_manage +
                " where vcode=? and fcode=? and code not in (" + ids + ")";
        String delsql02 = "delete from " + targetment_serach_manage +
                " where vcode=? and fcode=? and code not in (" + ids + ")";
        // The custom-search table is matched on acode, which saveView fills with the column code,
        // so the same whitelist applies.
        String delsql03 = "delete from " + targetment_search_constom +
                " where vcode=? and fcode=? and acode not in (" + ids + ")";
        // The three deletes run one after another on the shared database, not in a caller's
        // Connection, and their results are ignored.
        BaseBO.getInstance().getDatabase().executeQuery(new Query(delsql01, cond));
        BaseBO.getInstance().getDatabase().executeQuery(new Query(delsql02, cond));
        BaseBO.getInstance().getDatabase().executeQuery(new Query(delsql03, cond));
    }

    /**
     * 根据表生成指标
     * <p/>
     *
     * @param realtbname 真实表名
     * @throws TargetException
     */
    public static void createTargetIndex(String realtbname, String name)
            throws TargetException {
        // Key-only row: CODE is the primary key, so getByIdentify looks up the existing row for
        // this table before the remaining fields are added.
        DBRow row = new DBRow();
        row.add(new DataField(target_manage, "CODE", "string",
                true, true, realtbname));
        DBRow orow = BaseBO.getInstance().getByIdentify(target_manage, row);
        // NAME and TDESC both take the display name; TYPE, ORDERID and IMPORTANCE are set to 1 and
        // ISVALI to true on every sync.
        row.add(new DataField(target_manage, "NAME", "string",
                true, false, name));
        row.add(new DataField(target_manage, "TDESC", "string",
                true, false, name));
        row.add(new DataField(target_manage, "TYPE", "string",
                true, false, new Long(1)));
        row.add(new DataField(target_manage, "ORDERID", "string",
                true, false, new Long(1)));
        row.add(new DataField(target_manage, "IMPORTANCE", "string",
                true, false, new Long(1)));
        row.add(new DataField(target_manage, "FCODE", "string",
                true, false, superindexcode));
        row.add(new DataField(target_manage, "ISVALI", "string",
                true, false, "true"));
        TableData _td = new TableData(target_manage);
        _td.addRow(row);

        // Upsert: insert when no row matched the key, otherwise update the existing row with the
        // listed fields.
        if (orow == null)
            BaseBO.getInstance().getDatabase().save(_td);
        else
            BaseBO.getInstance().getDatabase().update(_td);

        // Same view code rule as the sync path; each table gets its own view under the ADMINNODE
        // parent.
        String vcode = VIEWPRE + realtbname.substring(realtbname.length() - 10);
        String fvcode = ADMINNODE;

        // Same lookup-then-upsert pattern for TARGET_VIEW, keyed by VCODE; orow is reused for this
        // second lookup.
        DBRow vrow = new DBRow();
        vrow.add(new DataField(target_view, "VCODE", "string",
                true, true, vcode));
        orow = BaseBO.getInstance().getByIdentify(target_view, vrow);

        vrow.add(new DataField(target_view, "FVCODE", "string",
                true, false, fvcode));
        vrow.add(new DataField(target_view, "VIEWNAME", "string",
                true, false, name));
        vrow.add(new DataField(target_view, "TDESC", "string",
                true, false, name));
        vrow.add(new DataField(target_view, "ICONCLS", "string",
                true, false, ""));
        vrow.add(new DataField(target_view, "MORDER", "string",
                true, false, 1));
        vrow.add(new DataField(target_view, "VTYPE", "string",
                true, false, "1"));
        // The view covers this single table: TABLES and MAINTABLE both hold realtbname and the
        // join string is empty.
        vrow.add(new DataField(target_view, "TABLES", "string",
                true, false, realtbname));
        vrow.add(new DataField(target_view, "LEFTJOINSTR", "string",
                true, false, ""));
        vrow.add(new DataField(target_view, "MAINTABLE", "string",
                true, false, realtbname));
        vrow.add(new DataField(target_view, "COLSNUM", "string",
                true, false, 2));
        vrow.add(new DataField(target_view, "WIDTH", "string",
                true, false, 500));
        vrow.add(new DataField(target_view, "HEIGHT", "string",
                true, false, 600));
        TableData _vtd = new TableData(target_view);
        _vtd.addRow(vrow);

        if (orow == null)
            BaseBO.getInstance().getDatabase().save(_vtd);
        else
            BaseBO.getInstance().getDatabase().update(_vtd);
    }

    /**
     * Column codes that genIndex marks KEY for SYSINDEX columns; matching is exact and
     * case-sensitive.
     */
    private static String[] keyStr = {"CY_S_YM", "CY_S_N", "CY_ID", "CY_OP_UN_ID", "CY_CAT_CODE"};

    /**
     * Linear scan of keyStr; returns false for any code not listed, including null.
     */
    private static boolean isKey(String colname) {
        for (String col : keyStr) {
            if (col.equals(colname)) {
                return true;
            }
        }
        return false;
    }

    /**
     * SYSINDEX columns whose form type becomes HIDDEN in genIndex instead of TEXT or NUMBER; a
     * code can be in both lists, as CY_ID is.
     */
    private static String[] hiddenStr = {"CY_OP_UN_ID", "CY_CAT_CODE", "CY_S_A01Z0", "CY_STATE", "CY_MID", "CY_NID", "CY_ID"};

    private static boolean isHidden(String colname) {
        for (String col : hiddenStr) {
            if (col.equals(colname)) {
                return true;
            }
        }
        return false;
    }

    public static void genIndex(String realtbname, DBRow index)
            throws TargetException {
        // Target key is (TPRE + COL_NAME, realtbname); orow later decides between insert and
        // update for that key.
        String colname = CyTableUtil.TPRE + index.getStringValue(
                "COL_NAME");
        DBRow row = new DBRow();
        row.add(new DataField(targetment_manage, "CODE", "string",
                true, true, colname));
        row.add(new DataField(targetment_manage, "FCODE", "string",
                true, true, realtbname));
        DBRow orow = BaseBO.getInstance().getByIdentify(targetment_manage, row);

        TargetmentManageId id = new TargetmentManageId();
        id.setCode(colname);
        id.setFcode(realtbname);

        // CODE and FCODE of the incoming row name the source definition, either a SYSINDEX entry
        // or an existing TARGETMENT_MANAGE row. fcode must be non-null when SYSINDEX has entries,
        // or equalsIgnoreCase throws.
        String code = index.getStringValue("CODE");
        String fcode = index.getStringValue("FCODE");

        // A case-insensitive match on SYSINDEX positions 4 and 5 builds the row from that entry: 6
        // is the name, 12 the order, 7 the grid width, 1 the type, 2 the length and 3 the
        // precision. Numeric positions must parse as longs, or NumberFormatException is thrown.
        for (String[] sysindex : CYTabModel.SYSINDEX) {
            if (fcode.equalsIgnoreCase(sysindex[4]) && code.equalsIgnoreCase(sysindex[5])) {
                TargetmentManage mana = new TargetmentManage();
                mana.setId(id);
                mana.setName(sysindex[6]);
                mana.setTdesc(sysindex[6]);
                mana.setOrderid(new Long(Long.parseLong(sysindex[12])));
                mana.setIsvali("true");
                mana.setIsempty("false");
                mana.setIsreadonly("true");
                mana.setGridwidth(Long.parseLong(sysindex[7]));
                mana.setIskey(isKey(colname) ? "KEY" : "NOTKEY");
                mana.setIs_search("1");
                mana.setIsindex("1");
                // A type other than string or int leaves type, form type and lengths unset.
                if ("string".equalsIgnoreCase(sysindex[1])) {
                    mana.setType("VARCHAR2");
                    mana.setFormtype(isHidden(colname) ? "HIDDEN" : "TEXT");
                    mana.setTaglength(Long.parseLong(sysindex[2]));
                } else if ("int".equalsIgnoreCase(sysindex[1])) {
                    mana.setType("NUMBER");
                    mana.setFormtype(isHidden(colname) ? "HIDDEN" : "NUMBER");
                    mana.setTaglength(Long.parseLong(sysindex[2]));
                    // Scale is position 2 minus position 3: a length of 12 with a precision of 2
                    // gives tagscale 10 and tagprecision 2.
                    mana.setTagscale(Long.parseLong(sysindex[2]) - Long.parseLong(sysindex[3]));
                    mana.setTagprecision(Long.parseLong(sysindex[3]));
                }
                // The first matching entry is written through targetdao and the method returns, so
                // the copy path below never runs for a SYSINDEX column.
                if (orow == null)
                    targetdao.SaveTagMent(mana);
                else
                    targetdao.UpdateTagMent(mana);
                return;
            }
        }

        // Not a SYSINDEX column: load the source row (code, fcode) and copy it under the new key.
        // If no such row exists, nothing is written.
        DBRow prerow = new DBRow();
        prerow.add(new DataField(targetment_manage, "CODE", "string",
                true, true, code));
        prerow.add(new DataField(targetment_manage, "FCODE", "string",
                true, true, fcode));
        DBRow oprerow = BaseBO.getInstance().getByIdentify(targetment_manage, prerow);
        if (oprerow != null) {
            TableData _td = new TableData(targetment_manage);
            // Rewriting the key fields makes the copy the row for (colname, realtbname); ISKEY is
            // forced to NOTKEY.
            oprerow.getField("CODE").setPrimaryKey(true);
            oprerow.getField("CODE").setValue(colname);
            oprerow.getField("FCODE").setPrimaryKey(true);
            oprerow.getField("FCODE").setValue(realtbname);
            oprerow.getField("ISKEY").setValue("NOTKEY");
            // CY_SORDER may be an Integer or any value whose text parses as an int, such as "7"; a
            // null or non-numeric value throws.
            Object o = index.getValue("CY_SORDER");
            Integer order = null;
            if (o instanceof Integer)
                order = (Integer) o;
            else
                order = Integer.parseInt(o.toString());
            oprerow.getField("ORDERID").setValue(new Long(order));
            _td.addRow(oprerow);
            // Looks up by the rewritten key, so the copy updates the target row when it exists and
            // is saved as a new row otherwise.
            DBRow _oprerow = BaseBO.getInstance().getByIdentify(targetment_manage, oprerow);
            if (_oprerow == null)
                BaseBO.getInstance().getDatabase().save(_td);
            else
                BaseBO.getInstance().getDatabase().update(_td);
        }

    }

    /**
     * 删除表字段对应的指标及视图字段
     *
     * @param realtbname
     * @param td
     * @param con
     * @return
     */
    public static boolean DropIndex(String realtbname, TableData td, Connection con) {
        // One key-only delete row per column for TARGETMENT_MANAGE, keyed by the column code and
        // the table name.
        ArrayList<DBRow> rows = td.getRows();
        TableData _td = new TableData(targetment_manage);
        for (DBRow index : rows) {
            String colname = CyTableUtil.TPRE + index.getStringValue("COL_NAME");
            DBRow row = new DBRow();
            row.add(new DataField(targetment_manage, "CODE", "string",
                    true, true, colname));
            row.add(new DataField(targetment_manage, "FCODE", "string",
                    true, true, realtbname));
            _td.addRow(row);
        }
        // Same view code rule; each column also gets key rows for the three per-view tables, where
        // the custom-search table keys on ACODE.
        String vcode = VIEWPRE + realtbname.substring(realtbname.length() - 10);
        TableData _td01 = new TableData(targetment_search_constom);
        TableData _td02 = new TableData(targetment_serach_manage);
        TableData _td03 = new TableData(targetment_view_manage);
        for (DBRow index : rows) {
            String colname = CyTableUtil.TPRE + index.getStringValue("COL_NAME");
            DBRow row01 = new DBRow();
            row01.add(new DataField(targetment_search_constom, "ACODE", "string",
                    true, true, colname));
            row01.add(new DataField(targetment_search_constom, "FCODE", "string",
                    true, true, realtbname));
            row01.add(new DataField(targetment_search_constom, "VCODE", "string",
                    true, true, vcode));
            _td01.addRow(row01);
            DBRow row02 = new DBRow();
            row02.add(new DataField(targetment_serach_manage, "CODE", "string",
                    true, true, colname));
            row02.add(new DataField(targetment_serach_manage, "FCODE", "string",
                    true, true, realtbname));
            row02.add(new DataField(targetment_serach_manage, "VCODE", "string",
                    true, true, vcode));
            _td02.addRow(row02);
            DBRow row03 = new DBRow();
            row03.add(new DataField(targetment_view_manage, "CODE", "string",
                    true, true, colname));
            row03.add(new DataField(targetment_view_manage, "FCODE", "string",
                    true, true, realtbname));
            row03.add(new DataField(targetment_view_manage, "VCODE", "string",
                    true, true, vcode));
            _td03.addRow(row03);
        }
        // Each non-empty batch is deleted on the caller's connection. rok is reassigned at each
        // step, so the result is that of the last delete that ran, or true when td has no rows.
        // TARGET_MANAGE and TARGET_VIEW rows are left in place.
        boolean rok = true;
        if (_td.getRows().size() > 0)
            rok = BaseBO.getInstance().getDatabase().delete(_td, con);
        if (_td01.getRows().size() > 0)
            rok = BaseBO.getInstance().getDatabase().delete(_td01, con);
        if (_td02.getRows().size() > 0)
            rok = BaseBO.getInstance().getDatabase().delete(_td02, con);
        if (_td03.getRows().size() > 0)
            rok = BaseBO.getInstance().getDatabase().delete(_td03, con);
        return rok;
    }

    public static boolean DropTable(String realtbname, Connection con) {
        // Column rows are removed by FCODE before the table row by CODE, and below, the view's
        // child rows by VCODE before the TARGET_VIEW row, all on the caller's connection.
        String del_target_manage_sql = "delete from "
                + target_manage + " where CODE=?";
        String del_targetment_manage_sql = "delete from "
                + targetment_manage + " where FCODE=?";
        String[] cond = new String[]{realtbname};
        BaseBO.getInstance().getDatabase().executeQuery(
                new Query(del_targetment_manage_sql, cond), con);
        BaseBO.getInstance().getDatabase().executeQuery(
                new Query(del_target_manage_sql, cond), con);

        // Same view code rule; a table name under ten characters throws here, after the table and
        // column rows are already deleted.
        String vcode = VIEWPRE + realtbname.substring(realtbname.length() - 10);
        String del_target_view_sql = "delete from " + target_view + " where VCODE=?";
        String del_targetment_view_manage_sql = "delete from " + targetment_view_manage + " where VCODE=?";
        String del_targetment_serach_manage_sql = "delete from " + targetment_serach_manage + " where VCODE=?";
        String del_targetment_search_constom_sql = "delete from " + targetment_search_constom + " where VCODE=?";

        String[] viewcond = new String[]{vcode};
        BaseBO.getInstance().getDatabase().executeQuery(
                new Query(del_targetment_search_constom_sql, viewcond), con);
        BaseBO.getInstance().getDatabase().executeQuery(
                new Query(del_targetment_serach_manage_sql, viewcond), con);
        BaseBO.getInstance().getDatabase().executeQuery(
                new Query(del_targetment_view_manage_sql, viewcond), con);
        BaseBO.getInstance().getDatabase().executeQuery(
                new Query(del_target_view_sql, viewcond), con);

        // Returns true whenever it gets here; executeQuery results are ignored.
        return true;
    }

    /**
     * 生成视图表记录
     *
     * @param tables
     * @param vcode
     * @return
     */

    private static boolean saveView(String tables, String vcode) {
        // Uses its own BaseBO instance for the queries and saves below, not BaseBO.getInstance().
        BaseBO bo = new BaseBO();
        boolean rok = true;

        // tables may list several names separated by commas; null becomes an empty string, which
        // split turns into one empty name.
        if (tables == null)
            tables = "";
        // The limit -1 keeps trailing empty names, so the quoted list, the placeholder count and
        // the bind array have the same length. For A,B: tables becomes 'A','B', placeholders ?,?,
        // and the binds {vcode, A, B}.
        String[] tableNames = tables.split(",", -1);
        StringBuilder tablesBuilder = new StringBuilder();
        for (int i = 0; i < tableNames.length; i++) {
            if (i > 0) {
                tablesBuilder.append(",");
            }
            tablesBuilder.append(quoteLiteral(tableNames[i]));
        }
        tables = tablesBuilder.toString();
        String tablesPlaceholders = placeholders(tableNames.length);
        String[] vcodeTablesCond = new String[tableNames.length + 1];
        vcodeTablesCond[0] = vcode;
        System.arraycopy(tableNames, 0, vcodeTablesCond, 1, tableNames.length);
        /**
         * 查询出来但示需要导入的视图视图字段
         * 排除 已经存在视图中的字段
         */
        String viewsql = "select * from  (select * from targetment_manage t where t.fcode in ("
                + tables + ") ) t1 "
                + " where CONCAT(t1.code,'_',t1.fcode) not in "
                + " (select CONCAT(ta.code,'_',ta.fcode) from targetment_view_manage ta  where ta.vcode=" + quoteLiteral(vcode) + " )";

        // With table names and vcode inlined through quoteLiteral, the query returns column rows
        // of the listed tables whose code_fcode pair has no view row yet for this vcode, so
        // existing view rows keep their settings.
        Collection co = bo.output(viewsql);
        Iterator it = co.iterator();
        TableData td = new TableData(targetment_view_manage);
        // Each new column becomes a view row built from fields of its column row, with FCODE
        // marked as a key.
        while (it.hasNext()) {
            DBRow _viewrow = new DBRow();
            DBRow row = (DBRow) it.next();
            DataField _tdcode = row.getField("CODE");

            _viewrow.add(_tdcode);
            DataField _tdfcode = row.getField("FCODE");
            _tdfcode.setPrimaryKey(true);

            _viewrow.add(_tdfcode);
            DataField _tdisorder = row.getField("ISORDER");
            DataField _isvali = row.getField("ISVALI");
            // Defaults are ISORDER false and ISVALI true; the first SYSINDEX entry whose position
            // 5, prefixed with CY_, equals the code case-insensitively supplies ISORDER from
            // position 9 and ISVALI from position 11.
            _tdisorder.setValue("false");
            _isvali.setValue("true");
            String code = _tdcode.getValue().toString();
            for (String[] sysindex : CYTabModel.SYSINDEX) {
                if (code.equalsIgnoreCase("CY_" + sysindex[5])) {
                    _tdisorder.setValue(sysindex[9]);
                    _isvali.setValue(sysindex[11]);
                    break;
                }
            }
            _viewrow.add(_tdisorder);
            _viewrow.add(_isvali);
            _viewrow.add(row.getField("NAME"));
            // 设定别名
            DataField df = row.getField("NAME");
            // SHOWNAME starts as a non-key copy of NAME and ACODE as a copy of CODE; the later
            // prune steps and removeView match on ACODE.
            DataField ndf = new DataField(df.getTableID(), "SHOWNAME", "string",
                    false, false, df.getValue());
            _viewrow.add(ndf);

            DataField df_c = row.getField("CODE");
            DataField ndf_c = new DataField(df_c.getTableID(), "ACODE", "string",
                    false, false, df_c.getValue());
            // 设定别名编码
            _viewrow.add(ndf_c);
            _viewrow.add(row.getField("ORDERID"));
            _viewrow.add(row.getField("ISDISABLED"));
            _viewrow.add(row.getField("ISREADONLY"));
            // VCODE is the key field, stored upper-cased.
            _viewrow.add(new DataField("", "VCODE", "String",
                    true, true, vcode.toUpperCase()));
            td.addRow(_viewrow);
        }
        // The whole batch is saved in one call; the prune below runs only if this save reports
        // success.
        rok = bo.getDatabase().save(td);
        /**
         * 删除视图表存在但指标表不存在的视图字段
         */
        if (rok) {
            // Drops view rows of this vcode whose table is not listed, keeping rows with iscal 1;
            // under SQL rules a row with null iscal fails the != test and is kept as well.
            String deletesql = "delete from " + targetment_view_manage + "  where vcode=?"
                    + " and fcode not in (" + tablesPlaceholders + ") and iscal!=1";
            Query query = new Query(deletesql, vcodeTablesCond);
            rok = bo.getDatabase().executeQuery(query);
        }
        /**
         * 查询出来但示需要导入的视图查询条件
         * 排除 已经存在视图中的字段
         */
        String searchViewsql = "select * from  (select * from targetment_manage t where t.fcode in ("
                + tables + ") ) t1 "
                + " where CONCAT(t1.code,'_',t1.fcode) not in "
                + " (select CONCAT(ta.code,'_',ta.fcode) from TARGETMENT_SERACH_MANAGE ta  where ta.vcode=" + quoteLiteral(vcode) + " )";


        // Same selection against TARGETMENT_SERACH_MANAGE, so only columns without a search row
        // for this vcode get one.
        Collection searchCo = bo.output(searchViewsql);
        Iterator searchIt = searchCo.iterator();
        TableData searchTd = new TableData(targetment_serach_manage);
        while (searchIt.hasNext()) {
            DBRow conditionRow = new DBRow();
            DBRow row = (DBRow) searchIt.next();
            DataField _tdcode = row.getField("CODE");
            conditionRow.add(_tdcode);
            DataField _tdfcode = row.getField("FCODE");
            _tdfcode.setPrimaryKey(true);
            conditionRow.add(_tdfcode);
            DataField _isreadonly = row.getField("ISREADONLY");
            DataField _formtype = row.getField("FORMTYPE");
            DataField _isvali = row.getField("ISVALI");
            DataField _isdisabled = row.getField("ISDISABLED");
            // OPERATOR is added as a key field, defaulting to =.
            DataField _operator =
                            new DataField("", "OPERATOR", "String",
                                          true, true, "=");
            // Defaults are ISDISABLED false and ISVALI false; a matching SYSINDEX entry sets
            // ISVALI from position 8, OPERATOR from 10, ISREADONLY from 13, and FORMTYPE from 15
            // only when that is not blank, so a matching entry needs at least 16 positions.
            _isdisabled.setValue("false");
            _isvali.setValue("false");
            String code = _tdcode.getValue().toString();
            for (String[] sysindex : CYTabModel.SYSINDEX) {
                if (code.equalsIgnoreCase("CY_" + sysindex[5])) {
                    _isvali.setValue(sysindex[8]);
                    _operator.setValue(sysindex[10]);
                    _isreadonly.setValue(sysindex[13]);
                    if (!StringUtils.isBlank(sysindex[15])) {
                        _formtype.setValue(sysindex[15]);
                    }
                    break;
                }
            }
            conditionRow.add(_operator);
            conditionRow.add(_isvali);
            conditionRow.add(_isdisabled);
            conditionRow.add(_isreadonly);
            conditionRow.add(_formtype);
            conditionRow.add(row.getField("NAME"));
            // 设定别名
            DataField df = row.getField("NAME");
            DataField ndf = new DataField(df.getTableID(), "SHOWNAME", "string",
                    false, false, df.getValue());
            conditionRow.add(ndf);
            DataField acode = row.getField("CODE");
            DataField _acode = new DataField(df.getTableID(), "ACODE", "string",
                    false, false, acode.getValue());
            conditionRow.add(_acode);
            conditionRow.add(row.getField("ORDERID"));
            conditionRow.add(row.getField("DEFAULTVALUE"));
            conditionRow.add(new DataField("", "VCODE", "String",
                    true, true, vcode.toUpperCase()));
            searchTd.addRow(conditionRow);
        }
        // rok is reassigned here, so this save runs, and decides whether the next step runs,
        // whatever the view steps returned.
        rok = bo.getDatabase().save(searchTd);


        /**
         * 删除视图表查询控制id不在视图表内
         */
        if (rok) {
            // Removes search rows of this vcode whose acode matches no view row for the listed
            // tables; the subquery is not limited to this vcode. Binds are vcode, then the table
            // names.
            String deletesql = "delete from " + targetment_serach_manage + "  where vcode=?"
                    + " and acode not in "
                    + "(select acode from targetment_view_manage  where fcode in (" + tablesPlaceholders + ")) ";
            Query query = new Query(deletesql, vcodeTablesCond);
            rok = bo.getDatabase().executeQuery(query);
        }
        /**
         * 删除视图表自定义查询条件如果查询条件控制表里面不存在
         */
        if (rok) {
            // Drops custom conditions of this vcode whose acode has no search row for the same
            // vcode, so vcode is bound twice. Runs only if the previous delete succeeded.
            String deletesql = "delete from " + targetment_search_constom + "  where vcode=?"
                    + " and acode not in "
                    + "(select acode from TARGETMENT_SERACH_MANAGE  where vcode=?)";
            Query query = new Query(deletesql, new String[]{vcode, vcode});

            rok = bo.getDatabase().executeQuery(query);
        }

        // Result of the last step that ran.
        return rok;
    }
}
