/*
 * DES in ECB mode with PKCS5 padding, both directions sharing des, with the key given as raw bytes
 * from getKeyByStr.
 */
package com.gartanor.hrims.j51.security;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密：密钥由16位十六进制串得到8字节
 */
public class PrivateArithmetic {

    /**
     * 16位十六进制串转为8字节的DES密钥
     */
    public byte[] getKeyByStr(String str) {
        // Each two hex characters give one byte, e.g. "0A1B" gives 0x0A and 0x1B; a trailing odd
        // character is dropped.
        byte[] key = new byte[str.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
        }
        return key;
    }

    public byte[] encryptByDES(byte[] data, byte[] key) throws Exception {
        return des(Cipher.ENCRYPT_MODE, data, key);
    }

    public byte[] decryptByDES(byte[] data, byte[] key) throws Exception {
        return des(Cipher.DECRYPT_MODE, data, key);
    }

    private byte[] des(int mode, byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec uses the first 8 key bytes and rejects fewer; output is padded to a multiple
        // of 8, so 10 bytes encrypt to 16.
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
        return cipher.doFinal(data);
    }
}
