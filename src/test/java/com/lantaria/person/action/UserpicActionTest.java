/*
 * Tests the photo endpoint /uploadPic.do: single uploads, cropping an uploaded picture, batch
 * photos matched to persons by name, the gallery XML, thumbnail making, and the zip of a query's
 * photos. The tests write and read real image files under src/main/webapp by relative path, so
 * they depend on the working directory being the project root. Each test that creates files or
 * RS_A01_USERPIC rows removes them in a finally block.
 */
package com.lantaria.person.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** A person's photo: the uploaded picture (images/temp) cropped into images/userPhoto, recorded and read back. */
public class UserpicActionTest {

	/**
	 * Asks for the picture shown at 40x50 to be cut at offset (5,10) to 20x30 at zoom 1 for P0002;
	 * the reply is the saved path, or "1" when the picture is not found.
	 */
	private static String crop(String picture) throws Exception {
		return WebTestHelper.post("/uploadPic.do", "operate", "saveUserPic", "id", "P0002", "picture", picture, "txt_width", "40",
				"txt_height", "50", "txt_left", "5", "txt_top", "10", "txt_DropWidth", "20", "txt_DropHeight", "30", "txt_Zoom", "1").trim();
	}

	@Test
	public void theCroppedPhotoIsSavedAndShown() throws Exception {
		// Only the bare file name is sent, so the picture has to sit in images/temp where the crop
		// looks for it.
		File temp = new File("src/main/webapp/images/temp/test-upload-P0002.png");
		temp.getParentFile().mkdirs();
		// 80x100 is larger than the 40x50 shown size, so the cut lies well inside the picture.
		ImageIO.write(new BufferedImage(80, 100, BufferedImage.TYPE_INT_RGB), "png", temp);
		String url = null;
		try {
			// The returned path serves three checks: the stored PICPATH, the getUserPic reply, and
			// the file read from disk.
			url = crop(temp.getName());
			assertEquals(url, WebTestHelper.value("select PICPATH from RS_A01_USERPIC where USERSID='P0002'"));
			assertEquals("{\"success\":true,\"data\":{\"msg\":\"" + url + "\"}}",
					WebTestHelper.post("/uploadPic.do", "operate", "getUserPic", "userId", "P0002").trim());
			// the picture shown at 40x50 is cut at (5,10) to 20x30
			BufferedImage saved = ImageIO.read(new File("src/main/webapp/" + url));
			assertEquals(20, saved.getWidth());
			assertEquals(30, saved.getHeight());

			// the photos of a query's persons, zipped for download (张三 has none)
			String page = WebTestHelper.post("/PersonQuerySeriveceAction.do", "method", "downLoadQueryImgsZip", "queryCode", "VIEW_Q_RS_PIC",
					"queryUuid", "pic");
			assertTrue(page, page.contains("导出人数:&nbsp;1&nbsp人"));
			assertTrue(page, page.contains("张三 无照片!"));
			// The zip name sits between the last "fileName=" (9 characters, hence the +9) and the
			// following "')", URL-encoded twice, so it is decoded twice.
			String name = java.net.URLDecoder.decode(java.net.URLDecoder.decode(
					page.substring(page.lastIndexOf("fileName=") + 9, page.indexOf("')", page.lastIndexOf("fileName="))), "UTF-8"), "UTF-8");
			File zip = new File("src/main/webapp/images/temp/expimgs/" + name);
			try {
				// Entry names are read as GBK so that the Chinese file name 李四.png can be looked
				// up.
				java.util.zip.ZipFile z = new java.util.zip.ZipFile(zip, java.nio.charset.Charset.forName("GBK"));
				assertEquals(1, z.size());
				assertTrue(z.getEntry("李四.png") != null);
				z.close();
			} finally {
				// The zip is deleted even when an assertion inside fails.
				zip.delete();
			}
		} finally {
			temp.delete();
			WebTestHelper.exec("delete from RS_A01_USERPIC where USERSID='P0002'");
			// url stays null when the crop call itself threw, and then there is no file to remove.
			if (url != null) {
				File f = new File("src/main/webapp/" + url);
				// the file and the date folders made for it
				while (f.delete() && !f.getParentFile().getName().equals("userPhoto"))
					f = f.getParentFile();
			}
		}
	}

