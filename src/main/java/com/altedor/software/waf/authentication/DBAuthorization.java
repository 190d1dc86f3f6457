/*
 * Holds the account ID, role ID, an in-scope flag and the persons visible to the role, as built by
 * the authorization factories, and implements Serializable; each field has a plain getter and
 * setter.
 */
package com.altedor.software.waf.authentication;

import java.io.Serializable;

/**
 * 数据库操作权限验证
 */

public class DBAuthorization implements Authorization, Serializable {
    private String accountID;    //用户ID
    private String roleID;       //角色ID
    /**
     * Set to true by the factories for admin authorizations and for accounts whose role type is
     * "1".
     */
    private boolean immission = false;   //是否为权限控制范围之内
    /**
     * Entries are unitID concatenated with personID from the role-person query, in ascending
     * order; null for admin authorizations and possibly after a failed query.
     */
    private String[] permissionPersons = null;   //获取该角色可见人员
    private boolean authorized = true;   //是否被授权

    public DBAuthorization() {
    }

    /**
     * Stores the array reference as given, without copying it.
     */
    public DBAuthorization(String accountID, String roleID, boolean immission, String[] permissionPersons) {
        this.accountID = accountID;
        this.roleID = roleID;
        this.immission = immission;
        this.permissionPersons = permissionPersons;
    }

    @Override
    public String getAccountID() {
        return accountID;
    }

    @Override
    public String getRoleID() {
        return roleID;
    }

    @Override
    public boolean isAuthorized() {
        return false;
    }

    public boolean isImmission() {
        return immission;
    }

    public String[] getPermissionPersons() {
        return permissionPersons;
    }

    public void setImmission(boolean immission) {
        this.immission = immission;
    }

    public void setPermissionPersons(String[] permissionPersons) {
        this.permissionPersons = permissionPersons;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }
}
