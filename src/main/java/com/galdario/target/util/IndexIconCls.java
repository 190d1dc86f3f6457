/*
 * Maps a form-type string to an icon style class by checking its prefix.
 */
package com.galdario.target.util;

/**
 * 根据表单类型返回对应的指标图标样式
 */
public class IndexIconCls {
    public static String getIconCls(String formtype) {
        // Checks run in order and the first matching prefix wins, so "NUMBER(10)" gives
        // index_123_cls; null or an unmatched type such as "CHECKBOX" gives the empty string.
        String icon = "";
        if (formtype == null) {
            icon = "";
        } else if (formtype.startsWith("TEXTAREA") || formtype.startsWith("TEXT")
                || formtype.startsWith("HTMLEDITOR")) {
            icon = "index_abc_cls";
        } else if (formtype.startsWith("DATETIME") || formtype.startsWith("DATE")) {
            icon = "index_date_cls";
        } else if (formtype.startsWith("NUMBER")) {
            icon = "index_123_cls";
        } else if (formtype.startsWith("SELECT") || formtype.startsWith("TREE")) {
            icon = "index_select_cls";
        } else if (formtype.startsWith("HIDDEN")) {
            icon = "index_hide_cls";
        }

        return icon;
    }
}
