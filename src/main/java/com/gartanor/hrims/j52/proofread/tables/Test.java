/*
 * Holds an empty main method and does nothing when run.
 */
package com.gartanor.hrims.j52.proofread.tables;

public class Test {

	public static void main(String[] args) {
	}

}
