/*
 * Saves logic-relation formulas through TablesLogicRelationManager, giving each item a new ID from
 * LogicRelationSetUtil. addTable saves one item under a given report and table. addTableTwo uses
 * Expression to expand an expression into its rearranged forms and saves each form under the table
 * named at its start. In both methods, an existing relation gets the item appended and is saved
 * again; otherwise a new relation holding only that item is created.
 */
package com.gartanor.hrims.j52.proofread.setup.tables;

import com.gartanor.hrims.j52.proofread.ex.setup.LogicRelationSetUtil;
import com.gartanor.hrims.j52.proofread.ex.tables.TablesLogicRelation;
import com.gartanor.hrims.j52.proofread.ex.tables.TablesLogicRelationItem;
import com.gartanor.hrims.j52.proofread.ex.tables.TablesLogicRelationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TableProofreadAdd {

	public static void main(String[] args) {
	}
	public void addTable(String reportNumber,String tableNumber,String application,String format){
		TablesLogicRelationItem tri = new TablesLogicRelationItem();
		tri.setID(LogicRelationSetUtil.getFormulaID());
		tri.setScript(application);
		tri.setScriptText(format);
		
		TablesLogicRelationManager trm = new TablesLogicRelationManager();
		TablesLogicRelation tr = trm.getTablesLogicRelation(reportNumber, tableNumber);
		
		if(tr!=null){
			tr.getTablesLogicRelationItems().add(tri);
			trm.saveTablesLogicRelation(tr);
		}else{ 
			tr = new TablesLogicRelation();
			tr.setRptID(reportNumber);
			tr.setRptTableID(tableNumber);
			List tris = new ArrayList();
			tris.add(tri);
			tr.setTablesLogicRelationItems(tris);
			trm.saveTablesLogicRelation(tr);
		}
		
	
	}
	
	
	public void addTableTwo(String reportID,String tableID,String regex,String allAll){
		Expression er = new Expression();
    	er.expression(allAll);
    	Map mm = er.repeatStr(allAll);
    	for (int i = 0; i < mm.size(); i++) {	    		
    		String modifyAll = mm.get(Integer.toString(i)).toString();
    		StringBuffer mo = new StringBuffer(modifyAll);
    		String tableNumber = "";
    		// The table number is the text between the leading "[" and the first comma, so
    		// "[J5307,1,1]==..." gives "J5307". If there is no comma it stays empty.
    		int commaIndex = mo.indexOf(",");
    		if(commaIndex != -1){
    			tableNumber = mo.substring(1, commaIndex).toString();
    		}
    		// strip the square brackets around every table reference
    		for(int m = 0;m<mo.length();m++){
    			if(mo.indexOf("[", m)!=-1){
    			mo.deleteCharAt(mo.indexOf("[", m));
    			mo.deleteCharAt(mo.indexOf("]", m));
    			continue;
    			}
    			break;
    		}
    		String modify = mo.toString();
    		// With the brackets removed, "[J5307,1,1]==[J5305,3,3]" becomes the script
    		// "J5307_1_1==J5305_3_3", and the bracketed text is kept as the script text.
    		modify = modify.replaceAll(",", "_");
			TablesLogicRelationItem tri = new TablesLogicRelationItem();
			tri.setID(LogicRelationSetUtil.getFormulaID());
			tri.setScript(modify);
			tri.setScriptText(modifyAll);
			TablesLogicRelationManager trm = new TablesLogicRelationManager();
			TablesLogicRelation tr = trm.getTablesLogicRelation(reportID, tableNumber);
			
			if(tr!=null){
				tr.getTablesLogicRelationItems().add(tri);
				trm.saveTablesLogicRelation(tr);
			}else{ 
				tr = new TablesLogicRelation();
				tr.setRptID(reportID);
				tr.setRptTableID(tableNumber);
				List tris = new ArrayList();
				tris.add(tri);
				tr.setTablesLogicRelationItems(tris);
				trm.saveTablesLogicRelation(tr);
			}
    	}

       
	}

}
