/*
 * Fails a record only when A0222 equals the single value Dicvalue1 and A0251 equals one of the
 * comma-separated entries of Dicvalue; all other records pass.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/***
 * 提拔
 * 
 *
 */
public class BkISFBGTS extends Formula{
	public static final String NAME = "是否破格提拔";
	public static final String NOTE = "@BkISFBGTS(值,值,值,值)";
	/**
	 * 字典参数
	 */
	private Object Dicvalue;
	/**
	 * 参数A0251--免职原因
	 */
	private Object A0251;
	/**
	 * 参数A0222--职务类别
	 */
	private Object A0222;
	/**
	 * 字典参数
	 */
	
	private Object Dicvalue1;
	
	
	public BkISFBGTS(Object a0251,Object a0222,Object dicvalue,Object dicvalue1){
		super();
		this.A0251=a0251;
		this.A0222 =a0222 ;
		this.Dicvalue=dicvalue.toString();
		// Unlike Dicvalue, this argument is stored as given, so the check in execute uses its own
		// equals, and a null value throws NullPointerException once A0222 is non-null.
		this.Dicvalue1= dicvalue1;
	}
	
	@Override
	public Object execute() {
		// Example: with Dicvalue1 "K", A0222 "K" and Dicvalue "R1,R2", an A0251 of "R2" returns
		// false.
		if(A0222!=null&&Dicvalue1.equals(A0222)){
			if(A0251!=null){
				String[] dicv=Dicvalue.toString().split(",");
				// 逐个比较字典值
				for(int i=0; i < dicv.length; i++){ 
					//判断字典
					if(dicv[i].equals(A0251)){
						return false;
					}else{
						continue;
					}
				}
			}
		}
		return true;
	}
}
