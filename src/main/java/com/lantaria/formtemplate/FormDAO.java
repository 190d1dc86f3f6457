package com.lantaria.formtemplate;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import javax.sql.DataSource;
import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.galdario.dictionary.model.DictionaryJSON;
import com.galdario.dictionary.model.FlatDictionary;
import com.galdario.dictionary.model.TreeDictionary;
import com.galdario.dictionary.util.DictionaryException;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.target.export.Column;
import com.lantaria.formtemplate.map.BaseMap;
import com.lantaria.formtemplate.processor.BaseExp;
import com.lantaria.formtemplate.processor.CommonExp;
import com.lantaria.util.IDCard;
import com.spring.ConfigManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeMap;
import javax.servlet.http.HttpServletRequest;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import com.lantaria.templateapi.DBDataUtil;

/**
 * Data access of the form templates (designer, fill-in, examination), with the members
 * CertificateServiceAction and FormTemplateAction call.
 */
public class FormDAO {
    /**
     * Deletes column (colrow "COL") or row ("ROW") index of a sheet with its cells: the cells after it move one
     * back, a K 2 (K 1) cell that spans it shrinks by one. Gives the sheet's cells.
     */
    public String DeleteFormColOrRow(String tcode, int sheet, int index, String colrow) {
        String axis = axisOf(colrow);
        if (axis == null || !checkFormById(tcode))
            return "[]";
        String k = "X".equals(axis) ? "2" : "1";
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
        Object[] withFirst = new Object[params.length + 2];
        System.arraycopy(params, 0, withFirst, 0, params.length);
        withFirst[params.length] = range[0];
        withFirst[params.length + 1] = range[2];
        runInTransaction(new String[] { "DELETE FROM BK_FORM_TEMPLATE_CONFIG WHERE 1 = 1" + RANGE_CONDITION
                + " AND NOT (X = ? AND Y = ?)" }, withFirst);
        return sheetCellsJson((String) range[5], Integer.parseInt(String.valueOf(range[4])));
    }

    public boolean FormTemplateDataDeleteService(String p0, Set p1) {
        throw new UnsupportedOperationException("FormTemplateDataDeleteService");
    }

    public boolean FormTemplateDataSaveOrEditService(String p0, String p1, String p2, String p3, boolean p4, String p5, String p6) {
        throw new UnsupportedOperationException("FormTemplateDataSaveOrEditService");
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
        DBRow row = StringUtils.isBlank(idcard) ? null : firstRow(sql + " ORDER BY ID", params.toArray());
        user.put("exist", row != null);
        if (row != null) {
            String[] keys = { "ID", "NAME", "NID", "STATE" };
            for (int i = 0; i < keys.length; i++)
                user.put(keys[i], StringUtils.defaultString(row.getStringValue(keys[i])));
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
        return row == null ? "{}" : row.toString().trim();
    }

    /**
     * Keeps a form being filled in (not yet in the business tables) as form icode of template
     * commonvalues.TCODE for person uuid: values the cells' values, appendvalues what goes with them (JSON texts);
     * create opens it (state "0").
     */
    public boolean SaveTmpBusinessData(boolean create, String icode, String uuid, String ucode, String values,
            JSONObject commonvalues, String appendvalues) {
        String tcode = commonvalues.has("TCODE") ? commonvalues.getString("TCODE") : null;
        String tbusiness = commonvalues.has("TBUSINESS") ? commonvalues.getString("TBUSINESS") : null;
        Timestamp now = new Timestamp(System.currentTimeMillis());
        if (create) {
            if (!checkFormById(tcode))
                return false;
            return jdbc().update("INSERT INTO BK_FORM_TEMPLATE_INDENT (ICODE, TCODE, USERID, UCODE, TBUSINESS, ISTATE, "
                    + "TEMPLATEINFO, APPENDINFO, IDATETIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", icode, tcode, uuid,
                    ucode, tbusiness, "0", values, appendvalues, now) == 1;
        }
        return jdbc().update("UPDATE BK_FORM_TEMPLATE_INDENT SET USERID = ?, TEMPLATEINFO = ?, APPENDINFO = ?, "
                + "IDATETIME = ? WHERE ICODE = ?", uuid, values, appendvalues, now, icode) == 1;
    }

    /**
     * Cuts a sheet to x columns and y rows: the cells beyond go, K 1 / K 2 cells are cut to the new edge.
     */
    public String SizeCutFormColAndRow(String tcode, int sheet, int x, int y) {
        if (!checkFormById(tcode))
            return "false";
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
            if (column != null && column.toUpperCase().matches("C\\d+"))
                columns.add(column.toUpperCase());
        }
        Set existing = tableColumns(table);
        StringBuilder sql = new StringBuilder();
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
            jdbc().execute(sql.toString());
        return true;
    }