	@Test
	public void anUploadedPictureLandsInTheUserPhotoFolder() throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		String r = WebTestHelper.admin().upload("/uploadPic.do?operate=uploadPic&id=P0002", "file", "me.png", png.toByteArray());
		// The stored name lies between "msg:'" (5 characters) and the last quote of the reply.
		String name = r.substring(r.indexOf("msg:'") + 5, r.lastIndexOf("'"));
		File saved = new File("src/main/webapp/images/userPhoto/" + name);
		try {
			assertEquals("{success:true,msg:'" + name + "'}", r.trim());
			// The saved name ends with the person id plus the upload's own extension, e.g.
			// P0002.png for me.png.
			assertEquals(true, name.endsWith("P0002.png") && saved.isFile());
		} finally {
			saved.delete();
		}
		// A non-picture is refused with success:true, so only the msg text tells the refusal apart
		// from a saved name.
		r = WebTestHelper.admin().upload("/uploadPic.do?operate=uploadPic&id=P0002", "file", "me.txt", new byte[] { 1 });
		assertEquals("{success:true,msg:'该文件不符合照片格式要求，上传失败！'}", r.trim());
	}

	@Test
	public void batchPhotosAreMatchedToPersonsByName() throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// The thumbnail x.jpg comes out 140 wide here from a 280-wide picture, and also from an
		// 80-wide one in the dealPic test.
		ImageIO.write(new BufferedImage(280, 220, BufferedImage.TYPE_INT_RGB), "png", png);
		assertEquals("{\"success\":true,\"datanames\":{\"FILENAME\":\"张三.png\"}}",
				WebTestHelper.admin().upload("/uploadPic.do?operate=uploadImgBatch", "file", "张三.png", png.toByteArray()).trim());
		// 1949 is the top folder made for P0001; deleting it removes the whole photo tree of the
		// test.
		File dir = new File("src/main/webapp/images/userPhoto/1949");
		try {
			// The second name matches no person; the page still reports success, and only 张三.png
			// is recorded.
			String page = WebTestHelper.post("/uploadPic.do", "operate", "resultImgBatch", "fileNames",
					java.net.URLEncoder.encode("[{\"FILENAME\":\"张三.png\"},{\"FILENAME\":\"无名氏.png\"}]", "UTF-8"));
			assertTrue(page, page.contains("上传成功"));
			// the person's folder is named by the birth date and number of the identity card
			String path = "images/userPhoto/1949/12/31/11010519491231002X/";
			// The recorded path is the thumbnail x.jpg, while the big picture b.jpg sits beside
			// it.
			assertEquals(path + "x.jpg", WebTestHelper.value("select PICPATH from RS_A01_USERPIC where USERSID='P0001'"));
			assertEquals(140, ImageIO.read(new File("src/main/webapp/" + path + "x.jpg")).getWidth());
			assertTrue(new File("src/main/webapp/" + path + "b.jpg").isFile());
		} finally {
			org.apache.commons.io.FileUtils.deleteQuietly(dir);
			WebTestHelper.exec("delete from RS_A01_USERPIC where USERSID='P0001'");
		}
	}

	@Test
	public void aPictureThatWasNotUploadedAnswers1() throws Exception {
		assertEquals("1", crop("never-uploaded.png"));
	}

	@Test
	public void theGalleryShowsTheBigPictureInThePhotosFolder() throws Exception {
		// No image file is needed: the gallery source is built from the recorded path, with b.png
		// in place of the file name and ../../ in front.
		WebTestHelper.exec("insert into RS_A01_USERPIC (USERSID, PICPATH, SID, SYS001) values ('P0002', 'images/userPhoto/2025/3/4/10/P0002.png', 'P0002', '1')");
		try {
			String xml = WebTestHelper.post("/uploadPic.do", "operate", "loadPersonImgsOgl", "fparams", "{\"keyvalues\":\"P0002\"}");
			assertTrue(xml, xml.contains("<source>../../images/userPhoto/2025/3/4/10/b.png</source>"));
		} finally {
			WebTestHelper.exec("delete from RS_A01_USERPIC where USERSID='P0002'");
		}
	}

	@Test
	public void theThumbnailIsMadeBesideEachBigPicture() throws Exception {
		// dealPic is posted without parameters, so it has to find this folder under userPhoto on
		// its own.
		File dir = new File("src/main/webapp/images/userPhoto/test-dealpic");
		dir.mkdirs();
		ImageIO.write(new BufferedImage(80, 100, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "b.png"));
		try {
			assertEquals("{\"success\":true}", WebTestHelper.post("/uploadPic.do", "operate", "dealPic").trim());
			// An 80-wide b.png gives a 140-wide x.png, so the thumbnail is made at that width even
			// when this means enlarging.
			assertEquals(140, ImageIO.read(new File(dir, "x.png")).getWidth());
		} finally {
			org.apache.commons.io.FileUtils.deleteQuietly(dir);
		}
	}
}
