/*
 * Prints an empty line and returns the first parameter unchanged.
 */
package com.galdario.middle.convert.imp;

public class TestConvert extends AbstractConvert{

	public Object getResult() {		
		System.out.println();
		return os[0];
	}
	
	
	
}