    /**
     * The next free field of template tcode's own table (C1, C2, ...): above those its cells use and its table holds.
     */
    public String createSaveColumn(String tcode) {
        String table = ownTable(tcode);
        if (table == null)
            throw new RuntimeException(tcode);
        int max = 0;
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
        if (checkFormConfigFlag(tcode) && !withData)
            return false;
        boolean ok = runInTransaction(new String[] {
                "DELETE FROM BK_FORM_TEMPLATE_INDENT WHERE TCODE = ?",
                "DELETE FROM BK_FORM_TEMPLATE_CONFIG WHERE TCODE = ?",
                "DELETE FROM BK_FORM_TEMPLATE WHERE TCODE = ?" }, new Object[] { tcode });
        String table = ownTable(tcode);
        if (ok && table != null && !tableColumns(table).isEmpty())
            jdbc().execute("DROP TABLE " + table);
        return ok;
    }

    /**
     * Deletes template type id with its business types; a type that still holds templates stays (false).
     */
    public boolean deleteFormTemlateType(String id) {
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
        return jdbc().update("UPDATE BK_FORM_TEMPLATE SET ISESS = ? WHERE TCODE = ?", isess, tcode) == 1;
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

    public boolean formTemplateDataQRService(String p0, String p1, String p2) {
        throw new UnsupportedOperationException("formTemplateDataQRService");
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

    public Set getFormIcodeCanSaveDataByTcode(String p0) {
        throw new UnsupportedOperationException("getFormIcodeCanSaveDataByTcode");
    }

    public Collection getFormTcodeSaveConfig(String p0) {
        throw new UnsupportedOperationException("getFormTcodeSaveConfig");
    }

    public Set getFormTemplateAllOpDataPxy(String p0) {
        throw new UnsupportedOperationException("getFormTemplateAllOpDataPxy");
    }

    public Set getFormTemplateAllPxy(String p0) {
        throw new UnsupportedOperationException("getFormTemplateAllPxy");
    }

    /**
     * The cell of sheet P of template TCODE that covers column X and row Y (a K 1 / K 2 cell covers KNUM rows or
     * columns from its own); keys = {P, TCODE, X, X, Y, Y}. FLAG is "TRUE" on a found cell.
     */
    public Collection getFormTemplateColValue(String[] keys) {
        return queryRows(CELL_SQL + " AND C.P = ? AND C.TCODE = ? AND C.X <= ?"
                + " AND C.X + (CASE WHEN C.K = 2 THEN C.KNUM ELSE 1 END) > ? AND C.Y <= ?"
                + " AND C.Y + (CASE WHEN C.K = 1 THEN C.KNUM ELSE 1 END) > ?", (Object[]) keys);
    }

    public void getFormTemplateData(String p0, Collection p1, Collection p2) {
        throw new UnsupportedOperationException("getFormTemplateData");
    }

    public Set getFormTemplateExamineData(String p0, String p1) {
        throw new UnsupportedOperationException("getFormTemplateExamineData");
    }

    public Collection getFormTemplateExamineDataInfo(String p0, String p1) {
        throw new UnsupportedOperationException("getFormTemplateExamineDataInfo");
    }

    public String getFormTemplateExamineState(String p0, String p1) {
        throw new UnsupportedOperationException("getFormTemplateExamineState");
    }

    public Collection getFormTemplateGridData(String p0, String p1, String p2, String p3, String p4, int p5, int p6) {
        throw new UnsupportedOperationException("getFormTemplateGridData");
    }

    public Collection getFormTemplateGridData(String p0, String p1, String p2, String p3, int p4, int p5) {
        throw new UnsupportedOperationException("getFormTemplateGridData");
    }

    public long getFormTemplateGridDataSize(String p0, String p1, String p2) {
        throw new UnsupportedOperationException("getFormTemplateGridDataSize");
    }

    public long getFormTemplateGridDataSize(String p0, String p1, String p2, String p3) {
        throw new UnsupportedOperationException("getFormTemplateGridDataSize");
    }

    public Collection getFormTemplateLeftGridData(String p0, String p1, String p2, String p3, int p4, int p5) {
        throw new UnsupportedOperationException("getFormTemplateLeftGridData");
    }

    public long getFormTemplateLeftGridDataSize(String p0, String p1, String p2, String p3) {
        throw new UnsupportedOperationException("getFormTemplateLeftGridDataSize");
    }

    public JSONArray[] getFormTemplateLoadData(String p0, String p1, String p2) {
        throw new UnsupportedOperationException("getFormTemplateLoadData");
    }

    /**
     * The cells of a range: range = {scol, ecol, srow, erow, sheet, tcode}.
     */
    public Collection getFormTemplateSearchTargetData(Object[] range) {
        return queryRows(CELL_SQL + RANGE_CONDITION, range);
    }

    public static String getNewFormIndentId() {
        throw new UnsupportedOperationException("getNewFormIndentId");
    }

    /**
     * True when template tcode writes empty cells into the business tables too (OPEMPTY "1").
     */
    public boolean getOpEmptyByTcode(String tcode) {
        return "1".equals(templateValue(tcode, "OPEMPTY"));
    }

    public String getPreferencesEssIcode(String p0, String p1, String p2, String p3) {
        throw new UnsupportedOperationException("getPreferencesEssIcode");
    }

    public String getPreferencesIcode(String p0, String p1, String p2) {
        throw new UnsupportedOperationException("getPreferencesIcode");
    }

    public ArrayList<String> getPreferencesIcodes(String p0, String p1, String p2) {
        throw new UnsupportedOperationException("getPreferencesIcodes");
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
            if ("3".equals(inputtype))
                continue;
            if (!"2".equals(inputtype))
                datapxy.append(datapxy.length() == 0 ? "" : ",").append(pxy);
            JSONObject cfg = new JSONObject();
            String[] keys = { "TABLECODE", "TABLECOLUMN", "K", "KNUM", "INPUTTYPE", "FORMTYPE", "ABOUTCODE", "ISEMPTY" };
            for (int i = 0; i < keys.length; i++)
                cfg.put(keys[i], StringUtils.defaultString(row.getStringValue(keys[i])));
            dataconfig.put(pxy, cfg);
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
        DBRow row = firstRow("SELECT ID FROM RS_A01 WHERE " + BaseMap.idcard + " = ? AND " + BaseMap.state
                + " = ? ORDER BY ID", idcard, state);
        return row == null ? null : row.getStringValue("ID");
    }

    public String loadFormTemplatePrintDataService(String p0, String p1) {
        throw new UnsupportedOperationException("loadFormTemplatePrintDataService");
    }

    /**
     * The settings of template tcode as a JSON object ({} for no such template).
     */
    public String loadFormTemplateSetData(String tcode) {
        DBRow row = firstRow("SELECT TCODE, TNAME, TSVTYPE, UCODE, ISENABLE, ISESS, TDATA, TUSERDB, OPEMPTY, ICONCLS, "
                + "ORDERID FROM BK_FORM_TEMPLATE WHERE TCODE = ?", tcode);
        return row == null ? "{}" : row.toString();
    }

    public String loadFormTemplateUnmkgDataService(String p0, String p1) {
        throw new UnsupportedOperationException("loadFormTemplateUnmkgDataService");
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
            if (!"1".equals(row.getStringValue("ISHOWCOLUMN")) || StringUtils.isBlank(row.getStringValue("ABOUTCODE")))
                continue;
            Column col = new Column();
            col.setCode(row.getStringValue("TABLECOLUMN"));
            col.setFcode(row.getStringValue("TABLECODE"));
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
            params.add(new Object[] { getNewFormIndentId(), tcode, iter.next(), String.valueOf(tbusiness), ucode, "0", now });
        }
        return runInTransaction((String[]) sqls.toArray(new String[0]), (Object[][]) params.toArray(new Object[0][]));
    }

    public JSONObject saveFormDataIntoDB(DBDataUtil p0, String p1, String p2, String p3, String p4, String p5) {
        throw new UnsupportedOperationException("saveFormDataIntoDB");
    }

    public JSONObject saveOrUpdateFormDataIntoDB(DBDataUtil p0, String p1, String p2, String p3, String p4) {
        throw new UnsupportedOperationException("saveOrUpdateFormDataIntoDB");
    }

    /**
     * Starts (isenable "1") or stops ("0") template tcode; false when there is no such template.
     */
    public boolean startOrStopFormApp(String tcode, String isenable) {
        return jdbc().update("UPDATE BK_FORM_TEMPLATE SET ISENABLE = ? WHERE TCODE = ?", isenable, tcode) == 1;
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
            if (row.getStringValue("ID").equals(uuid))
                continue;
            String pnid = StringUtils.defaultString(row.getStringValue("NID"));
            boolean here = (state == null || state.equals(row.getStringValue("STATE")))
                    && (StringUtils.isBlank(nid) || pnid.startsWith(nid));
            retv = here ? 2 : Math.max(retv, 3);
            if (here)
                break;
        }
        return retv;
    }

