/*
 * Gives callers a DataBaseFactory built from an admin authorization. If the authorization is
 * refused, the stack trace is printed and getDatabase returns null instead of throwing.
 */
package com.galdario.nrp.model;

import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;

public class  NrpCommonConDAO{
	public NrpCommonConDAO(){
		
	}
	public DataBaseFactory getDatabase() {
		DataBaseFactory db = null;
		try {
			db = DataBaseFactory
			.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}

		return db;
	}
}
