package com.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

/**
 * Gives the code the Spring context of the web application (WEB-INF/applicationContext.xml, loaded
 * by the ContextLoaderListener of web.xml), so that beans such as RSdataSource are found by name.
 */
public class Application {
	private static final Application instance = new Application();
	private ApplicationContext ctx;

	private Application() {
	}

	public static Application getInstance() {
		return instance;
	}

	public ApplicationContext getCtx() {
		// Looked up lazily because the instance exists before the web context starts. The first
		// context found is cached for good.
		if (ctx == null) {
			ctx = ContextLoader.getCurrentWebApplicationContext();
			// Fails with a clear message when called outside a started web application, e.g. from
			// a plain unit test.
			if (ctx == null)
				throw new IllegalStateException("the Spring context of the web application is not started");
		}
		return ctx;
	}
}
