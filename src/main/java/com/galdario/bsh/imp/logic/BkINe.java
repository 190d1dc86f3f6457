/*
 * Evaluates a not-equal test between dataValue and an optional compareData, and execute returns a
 * Boolean. The type of the left operand picks the branch. A Number, String or Boolean is compared
 * only with a value of the same kind, or with a default when compareData is null. A null left
 * side, a right side of another kind, or any other left type gives false.
 */
package com.galdario.bsh.imp.logic;

import com.galdario.bsh.Formula;

public class BkINe  extends Formula {
	public   static final String  NAME="比较运算符之 不等于";
	public   static final String  NOTE="@BkINe()";
 
  private Object  dataValue =null ;
  private Object  compareData =null ;
  
  public  BkINe(Object dataValue )
  {
	  this.dataValue=dataValue;
  }
  public BkINe(Object dataValue  ,Object compareData )
  {
	  this.dataValue=dataValue;
	  this.compareData=compareData;
  }

	@Override
	public Object execute() {
		
	
		 if(dataValue==null)
		 {
			 return false;
		 }
		 else if(dataValue instanceof Number)
		 {
			 // A null right side becomes 0, "" or true depending on the branch, and that default
			 // is stored back in the field, so later calls see it.
			 if(compareData==null)
			 {
				 compareData=0;
			 }
			 else if(compareData instanceof Number)
			 {
				 compareData=((Number)compareData).doubleValue();
			 }else
			 {
				 return false;
			 }
		   Double  value1 =((Number)dataValue).doubleValue();
		   Double  value2 =((Number)compareData).doubleValue();
		   // Both sides become Double, so 2 and 2.0 are equal and give false; Double.equals also
		   // counts NaN as equal to NaN.
		   if(value1.equals( value2))
		   {
			   return false;
		   }else
		   {
			   return true;
		   }
		 }
		 else if(dataValue instanceof String)
		 {
			 if(compareData==null)
			 {
				 compareData="";
			 }
			 else if(compareData instanceof String)
			 {
				compareData=(String)compareData;
			 }else
			 {
				 return false;
			 }
			 String  value1 =(String)dataValue;
			 String  value2 =(String)compareData;
		     // Only the left side is trimmed, so " a" against "a" gives false, while "a" against "
		     // a" gives true.
		     if(value1.trim().equals(value2))
		     {
		    	 return false;
		     }else
		     {
		    	 return true;
		     }
		 }
		 else if(dataValue instanceof Boolean)
		 {
			 if(compareData==null)
			 {
				 compareData=true;
			 }
			 else if(compareData instanceof Boolean)
			 {
				 compareData=(Boolean)compareData;
			 }else
			 {
				 return false;
			 }
			 Boolean  value1 =(Boolean)dataValue;
			 Boolean  value2 =(Boolean)compareData;
		     if(value1.booleanValue()==value2.booleanValue())
		     {
		    	 return false;
		     }else
		     {
		    	 return true;
		     }
		 }else
		 {
			 return false;
		 }
     }
	

}
