/*
 * Builds per-account DBAuthorization objects by loading, and caching per role, the sorted list of
 * persons a role may see from the XSRolePerson table. Loading that list itself needs database
 * access, which is obtained with an admin authorization from createAdminAuthorization. Admin
 * authorizations are marked authorized and in scope with no person list, while account
 * authorizations are marked not authorized and are in scope only for role type "1".
 */
package com.altedor.software.waf.authentication;

import com.altedor.software.tool.UtilCache;
import com.altedor.software.waf.account.Account;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class DefaultDBAuthorizationFactory extends DBAuthorizationFactory {

    private UtilCache protectedRole = null;

    /**
     * The ORDER BY on the concatenated key keeps the returned array sorted, which the
     * Arrays.binarySearch call in main relies on.
     */
    private String SELECT_ROLE_PERSON = "SELECT unitID + personID FROM XSRolePerson WHERE roleID = ? ORDER BY(unitID + personID)";

    public DefaultDBAuthorizationFactory() {
        this.protectedRole = new UtilCache("protectedRolePersons", 1000L, 1000L * 10);
    }

    //创建验证对象，按角色缓存
    @Override
    public DBAuthorization createDBAuthorization(Account account) {
        DBAuthorization authorization = null;
        if (account == null) {
            return null;
        }
        String roleID = account.getRoleID();
        // The cache is keyed by role ID alone and holds the role persons; every account gets its
        // own DBAuthorization instance.
        String[] rolePersons;
        if (protectedRole.containsKey(roleID)) {
            rolePersons = (String[]) protectedRole.get(roleID);
        } else {
            rolePersons = getRolePersons(roleID);
            protectedRole.put(roleID, rolePersons);
        }
        // immission is true only when the role type is exactly "1"; getRole() must be non-null
        // here.
        boolean immission = account.getRole().getType().equals("1");
        authorization = new DBAuthorization(account.getAccountID(), account.getRoleID(), immission, rolePersons);
        authorization.setAuthorized(false);
        return authorization;
    }

    /**
     * Returns one entry per row, taken from the first column of each row; the result may be null
     * when UnauthorizedException is caught.
     */
    private String[] getRolePersons(String roleID) {
        String[] rolePersons = null;
        try {
            DBAuthorization authorization = createAdminAuthorization();
            DataBaseFactory dataBase = DataBaseFactory.getInstance(authorization);
            Collection coll = dataBase.output(SELECT_ROLE_PERSON, new String[]{roleID});
            // Sized from the result count, so an empty result yields an empty array rather than
            // null.
            rolePersons = new String[coll.size()];

            DBRow row;
            Iterator iterator = coll.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                row = (DBRow) iterator.next();
                rolePersons[index++] = ((DataField) row.get(0)).getValue().toString();
            }
            return rolePersons;
        } catch (UnauthorizedException ex) {
            ex.printStackTrace(System.err);
        }
        return rolePersons;
    }

    //获取一个验证对象
    @Override
    public DBAuthorization createAdminAuthorization() {
        DBAuthorization authorization = new DBAuthorization(null, null, true, null);
        authorization.setAuthorized(true);
        return authorization;
    }

    /**
     * Loads the persons for one role and prints the count, a binary-search result against the
     * sorted list, and then each entry.
     */
    public static void main(String[] args) {
        DefaultDBAuthorizationFactory factory = new DefaultDBAuthorizationFactory();
        String[] persons = factory.getRolePersons("R42");
        System.err.println(persons.length);
        System.err.println(Arrays.binarySearch(persons, "03030031"));
        for (int i = 0; i < persons.length; i++) {
            System.err.println(persons[i]);
        }
    }
}
