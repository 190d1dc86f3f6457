/*
 * Thin layer over TableLogicRelationXMLDAO: loading and saving a table's relations are both passed
 * to one DAO created with the manager. Its main method loads one relation, prints each expanded
 * row formula to stderr, then gives it sample IDs and saves it back.
 */
package com.gartanor.hrims.j52.proofread.ex.table;

import java.util.Iterator;
import java.util.List;

/**
 * 逻辑关系管理类
 */
public class TableLogicRelationManager {
	
		/**
		 * Created once in the constructor and shared by every load and save on this manager.
		 */
		private TableLogicRelationXMLDAO xmlDao=null;
		
		public TableLogicRelationManager()
		{
			xmlDao=new TableLogicRelationXMLDAO();
		}
		
		/**
		 * 获取报表表格关联性逻辑关系
		 * @param rptID
		 * @param rptTableID
		 * @return
		 */
		public TableLogicRelation getTableLogicRelation(String rptID,String rptTableID)
		{
			return xmlDao.getTableLogicRelation(rptID, rptTableID);
		}
		
		/**
		 * 保存关联性逻辑关系
		 * @param tlr
		 */
		public void saveTableLogicRelation(TableLogicRelation tlr)
		{
			xmlDao.saveTableLogicRelation(tlr);
		}

		/**
		 * Manual round trip; the relation is saved under sample report and table IDs rather than
		 * the ones it was loaded with.
		 */
		public static void main(String[] args) {
			TableLogicRelationManager tm=new TableLogicRelationManager();
			TableLogicRelation trl=tm.getTableLogicRelation("J6202", "j6202001");
			List rowItems=trl.getRowLogicRelationItems();
			Iterator rowIt=rowItems.iterator();
			while(rowIt.hasNext())
			{
				RowLogicRelationItem rowItem=(RowLogicRelationItem)rowIt.next();
				List scripts=rowItem.parseScripts();
				Iterator scriptIt=scripts.iterator();
				while(scriptIt.hasNext())
				{
					System.err.println(scriptIt.next());
				}
			}
			
			trl.setRptID("sample_rpt");
			trl.setRptTableID("sample_table");
			tm.saveTableLogicRelation(trl);
		}

	}
