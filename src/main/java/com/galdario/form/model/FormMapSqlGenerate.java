/*
 * Turns a request into query SQL by choosing a template from a static map by the sqlKey parameter
 * and filling each #NAME# placeholder with the request parameter of that name.
 * buildQueryCaseString returns a three-element list: a count query wrapping the filled SQL, the
 * filled SQL itself, and an empty parameter list, because values are inlined rather than bound.
 */
package com.galdario.form.model;

import com.galdario.util.AgentLogger;
import com.altedor.base.BaseSqlGenerate;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * 按 sqlKey 选取预定义SQL并代入请求参数的分页SQL生成类
 */
public class FormMapSqlGenerate extends BaseSqlGenerate {
    /**
     * Shared by all instances and filled once in the static block; the only key defined is fc,
     * whose one placeholder is #FC#.
     */
    private static Map<String, String> sqlMap = new HashMap<String, String>();

    static {
        sqlMap.put("fc", "SELECT P , X , Y , A , K , N , FC , INDEXCODE , CORDER , STATUS , CNAME , MO FROM BK_SYS_F_CF_CELLS "
                + " WHERE STATUS <> 0 "
                + " AND FC ='#FC#' ");
    }


    /**
     * 带条件分页SQL生成
     *
     * @param request 页面请求
     * @return 第一个参数为分页总数的SQL，第二个参数为分页SQL，第三个为参数列表
     * @throws UnsupportedEncodingException 这个错误就不会有 无视之
     */
    public List buildQueryCaseString(HttpServletRequest request) throws UnsupportedEncodingException {
        String sql;
        String sqlKey = request.getParameter("sqlKey");
        List listParams = new ArrayList();
        if (StringUtils.isBlank(sqlKey)) {
            throw new RuntimeException("参数不足");
        }
        sql = sqlMap.get(sqlKey);
        if(StringUtils.isBlank(sql)){
            throw new RuntimeException("sql不存在");
        }
        // Each match captures the word between a pair of # marks as a parameter name; a blank
        // value aborts with a RuntimeException, and quotes are doubled before insertion, so FC=A'B
        // yields FC ='A''B'.
        Pattern p = Pattern.compile("[\\w|\\s]*#(\\w*)#[\\w|\\s]*");
        Matcher m = p.matcher(sql);
        while (m.find()) {
            String key = m.group(1);
            String value = request.getParameter(key);
            if(StringUtils.isBlank(value)){
                throw new RuntimeException("缺少参数值");
            }
            // 占位符位于单引号字符串内，转义单引号
            sql = sql.replace("#" + key + "#", value.replace("'", "''"));
        }


        // Wraps the filled SQL as a derived table, so the paging total is counted under exactly
        // the same conditions.
        final String sizesql = "select count(*) as count from (" + sql + ") c_t";
        AgentLogger.debug(request.getRequestURI() + " sql : " + sql);
        System.out.println("×××××××FormMapSqlGenerate SQL****：" + sql);
        final List list = new ArrayList();
        list.add(sizesql);
        list.add(sql);
        list.add(listParams);
        return list;
    }
}
