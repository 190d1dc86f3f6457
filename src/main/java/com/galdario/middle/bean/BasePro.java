/*
 * Holds the values passed to a stored-procedure call: registering organisation, filling
 * organisation, report definition, fill type and template configuration. The static S_ constants
 * hold the parameter names those values go under. There is no validation.
 */
package com.galdario.middle.bean;

/**
 * 维系存储过程参数类
 */
public class BasePro {
    public static String S_OUUID = "OUUID";//-- 登记机构
    public static String S_UNID = "UNID";//--填报机构
    public static String S_RPT = "RPT";//--报表定义
    public static String S_TP = "MTP";//--填报类型N:保存 Y:保存并报送

    public BasePro(String ouuid, String unid, String rpt, String tp, String mdcfg) {
        this.ouuid = ouuid;
        this.unid = unid;
        this.rpt = rpt;
        this.tp = tp;
        this.mdcfg = mdcfg;

    }

    /**
     * Leaves ouuid null. Like the other constructor, it assigns tp from its argument, so the "Y"
     * field default is always overwritten and a null argument leaves tp null.
     */
    public BasePro(String unid, String rpt, String tp, String mdcfg) {
        this.unid = unid;
        this.rpt = rpt;
        this.tp = tp;
        this.mdcfg = mdcfg;

    }

    public String getMdcfg() {
        return mdcfg;
    }

    public void setMdcfg(String mdcfg) {
        this.mdcfg = mdcfg;
    }

    private String mdcfg; //模版配置

    //-- 登记机构
    private String ouuid;
    //--填报机构
    private String unid;
    //--报表定义
    private String rpt;
    //--填报类型N:保存 Y:保存并报送
    private String tp = "Y";

    public String getOuuid() {
        return ouuid;
    }

    public void setOuuid(String ouuid) {
        this.ouuid = ouuid;
    }

    public String getUnid() {
        return unid;
    }

    public void setUnid(String unid) {
        this.unid = unid;
    }

    public String getRpt() {
        return rpt;
    }

    public void setRpt(String rpt) {
        this.rpt = rpt;
    }

    public String getTp() {
        return tp;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }
}
