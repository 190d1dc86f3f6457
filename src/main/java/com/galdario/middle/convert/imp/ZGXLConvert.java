/*
 * Takes the lowest first character of a0801b across the person's rs_a08 rows, found by the sid in
 * the first parameter. It returns that character when it is 1, 2 or 3, and otherwise returns 4.
 */
package com.galdario.middle.convert.imp;

import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.spring.BaseDao;

import java.util.Collection;
import java.util.Iterator;

/**
 * 最高学历转换
 *
 */
public class ZGXLConvert extends AbstractConvert{

	@Override
	public Object getResult() {		
		Object o=this.os[0];
		if (o==null)
			return null;
		String v=o.toString();
		BaseDao basedao=new BaseDao();
		 BaseBO bo=new BaseBO();
		 Collection col=bo.output("select  min(substr(t.a0801b,1,1)) XL  from rs_a08 t where  t.sid =?  ", 
				 new Object[]{v});
		 String xl="";
		 Iterator rowit=col.iterator();
		 // An aggregate without GROUP BY yields one row, so xl is set once, and a null minimum
		 // also becomes "4". If no row comes back, the result is the empty string.
		 while (rowit.hasNext()){
			   DBRow row=(DBRow)rowit.next();
			   xl=row.getField("XL").getValue()!=null?row.getField("XL").getValue().toString():"";
			   if(!"1".equals(xl) && !"2".equals(xl) && !"3".equals(xl)){
				   xl="4";
			   }
			}
			
		return  xl;
	
	}
	
	 
	
}
