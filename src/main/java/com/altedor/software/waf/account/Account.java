/*
 * Holds one account's identity, role id, password, network addresses and flag as plain properties
 * with no checks. Each setter stores its argument as given, so null and empty strings pass through
 * unchanged. The Role object is held beside roleID, and setting one neither sets nor checks the
 * other, so a caller that changes roleID must also set role to keep them in step.
 */
package com.altedor.software.waf.account;

import java.io.Serializable;

/**
 * A user account (table XSAccount) with its role.
 */
public class Account implements Serializable {
    private String accountID;
    private String accountName;
    private String roleID;
    private String unitID;
    private String personID;
    /**
     * Stored exactly as set; this class applies no hashing, masking or comparison of its own.
     */
    private String password;
    private String style;
    private String ipAddress;
    private String macAddress;
    private String flag;
    private Role role;

    /**
     * Leaves every field null, so an account can be built first and filled through the setters
     * afterwards.
     */
    public Account() {
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setUnitID(String unitID) {
        this.unitID = unitID;
    }

    public void setPersonID(String personID) {
        this.personID = personID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     * May be null until setRole is called, even when roleID already holds a value.
     */
    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }
}
