/*
 * Encrypts and decrypts a byte array with four successive encryptByDES passes whose keys come from
 * a unit identifier: two rounds of the MD5 helper each give a digest string whose two 16-character
 * halves become keys. Decryption needs the same identifier and undoes the layers in reverse order.
 */
package com.gartanor.hrims.j51.security;

public class ReportFileEncrypter {
    public ReportFileEncrypter() {

    }

    /**
     * K1 is built from the second half and K2 from the first half of the identifier's digest, then
     * K3 and K4 from the first and second halves of the digest of that string; data is encrypted
     * with K1, K2, K3, K4 in turn. Any failure, including a digest shorter than 32 characters, is
     * rethrown with an empty message and the cause attached.
     */
    public byte[] encryptFile(String unitIdentifier, byte[] data)
            throws Exception {
        try {
            MD5 md5 = new MD5();
            String cryptograph = md5.getMD5ofStr(unitIdentifier);
            PrivateArithmetic pa = new PrivateArithmetic();
            byte[] byteK1 = pa.getKeyByStr(cryptograph.substring(16, 32));
            byte[] byteK2 = pa.getKeyByStr(cryptograph.substring(0, 16));
            cryptograph = md5.getMD5ofStr(cryptograph);
            byte[] byteK3 = pa.getKeyByStr(cryptograph.substring(0, 16));
            byte[] byteK4 = pa.getKeyByStr(cryptograph.substring(16, 32));

            byte[] result = pa.encryptByDES(data, byteK1);
            result = pa.encryptByDES(result, byteK2);
            result = pa.encryptByDES(result, byteK3);
            result = pa.encryptByDES(result, byteK4);
            return result;
        } catch (Exception ex) {
            throw new Exception("", ex);
        }
    }

    /**
     * Derives the same four keys as encryptFile and removes the layers K4, K3, K2, K1, so changing
     * a key slice or the pass order in only one method breaks round trips.
     */
    public byte[] decryptFile(String unitIdentifier, byte[] data)
            throws Exception {
        try {
            MD5 md5 = new MD5();
            String cryptograph = md5.getMD5ofStr(unitIdentifier);
            PrivateArithmetic pa = new PrivateArithmetic();
            byte[] byteK1 = pa.getKeyByStr(cryptograph.substring(16, 32));
            byte[] byteK2 = pa.getKeyByStr(cryptograph.substring(0, 16));
            cryptograph = md5.getMD5ofStr(cryptograph);
            byte[] byteK3 = pa.getKeyByStr(cryptograph.substring(0, 16));
            byte[] byteK4 = pa.getKeyByStr(cryptograph.substring(16, 32));

            byte[] result = pa.decryptByDES(data, byteK4);
            result = pa.decryptByDES(result, byteK3);
            result = pa.decryptByDES(result, byteK2);
            result = pa.decryptByDES(result, byteK1);
            return result;
        } catch (Exception ex) {
            throw new Exception("", ex);
        }
    }

    /**
     * Round-trip check that prints input length, decrypted length and decrypted text.
     */
    public static void main(String[] args) throws Exception {
        ReportFileEncrypter t = new ReportFileEncrypter();
        byte[] datas = "".getBytes();
        byte[] byteE = t.encryptFile("", datas);
        System.err.println(datas.length);
        byte[] byteD = t.decryptFile("", byteE);
        System.err.println(byteD.length);
        System.err.println(new String(byteD));
    }

}
