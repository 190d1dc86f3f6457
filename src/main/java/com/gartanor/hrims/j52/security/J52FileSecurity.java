/*
 * Derives four keys from a password and runs the data through four successive PrivateArithmetic
 * encryptByDES passes; decryptFile rebuilds the same four keys and applies decryptByDES in the
 * opposite order. The two methods must keep identical key derivation. Each call creates its own
 * MD5 and PrivateArithmetic objects, so the class holds no state between calls.
 */
package com.gartanor.hrims.j52.security;

import com.gartanor.hrims.j51.security.MD5;
import com.gartanor.hrims.j51.security.PrivateArithmetic;

public class J52FileSecurity {
	
	public J52FileSecurity() {}
	
	public byte[] encryptFile(String password, byte[] data) throws Exception {
		MD5 md5 = new MD5();
		String cryptograph = md5.getMD5ofStr(password);
		PrivateArithmetic pa = new PrivateArithmetic();
		// The first hash string is split into halves, the upper half for K1 and the lower half for
		// K2; substring(16,32) needs a string of at least 32 characters.
		byte[] byteK1 = pa.getKeyByStr(cryptograph.substring(16,32));
		byte[] byteK2 = pa.getKeyByStr(cryptograph.substring(0,16));
		// Hashing the hash string again gives the material for K3 and K4, with the halves taken in
		// the opposite order from K1 and K2.
		cryptograph = md5.getMD5ofStr(cryptograph);
		byte[] byteK3 = pa.getKeyByStr(cryptograph.substring(0,16));
		byte[] byteK4 = pa.getKeyByStr(cryptograph.substring(16,32));
		byte[] result = pa.encryptByDES(data, byteK1);
		result = pa.encryptByDES(result, byteK2);
		result = pa.encryptByDES(result, byteK3);
		result = pa.encryptByDES(result, byteK4);
		return result;
	}

	public byte[] decryptFile(String password, byte[] data) throws Exception {
		MD5 md5 = new MD5();
		String cryptograph = md5.getMD5ofStr(password);
		PrivateArithmetic pa = new PrivateArithmetic();
		byte[] byteK1 = pa.getKeyByStr(cryptograph.substring(16,32));
		byte[] byteK2 = pa.getKeyByStr(cryptograph.substring(0,16));
		cryptograph = md5.getMD5ofStr(cryptograph);
		byte[] byteK3 = pa.getKeyByStr(cryptograph.substring(0,16));
		byte[] byteK4 = pa.getKeyByStr(cryptograph.substring(16,32));
		// Keys are used as K4, K3, K2, K1, the reverse of encryptFile, so the last layer added is
		// the first one removed.
		byte[] result = pa.decryptByDES(data, byteK4);
		result = pa.decryptByDES(result, byteK3);
		result = pa.decryptByDES(result, byteK2);
		result = pa.decryptByDES(result, byteK1);
		return result;
	}

	public static void main(String[] args) {

	}

}
