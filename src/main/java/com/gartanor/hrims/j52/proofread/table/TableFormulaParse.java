/*
 * Adds configuration lookup to FormulaParse: each call reads a table's rules through a new
 * TableProofreadXML.
 */
package com.gartanor.hrims.j52.proofread.table;

import com.gartanor.hrims.j52.proofread.FormulaParse;

public class TableFormulaParse extends FormulaParse {
	 public ProofreadTable getProofreadTable(String rptID,String tableID){
		 TableProofreadXML xml=new TableProofreadXML();
		 return xml.getProofreadTable(rptID, tableID);
	 }
	public static void main(String[] args) {

	}

}
