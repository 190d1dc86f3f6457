package com.lantaria.formtemplate;

import java.util.Arrays;
import java.util.LinkedHashSet;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;
import com.galdario.dictionary.model.DictionaryJSON;
import com.galdario.dictionary.model.FlatDictionary;
import com.galdario.dictionary.model.TreeDictionary;
import com.galdario.dictionary.util.DictionaryException;
import com.galdario.target.export.Column;
import com.lantaria.formtemplate.processor.BaseExp;
import com.lantaria.formtemplate.processor.CommonExp;
import com.lantaria.util.IDCard;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeMap;
import javax.servlet.http.HttpServletRequest;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import com.lantaria.templateapi.DBDataUtil;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.galdario.dbutil.UUID;
import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.lantaria.formtemplate.map.BaseMap;
import com.lantaria.templateapi.DBDataField;
import com.lantaria.templateapi.DBDataRow;
import com.spring.BaseDao;

/**
 * Data access of the form templates (designer, fill-in, examination), with the members
 * CertificateServiceAction and FormTemplateAction call.
 */
public class FormDAO extends BaseDao {
    /**
     * Deletes column (colrow "COL") or row ("ROW") index of a sheet with its cells: the cells after it move one
     * back, a K 2 (K 1) cell that spans it shrinks by one. Gives the sheet's cells.
     */
    public String DeleteFormColOrRow(String tcode, int sheet, int index, String colrow) {
        // For example, deleting column 3 turns a K 2 cell at X 1 with KNUM 4 (columns 1..4) into
        // KNUM 3, and moves a cell at X 5 to X 4.
        String axis = axisOf(colrow);
        if (axis == null || !checkFormById(tcode))
            return "[]";
        // K 2 cells span KNUM columns (X) and K 1 cells span KNUM rows (Y), as expand shows, so
        // only the kind running along the axis changes size.
        String k = "X".equals(axis) ? "2" : "1";
        // Order matters. The cells on the deleted line go first, and a cell starting on index is
        // deleted rather than shrunk. Spans are then shrunk while positions are still the old
        // ones. Only after that do later cells move back, lowest first, so no cell lands on a
        // place another has not yet left.
        runInTransaction(new String[] {
                "DELETE FROM BK_FORM_TEMPLATE_CONFIG WHERE TCODE = ? AND P = ? AND " + axis + " = ?",
                "UPDATE BK_FORM_TEMPLATE_CONFIG SET KNUM = KNUM - 1 WHERE TCODE = ? AND P = ? AND K = " + k
                        + " AND " + axis + " < ? AND " + axis + " + KNUM > ?",
                "UPDATE BK_FORM_TEMPLATE_CONFIG SET " + axis + " = " + axis + " - 1 WHERE TCODE = ? AND P = ? AND "
                        + axis + " > ? ORDER BY " + axis },
                new Object[][] { { tcode, sheet, index }, { tcode, sheet, index, index }, { tcode, sheet, index } });
        return sheetCellsJson(tcode, sheet);
    }

    /**
     * Deletes sheet sheet of template tcode with its cells; the later sheets move one back.
     */
    public boolean DeleteSheet(String tcode, int sheet) {
        // For an unknown template no statement runs. The delete comes before the shift, so the
        // moved sheets never meet the deleted cells. The shift runs lowest P first.
        return checkFormById(tcode) && runInTransaction(new String[] {
                "DELETE FROM BK_FORM_TEMPLATE_CONFIG WHERE TCODE = ? AND P = ?",
                "UPDATE BK_FORM_TEMPLATE_CONFIG SET P = P - 1 WHERE TCODE = ? AND P > ? ORDER BY P" },
                new Object[] { tcode, sheet });
    }

    /**
     * Merges a range into its first cell: range = {scol, ecol, srow, erow, sheet, tcode}; the other cells of the
     * range lose their fields. Gives the sheet's cells.
     */
    public String FormMergeCell(Object[] range) {
        Object[] params = range;
        // RANGE_CONDITION takes the six range values in order. The two values added after them are
        // scol and srow, which the NOT clause keeps. For example, range {1, 3, 2, 4, 0, T} deletes
        // every cell of columns 1..3, rows 2..4 of sheet 0, except the one at X 1, Y 2. The kept
        // cell's KNUM stays as it is.
        Object[] withFirst = new Object[params.length + 2];
        System.arraycopy(params, 0, withFirst, 0, params.length);
        withFirst[params.length] = range[0];
        withFirst[params.length + 1] = range[2];
        runInTransaction(new String[] { "DELETE FROM BK_FORM_TEMPLATE_CONFIG WHERE 1 = 1" + RANGE_CONDITION
                + " AND NOT (X = ? AND Y = ?)" }, withFirst);
        // range[4] may arrive as a number or as text, so it is parsed from its text form.
        return sheetCellsJson((String) range[5], Integer.parseInt(String.valueOf(range[4])));
    }

    public boolean FormTemplateDataDeleteService(String tcode, Set icodes) {
        // Each delete runs on its own, so an exception part-way leaves the earlier forms deleted.
        // The result is true whenever nothing is thrown.
        for (Object icode : icodes) {
            getJdbcTemplate().update("DELETE FROM BK_FORM_TEMPLATE_INDENT WHERE TCODE=? AND ICODE=?", tcode, icode);
        }
        return true;
    }

    /**
     * 保存(新增或修改)一份表单数据: data 为单元格值数组 [{P,X,Y,VALUE}], 存于 TEMPLATEINFO
     */
    public boolean FormTemplateDataSaveOrEditService(String tcode, String icode, String data, String userid,
            boolean isEdit, String tbusiness, String ucode) {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        if (isEdit) {
            // True only when exactly one row changed, so an edit of an unknown form gives false.
            // New forms start in ISTATE 0.
            return getJdbcTemplate().update(
                    "UPDATE BK_FORM_TEMPLATE_INDENT SET TEMPLATEINFO=?,USERID=?,IDATETIME=? WHERE TCODE=? AND ICODE=?",
                    data, userid, now, tcode, icode) == 1;
        }
        return getJdbcTemplate().update(
                "INSERT INTO BK_FORM_TEMPLATE_INDENT (TCODE,ICODE,USERID,UCODE,TBUSINESS,ISTATE,TEMPLATEINFO,IDATETIME) VALUES (?,?,?,?,?,?,?,?)",
                tcode, icode, userid, ucode, tbusiness, "0", data, now) == 1;
    }

    /**
     * Inserts a column (colrow "COL") or row ("ROW") before index of a sheet: the cells from there on move one
     * on, a K 2 (K 1) cell that spans the place grows by one. Gives the sheet's cells.
     */
    public String InsertFormColOrRow(String tcode, int sheet, int index, String colrow) {
        String axis = axisOf(colrow);
        if (axis == null || !checkFormById(tcode))
            return "[]";
        String k = "X".equals(axis) ? "2" : "1";
        // Spans grow first, on the old positions. A span starting at index is not grown (axis <
        // index); it moves on with its cells. The move runs highest first, so no cell lands on one
        // not yet moved. For example, inserting before column 2 turns a K 2 cell at X 0 with KNUM
        // 3 into KNUM 4, and moves a cell at X 2 to X 3.
        runInTransaction(new String[] {
                "UPDATE BK_FORM_TEMPLATE_CONFIG SET KNUM = KNUM + 1 WHERE TCODE = ? AND P = ? AND K = " + k
                        + " AND " + axis + " < ? AND " + axis + " + KNUM > ?",
                "UPDATE BK_FORM_TEMPLATE_CONFIG SET " + axis + " = " + axis + " + 1 WHERE TCODE = ? AND P = ? AND "
                        + axis + " >= ? ORDER BY " + axis + " DESC" },
                new Object[][] { { tcode, sheet, index, index }, { tcode, sheet, index } });
        return sheetCellsJson(tcode, sheet);
    }

    /**
     * Inserts a sheet at place sheet of template tcode: the cells of that sheet and the later ones move one on.
     */
    public boolean InsertSheet(String tcode, int sheet) {
        // Highest P first, so a sheet moves on only after the one above it has.
        return checkFormById(tcode) && runInTransaction(new String[] {
                "UPDATE BK_FORM_TEMPLATE_CONFIG SET P = P + 1 WHERE TCODE = ? AND P >= ? ORDER BY P DESC" },
                new Object[] { tcode, sheet });
    }

    /**
     * Who holds an identity card number: exist, and for a holder (of state state when given) its ID, NAME, NID,
     * STATE and self (it is person uuid).
     */
    public JSONObject JudgeUser(String idcard, String state, String uuid) {
        JSONObject user = new JSONObject();
        List params = new ArrayList();
        params.add(idcard);
        String sql = "SELECT ID, " + BaseMap.name + " AS NAME, NID, " + BaseMap.state + " AS STATE FROM RS_A01 WHERE "
                + BaseMap.idcard + " = ?";
        if (StringUtils.isNotBlank(state)) {
            sql += " AND " + BaseMap.state + " = ?";
            params.add(state);
        }
        // ORDER BY ID makes the first of several holders the same each time. A blank idcard gives
        // exist false without a query.
        DBRow row = StringUtils.isBlank(idcard) ? null : firstRow(sql + " ORDER BY ID", params.toArray());
        user.put("exist", row != null);
        if (row != null) {
            String[] keys = { "ID", "NAME", "NID", "STATE" };
            for (int i = 0; i < keys.length; i++)
                user.put(keys[i], StringUtils.defaultString(row.getStringValue(keys[i])));
            // self is false for a null uuid.
            user.put("self", row.getStringValue("ID").equals(uuid));
        }
        return user;
    }

    /**
     * The values of person uuid's records for the cells of template tcode, as a JSON object "P;X;Y" -> {id, key,
     * value} (a K 1 / K 2 cell gives one value a row of its subset, on the cells below / beside it); each value is
     * made by the cell's EXPCLASS processor (CommonExp by default).
     */
    public String LoadTmpBusinessData(String tcode, String uuid) {
        return businessValues(tcode, null, uuid);
    }

    /**
     * As LoadTmpBusinessData, for the cells of template tcode on table tablecode only.
     */
    public String LoadTmpBusinessRelaData(String tcode, String tablecode, String uuid) {
        return businessValues(tcode, tablecode, uuid);
    }

