/*
 * Returns true when the value has a name in the named dictionary, which is judged by
 * DictionaryInstanse.getName returning anything other than an empty string.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;
import com.galdario.dictionary.util.DictionaryInstanse;

public class BkInDic extends Formula
{
	public BkInDic(Object _fvalue,Object dicname)
	{
		this.fvalue = _fvalue == null ? "" : _fvalue.toString();
		// dicname must be non-null. A null value is turned into an empty string and looked up as
		// such.
		this.DICNAME = dicname.toString();
	}
	private String fvalue;
	private String DICNAME;
	public static final String NAME = "在字典范围";
	public static final String NOTE = "@BkInDic(值,字典)";
	@Override
	public Object execute()
	{
		DictionaryInstanse instance = DictionaryInstanse.getInstance();
		String v = instance.getName(DICNAME, fvalue);
		// Any result other than "" counts as found, null included.
		if("".equals(v))
			return false;
		else
			return true;
	}
}
