package com.galdario.impexp.listener;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.galdario.impexp.ZipFileUtils;
import com.galdario.test.WebTestHelper;

/** The upgrade packages that the program applies at its start from the webapp's upgrade/ folder. */
public class UpgradeListenerTest {
	private static final File UPGRADE = new File("src/main/webapp/upgrade");

	/** An upgrade package in upgrade/ whose fileinfo.xml holds the given categories. */
	private static File pack(String name, String categories) throws Exception {
		File dir = Files.createTempDirectory("upgrade").toFile();
		try {
			FileUtils.writeStringToFile(new File(dir, "fileinfo.xml"), "<fileinfo><categoryList>" + categories
					+ "</categoryList><rTableList/></fileinfo>", "UTF-8");
			UPGRADE.mkdirs();
			File zip = new File(UPGRADE, name);
			inWebapp(w -> w.loadClass(ZipFileUtils.class.getName()).getMethod("encryptZip", String.class, String.class).invoke(null,
					zip.getPath(), dir.getPath()));
			return zip;
		} finally {
			FileUtils.deleteQuietly(dir);
		}
	}

	private interface Job {
		void run(ClassLoader webapp) throws Exception;
	}

	/** Runs job as code of the started webapp (its class loader as the thread's context loader). */
	private static void inWebapp(Job job) throws Exception {
		ClassLoader webapp = WebTestHelper.webappClassLoader();
		Thread th = Thread.currentThread();
		ClassLoader old = th.getContextClassLoader();
		th.setContextClassLoader(webapp);
		try {
			job.run(webapp);
		} finally {
			th.setContextClassLoader(old);
		}
	}

	/** The program's start: the listener run on the started webapp's own context. */
	private static void start() throws Exception {
		inWebapp(w -> {
			Object wac = w.loadClass("org.springframework.web.context.ContextLoader").getMethod("getCurrentWebApplicationContext").invoke(null);
			ServletContext sc = (ServletContext) wac.getClass().getMethod("getServletContext").invoke(wac);
			((ServletContextListener) w.loadClass(UpgradeListener.class.getName()).newInstance()).contextInitialized(new ServletContextEvent(sc));
		});
	}

	@Test
	public void theAppliedPackagesAreRemoved() throws Exception {
		File zip = pack("up_category.zip", "<category><code>C1</code><name>C1</name><tableList/><fileSetList/></category>");
		File tablesOnly = pack("up_tables_only.zip", ""); // a package of tables alone has no category
		try {
			start();
			assertFalse("the package is still in upgrade/", zip.exists());
			assertFalse("the package without categories is still in upgrade/", tablesOnly.exists());
		} finally {
			zip.delete();
			tablesOnly.delete();
		}
	}
}
