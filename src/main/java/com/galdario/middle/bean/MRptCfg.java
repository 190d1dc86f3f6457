/*
 * Holds a report's configuration: its row and column node lists, highest row and column sequence
 * numbers, calculation type, codes, filter settings and the cells that are not calculated.
 * setNocalcells expands its comma-separated list into the nocalM lookup using the current row and
 * column node counts, so setRowNodes and setColNodes must come first. getFilterstore returns the
 * stored filter URL-encoded for a page script.
 */
package com.galdario.middle.bean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 报表配置对象
 */
public class MRptCfg {

    public static String ROW = "ROW"; //行

    public static String COL = "COL"; //列

    public static String CT_SUM = "SUM";

    public static String CT_COUNT = "COUNT";

    public static String CT_MAX = "MAX";

    public static String CT_MIN = "MIN";

    public static String CT_AVG = "AVG";

    public static String CT_NULL = "NULL";


    private String rptableid;

    public ArrayList<MRptNode> getColNodes() {
        return colNodes;
    }

    public void setColNodes(ArrayList<MRptNode> colNodes) {
        this.colNodes = colNodes;
    }

    private ArrayList<MRptNode> colNodes;

    public int getMaxColSeqnum() {
        return maxColSeqnum;
    }

    public void setMaxColSeqnum(int maxColSeqnum) {
        this.maxColSeqnum = maxColSeqnum;
    }

    private int maxColSeqnum = 1; // 当前列标签最大值


    public int getMaxRowSeqnum() {
        return maxRowSeqnum;
    }

    public void setMaxRowSeqnum(int maxRowSeqnum) {
        this.maxRowSeqnum = maxRowSeqnum;
    }

    private int maxRowSeqnum = 1; // 当前行标签最大值

    public HashMap getNocalM() {
        return nocalM;
    }

    /**
     * Keys are cell names and every value put is Boolean true; the map is null until setNocalcells
     * receives non-blank text.
     */
    private HashMap nocalM; //存放不需要计算的值例如C1::C2这样的格式，R1::R2 ,R1,R2

    private ArrayList<MRptNode> rowNodes;

    /**
     * Full-width commas become ASCII before the trimmed text is split, but the pieces are not
     * trimmed one by one, so "a, b" stores " b". A blank value returns early and keeps the
     * previous nocalM, while a non-blank one replaces it.
     */
    public void setNocalcells(String nocalcells) {
        this.nocalcells = nocalcells;
        if (StringUtils.isBlank(this.nocalcells))
            return;
        this.nocalcells = this.nocalcells.replaceAll("，", ",");  //换成英文符号
        String[] xys = this.nocalcells.trim().split(",");
        nocalM = new HashMap();

        for (String xy : xys) {
            // Only an R after the first character counts, and each R is replaced by each row
            // number from 1 to n. With two row nodes, "C2R" gives C21 and C22, while "R1" has its
            // R at index 0 and is stored as written.
            if (xy.indexOf("R") > 0)  //处理整行
            {
                int ri = 1;
                for (MRptNode node : this.rowNodes) {
                    nocalM.put(xy.replace("R", Integer.toString(ri)), true);
                    ri++;
                }

            } else if (xy.indexOf("C") > 0) //处理整列
            {
                // Columns work the same way: with three column nodes, "R1C" gives R11, R12 and
                // R13.
                int ci = 1;
                for (MRptNode node : this.colNodes) {
                    nocalM.put(xy.replace("C", Integer.toString(ci)), true);
                    ci++;
                }
            } else {
                nocalM.put(xy, true);
            }
        }


    }

    //不需要计算的单元格
    private String nocalcells;

    public ArrayList<MRptNode> getRowNodes() {
        return rowNodes;
    }

    public void setRowNodes(ArrayList<MRptNode> rowNodes) {
        this.rowNodes = rowNodes;
    }

    public String getRptableid() {
        return rptableid;
    }

    public void setRptableid(String rptableid) {
        this.rptableid = rptableid;
    }

    public String getCal_type() {
        return cal_type;
    }

    public void setCal_type(String calType) {
        cal_type = calType;
    }

    public String getRpcode() {
        return rpcode;
    }

    public void setRpcode(String rpcode) {
        this.rpcode = rpcode;
    }

    public String getFiltersave() {
        return filtersave;
    }

    public void setFiltersave(String filtersave) {
        this.filtersave = filtersave;
    }

    public String getFiltershow() {
        return filtershow;
    }

    public void setFiltershow(String filtershow) {
        this.filtershow = filtershow;
    }

    /**
     * A null filter is stored back as "[]" before encoding. Encoding turns spaces into + and a
     * literal + into %2B, so replacing + afterwards restores only the spaces. The catch cannot
     * fire in practice, because every Java platform supports UTF-8.
     */
    public String getFilterstore() {

        try {
            if(filterstore == null) filterstore = "[]";
            String s = URLEncoder.encode(filterstore, "UTF-8");

            //注意：在执行 URLEncoder的encode（）方法之后， 字符串中的空格“ ”将被转义为“ + ”

            //所以 js 中用 decodeURIComponent（）方法解码时 得到的是 “ + ” 而不是空格“ ”

            //所以 encode 之后把“ + ”换回空格
            return s.replaceAll("\\+", " ");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "[]";
    }

    public void setFilterstore(String filterstore) {
        this.filterstore = filterstore;
    }


    private String cal_type;
    private String rpcode;
    private String filtersave;
    private String filtershow;
    private String filterstore;
    private String filterformula;

    public String getFilterformula() {
        return filterformula;
    }

    public void setFilterformula(String filterformula) {
        this.filterformula = filterformula;
    }


}
