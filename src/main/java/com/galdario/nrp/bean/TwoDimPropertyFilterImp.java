/*
 * Returning true tells json-lib to skip a property; only one named "nrp" is skipped, on any source
 * object.
 */
package com.galdario.nrp.bean;

import net.sf.json.util.PropertyFilter;

// 序列化时排除 nrp 属性
public class TwoDimPropertyFilterImp implements PropertyFilter
{

	@Override
	public boolean apply(Object source, String name, Object value)
	{
		if (name.equals("nrp"))
			return true;
		else
			return false;
	}

}
