/*
 * Holds one row-relation rule: an ID, a formula script with @ placeholders, explanatory text and a
 * comma-separated list of rows; parseScripts expands the script once for each listed row, and the
 * proofreader checks each expanded formula.
 */
package com.gartanor.hrims.j52.proofread.ex.table;

import java.util.ArrayList;
import java.util.List;

/**
 * 行间逻辑关系
 */
public class RowLogicRelationItem {
	private String ID;
	private String script;//原关系式
	private String scriptText;//解释语
	private String range;//指定行



	public String getID() {
		return ID;
	}

	public void setID(String id) {
		ID = id;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}
	/**
	 * 生成计算公式列表
	 * 将关系式中的@依次替换为range中逗号分隔的各值，每个值生成一条公式
	 * @return
	 */
	public List parseScripts()
	{
		List list=new ArrayList();
		if (script==null || range==null)
			return list;
		// For example, script "ij_@_0 >= ij_@_1" with range "3,7" yields "ij_3_0 >= ij_3_1" and
		// "ij_7_0 >= ij_7_1".
		String[] rs=range.split(",");
		for(int i=0;i<rs.length;i++)
		{
			// Every @ in the script is replaced, so one value fills all of the formula's
			// placeholders.
			String workScript=script.replaceAll("@", rs[i]);
			list.add(workScript);
		}
		return list;
	}

	public String getScriptText() {
		return scriptText;
	}

	public void setScriptText(String scriptText) {
		this.scriptText = scriptText;
	}

	public String getRange()
	{
		return range;
	}

	public void setRange(String range)
	{
		this.range=range;
	}
}
