/*
 * Turns a string into the bytes of a zip archive with one entry named "0" holding its UTF-8 bytes,
 * and back.
 */
package com.gartanor.hrims.j52.export.zip_string.create;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 字符串压缩：压缩为只含一个条目的zip数据（以"PK"开头，Base64后以"UEsDBB"开头），解压取回字符串
 */
public class Zip_Str_fileCreate {

	private static final String ENTRY = "0";
	private static final String CHARSET = "UTF-8";

	public static byte[] compress(String str) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ZipOutputStream zos = new ZipOutputStream(bos);
			zos.putNextEntry(new ZipEntry(ENTRY));
			zos.write(str.getBytes(CHARSET));
			zos.closeEntry();
			// Closing writes the archive's closing records, so the bytes are taken only after it.
			zos.close();
		} catch (IOException e) {
			// in memory: does not happen
			throw new IllegalStateException(e);
		}
		return bos.toByteArray();
	}

	public static String decompress(byte[] data) throws IOException {
		ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(data));
		try {
			// Only the first entry is read; data with no entry throws, while an empty entry gives
			// "".
			if (zis.getNextEntry() == null) {
				throw new IOException("no zip entry");
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = zis.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), CHARSET);
		} finally {
			zis.close();
		}
	}
}
