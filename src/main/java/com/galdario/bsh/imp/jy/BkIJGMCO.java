/*
 * Native-place names under four characters must equal an entry of a comma-separated list, while
 * longer names must consist only of characters in U+4E00 to U+9FA5.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 籍贯名称少于4个字时须为字典中的值，否则应该由中国汉字组成
 *
 */
public class BkIJGMCO extends Formula {
	public final static String NAME = "籍贯名称";
	public final static String NOTE  = "@BkIJGMCO(值,值)";
	
	private String name;
	private Object Dicvalue;

	public BkIJGMCO(String _name,Object _Dicvalue) {
		name=_name;
		Dicvalue=_Dicvalue.toString();
	}

	@Override
	public Object execute() {
		if (name==null){
			return false;
		}
		// A three-character name that is not in the list fails even when it is all ideographs, and
		// list membership is never checked for longer names.
		if(name.length()<4){
			String[] dicv=Dicvalue.toString().split(",");
			for (int j = 0; j < dicv.length; j++) {
				if(dicv[j].equals(name)){
					return true;
				}
			}
			return false;
		}
		Pattern p_str = Pattern.compile("[\\u4e00-\\u9fa5]+");
		Matcher m = p_str.matcher(name);
		// The first run equalling the full name means no other character is present.
		if(m.find()&&m.group(0).equals(name)){
			return true;
		}
		return false;


	}

}
