/*
 * Runs the row and column checks for one unit, report, table and year, and prints each returned
 * entry to standard error. A DefaultTableProofread is passed into a DBTableProofread, whose
 * rowCheck and colCheck are called. A TableProofreadException skips any remaining check and is
 * printed. canTablesProofread is then called and its result is discarded.
 */
package com.gartanor.hrims.j52.proofread;

import com.gartanor.hrims.j52.proofread.table.AbstractTableProofread;
import com.gartanor.hrims.j52.proofread.table.DBTableProofread;
import com.gartanor.hrims.j52.proofread.table.DefaultTableProofread;
import com.gartanor.hrims.j52.proofread.table.TableProofreadException;

import java.util.Iterator;
import java.util.List;

/**  
 * 测试类
 *
 */

public class TestProofread {
	public static void main(String[] args){
		AbstractTableProofread tableProofread=new DefaultTableProofread();
		tableProofread=new DBTableProofread(tableProofread);
		try {
			List rowList=tableProofread.rowCheck("02","j5201","j520101",2005,"","");
			Iterator rowIt=rowList.iterator();
			while(rowIt.hasNext()){
				System.err.println(rowIt.next());
			}
			
			List colList=tableProofread.colCheck("02","j5201","j520101",2005,"","");
			Iterator colIt=colList.iterator();
			while(colIt.hasNext()){
				System.err.println(colIt.next());
			}
			
		} catch (TableProofreadException e) {
			e.printStackTrace();
		}
		
		ProofreadUtils.canTablesProofread("02","j5201",2005);
	}
}