    public JSONArray validateFormData(String p0, String p1, String p2, String p3) {
        throw new UnsupportedOperationException("validateFormData");
    }

    /** The cells of the templates with their fields' descriptions (TARGETMENT_MANAGE NAME, TYPE, FORMTYPE, ...). */
    private static final String CELL_SQL = "SELECT C.TCODE, C.P, C.X, C.Y, C.K, C.KNUM, C.TABLECODE, C.TABLECOLUMN, C.CNAME, "
            + "C.INPUTTYPE, C.OPDATA, C.ISHOWCOLUMN, C.SHOWORDER, C.RPXY, C.RDRAGIN, C.EXPCLASS, M.NAME, M.TYPE AS COLUMNTYPE, "
            + "M.FORMTYPE, M.ABOUTCODE, M.FORMAT, M.ISEMPTY, M.ISMULTIPLE, 'TRUE' AS FLAG FROM BK_FORM_TEMPLATE_CONFIG C "
            + "LEFT JOIN TARGETMENT_MANAGE M ON C.TABLECODE = M.FCODE AND C.TABLECOLUMN = M.CODE WHERE 1 = 1";

    /** Columns scol..ecol, rows srow..erow of sheet P of template TCODE (the values in this order). */
    private static final String RANGE_CONDITION = " AND X >= ? AND X <= ? AND Y >= ? AND Y <= ? AND P = ? AND TCODE = ?";

