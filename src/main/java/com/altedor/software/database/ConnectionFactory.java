package com.altedor.software.database;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.NameNotFoundException;
import javax.sql.DataSource;

/**
 * The connection pools of the process by name: bind opens a pool from its settings, lookup finds
 * a bound one, unbindAll closes them all. The pools are closed when the process ends.
 */
public class ConnectionFactory {
	private static final Map pools = new HashMap();
	private static boolean hooked = false;

	public static synchronized DataSource lookup(String name) throws NameNotFoundException {
		DataSource ds = (DataSource) pools.get(name);
		if (ds == null)
			throw new NameNotFoundException("no connection pool bound as " + name);
		return ds;
	}

	public static synchronized DataSource bind(String name, ConnectionParam param) {
		if (param == null)
			throw new IllegalArgumentException("no settings for the connection pool " + name);
		DataSourceImpl ds = new DataSourceImpl(param);
		// initConnection runs before the pool goes into the map; if it throws, the name stays
		// unbound.
		ds.initConnection();
		// Binding a name again replaces its entry.
		pools.put(name, ds);
		// The shutdown hook is added once per process, on the first bind.
		if (!hooked) {
			Runtime.getRuntime().addShutdownHook(new ReleasePools());
			hooked = true;
		}
		return ds;
	}

	public static synchronized void unbindAll() throws NameNotFoundException {
		for (Iterator it = pools.values().iterator(); it.hasNext();) {
			try {
				((DataSourceImpl) it.next()).close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		pools.clear();
	}
}
