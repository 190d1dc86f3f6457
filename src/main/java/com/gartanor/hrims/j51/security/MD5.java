/*
 * Returns the MD5 digest of a text's UTF-8 bytes as 32 upper-case hex digits.
 */
package com.gartanor.hrims.j51.security;

import java.security.MessageDigest;

/**
 * MD5摘要，返回32位大写十六进制串（加密文件的密钥由它派生）
 */
public class MD5 {

    public String getMD5ofStr(String inbuf) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(inbuf.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (int i = 0; i < digest.length; i++) {
                // The mask after the shift drops sign bits, e.g. byte 0xAB (-85) gives the digits
                // A and B.
                sb.append(Character.toUpperCase(Character.forDigit((digest[i] >> 4) & 0xF, 16)));
                sb.append(Character.toUpperCase(Character.forDigit(digest[i] & 0xF, 16)));
            }
            return sb.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
