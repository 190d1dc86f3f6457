/*
 * Maintains the XSRolePerson table, which links a roleID to people, each described by unit and
 * person IDs and names. Each person moves through this code as a four-element String array in the
 * order unitID, personID, unitName, personName: getPersons builds arrays in that order and
 * insertPersons reads them back by the same indexes. Every call gets a DataBaseFactory with an
 * admin authorization through getDataBase. insertPersons and deletePersons catch any exception and
 * return false, while getPersons has no catch.
 */
package com.altedor.software.waf.account;

import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class RolePersonProcss {

    public RolePersonProcss() {
    }

    /**
     * Returns a new list with one four-element array per row the query yields.
     */
    public Collection getPersons(String roleID) {
        Collection result = new ArrayList();
        String sql = "select * from XSRolePerson where roleID=?";
        Collection coll = getDataBase().output(sql, new String[] {roleID});

        Iterator it = coll.iterator();
        while (it.hasNext()) {
            DBRow row = (DBRow) it.next();
            String unitID = (String) row.getField("unitID").getValue();
            String personID = (String) row.getField("personID").getValue();
            String unitName = (String) row.getField("unitName").getValue();
            String personName = (String) row.getField("personName").getValue();
            String[] personInfo = new String[] {
                                  unitID, personID, unitName, personName};

            result.add(personInfo);

        }
        return result;
    }

    /**
     * Builds one row per element of persons, each holding the given roleID plus the four array
     * entries, and saves them together in one TableData. An element that is not a String array, or
     * that has fewer than four entries, throws, and the whole call then returns false.
     */
    public boolean insertPersons(String roleID, Collection persons) {
        try {
            TableData td = new TableData("XSRolePerson");
            Iterator it = persons.iterator();
            while (it.hasNext()) {
                String[] personInfo = (String[]) it.next();

                DBRow row = new DBRow(1);
                row.add(new DataField("XSRolePerson", "roleID", "varchar",
                                      true, false, roleID));
                row.add(new DataField("XSRolePerson", "unitID", "varchar",
                                      true, false, personInfo[0]));
                row.add(new DataField("XSRolePerson", "personID", "varchar",
                                      true, false, personInfo[1]));
                row.add(new DataField("XSRolePerson", "unitName", "varchar",
                                      true, false, personInfo[2]));
                row.add(new DataField("XSRolePerson", "personName", "varchar",
                                      true, false, personInfo[3]));
                td.addRow(row);
            }
            return getDataBase().save(td);
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean deletePersons(String roleID) {
        try {

            // The row holds roleID alone. Its two boolean flags are false then true, the reverse
            // of the fields built in insertPersons.
            TableData td = new TableData();
            td.setTableID("XSRolePerson");
            DBRow row = new DBRow(1);
            DataField df = null;
            df = new DataField("XSRolePerson", "roleID", "varchar", false, true, roleID);
            row.add(df);
            td.addRow(row);

            return getDataBase().delete(td);
        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * Requests a fresh admin authorization on every call. An UnauthorizedException yields null,
     * which the callers then dereference.
     */
    private DataBaseFactory getDataBase() {
        try {
            return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
        } catch (UnauthorizedException ex) {
            return null;
        }
    }

    public static void main(String[] args) {
        // Only constructs the object and does nothing else.
        new RolePersonProcss();
    }
}
