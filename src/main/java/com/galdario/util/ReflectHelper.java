package com.galdario.util;

/**
 * Loads classes named in settings, through the web application's class loader first.
 */
public class ReflectHelper {

	public static Class classForName(String name) throws ClassNotFoundException {
		// The context loader can see the web application's classes; when it is absent or misses,
		// Class.forName uses this class's loader.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader != null) {
			try {
				return loader.loadClass(name);
			} catch (ClassNotFoundException e) {
				// fall back to the loader of this class
			}
		}
		return Class.forName(name);
	}
}