    /**
     * Person uuid's main facts (ID, name, gender, birthday, identity card number, unit, state) as a JSON object;
     * {} for no such person.
     */
    public String LoadUserInfo(String uuid, String values, String appendvalues) {
        DBRow row = StringUtils.isBlank(uuid) ? null : firstRow("SELECT ID, " + BaseMap.name + " AS NAME, "
                + BaseMap.sex + " AS SEX, " + BaseMap.birthday + " AS BIRTHDAY, " + BaseMap.idcard + " AS IDCARD, "
                + BaseMap.nid + " AS NID, " + BaseMap.state + " AS STATE FROM RS_A01 WHERE ID = ?", uuid);
        // A blank uuid gives {} without a query; otherwise the row's text form is returned,
        // trimmed.
        return row == null ? "{}" : row.toString().trim();
    }

    /**
     * Keeps a form being filled in (not yet in the business tables) as form icode of template
     * commonvalues.TCODE for person uuid: values the cells' values, appendvalues what goes with them (JSON texts);
     * create opens it (state "0").
     */
    public boolean SaveTmpBusinessData(boolean create, String icode, String uuid, String ucode, String values,
            JSONObject commonvalues, String appendvalues) {
        // A commonvalues without TCODE gives null, which matches no template, so create fails.
        String tcode = commonvalues.has("TCODE") ? commonvalues.getString("TCODE") : null;
        String tbusiness = commonvalues.has("TBUSINESS") ? commonvalues.getString("TBUSINESS") : null;
        Timestamp now = new Timestamp(System.currentTimeMillis());
        if (create) {
            if (!checkFormById(tcode))
                return false;
            return getJdbcTemplate().update("INSERT INTO BK_FORM_TEMPLATE_INDENT (ICODE, TCODE, USERID, UCODE, TBUSINESS, ISTATE, "
                    + "TEMPLATEINFO, APPENDINFO, IDATETIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", icode, tcode, uuid,
                    ucode, tbusiness, "0", values, appendvalues, now) == 1;
        }
        // The update finds the form by ICODE alone and may move it to another person.
        return getJdbcTemplate().update("UPDATE BK_FORM_TEMPLATE_INDENT SET USERID = ?, TEMPLATEINFO = ?, APPENDINFO = ?, "
                + "IDATETIME = ? WHERE ICODE = ?", uuid, values, appendvalues, now, icode) == 1;
    }

    /**
     * Cuts a sheet to x columns and y rows: the cells beyond go, K 1 / K 2 cells are cut to the new edge.
     */
    public String SizeCutFormColAndRow(String tcode, int sheet, int x, int y) {
        if (!checkFormById(tcode))
            return "false";
        // The cells at or beyond the new edge go first, so every remaining span has X < x (or Y <
        // y) and its cut KNUM is at least 1. A span is cut so that X + KNUM equals the edge. For
        // example, with x 5, a K 2 cell at X 3 with KNUM 4 gets KNUM 2 (columns 3 and 4). The
        // result is "true" or "false" as text.
        return String.valueOf(runInTransaction(new String[] {
                "DELETE FROM BK_FORM_TEMPLATE_CONFIG WHERE TCODE = ? AND P = ? AND (X >= ? OR Y >= ?)",
                "UPDATE BK_FORM_TEMPLATE_CONFIG SET KNUM = ? - X WHERE TCODE = ? AND P = ? AND K = 2 AND X + KNUM > ?",
                "UPDATE BK_FORM_TEMPLATE_CONFIG SET KNUM = ? - Y WHERE TCODE = ? AND P = ? AND K = 1 AND Y + KNUM > ?" },
                new Object[][] { { tcode, sheet, x, y }, { x, tcode, sheet, x }, { y, tcode, sheet, y } }));
    }

    /**
     * True when template tcode exists.
     */
    public boolean checkFormById(String tcode) {
        // COUNT with a null tcode matches nothing, so a null code is never an existing template.
        return count("SELECT COUNT(*) FROM BK_FORM_TEMPLATE WHERE TCODE = ?", tcode) > 0;
    }

    /**
     * True when forms have been filled in with template tcode, so that deleting it asks first.
     */
    public boolean checkFormConfigFlag(String tcode) {
        return count("SELECT COUNT(*) FROM BK_FORM_TEMPLATE_INDENT WHERE TCODE = ?", tcode) > 0;
    }

    /**
     * True when template type id exists.
     */
    public Object checkFormTypeById(String id) {
        return Boolean.valueOf(count("SELECT COUNT(*) FROM BK_FORM_TEMPLATE_TYPE WHERE ID = ?", id) > 0);
    }

    /**
     * Creates template tcode's own table (ICODE, USERID and the fields C1.. its cells use), or adds the fields it
     * lacks; false for a template that doesn't exist.
     */
    public boolean createOrAlterFormConfigTable(String tcode) {
        String table = ownTable(tcode);
        if (table == null || !checkFormById(tcode))
            return false;
        Set columns = new LinkedHashSet();
        Iterator iter = queryRows("SELECT TABLECOLUMN FROM BK_FORM_TEMPLATE_CONFIG WHERE TCODE = ? AND TABLECODE = ? "
                + "ORDER BY P, Y, X", tcode, table).iterator();
        while (iter.hasNext()) {
            String column = ((DBRow) iter.next()).getStringValue("TABLECOLUMN");
            // Only fields named C plus digits (any case) are kept, upper-cased. The LinkedHashSet
            // drops repeats and keeps the P, Y, X order.
            if (column != null && column.toUpperCase().matches("C\\d+"))
                columns.add(column.toUpperCase());
        }
        Set existing = tableColumns(table);
        StringBuilder sql = new StringBuilder();
        // No columns means no such table, so it is created with all fields. Otherwise only the
        // fields it lacks are added, in one ALTER TABLE; with none lacking, no statement runs.
        if (existing.isEmpty()) {
            sql.append("CREATE TABLE ").append(table).append(" (ICODE VARCHAR(64) NOT NULL PRIMARY KEY, USERID VARCHAR(64)");
            for (Iterator it = columns.iterator(); it.hasNext();)
                sql.append(", ").append(it.next()).append(" VARCHAR(500)");
            sql.append(")");
        } else {
            for (Iterator it = columns.iterator(); it.hasNext();) {
                String column = (String) it.next();
                if (!existing.contains(column))
                    sql.append(sql.length() == 0 ? "ALTER TABLE " + table + " ADD " : ", ADD ").append(column)
                            .append(" VARCHAR(500)");
            }
        }
        if (sql.length() > 0)
            getJdbcTemplate().execute(sql.toString());
        return true;
    }

    /**
     * The next free field of template tcode's own table (C1, C2, ...): above those its cells use and its table holds.
     */
    public String createSaveColumn(String tcode) {
        String table = ownTable(tcode);
        // Throws with the code as message when the code can't name a table. A template that
        // doesn't exist yet still gets C1 or above.
        if (table == null)
            throw new RuntimeException(tcode);
        int max = 0;
        // Both the table's columns and the cells' fields count, so a field still in the table but
        // no longer used by any cell is not handed out again. For example, table C1, C2 and a cell
        // on C5 give C6. A null TABLECOLUMN becomes "null" and is ignored.
        Collection used = new ArrayList(tableColumns(table));
        Iterator iter = queryRows("SELECT TABLECOLUMN FROM BK_FORM_TEMPLATE_CONFIG WHERE TCODE = ? AND TABLECODE = ?",
                tcode, table).iterator();
        while (iter.hasNext())
            used.add(((DBRow) iter.next()).getStringValue("TABLECOLUMN"));
        for (Iterator it = used.iterator(); it.hasNext();) {
            String column = String.valueOf(it.next()).toUpperCase();
            if (column.matches("C\\d+"))
                max = Math.max(max, Integer.parseInt(column.substring(1)));
        }
        return "C" + (max + 1);
    }

    /**
     * Deletes template tcode with its cells and its own table; its filled forms go too when withData, else a
     * template that has filled forms stays (false).
     */
    public boolean deleteFormTemlate(final String tcode, boolean withData) {
        if (!checkFormById(tcode))
            return false;
        // Without withData, a template that has filled forms is kept.
        if (checkFormConfigFlag(tcode) && !withData)
            return false;
        // Filled forms, cells and the template go together in one transaction, children first.
        boolean ok = runInTransaction(new String[] {
                "DELETE FROM BK_FORM_TEMPLATE_INDENT WHERE TCODE = ?",
                "DELETE FROM BK_FORM_TEMPLATE_CONFIG WHERE TCODE = ?",
                "DELETE FROM BK_FORM_TEMPLATE WHERE TCODE = ?" }, new Object[] { tcode });
        String table = ownTable(tcode);
        // The own table is dropped only after that commit, and only when it exists. A failing DROP
        // throws with the rows already gone.
        if (ok && table != null && !tableColumns(table).isEmpty())
            getJdbcTemplate().execute("DROP TABLE " + table);
        return ok;
    }

    /**
     * Deletes template type id with its business types; a type that still holds templates stays (false).
     */
    public boolean deleteFormTemlateType(String id) {
        // A type still named by a template's TSVTYPE is kept. Its business-type links go before
        // the type, in one transaction.
        if (count("SELECT COUNT(*) FROM BK_FORM_TEMPLATE_TYPE WHERE ID = ?", id) == 0
                || count("SELECT COUNT(*) FROM BK_FORM_TEMPLATE WHERE TSVTYPE = ?", id) > 0)
            return false;
        return runInTransaction(new String[] { "DELETE FROM BK_FORM_TEMPLATE_CDWTYPE WHERE FORMTYPEID = ?",
                "DELETE FROM BK_FORM_TEMPLATE_TYPE WHERE ID = ?" }, new Object[] { id });
    }

    /**
     * Publishes (isess "1") template tcode to self-service or withdraws it ("0"); false when there is no such
     * template.
     */
    public boolean fbOrNfbFormToEss(String tcode, String isess) {
        return getJdbcTemplate().update("UPDATE BK_FORM_TEMPLATE SET ISESS = ? WHERE TCODE = ?", isess, tcode) == 1;
    }

