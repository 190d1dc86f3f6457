/*
 * Required-field check that fails for null and for the empty string and passes for anything else.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * @Description:必填
 * 
 *
 */
public class BkIMust extends Formula {
	public final static String NAME = "必填";
	public final static String NOTE  = "@BkIMust(值)";
	
	private Object fvalue;

	public BkIMust(Object _fvalue) {
		fvalue=_fvalue;
	}

	@Override
	public Object execute() {
		if(fvalue == null){
			return false;
		}else if(fvalue instanceof String && "".equals(fvalue)){
			return false;
		}
		return true;
	}

}
