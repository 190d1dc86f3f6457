package com.galdario.dictionary;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/**
 * The full reload of the dictionaries that DicLoadThread runs: lookups answer from the loaded ones until the new ones stand.
 * A reload that fails halfway keeps the program in the state in which a running reload leaves it, without waiting on threads.
 */
public class DicLoadThreadTest {

	/** DicLoadThread's full reload of the two caches, called on the webapp's own instances. */
	private static void reloadAll() throws Exception {
		// The dictionary singletons are loaded through the webapp's class loader. This reaches the
		// instances the running program uses, not separate ones in the test's loader.
		ClassLoader webapp = WebTestHelper.webappClassLoader();
		Thread th = Thread.currentThread();
		ClassLoader old = th.getContextClassLoader();
		// Code that looks up classes through the context loader then finds the webapp's classes.
		// The old loader is put back in finally.
		th.setContextClassLoader(webapp);
		try {
			for (String name : new String[] { "com.galdario.dictionary.util.DictionaryInstanse", "com.galdario.dictionary.model.DictionaryJSON" }) {
				Class<?> c = webapp.loadClass(name);
				try {
					// getInstance is static, hence invoke(null). A failure inside sycreload
					// arrives wrapped in InvocationTargetException and is dropped, so the second
					// cache still gets its reload.
					c.getMethod("sycreload").invoke(c.getMethod("getInstance").invoke(null));
				} catch (InvocationTargetException e) { // the loop of DicLoadThread goes on
				}
			}
		} finally {
			th.setContextClassLoader(old);
		}
	}

	private static String sexTree() throws Exception {
		return WebTestHelper.get("/NaviTreeServiceAction.do", "method", "NormalTreeService", "key", "SEX", "node", "BK_ROOT");
	}

	@Test
	public void aReloadThatFailsHalfwayLeavesTheLoadedDictionaries() throws Exception {
		assertTrue(sexTree(), sexTree().contains("text:\"男\"")); // (the first request starts the program's dictionaries)
		// a dictionary row with neither a type nor a table: each load stops at it, before SEX and DIC_UMK
		WebTestHelper.exec("insert into DIC_MANAGE (TABLECODE, ISVALI, ISLEAF) values ('DIC_RELOAD_BROKEN', '1', 'true')");
		try {
			// The broken row is deleted in finally, so later loads do not stop at it.
			reloadAll();
		} finally {
			WebTestHelper.exec("delete from DIC_MANAGE where TABLECODE='DIC_RELOAD_BROKEN'");
		}
		// After the failed reload, lookups still answer from the dictionaries loaded earlier.
		assertTrue(sexTree(), sexTree().contains("text:\"男\""));
		// the person form names 李四's unit through the code dictionaries
		String form = WebTestHelper.post("/PersonFormDataServiceAction.do", "method", "loaddataService", "TCODE", "T_PERSON", "PERID", "P0002");
		assertTrue(form, form.contains("\"val\":\"示范单位\""));
	}
}