    /**
     * The template types (of business type tbusiness when given) that hold started templates the user may fill
     * in, with the number of those templates (TNUM).
     */
    public Collection formIndexData(String tbusiness, String ucode) {
        List params = new ArrayList();
        StringBuilder sql = new StringBuilder("SELECT T.ID, T.NAME, T.ICONCLS, COUNT(F.TCODE) AS TNUM ")
                .append("FROM BK_FORM_TEMPLATE_TYPE T, BK_FORM_TEMPLATE F WHERE F.TSVTYPE = T.ID AND F.ISENABLE = 1");
        if (StringUtils.isNotBlank(tbusiness)) {
            sql.append(" AND T.ID IN (SELECT C.FORMTYPEID FROM BK_FORM_TEMPLATE_CDWTYPE C WHERE C.DWXZID = ?)");
            params.add(tbusiness);
        }
        // Called after tbusiness is added, matching the placeholder order.
        sql.append(ownerCondition("F", ucode, params));
        sql.append(" GROUP BY T.ID, T.NAME, T.ICONCLS, T.ORDERID ORDER BY T.ORDERID, T.ID");
        return queryRows(sql.toString(), params.toArray());
    }

    /**
     * Removes the cells of columns scol..ecol and rows srow..erow of a sheet.
     */
    public boolean formTemplateClearService(int scol, int ecol, int srow, int erow, int sheet, String tcode) {
        return runInTransaction(new String[] { "DELETE FROM BK_FORM_TEMPLATE_CONFIG WHERE 1 = 1" + RANGE_CONDITION },
                new Object[] { scol, ecol, srow, erow, sheet, tcode });
    }

    /**
     * 确认: 一份数据确认为有效时, 同一人员在该模板下的其他数据不再有效
     */
    public boolean formTemplateDataQRService(String ieffective, String tcode, String icode) {
        if ("1".equals(ieffective)) {
            // The USERID is read through a derived table because MySQL refuses a subquery on the
            // table being updated. This runs only when ieffective is 1, and only the other forms
            // change. The result is always true.
            getJdbcTemplate().update(
                    "UPDATE BK_FORM_TEMPLATE_INDENT SET IEFFECTIVE='0' WHERE TCODE=? AND ICODE<>? AND USERID=(SELECT USERID FROM (SELECT USERID FROM BK_FORM_TEMPLATE_INDENT WHERE TCODE=? AND ICODE=?) U)",
                    tcode, icode, tcode, icode);
        }
        return true;
    }

    /**
     * Sets the business types (comma separated; none when blank) that template type typeid is shown under.
     */
    public Boolean formTypeRelationSaveOrDel(String typeid, String tbusinesses) {
        List sqls = new ArrayList();
        List params = new ArrayList();
        sqls.add("DELETE FROM BK_FORM_TEMPLATE_CDWTYPE WHERE FORMTYPEID = ?");
        params.add(new Object[] { typeid });
        Set done = new HashSet();
        // Ids are trimmed, and blanks and repeats are skipped: "a, a,,b" adds a and b. A blank
        // list only deletes, leaving the type under no business type. The delete and the inserts
        // run in one transaction.
        String[] ids = StringUtils.isBlank(tbusinesses) ? new String[0] : tbusinesses.split(",");
        for (int i = 0; i < ids.length; i++) {
            if (StringUtils.isBlank(ids[i]) || !done.add(ids[i].trim()))
                continue;
            sqls.add("INSERT INTO BK_FORM_TEMPLATE_CDWTYPE (FORMTYPEID, DWXZID) VALUES (?, ?)");
            params.add(new Object[] { typeid, ids[i].trim() });
        }
        return Boolean.valueOf(runInTransaction((String[]) sqls.toArray(new String[0]),
                (Object[][]) params.toArray(new Object[0][])));
    }

    /**
     * The templates of type tsvtype ("-1": of every type), only the started (isenable 1) or stopped ones when
     * isenable is given; ADMIN sees all, another user its own and ADMIN's.
     */
    public Collection getBottomTreeData(String tsvtype, String isenable, String ucode) {
        return getBottomTreeData(tsvtype, isenable, ucode, null);
    }

    /**
     * As getBottomTreeData(tsvtype, isenable, ucode), and only the templates published to self-service (isess "1")
     * or not ("0") when isess is given.
     */
    public Collection getBottomTreeData(String tsvtype, String isenable, String ucode, String isess) {
        List params = new ArrayList();
        StringBuilder sql = new StringBuilder("SELECT T.TCODE, T.TNAME, T.TSVTYPE, T.UCODE, T.ISENABLE, T.ISESS, T.TDATA, ")
                .append("T.TUSERDB, T.OPEMPTY, T.ICONCLS, T.ORDERID FROM BK_FORM_TEMPLATE T WHERE 1 = 1");
        // A null tsvtype is not "-1", so it compares TSVTYPE = NULL, which matches no row.
        if (!"-1".equals(tsvtype)) {
            sql.append(" AND T.TSVTYPE = ?");
            params.add(tsvtype);
        }
        if (StringUtils.isNotBlank(isenable)) {
            sql.append(" AND T.ISENABLE = ?");
            params.add(isenable);
        }
        if (StringUtils.isNotBlank(isess)) {
            sql.append(" AND T.ISESS = ?");
            params.add(isess);
        }
        sql.append(ownerCondition("T", ucode, params));
        return queryRows(sql.append(" ORDER BY T.ORDERID, T.TCODE").toString(), params.toArray());
    }

    /**
     * The cells of template tcode with their fields' descriptions, as a JSON array.
     */
    public String getCfgByTcode(String tcode) {
        return new BaseBO().outJsonString(cellRows(tcode, null));
    }

    /**
     * A new template code of type typeid: the type's code and the next two-digit number; null for no such type.
     */
    public String getCreateFormId(String typeid) {
        if (!Boolean.TRUE.equals(checkFormTypeById(typeid)))
            return null;
        int max = 0;
        Iterator iter = queryRows("SELECT TCODE FROM BK_FORM_TEMPLATE WHERE TSVTYPE = ?", typeid).iterator();
        while (iter.hasNext()) {
            String tcode = ((DBRow) iter.next()).getStringValue("TCODE");
            // Only codes made of the type code plus digits count. %02d gives at least two digits:
            // 9 becomes 09, 100 stays 100. For example, type AB with AB01, AB07 and ABX gives
            // AB08.
            if (tcode != null && tcode.startsWith(typeid) && tcode.substring(typeid.length()).matches("\\d+"))
                max = Math.max(max, Integer.parseInt(tcode.substring(typeid.length())));
        }
        String tcode;
        do {
            tcode = typeid + String.format("%02d", ++max);
        } while (checkFormById(tcode));
        return tcode;
    }

    /**
     * A drop-down list: show the name of dictionary diccode ("" for none), dic its items as JSON (with a blank
     * first item when allowblank).
     */
    public JSONObject getDropDownListData(String diccode, boolean allowblank) {
        JSONObject data = new JSONObject();
        // The dictionary is looked up only when DIC_MANAGE holds diccode. A DictionaryException is
        // printed and leaves dic as [].
        DBRow row = firstRow("SELECT TABLENAME FROM DIC_MANAGE WHERE TABLECODE = ?", diccode);
        data.put("show", row == null ? "" : StringUtils.defaultString(row.getStringValue("TABLENAME")));
        String dic = "[]";
        if (row != null) {
            try {
                dic = DictionaryJSON.getInstance().GetFlatdicJSON(diccode, allowblank);
            } catch (DictionaryException e) {
                e.printStackTrace();
            }
        }
        data.put("dic", dic);
        return data;
    }

    public Set getFormIcodeCanSaveDataByTcode(String tcode) {
        return new HashSet(getJdbcTemplate().queryForList(
                "SELECT ICODE FROM BK_FORM_TEMPLATE_INDENT WHERE TCODE=? AND ISTATE='2' AND IEFFECTIVE='1'",
                String.class, tcode));
    }

    public Collection getFormTcodeSaveConfig(String tcode) {
        return new BaseBO().output("SELECT OPEMPTY,TDATA,TUSERDB FROM BK_FORM_TEMPLATE WHERE TCODE=?", new Object[] { tcode });
    }

    public Set getFormTemplateAllOpDataPxy(String tcode) {
        // Keys here are "TCODE;P;X;Y", unlike the "P;X;Y" keys elsewhere.
        return pxySet("SELECT TCODE,P,X,Y FROM BK_FORM_TEMPLATE_CONFIG WHERE TCODE=? AND INPUTTYPE='1'", tcode);
    }

    public Set getFormTemplateAllPxy(String tcode) {
        return pxySet("SELECT TCODE,P,X,Y FROM BK_FORM_TEMPLATE_CONFIG WHERE TCODE=?", tcode);
    }

    /**
     * The cell of sheet P of template TCODE that covers column X and row Y (a K 1 / K 2 cell covers KNUM rows or
     * columns from its own); keys = {P, TCODE, X, X, Y, Y}. FLAG is "TRUE" on a found cell.
     */
    public Collection getFormTemplateColValue(String[] keys) {
        // keys fill P, TCODE, X, X, Y, Y in that order. A span counts: a K 2 cell at X 1 with KNUM
        // 3 covers X 1..3, so X 3 finds it (1 <= 3, 1 + 3 > 3). Other cells cover only their own
        // place.
        return queryRows(CELL_SQL + " AND C.P = ? AND C.TCODE = ? AND C.X <= ?"
                + " AND C.X + (CASE WHEN C.K = 2 THEN C.KNUM ELSE 1 END) > ? AND C.Y <= ?"
                + " AND C.Y + (CASE WHEN C.K = 1 THEN C.KNUM ELSE 1 END) > ?", (Object[]) keys);
    }

    public void getFormTemplateData(String tcode, Collection rows, Collection co) {
        List<Map<String, Object>> shows = getShowCells(tcode);
        Iterator iter = rows.iterator();
        while (iter.hasNext()) {
            DBRow row = (DBRow) iter.next();
            // One query is run for each row's form data.
            addShowValues(row, shows, indentValue(tcode, row.getValue("ICODE"), "TEMPLATEINFO"));
            co.add(row);
        }
    }

