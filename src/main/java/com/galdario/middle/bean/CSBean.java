/*
 * Describes a sub-table: its table name, the uuid, sid, idcard and name values given at
 * construction, purpose, label, optional relatb and field configurations. setFileds collects
 * pop-up fields into the popfileds list that both constructors create. getSFiledSQL turns the
 * fields into a select list aliased C_1, C_2 and so on, filling code2CM along the way.
 */
package com.galdario.middle.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 附表维系对象
 */
public class CSBean {

    /**
     * Filled by getSFiledSQL, mapping each upper-case field code to its C_n alias; it stays empty
     * until that method runs.
     */
    public HashMap<String, String> code2CM = new HashMap<String, String>();   ///code对用到的字段的编号

    private List<CfgBean> fileds = null;

    private List<CfgBean> popfileds = null;//涉及到弹出字段数据


    private String filedsql = null;

    private static String CN = "%s C_%s";

    /**
     * The result is cached in filedsql after the first call, so fields changed later are ignored
     * unless setFiledsql(null) clears the cache. Example: codes x and y give "X C_1,Y C_2". An
     * empty field list gives an empty string, and a null list throws NullPointerException.
     */
    public String getSFiledSQL() {

        if (this.getFiledsql() != null) {
            return this.getFiledsql();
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

        this.setFiledsql(sb.toString());
        return this.getFiledsql();
    }

    public List<CfgBean> getFileds() {
        return fileds;
    }

    /**
     * Adds each TREE field, or SELECT field with ismultiple "true", to popfileds without clearing
     * it; after setPopfileds(null), such a field throws NullPointerException.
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

    public String getFiledsql() {
        return filedsql;
    }

    public void setFiledsql(String filedsql) {
        this.filedsql = filedsql;
    }

    public CSBean(String tb, String uuid, String sid, String idcard, String name, String purpose, String lablename) {
        this.tb = tb;
        this.uuid = uuid;
        this.sid = sid;
        this.idcard = idcard;
        this.name = name;
        this.purpose = purpose;
        this.lablename = lablename;

        this.popfileds = new ArrayList<CfgBean>();
    }

    /**
     * Same as the seven-argument constructor plus relatb, which the other constructor leaves null.
     */
    public CSBean(String tb, String uuid, String sid, String idcard, String name, String purpose, String lablename, String relatb) {
        this.tb = tb;
        this.uuid = uuid;
        this.sid = sid;
        this.idcard = idcard;
        this.name = name;
        this.purpose = purpose;
        this.lablename = lablename;
        this.relatb = relatb;
        this.popfileds = new ArrayList<CfgBean>();
    }

    public String getLablename() {
        return lablename;
    }

    public void setLablename(String lablename) {
        this.lablename = lablename;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    private String tb;

    public String getTb() {
        return tb;
    }

    public void setTb(String tb) {
        this.tb = tb;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    private String uuid;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    private String sid;

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    private String idcard;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String name;

    private String purpose;

    private String lablename;

    public String getRelatb() {
        return relatb;
    }

    public void setRelatb(String relatb) {
        this.relatb = relatb;
    }

    private String relatb;
}
