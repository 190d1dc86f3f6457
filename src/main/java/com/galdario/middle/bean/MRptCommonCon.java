/*
 * Plain holder for a saved common filter condition of a report: its id, name, report code, filter
 * formula, display text, stored filter and saved filter, with getters and setters and no logic.
 */
package com.galdario.middle.bean;

/**
 * 常用条件表
 */
public class MRptCommonCon {


    public String getConid() {
        return conid;
    }

    public void setConid(String conid) {
        this.conid = conid;
    }

    public String getConname() {
        return conname;
    }

    public void setConname(String conname) {
        this.conname = conname;
    }

    public String getRpcode() {
        return rpcode;
    }

    public void setRpcode(String rpcode) {
        this.rpcode = rpcode;
    }

    public String getFilterformula() {
        return filterformula;
    }

    public void setFilterformula(String filterformula) {
        this.filterformula = filterformula;
    }

    public String getFiltershow() {
        return filtershow;
    }

    public void setFiltershow(String filtershow) {
        this.filtershow = filtershow;
    }

    /**
     * Returns the raw stored value, null included, unlike MRptCfg.getFilterstore, which defaults
     * to "[]" and URL-encodes.
     */
    public String getFilterstore() {
        return filterstore;
    }

    public void setFilterstore(String filterstore) {
        this.filterstore = filterstore;
    }

    public String getFiltersave() {
        return filtersave;
    }

    public void setFiltersave(String filtersave) {
        this.filtersave = filtersave;
    }

    private String conid;
    private String conname;
    private String rpcode;
    private String filterformula;
    private String filtershow;
    private String filterstore;
    private String filtersave;
}