    public Set getFormTemplateExamineData(String tcode, String istate) {
        Set icodes = new HashSet();
        Iterator iter = getFormTemplateExamineDataInfo(tcode, istate).iterator();
        while (iter.hasNext()) {
            icodes.add(((DBRow) iter.next()).getValue("ICODE"));
        }
        return icodes;
    }

    public Collection getFormTemplateExamineDataInfo(String tcode, String istate) {
        return new BaseBO().output("SELECT ICODE,USERID FROM BK_FORM_TEMPLATE_INDENT WHERE TCODE=? AND ISTATE=?",
                new Object[] { tcode, istate });
    }

    public String getFormTemplateExamineState(String tcode, String icode) {
        return indentValue(tcode, icode, "ISTATE");
    }

    /**
     * 表单数据列表: 登记信息及模板中设置为显示的单元格的值
     */
    public Collection getFormTemplateGridData(String tbusiness, String tcode, String istate, String ieffective,
            String ucode, int start, int limit) {
        List params = new ArrayList();
        String where = gridWhere(tbusiness, tcode, istate, ieffective, ucode, params);
        Collection co = new BaseBO().output("SELECT T.TCODE,T.ICODE,T.USERID,T1." + BaseMap.name
                + ",T.ISTATE,T.IEFFECTIVE,T.TBUSINESS,T.IDATETIME,T.IUSERNAME,T.TEMPLATEINFO FROM BK_FORM_TEMPLATE_INDENT T LEFT JOIN RS_A01 T1 ON T.USERID=T1.ID WHERE "
                + where + " ORDER BY T.IDATETIME DESC", params.toArray(), start, limit);
        List<Map<String, Object>> shows = getShowCells(tcode);
        Iterator iter = co.iterator();
        while (iter.hasNext()) {
            DBRow row = (DBRow) iter.next();
            DataField info = row.getField("TEMPLATEINFO");
            // TEMPLATEINFO is taken out of the row, so the grid gets the shown cells as their own
            // fields instead of the whole form text.
            row.removeField(info);
            addShowValues(row, shows, (String) info.getValue());
        }
        return co;
    }

    public Collection getFormTemplateGridData(String tbusiness, String tcode, String istate, String ucode, int start,
            int limit) {
        return getFormTemplateGridData(tbusiness, tcode, istate, null, ucode, start, limit);
    }

    public long getFormTemplateGridDataSize(String tcode, String istate, String ucode) {
        return getFormTemplateGridDataSize(tcode, istate, null, ucode);
    }

    public long getFormTemplateGridDataSize(String tcode, String istate, String ieffective, String ucode) {
        return countForms(null, tcode, istate, ieffective, ucode);
    }

    /**
     * 左侧列表: 表单数据所属人员
     */
    public Collection getFormTemplateLeftGridData(String tbusiness, String tcode, String istate, String ucode,
            int start, int limit) {
        List params = new ArrayList();
        String where = gridWhere(tbusiness, tcode, istate, null, ucode, params);
        return new BaseBO().output("SELECT T.TCODE,T.ICODE,T.USERID,T1." + BaseMap.name
                + ",T.ISTATE FROM BK_FORM_TEMPLATE_INDENT T LEFT JOIN RS_A01 T1 ON T.USERID=T1.ID WHERE " + where
                + " ORDER BY T1." + BaseMap.name, params.toArray(), start, limit);
    }

    public long getFormTemplateLeftGridDataSize(String tbusiness, String tcode, String istate, String ucode) {
        return countForms(tbusiness, tcode, istate, null, ucode);
    }

    /**
     * 加载表单数据: [0] 单元格值, [1] 代码型单元格的代码名称; 有 ICODE 时取已填数据, 否则取人员库中该人员的数据
     */
    public JSONArray[] getFormTemplateLoadData(String tcode, String icode, String userid) {
        JSONArray data = new JSONArray();
        // A form's saved cells win over the person's records. A blank or unknown icode falls back
        // to the records when userid is given; otherwise the data is empty. [1] holds only cells
        // whose code has a name.
        String info = StringUtils.isBlank(icode) ? null : indentValue(tcode, icode, "TEMPLATEINFO");
        if (info != null) {
            data = parseCells(info);
        } else if (!StringUtils.isBlank(userid)) {
            data = loadBusinessData(tcode, userid);
        }
        return new JSONArray[] { data, translateCells(tcode, data, false) };
    }

    /**
     * The cells of a range: range = {scol, ecol, srow, erow, sheet, tcode}.
     */
    public Collection getFormTemplateSearchTargetData(Object[] range) {
        return queryRows(CELL_SQL + RANGE_CONDITION, range);
    }

    public static String getNewFormIndentId() {
        return UUID.randomUUID().toString();
    }

    /**
     * True when template tcode writes empty cells into the business tables too (OPEMPTY "1").
     */
    public boolean getOpEmptyByTcode(String tcode) {
        return "1".equals(templateValue(tcode, "OPEMPTY"));
    }

    public String getPreferencesEssIcode(String tcode, String userid, String ucode, String tbusiness) {
        return createPreferences(tcode, userid, ucode, tbusiness);
    }

    /**
     * 为人员生成预设数据(取人员库中的数据), 已有待提交或待审核的数据时返回其编码
     */
    public String getPreferencesIcode(String tcode, String userid, String ucode) {
        return createPreferences(tcode, userid, ucode, null);
    }

    public ArrayList<String> getPreferencesIcodes(String tcode, String userids, String ucode) {
        ArrayList<String> icodes = new ArrayList<String>();
        // Persons are comma separated, trimmed, and blanks are skipped. A person whose form can't
        // be opened is left out, so the list can be shorter than the input.
        for (String userid : userids.split(",")) {
            String icode = StringUtils.isBlank(userid) ? null : createPreferences(tcode, userid.trim(), ucode, null);
            if (icode != null)
                icodes.add(icode);
        }
        return icodes;
    }

    /**
     * What the fill-in page needs of template tcode's cells ("P;X;Y" names a cell): [0] the input cells, comma
     * separated; [1] each cell's field {TABLECODE, TABLECOLUMN, K, KNUM, INPUTTYPE, FORMTYPE, ABOUTCODE, ISEMPTY};
     * [2] the K 1 / K 2 cells {K, KNUM}; [3] the dictionary of each SELECT / TREE cell; [4] "true" when the template
     * is started; [5] the number cells; [6] the date cells; [7] each date cell's type and format; [8] the cell of
     * the person's identity card number; [9] each related cell's RPXY; [10] those whose related value is carried in.
     */
    public String[] getPxyArrayByTcode(String tcode) {
        StringBuilder datapxy = new StringBuilder();
        JSONObject dataconfig = new JSONObject();
        JSONObject datak = new JSONObject();
        JSONObject datadic = new JSONObject();
        JSONArray numprefix = new JSONArray();
        JSONArray dateprefix = new JSONArray();
        JSONObject datetype = new JSONObject();
        JSONObject rpxyobj = new JSONObject();
        JSONObject rzpxyobj = new JSONObject();
        String useridpxy = "";
        Iterator iter = cellRows(tcode, null).iterator();
        while (iter.hasNext()) {
            DBRow row = (DBRow) iter.next();
            String pxy = row.getStringValue("P") + ";" + row.getStringValue("X") + ";" + row.getStringValue("Y");
            String inputtype = row.getStringValue("INPUTTYPE");
            String formtype = StringUtils.defaultString(row.getStringValue("FORMTYPE"));
            // INPUTTYPE 3 cells are left out of every part. INPUTTYPE 2 cells get a field in [1]
            // but are not input cells in [0].
            if ("3".equals(inputtype))
                continue;
            if (!"2".equals(inputtype))
                datapxy.append(datapxy.length() == 0 ? "" : ",").append(pxy);
            JSONObject cfg = new JSONObject();
            String[] keys = { "TABLECODE", "TABLECOLUMN", "K", "KNUM", "INPUTTYPE", "FORMTYPE", "ABOUTCODE", "ISEMPTY" };
            for (int i = 0; i < keys.length; i++)
                cfg.put(keys[i], StringUtils.defaultString(row.getStringValue(keys[i])));
            dataconfig.put(pxy, cfg);
            // K 0 cells are left out of [2]; a cell with no K is listed.
            if (!"0".equals(row.getStringValue("K"))) {
                JSONObject k = new JSONObject();
                k.put("K", row.getStringValue("K"));
                k.put("KNUM", row.getStringValue("KNUM"));
                datak.put(pxy, k);
            }
            if (("SELECT".equals(formtype) || "TREE".equals(formtype)) && StringUtils.isNotBlank(row.getStringValue("ABOUTCODE")))
                datadic.put(pxy, row.getStringValue("ABOUTCODE"));
            if ("NUMBER".equals(formtype))
                numprefix.add(pxy);
            if ("DATE".equals(formtype) || "TIMESTAMP".equals(formtype)) {
                dateprefix.add(pxy);
                JSONObject type = new JSONObject();
                type.put("TYPE", formtype);
                type.put("FORMAT", StringUtils.defaultIfEmpty(row.getStringValue("FORMAT"),
                        "DATE".equals(formtype) ? "Y-m-d" : "Y-m-d H:i:s"));
                datetype.put(pxy, type);
            }
            if ("RS_A01".equalsIgnoreCase(row.getStringValue("TABLECODE"))
                    && BaseMap.idcard.equalsIgnoreCase(row.getStringValue("TABLECOLUMN")))
                useridpxy = pxy;
            if (StringUtils.isNotBlank(row.getStringValue("RPXY"))) {
                rpxyobj.put(pxy, row.getStringValue("RPXY"));
                if ("1".equals(row.getStringValue("RDRAGIN")))
                    rzpxyobj.put(pxy, row.getStringValue("RPXY"));
            }
        }
        boolean canfill = "1".equals(templateValue(tcode, "ISENABLE"));
        return new String[] { datapxy.toString(), dataconfig.toString(), datak.toString(), datadic.toString(),
                String.valueOf(canfill), numprefix.toString(), dateprefix.toString(), datetype.toString(), useridpxy,
                rpxyobj.toString(), rzpxyobj.toString() };
    }

