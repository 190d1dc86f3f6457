/*
 * Computes the value of every CellProp set on it. execute evaluates each expression through one
 * StatAnalyseUtil, whose cache of database values is shared by all cells. It returns one CellValue
 * per cell holding the row, the column and the formatted value, in the same order as cellProps.
 * setCellProps supplies the list before execute.
 */
package com.gartanor.hrims.j62.stat.analyse;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 统计计算工具，取得表达式的数据并计算之.
 * 
 */

public class StatAnalyseExecutor {
	private StatAnalyseUtil util = null;
	
	/**
	 * save the CellProp(expression)
	 * */
	private List cellProps = null;
	
	private int counter= 0;
	public StatAnalyseExecutor() {
		cellProps = new ArrayList();
		util = new StatAnalyseUtil();
	}

	/**
	 * 暂未实现，总是返回null.
	 * @param expression 与CellProp的expression属性一致
	 * @return Map
	 */
	public Map getExpressionParams(String expression) {
		return null;
	}

	public List execute() {
		List valueList=new ArrayList();
		Iterator propIt = cellProps.iterator();
		while (propIt.hasNext()) {
			CellProp prop = (CellProp) propIt.next();
			double value = util.getExpressionValue(prop.getExpression());
			// The formatter uses the Chinese locale with grouping off, so 12345.6789 prints as
			// 12345.679 with the default three fraction digits.
			DecimalFormat numberForm = (DecimalFormat) NumberFormat.getNumberInstance(Locale.CHINA);
			numberForm.setGroupingUsed(false);
			CellValue cv=new CellValue();
			cv.setRow(prop.getRowID());
			cv.setCol(prop.getColID());
			cv.setValue(numberForm.format(value));
			valueList.add(cv);
		}
		return valueList;
		 
		
	}
	public int getCellSize(){
		return cellProps.size();
	}
	/**
	 * Returns counter as a percentage of the cell count: 30 of 120 gives 25. With no cells it
	 * reports 100.
	 */
	public int getPercent(){
		if(this.getCellSize()!=0){
			return counter*100/this.getCellSize();
		}
		return 100;
	}
	public static void main(String[] args){
	}
	public List getCellProps() {
		return cellProps;
	}
	public void setCellProps(List cellProps) {
		this.cellProps = cellProps;
	}

}