    private JdbcTemplate jdbc() {
        return new JdbcTemplate(ConfigManager.getInstance().getDataSource("RSdataSource"));
    }

    private Collection queryRows(String sql, Object... params) {
        return new BaseBO().output(sql, params);
    }

    private DBRow firstRow(String sql, Object... params) {
        Iterator iter = queryRows(sql, params).iterator();
        return iter.hasNext() ? (DBRow) iter.next() : null;
    }

    private int count(String sql, Object... params) {
        return jdbc().queryForObject(sql, params, Integer.class).intValue();
    }

    /** Runs the statements in one transaction, each with the same values; false (rolled back) on an error. */
    private boolean runInTransaction(String[] sqls, Object[] params) {
        Object[][] each = new Object[sqls.length][];
        Arrays.fill(each, params);
        return runInTransaction(sqls, each);
    }

    /** Runs the statements in one transaction, statement i with values params[i]; false (rolled back) on an error. */
    private boolean runInTransaction(final String[] sqls, final Object[][] params) {
        DataSource ds = ConfigManager.getInstance().getDataSource("RSdataSource");
        final JdbcTemplate jdbc = new JdbcTemplate(ds);
        try {
            new TransactionTemplate(new DataSourceTransactionManager(ds)).execute(new TransactionCallbackWithoutResult() {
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
        params.add(ucode);
        return " AND (" + alias + ".UCODE = ? OR " + alias + ".UCODE = 'ADMIN')";
    }

    private String templateValue(String tcode, String column) {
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

    /** The table of template tcode's own fields, BK_FT_<TCODE>; null for a code that can't name a table. */
    private String ownTable(String tcode) {
        return tcode != null && tcode.matches("[A-Za-z0-9_]{1,40}") ? "BK_FT_" + tcode.toUpperCase() : null;
    }

    /** The columns of table (upper case); none when there is no such table. */
    private Set tableColumns(String table) {
        Set columns = new HashSet();
        List list = jdbc().queryForList("SELECT UPPER(COLUMN_NAME) FROM INFORMATION_SCHEMA.COLUMNS WHERE "
                + "TABLE_SCHEMA = DATABASE() AND UPPER(TABLE_NAME) = UPPER(?)", new Object[] { table }, String.class);
        columns.addAll(list);
        return columns;
    }

    /** The records of person uuid in table (a table ending in 01 by ID, a template's own table by USERID, others by SID). */
    private ArrayList personRows(String tcode, String table, String uuid) {
        String key;
        if (table.equalsIgnoreCase(ownTable(tcode)))
            key = "USERID";
        else if (firstRow("SELECT CODE FROM TARGET_MANAGE WHERE CODE = ? AND TYPE = 1", table) == null
                || !table.matches("[A-Za-z0-9_]+"))
            return new ArrayList();
        else
            key = table.endsWith("01") ? "ID" : "SID";
        if (tableColumns(table).isEmpty())
            return new ArrayList();
        return new ArrayList(queryRows("SELECT * FROM " + table + " WHERE " + key + " = ?", uuid));
    }

    private String businessValues(String tcode, String tablecode, String uuid) {
        JSONObject values = new JSONObject();
        if (StringUtils.isBlank(uuid))
            return values.toString();
        Map rowsByTable = new HashMap();
        Iterator iter = cellRows(tcode, tablecode).iterator();
        while (iter.hasNext()) {
            DBRow cfg = (DBRow) iter.next();
            String table = cfg.getStringValue("TABLECODE");
            if (StringUtils.isBlank(table) || StringUtils.isBlank(cfg.getStringValue("TABLECOLUMN")))
                continue;
            ArrayList rows = (ArrayList) rowsByTable.get(table);
            if (rows == null) {
                rows = personRows(tcode, table, uuid);
                rowsByTable.put(table, rows);
            }
            BaseExp exp = processor(cfg.getStringValue("EXPCLASS"));
            int k = Integer.parseInt(StringUtils.defaultIfEmpty(cfg.getStringValue("K"), "0"));
            int n = k == 0 ? 1 : Integer.parseInt(StringUtils.defaultIfEmpty(cfg.getStringValue("KNUM"), "1"));
            int p = Integer.parseInt(cfg.getStringValue("P"));
            int x = Integer.parseInt(cfg.getStringValue("X"));
            int y = Integer.parseInt(cfg.getStringValue("Y"));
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
            return (BaseExp) Class.forName("com.lantaria.formtemplate.processor." + expclass.trim()).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("EXPCLASS " + expclass, e);
        }
    }
}
