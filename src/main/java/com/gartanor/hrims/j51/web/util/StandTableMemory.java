/*
 * Caches lookup tables in a synchronized static map, loading each one from the database the first
 * time it is requested. loadStandData finds the data table named for an ID, reads every row of it,
 * and stores a map from a row key to that row's field values. getValue loads only when no entry
 * exists, while reLoad always reloads. Lookups go through getValueFromMemory, which picks a
 * default column key when none is given. It returns null for any missing piece or exception.
 */
package com.gartanor.hrims.j51.web.util;

import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StandTableMemory {

  /**
   * The single placeholder is bound to the ID, and the dataTblName column of the result names the
   * table to load.
   */
  private static String QUERY_STAND_DATATABLE = "select dataTblName from xsstdTable where standID=?";
  /**
   * Layout is ID -> (row key -> (field ID -> value)), filled by loadStandData.
   */
  private static Map memory  = null;

  static{
    // The synchronized wrapper keeps concurrent get and put calls on the outer map from corrupting
    // it.
    memory = Collections.synchronizedMap(new HashMap());
  }
  private StandTableMemory() {

  }
  public static String getValue(String standID, String rowValue, String colValue){
    // A failed load caches nothing, so the next call for the same ID tries the database again.
    if(memory.get(standID) == null){
       try{
         loadStandData(standID);
       }catch(Exception ex){
         ex.printStackTrace();
         return null;
       }
    }
    return getValueFromMemory(standID, rowValue, colValue);
  }

  /**
   * Because loadStandData only puts after a full read, a failed reload leaves the previously
   * cached table in place.
   */
  public static void reLoad(String standID){
    try{
      loadStandData(standID);
    }catch(Exception ex){
      ex.printStackTrace();
    }
  }
  private static String getValueFromMemory(String standID, String rowValue, String colValue){
    try{
      if(memory.get(standID) == null){
        return null;
      }
      if(rowValue == null || rowValue.trim().length() == 0){
        return null;
      }
      // A missing column key falls back to "01", so getValue(id, "032", null) looks up stored row
      // "01" and reads its field "032".
      if(colValue == null || colValue.trim().length() == 0){
        colValue = "01";
      }
      Map rowMap = (Map)memory.get(standID);
      if(rowMap.size() == 0){
        return null;
      }
      // The column value selects a stored row and the row value selects a field. If no row has
      // that key, dataMap is null and the next line throws, which the catch turns into null.
      Map dataMap = (Map)rowMap.get(colValue);
      return (String)dataMap.get(rowValue+"");
    }catch(Exception ex){
      ex.printStackTrace();
    }
    return null;
  }
  private static void loadStandData(String standID)throws Exception{
     String dataTableID = "";
     Collection coll = getDataBase().output(QUERY_STAND_DATATABLE, new String[]{standID});
     if(coll != null && coll.size() != 0){
        Iterator it = coll.iterator();
        // If the lookup returns several rows, the last one's table name wins.
        while(it.hasNext()){
           DBRow row = (DBRow)it.next();
           dataTableID = (String)row.getField("dataTblName").getValue();
        }
     }else{
      // No lookup row means the ID is unknown; the exception makes getValue return null.
      throw new Exception("");
     }


     if(dataTableID != null && dataTableID.trim().length() != 0 ){
        Map rowMap = new HashMap();
        String sql = "select * from "+dataTableID;
        Collection dataColl = getDataBase().output(sql, null);
        Iterator dataIt = dataColl.iterator();
        while(dataIt.hasNext()){
          DBRow row = (DBRow)dataIt.next();
          // Each row is keyed by the value of one fixed field; a later row with the same key
          // replaces an earlier one.
          String rowKey = (String)row.getField("").getValue();
          Map dataMap = new HashMap();
          Iterator rowIt = row.iterator();
          while(rowIt.hasNext()){
            DataField f = (DataField)rowIt.next();
            // Every field is copied, the key field included.
            dataMap.put(f.getFieldID(), f.getValue());
          }
          rowMap.put(rowKey, dataMap);
        }
        // The finished table goes in with one put, so readers see either the old table or the
        // complete new one.
        memory.put(standID, rowMap);
     }else{
       throw new Exception("");
     }
   }


  /**
   * Returns null when admin authorization fails; the output call in loadStandData then throws, and
   * getValue or reLoad catch it.
   */
  private static DataBaseFactory getDataBase(){
    try{
      return DataBaseFactory.getInstance(
          DBAuthorizationFactory.getInstance().createAdminAuthorization());
    }catch(UnauthorizedException e){
      return null;
    }
  }

  /**
   * The first call loads the table, and the remaining calls are answered from the cache if that
   * load succeeded.
   */
  public static void main(String[] args){
    new StandTableMemory();
    for(int i=0;i<40;i++){
      System.err.println(StandTableMemory.getValue("", "032", null));
    }
  }
}
