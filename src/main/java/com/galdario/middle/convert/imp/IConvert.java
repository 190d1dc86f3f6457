/*
 * A converter takes its inputs through setParams and returns the converted value from getResult.
 */
package com.galdario.middle.convert.imp;

public interface IConvert {
   
	public void setParams(Object[] os);
	
	public Object getResult();
}
