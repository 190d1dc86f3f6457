/*
 * Passes both creation calls straight to the wrapped factory without changing the result; the
 * wrapped factory must be non-null, or every call throws NullPointerException.
 */
package com.altedor.software.waf.authentication;

import com.altedor.software.waf.account.Account;

public class DBAuthorizationFactoryProxy extends DBAuthorizationFactory {

    private DBAuthorizationFactory factory;

    public DBAuthorizationFactoryProxy(DBAuthorizationFactory factory) {
        this.factory = factory;
    }

    @Override
    public DBAuthorization createDBAuthorization(Account account) {
        return factory.createDBAuthorization(account);
    }

    @Override
    public DBAuthorization createAdminAuthorization() {
        return factory.createAdminAuthorization();
    }
}
