package com.altedor.software.waf.account;

import java.io.Serializable;

/**
 * Serializable role record mirroring the XSRole columns. All fields are plain strings and may be
 * null.
 */
public class Role
        implements Serializable {
    private String roleID;
    private String roleName;
    private String modelPrivilege;
    private String type;
    private String flag;
    private String dutyID; //岗位编号
    private String dutyText; //岗位名称
    public Role() {
    }

    /**
     * <p>
     * Description: 获得此对象中的flag
     * </p>
     *
     * @return String flag
     */
    public String getFlag() {
        return flag;
    }

    /**
     * <p>
     * Description: 获得此对象中的roleID
     * </p>
     *
     * @return String roleID
     */
    public String getRoleID() {
        return roleID;
    }

    /**
     * <p>
     * Description: 获得此对象中的role的名称
     * </p>
     *
     * @return String 此角色的名称
     */
    public String getRoleName() {
        return roleName;
    }

    /**
     * <p>
     * Description: 获得此对象中的role的类型
     * </p>
     *
     * @return String role的类型
     */
    public String getType() {
        return type;
    }

    /**
     * <p>
     * Description: 获得此对象中的modelPrivilege
     * </p>
     *
     * @return String modelPrivilege
     */
    public String getModelPrivilege() {
        return modelPrivilege;
    }

    public String getDutyID() {
        return dutyID;
    }

    public String getDutyText() {
        return dutyText;
    }

    /**
     * Values of type are compared as strings. "1" marks an admin role and "0" a common one; other
     * strings match neither.
     */
    public final static String ADMIN_TYPE = "1";
    public final static String COMMON_TYPE = "0";

    /**
     * <p>
     * Description: 设置此对象中的role的类型
     * </p>
     *
     * @param type
     *            role的类型
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setModelPrivilege(String modelPrivilege) {
        this.modelPrivilege = modelPrivilege;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setDutyText(String dutyText) {
        this.dutyText = dutyText;
    }

    public void setDutyID(String dutyID) {
        this.dutyID = dutyID;
    }
}
