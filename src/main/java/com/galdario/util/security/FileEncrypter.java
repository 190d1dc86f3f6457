/*
 * Encrypts and decrypts whole files with AES in CBC mode: encrypt writes a random IV and then the
 * cipher text, and decrypt takes the IV back from the first 16 bytes and streams the rest through
 * the cipher. Both pass their streams through copy, whose closing of the cipher stream finishes
 * the last block.
 */
package com.galdario.util.security;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the export files (when JGlobals.expfileencrypt is true) so that only this program
 * reads them back: AES in CBC mode, the random IV written before the encrypted content.
 */
public class FileEncrypter {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private final SecretKeySpec key;

	public FileEncrypter() {
		try {
			// The first 16 bytes of a SHA-256 digest of a fixed text form the AES-128 key, so
			// every instance holds the same key and decrypts what any other encrypted.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(
					"com.galdario.util.security.FileEncrypter".getBytes("UTF-8"));
			byte[] k = new byte[16];
			System.arraycopy(digest, 0, k, 0, 16);
			key = new SecretKeySpec(k, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void encrypt(String oldFile, String newFile) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		InputStream in = new FileInputStream(oldFile);
		try {
			OutputStream out = new FileOutputStream(newFile);
			try {
				out.write(iv);
				copy(in, new CipherOutputStream(out, cipher));
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public void decrypt(String oldFile, String newFile) throws Exception {
		InputStream in = new FileInputStream(oldFile);
		try {
			byte[] iv = new byte[16];
			int n = 0;
			// A single read may return fewer bytes than asked, so it loops; a file shorter than 16
			// bytes is rejected.
			while (n < iv.length) {
				int r = in.read(iv, n, iv.length - n);
				if (r < 0)
					throw new IllegalArgumentException("not an encrypted file: " + oldFile);
				n += r;
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			OutputStream out = new FileOutputStream(newFile);
			try {
				copy(new CipherInputStream(in, cipher), out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[0x200];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		out.flush();
		// Closing the cipher stream runs the final step that pads and writes the last block, e.g.
		// a 100-byte file becomes 16 IV bytes plus 112 encrypted bytes.
		if (out instanceof CipherOutputStream)
			out.close();
	}
}
