/*
 * Holds one column-relation rule: an ID, a formula script with @ placeholders, explanatory text
 * and a comma-separated range; parseScripts expands the script once for each range value, and the
 * proofreader checks each expanded formula.
 */
package com.gartanor.hrims.j52.proofread.ex.table;

import java.util.ArrayList;
import java.util.List;

/**
 * 列间逻辑关系
 */
public class ColLogicRelationItem {
	private String ID;
	private String script;//原关系式
	private String scriptText;//解释语	
	private String range;//指定范围
	
	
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
	
	public String getRange()
	{
		return range;
	}
	
	public void setRange(String range)
	{
		this.range=range;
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
		// For example, script "ij_1_@ > 0" with range "2,5" yields "ij_1_2 > 0" and "ij_1_5 > 0";
		// a range without commas yields one formula.
		String[] rs=range.split(",");
		for(int i=0;i<rs.length;i++)
		{
			// Every @ in the script is replaced, not only the first.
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

}
