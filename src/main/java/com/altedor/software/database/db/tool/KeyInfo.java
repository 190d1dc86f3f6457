/*
 * Reserves a block of poolSize keys for one (key1, key2) pair in the xsKeyGenerator table and
 * hands them out one by one from memory. Each refill reads the stored keyValue, inserting a row
 * with value 0 when none exists. It then writes back that value raised by poolSize, so the stored
 * value is the highest key reserved so far. getNextKey starts a refill once nextKey passes keyMax.
 */
package com.altedor.software.database.db.tool;

import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;

import java.util.Collection;

public class KeyInfo {

    private int nextKey;

    private int keyMax;

    private int keyMin;

    private int poolSize;

    private String key1;

    private String key2;

    public KeyInfo(int pool_size, String key1, String key2) {
        poolSize = pool_size;
        this.key1 = key1;
        this.key2 = key2;
        getDataFromDB();
    }

    public int getKeyMax() {
        return keyMax;
    }

    public int getKeyMin() {
        return keyMin;
    }

    public int getNextKey() {
        // The block is used up, so the next one is reserved and nextKey restarts at its keyMin
        // before being returned.
        if (nextKey > keyMax) {
            getDataFromDB();
        }
        return nextKey++;
    }

    private void getDataFromDB() {
        // get value from db
        int keyFromDB = getKeyValueFromDB();
        // A result of -1 means no row exists, so one is inserted first to give the update below a
        // row to change. With poolSize 10, -1 + 10 gives keyMax 9 and keys 0 through 9.
        if (keyFromDB == -1) {
            DBRow row = new DBRow();
            row.add(new DataField("xsKeyGenerator", "keyValue", "varchar", true, false, "0", null));
            row.add(new DataField("xsKeyGenerator", "key1", "varchar", true, true, key1, null));
            row.add(new DataField("xsKeyGenerator", "key2", "varchar", true, true, key2, null));
            TableData td = new TableData();
            td.setTableID("xsKeyGenerator");
            td.addRow(row);
            getDataBase().save(td);
        }
        // This is integer addition before the string is formed. For example, a stored 20 with
        // poolSize 10 writes back 30 and hands out keys 21 through 30.
        String keyStrFromDB = keyFromDB + poolSize + "";
        DBRow row = new DBRow();
        row.add(new DataField("xsKeyGenerator", "keyValue", "varchar", true, false, keyStrFromDB, null));
        row.add(new DataField("xsKeyGenerator", "key1", "varchar", true, true, key1, null));
        row.add(new DataField("xsKeyGenerator", "key2", "varchar", true, true, key2, null));
        TableData tableData = new TableData();
        tableData.setTableID("xsKeyGenerator");
        tableData.addRow(row);
        getDataBase().update(tableData);

        int newKeyMax = Integer.parseInt(keyStrFromDB);
        keyMax = newKeyMax;
        keyMin = newKeyMax - poolSize + 1;
        nextKey = keyMin;
    }

    private int getKeyValueFromDB() {
        int workKeyValue = -1;
        String whereSql = " where key1=? and key2=?";
        String[] values = new String[] { key1, key2 };
        Collection coll = getDataBase().output("select keyValue from xsKeyGenerator " + whereSql, values);
        // No matching row yields -1, which getDataFromDB treats as a new pair; otherwise only the
        // first row is read.
        if (coll.size() == 0)
            return workKeyValue;
        Object[] obj = coll.toArray();
        DBRow row = (DBRow) obj[0];
        String workValue = (String) row.getField("keyValue").getValue();
        return Integer.parseInt(workValue);
    }

    private DataBaseFactory getDataBase() {
        try {
            return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance()
                    .createAdminAuthorization());
        } catch (UnauthorizedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void main(String[] args) {

    }

}
