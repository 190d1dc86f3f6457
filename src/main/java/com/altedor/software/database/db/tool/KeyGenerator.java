/*
 * Hands out integer keys for each (key1, key2) pair through one shared instance. It keeps a
 * KeyInfo per pair that reserves blocks of keys from the database. getInstance sets the block size
 * used for pairs first seen afterwards. getNextKey then finds or creates the pair's KeyInfo under
 * the instance lock and asks it for the next key.
 */
package com.altedor.software.database.db.tool;

import java.util.HashMap;

/**
 * 记录某个key的最大值。高效的方法是将key的最大值记录到内存中，每appKeySize个key从数据库获取一次。这样每需要一个key
 * 首先从有限个key的可用列表里面提取，当内存的key用完时，再从数据库read.
 * 
 * 主要方法 1 得到下一个key getNextKey()
 * 
 */

public class KeyGenerator {

    private static KeyGenerator keygen = new KeyGenerator();

    private HashMap keyInfoMap = new HashMap();

    private static int pool_size = 0;

    private KeyGenerator() {
        /* pool_size is the current appKeySize of the keys.*/
    }

    public static KeyGenerator getInstance(int pool_size) {
        // Overwrites the static size for every caller, but pairs already cached keep the block
        // size they were built with.
        KeyGenerator.pool_size = pool_size;
        return keygen;
    }

    /**
     * appKeySize = 1
     * 
     * @return the shared generator
     */
    public static KeyGenerator getInstance() {
        KeyGenerator.pool_size = 1;
        return keygen;
    }

    public synchronized int getNextKey(String key1, String key2) {
        // Length-prefixed, so ("01","2") and ("0","12") keep separate entries.
        String keyName = (key1 == null ? -1 : key1.length()) + ":" + key1 + key2;
        KeyInfo keyInfo = null;
        if (keyInfoMap.containsKey(keyName)) {
            keyInfo = (KeyInfo) keyInfoMap.get(keyName);
        } else {
            keyInfo = new KeyInfo(pool_size, key1, key2);
            keyInfoMap.put(keyName, keyInfo);
        }
        return keyInfo.getNextKey();
    }

    public static void main(String[] args) {
        for (int i = 0; i < 30; i++) {
            System.out.println(KeyGenerator.getInstance(10).getNextKey("01", "personID") + "");
        }

    }
}
