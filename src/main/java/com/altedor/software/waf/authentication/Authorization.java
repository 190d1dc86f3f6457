package com.altedor.software.waf.authentication;

/**
 * 所有权限认证接口
 */

public interface Authorization {

    //获取账户Id
    public String getAccountID();

    //获取角色Id
    public String getRoleID();

    //是否被授权
    public boolean isAuthorized();
}
