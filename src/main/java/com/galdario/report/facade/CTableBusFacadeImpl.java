/*
 * Forwards report-table requests to four business objects (table, menu, summary SQL and indicator
 * group), each injected through a setter. Most methods pass their arguments straight through. The
 * rest build a table's column and row header menus and totals, or split a mixed node-id list into
 * quoted column and row lists before the table bus deletes them. No bus is checked for null.
 */
package com.galdario.report.facade;

import com.galdario.report.business.CMenuBusImpl;
import com.galdario.report.domain.CMenuInfo;
import com.galdario.report.domain.CTableInfo;
import com.galdario.report.exception.NullException;
import com.galdario.report.exception.SumSqlException;
import com.galdario.report.face.business.ICMenuBus;
import com.galdario.report.face.business.ICSumSqlBus;
import com.galdario.report.face.business.ICTableBus;
import com.galdario.report.face.business.ICTableIndictGroupBus;
import com.galdario.report.face.facade.ICTableBusFacade;

import java.util.List;
import java.util.Map;

/**
 * Business 层门面类
 */
public class CTableBusFacadeImpl implements ICTableBusFacade{
	private ICTableBus cTableBus;
	private ICMenuBus cMenuBus;
	private ICSumSqlBus cSumSqlBus;
	private ICTableIndictGroupBus cTableIndictBus;
	public void setcTableBus(ICTableBus tableBus) {
		cTableBus = tableBus;
	}
	public void setcMenuBus(ICMenuBus menuBus) {
		cMenuBus = menuBus;
	}
	public void setcSumSqlBus(ICSumSqlBus sumSqlBus) {
		cSumSqlBus = sumSqlBus;
	}
	
	
	public ICTableIndictGroupBus getcTableIndictBus() {
		return cTableIndictBus;
	}
	public void setcTableIndictBus(ICTableIndictGroupBus cTableIndictBus) {
		this.cTableIndictBus = cTableIndictBus;
	}
	public String showTableHtml(CTableInfo tableInfo, Map tableMap) {
		return cTableBus.showTableHtml(tableInfo, tableMap);
	}
	/**
	 * Builds the table through the table bus, then gets the column header menu and the row header
	 * menu and stores their summed column count, total width and row count on the table. Order
	 * matters: createMenuInfo takes no arguments, so each call works from the initMenuBus call
	 * just before it, column axis first and row axis second.
	 */
	public CTableInfo createCTableObject(String tableId, String title,
			int rowCWidth, int colCWidth,boolean isPreView) throws NullException {
		//构建com.galdario.report.domain.CTableInfo实例
		CTableInfo tInfo = cTableBus.getCTableInfo(tableId, title,
				rowCWidth, colCWidth,isPreView);
		//列制表符
		cMenuBus.initMenuBus(tInfo,CMenuBusImpl.INDEXCOL);
		CMenuInfo colMenuInfo=cMenuBus.createMenuInfo();
		tInfo.setColMenuInfo(colMenuInfo);
		int colColNum=colMenuInfo.getColCount();
		int colCellWidth=tInfo.getColCellWidth();
		int colRowNum=colMenuInfo.getRowCount();
		//行制表符
		cMenuBus.initMenuBus(tInfo,CMenuBusImpl.INDEXROW);
		CMenuInfo rowMenuInfo=cMenuBus.createMenuInfo();
		tInfo.setRowMenuInfo(rowMenuInfo);
		int rowColNum=rowMenuInfo.getColCount();
		int rowRowNum=rowMenuInfo.getRowCount();
		int rowCellWidth=tInfo.getRowCellWidth();
		
		// Widths are weighted per header: 5 column-menu columns of width 80 and 2 row-menu columns
		// of width 120 give a count of 7 and a width of 5*80+2*120=640.
		int tableColNum=colColNum+rowColNum;
		int tableColWidth=colColNum*colCellWidth+rowColNum*rowCellWidth;
		
		tInfo.setTableColCount(tableColNum);
		tInfo.setTableColWidth(tableColWidth);
		
		// Rows add the same way: 2 column-menu rows plus 10 row-menu rows give 12.
		int tableRowNum=colRowNum+rowRowNum;
		tInfo.setTableRowCount(tableRowNum);
		
		return tInfo;
	}
	
	public boolean delNodeGrade(String fnodeId, String treeconfig) {
		return cTableBus.delNodeGrade(fnodeId, treeconfig);
	}
	public List createCTableSqlInfoList(CTableInfo tableInfo,String xzqhdm) throws SumSqlException{
		return cSumSqlBus.createCTableSqlInfoList(tableInfo,xzqhdm);
	}
	public Map exeCellSql(List sumSqlInfoList) {
		return cSumSqlBus.exeCellSql(sumSqlInfoList);
	}
	public boolean addIndictGroupConstant(String fnodeId, String tabName,
			String indictName, String conStr, String nodeType, int sorder,
			String tableId) {
		return cTableIndictBus.addIndictGroupConstant(fnodeId, tabName, indictName, conStr, nodeType, sorder, tableId);
	}
	public String getIndictConstantList(String tableCode){
		return cTableIndictBus.getIndictConstantList(tableCode);
	}
	public boolean addIndictIndictConstant(String fnodeId, String tabName,String indictName,
			String conStr, String nodeType, int sorder, String tableId) {
		return cTableIndictBus.addIndictIndictConstant(fnodeId, tabName, indictName, conStr, nodeType, sorder, tableId);
	}

