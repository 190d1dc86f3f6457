/*
 * Provides one lazily created, process-wide factory for DBAuthorization objects. Its concrete
 * class comes from the DBAuthorization.factory.class property, or DefaultDBAuthorizationFactory by
 * default, and is instantiated by reflection under a static lock so concurrent first calls create
 * only one instance.
 */
package com.altedor.software.waf.authentication;

import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.account.Account;

public abstract class DBAuthorizationFactory {

    private static DBAuthorizationFactory factory;
    private static Object synchronizedLock = new Object();
    private static String className = "com.altedor.software.waf.authentication.DefaultDBAuthorizationFactory";

    public static DBAuthorizationFactory getInstance() {
        synchronized (synchronizedLock) {
            if (factory != null) {
                return factory;
            }
            try {
                String factoryClass = JGlobals.getInstance().getProperty("DBAuthorization.factory.class");
                // Values of three characters or fewer are ignored and the previous class name is
                // kept.
                if (factoryClass != null && factoryClass.length() > 3) {
                    className = factoryClass;
                }
                Class c = Class.forName(className);
                factory = (DBAuthorizationFactory) c.newInstance();
                return factory;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public abstract DBAuthorization createDBAuthorization(Account account);

    public abstract DBAuthorization createAdminAuthorization();
}