    /**
     * The items of dictionary diccode (the business types a template type is shown under) as rows CODE, NAME.
     */
    public Collection getTbusinessList(String diccode) {
        Collection list = new ArrayList();
        Object dic = DictionaryInstanse.getInstance().getDictionaryIndex().get(diccode);
        if (dic instanceof FlatDictionary) {
            FlatDictionary flat = (FlatDictionary) dic;
            String[] ids = flat.ids();
            for (int i = 0; i < ids.length; i++)
                list.add(codeNameRow(ids[i], flat.getName(ids[i])));
        } else if (dic instanceof TreeDictionary) {
            // The TreeMap sorts the nodes by their keys in h. A diccode of neither kind gives no
            // rows.
            Iterator iter = new TreeMap(((TreeDictionary) dic).h).values().iterator();
            while (iter.hasNext()) {
                TreeDictionary.DNode node = (TreeDictionary.DNode) iter.next();
                list.add(codeNameRow(node.getID(), node.getName()));
            }
        }
        return list;
    }

    /**
     * How template tcode's filled forms go into the business tables (TDATA, "0" when unset).
     */
    public String getTdataByTcode(String tcode) {
        String tdata = templateValue(tcode, "TDATA");
        return StringUtils.isBlank(tdata) ? "0" : tdata;
    }

    /**
     * The template types shown under business type tbusiness: all for ADMIN, else the user's own and ADMIN's.
     */
    public Collection getTopTreeData(String tbusiness, String ucode) {
        String sql = "SELECT T.ID, T.NAME, T.UCODE, T.ICONCLS FROM BK_FORM_TEMPLATE_TYPE T WHERE T.ID IN "
                + "(SELECT C.FORMTYPEID FROM BK_FORM_TEMPLATE_CDWTYPE C WHERE C.DWXZID = ?)";
        List params = new ArrayList();
        params.add(tbusiness);
        sql += ownerCondition("T", ucode, params);
        return queryRows(sql + " ORDER BY T.ORDERID, T.ID", params.toArray());
    }

    /**
     * The settings of the tree cell P, X, Y of template TCODE (request parameters) as a JSON object: its field,
     * dictionary, whether it takes several values; {} for no such cell.
     */
    public String getTreeCellConfig(HttpServletRequest request) {
        Collection co = queryRows(CELL_SQL + " AND C.TCODE = ? AND C.P = ? AND C.X = ? AND C.Y = ?",
                request.getParameter("TCODE"), request.getParameter("P"), request.getParameter("X"),
                request.getParameter("Y"));
        if (co.isEmpty())
            return "{}";
        DBRow row = (DBRow) co.iterator().next();
        JSONObject params = new JSONObject();
        params.put("TABLECODE", StringUtils.defaultString(row.getStringValue("TABLECODE")));
        params.put("TABLECOLUMN", StringUtils.defaultString(row.getStringValue("TABLECOLUMN")));
        params.put("ABOUTCODE", StringUtils.defaultString(row.getStringValue("ABOUTCODE")));
        params.put("FORMTYPE", StringUtils.defaultString(row.getStringValue("FORMTYPE")));
        // Only "true", in any case, means multiple.
        params.put("ISMULTIPLE", "true".equalsIgnoreCase(row.getStringValue("ISMULTIPLE")));
        return params.toString();
    }

    /**
     * The TUSERDB setting of template tcode ("1" when unset).
     */
    public String getTuserDBByTcode(String tcode) {
        String tuserdb = templateValue(tcode, "TUSERDB");
        return StringUtils.isBlank(tuserdb) ? "1" : tuserdb;
    }

    /**
     * The person holding identity card number idcard in state state; null for none.
     */
    public String getUUID(String idcard, String state) {
        // With several holders, the lowest ID is returned.
        DBRow row = firstRow("SELECT ID FROM RS_A01 WHERE " + BaseMap.idcard + " = ? AND " + BaseMap.state
                + " = ? ORDER BY ID", idcard, state);
        return row == null ? null : row.getStringValue("ID");
    }

    /**
     * 打印数据: 代码型单元格以代码名称输出
     */
    public String loadFormTemplatePrintDataService(String tcode, String userid) {
        return translateCells(tcode, loadBusinessData(tcode, userid), true).toString();
    }

    /**
     * The settings of template tcode as a JSON object ({} for no such template).
     */
    public String loadFormTemplateSetData(String tcode) {
        DBRow row = firstRow("SELECT TCODE, TNAME, TSVTYPE, UCODE, ISENABLE, ISESS, TDATA, TUSERDB, OPEMPTY, ICONCLS, "
                + "ORDERID FROM BK_FORM_TEMPLATE WHERE TCODE = ?", tcode);
        return row == null ? "{}" : row.toString();
    }

    public String loadFormTemplateUnmkgDataService(String tcode, String id) {
        return loadBusinessData(tcode, id).toString();
    }

    /**
     * The grid columns of template tcode's filled forms that show a dictionary's names: a Column (its dictionary)
     * per field, keyed by the field (TABLECOLUMN).
     */
    public Hashtable loadFromCodeConfig(String tcode) {
        Hashtable columns = new Hashtable();
        Iterator iter = cellRows(tcode, null).iterator();
        while (iter.hasNext()) {
            DBRow row = (DBRow) iter.next();
            // Only shown cells with a dictionary count. A later cell of the same field replaces an
            // earlier one.
            if (!"1".equals(row.getStringValue("ISHOWCOLUMN")) || StringUtils.isBlank(row.getStringValue("ABOUTCODE")))
                continue;
            Column col = new Column();
            col.setCode(row.getStringValue("TABLECOLUMN"));
            col.setFcode(row.getStringValue("TABLECODE"));
            // CNAME is used only when NAME is null.
            col.setName(StringUtils.defaultString(row.getStringValue("NAME"), row.getStringValue("CNAME")));
            col.setAboutcode(row.getStringValue("ABOUTCODE"));
            col.setFormtype(row.getStringValue("FORMTYPE"));
            col.setType(row.getStringValue("COLUMNTYPE"));
            col.setGridwidth(80);
            columns.put(row.getStringValue("TABLECOLUMN"), col);
        }
        return columns;
    }

    /**
     * The started templates published to self-service that the user may fill in.
     */
    public Collection loadSelfInputTemplateTree(String ucode) {
        List params = new ArrayList();
        String sql = "SELECT T.TCODE, T.TNAME, T.UCODE, T.ICONCLS FROM BK_FORM_TEMPLATE T WHERE T.ISENABLE = 1 AND T.ISESS = '1'"
                + ownerCondition("T", ucode, params);
        return queryRows(sql + " ORDER BY T.ORDERID, T.TCODE", params.toArray());
    }

    /**
     * Opens a form of template tcode (state "0", to be filled in) for each chosen person.
     */
    public boolean saveCustomViewData(String tcode, int tbusiness, String ucode, Set userids) {
        if (!checkFormById(tcode))
            return false;
        List sqls = new ArrayList();
        List params = new ArrayList();
        Timestamp now = new Timestamp(System.currentTimeMillis());
        for (Iterator iter = userids.iterator(); iter.hasNext();) {
            sqls.add("INSERT INTO BK_FORM_TEMPLATE_INDENT (ICODE, TCODE, USERID, TBUSINESS, UCODE, ISTATE, IDATETIME) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?)");
            // One form per person, all in one transaction, so either all are opened or none. An
            // empty set opens nothing and gives true.
            params.add(new Object[] { getNewFormIndentId(), tcode, iter.next(), String.valueOf(tbusiness), ucode, "0", now });
        }
        return runInTransaction((String[]) sqls.toArray(new String[0]), (Object[][]) params.toArray(new Object[0][]));
    }

    /**
     * 表单数据写入人员库: 总是新增人员, 人员状态取模板的 TUSERDB
     */
    public JSONObject saveFormDataIntoDB(DBDataUtil dbUtil, String tcode, String icode, String opempty,
            String tuserdb, String ucode) {
        return saveIntoDB(dbUtil, tcode, icode, opempty, tuserdb, ucode);
    }

    /**
     * 表单数据写入人员库: 有所属人员则更新, 否则新增人员
     */
    public JSONObject saveOrUpdateFormDataIntoDB(DBDataUtil dbUtil, String tcode, String icode, String opempty,
            String ucode) {
        return saveIntoDB(dbUtil, tcode, icode, opempty, null, ucode);
    }

    /**
     * Starts (isenable "1") or stops ("0") template tcode; false when there is no such template.
     */
    public boolean startOrStopFormApp(String tcode, String isenable) {
        return getJdbcTemplate().update("UPDATE BK_FORM_TEMPLATE SET ISENABLE = ? WHERE TCODE = ?", isenable, tcode) == 1;
    }

    /**
     * Checks an identity card number typed into a form of person uuid: 0 good and free; 1 not a valid number;
     * 2 held by another person of state state in unit nid (or below); 3 held by another person elsewhere.
     */
    public int validIdCard(String idcard, String state, String uuid, String nid) {
        if (StringUtils.isBlank(idcard) || !new IDCard().Verify(idcard))
            return 1;
        Iterator iter = queryRows("SELECT ID, NID, " + BaseMap.state + " AS STATE FROM RS_A01 WHERE "
                + BaseMap.idcard + " = ?", idcard).iterator();
        int retv = 0;
        while (iter.hasNext()) {
            DBRow row = (DBRow) iter.next();
            // The person's own record never counts.
            if (row.getStringValue("ID").equals(uuid))
                continue;
            String pnid = StringUtils.defaultString(row.getStringValue("NID"));
            // A null state matches any state, and a blank nid matches any unit. The unit matches
            // by prefix, so nid 0102 takes 010203.
            boolean here = (state == null || state.equals(row.getStringValue("STATE")))
                    && (StringUtils.isBlank(nid) || pnid.startsWith(nid));
            // A match here ends the search with 2. A match elsewhere gives 3, but the search goes
            // on for a 2.
            retv = here ? 2 : Math.max(retv, 3);
            if (here)
                break;
        }
        return retv;
    }

