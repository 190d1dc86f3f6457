/*
 * Checks a report table's row and column relations against stored cell data. Each check loads the
 * table's TableLogicRelation through a per-instance cache backed by TableLogicRelationManager,
 * expands each row or column item into concrete formulas with parseScripts, extracts
 * letter_row_col parameter names by regex, and reads each one's cell value through StatisticCell.
 * Each formula and its values then go to FormulaParse with mode "row" or "col". The message texts
 * of failed results are collected and returned; the PrintWriter variants also write HTML progress
 * and a pass/fail verdict, and any exception is wrapped in TableProofreadException.
 */
package com.gartanor.hrims.j52.proofread.ex.table;

import com.galdario.tb.statistic.StatisticCell;
import com.altedor.base.BaseBO;
import com.lantaria.util.WebPrintWriter;
import com.gartanor.hrims.j52.proofread.FormulaParse;
import com.gartanor.hrims.j52.proofread.table.AbstractTableProofread;
import com.gartanor.hrims.j52.proofread.table.TableProofreadException;
import com.gartanor.hrims.j52.proofread.tables.Result;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyTableLogicRelationProofread extends AbstractTableProofread{

	private TableLogicRelationManager tlrManager=null;
	/**
	 * Maps "rptID_tableID" to its TableLogicRelation for the life of this instance, with no
	 * invalidation, so a cached key keeps the relation loaded first.
	 */
	private Map tableLogicRelationCache=null;
	private FormulaParse formulaParse = null;
	private BaseBO bo=new BaseBO();
	
	public MyTableLogicRelationProofread()
	{
		formulaParse = new FormulaParse();
		tlrManager=new TableLogicRelationManager();
		tableLogicRelationCache=new HashMap();
	}
	
	/**
	 * 校验行间关系
	 */
	@Override
	public List rowCheck(String unitID, 
			               String rptID, 
			               String tableID, 
			               int year, 
			               String showRows,
			               String unitFlag2) throws TableProofreadException {
		// Silent variant: returns only the failure messages, in item order and then range order,
		// and writes nothing.
		try
		{
			List errMsgs=new ArrayList();
			//取得报表表格逻辑关系
			TableLogicRelation tlr=this.getTableLogicRelation(rptID, tableID);
			// No relation for this table means nothing to check, so an empty list is returned.
			if (tlr==null) return errMsgs;
			//取得各项关系式，进行解析，并计算
			List items=tlr.getRowLogicRelationItems();
			Iterator itemIt=items.iterator();
			while(itemIt.hasNext())
			{
				RowLogicRelationItem item=(RowLogicRelationItem)itemIt.next();
				// One item can expand into several formulas, one per range value, and each is
				// checked on its own.
				List scripts=item.parseScripts();
				Iterator scriptIt=scripts.iterator();
				while(scriptIt.hasNext())
				{
					String script=(String)scriptIt.next();
					List paramNames=this.getParamNames(script);
					//取各参数值
					Map paramValues=this.getParamValues(paramNames,unitID, rptID, tableID, year);
					// "row" marks this as a row relation for FormulaParse; showRows and unitFlag2
					// are passed through unchanged.
					Result result=formulaParse.caculateByFormula(script, paramValues, showRows, "row", unitFlag2);
					if (result.isPassed()==false)
					{
						errMsgs.add(result.getMsgText());
					}
				}
			}
			return errMsgs;
		}
		catch(Exception ex)
		{
			throw new TableProofreadException(ex);
		}
	}
	
	/**
	 * 分析行间逻辑关系，并执行
	 */
	@Override
	public List rowCheck(String unitID, 
            String rptID, 
            String tableID, 
            int year, 
            String showRows,
            String unitFlag2, 
            PrintWriter out) throws TableProofreadException
	{
		try
		{
			// Writes HTML progress lines to out as the check runs, then a final verdict.
			WebPrintWriter.outPrint(out, "<font color=\"green\">行间关系</font>&nbsp;校验数据...");
			boolean flag=true;
			List errMsgs=new ArrayList();
			//取得报表表格逻辑关系
			TableLogicRelation tlr=this.getTableLogicRelation(rptID, tableID);
			if (tlr==null) 
			{
				WebPrintWriter.outPrint(out, "无<font color=\"green\">行间</font>校验关系！");
				WebPrintWriter.outPrint(out, "<font color=\"green\">行间关系</font>&nbsp;校验完毕！【<font color=\"green\">通过</font>】");
				// A table with no relation is reported as passed.
				return errMsgs;
			}
			//取得各项关系式，进行解析，并计算
			List items=tlr.getRowLogicRelationItems();
			if (items.isEmpty())
			{
				// An empty item list only adds a notice; the loops below do nothing and the
				// verdict stays pass.
				WebPrintWriter.outPrint(out, "无<font color=\"green\">行间</font>校验关系！");
			}
			Iterator itemIt=items.iterator();
			while(itemIt.hasNext())
			{
				RowLogicRelationItem item=(RowLogicRelationItem)itemIt.next();
				List scripts=item.parseScripts();
				Iterator scriptIt=scripts.iterator();
				while(scriptIt.hasNext())
				{
					String script=(String)scriptIt.next();
					List paramNames=this.getParamNames(script);
					//取各参数值
					Map paramValues=this.getParamValues(paramNames,unitID, rptID, tableID, year);
					Result result=formulaParse.caculateByFormula(script, paramValues, showRows, "row",unitFlag2);
					if (result.isPassed())
					{
					}
					else
					{	
						// Any failing formula turns the overall verdict to fail, but checking
						// continues through all remaining formulas.
						flag=false;
						WebPrintWriter.outPrint(out, "<font color=\"red\">错误</font>描述：");
						WebPrintWriter.outPrint(out, result.getMsgText());
						errMsgs.add(result.getMsgText());
					}
				}
			}
			// For example, with two of five formulas failing, both messages have been printed and
			// collected, and the verdict shows 未通过.
			String rStr=flag?"<font color=\"green\">通过</font>":"<font color=\"red\">未通过</font>";
			WebPrintWriter.outPrint(out, "<font color=\"green\">行间关系</font>&nbsp;校验完毕！【"+rStr+"】" );
			return errMsgs;
		}
		catch(Exception ex)
		{
			throw new TableProofreadException(ex);
		}
	}


	/**
	 * 分析列间逻辑关系，并执行
	 */
	@Override
	public List colCheck(String unitID, 
			               String rptID, 
			               String tableID, 
			               int year, 
			               String showRows,String unitFlag2) throws TableProofreadException {
		try
		{
			// Same flow as the silent rowCheck, over the column items with mode "col".
			List errMsgs=new ArrayList();
			//取得报表表格逻辑关系
			TableLogicRelation tlr=this.getTableLogicRelation(rptID, tableID);
			if (tlr==null) return errMsgs;
			//取得各项关系式，进行解析，并计算
			List items=tlr.getColLogicRelationItems();
			Iterator itemIt=items.iterator();
			while(itemIt.hasNext())
			{
				ColLogicRelationItem item=(ColLogicRelationItem)itemIt.next();
				List scripts=item.parseScripts();
				Iterator scriptIt=scripts.iterator();
				while(scriptIt.hasNext())
				{
					String script=(String)scriptIt.next();
					List paramNames=this.getParamNames(script);
					//取各参数值
					Map paramValues=this.getParamValues(paramNames,unitID, rptID, tableID, year);
					Result result=formulaParse.caculateByFormula(script, paramValues, showRows, "col",unitFlag2);
					if (result.isPassed()==false)
					{
						errMsgs.add(result.getMsgText());
					}
				}
			}
			return errMsgs;
		}
		catch(Exception ex)
		{
			throw new TableProofreadException(ex);
		}
	}
	
	/**
	 * 分析列间逻辑关系，并执行
	 */
	@Override
	public List colCheck(String unitID, 
            String rptID, 
            String tableID, 
            int year, 
            String showRows,String unitFlag2, PrintWriter out) throws TableProofreadException
	{
		try
		{
			// Mirrors the printing rowCheck, using the column items and mode "col".
			WebPrintWriter.outPrint(out, "<font color=\"green\">列间关系</font>&nbsp;校验数据...");
			boolean flag=true;
			List errMsgs=new ArrayList();
			//取得报表表格逻辑关系
			TableLogicRelation tlr=this.getTableLogicRelation(rptID, tableID);
			if (tlr==null) 
			{
				WebPrintWriter.outPrint(out, "无<font color=\"green\">列间</font>校验关系！");
				WebPrintWriter.outPrint(out, "<font color=\"green\">列间关系</font>&nbsp;校验完毕！【<font color=\"green\">通过</font>】");
				return errMsgs;
			}
			//取得各项关系式，进行解析，并计算
			List items=tlr.getColLogicRelationItems();
			if (items.isEmpty())
			{
				WebPrintWriter.outPrint(out, "无<font color=\"green\">列间</font>校验关系！");
			}
			Iterator itemIt=items.iterator();
			while(itemIt.hasNext())
			{
				ColLogicRelationItem item=(ColLogicRelationItem)itemIt.next();
				List scripts=item.parseScripts();
				Iterator scriptIt=scripts.iterator();
				while(scriptIt.hasNext())
				{
					String script=(String)scriptIt.next();
					List paramNames=this.getParamNames(script);
					//取各参数值
					Map paramValues=this.getParamValues(paramNames,unitID, rptID, tableID, year);
					Result result=formulaParse.caculateByFormula(script, paramValues, showRows, "col",unitFlag2);
					if (result.isPassed())
					{
					}
					else
					{	
						flag=false;
						WebPrintWriter.outPrint(out, "<font color=\"red\">错误</font>描述：");
						WebPrintWriter.outPrint(out, result.getMsgText());
						errMsgs.add(result.getMsgText());
					}
				}
			}
			String rStr=flag?"<font color=\"green\">通过</font>":"<font color=\"red\">未通过</font>";
			WebPrintWriter.outPrint(out, "<font color=\"green\">列间关系</font>&nbsp;校验完毕！【"+rStr+"】" );
			return errMsgs;
		}
		catch(Exception ex)
		{
			throw new TableProofreadException(ex);
		}
	}
	
	/**
	 * 分析关系表达中包含的参数名
	 * 候选关系如
	 * ij_1_0 > ij_2_1-cj_3_1, 
	 * ij_4_0 >=bj_5_0,  
	 * ij_6_2 <=(cj_7_3+cj_8_4)/4,
	 * ij_10_3 > (cj_11_5-cj_12_5)*5
	 * @param script
	 * @return
	 */
	private List getParamNames(String script)
	{
		List params=new ArrayList();
		//pattern=字母_行号_列号
		String regexp="\\w+_\\d+_\\d+";
		Pattern pattern=Pattern.compile(regexp);
		Matcher matcher=pattern.matcher(script);
		// find scans left to right and keeps duplicates: "ij_6_2 <=(cj_7_3+cj_8_4)/4" gives
		// [ij_6_2, cj_7_3, cj_8_4].
		while(matcher.find())
		{
			String paramName=matcher.group();
			params.add(paramName);
		}
		return params;
	}
	
	/**
	 * 获取参数对应的值
	 * @param paramNames
	 * @param unitID
	 * @param rptID
	 * @param tableID
	 * @param year
	 * @return
	 */
	private Map getParamValues(List paramNames, 
			                    String unitID, 
			                    String rptID, 
			                    String tableID, 
			                    int year)
	{
		Map values=new HashMap();
		Iterator paramNameIt=paramNames.iterator();
		while(paramNameIt.hasNext())
		{
			String paramName=(String)paramNameIt.next();
			// For example, "cj_3_1" splits into [cj, 3, 1], so row "3" and column "1" of this
			// table are read; the letter prefix plays no part in the lookup.
			String[] info=paramName.split("_");
			//info[0] 为字母
			//info[1] 为行号
			//info[2] 为列号
			String value=this.getCellValue(unitID,rptID,tableID,info[1],info[2], year);						
			// A name repeated in the script is looked up again and lands on the same key.
			values.put(paramName, value);
		}
		return values;
	}
	
	/**
	 * 获取报表关系 
	 * 先查询缓存，若缓存中无，查询文件，并更新缓存
	 * 若文件中也无，返回null
	 * @param rptID
	 * @param tableID
	 * @return
	 */
	private TableLogicRelation getTableLogicRelation(String rptID,String tableID)
	{
		// A stored null cannot be told apart from a missing key, so for a table with no relation
		// the manager is asked again on every call.
		Object obj=tableLogicRelationCache.get(rptID+"_"+tableID);
		if (obj==null)
		{
			obj=tlrManager.getTableLogicRelation(rptID, tableID);
			tableLogicRelationCache.put(rptID+"_"+tableID, obj);
		}
		return (TableLogicRelation)obj;
	}
	/**
	 * 取单元格值
	 * @param rowId
	 * @param colId
	 * @param year
	 * @return
	 */
	@Override
	public String getCellValue(String unitId,String rptId,String tableId,String rowId,String colId,int year){
		// The cell is addressed by report, table, row, column, unit and year; its value is cast to
		// String for FormulaParse.
		StatisticCell cell=new StatisticCell(rptId,tableId,rowId,colId,unitId,year);
		return (String)cell.getValue();
	}
}
