/*
 * Runs the cross-table check by hand for unit 01001, report J53, table J5301 and year 2006, with
 * empty showRows and unitFlag2, and prints each failure message to standard error. The checker is
 * built as a MyTablesProofread that is then passed into a DBMyTablesProofread, and the latter is
 * the one checked; a TablesProofreadExEx is printed as a stack trace.
 */
package com.gartanor.hrims.j52.proofread.ex.tables;

import java.util.Iterator;
import java.util.List;

public class TestTablesProofread {

    public static void main(String[] args) {
        TablesProofreadExSupport myP = new MyTablesProofread();
        myP = new DBMyTablesProofread(myP);
        String[] rptTables = new String[] { "J5301"};
        try {
            List list = myP.check("01001", "J53", rptTables, 2006, "", "");

            for (Iterator it = list.iterator(); it.hasNext();) {
                System.err.println(it.next());
            }
        } catch (TablesProofreadExEx e) {
            e.printStackTrace();
        }
    }
}
