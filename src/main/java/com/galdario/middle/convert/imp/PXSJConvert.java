/*
 * Parses the first parameter as an int, divides it by 8 and returns it rounded to one decimal as a
 * Double, so 12 gives 1.5.
 */
package com.galdario.middle.convert.imp;

import java.text.DecimalFormat;

public class PXSJConvert extends AbstractConvert {

	@Override
	public Object getResult() {		
		Object o=this.os[0];
		if (o==null)
			return null;
		int v=Integer.parseInt(o.toString());
		float size = v / 8f;
		DecimalFormat df = new DecimalFormat("0.0");
	    String s=df.format(size);
	    return Double.parseDouble(s);
	}

}