    /**
     * 校验表单数据: 新增时该人员不能已有待提交或待审核的数据; 单元格的值须合其指标的必填、长度和类型
     */
    public JSONArray validateFormData(String tcode, String data, String userid, String newOrEdit) {
        JSONArray errors = new JSONArray();
        // On a new form, the person may not already hold a form waiting to be submitted or
        // examined (ISTATE 0 or 1). "new" matches in any case.
        if ("new".equalsIgnoreCase(newOrEdit) && !StringUtils.isBlank(userid) && !waitingForms(tcode, userid).isEmpty()) {
            errors.add(error(null, "该人员已有待提交或待审核的表单数据！"));
        }
        Map<String, String> values = cellValues(parseCells(data));
        // The inner join checks only cells whose field is described in TARGETMENT_MANAGE.
        for (Map<String, Object> cell : getJdbcTemplate().queryForList(
                "SELECT C.P,C.X,C.Y,C.K,C.KNUM,M.NAME,M.TYPE,M.ISEMPTY,M.MAXLENGTH FROM BK_FORM_TEMPLATE_CONFIG C JOIN TARGETMENT_MANAGE M ON C.TABLECODE=M.FCODE AND C.TABLECOLUMN=M.CODE WHERE C.TCODE=?",
                tcode)) {
            List<int[]> pxys = expand(cell);
            for (int[] pxy : pxys) {
                String value = values.get(key(pxy));
                String type = String.valueOf(cell.get("TYPE")).toUpperCase();
                String msg = null;
                // The checks run in this order, and a cell gets at most one message: empty,
                // length, number, date. A MAXLENGTH that is null or 0 sets no limit. A null TYPE
                // becomes "NULL" and gets no type check.
                if (StringUtils.isBlank(value)) {
                    // A repeated cell must be filled only at its first place; pxy == pxys.get(0)
                    // compares the very array, not its values.
                    if ("false".equalsIgnoreCase((String) cell.get("ISEMPTY")) && pxy == pxys.get(0))
                        msg = "不能为空";
                } else if (cell.get("MAXLENGTH") != null && ((Number) cell.get("MAXLENGTH")).intValue() > 0
                        && value.length() > ((Number) cell.get("MAXLENGTH")).intValue()) {
                    msg = "长度不能超过" + cell.get("MAXLENGTH");
                } else if (type.startsWith("NUMBER") && !NumberUtils.isNumber(value)) {
                    msg = "须为数字";
                } else if (type.startsWith("DATE") && parseDate(value) == null) {
                    msg = "须为日期(yyyy-MM-dd)";
                }
                if (msg != null)
                    errors.add(error(pxy, cell.get("NAME") + msg));
            }
        }
        return errors;
    }
    /* 表单数据(TEMPLATEINFO)为单元格数组 [{P,X,Y,VALUE}]; 模板单元格 K 为 1(纵向)或 2(横向)时重复 KNUM 格 */

    private static JSONArray parseCells(String data) {
        return StringUtils.isBlank(data) ? new JSONArray() : JSONArray.fromObject(data);
    }

    private static Map<String, String> cellValues(JSONArray cells) {
        Map<String, String> values = new HashMap<String, String>();
        for (int i = 0; i < cells.size(); i++) {
            JSONObject cell = cells.getJSONObject(i);
            // A later cell with the same P;X;Y replaces an earlier one; a cell without VALUE maps
            // to null.
            values.put(cell.getString("P") + ";" + cell.getString("X") + ";" + cell.getString("Y"),
                    cell.optString("VALUE", null));
        }
        return values;
    }

    private static JSONObject cell(int[] pxy, Object value) {
        JSONObject cell = new JSONObject();
        cell.put("P", pxy[0]);
        cell.put("X", pxy[1]);
        cell.put("Y", pxy[2]);
        cell.put("VALUE", value);
        return cell;
    }

    private static JSONObject error(int[] pxy, String msg) {
        JSONObject error = pxy == null ? new JSONObject() : cell(pxy, null);
        // An error carries P, X, Y and MSG only, or MSG alone for one about the whole form.
        error.remove("VALUE");
        error.put("MSG", msg);
        return error;
    }

    /**
     * K 1 repeats a cell down (Y) and K 2 across (X); any other K gives the cell alone. A KNUM
     * below 1 counts as 1. For example, K 2 at 0;3;4 with KNUM 3 gives 0;3;4, 0;4;4 and 0;5;4.
     */
    private static List<int[]> expand(Map<String, Object> cell) {
        int p = toInt(cell.get("P")), x = toInt(cell.get("X")), y = toInt(cell.get("Y"));
        String k = String.valueOf(cell.get("K"));
        int num = "1".equals(k) || "2".equals(k) ? Math.max(1, toInt(cell.get("KNUM"))) : 1;
        List<int[]> pxys = new ArrayList<int[]>();
        for (int i = 0; i < num; i++) {
            pxys.add("2".equals(k) ? new int[] { p, x + i, y } : new int[] { p, x, "1".equals(k) ? y + i : y });
        }
        return pxys;
    }

    private static int toInt(Object value) {
        // null and "" give 0; any other non-number throws NumberFormatException.
        return value == null || "".equals(value) ? 0 : Integer.parseInt(String.valueOf(value));
    }

    private static String key(int[] pxy) {
        return pxy[0] + ";" + pxy[1] + ";" + pxy[2];
    }

