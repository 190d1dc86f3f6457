/*
 * Keeps two per-SID ordering columns in record tables: SYS002 holds a 1-based position and SYS001
 * flags one current row. AddSub and UpdateSub first call LoadTabH, which fills the shared TabH map
 * from TabCONFIG. Tables found in TabH are renumbered by RS_COMM_AddSub in the order of their
 * configured field, and the current flag goes to the last row. Any other table gets direct
 * SYS001/SYS002 updates followed by SortSub. Each method returns the database layer's success
 * flag.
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

public class SubB
{
  /**
   * Shared by all callers; maps a table name (config index 1) to its whole config row, and is
   * filled only by LoadTabH.
   */
  public static Hashtable TabH = new Hashtable();
  // each entry: { subset name, table, sort field, sort field type }
  public static String[][] TabCONFIG = { { "单位历史沿革子集", "RS_B35", "B3506", "DATE" }, 
                                  { "单位情况子集", "RS_B04", "B0405", "DATE" }, 
                                  { "单位人员编制子集", "RS_B07", "B0703", "DATE" } };

  /**
   * The method is synchronized and checks the size first, so the map is filled once and later
   * calls return at once; with the three entries above, TabH ends with keys RS_B35, RS_B04 and
   * RS_B07.
   */
  public static synchronized void LoadTabH()
  {
    if (TabH.size()== 0)
    {
      int i = 0; for (String[] iString : TabCONFIG) {
        TabH.put(iString[1], iString);
        i++;
      }
    } else return;
  }

  public static boolean AddSub(String targettable, String sid, String id)
  {
    LoadTabH();
    boolean rok;
    if (TabH.get(targettable) != null) {
      String[] config = (String[])TabH.get(targettable);
      rok = RS_COMM_AddSub(targettable, sid,config);
    } else {
      // The four updates run as one batch in this order: clear SYS001 on the group's other rows,
      // set it on id, turn null or empty SYS002 into 0, then give id a position past the group's
      // row count.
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

      // The count includes the row being added, so in a group of three rows that row gets SYS002 =
      // 3 + 1 = 4, and SortSub then pulls it to 3.
      StringBuilder qu4 = new StringBuilder().append("update ").append(targettable).append(" set SYS002 = (select count(*)+1 from ").append(targettable).append(" where SID=?) where SID=? and ID=?");
      Query query4 = new Query();
      query4.setQueryText(qu4.toString());
      query4.setValues(new String[] { sid , sid, id });

      BaseBO bo = BaseBO.getInstance();
      DataBaseFactory db = bo.getDatabase();
      rok = db.executeQuery(new Query[] { query1, query2, query3, query4 });
      if (rok)
      {
        SortSub(targettable, sid);
      }
    }
    return rok;
  }

  /**
   * Rewrites SYS002 of every row in group sid as 1, 2, 3 in the current SYS002 order, closing
   * gaps: for example, 0, 4, 7 becomes 1, 2, 3. SYS001 is not touched.
   */
  public static boolean SortSub(String targettable, String sid) {
    BaseBO bo = BaseBO.getInstance();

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
      // ID is marked as the key so each update targets its own row. Only ID and the new SYS002 are
      // written back.
      orow.getField("ID").setPrimaryKey(true);
      orow.getField("SYS002").setValue(k);

      nrow.add(orow.getField("ID"));
      nrow.add(orow.getField("SYS002"));

      tableData.addRow(nrow);
    }
    return bo.getDatabase().update(tableData);
  }

  /**
   * config is a TabCONFIG entry: index 2 names the sort field and index 3 its type, which picks
   * the ORDER BY expression. Any type other than NUMBER or VARCHAR, such as DATE, takes the last
   * branch.
   */
  public static boolean RS_COMM_AddSub(String targettable, String sid, String[] config) {
    String datatype = config[3];
    String sName = config[2];
    String ordersql = "";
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
    // Three rows sorted by the field get SYS002 1, 2, 3 and SYS001 0, 0, 1.
    while (iter.hasNext()) {
      k++;
      DBRow orow = (DBRow)iter.next();
      DBRow nrow = new DBRow();
      orow.getField("ID").setPrimaryKey(true);
      orow.getField("SYS002").setValue(k);
      // only the last row in sort order is marked current
      orow.getField("SYS001").setValue(size == k ? 1 : 0);

      nrow.add(orow.getField("ID"));
      nrow.add(orow.getField("SYS002"));
      nrow.add(orow.getField("SYS001"));

      tableData.addRow(nrow);
    }

    return bo.getDatabase().update(tableData);
  }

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
