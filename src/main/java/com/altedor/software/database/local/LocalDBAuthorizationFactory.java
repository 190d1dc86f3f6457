/*
 * Authorization factory for the local database whose two factory methods each return null,
 * whatever account is passed, instead of an authorization object.
 */
package com.altedor.software.database.local;

import com.altedor.software.waf.account.Account;
import com.altedor.software.waf.authentication.DBAuthorization;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;

public class LocalDBAuthorizationFactory extends DBAuthorizationFactory
{   
    public LocalDBAuthorizationFactory() {
        super();
    }


	@Override
	public DBAuthorization createDBAuthorization(Account account) {
		return null;
	}

	@Override
	public DBAuthorization createAdminAuthorization() {
		return null;
	}
}
