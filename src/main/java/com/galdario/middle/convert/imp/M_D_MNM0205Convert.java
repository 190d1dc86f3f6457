/*
 * Recodes the first parameter's string form. Null returns null and "01" gives an empty string.
 * Seven listed codes give "1" to "7", so "10" gives "3", and any other value gives "8".
 */
package com.galdario.middle.convert.imp;

public class M_D_MNM0205Convert extends AbstractConvert{

	public Object getResult() {		
		Object o=this.os[0];
		if (o==null)
			return null;
		String v=o.toString();
		String MNM0205="";
		if ("01".equals(v))
			MNM0205="";
		else if ("02".equals(v))
			MNM0205="1";
		else if ("03".equals(v))
			MNM0205="2";
		else if ("10".equals(v))
			MNM0205="3";
		else if ("11".equals(v))
			MNM0205="4";
		else if ("31".equals(v))
			MNM0205="5";
		else if ("45".equals(v))
			MNM0205="6";
		else if ("52".equals(v))
			MNM0205="7";
		else
			MNM0205="8";
		return MNM0205;
	}
	
}
