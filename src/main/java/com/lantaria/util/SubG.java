/*
 * Maintains SYS002 positions and a single SYS001 current flag per SID group in a given table.
 * TabCONFIG is empty as declared, so LoadTabH adds nothing and TabH stays empty. Every AddSub and
 * UpdateSub call therefore takes the generic path: AddSub runs a batch of SYS001/SYS002 updates
 * and then SortSub, and UpdateSub calls SortSub. RS_COMM_AddSub, which orders by a configured
 * field, is reached only if TabH holds the table.
 */
package com.lantaria.util;

import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.query.Query;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class SubG
{
  public static Hashtable TabH = new Hashtable();
  public static String[][] TabCONFIG = new String[0][];

  /**
   * While TabH is empty, the size check passes on every call, so with an empty TabCONFIG each call
   * loops over nothing and returns.
   */
  public static synchronized void LoadTabH() {
    if (TabH.size()== 0)
    {
      int i = 0; for (String[] iString : TabCONFIG) {
        TabH.put(iString[1], iString);
        i++;
      }
    } else return;
  }

  public static boolean AddSub(String targettable, String sid, String id) {
    LoadTabH();
    boolean rok;
    // A null lookup sends the call to the generic branch; the given id is used only there.
    if (TabH.get(targettable) != null) {
      String[] config = (String[])TabH.get(targettable);
      rok = RS_COMM_AddSub(targettable, sid,config);
    } else {
      // Batch order matters: the group's other rows lose SYS001 before id gains it, and null or
      // empty SYS002 values become 0 before id's position is set.
      StringBuilder qu1 = new StringBuilder().append("update ").append(targettable).append(" set SYS001=0 where SID=? and ID!=?");
      Query query1 = new Query();
      query1.setQueryText(qu1.toString());
      query1.setValues(new String[] { sid,  id });

      StringBuilder qu2 = new StringBuilder().append("update ").append(targettable).append(" set SYS001 = 1 where SID=? and ID=?");
      Query query2 = new Query();
      query2.setQueryText(qu2.toString());
      query2.setValues(new String[] { sid, id });

      StringBuilder qu3 = new StringBuilder().append("update ").append(targettable).append(" set SYS002 =0 where (SYS002 is null or SYS002='') and SID=?");
      Query query3 = new Query();
      query3.setQueryText(qu3.toString());
      query3.setValues(new String[] {sid });

      // For a group of five rows including id, id gets SYS002 = 5 + 1 = 6, placing it after the
      // others before renumbering.
      StringBuilder qu4 = new StringBuilder().append("update ").append(targettable).append(" set SYS002 = (select count(*)+1 from ").append(targettable).append(" where SID=?) where SID=? and ID=?");
      Query query4 = new Query();
      query4.setQueryText(qu4.toString());
      query4.setValues(new String[] { sid , sid, id });

      BaseBO bo = BaseBO.getInstance();
      DataBaseFactory db = bo.getDatabase();
      rok = db.executeQuery(new Query[] { query1, query2, query3, query4 });
      if (rok)
      {
        // SortSub runs only after the batch succeeds, and the method returns the batch result, not
        // SortSub's.
        SortSub(targettable, sid);
      }
    }
    return rok;
  }

  public static boolean SortSub(String targettable, String sid) {
    BaseBO bo = BaseBO.getInstance();

    // Rows come back in SYS002 order, and each gets its 1-based index. For example, SYS002 values
    // 0, 2, 6 are rewritten as 1, 2, 3.
    StringBuilder qu = new StringBuilder().append("select ID,SYS002 from ").append(targettable).append(" where SID=? order by SYS002 asc");
    Collection rows = bo.output(qu.toString(), new String[] {sid});
    Iterator iter = rows.iterator();
    int size = rows.size();
    int k = 0;
    TableData tableData = new TableData(targettable);
    while (iter.hasNext()) {
      k++;
      DBRow orow = (DBRow)iter.next();
      DBRow nrow = new DBRow();
      // ID marked as primary key identifies the row; the new DBRow carries only ID and SYS002 to
      // the update.
      orow.getField("ID").setPrimaryKey(true);
      orow.getField("SYS002").setValue(k);

      nrow.add(orow.getField("ID"));
      nrow.add(orow.getField("SYS002"));

      tableData.addRow(nrow);
    }
    return bo.getDatabase().update(tableData);
  }

  public static boolean RS_COMM_AddSub(String targettable, String sid, String[] config) {
    String datatype = config[3];
    String sName = config[2];
    String ordersql = "";
    // NUMBER sorts by the raw field, VARCHAR wraps it in bkToNum, and every other type wraps it in
    // bkYearMonth and then bkToNum.
    if ("NUMBER".equals(datatype)) {
      ordersql = sName + " asc";
    } else if ("VARCHAR".equals(datatype))
      ordersql = "bkToNum(" + sName + ") asc";
    else {
      ordersql = "bkToNum(bkYearMonth(" + sName + ")) asc";
    }

    BaseBO bo = BaseBO.getInstance();

    StringBuilder qu = new StringBuilder().append("select ID,SYS002,SYS001 from ").append(targettable).append(" where SID=? ").append(" order by ").append(ordersql);
    Collection rows = bo.output(qu.toString(), new String[] {sid });
    Iterator iter = rows.iterator();
    int size = rows.size();
    int k = 0;
    TableData tableData = new TableData(targettable);
    while (iter.hasNext()) {
      k++;
      DBRow orow = (DBRow)iter.next();
      DBRow nrow = new DBRow();
      orow.getField("ID").setPrimaryKey(true);
      orow.getField("SYS002").setValue(k);
      // Only the row whose index equals the group size, the last in sort order, gets SYS001 = 1;
      // four rows get 0, 0, 0, 1.
      orow.getField("SYS001").setValue(size == k ? 1 : 0);

      nrow.add(orow.getField("ID"));
      nrow.add(orow.getField("SYS002"));
      nrow.add(orow.getField("SYS001"));

      tableData.addRow(nrow);
    }

    return bo.getDatabase().update(tableData);
  }

  /**
   * Renumbers group sid without picking a new current row, unless the table is in TabH.
   */
  public static boolean UpdateSub(String targettable, String sid) {
    LoadTabH();
    boolean rok;
    if (TabH.get(targettable) != null) {
      String[] config = (String[])TabH.get(targettable);
      rok = RS_COMM_AddSub(targettable, sid, config);
    } else {
      rok = SortSub(targettable, sid);
    }
    return rok;
  }
}
