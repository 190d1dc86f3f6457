/*
 * Stores and loads XSRole rows and maps them to Role objects. Writes build a one-row TableData and
 * pass it to save, update or delete on the factory from getDataBase. Reads run select text through
 * output and convert each row with convertRowToRole. Every write method catches any exception and
 * returns false, while getRole and getRoles have no catch. AccountManage calls getRole to attach a
 * Role to each account it loads.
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

public class RoleProcess {
    /**
     * Bound with one roleID; getRole converts only the first row this returns.
     */
    private String query_role = "select * from XSRole where roleID=?";

    /**
     * Has no placeholders, so getRoles runs it with null values.
     */
    private String query_roles = "select * from XSRole";

    public RoleProcess() {
    }

    /**
     * Passes delete a row that holds only roleID, with the flags false then true. That differs
     * from insertRole, where every field has both flags false.
     */
    public boolean deleteRole(String roleID) {
        try {

            TableData td = new TableData("XSRole");

            DBRow row = new DBRow(1);
            row.add(new DataField("XSRole", "roleID", "varchar", false, true, roleID));
            td.addRow(row);

            return this.getDataBase().delete(td);
        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * 增加某个角色
     *
     * @param role
     *            Role
     * @return boolean
     */
    public boolean insertRole(Role role) {

        // Writes all seven Role properties in one row, each field with both flags false, then
        // hands the row to save. A null getter result is passed into its field as it is.
        try {
            TableData td = new TableData();
            td.setTableID("XSRole");
            DBRow row = new DBRow(1);
            DataField df = new DataField("XSRole", "roleID", "varchar", false, false, role.getRoleID());
            row.
                    add(df);
            df = new DataField("XSRole", "roleName", "varchar", false, false, role.getRoleName());
            row.
                    add(df);
            df = new DataField("XSRole", "modelPrivilege", "varchar", false,
                               false, role.
                               getModelPrivilege());
            row.
                    add(df);
            df = new DataField("XSRole", "type", "varchar", false, false, role.getType());
            row.
                    add(df);
            df = new DataField("XSRole", "flag", "varchar", false, false, role.getFlag());
            row.
                    add(df);
            df = new DataField("XSRole", "dutyID", "varchar", false, false, role.getDutyID());
            row.
                    add(df);
            df = new DataField("XSRole", "dutyText", "varchar", false, false, role.getDutyText());
            row.
                    add(df);
            td.
                    addRow(row);

            return this.getDataBase().save(td);
        }
        catch (Exception ex) {
            return false;
        }

    }

    /**
     * 编辑某个角色的内容
     *
     * @param role
     *            Role
     * @return boolean
     */
    public boolean editRole(Role role) {
        try {
            TableData td = new TableData();
            td.setTableID("XSRole");
            DBRow row = new DBRow(1);
            // The same seven columns as insertRole, but roleID alone has both flags true, and the
            // row goes to update rather than save.
            DataField df = new DataField("XSRole", "roleID", "varchar", true, true, role.getRoleID());
            row.
                    add(df);
            df = new DataField("XSRole", "roleName", "varchar", false, false, role.getRoleName());
            row.
                    add(df);
            df = new DataField("XSRole", "modelPrivilege", "varchar", false,
                               false, role.
                               getModelPrivilege());
            row.
                    add(df);
            df = new DataField("XSRole", "type", "varchar", false, false, role.getType());
            row.
                    add(df);
            df = new DataField("XSRole", "flag", "varchar", false, false, role.getFlag());
            row.
                    add(df);
            df = new DataField("XSRole", "dutyID", "varchar", false, false, role.getDutyID());
            row.
                    add(df);
            df = new DataField("XSRole", "dutyText", "varchar", false, false, role.getDutyText());
            row.
                    add(df);
            td.
                    addRow(row);

            return this.getDataBase().update(td);
        }

        catch (Exception ex) {
            return false;
        }

    }

    /**
     * 查找某个角色接口对象；
     *
     * @param roleID
     *            String
     * @return Role
     */
    public Role getRole(String roleID) {
        // Returns the first matching role, or null when the query yields no rows. That null also
        // reaches Account.setRole when an account's roleID has no XSRole row.
        Collection coll = this.
                          getDataBase().output(this.query_role,
                                               new String[] {roleID});

        Iterator it = coll.iterator();
        if (it.hasNext()) {
            DBRow row = (DBRow) it.next();
            return convertRowToRole(row);
        }
        return null;

    }

    /**
     * 获取所有的角色列表;
     *
     * @return Collection
     */
    public Collection getRoles() {
        Collection result = new ArrayList();
        // One Role is built per returned row, in the order output gives them.
        Collection coll = this.
                          getDataBase().output(this.query_roles, null);
        Iterator it = coll.iterator();
        while (it.hasNext()) {
            DBRow row = (DBRow) it.next();
            result.add(convertRowToRole(row));
        }
        return result;
    }

    /**
     * Reads the seven columns that insertRole writes and casts each value to String, so each of
     * them must be present in the row or this throws.
     */
    private Role convertRowToRole(DBRow row) {
        String roleID = (String) row.getField("roleID").getValue();
        String roleName = (String) row.getField("roleName").getValue();
        String modelPrivilege = (String) row.getField("modelPrivilege").
                                getValue();
        String flag = (String) row.getField("flag").
                      getValue();
        String type = (String) row.getField("type").getValue();
        String dutyText = (String) row.getField("dutyText").getValue();
        String dutyID = (String) row.getField("dutyID").getValue();
        Role role = new Role();
        role.setRoleID(roleID);
        role.setRoleName(roleName);
        role.setModelPrivilege(modelPrivilege);
        role.setFlag(flag);
        role.setType(type);
        role.setDutyID(dutyID);
        role.setDutyText(dutyText);
        return role;
    }

    /**
     * Requests a fresh admin authorization on every call. An UnauthorizedException yields null, so
     * a read method calling this throws, and a write method returns false through its catch.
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
        new RoleProcess();

    }
}
