package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.util.Calendar;

/**
 * 信用度计算：年度考核等次不属于字典值时，A15Z101 不能为空；当前年份大于 A1521 时，A1517 不能为空
 * 
 *
 */
public class BkINDKHJGZS extends Formula{
	
	public static final String NAME = "年度考核结果综述";
	public static final String NOTE = "@BkINDKHJGZS(值,值,值,值)";
	
	/**
	 * 工作简历信息表-A15Z101 任现职务层次(任现职务级别)
	 */
	private Object A15Z101;
	/**
	 * 考核信息表-A0501 年度考核等次
	 */
	private Object A0501;
	/**
	 * 基本信息表-A1521 拟退休时间
	 */
	private Object A1521;
	/**
	 * 基本信息表-A1517 任职文号
	 */
	private Object A1517;
	/**
	 * 字典参数
	 */
	private Object Dicvalue;
	
	public BkINDKHJGZS(Object a15Z101,Object a0501,Object a1521,Object a1517,Object dicvalue) {
		super();
		this.A15Z101=a15Z101;
		this.A0501=a0501;
		this.A1521=a1521;
		this.A1517=a1517;
		this.Dicvalue=dicvalue.toString();
	}

	@Override
	public Object execute() {
		// A null A1521 becomes year 0, so the year comparison below always holds. Non-numeric text
		// throws NumberFormatException.
		int a15=Integer.parseInt(A1521==null?"0":A1521.toString());
		//当前时间
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);//获取年份
		String[] dicv=Dicvalue.toString().split(",");
		// A0501 is compared with every entry first; only a grade outside the dictionary goes on to
		// the A15Z101 and A1517 checks.
		for(int j = 0; j < dicv.length; j++){ 
			//判断字典
			if(dicv[j].equals(A0501)){
				return true;
			}
		}
		if(A15Z101==null){
			return false;
		}
		// Example: with A1521 = 2020 and a later current year, A1517 decides the result.
		if(year>a15){
			
		 if(A1517!=null){
			 return true;
		 }else{
			 return false;
		 }
		}
		return true;
	}
}
