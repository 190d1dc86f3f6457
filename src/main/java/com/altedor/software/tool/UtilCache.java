package com.altedor.software.tool;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named cache of at most maxSize entries (the least recently used goes first when it is full),
 * each kept for expireTime milliseconds after it was put; 0 means no limit.
 */
public class UtilCache {
	private final String name;
	private final long expireTime;
	private final Map entries;

	public UtilCache(String name, final long maxSize, long expireTime) {
		this.name = name;
		this.expireTime = expireTime;
		// Access order (third argument true): every get moves its entry to the end, so the eldest
		// entry is the one least recently put or read.
		this.entries = new LinkedHashMap(16, 0.75f, true) {
			protected boolean removeEldestEntry(Map.Entry eldest) {
				// Checked after each put: with maxSize 2, putting a third key drops the one
				// untouched longest.
				return maxSize > 0 && size() > maxSize;
			}
		};
	}


	public synchronized void put(Object key, Object value) {
		// A put restarts the entry's age; reading it does not.
		entries.put(key, new Object[] { value, Long.valueOf(System.currentTimeMillis()) });
	}

	/** The value put under the key, or null when there is none or it has expired. */
	public synchronized Object get(Object key) {
		Object[] entry = (Object[]) entries.get(key);
		if (entry == null)
			return null;
		// Expiry is lazy: an expired entry stays, and counts toward maxSize, until a get finds it.
		if (expireTime > 0 && System.currentTimeMillis() - ((Long) entry[1]).longValue() > expireTime) {
			entries.remove(key);
			return null;
		}
		return entry[0];
	}

	public synchronized boolean containsKey(Object key) {
		// A key stored with a null value also reports false.
		return get(key) != null;
	}
}
