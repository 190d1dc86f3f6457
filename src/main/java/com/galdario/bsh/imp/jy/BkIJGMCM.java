/*
 * Passes only when the native-place name has at least two characters and every character falls in
 * the ideograph range U+4E00 to U+9FA5.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 籍贯名称应该由至少两个中国汉字组成
 *
 */
public class BkIJGMCM extends Formula {
	public final static String NAME = "籍贯名称";
	public final static String NOTE  = "@BkIJGMCM(值)";
	
	private String name;

	public BkIJGMCM(String _name) {
		name=_name;
	}

	@Override
	public Object execute() {
		if (name==null){
			return false;
		}
		if(name.length()<2){
			return false;
		}
		Pattern p_str = Pattern.compile("[\\u4e00-\\u9fa5]+");
		Matcher m = p_str.matcher(name);
		// find locates the first run of such characters, and equality with the whole name rejects
		// any name that also holds another character, such as a digit.
		if(m.find()&&m.group(0).equals(name)){
			return true;
		}else{
			return false;
		}
	}

}
