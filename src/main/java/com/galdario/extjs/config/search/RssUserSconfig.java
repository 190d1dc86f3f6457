/*
 * Holds one user's saved query configuration as six strings: the user code, the condition
 * definition XML, the generated SQL, a display form of that SQL, the condition names offered in a
 * special query window, and that window's main table. It does no parsing or checking: each value
 * is set through a constructor or setter and returned as stored. Implementing Serializable lets
 * instances go through Java serialization.
 */
package com.galdario.extjs.config.search;

import java.io.Serializable;

public class RssUserSconfig implements Serializable {
    /**
     * 用户代码
     */
    private String usercode;
    /**
     * 用户查询条件定义 XML 存储字段:sqldefine
     */
    private String sqldefine;
    /**
     * 查询SQL语句存储字段:sqltext
     */
    private String sqltext;
    /**
     * 用于显示SQL语句存储字段（内容做判条件解析后）:sqlshowtext
     */
    private String sqlshowtext;
    /**
     * 特殊查询窗口显示可用条件名称存储字段:sqlstore
     */
    private String sqlstore;
    /**
     * 特殊查询窗口主表存储字段:formain
     */
    private String formain;

    public RssUserSconfig() {
    }

    /**
     * Only the user code is set here; the other five fields stay null until their setters are
     * called.
     */
    public RssUserSconfig(String usercode) {
        this.usercode = usercode;
    }

    /**
     * Arguments are assigned in field declaration order, so swapping two String arguments still
     * compiles but stores values in the wrong fields.
     */
    public RssUserSconfig(String usercode, String sqldefine, String sqltext, String sqlshowtext, String sqlstore,
            String formain) {
        this.usercode = usercode;
        this.sqldefine = sqldefine;
        this.sqltext = sqltext;
        this.sqlshowtext = sqlshowtext;
        this.sqlstore = sqlstore;
        this.formain = formain;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getSqldefine() {
        return sqldefine;
    }

    public void setSqldefine(String sqldefine) {
        this.sqldefine = sqldefine;
    }

    public String getSqltext() {
        return sqltext;
    }

    public void setSqltext(String sqltext) {
        this.sqltext = sqltext;
    }

    public String getSqlshowtext() {
        return sqlshowtext;
    }

    public void setSqlshowtext(String sqlshowtext) {
        this.sqlshowtext = sqlshowtext;
    }

    public String getSqlstore() {
        return sqlstore;
    }

    public void setSqlstore(String sqlstore) {
        this.sqlstore = sqlstore;
    }

    public String getFormain() {
        return formain;
    }

    public void setFormain(String formain) {
        this.formain = formain;
    }
}
