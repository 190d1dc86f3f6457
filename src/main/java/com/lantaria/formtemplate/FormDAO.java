package com.lantaria.formtemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;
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
    public String DeleteFormColOrRow(String p0, int p1, int p2, String p3) {
        throw new UnsupportedOperationException("DeleteFormColOrRow");
    }

    public boolean DeleteSheet(String p0, int p1) {
        throw new UnsupportedOperationException("DeleteSheet");
    }

    public String FormMergeCell(Object[] p0) {
        throw new UnsupportedOperationException("FormMergeCell");
    }

    public boolean FormTemplateDataDeleteService(String tcode, Set icodes) {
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
            return getJdbcTemplate().update(
                    "UPDATE BK_FORM_TEMPLATE_INDENT SET TEMPLATEINFO=?,USERID=?,IDATETIME=? WHERE TCODE=? AND ICODE=?",
                    data, userid, now, tcode, icode) == 1;
        }
        return getJdbcTemplate().update(
                "INSERT INTO BK_FORM_TEMPLATE_INDENT (TCODE,ICODE,USERID,UCODE,TBUSINESS,ISTATE,TEMPLATEINFO,IDATETIME) VALUES (?,?,?,?,?,?,?,?)",
                tcode, icode, userid, ucode, tbusiness, "0", data, now) == 1;
    }

    public String InsertFormColOrRow(String p0, int p1, int p2, String p3) {
        throw new UnsupportedOperationException("InsertFormColOrRow");
    }

    public boolean InsertSheet(String p0, int p1) {
        throw new UnsupportedOperationException("InsertSheet");
    }

    public JSONObject JudgeUser(String p0, String p1, String p2) {
        throw new UnsupportedOperationException("JudgeUser");
    }

    public String LoadTmpBusinessData(String p0, String p1) {
        throw new UnsupportedOperationException("LoadTmpBusinessData");
    }

    public String LoadTmpBusinessRelaData(String p0, String p1, String p2) {
        throw new UnsupportedOperationException("LoadTmpBusinessRelaData");
    }

    public String LoadUserInfo(String p0, String p1, String p2) {
        throw new UnsupportedOperationException("LoadUserInfo");
    }

    public boolean SaveTmpBusinessData(boolean p0, String p1, String p2, String p3, String p4, JSONObject p5, String p6) {
        throw new UnsupportedOperationException("SaveTmpBusinessData");
    }

    public String SizeCutFormColAndRow(String p0, int p1, int p2, int p3) {
        throw new UnsupportedOperationException("SizeCutFormColAndRow");
    }

    public boolean checkFormById(String p0) {
        throw new UnsupportedOperationException("checkFormById");
    }

    public boolean checkFormConfigFlag(String p0) {
        throw new UnsupportedOperationException("checkFormConfigFlag");
    }

    public Object checkFormTypeById(String p0) {
        throw new UnsupportedOperationException("checkFormTypeById");
    }

    public boolean createOrAlterFormConfigTable(String p0) {
        throw new UnsupportedOperationException("createOrAlterFormConfigTable");
    }

    public String createSaveColumn(String p0) {
        throw new UnsupportedOperationException("createSaveColumn");
    }

    public boolean deleteFormTemlate(String p0, boolean p1) {
        throw new UnsupportedOperationException("deleteFormTemlate");
    }

    public boolean deleteFormTemlateType(String p0) {
        throw new UnsupportedOperationException("deleteFormTemlateType");
    }

    public boolean fbOrNfbFormToEss(String p0, String p1) {
        throw new UnsupportedOperationException("fbOrNfbFormToEss");
    }

    public Collection formIndexData(String p0, String p1) {
        throw new UnsupportedOperationException("formIndexData");
    }

    public boolean formTemplateClearService(int p0, int p1, int p2, int p3, int p4, String p5) {
        throw new UnsupportedOperationException("formTemplateClearService");
    }

    /**
     * 确认: 一份数据确认为有效时, 同一人员在该模板下的其他数据不再有效
     */
    public boolean formTemplateDataQRService(String ieffective, String tcode, String icode) {
        if ("1".equals(ieffective)) {
            getJdbcTemplate().update(
                    "UPDATE BK_FORM_TEMPLATE_INDENT SET IEFFECTIVE='0' WHERE TCODE=? AND ICODE<>? AND USERID=(SELECT USERID FROM (SELECT USERID FROM BK_FORM_TEMPLATE_INDENT WHERE TCODE=? AND ICODE=?) U)",
                    tcode, icode, tcode, icode);
        }
        return true;
    }

    public Boolean formTypeRelationSaveOrDel(String p0, String p1) {
        throw new UnsupportedOperationException("formTypeRelationSaveOrDel");
    }

    public Collection getBottomTreeData(String p0, String p1, String p2) {
        throw new UnsupportedOperationException("getBottomTreeData");
    }

    public Collection getBottomTreeData(String p0, String p1, String p2, String p3) {
        throw new UnsupportedOperationException("getBottomTreeData");
    }

    public String getCfgByTcode(String p0) {
        throw new UnsupportedOperationException("getCfgByTcode");
    }

    public String getCreateFormId(String p0) {
        throw new UnsupportedOperationException("getCreateFormId");
    }

    public JSONObject getDropDownListData(String p0, boolean p1) {
        throw new UnsupportedOperationException("getDropDownListData");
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
        return pxySet("SELECT TCODE,P,X,Y FROM BK_FORM_TEMPLATE_CONFIG WHERE TCODE=? AND INPUTTYPE='1'", tcode);
    }

    public Set getFormTemplateAllPxy(String tcode) {
        return pxySet("SELECT TCODE,P,X,Y FROM BK_FORM_TEMPLATE_CONFIG WHERE TCODE=?", tcode);
    }

    public Collection getFormTemplateColValue(String[] p0) {
        throw new UnsupportedOperationException("getFormTemplateColValue");
    }

    public void getFormTemplateData(String tcode, Collection rows, Collection co) {
        List<Map<String, Object>> shows = getShowCells(tcode);
        Iterator iter = rows.iterator();
        while (iter.hasNext()) {
            DBRow row = (DBRow) iter.next();
            Object icode = row.getValue("ICODE");
            List<String> infos = icode == null ? new ArrayList<String>() : getJdbcTemplate().queryForList(
                    "SELECT TEMPLATEINFO FROM BK_FORM_TEMPLATE_INDENT WHERE TCODE=? AND ICODE=?", String.class, tcode, icode);
            addShowValues(row, shows, infos.isEmpty() ? null : infos.get(0));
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
        List<String> states = getJdbcTemplate().queryForList(
                "SELECT ISTATE FROM BK_FORM_TEMPLATE_INDENT WHERE TCODE=? AND ICODE=?", String.class, tcode, icode);
        return states.isEmpty() ? null : states.get(0);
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
        List params = new ArrayList();
        String where = gridWhere(null, tcode, istate, ieffective, ucode, params);
        return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM BK_FORM_TEMPLATE_INDENT T WHERE " + where,
                Long.class, params.toArray());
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
        List params = new ArrayList();
        String where = gridWhere(tbusiness, tcode, istate, null, ucode, params);
        return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM BK_FORM_TEMPLATE_INDENT T WHERE " + where,
                Long.class, params.toArray());
    }

    /**
     * 加载表单数据: [0] 单元格值, [1] 代码型单元格的代码名称; 有 ICODE 时取已填数据, 否则取人员库中该人员的数据
     */
    public JSONArray[] getFormTemplateLoadData(String tcode, String icode, String userid) {
        JSONArray data = new JSONArray();
        List<String> infos = StringUtils.isBlank(icode) ? new ArrayList<String>() : getJdbcTemplate().queryForList(
                "SELECT TEMPLATEINFO FROM BK_FORM_TEMPLATE_INDENT WHERE TCODE=? AND ICODE=?", String.class, tcode, icode);
        if (!infos.isEmpty()) {
            data = parseCells(infos.get(0));
        } else if (!StringUtils.isBlank(userid)) {
            data = loadBusinessData(tcode, userid);
        }
        return new JSONArray[] { data, translateCells(tcode, data, false) };
    }

    public Collection getFormTemplateSearchTargetData(Object[] p0) {
        throw new UnsupportedOperationException("getFormTemplateSearchTargetData");
    }

    public static String getNewFormIndentId() {
        return UUID.randomUUID().toString();
    }

    public boolean getOpEmptyByTcode(String p0) {
        throw new UnsupportedOperationException("getOpEmptyByTcode");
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
        for (String userid : userids.split(",")) {
            String icode = StringUtils.isBlank(userid) ? null : createPreferences(tcode, userid.trim(), ucode, null);
            if (icode != null)
                icodes.add(icode);
        }
        return icodes;
    }

    public String[] getPxyArrayByTcode(String p0) {
        throw new UnsupportedOperationException("getPxyArrayByTcode");
    }

    public Collection getTbusinessList(String p0) {
        throw new UnsupportedOperationException("getTbusinessList");
    }

    public String getTdataByTcode(String p0) {
        throw new UnsupportedOperationException("getTdataByTcode");
    }

    public Collection getTopTreeData(String p0, String p1) {
        throw new UnsupportedOperationException("getTopTreeData");
    }

    public String getTreeCellConfig(HttpServletRequest p0) {
        throw new UnsupportedOperationException("getTreeCellConfig");
    }

    public String getTuserDBByTcode(String p0) {
        throw new UnsupportedOperationException("getTuserDBByTcode");
    }

    public String getUUID(String p0, String p1) {
        throw new UnsupportedOperationException("getUUID");
    }

    /**
     * 打印数据: 代码型单元格以代码名称输出
     */
    public String loadFormTemplatePrintDataService(String tcode, String userid) {
        return translateCells(tcode, loadBusinessData(tcode, userid), true).toString();
    }

    public String loadFormTemplateSetData(String p0) {
        throw new UnsupportedOperationException("loadFormTemplateSetData");
    }

    public String loadFormTemplateUnmkgDataService(String tcode, String id) {
        return loadBusinessData(tcode, id).toString();
    }

    public Hashtable loadFromCodeConfig(String p0) {
        throw new UnsupportedOperationException("loadFromCodeConfig");
    }

    public Collection loadSelfInputTemplateTree(String p0) {
        throw new UnsupportedOperationException("loadSelfInputTemplateTree");
    }

    public boolean saveCustomViewData(String p0, int p1, String p2, Set p3) {
        throw new UnsupportedOperationException("saveCustomViewData");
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

    public boolean startOrStopFormApp(String p0, String p1) {
        throw new UnsupportedOperationException("startOrStopFormApp");
    }

    public int validIdCard(String p0, String p1, String p2, String p3) {
        throw new UnsupportedOperationException("validIdCard");
    }

    /**
     * 校验表单数据: 新增时该人员不能已有待提交或待审核的数据; 单元格的值须合其指标的必填、长度和类型
     */
    public JSONArray validateFormData(String tcode, String data, String userid, String newOrEdit) {
        JSONArray errors = new JSONArray();
        if ("new".equalsIgnoreCase(newOrEdit) && !StringUtils.isBlank(userid)
                && getJdbcTemplate().queryForObject(
                        "SELECT COUNT(*) FROM BK_FORM_TEMPLATE_INDENT WHERE TCODE=? AND USERID=? AND (ISTATE='0' OR ISTATE='1')",
                        Integer.class, tcode, userid) > 0) {
            errors.add(error(null, "该人员已有待提交或待审核的表单数据！"));
        }
        Map<String, String> values = cellValues(parseCells(data));
        for (Map<String, Object> cell : getJdbcTemplate().queryForList(
                "SELECT C.P,C.X,C.Y,C.K,C.KNUM,M.NAME,M.TYPE,M.ISEMPTY,M.MAXLENGTH FROM BK_FORM_TEMPLATE_CONFIG C JOIN TARGETMENT_MANAGE M ON C.TABLECODE=M.FCODE AND C.TABLECOLUMN=M.CODE WHERE C.TCODE=?",
                tcode)) {
            List<int[]> pxys = expand(cell);
            for (int[] pxy : pxys) {
                String value = values.get(key(pxy));
                String type = String.valueOf(cell.get("TYPE")).toUpperCase();
                String msg = null;
                if (StringUtils.isBlank(value)) {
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
        error.remove("VALUE");
        error.put("MSG", msg);
        return error;
    }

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
        return value == null || "".equals(value) ? 0 : Integer.parseInt(String.valueOf(value));
    }

    private static String key(int[] pxy) {
        return pxy[0] + ";" + pxy[1] + ";" + pxy[2];
    }

    private static java.util.Date parseDate(String value) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /** 模板自有单元格的表(createOrAlterFormConfigTable), 以 ICODE 为键 */
    private static String ownTable(String tcode) {
        return ("BK_FORM_" + tcode).toUpperCase();
    }

    private static boolean isMainTable(String table) {
        return "RS_A01".equalsIgnoreCase(table) || "RS_UNMK".equalsIgnoreCase(table);
    }

    /** 模板中指向指标(表、列)的单元格, 按表分组 */
    private Map<String, List<Map<String, Object>>> getTargetCells(String tcode) {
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
            String idColumn = isMainTable(table.getKey()) ? "ID" : table.getKey().equals(ownTable(tcode)) ? "USERID" : "SID";
            List<Map<String, Object>> rows = getJdbcTemplate().queryForList("SELECT * FROM " + table.getKey()
                    + " WHERE " + idColumn + "=?", id);
            for (Map<String, Object> cell : table.getValue()) {
                List<int[]> pxys = expand(cell);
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
            for (int[] pxy : expand(cell))
                aboutcodes.put(key(pxy), (String) cell.get("ABOUTCODE"));
        }
        JSONArray rdata = new JSONArray();
        for (int i = 0; i < data.size(); i++) {
            JSONObject cell = JSONObject.fromObject(data.getJSONObject(i));
            String aboutcode = aboutcodes.get(cell.getString("P") + ";" + cell.getString("X") + ";" + cell.getString("Y"));
            BaseDictionary dic = aboutcode == null ? null : (BaseDictionary) DictionaryInstanse.getInstance()
                    .getDictionaryIndex().get(aboutcode);
            String name = dic == null ? null : dic.getName(cell.optString("VALUE"));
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
        return getJdbcTemplate().queryForList(
                "SELECT P,X,Y,TABLECOLUMN FROM BK_FORM_TEMPLATE_CONFIG WHERE TCODE=? AND ISHOWCOLUMN='1' AND TABLECOLUMN IS NOT NULL ORDER BY SHOWORDER",
                tcode);
    }

    private static void addShowValues(DBRow row, List<Map<String, Object>> shows, String info) {
        Map<String, String> values = cellValues(parseCells(info));
        for (Map<String, Object> show : shows) {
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
        List<String> icodes = getJdbcTemplate().queryForList(
                "SELECT ICODE FROM BK_FORM_TEMPLATE_INDENT WHERE TCODE=? AND USERID=? AND (ISTATE='0' OR ISTATE='1')",
                String.class, tcode, userid);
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
        JSONObject result = new JSONObject();
        result.put("flag", false);
        List<Map<String, Object>> indents = getJdbcTemplate().queryForList(
                "SELECT USERID,TEMPLATEINFO FROM BK_FORM_TEMPLATE_INDENT WHERE TCODE=? AND ICODE=?", tcode, icode);
        if (indents.isEmpty())
            return result;
        Map<String, String> values = cellValues(parseCells((String) indents.get(0).get("TEMPLATEINFO")));
        boolean writeEmpty = "1".equals(opempty) || "true".equalsIgnoreCase(opempty);
        String userid = tuserdb == null ? (String) indents.get(0).get("USERID") : null;
        boolean newPerson = StringUtils.isBlank(userid);
        if (newPerson)
            userid = UUID.randomUUID().toString();
        Map<String, List<Map<String, Object>>> tables = getTargetCells(tcode);
        List<Map<String, Object>> mainCells = tables.remove("RS_A01");
        DBDataRow row = new DBDataRow();
        row.add(new DBDataField("ID", userid, true));
        if (newPerson && tuserdb != null)
            row.add(new DBDataField(BaseMap.state, tuserdb));
        if (newPerson && !"ADMIN".equalsIgnoreCase(ucode))
            row.add(new DBDataField(BaseMap.nid, ucode));
        boolean any = addValues(row, mainCells == null ? new ArrayList<Map<String, Object>>() : mainCells, 0, values, writeEmpty);
        if (newPerson || any) {
            if (dbUtil.buildDBOperate("RS_A01", row) == 0)
                return result;
        }
        if (newPerson && !dbUtil.buildDBOperateSQL("UPDATE BK_FORM_TEMPLATE_INDENT SET USERID=? WHERE TCODE=? AND ICODE=?",
                new Object[] { userid, tcode, icode }))
            return result;
        Map<String, String> added = new HashMap<String, String>();
        Map<String, String> updated = new HashMap<String, String>();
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
            if (isMainTable(table.getKey()))
                continue;
            boolean append = newPerson;
            int num = 0;
            for (Map<String, Object> cell : table.getValue()) {
                append |= "1".equals(cell.get("OPDATA"));
                num = Math.max(num, expand(cell).size());
            }
            List<String> ids = getJdbcTemplate().queryForList("SELECT ID FROM " + table.getKey() + " WHERE SID=?",
                    String.class, userid);
            for (int i = 0; i < num; i++) {
                DBDataRow subRow = new DBDataRow();
                if (!addValues(subRow, table.getValue(), i, values, writeEmpty))
                    continue;
                if (!append && i < ids.size()) {
                    subRow.add(new DBDataField("ID", ids.get(i), true));
                    updated.put(table.getKey(), userid);
                } else {
                    String id = UUID.randomUUID().toString();
                    subRow.add(new DBDataField("ID", id, true));
                    subRow.add(new DBDataField("SID", userid));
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
            if (index >= pxys.size())
                continue;
            String value = values.get(key(pxys.get(index)));
            if (!StringUtils.isBlank(value) || writeEmpty && values.containsKey(key(pxys.get(index)))) {
                row.add(new DBDataField((String) cell.get("TABLECOLUMN"), StringUtils.isBlank(value) ? null : value));
                any |= !StringUtils.isBlank(value);
            }
        }
        return any;
    }
}
