/*
 * Adds cross-table check formulas to the stored relation of a report table through
 * TablesLogicRelationManager. addTable stores one formula as given. addTableTwo splits an
 * expression text with Expression, rewrites each part's bracketed cell references into the
 * underscore form that ZnshTabProExSport parses, and stores each part as its own formula. Every
 * add reads the current relation, appends to it and saves the whole relation.
 */
package com.gartanor.hrims.j52.znshfile.create;

import com.gartanor.hrims.j52.proofread.ex.setup.LogicRelationSetUtil;
import com.gartanor.hrims.j52.proofread.ex.tables.TablesLogicRelation;
import com.gartanor.hrims.j52.proofread.ex.tables.TablesLogicRelationItem;
import com.gartanor.hrims.j52.proofread.ex.tables.TablesLogicRelationManager;
import com.gartanor.hrims.j52.proofread.setup.tables.Expression;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *  额外添加的表之间校验公式。
 */
public class ZnshTableProofreadAdd 
{
	public static void main(String[] args) {
	}
	/**
	 * 为指定报表的表添加一条表间校验公式
	 * @param rptID
	 * @param rptTableID
	 * @param script
	 * @param scriptText
	 */
	public void  addTable(String rptID,String rptTableID,String script,String scriptText)
	{
		TablesLogicRelationItem item = new TablesLogicRelationItem();
		//公式ID由LogicRelationSetUtil生成
		item.setID(LogicRelationSetUtil.getFormulaID());
		item.setScript(script);
		item.setScriptText(scriptText);
		TablesLogicRelationManager tlrm =new TablesLogicRelationManager();
		// If a relation exists, the item is appended to its list; otherwise a new relation is
		// created with this single item. Either way, the full relation is saved.
		TablesLogicRelation tlr = tlrm.getZnshTablesLogicRelation(rptID, rptTableID);
		if(tlr != null)
		{
			tlr.getTablesLogicRelationItems().add(item);
			tlrm.saveZnshTablesLogicRelation(tlr);
		}
		else{
			tlr =new TablesLogicRelation();
			tlr.setRptID(rptID);
			tlr.setRptTableID(rptTableID);
			List items =new ArrayList();
			items.add(item);
			tlr.setTablesLogicRelationItems(items);
			tlrm.saveZnshTablesLogicRelation(tlr);
		}
		
	}
	
	/**
	 * 将表达式拆分后，逐条去掉方括号并转换为脚本，添加为表间校验公式
	 * @param rptID
	 * @param rptTableID
	 * @param script
	 * @param scriptText
	 */
	public void  addTableTwo(String rptID,String rptTableID,String script,String scriptText)
	{
		Expression expressionParser =new Expression();
		expressionParser.expression(scriptText);
		// The map's keys are read as "0" up to size-1, one split part per key.
		Map strMap = expressionParser.repeatStr(scriptText);
		for(int i =0;i<strMap.size();i++)
		{
			String expression =strMap.get(Integer.toString(i)).toString();
			StringBuffer buffer = new StringBuffer(expression);
			String tableName ="";
			int num =0;
			num =buffer.indexOf(",");
			if(num!=-1)
				tableName =buffer.substring(1, num).toString();
			for(int j=0;j<buffer.length();j++)
			{
					// Each pass deletes the first '[' and the first ']' at or after j;
					// "[T1,3,4]>=[T2,5,6]" becomes "T1,3,4>=[T2,5,6]", then "T1,3,4>=T2,5,6", and
					// the third pass finds no '[' and stops.
					if(buffer.indexOf("[", j)!=-1){
						buffer.deleteCharAt(buffer.indexOf("[", j));
						buffer.deleteCharAt(buffer.indexOf("]", j));
			        }
					else
						break;
			}
			String tableTemp =buffer.toString();
			// Every comma is replaced, so "T1,3,4>=T2,5,6" becomes "T1_3_4>=T2_5_6", the
			// name_number_number form that the check's regex extracts.
			String tableScript = tableTemp.replaceAll(",", "_");
			//公式ID由LogicRelationSetUtil生成
			TablesLogicRelationItem item = new TablesLogicRelationItem();
			item.setID(LogicRelationSetUtil.getFormulaID());
			item.setScript(tableScript);
			// The readable text stored is this single part, not the whole expression passed in.
			item.setScriptText(expression);
			TablesLogicRelationManager tlrm =new TablesLogicRelationManager();
			// The relation is re-read for each part, so it already contains the parts saved
			// earlier in this loop.
			TablesLogicRelation tlr = tlrm.getZnshTablesLogicRelation(rptID, rptTableID);
			if(tlr != null)
			{
				tlr.getTablesLogicRelationItems().add(item);
				tlrm.saveZnshTablesLogicRelation(tlr);
			}
			else{
				tlr =new TablesLogicRelation();
				tlr.setRptID(rptID);
				// New relations use rptTableID, the same key that lookups use.
				tlr.setRptTableID(rptTableID);
				List items =new ArrayList();
				items.add(item);
				tlr.setTablesLogicRelationItems(items);
				tlrm.saveZnshTablesLogicRelation(tlr);
			}
			
		}
		
		

	}
		

}