    private static java.util.Date parseDate(String value) {
        try {
            // A new formatter is made per call, since SimpleDateFormat is not thread-safe. It is
            // non-lenient, so an impossible day of the month is refused rather than rolled into
            // the next month.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /** 模板自有单元格的表(createOrAlterFormConfigTable), 以 ICODE 为键: BK_FT_<TCODE>; null for a code that can't name a table */
    private static String ownTable(String tcode) {
        // Only 1 to 40 letters, digits or underscores are let into the name, since it goes into
        // SQL text. For example, "ab12" gives BK_FT_AB12, while "a-b" or null gives null.
        return tcode != null && tcode.matches("[A-Za-z0-9_]{1,40}") ? "BK_FT_" + tcode.toUpperCase() : null;
    }

    /** The column that ties a table's rows to a person (or unit) id: a template's own table USERID, a main table (RS_A01, RS_UNMK, ...01) ID, a subset SID */
    private static String keyColumn(String tcode, String table) {
        // The own-table test must come first. A template code ending in 01, such as A01, gives
        // BK_FT_A01, which the 01 rule below would otherwise key by ID.
        if (table.equalsIgnoreCase(ownTable(tcode)))
            return "USERID";
        return table.toUpperCase().endsWith("01") || "RS_UNMK".equalsIgnoreCase(table) ? "ID" : "SID";
    }

    /** One column of filled form icode of template tcode; null when there is no such form */
    private String indentValue(String tcode, Object icode, String column) {
        // A null icode gives null without a query. The column name goes into SQL text, so callers
        // pass fixed names.
        List<String> values = icode == null ? new ArrayList<String>() : getJdbcTemplate().queryForList(
                "SELECT " + column + " FROM BK_FORM_TEMPLATE_INDENT WHERE TCODE=? AND ICODE=?", String.class, tcode, icode);
        return values.isEmpty() ? null : values.get(0);
    }

    /** The person's filled forms of template tcode still to be submitted or examined */
    private List<String> waitingForms(String tcode, String userid) {
        return getJdbcTemplate().queryForList(
                "SELECT ICODE FROM BK_FORM_TEMPLATE_INDENT WHERE TCODE=? AND USERID=? AND (ISTATE='0' OR ISTATE='1')",
                String.class, tcode, userid);
    }

    private long countForms(String tbusiness, String tcode, String istate, String ieffective, String ucode) {
        List params = new ArrayList();
        String where = gridWhere(tbusiness, tcode, istate, ieffective, ucode, params);
        return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM BK_FORM_TEMPLATE_INDENT T WHERE " + where,
                Long.class, params.toArray());
    }

    /** 模板中指向指标(表、列)的单元格, 按表分组 */
    private Map<String, List<Map<String, Object>>> getTargetCells(String tcode) {
        // Table names are upper-cased, so cells naming one table in different cases fall into one
        // group. Groups keep the order of their first cell (P, Y, X).
        Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<String, List<Map<String, Object>>>();
        for (Map<String, Object> cell : getJdbcTemplate().queryForList(
                "SELECT P,X,Y,K,KNUM,TABLECODE,TABLECOLUMN,OPDATA FROM BK_FORM_TEMPLATE_CONFIG WHERE TCODE=? AND TABLECODE IS NOT NULL AND TABLECODE<>'' AND TABLECOLUMN IS NOT NULL AND TABLECOLUMN<>'' ORDER BY P,Y,X",
                tcode)) {
            String table = ((String) cell.get("TABLECODE")).toUpperCase();
            if (!tables.containsKey(table))
                tables.put(table, new ArrayList<Map<String, Object>>());
            tables.get(table).add(cell);
        }
        return tables;
    }

    /** 人员(或机构)库中的数据填入模板单元格; 子集的多条记录依次填入重复的单元格 */
    private JSONArray loadBusinessData(String tcode, String id) {
        JSONArray data = new JSONArray();
        for (Map.Entry<String, List<Map<String, Object>>> table : getTargetCells(tcode).entrySet()) {
            List<Map<String, Object>> rows = getJdbcTemplate().queryForList("SELECT * FROM " + table.getKey()
                    + " WHERE " + keyColumn(tcode, table.getKey()) + "=?", id);
            for (Map<String, Object> cell : table.getValue()) {
                List<int[]> pxys = expand(cell);
                // The i-th repeated place takes the i-th record, in the order the query returns
                // them. Records beyond KNUM are dropped, places beyond the records stay out of the
                // data, and null values are left out.
                for (int i = 0; i < pxys.size() && i < rows.size(); i++) {
                    Object value = rows.get(i).get((String) cell.get("TABLECOLUMN"));
                    if (value != null)
                        data.add(cell(pxys.get(i), value instanceof java.util.Date ? new SimpleDateFormat(
                                "yyyy-MM-dd").format(value) : String.valueOf(value)));
                }
            }
        }
        return data;
    }

    /** 代码型单元格: names 为真时返回以名称替换代码的全部单元格, 否则返回代码及其名称 */
    private JSONArray translateCells(String tcode, JSONArray data, boolean names) {
        Map<String, String> aboutcodes = new HashMap<String, String>();
        for (Map<String, Object> cell : getJdbcTemplate().queryForList(
                "SELECT C.P,C.X,C.Y,C.K,C.KNUM,M.ABOUTCODE FROM BK_FORM_TEMPLATE_CONFIG C JOIN TARGETMENT_MANAGE M ON C.TABLECODE=M.FCODE AND C.TABLECOLUMN=M.CODE WHERE C.TCODE=? AND M.ABOUTCODE IS NOT NULL AND M.ABOUTCODE<>''",
                tcode)) {
            // Every repeated place of a K cell maps to the cell's dictionary.
            for (int[] pxy : expand(cell))
                aboutcodes.put(key(pxy), (String) cell.get("ABOUTCODE"));
        }
        JSONArray rdata = new JSONArray();
        for (int i = 0; i < data.size(); i++) {
            // Each cell is copied, so data itself is not changed.
            JSONObject cell = JSONObject.fromObject(data.getJSONObject(i));
            String aboutcode = aboutcodes.get(cell.getString("P") + ";" + cell.getString("X") + ";" + cell.getString("Y"));
            BaseDictionary dic = aboutcode == null ? null : (BaseDictionary) DictionaryInstanse.getInstance()
                    .getDictionaryIndex().get(aboutcode);
            String name = dic == null ? null : dic.getName(cell.optString("VALUE"));
            // With names, every cell is returned, and a code with a known name is replaced by it.
            // Without, only cells whose code has a name are returned, with NAME added.
            if (names) {
                if (name != null)
                    cell.put("VALUE", name);
                rdata.add(cell);
            } else if (name != null) {
                cell.put("NAME", name);
                rdata.add(cell);
            }
        }
        return rdata;
    }

    /** 列表中显示的单元格(ISHOWCOLUMN 为 1), 其值以列 TABLECOLUMN 输出(见 loadFromCodeConfig) */
    private List<Map<String, Object>> getShowCells(String tcode) {
        // Cells without a field are left out. SHOWORDER decides the order in which show values are
        // set.
        return getJdbcTemplate().queryForList(
                "SELECT P,X,Y,TABLECOLUMN FROM BK_FORM_TEMPLATE_CONFIG WHERE TCODE=? AND ISHOWCOLUMN='1' AND TABLECOLUMN IS NOT NULL ORDER BY SHOWORDER",
                tcode);
    }

    private static void addShowValues(DBRow row, List<Map<String, Object>> shows, String info) {
        Map<String, String> values = cellValues(parseCells(info));
        for (Map<String, Object> show : shows) {
            // Fields are named by the upper-cased TABLECOLUMN, and an existing field of that name
            // is overwritten. When two show cells share a field, the later one by SHOWORDER wins.
            // A cell absent from the data gives null.
            DataField df = row.getField(((String) show.get("TABLECOLUMN")).toUpperCase());
            if (df == null) {
                df = new DataField();
                df.setFieldID(((String) show.get("TABLECOLUMN")).toUpperCase());
                row.add(df);
            }
            df.setValue(values.get(show.get("P") + ";" + show.get("X") + ";" + show.get("Y")));
        }
    }

    private static String gridWhere(String tbusiness, String tcode, String istate, String ieffective, String ucode,
            List params) {
        StringBuilder where = new StringBuilder("T.TCODE=?");
        params.add(tcode);
        if (!StringUtils.isBlank(istate)) {
            where.append(" AND T.ISTATE=?");
            params.add(istate);
        }
        if (!StringUtils.isBlank(ieffective)) {
            where.append(" AND T.IEFFECTIVE=?");
            params.add(ieffective);
        }
        if (!StringUtils.isBlank(tbusiness)) {
            where.append(" AND T.TBUSINESS=?");
            params.add(tbusiness);
        }
        // Unlike ownerCondition, a user other than ADMIN sees only forms of its own UCODE, not
        // ADMIN's. Blank filters are left out, and values go into params in placeholder order.
        if (!"ADMIN".equalsIgnoreCase(ucode)) {
            where.append(" AND T.UCODE=?");
            params.add(ucode);
        }
        return where.toString();
    }

    private Set pxySet(String sql, String tcode) {
        Set pxys = new HashSet();
        for (Map<String, Object> cell : getJdbcTemplate().queryForList(sql, tcode)) {
            pxys.add(cell.get("TCODE") + ";" + cell.get("P") + ";" + cell.get("X") + ";" + cell.get("Y"));
        }
        return pxys;
    }

    private String createPreferences(String tcode, String userid, String ucode, String tbusiness) {
        // A person with a waiting form gets that form back rather than a second one. Otherwise a
        // new form is opened, filled from the person's records; null when the insert changes no
        // row.
        List<String> icodes = waitingForms(tcode, userid);
        if (!icodes.isEmpty())
            return icodes.get(0);
        String icode = getNewFormIndentId();
        return FormTemplateDataSaveOrEditService(tcode, icode, loadBusinessData(tcode, userid).toString(), userid,
                false, tbusiness, ucode) ? icode : null;
    }

    /**
     * 一份表单数据写入人员库(同一事务): tuserdb 为空时写入所属人员(无则新增), 否则新增人员且其状态为 tuserdb;
     * 子集单元格的操作方式(OPDATA)为 1 时新增记录, 否则更新该人员已有的记录。返回 flag 及新增(人员ID@表→记录ID)、更新(表→人员ID)的子集
     */
    private JSONObject saveIntoDB(DBDataUtil dbUtil, String tcode, String icode, String opempty, String tuserdb,
            String ucode) {
        // flag stays false on every early return and turns true only after all writes are done.
        JSONObject result = new JSONObject();
        result.put("flag", false);
        List<Map<String, Object>> indents = getJdbcTemplate().queryForList(
                "SELECT USERID,TEMPLATEINFO FROM BK_FORM_TEMPLATE_INDENT WHERE TCODE=? AND ICODE=?", tcode, icode);
        if (indents.isEmpty())
            return result;
        Map<String, String> values = cellValues(parseCells((String) indents.get(0).get("TEMPLATEINFO")));
        // Empty values are written when opempty is "1" or "true" in any case.
        boolean writeEmpty = "1".equals(opempty) || "true".equalsIgnoreCase(opempty);
        // With tuserdb a new person is always made, whatever the form's USERID. Without it, a
        // blank USERID also makes one.
        String userid = tuserdb == null ? (String) indents.get(0).get("USERID") : null;
        boolean newPerson = StringUtils.isBlank(userid);
        if (newPerson)
            userid = UUID.randomUUID().toString();
        Map<String, List<Map<String, Object>>> tables = getTargetCells(tcode);
        // RS_A01 is taken out here so it is written once, as the person row, and not again in the
        // subset loop.
        List<Map<String, Object>> mainCells = tables.remove("RS_A01");
        DBDataRow row = new DBDataRow();
        row.add(new DBDataField("ID", userid, true));
        if (newPerson && tuserdb != null)
            row.add(new DBDataField(BaseMap.state, tuserdb));
        // A new person is placed in the user's unit (NID = ucode), except for ADMIN.
        if (newPerson && !"ADMIN".equalsIgnoreCase(ucode))
            row.add(new DBDataField(BaseMap.nid, ucode));
        boolean any = addValues(row, mainCells == null ? new ArrayList<Map<String, Object>>() : mainCells, 0, values, writeEmpty);
        // An existing person whose main cells hold no value gets no RS_A01 write. A result of 0
        // from buildDBOperate ends with flag false.
        if (newPerson || any) {
            if (dbUtil.buildDBOperate("RS_A01", row) == 0)
                return result;
        }
        // The new person's ID goes back into the form, so a later save updates that person instead
        // of making another.
        if (newPerson && !dbUtil.buildDBOperateSQL("UPDATE BK_FORM_TEMPLATE_INDENT SET USERID=? WHERE TCODE=? AND ICODE=?",
                new Object[] { userid, tcode, icode }))
            return result;
        Map<String, String> added = new HashMap<String, String>();
        Map<String, String> updated = new HashMap<String, String>();
        // The own table is keyed by ICODE: one row per form, tied to the person by USERID.
        List<Map<String, Object>> ownCells = tables.remove(ownTable(tcode));
        if (ownCells != null) {
            DBDataRow ownRow = new DBDataRow();
            ownRow.add(new DBDataField("ICODE", icode, true));
            ownRow.add(new DBDataField("USERID", userid));
            addValues(ownRow, ownCells, 0, values, writeEmpty);
            if (dbUtil.buildDBOperate(ownTable(tcode), ownRow) == 0)
                return result;
        }
        for (Map.Entry<String, List<Map<String, Object>>> table : tables.entrySet()) {
            // Tables keyed by ID (RS_UNMK and other tables ending in 01) are skipped; only
            // subsets, keyed by SID, are written below.
            if ("ID".equals(keyColumn(tcode, table.getKey())))
                continue;
            // Records are appended for a new person, or when any cell of the subset has OPDATA 1.
            // Otherwise place i updates the i-th existing record, and places beyond those insert.
            boolean append = newPerson;
            int num = 0;
            for (Map<String, Object> cell : table.getValue()) {
                append |= "1".equals(cell.get("OPDATA"));
                // The subset is written for as many places as its longest repeated cell. For
                // example, with KNUM 3, two existing records and no appending, places 0 and 1
                // update and place 2 inserts.
                num = Math.max(num, expand(cell).size());
            }
            List<String> ids = getJdbcTemplate().queryForList("SELECT ID FROM " + table.getKey() + " WHERE SID=?",
                    String.class, userid);
            for (int i = 0; i < num; i++) {
                DBDataRow subRow = new DBDataRow();
                // A place with no non-blank value is skipped, even when empty values are written.
                if (!addValues(subRow, table.getValue(), i, values, writeEmpty))
                    continue;
                if (!append && i < ids.size()) {
                    subRow.add(new DBDataField("ID", ids.get(i), true));
                    updated.put(table.getKey(), userid);
                } else {
                    String id = UUID.randomUUID().toString();
                    subRow.add(new DBDataField("ID", id, true));
                    subRow.add(new DBDataField("SID", userid));
                    // There is one key per person and table, so after several inserts only the
                    // last record's ID is kept.
                    added.put(userid + "@" + table.getKey(), id);
                }
                if (dbUtil.buildDBOperate(table.getKey(), subRow) == 0)
                    return result;
            }
        }
        result.put("flag", true);
        if (!added.isEmpty())
            result.put("keysmapadd", added);
        if (!updated.isEmpty())
            result.put("keysmapupdate", updated);
        return result;
    }

    /** 第 index 个重复格的值加入 row, 有非空值时返回 true */
    private static boolean addValues(DBDataRow row, List<Map<String, Object>> cells, int index,
            Map<String, String> values, boolean writeEmpty) {
        boolean any = false;
        for (Map<String, Object> cell : cells) {
            List<int[]> pxys = expand(cell);
            // A cell repeated fewer times than index has nothing for this place.
            if (index >= pxys.size())
                continue;
            String value = values.get(key(pxys.get(index)));
            // A blank value is written as null only when empty values are written and the cell is
            // present in the form data; absent cells are never written. Only non-blank values make
            // the result true.
            if (!StringUtils.isBlank(value) || writeEmpty && values.containsKey(key(pxys.get(index)))) {
                row.add(new DBDataField((String) cell.get("TABLECOLUMN"), StringUtils.isBlank(value) ? null : value));
                any |= !StringUtils.isBlank(value);
            }
        }
        return any;
    }

    /** The cells of the templates with their fields' descriptions (TARGETMENT_MANAGE NAME, TYPE, FORMTYPE, ...). */
    private static final String CELL_SQL = "SELECT C.TCODE, C.P, C.X, C.Y, C.K, C.KNUM, C.TABLECODE, C.TABLECOLUMN, C.CNAME, "
            + "C.INPUTTYPE, C.OPDATA, C.ISHOWCOLUMN, C.SHOWORDER, C.RPXY, C.RDRAGIN, C.EXPCLASS, M.NAME, M.TYPE AS COLUMNTYPE, "
            + "M.FORMTYPE, M.ABOUTCODE, M.FORMAT, M.ISEMPTY, M.ISMULTIPLE, 'TRUE' AS FLAG FROM BK_FORM_TEMPLATE_CONFIG C "
            + "LEFT JOIN TARGETMENT_MANAGE M ON C.TABLECODE = M.FCODE AND C.TABLECOLUMN = M.CODE WHERE 1 = 1";

    /** Columns scol..ecol, rows srow..erow of sheet P of template TCODE (the values in this order). */
    private static final String RANGE_CONDITION = " AND X >= ? AND X <= ? AND Y >= ? AND Y <= ? AND P = ? AND TCODE = ?";

    private Collection queryRows(String sql, Object... params) {
        return new BaseBO().output(sql, params);
    }

    private DBRow firstRow(String sql, Object... params) {
        Iterator iter = queryRows(sql, params).iterator();
        return iter.hasNext() ? (DBRow) iter.next() : null;
    }

    private int count(String sql, Object... params) {
        return getJdbcTemplate().queryForObject(sql, params, Integer.class).intValue();
    }

    /** Runs the statements in one transaction, each with the same values; false (rolled back) on an error. */
    private boolean runInTransaction(String[] sqls, Object[] params) {
        // Every statement gets the same value array, so each must use the same placeholders in the
        // same order. DeleteSheet's two statements both take TCODE, then P.
        Object[][] each = new Object[sqls.length][];
        Arrays.fill(each, params);
        return runInTransaction(sqls, each);
    }

    /** Runs the statements in one transaction, statement i with values params[i]; false (rolled back) on an error. */
    private boolean runInTransaction(final String[] sqls, final Object[][] params) {
        final JdbcTemplate jdbc = getJdbcTemplate();
        try {
            // The statements go through the JdbcTemplate whose DataSource this manager wraps, so
            // they join the transaction. A RuntimeException from any of them rolls them all back,
            // is printed, and becomes false.
            new TransactionTemplate(new DataSourceTransactionManager(jdbc.getDataSource())).execute(new TransactionCallbackWithoutResult() {
                protected void doInTransactionWithoutResult(TransactionStatus status) {
                    for (int i = 0; i < sqls.length; i++)
                        jdbc.update(sqls[i], params[i]);
                }
            });
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** ' AND (UCODE = ucode OR UCODE = 'ADMIN')' of table alias for a user other than ADMIN. */
    private String ownerCondition(String alias, String ucode, List params) {
        if ("ADMIN".equalsIgnoreCase(ucode))
            return "";
        // The value goes into params at once, so call this exactly where its placeholder falls in
        // the SQL, after the values of earlier placeholders. A null ucode is not ADMIN, so it
        // limits the rows to ADMIN's.
        params.add(ucode);
        return " AND (" + alias + ".UCODE = ? OR " + alias + ".UCODE = 'ADMIN')";
    }

    private String templateValue(String tcode, String column) {
        // The column name goes into SQL text, so callers pass fixed names; the result is null when
        // there is no such template.
        DBRow row = firstRow("SELECT " + column + " AS V FROM BK_FORM_TEMPLATE WHERE TCODE = ?", tcode);
        return row == null ? null : row.getStringValue("V");
    }

    private Collection cellRows(String tcode, String tablecode) {
        if (tablecode == null)
            return queryRows(CELL_SQL + " AND C.TCODE = ? ORDER BY C.P, C.Y, C.X", tcode);
        return queryRows(CELL_SQL + " AND C.TCODE = ? AND C.TABLECODE = ? ORDER BY C.P, C.Y, C.X", tcode, tablecode);
    }

    private String sheetCellsJson(String tcode, int sheet) {
        return new BaseBO().outJsonString(queryRows(CELL_SQL + " AND C.TCODE = ? AND C.P = ? ORDER BY C.Y, C.X", tcode, sheet));
    }

    /** The column (X) or row (Y) that colrow ("COL" / "ROW") names; null for neither. */
    private String axisOf(String colrow) {
        if ("COL".equalsIgnoreCase(colrow))
            return "X";
        return "ROW".equalsIgnoreCase(colrow) ? "Y" : null;
    }

    private DBRow codeNameRow(String code, String name) {
        DBRow row = new DBRow();
        row.add(new DataField("", "CODE", "STRING", false, false, code));
        row.add(new DataField("", "NAME", "STRING", false, false, name));
        return row;
    }

    /** The columns of table (upper case); none when there is no such table. */
    private Set tableColumns(String table) {
        Set columns = new HashSet();
        // Only the current schema (DATABASE()) is searched, with names compared upper-cased. An
        // empty set is how callers tell that a table does not exist.
        List list = getJdbcTemplate().queryForList("SELECT UPPER(COLUMN_NAME) FROM INFORMATION_SCHEMA.COLUMNS WHERE "
                + "TABLE_SCHEMA = DATABASE() AND UPPER(TABLE_NAME) = UPPER(?)", new Object[] { table }, String.class);
        columns.addAll(list);
        return columns;
    }

    /** The records of person uuid in table (a table ending in 01 by ID, a template's own table by USERID, others by SID). */
    private ArrayList personRows(String tcode, String table, String uuid) {
        String key = keyColumn(tcode, table);
        // A table other than the template's own must be listed in TARGET_MANAGE with TYPE 1 and be
        // a plain name, since it goes into SQL text. The own table's name is already limited by
        // ownTable. Any other table gives no records instead of a query.
        if (!"USERID".equals(key) && (firstRow("SELECT CODE FROM TARGET_MANAGE WHERE CODE = ? AND TYPE = 1", table) == null
                || !table.matches("[A-Za-z0-9_]+")))
            return new ArrayList();
        // A table absent from the schema gives no records instead of an SQL error.
        if (tableColumns(table).isEmpty())
            return new ArrayList();
        return new ArrayList(queryRows("SELECT * FROM " + table + " WHERE " + key + " = ?", uuid));
    }

    private String businessValues(String tcode, String tablecode, String uuid) {
        JSONObject values = new JSONObject();
        // A blank uuid gives {} without any query.
        if (StringUtils.isBlank(uuid))
            return values.toString();
        Map rowsByTable = new HashMap();
        Iterator iter = cellRows(tcode, tablecode).iterator();
        while (iter.hasNext()) {
            DBRow cfg = (DBRow) iter.next();
            String table = cfg.getStringValue("TABLECODE");
            if (StringUtils.isBlank(table) || StringUtils.isBlank(cfg.getStringValue("TABLECOLUMN")))
                continue;
            // Each table is read once per call, and its records are shared by all of its cells.
            ArrayList rows = (ArrayList) rowsByTable.get(table);
            if (rows == null) {
                rows = personRows(tcode, table, uuid);
                rowsByTable.put(table, rows);
            }
            BaseExp exp = processor(cfg.getStringValue("EXPCLASS"));
            // A blank K counts as 0 (one value); a blank KNUM on a K cell counts as 1.
            int k = Integer.parseInt(StringUtils.defaultIfEmpty(cfg.getStringValue("K"), "0"));
            int n = k == 0 ? 1 : Integer.parseInt(StringUtils.defaultIfEmpty(cfg.getStringValue("KNUM"), "1"));
            int p = Integer.parseInt(cfg.getStringValue("P"));
            int x = Integer.parseInt(cfg.getStringValue("X"));
            int y = Integer.parseInt(cfg.getStringValue("Y"));
            // Each processor gets its own copy of the records, so one that changes the list does
            // not change what the next cell sees. For example, a K 1 cell at 0;2;5 with KNUM 3
            // fills 0;2;5, 0;2;6 and 0;2;7 with rc 0, 1 and 2.
            for (int rc = 0; rc < n; rc++)
                values.put(p + ";" + (k == 2 ? x + rc : x) + ";" + (k == 1 ? y + rc : y),
                        exp.getConvertValue(new ArrayList(rows), rc, uuid, cfg));
        }
        return values.toString();
    }

    /** The processor a cell names (a class of com.lantaria.formtemplate.processor), CommonExp when it names none. */
    private BaseExp processor(String expclass) {
        if (StringUtils.isBlank(expclass))
            return new CommonExp();
        try {
            // The name is trimmed and looked up in the processor package only, and the class needs
            // a public no-argument constructor. An unknown or unfit name throws, which ends the
            // whole load, not just that cell.
            return (BaseExp) Class.forName("com.lantaria.formtemplate.processor." + expclass.trim()).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("EXPCLASS " + expclass, e);
        }
    }
}
