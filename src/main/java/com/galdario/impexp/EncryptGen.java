/*
 * Produces newFile from oldFile either by encrypting or decrypting it with the shared
 * FileEncrypter, or by a plain byte copy. Which one happens is decided on every call by the global
 * property "JGlobals.expfileencrypt". Elapsed time is printed only when the crypto path runs.
 */
package com.galdario.impexp;

import com.galdario.util.security.FileEncrypter;
import com.altedor.software.tool.JGlobals;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class EncryptGen{
	static final byte[] KEYVALUE = "KEYVALUE_PLACEHOLDER"
			.getBytes();
	static final int BUFFERLEN = 0X200;
	public static final boolean isEncrypt = false;
	public static FileEncrypter fe = new FileEncrypter();

	public static void encryptFile(String oldFile,String newFile) throws Exception {
		long cur = System.currentTimeMillis();
		String encrypt  = null;
		encrypt = JGlobals.getInstance().getProperty("JGlobals.expfileencrypt");
		// Only the exact string "true" turns encryption on; any other value, including a missing
		// (null) property, falls back to a copy, so newFile is written either way.
		if(!"true".equals(encrypt)){
			FileUtils.copyFile(new File(oldFile), new File(newFile));
			return;
		}
		fe.encrypt(oldFile, newFile);
		System.out.println("加密时间为："+(System.currentTimeMillis() - cur));
	}
	public static void decryptFile(String oldFile,String newFile) throws Exception{
		long cur = System.currentTimeMillis();
		String encrypt  = null;
		encrypt = JGlobals.getInstance().getProperty("JGlobals.expfileencrypt");
		if(!"true".equals(encrypt)){
			FileUtils.copyFile(new File(oldFile), new File(newFile));
			return;
		}
		fe.decrypt(oldFile,newFile);
		System.out.println("解密时间为："+(System.currentTimeMillis() - cur));
	}
	
}
