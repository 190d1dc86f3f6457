/*
 * Exercises CertificateServiceAction.do over HTTP. The tests upload a generated PNG through the
 * admin session, then check the BK_CERTIFICATE_FILE row, the preview file on disk, the gallery
 * XML, the per-state counts and the submit, examine and cancel steps. upload records every stored
 * FILEPATH in written. After each test, clean deletes each image, its _m1 preview and the folders
 * left empty, then removes P0001's rows. Tests that need an existing scan call upload first and
 * read its ID back by owner.
 */
package com.lantaria.certificate.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Scanned certificates of person P0001 in unit 001: uploaded with a preview, listed, counted by state, deleted. */
public class CertificateServiceActionTest {
	private static final String PATH = "/CertificateServiceAction.do";
	/**
	 * The query string names unit 001, type T0001 and owner P0001. A test that leaves COWNED out
	 * expects the upload to be refused.
	 */
	private static final String UPLOAD = PATH + "?method=upload&tabCode=RS_A01&colCode=zhengben&CAREA=001&CTYPE=T0001&COWNED=P0001&saveDir=certificate";

	/** The files the uploads wrote (relative to the webapp folder). */
	private final List<String> written = new ArrayList<String>();

	@After
	public void clean() throws Exception {
		for (String path : written) {
			// Stored paths are relative to src/main/webapp, so the files are found only when the
			// tests run from the project folder.
			File f = new File("src/main/webapp/" + path);
			f.delete();
			// The preview sits beside the image with _m1 before .png. For a name without .png, the
			// replace changes nothing, which is why that test records path + _m1 itself.
			new File(f.getPath().replace(".png", "_m1.png")).delete();
			// the date folders made for it
			for (File d = f.getParentFile(); d.delete() && !d.getName().equals("certificate"); d = d.getParentFile())
				;
		}
		// Removes every certificate row of P0001, including rows from uploads whose path was not
		// recorded.
		WebTestHelper.exec("delete from BK_CERTIFICATE_FILE where COWNED='P0001'");
	}

