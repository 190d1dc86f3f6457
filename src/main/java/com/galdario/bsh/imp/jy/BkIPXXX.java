/*
 * Returns a Boolean: a record missing any of the eight gate fields passes unchecked, and the date
 * comparison runs only after the required-field test, which guarantees A1107 is present.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.util.Date;

/*****
 * 培训信息校验：ID、SID、SYS001、SYS002、A11B1、A11B3、A1114、A113L 均已维护时，
 * A1101、A1104、A1107、A1134、A11B2、A1111 不能为空，且 A1107 不能早于 A0107
 * 
 *
 */
public class BkIPXXX extends Formula{
	public static final String NAME = "培训类别、培训离岗状态、培训起始日期、培训结束日期、培训机构类别、出国（出境）培训标识";
	public static final String NOTE = "@BkIPXXX(值,值,值,值,值,值,值,值,值,值,值,值,值,值,值)";
	/**
	 * 参数ID
	 */
	private Object ID;
	/**
	 * 参数SID
	 */
	private Object SID;
	private Object SYS001;
	private Object SYS002;
	private Object A1101;
	private Object A1104;
	private Date A1107;
	private Object A1134;
	private Object A11B1;
	private Object A11B2;
	private Object A11B3;
	private Object A1111;
	private Object A1114;
	private Object A113L;
	private Date A0107;
	
	/**
	 * The two dates arrive as java.util.Date; every other argument is stored as a plain Object and
	 * only ever tested for null.
	 */
	public BkIPXXX(Object ID,Object SID,Object sys001,Object sys002,Object a1101,Object a1104,Date a1107,Object a1134,Object a11B1,Object a11B2,Object a11B3,Object a1111,Object a1114,Object a113L,Date a0107){
		super();
		this.ID = ID;
		this.SID = SID;
		this.SYS001 = sys001;
		this.SYS002 = sys002;
		this.A1101 = a1101;
		this.A1104 = a1104;
		this.A1107 = a1107;
		this.A1134 = a1134;
		this.A11B1 = a11B1;
		this.A11B2 = a11B2;
		this.A11B3 = a11B3;
		this.A1111 = a1111;
		this.A1114 = a1114;
		this.A113L = a113L;
		this.A0107 = a0107;
	}
	
	@Override
	public Object execute() {
		// A single null among these eight skips the whole block and the record is accepted.
		if(ID!=null&&SID!=null&&SYS001!=null&&SYS002!=null&&A11B1!=null&&A11B3!=null&&A1114!=null&&A113L!=null){
			if(A1101==null||A1104==null||A1107==null||A1134==null||A11B2==null||A1111==null){
				return false;
			}else{
				// A1107 早于 A0107 时校验失败
				if(A0107!=null){
					// compareTo is negative when A1107 is earlier, so 1990-01-01 against an A0107
					// of 1995-06-01 fails, while equal dates give 0 and pass.
					int i=A1107.compareTo(A0107);
					if(i<0){
						return false;
					}
				}
			}
		}
		return true;
	}
}
