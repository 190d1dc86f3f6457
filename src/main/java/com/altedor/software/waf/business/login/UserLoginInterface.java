package com.altedor.software.waf.business.login;

/**
 * 用户自定义登陆业务
 */

public interface UserLoginInterface {

    /**
     * 自定义登陆规则
     * @param username 用户名或账号
     * @param password 用户密码
     */
    boolean authentification(String username, String password);

}
