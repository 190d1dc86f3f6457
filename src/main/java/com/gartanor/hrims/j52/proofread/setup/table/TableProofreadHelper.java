/*
 * Links the table-proofread setup to its XML store. It reads and writes a ProofreadTable through
 * one TableProofreadSetXML created per helper. It also turns a typed relation such as
 * J3501005_3_6<J3501005_5_6 into a Formula with two double parameters, a script and an error
 * message that shows each cell reference as [table,row,col].
 */
package com.gartanor.hrims.j52.proofread.setup.table;

import com.gartanor.hrims.j52.proofread.table.ProofreadTable;
import com.gartanor.hrims.j52.proofread.tables.Formula;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TableProofreadHelper {
    /**
     * The store keeps the parsed document, so reads and writes through one helper share it.
     */
    TableProofreadSetXML setXML = null;

    public TableProofreadHelper() {
        setXML = new TableProofreadSetXML();
    }

    public void writeTableProofread(String rptID, ProofreadTable proofreadTable)
            throws Exception {
        setXML.saveProofreadTable(rptID, proofreadTable);
    }

    public ProofreadTable getProofreadTable(String rptID, String tableID) {
        return setXML.getProofreadTable(rptID, tableID);
    }

    // 解析用户输入的表间关系，如下例子： J3501005_3_6<J3501005_5_6<=J3501005_9_4;
    // J3501005_3_6+ 3<J3501005_5_6;J3501005_5_6>=3+7;
    public Formula parseFormulaText(String text) {
        // 解析数据
        String[] operators = new String[] { ">=", "<=", ">", "<", "==",};

        // Two-character operators come first: for a>=b, splitting on > first would also give two
        // parts, a and =b. The first operator that yields exactly two parts wins, so
        // J3501005_3_6<J3501005_5_6<=J3501005_9_4 gives one part for >= and two for <=, namely
        // J3501005_3_6<J3501005_5_6 and J3501005_9_4. split drops trailing empty strings, so text
        // ending in the operator gives one part and is passed over; null is returned when no
        // operator fits.
        for (int i = 0; i < operators.length; i++) {
            String[] params = text.split(operators[i]);

            if (params.length == 2) {
                // 创建公式
                Formula formula = new Formula();
                formula.setID(new StringBuffer(String.valueOf(i)).toString());
                formula.setID(text);
                formula.setName(text);

                ArrayList parameters = new ArrayList();
                for (int m = 0; m < params.length; m++) {
                    String[] paramInfo = new String[] { "double", params[m]};

                    parameters.add(paramInfo);
                }
                formula.setParameters(parameters);
                formula.setScript("result=" + text);
                formula.setErrMsg(getErrMsg(text));

                return formula;
            }
        }
        return null;
    }

    // 将公式中所有的有效参数替换为[]形式。并将_替换成,号，以便生成好以后的错误提示，如：[J3501005,3,6] <
    // [J3501005,5,6]
    private String getErrMsg(String text) {

        String regexp = "\\w+_\\d+_\\d+";
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(text);

        StringBuffer sb = new StringBuffer();

        // 循环取得匹配字符串
        while (matcher.find()) {
            // J3501005_3_6<J3501005_5_6 becomes [J3501005,3,6]<[J3501005,5,6], and then the
            // original text is appended in parentheses. The replacement needs no escaping because
            // a match holds only word characters, which here turn into brackets, digits, letters
            // and commas.
            matcher.appendReplacement(sb, "[" + matcher.group().replaceAll("_", ",") + "]");
        }

        matcher.appendTail(sb);
        sb.append("(").append(text).append(")");
        return sb.toString();
    }

    /**
     * Prints the two halves of a fixed sample; only < splits it into two parts, so J3501005_3_6
     * and J3501005_5_6 are printed.
     */
    public static void main(String[] s) {
        String text = "J3501005_3_6<J3501005_5_6";
        // 解析数据
        String[] operators = new String[] { ">=", "<=", ">", "<", "==",};

        for (int i = 0; i < operators.length; i++) {
            String[] params = text.split(operators[i]);

            if (params.length == 2) {
                // 创建公式
                ArrayList parameters = new ArrayList();
                for (int m = 0; m < params.length; m++) {
                    System.err.println(params[m]);
                    String[] paramInfo = new String[] { "double", params[m]};

                    parameters.add(paramInfo);
                }

            }
        }
    }
}
