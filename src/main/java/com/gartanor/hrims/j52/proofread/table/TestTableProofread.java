/*
 * Runs a row check and then a column check for one sample unit, report, table and year through
 * DBTableProofread, printing the failure messages and then the current year. Each check has its
 * own try block, so a failed row check still lets the column check run.
 */
package com.gartanor.hrims.j52.proofread.table;

import com.gartanor.hrims.j52.proofread.ex.table.MyTableLogicRelationProofread;

import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class TestTableProofread {

	public static void main(String[] args) {
		AbstractTableProofread tpf=new MyTableLogicRelationProofread();
		 
					tpf=new DBTableProofread(tpf);
		try {
			 List errMsgs=tpf.rowCheck("A103", "J6202", "J6202001", 2005, "", "");
			 for(Iterator it=errMsgs.iterator();it.hasNext();){
				 System.err.println(it.next());
			 }
		} catch (TableProofreadException e) {
			e.printStackTrace();
		}
		  
		
				try {
					 List errMsgs=tpf.colCheck("A103", "J6202", "J6202001", 2005, "", "");
					 for(Iterator it=errMsgs.iterator();it.hasNext();){
						 System.err.println(it.next());
					 }
				} catch (TableProofreadException e) {
					e.printStackTrace();
				}
		 System.err.println(GregorianCalendar.getInstance().get(GregorianCalendar.YEAR));

	}

}
