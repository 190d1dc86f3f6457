/*
 * Decorates another AbstractTableProofread. Row and column checks are delegated to the wrapped
 * instance, and the outcome is then written through ProofreadDB as a row or column state for the
 * unit, report, table and year. Cell reads are delegated as well, and all four check methods are
 * overridden, so the inherited check logic does not run for this class's own checks.
 */
package com.gartanor.hrims.j52.proofread.table;

import com.gartanor.hrims.j52.proofread.ProofreadDB;

import java.io.PrintWriter;
import java.util.List;

/**
 * 校验后将校验状态保存到数据库
*/
public class DBTableProofread extends AbstractTableProofread {
	
	/**
	 * Performs the actual checks and cell reads; the constructor stores it as given.
	 */
	private AbstractTableProofread tableProofread=null;
	private ProofreadDB proofreadDB=null;
	/**
	 * 构造器
	 * @param tableProofread
	 */
	public DBTableProofread(AbstractTableProofread tableProofread){
		this.tableProofread=tableProofread;
		proofreadDB=new ProofreadDB();
	}
	/**
	 * 行方向 校验
	 * @return 返回校验失败的列表数量为0,说明校验成功
	 */
	 
	public List rowCheck(String unitID, String rptID, String tableID, int year, String showRows, String unitFlag2) throws TableProofreadException {
		// The state is written only after the wrapped check returns. A thrown exception skips the
		// write and is wrapped once more, so the original failure sits two causes deep.
		try{
			List errMsgs=tableProofread.rowCheck(unitID, rptID, tableID, year, showRows, unitFlag2);
			// State "1" means no failed formulas and "0" means at least one, e.g. three messages
			// give "0".
			String state = (errMsgs.size()) == 0 ? "1" : "0";
			proofreadDB.setTableProofreadRowState( unitID,  rptID,  tableID,  year,  state) ;
			return errMsgs;
			}catch(TableProofreadException ex){
				throw new TableProofreadException(ex);
			}
	}
	/**
	 * 行方向 校验
	 * @return 返回校验失败的列表数量为0,说明校验成功
	 */
	 
	public List rowCheck(String unitID, String rptID, String tableID, int year, String showRows, String unitFlag2,PrintWriter out) throws TableProofreadException {
		try{
			// Passes the writer through to the wrapped check.
			List errMsgs=tableProofread.rowCheck(unitID, rptID, tableID, year, showRows, unitFlag2,out);
			String state = (errMsgs.size()) == 0 ? "1" : "0";
			proofreadDB.setTableProofreadRowState( unitID,  rptID,  tableID,  year,  state) ;
			return errMsgs;
			}catch(TableProofreadException ex){
				throw new TableProofreadException(ex);
			}
	}
	public String getCellValue(String unitID, String rptID, String tableID, String rowID, String colID, int year) {
		return tableProofread.getCellValue(unitID, rptID, tableID, rowID, colID, year);
	}
	/**
	 * 列方向 校验
	 * @return 返回校验失败的列表数量为0,说明校验成功
	 */ 
	public List colCheck(String unitID, String rptID, String tableID, int year, String showRows, String unitFlag2) throws TableProofreadException{
		try{
			List errMsgs=tableProofread.colCheck(unitID, rptID, tableID, year, showRows, unitFlag2);
			String state = (errMsgs.size()) == 0 ? "1" : "0";
			// Column results go to a separate column state, so row and column outcomes are
			// recorded independently.
			proofreadDB.setTableProofreadColState( unitID,  rptID,  tableID,  year,  state) ;
			return errMsgs;
		}catch(TableProofreadException ex){
			throw new TableProofreadException(ex);
		}
	}
	/**
	 * 列方向 校验
	 * @return 返回校验失败的列表数量为0,说明校验成功
	 */ 
	public List colCheck(String unitID, String rptID, String tableID, int year, String showRows, String unitFlag2,PrintWriter out) throws TableProofreadException{
		try{
			List errMsgs=tableProofread.colCheck(unitID, rptID, tableID, year, showRows, unitFlag2,out);
			String state = (errMsgs.size()) == 0 ? "1" : "0";
			proofreadDB.setTableProofreadColState( unitID,  rptID,  tableID,  year,  state) ;
			return errMsgs;
		}catch(TableProofreadException ex){
			throw new TableProofreadException(ex);
		}
	}
}
