/*
 * Checks cross-table relations for one reporting unit, report and year. For each requested table
 * it asks the relation manager for that table's relation items and pulls every cell reference of
 * the form TABLE_ROW_COL out of each item's script. It fetches those cell values through the
 * abstract getCellValue, which a subclass supplies, and hands the script and values to
 * FormulaParse with the script type "tables". The message text of every failed result is collected
 * into the returned list. Both check variants share the manager and parser created once in the
 * constructor; the PrintWriter variant also streams HTML progress and a final pass or fail line,
 * and every exception is wrapped in TablesProofreadExEx.
 */
package com.gartanor.hrims.j52.proofread.ex.tables;

import com.lantaria.util.WebPrintWriter;
import com.gartanor.hrims.j52.proofread.FormulaParse;
import com.gartanor.hrims.j52.proofread.tables.Result;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TablesProofreadExSupport implements ITablesProofreadEx {

    /**
     * Looks up relation definitions by report ID and table ID; a null answer means the table has
     * no cross-table relations and is skipped.
     */
    private TablesLogicRelationManager tlrm = null;

    private FormulaParse formulaParse = null;

    public TablesProofreadExSupport() {
        tlrm = new TablesLogicRelationManager();
        formulaParse = new FormulaParse();
    }

    /*
     * 参数： unitID-->填报单位代码 rptID-->（J4）--J8 rptTables[0]===tableID --> J5101
     * 方法逻辑： 1、取到某个表的公式脚本 2、根据脚本根据正则表达式取到所有参数名称集合 3、根据参数名称分析参数名称，即：
     * 如：J4301005_6_2 --> 取到的结果为：J4301005-->tableID,6-->行号,2-->列号
     * 4、循环参数集合，根据参数名称取到单元格内容
     */
    public List check(String unitID, String rptID, String[] rptTables,
            int year, String showRows, String unitFlag2)
            throws TablesProofreadExEx {
        try {
            List msgs = new ArrayList();
            // A null table array gives an empty list; an empty array gives the same because the
            // loop never runs.
            if (rptTables == null) {
                return msgs;
            }

            for (int i = 0; i < rptTables.length; i++) {
                String rptTableID = rptTables[i];
                TablesLogicRelation tlr = tlrm.getTablesLogicRelation(rptID,
                        rptTableID);

                if (tlr == null) {// 没有逻辑关系
                    continue;
                }
                // 得到表间关系项有哪些
                List items = tlr.getTablesLogicRelationItems();

                Iterator itemIt = items.iterator();

                while (itemIt.hasNext()) {
                    TablesLogicRelationItem item = (TablesLogicRelationItem) itemIt
                            .next();
                    String script = item.getScript();// 得到了表间关系脚本，如：0<=J4301005_3_6-1
                    // 2、根据脚本根据正则表达式取到所有参数名称集合
                    List paramList = getParamNames(script);
                    // 3、根据参数名称分析参数名称，即： 如：J4301005_6_2 --> 取到的结果为：J4301005-->tableID，
                    // 6-->行号，2-->列号（取到了参数集合+参数值）
                    // 4、循环参数集合，根据参数名称取到单元格内容
                    // 如：J4301005_6_2 --> 取到：unitID,rptID,tbleID,行，列
                    Map paramValues = getParamValues(paramList, unitID, rptID,
                            rptTableID, year);
                    // 根据参数及公式取到校验结果.. 默认的脚本类型为tables的
                    Result result = formulaParse.caculateByFormula(script,
                            paramValues, showRows, "tables", unitFlag2);

                    // Only failures are recorded, so an empty list means every item of every table
                    // passed or that no items existed.
                    if (!result.isPassed()) {
                        msgs.add(result.getMsgText());
                    }
                }

            }

            return msgs;
        } catch (Exception ex) {
            throw new TablesProofreadExEx(ex);
        }
    }

    public List check(String unitID, String rptID, String[] rptTables,
            int year, String showRows, String unitFlag2, PrintWriter out)
            throws TablesProofreadExEx {
        try {
            WebPrintWriter
                    .outPrint(out,
                            "<font color=\"green\">表间关系</font>&nbsp;校验数据...");
            // Starts true and only a failed result clears it, so a null or empty array, or tables
            // without relations, still end with the pass marker.
            boolean flag = true;
            List msgs = new ArrayList();
            if (rptTables == null) {
                WebPrintWriter.outPrint(out,
                        "无<font color=\"green\">表间</font>校验关系！");

            } else if (rptTables.length == 0) {
                WebPrintWriter.outPrint(out,
                        "无<font color=\"green\">表间</font>校验关系！");

            } else {
                for (int i = 0; i < rptTables.length; i++) {
                    String rptTableID = rptTables[i];
                    TablesLogicRelation tlr = tlrm.getTablesLogicRelation(
                            rptID, rptTableID);

                    if (tlr == null) {// 没有逻辑关系
                        continue;
                    }
                    // 得到表间关系项有哪些
                    List items = tlr.getTablesLogicRelationItems();

                    Iterator itemIt = items.iterator();

                    while (itemIt.hasNext()) {
                        TablesLogicRelationItem item = (TablesLogicRelationItem) itemIt
                                .next();
                        String script = item.getScript();
                        // 得到了表间关系脚本，如：0<=J4301005_3_6-1
                        // 2、根据脚本根据正则表达式取到所有参数名称集合
                        List paramList = getParamNames(script);
                        // 3、根据参数名称分析参数名称，即：
                        // 如：J4301005_6_2 --> 取到的结果为：J4301005-->tableID，
                        // 6-->行号，2-->列号（取到了参数集合+参数值）
                        Map paramValues = getParamValues(paramList, unitID,
                                rptID, rptTableID, year);
                        // 根据参数及公式取到校验结果.. 默认的脚本类型为tables的
                        Result result = formulaParse.caculateByFormula(script,
                                paramValues, showRows, "tables",
                                unitFlag2);

                        if (!result.isPassed()) {
                            flag = false;
                            WebPrintWriter.outPrint(out,
                                    "<font color=\"red\">错误</font>描述：");
                            WebPrintWriter.outPrint(out, result.getMsgText());
                            msgs.add(result.getMsgText());
                        }
                    }

                }
            }
            String rStr = (flag) ? "<font color=\"green\">通过</font>"
                    : "<font color=\"red\">未通过</font>";
            WebPrintWriter.outPrint(out,
                    "<font color=\"green\">表间关系</font>&nbsp;校验完毕！【" + rStr
                            + "】");
            return msgs;
        } catch (Exception ex) {
            throw new TablesProofreadExEx(ex);
        }
    }

    // 根据脚本根据正则表达式取到所有参数名称集合
    private List getParamNames(String script) {
        List params = new ArrayList();

        // \w covers letters, digits and underscore, so in 0<=J4301005_3_6-1 the match is
        // J4301005_3_6; the leading 0 is not taken because no _digits follows it. Every occurrence
        // is added, so a name used twice appears twice.
        String regexp = "\\w+_\\d+_\\d+";
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(script);

        // 循环取得匹配字符串
        while (matcher.find()) {
            String paramName = matcher.group();
            params.add(paramName);
        }
        return params;
    }

    // 根据参数名称分析参数名称，即： 如：J4301005_6_2 --> 参数名称--》unitID,rptID,tbleID,行，列，并根据参数名称取到单元格内容
    private Map getParamValues(List paramNames, String unitID, String rptID,
            String tableID, int year) {
        Map values = new HashMap();
        Iterator paramNameIt = paramNames.iterator();

        while (paramNameIt.hasNext()) {
            String paramName = (String) paramNameIt.next();
            // For J4301005_6_2 the split gives table J4301005, row 6 and column 2; the table ID
            // sent to getCellValue comes from the name itself, so a script may refer to cells of
            // other tables.
            String[] info = paramName.split("_");
            String value = getCellValue(unitID, rptID, info[0], info[1],
                    info[2], year);

            // Keys are the full names as found in the script; a repeated name is looked up again
            // and overwrites the same entry.
            values.put(paramName, value);
        }
        return values;
    }

    /**
     * unitID 填报单元代码 rptID 报表代码（J5） tableID 表代码（J520101） row 行号 col 列号 year 统计年度
     * 
     * @return 单元格内容
     */
    public abstract String getCellValue(String unitID, String rptID,
            String tableID, String row, String col, int year);

}
