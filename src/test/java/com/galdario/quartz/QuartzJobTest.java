package com.galdario.quartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.galdario.impexp.ZipFileUtils;
import com.galdario.test.WebTestHelper;

/** The nightly job's database backup, run in the webapp as the scheduler runs it. */
public class QuartzJobTest {

	/** Calls a static method (String arguments) of the webapp's own copy of a class, as code of the webapp. */
	private static void inWebapp(Class<?> c, String method, String... args) throws Exception {
		ClassLoader webapp = WebTestHelper.webappClassLoader();
		Thread th = Thread.currentThread();
		ClassLoader old = th.getContextClassLoader();
		// Code of the webapp that loads resources through the context class loader then finds the
		// webapp's own; the finally block restores the caller's loader even when the call throws.
		th.setContextClassLoader(webapp);
		try {
			Class<?>[] types = new Class<?>[args.length];
			java.util.Arrays.fill(types, String.class);
			// The target is null because the method is static; all parameter types are String, so
			// only methods taking nothing but Strings can be called; anything they throw arrives
			// wrapped in InvocationTargetException.
			webapp.loadClass(c.getName()).getMethod(method, types).invoke(null, (Object[]) args);
		} finally {
			th.setContextClassLoader(old);
		}
	}

	@Test
	public void theBackupWritesEveryTableIntoABackupFile() throws Exception {
		// A second of slack, so a file system that keeps modification times to the second still
		// counts the new backup as made after the start.
		long start = System.currentTimeMillis() - 1000;
		inWebapp(QuartzJob.class, "doSysBake");
		File made = null;
		// listFiles gives null when the folder is missing; if several new backups are found, the
		// last one listed is taken.
		for (File f : new File("src/main/webapp/bak").listFiles())
			if (f.getName().endsWith(".bkrs") && f.lastModified() >= start)
				made = f;
		assertNotNull("no new backup in src/main/webapp/bak", made);
		File out = Files.createTempDirectory("sysbak").toFile();
		try {
			inWebapp(ZipFileUtils.class, "decryptUnzip", made.getPath(), out.getPath());
			assertTrue(new File(out, "fileinfo.xml").isFile());
			String persons = "";
			for (File f : out.listFiles()) // the tables' names as the database lists them
				if (f.getName().equalsIgnoreCase("RS_A01.xml"))
					persons = FileUtils.readFileToString(f, "UTF-8");
			// On failure the message lists the files the backup unpacked to.
			assertTrue(java.util.Arrays.toString(out.list()), persons.contains("张三"));
		} finally {
			FileUtils.deleteQuietly(out);
			// The backup is deleted so a later run cannot mistake it for its own.
			made.delete();
		}
	}

	@Test
	public void thePostRepairGoesOnPastAPostWithoutAUnitAboveIt() throws Exception {
		// department 001001 has no unit among the six-character and longer codes above it
		WebTestHelper.exec("insert into RS_UNMKG (ID, SID, NAME, STATE, TYPE) values ('001001902', '001001', 'a', 1, 'MG'),"
				+ " ('00200101902', '00200101', 'b', 1, 'MG')");
		try {
			inWebapp(QuartzUnmkgJob.class, "doQuartzTimeJob", "UG", "0");
			// The post that has a unit above it still gets its unit and department.
			assertEquals("002001/00200101", WebTestHelper.value("select concat(NID, '/', MID) from RS_G01 where SID = '00200101902'"));
			// The post without a unit gets no row, and the job does not stop there.
			assertEquals(0, WebTestHelper.count("select count(*) from RS_G01 where SID = '001001902'"));
		} finally {
			// Runs even after a failed assertion, so the seeded posts cannot affect the next run.
			WebTestHelper.exec("delete from RS_G01 where SID in ('001001902', '00200101902')");
			WebTestHelper.exec("delete from RS_UNMKG where ID in ('001001902', '00200101902')");
		}
	}
}
