/*
 * Serves report table definitions by passing calls to the table and node DAOs from the inherited
 * DAO facade, and renders a definition plus a value map as an HTML cross-tab. getCTableInfo loads
 * a definition and fills in its cell widths. showTableHtml then walks the column menu to draw the
 * header rows, and walks the row menu to draw each body row with its data cells. Each method
 * fetches its DAO from the facade on every call. The only shared state is the default cell width.
 */
package com.galdario.report.business;

import com.galdario.report.domain.CMenuInfo;
import com.galdario.report.domain.CNodeInfo;
import com.galdario.report.domain.CTableInfo;
import com.galdario.report.domain.NodeArrayInfo;
import com.galdario.report.exception.SumSqlException;
import com.galdario.report.facade.CDaoFacadeSupportImpl;
import com.galdario.report.face.business.ICTableBus;
import com.galdario.report.face.dao.ICNodeDAO;
import com.galdario.report.face.dao.ICTableDAO;
import com.galdario.report.face.facade.ICDaoFacade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CTableBusImpl extends CDaoFacadeSupportImpl  implements ICTableBus {

	/**
	 * Default width that replaces any cell width of 0, in both branches of getCTableInfo.
	 */
	public static int CELLWIDTH=80;
	
	/**
	 * In preview mode the caller's widths and title replace the stored ones; otherwise the stored
	 * widths are kept. In both modes a width of 0 becomes CELLWIDTH, so a preview with rowCWidth 0
	 * and colCWidth 120 yields 80 and 120. The loaded object is changed only in memory and nothing
	 * is written back here.
	 */
	@Override
	public CTableInfo getCTableInfo(String tableId,String title,int rowCWidth,int colCWidth,boolean isPreView) {
		int rowCellWidth=0;
		int colCellWidth=0;
		ICDaoFacade daoFacade=this.getcDaoFacade();
		ICTableDAO tableDao=daoFacade.getTableDao();
		
		CTableInfo info=tableDao.getCTableInfo(tableId);
		if (isPreView){
			rowCellWidth=(rowCWidth==0)?CELLWIDTH:rowCWidth;
			colCellWidth=(colCWidth==0)?CELLWIDTH:colCWidth;
			info.setRowCellWidth(rowCellWidth);
			info.setColCellWidth(colCellWidth);
			info.setTableTitle(title);
		}else{
			rowCellWidth=(info.getRowCellWidth()==0)?CELLWIDTH:info.getRowCellWidth();
			colCellWidth=(info.getColCellWidth()==0)?CELLWIDTH:info.getColCellWidth();
			info.setRowCellWidth(rowCellWidth);
			info.setColCellWidth(colCellWidth);
		}
		return info;
	}

	@Override
	public CTableInfo getCTableInfo(String tableId) {
		ICDaoFacade daoFacade=this.getcDaoFacade();
		ICTableDAO tableDao=daoFacade.getTableDao();
		
		return tableDao.getCTableInfo(tableId);
	}
	
	@Override
	public Map createCTableValueMap(CTableInfo tableInfo,String addvcd) throws SumSqlException {
		return null;
	}

	/**
	 * Deletes the grade under the parent node, then reloads the remaining leaves and renumbers
	 * their index only if any are left. An empty list skips the update. Returns true once the DAO
	 * calls finish.
	 */
	@Override
	public boolean delNodeGrade(String fnodeId,String treeconfig) {
		ICDaoFacade daoFacade=this.getcDaoFacade();
		ICTableDAO tableDao=daoFacade.getTableDao();
		tableDao.delNodeGrade(fnodeId, treeconfig);
		
		List nodeIndexList=tableDao.getNodeLeaf(fnodeId,treeconfig);
		if (!nodeIndexList.isEmpty())
			tableDao.updateNodeIndex(fnodeId,treeconfig,nodeIndexList);
		return true;
	}

	/**
	 * Each row is closed by appending "</tr><tr ...>", which also opens the next row, and the
	 * final "</tr></table>" closes the last one. Widths and spans come straight from each
	 * CNodeInfo. The title and node names are inserted as they are.
	 */
	@Override
	public String showTableHtml(CTableInfo tableInfo,Map valueMap) {
		StringBuffer html=new StringBuffer();
		CMenuInfo rowMenuInfo=tableInfo.getRowMenuInfo();
		CMenuInfo colMenuInfo=tableInfo.getColMenuInfo();
		int colColCount=colMenuInfo.getColCount();
		int colRowCount=colMenuInfo.getRowCount();
		
		int rowColCount=rowMenuInfo.getColCount();
		int rowRowCount=rowMenuInfo.getRowCount();
		
		int tableColCount=tableInfo.getTableColCount();
		int tableColWidth=tableInfo.getTableColWidth();
		String tableTitle=tableInfo.getTableTitle();
			
		html.append("<table id='ExcelId' width='"+tableColWidth+"' class='ctable' border='1' cellSpacing='0' cellPadding='0'>");
		html.append("<tr align='center'><td class='ctableTitle' colspan='"+tableColCount+"'>"+tableTitle+"</td></tr>");
		//定义首行
		html.append("<tr align='center' class='ctableMenu'>");
		//循环处理列栏目左上角的数据
		if ((rowColCount>0)&&(colRowCount>0)){
			html.append("<td colspan='"+rowColCount+"' rowspan='"+colRowCount+"'>");
			html.append(" </td>");
		}
		
		//循环处理列栏目的标题内容
		List colRowList=colMenuInfo.getRowList();
		// Every column-menu node is drawn, with no visibility check, and each node row gets its
		// own header row.
		Iterator colRowIt=colRowList.iterator();
		while (colRowIt.hasNext()){
			NodeArrayInfo colRowNodeArrayInfo=(NodeArrayInfo)colRowIt.next();
			List colRowNodeArray=colRowNodeArrayInfo.getNodeList();
			for(Iterator it2=colRowNodeArray.iterator();it2.hasNext();) {
				CNodeInfo info=(CNodeInfo)it2.next();
				String name=info.getNodeName();
				int rowspan=info.getRowSpan();
				int colspan=info.getColSpan();
				int rowWidth=info.getRowWidth();
				html.append("<td width='"+rowWidth+"' ");
				html.append("rowspan='"+rowspan+"' ");
				html.append("colspan='"+colspan+"'>");
				html.append(name+"</td>");
			}
			html.append("</tr><tr align='center' class='ctableMenu'>");
		}
		
		//处理行栏目的内容及行栏目索引地址
		List rowRowList=rowMenuInfo.getRowList();
		Iterator rowRowIt=rowRowList.iterator();
		while (rowRowIt.hasNext()){
			NodeArrayInfo rowRowArrayInfo=(NodeArrayInfo)rowRowIt.next();
			List rowRowArray=rowRowArrayInfo.getNodeList();
			String rowIndexStr=rowRowArrayInfo.getIndexStr();
			for(Iterator it2=rowRowArray.iterator();it2.hasNext();) {
				CNodeInfo info=(CNodeInfo)it2.next();
				// Hidden row-menu nodes get no cell.
				if (!info.isVisible()) continue;
				String name=info.getNodeName();
				String sortCode=info.getSortCode();
				int rowspan=info.getRowSpan();
				int colspan=info.getColSpan();
				int rowWidth=info.getRowWidth();
				html.append("<td width='"+rowWidth+"' ");
				html.append("rowspan='"+rowspan+"' ");
				html.append("colspan='"+colspan+"'>");
				html.append(name+"</td>");
			}
			// Data cells are filled only when the value map and the column leaf list are both
			// non-empty. Otherwise colColCount blank cells keep the row at full width.
			if ((!valueMap.isEmpty())&&(!colMenuInfo.getColList().isEmpty())){
				ArrayList colColList=colMenuInfo.getColList();
				Iterator colColNodeArrayIt=colColList.iterator();
				while (colColNodeArrayIt.hasNext()){
					NodeArrayInfo info=(NodeArrayInfo)colColNodeArrayIt.next();
					String colIndexStr=info.getIndexStr();
				
					// The key joins the row and column index strings, so "r1" and "c2" give
					// "r1c2". Every such key must map to an Integer, because a missing key unboxes
					// null and throws NullPointerException.
					int value=(int)(Integer)valueMap.get(rowIndexStr+colIndexStr);
					html.append("<td class='ctableData'>"+value+"</td>");
				}
			}else{
				for (int i=0;i<colColCount;i++){
					html.append("<td> </td>");
				}
			}
			html.append("</tr><tr align='center' class='ctableMenu'>");
		
		}
		
		html.append("</tr></table>");
		
		return html.toString();
	}

	@Override
	public String getCTableTemplate(String tableId) {
		ICDaoFacade daoFacade=this.getcDaoFacade();
		ICTableDAO tableDao=daoFacade.getTableDao();
		return tableDao.getCTableTemplate(tableId);
	}

	@Override
	public void updateCTableInfo(CTableInfo info) {
		ICDaoFacade daoFacade=this.getcDaoFacade();
		ICTableDAO tableDao=daoFacade.getTableDao();
		tableDao.updateCTableInfo(info);
	}
	
	/**
	 * This is the only method here that uses the node DAO, and it passes all four arguments
	 * straight through.
	 */
	public void deleteNotValidateNode(String tableIdStr,String tableName,String tableId,String cursheet){
		ICDaoFacade daoFacade=this.getcDaoFacade();
		ICNodeDAO nodeDao=daoFacade.getNodeDao();
		nodeDao.deleteNotValidateNode(tableIdStr,tableName,tableId,cursheet);
		
	}

	/**
	 * Pass-through to the table DAO, as are the two methods below.
	 */
	@Override
	public List loadYearSelect() {
		ICDaoFacade daoFacade=this.getcDaoFacade();
		ICTableDAO tableDao=daoFacade.getTableDao();
		return tableDao.loadYearSelect();
	}

	@Override
	public List loadCategoryList(String year) {
		ICDaoFacade daoFacade=this.getcDaoFacade();
		ICTableDAO tableDao=daoFacade.getTableDao();
		return tableDao.loadCategoryList(year);
	}

	@Override
	public List loadTableList(String category) {
		ICDaoFacade daoFacade=this.getcDaoFacade();
		ICTableDAO tableDao=daoFacade.getTableDao();
		return tableDao.loadTableList(category);
	}
}
