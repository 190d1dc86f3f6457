/*
 * Reads and writes rows of the XSAccount table, converting between DBRow results and Account
 * objects. Every operation gets a DataBaseFactory from getDataBase, which asks for an admin
 * authorization on each call and returns null if that is refused. Reads run parameterised select
 * text through output and map each row with convertRowToAccount, which also loads the account's
 * Role through RoleProcess. Writes either bind values into SQL text for executeQuery or build a
 * one-row TableData for save. The write methods catch any exception and report failure as false,
 * while getAccount and getAccounts have no catch, so exceptions pass to their callers.
 */
package com.altedor.software.waf.account;

import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.query.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class AccountManage {
    /**
     * Bound with a single accountID; getAccount converts only the first row this returns.
     */
    private String query_account = "select * from XSAccount where accountID=?";

    /**
     * Run with null values, so it has no placeholders and selects every account row.
     */
    private String query_AllAcount = "select * from XSAccount";

    public AccountManage() {
    }

    /**
     * The first placeholder takes the new roleID and the second picks the accounts to change.
     */
    private String update_by_roleID = "update xsAccount set roleID=? where roleID=?";

    /**
     * Rewrites the roleID of every account that holds the given roleID: the values array binds an
     * empty string to the set clause and the argument to the where clause. Any exception,
     * including one caused by a null factory from getDataBase, gives false.
     */
    public boolean updateAccounts(String roleID){

        try {
            return getDataBase().executeQuery(new Query(this.update_by_roleID, new String[]{"", roleID}));
        } catch (Exception ex) {
            return false;
        }
    }
    /**
     * 得到某个账号
     *
     * @param accountID
     *            String
     * @return Account
     */
    public Account getAccount(String accountID) {
        // The accountID fills the one placeholder in query_account; with no catch here, a null
        // factory from getDataBase makes this line throw to the caller.
        Collection coll = this.
                          getDataBase().
                          output(this.query_account, new String[] {accountID});

        Iterator it = coll.iterator();
        // Only the first matching row is converted; when nothing matches the method returns null,
        // so callers must check for it.
        if (it.hasNext()) {
            DBRow row = (DBRow) it.next();
            return convertRowToAccount(row);
        }
        return null;
    }

    /**
     * 编辑某个账户的内容
     *
     * @param account
     *            Account
     * @return boolean
     */
    public boolean editAccount(Account account) {
        try {
            String update =
                    "update XSAccount set accountName=?,roleID=?,password=?,ipAddress=?,macAddress=? where accountID=?";
            // The order must follow the placeholders in update: the five new column values first,
            // then accountID last for the where clause. unitID, personID, style and flag are not
            // changed by this method.
            String[] values = new String[] {
                              account.getAccountName(), account.getRoleID(),
                              account.getPassword(),
                              account.getIpAddress(), account.getMacAddress(),
                              account.getAccountID()};

            return this.getDataBase().executeQuery(new Query(update, values));
        }
        catch (Exception ex) {
            // Unlike the other write methods, this one prints the stack trace before returning
            // false.
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 增加某个账户
     *
     * @param account
     *            Account
     * @return boolean
     */
    public boolean insertAccount(Account account) {
        try {
            TableData td = new TableData();
            td.setTableID("XSAccount");
            DBRow row = new DBRow(1);
            // Each DataField gives the table, the column, a varchar type, two boolean flags and
            // the value taken from account. All six columns in this row use the same flag values,
            // true then false.
            DataField df = new DataField("XSAccount", "accountID", "varchar", true, false, account.getAccountID(), null);
            row.
                    add(df);
            df = new DataField(
                    "XSAccount", "accountName", "varchar", true, false, account.getAccountName(), null);
            row.
                    add(df);
            df = new DataField("XSAccount", "roleID", "varchar", true, false, account.getRoleID(),
                               null);
            row.
                    add(df);
            df = new DataField("XSAccount", "password", "varchar", true, false, account.getPassword(),
                               null);
            row.
                    add(df);
            df = new DataField(
                    "XSAccount", "ipAddress", "varchar", true, false, account.getIpAddress(), null);
            row.
                    add(df);
            df = new DataField("XSAccount", "macAddress", "varchar", true, false,
                               account.getMacAddress(), null);
            row.
                    add(df);

            // The row carries only the six columns set above, so unitID, personID, style and flag
            // are not supplied by this insert.
            td.
                    addRow(row);

            return this.getDataBase().save(td);
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * 删除某些账户
     *
     * @param accountIDs
     *            String[]
     * @return boolean
     */
    public boolean deleteAccount(String[] accountIDs) {
        try {
            // An empty array returns false without touching the database. A null array throws
            // here, and the catch turns that into false as well.
            if (accountIDs.length == 0) {
                return false;
            }

            String delete_account = " delete from XSAccount where accountID in(";
            // Appends one placeholder per ID with a comma between each pair, skipping the comma
            // after the last: for three IDs the text ends as in(?,?,?).
            for (int i = 0; i < accountIDs.length; i++) {
                delete_account = delete_account + "?";
                if (i == accountIDs.length - 1) {
                    continue;
                }
                delete_account += ",";
            }
            delete_account += ")";
            Query query = new Query();
            query.setQueryText(delete_account);
            // The IDs bind to the placeholders in array order, so the count of question marks
            // built above always equals the array length.
            query.setValues(accountIDs);
            return this.getDataBase().executeQuery(query);
        }
        catch (Exception ex) {
            return false;
        }

    }

    /**
     * 获取所有的账户列表
     *
     * @return Collection
     */
    public Collection getAccounts() {
        Collection result = new ArrayList();
        // Null values are passed because query_AllAcount has no placeholders.
        Collection coll = this.
                          getDataBase().
                          output(query_AllAcount,
                                 null);

        Iterator it = coll.iterator();
        while (it.hasNext()) {
            DBRow row = (DBRow) it.next();
            // Each conversion may run its own role lookup, so one call can issue one extra query
            // per account that has a roleID.
            result.add(convertRowToAccount(row));
        }
        return result;
    }

    /**
     * Reads ten named columns and casts each value to String, so a column missing from the row or
     * a non-string value makes this throw. setRole is called only when roleID is not null, and it
     * receives whatever RoleProcess.getRole returns, which is null when no XSRole row matches.
     */
    private Account convertRowToAccount(DBRow row) {
        String accountID = (String) row.getField("accountID").getValue();
        String accountName = (String) row.getField("accountName").getValue();
        String roleID = (String) row.getField("roleID").getValue();
        String unitID = (String) row.getField("unitID").getValue();
        String personID = (String) row.getField("personID").getValue();
        String password = (String) row.getField("password").getValue();
        String style=(String)row.getField("style").getValue();
        String ipAddress = (String) row.getField("ipAddress").getValue();
        String macAddress = (String) row.getField("macAddress").getValue();
        String flag = (String) row.getField("flag").getValue();
        Account account = new Account();
        account.setAccountID(accountID);
        account.setAccountName(accountName);
        account.setRoleID(roleID);
        account.setUnitID(unitID);
        account.setPassword(password);
        account.setPersonID(personID);
        account.setStyle(style);
        account.setIpAddress(ipAddress);
        account.setMacAddress(macAddress);
        account.setFlag(flag);
        if (roleID != null) {
            RoleProcess process = new RoleProcess();
            account.setRole(process.getRole(roleID));
        }
        return account;
    }

    public static void main(String[] args) {
        AccountManage accountmanage = new AccountManage();
        // Looks up the account with ID admin and discards the result.
        accountmanage.getAccount("admin");

    }



    /**
     * Requests a fresh admin authorization on every call and passes it to
     * DataBaseFactory.getInstance. An UnauthorizedException is swallowed and null is returned, so
     * the next call on the result throws.
     */
    private DataBaseFactory getDataBase() {
        try {
            return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
        } catch (UnauthorizedException ex) {
            return null;
        }
    }



}