	private String upload() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 400x300 image, large enough that the preview has to be scaled down.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
		String r = WebTestHelper.admin().upload(UPLOAD, "file", "diploma.png", png.toByteArray());
		// The newest row by UPTIME is taken as this upload's. A failed upload leaves path null, so
		// nothing is queued for deletion.
		String path = WebTestHelper.value("select FILEPATH from BK_CERTIFICATE_FILE where COWNED='P0001' order by UPTIME desc");
		if (path != null)
			written.add(path);
		return r;
	}

	@Test
	public void anUploadedScanIsRecordedWithAPreviewAndListed() throws Exception {
		assertTrue(upload().startsWith("{\"success\":true"));
		String id = WebTestHelper.value("select ID from BK_CERTIFICATE_FILE where COWNED='P0001'");
		String path = WebTestHelper.value("select FILEPATH from BK_CERTIFICATE_FILE where ID=?", id);
		// A fresh upload starts in state 0, not yet submitted.
		assertEquals("0", WebTestHelper.value("select CSTATE from BK_CERTIFICATE_FILE where ID=?", id));
		assertEquals("diploma.png", WebTestHelper.value("select OLDFILENAME from BK_CERTIFICATE_FILE where ID=?", id));
		assertTrue(path, path.startsWith("certificate/"));
		// the preview fits 180x230
		BufferedImage preview = ImageIO.read(new File("src/main/webapp/" + path.replace(".png", "_m1.png")));
		// Fitting 400x300 into 180x230 while keeping its shape is bound by the width: the scale is
		// 180/400, which gives 180x135.
		assertEquals(180, preview.getWidth());
		// getCertPic answers with the preview's path.
		assertTrue(WebTestHelper.get(PATH, "method", "getCertPic", "ID", id).contains(path.replace(".png", "_m1.png")));
		String xml = WebTestHelper.post(PATH, "method", "list", "fparams", "{\"CAREA\":\"001\",\"CTYPE\":\"T0001\",\"COWNED\":\"P0001\"}");
		// The list is gallery XML: each photo is named by its row ID and its source is the stored
		// path prefixed with ../../.
		assertTrue(xml, xml.contains("<name>" + id + "</name>") && xml.contains("<source>../../" + path + "</source>"));
		// A different type for the same owner lists no photos.
		assertTrue(WebTestHelper.post(PATH, "method", "list", "fparams", "{\"CAREA\":\"001\",\"CTYPE\":\"T0002\",\"COWNED\":\"P0001\"}")
				.indexOf("<photo>") < 0);
		// no owner given: an empty gallery
		assertTrue(WebTestHelper.post(PATH, "method", "list", "fparams", "{\"CAREA\":\"001\",\"CTYPE\":\"T0001\"}").contains("<galleries>"));
	}

	@Test
	public void aTypeIsDeletedOnlyWhenNoScanUsesIt() throws Exception {
		WebTestHelper.exec("insert into BK_CERTIFICATE_TYPE (TID, TNAME, OCODE, TRUN, OID) values ('T0918', '测试证书', '001', '1', 9)");
		WebTestHelper.exec("insert into BK_CERTIFICATE_FILE (ID, CTYPE, COWNED, CAREA) values ('T0918F', 'T0918', 'P0001', '001')");
		try {
			// While a scan still uses the type, the delete answers 1 instead of true and the type
			// stays.
			assertEquals("1", WebTestHelper.post(PATH, "method", "DeleteCertCategory", "CID", "T0918").trim());
			assertEquals(1, WebTestHelper.count("select count(*) from BK_CERTIFICATE_TYPE where TID='T0918'"));
			WebTestHelper.exec("delete from BK_CERTIFICATE_FILE where ID='T0918F'");
			assertEquals("true", WebTestHelper.post(PATH, "method", "DeleteCertCategory", "CID", "T0918").trim());
			assertEquals(0, WebTestHelper.count("select count(*) from BK_CERTIFICATE_TYPE where TID='T0918'"));
		} finally {
			// Removes the type even when an assertion failed before the second delete.
			WebTestHelper.exec("delete from BK_CERTIFICATE_TYPE where TID='T0918'");
		}
	}

	@Test
	public void anUploadMissingItsOwnerIsRefused() throws Exception {
		String r = WebTestHelper.admin().upload(PATH + "?method=upload&tabCode=RS_A01&colCode=zhengben&CAREA=001&CTYPE=T0001", "file",
				"x.png", new byte[] { 1 });
		assertTrue(r, r.startsWith("{\"success\":false"));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_CERTIFICATE_FILE where COWNED='P0001'"));
	}

	@Test
	public void aScanNamedWithoutExtensionIsRecorded() throws Exception {
		// A one-byte body named without an extension is still recorded, and its path is queued
		// with and without _m1 for clean.
		String r = WebTestHelper.admin().upload(UPLOAD, "file", "diploma", new byte[] { 1 });
		String path = WebTestHelper.value("select FILEPATH from BK_CERTIFICATE_FILE where COWNED='P0001' and OLDFILENAME='diploma'");
		if (path != null) {
			written.add(path);
			written.add(path + "_m1");
		}
		assertTrue(r, r.startsWith("{\"success\":true") && path != null);
	}

	private static String examine(String method, String state, String id) throws Exception {
		// keyvalues is a JSON array of ID objects, and CSTATE carries the state to move the scans
		// into.
		return WebTestHelper.post(PATH, "method", method, "CAREA", "001", "CSTATE", state, "keyvalues", "[{\"ID\":\"" + id + "\"}]").trim();
	}

	@Test
	public void aSubmittedScanIsKeptUntilItIsTakenBackAndTheStatesAreCounted() throws Exception {
		upload();
		String id = WebTestHelper.value("select ID from BK_CERTIFICATE_FILE where COWNED='P0001'");
		assertEquals("{success:true,tips:'Msg.common.success'}", examine("SubmitExamineCertsService", "1", id));
		assertEquals("1", WebTestHelper.value("select CSTATE from BK_CERTIFICATE_FILE where ID=?", id));
		String counts = WebTestHelper.get(PATH, "method", "getCstateNum", "CAREA", "001", "COWNED", "P0001");
		// Counts come per state code: after the submit, C0 holds none and C1 holds one.
		assertTrue(counts, counts.contains("{\"CODE\":\"C0\",\"CNUM\":0}") && counts.contains("{\"CODE\":\"C1\",\"CNUM\":1}"));
		// Deleting a submitted scan is answered with something other than the bare success text,
		// and the row stays.
		assertTrue(WebTestHelper.get(PATH, "method", "delete", "filename", id).trim().length() > "success".length());
		assertEquals(1, WebTestHelper.count("select count(*) from BK_CERTIFICATE_FILE where ID=?", id));
		// submitted twice: only a scan not yet submitted is submitted
		examine("SubmitExamineCertsService", "2", id);
		assertEquals("1", WebTestHelper.value("select CSTATE from BK_CERTIFICATE_FILE where ID=?", id));
		// Taking the scan back to state 0 lets the next delete succeed and remove the row.
		examine("BackExamineCertsService", "0", id);
		assertEquals("success", WebTestHelper.get(PATH, "method", "delete", "filename", id).trim());
		assertEquals(0, WebTestHelper.count("select count(*) from BK_CERTIFICATE_FILE where ID=?", id));
	}

	@Test
	public void theTypeTreeShowsTheUnitsTypesInUse() throws Exception {
		String tree = WebTestHelper.get(PATH, "method", "TreeDataService", "node", "001");
		// The tree for unit 001 lists T0001 and T0002 but not T0003, and the next type ID offered
		// is T0004.
		assertTrue(tree, tree.contains("\"id\":\"T0001\"") && tree.contains("\"id\":\"T0002\"") && !tree.contains("T0003"));
		assertEquals("{\"NEWID\":\"T0004\"}", WebTestHelper.get(PATH, "method", "createCertTypeId").trim());
	}

	private static String edit(String method, String state, String id) throws Exception {
		// Unlike examine, this names the table and sends the key as keyvalue rather than
		// keyvalues.
		return WebTestHelper.post(PATH, "method", method, "tabCode", "BK_CERTIFICATE_FILE", "CAREA", "001", "CSTATE", state, "keyvalue",
				"[{\"ID\":\"" + id + "\"}]").trim();
	}

	@Test
	public void aSubmittedScanIsExaminedThenCancelledWithWhoAndWhen() throws Exception {
		upload();
		String id = WebTestHelper.value("select ID from BK_CERTIFICATE_FILE where COWNED='P0001'");
		// only a submitted scan is examined
		assertEquals("{success:false,tips:'Msg.common.failure'}", edit("moreEditService", "2", id));
		examine("SubmitExamineCertsService", "1", id);
		// Once submitted (state 1), the same edit to state 2 succeeds.
		assertEquals("{success:true,tips:'Msg.common.success'}", edit("moreEditService", "2", id));
		String[] row = WebTestHelper.rows("select CSTATE, CAUSER, CATIME from BK_CERTIFICATE_FILE where ID=?", id).get(0);
		assertEquals("2", row[0]);
		// CAUSER holds the display name of the admin user, as BK_UP_U gives it, and CATIME is
		// filled in.
		assertEquals(WebTestHelper.value("select UNAME from BK_UP_U where UCODE='admin'"), row[1]);
		assertTrue(row[2] != null);
		// moreEditDService moves the scan to state 5 and fills CDUSER and CDTIME instead.
		assertEquals("{success:true,tips:'Msg.common.success'}", edit("moreEditDService", "5", id));
		row = WebTestHelper.rows("select CSTATE, CDUSER, CDTIME from BK_CERTIFICATE_FILE where ID=?", id).get(0);
		assertEquals("5", row[0]);
		assertTrue(row[1] != null && row[2] != null);
	}
}
