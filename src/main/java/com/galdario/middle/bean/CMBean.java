/*
 * Describes a main table: its key, table name, field configurations and list of sub-table beans,
 * and builds comma-separated SQL select-list fragments from the fields. getMFiledSQL aliases each
 * field found in the mcf configuration as RC_x_y, and getSFiledSQL aliases every field as C_n.
 * Both fill a code-to-alias map and cache their string, so the fields and mcf must be set before
 * the first call, and later changes are not seen. setFileds also collects pop-up fields into
 * popfileds, which the constructor creates.
 */
package com.galdario.middle.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

/**
 * 主表维系对象
 */
public class CMBean {

    private List<CfgBean> fileds = null;

    private List<CfgBean> popfileds = null;//涉及到弹出字段数据


    private String filedsql = null;

    private String sfiledsql = null;

    public String getSfiledsql() {
        return sfiledsql;
    }

    public void setSfiledsql(String sfiledsql) {
        this.sfiledsql = sfiledsql;
    }


    public String getFiledsql() {
        return filedsql;
    }

    public void setFiledsql(String filedsql) {
        this.filedsql = filedsql;
    }

    private JSONObject mcf = null; //配置信息

    public JSONObject getMcf() {
        return mcf;
    }

    public void setMcf(JSONObject mcf) {
        this.mcf = mcf;
    }

    /**
     * Serialises through json-lib with CMPropertyFilterImp, which leaves out mcf.
     */
    @Override
    public String toString() {
        JsonConfig jsonConfig = new JsonConfig();
        jsonConfig.setJsonPropertyFilter(new CMPropertyFilterImp());
        JSONObject json = JSONObject.fromObject(this, jsonConfig);
        return json.toString();
    }

    public List<CfgBean> getFileds() {
        return fileds;
    }

    /**
     * Appends each field whose form type is TREE, or SELECT with ismultiple "true", to popfileds
     * without clearing it; a null list throws NullPointerException.
     */
    public void setFileds(List<CfgBean> fileds) {
        this.fileds = fileds;
        for (CfgBean cfg : fileds) {
            String ctype = cfg.getFormtype();
            if (("SELECT".equals(ctype) && "true".equals(cfg.getIsmultiple())) || "TREE".equals(ctype)) {
                this.popfileds.add(cfg);
            }
        }
    }

    public List<CfgBean> getPopfileds() {
        return popfileds;
    }

    public void setPopfileds(List<CfgBean> popfileds) {
        this.popfileds = popfileds;
    }

    public String getLablename() {
        return lablename;
    }

    public void setLablename(String lablename) {
        this.lablename = lablename;
    }

    private String lablename;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getMaintb() {
        return maintb;
    }

    public void setMaintb(String maintb) {
        this.maintb = maintb;
    }

    public CMBean(String key, String maintb, String purpose, String lablename) {
        this.key = key;
        this.maintb = maintb;
        this.purpose = purpose;
        this.lablename = lablename;

        this.popfileds = new ArrayList<CfgBean>();
    }

    private String key; //卡的key

    private String maintb; //主表表名

    public List<CSBean> getSubtbs() {
        return subtbs;
    }

    /**
     * Takes a raw List, and subsize is taken from its size here, so a null list throws and a later
     * setSubsize can make the two disagree.
     */
    public void setSubtbs(List subtbs) {
        this.subtbs = subtbs;
        this.subsize = this.subtbs.size();
    }

    private String purpose; //卡的用途说明

    private List<CSBean> subtbs;   //子表表名

    private int subsize = 0; //子表的长度

    public int getSubsize() {
        return subsize;
    }

    public void setSubsize(int subsize) {
        this.subsize = subsize;
    }

    private static String P = "P_%s";
    private static String PSIZE ="PSIZE_%s";
    private static String PXYF = "%s RC_%s_%s";
    /**
     * Each field's upper-case code is looked up in the JSON object stored in mcf under this bean's
     * key, and fields with no entry are skipped. The comma goes in only once a field has been
     * written, so skips leave no stray commas. Example: entry "A" = [3,5] gives "A RC_5_3" and
     * maps A to RC_5_3 in code2RCM.
     */
    public String getMFiledSQL() {
        if (this.getFiledsql() != null) {
            return this.getFiledsql();
        }
        List<CfgBean> fileds = this.getFileds();

        JSONObject jomcf = mcf.getJSONObject(this.getKey());
        StringBuffer sb = new StringBuffer();
        int i = 0;
        for (CfgBean cfg : fileds) {
            String code = cfg.getCode();
            JSONArray jo = getJsonV(jomcf, code);
            if (jo == null) {
                continue;
            }
            sb.append(i > 0 ? "," : "");
            code2RCM.put(code.toUpperCase(), String.format("RC_%s_%s",jo.get(1),jo.get(0)));
            sb.append(String.format(PXYF, code.toUpperCase(),jo.get(1),jo.get(0) ));

            i++;
        }
        this.setFiledsql(sb.toString());
        return this.getFiledsql();
    }

    private static String CN = "%s C_%s";

    /**
     * Unlike getMFiledSQL, this takes every field and numbers the aliases from 1: codes a and b
     * give "A C_1,B C_2", with code2CM mapping A to C_1 and B to C_2. The result is cached in
     * sfiledsql.
     */
    public String getSFiledSQL() {

        if (this.getSfiledsql() != null) {
            return this.getSfiledsql();
        }
        List<CfgBean> fileds = this.getFileds();

        int ci = 1;
        StringBuffer sb = new StringBuffer();
        for (CfgBean cfg : fileds) {

            String code = cfg.getCode();

            sb.append(ci > 1 ? "," : "");
            String cName = String.format("C_%s", Integer.toString(ci));
            code2CM.put(code.toUpperCase(), cName);
            sb.append(String.format(CN, code.toUpperCase(), Integer.toString(ci)));

            ci++;
        }

        this.setSfiledsql(sb.toString());
        return this.getSfiledsql();
    }

    public HashMap<String, String> code2RCM = new HashMap<String, String>();   //code对用到的rcm编号

    public HashMap<String, String> code2CM = new HashMap<String, String>();   ///code对用到的字段的编号

    /**
     * The value must be a JSONArray, or the cast throws ClassCastException.
     */
    private JSONArray getJsonV(JSONObject mcf, String key) {

        if (mcf.has(key.toUpperCase())) {
            return (JSONArray) mcf.get(key.toUpperCase());
        }
        return null;
    }
}
