/*
 * Reading and writing of formulas go to a TablesProofreadXML created in the constructor.
 * parseFormulaText turns text such as "a_1_1==b_2_1" into a Formula whose error message comes from
 * getErrMsg.
 */
package com.gartanor.hrims.j52.proofread.setup.tables;

import com.gartanor.hrims.j52.proofread.tables.Formula;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TablesProofreadHelper {
	private TablesProofreadXML tablesProofreadXML = null;

	public TablesProofreadHelper() {
		tablesProofreadXML = new TablesProofreadXML();
	}

	public List getFormulas(String rptID, String nature) {
		return tablesProofreadXML.getFormulas(rptID, nature);
	}

	public void writeFormulas(String rptID, String nature, List formulas)
			throws Exception {
		tablesProofreadXML.writeFormulas(rptID, nature, formulas);
	}

	/**
	 * Builds a formula whose parameters are the pieces left when the text is split on the first
	 * operator in the list that occurs in it. Two-character operators are tried first so that
	 * ">=" is not taken as ">".
	 */
	public Formula parseFormulaText(String formulaText) {
		String[] operators = { ">=", "<=", "==", ">", "<" };
		for (int i = 0; i < operators.length; i++){
			// split takes a regular expression, and these operators contain no metacharacters, so
			// they match literally. Each piece becomes a parameter of type "double".
			String[] params = formulaText.split(operators[i]);
			if (params.length > 1) {
				Formula formula = new Formula();
				formula.setID(formulaText);
				formula.setName(formulaText);
				ArrayList parameters = new ArrayList();
				for (int m = 0; m < params.length; m++) {
					String[] paramInfo = { "double", params[m] };
					parameters.add(paramInfo);
				}
				formula.setParameters(parameters);
				formula.setScript("result=" + formulaText);
				formula.setErrMsg(getErrMsg(formulaText));
				return formula;
			} 
		}
		return null;
	}

    /**
     * Rewrites each word_digits_digits token in bracketed, comma-separated form and appends the
     * original text in parentheses. For example, "j510101_2_1==j510102_1_21" gives
     * "[j510101,2,1]==[j510102,1,21](j510101_2_1==j510102_1_21)".
     */
    private String getErrMsg(String formulaText) {
        String regexp = "\\w+_\\d+_\\d+";
        Pattern p = Pattern.compile(regexp);
        Matcher m = p.matcher(formulaText);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, "[" + m.group().replaceAll("_", ",") + "]");
        }
        m.appendTail(sb);
        sb.append("(" + formulaText + ")");
        return sb.toString();
    }

    public static void main(String[] args) {
        TablesProofreadHelper tfj = new TablesProofreadHelper();
        String text = tfj.getErrMsg("j510101_2_1==j510102_1_21");
        System.err.println(text);
    }
}
