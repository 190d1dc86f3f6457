/*
 * Manual entry point that runs MyTableLogicRelationProofread's row check once, with fixed code
 * strings, year 2006 and two empty strings, and prints any TableProofreadException.
 */
package com.gartanor.hrims.j52.proofread.ex.table;

import com.gartanor.hrims.j52.proofread.table.AbstractTableProofread;
import com.gartanor.hrims.j52.proofread.table.TableProofreadException;

public class TestTableLogicProofread {

	public TestTableLogicProofread() {
	}

	public static void main(String[] args) {
		AbstractTableProofread mtp = new MyTableLogicRelationProofread();
		try{
			mtp.rowCheck("006001", "J6203", "J6203001", 2006, "", "");
		}catch(TableProofreadException  e){
			e.printStackTrace();
		}
	}

}
