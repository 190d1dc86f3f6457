/*
 * Stores a single party-joining date A0144 given to the constructor; execute returns null without
 * reading it, and NOTE holds the one-argument call template.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/*****
 * 小于18周岁加入中国共产党的
 * 
 *
 */
public class BkIPARTH extends Formula{
	
	public static final String NAME = "小于18周岁加入中国共产党的";
	public static final String NOTE = "@BkIPARTH(参加组织日期)";
	
	/**
	 * 参数A0144--参加组织日期
	 */
	private Object A0144;
	
	public BkIPARTH(Object a0144){
		super();
		this.A0144=a0144;
	}
	
	@Override
	public Object execute() {
		
		return null;
	}
}
