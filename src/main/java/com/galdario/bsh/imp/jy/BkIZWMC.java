/*
 * Returns false when a required value is null. The comma-separated list Dicvalue is scanned entry
 * by entry. An entry equal to keyA needs both values filled, but only when Dicvalue2 equals flag
 * and keyB appears in Dicvalue1. Any other entry needs valueB filled.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

public class BkIZWMC extends Formula{
	public BkIZWMC(Object _valueA,Object _valueB,Object _keyA,Object _flag,Object _keyB,Object _dicvalue,Object _dicvalue1,Object _dicvalue2){
		this.valueA = _valueA;
		this.valueB = _valueB;
		this.keyA = _keyA;
		this.flag = _flag;
		this.keyB = _keyB;
		// The three list arguments must be non-null, since toString is called on each.
		this.Dicvalue = _dicvalue.toString();
		this.Dicvalue1 = _dicvalue1.toString();
		this.Dicvalue2 = _dicvalue2.toString();
	}
	private Object valueA;
	private Object valueB;
	private Object keyA;
	private Object flag;
	private Object keyB;
	private Object Dicvalue;
	private Object Dicvalue1;
	private Object Dicvalue2;
	public static final String NAME = "职务名称";
	public static final String NOTE = "@BkIZWMC(值,值,值,值,值,值,值,值)";
	
	@Override
	public Object execute(){
		String[] dicv = Dicvalue.toString().split(",");
		for(int i=0;i<dicv.length;i++){
			if(keyA!=null && dicv[i].equals(keyA)){//正职
				String[] dicv1 = Dicvalue1.toString().split(",");
				for(int j=0;j<dicv1.length;j++){
					if(Dicvalue2.equals(flag)){
						if(keyB!=null && dicv1[j].equals(keyB)){
							// Amounts to valueA or valueB being null.
							if((valueA==null && valueB==null)||(valueA==null && valueB!=null)||(valueB==null && valueA!=null)){
								return false;
							}
						}
					}
				}
			}else{
				// Runs for every list entry other than keyA. With list "a,b", keyA "a" and valueB
				// null, the second entry still returns false.
				if(valueB==null)
					return false;
			}
		}
		return true;
	}
}
