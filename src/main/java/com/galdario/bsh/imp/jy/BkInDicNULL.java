/*
 * Checks that a value has a name in the named dictionary, but an empty or null value passes
 * without a lookup. Otherwise the result is true only when DictionaryInstanse.getName gives
 * something other than an empty string.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;
import com.galdario.dictionary.util.DictionaryInstanse;

public class BkInDicNULL extends Formula
{
	public BkInDicNULL(Object _fvalue,Object dicname)
	{
		this.fvalue = _fvalue == null ? "" : _fvalue.toString();
		this.DICNAME = dicname.toString();
	}
	private String fvalue;
	private String DICNAME;
	public static final String NAME = "在字典范围";
	public static final String NOTE = "@BkInDicNULL(值,字典)";
	@Override
	public Object execute()
	{
		// Null input was turned into "" in the constructor, so both null and empty values pass
		// here.
		if("".equals(fvalue)) return true;
		DictionaryInstanse instance = DictionaryInstanse.getInstance();
		String v = instance.getName(DICNAME, fvalue);
		if("".equals(v))
			return false;
		else
			return true;
	}
}
