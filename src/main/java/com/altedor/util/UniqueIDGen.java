/*
 * A synchronized counter seeded from the start-up clock is multiplied by 1000 and given a random
 * 0–998 suffix, so successive ids strictly increase.
 */
package com.altedor.util;

import java.util.Random;

public abstract class UniqueIDGen {
	private static long uniqueID = System.currentTimeMillis();

	public synchronized static long getUniqueID() {
		uniqueID +=1;
		return uniqueID*1000 + new Random().nextInt(999);  
	}

	
	public static void main(String[] args) {
	}
}