	public String createCheckBoxTree(String xzqhId) {
		return cTableIndictBus.createCheckBoxTree(xzqhId);
	}
	public String createXzqhChildStr(String xzqhId) {
		return cTableIndictBus.createXzqhChildStr(xzqhId);
	}

	public boolean addXzqhNodes(String fnodeId, String checkRoot,
			String checkchild, int xzqhGrade, String nodeType,
			int sorder,String tableId) {
		return cTableIndictBus.addXzqhNodes(fnodeId, checkRoot, checkchild, xzqhGrade, nodeType, sorder,tableId);
	}
	
	public String getCTableTemplate(String tableId) {
		// A null or empty id returns null without reaching the table bus.
		if(tableId==null || "".equals(tableId))
			return null;
		return cTableBus.getCTableTemplate(tableId);
	}
	public void updateCTableInfo(CTableInfo tInfo){
		cTableBus.updateCTableInfo(tInfo);
	}
	/**
	 * Each comma-separated entry starts with a three-letter type, and only "col" and "row" entries
	 * are kept. For "col12,row7,,colA'B" the column list becomes '12','A''B' and the row list '7'.
	 * A non-empty entry shorter than three characters makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public void deleteNotValidateNode(String cellNodeIds,String tableId,String cursheet){
		/*按col/row前缀拆分出列节点和行节点*/
		String colNodeIds="";
		String rowNodeIds="";
		if(cellNodeIds!=null && !"".equals(cellNodeIds)){
			String[] cellNodeArray = cellNodeIds.split(",");
			for(int i=0;i<cellNodeArray.length;i++){
				String cellNodeStr = cellNodeArray[i];
				// Skips blanks left by doubled or trailing commas.
				if(cellNodeStr.equals("")) continue;
				String cellNodeType=cellNodeStr.substring(0,3);
				if(cellNodeType.equals("col"))
					colNodeIds+=quoteSqlLiteral(cellNodeStr.substring(3))+",";
				else if(cellNodeType.equals("row"))
					rowNodeIds+=quoteSqlLiteral(cellNodeStr.substring(3))+",";
			}
		}
		// Drops the trailing comma and calls the table bus only for a non-empty list, passing
		// CT_COLNODE for columns and CT_ROWNODE for rows.
		if(colNodeIds.length()>0){
			colNodeIds=colNodeIds.substring(0,colNodeIds.length()-1);
			cTableBus.deleteNotValidateNode(colNodeIds,"CT_COLNODE",tableId,cursheet);
		}
		if(rowNodeIds.length()>0){
			rowNodeIds=rowNodeIds.substring(0,rowNodeIds.length()-1);
			cTableBus.deleteNotValidateNode(rowNodeIds,"CT_ROWNODE",tableId,cursheet);
		}
	}
	/**
	 * Doubles each embedded quote so ab'c becomes 'ab''c', one SQL string literal.
	 */
	private static String quoteSqlLiteral(String value){
		return "'"+value.replace("'", "''")+"'";
	}
	/**
	 * Loads a saved table and builds both menus through the two-argument createMenuInfo. Unlike
	 * createCTableObject, it computes no totals. The sheet is set first, so the menu bus receives
	 * the table with it filled.
	 */
	public CTableInfo getCTableInfo(String treeId,String cursheet)
			throws NullException {
		CTableInfo ctableInfo=cTableBus.getCTableInfo(treeId);
		/*设置表格所属sheet页名*/
		ctableInfo.setCursheet(cursheet);
		//列制表符
		CMenuInfo colMenuInfo=cMenuBus.createMenuInfo(ctableInfo,CMenuBusImpl.INDEXCOL);
		ctableInfo.setColMenuInfo(colMenuInfo);
		//行制表符
		CMenuInfo rowMenuInfo=cMenuBus.createMenuInfo(ctableInfo,CMenuBusImpl.INDEXROW);
		ctableInfo.setRowMenuInfo(rowMenuInfo);
		return ctableInfo;
		
	}
	public String exeCellSqlToJson(List sumSqlInfoList) {
		return cSumSqlBus.exeCellSqlToJson(sumSqlInfoList);
	}
	public List loadYearSelect()
	{
		return cTableBus.loadYearSelect();
	}
	public List loadCategoryList(String year){
		return cTableBus.loadCategoryList(year);
	}
	public List loadTableList(String category){
		return cTableBus.loadTableList(category);
	}
}
