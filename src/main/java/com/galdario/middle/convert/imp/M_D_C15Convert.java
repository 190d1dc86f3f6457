/*
 * Normalises the first parameter: null stays null, "01" stays "01", and any other value becomes
 * "02".
 */
package com.galdario.middle.convert.imp;

public class M_D_C15Convert extends AbstractConvert{

	public Object getResult() {		
		Object o=this.os[0];
		if (o==null)
			return null;
		String v=o.toString();
		if ("01".equals(v))
			return v;
		else
			return "02";
	}
	
	
	
}
