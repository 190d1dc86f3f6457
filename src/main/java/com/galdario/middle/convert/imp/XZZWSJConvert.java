/*
 * Returns the A0288 value from the person's first RS_A02 row, found by the sid in the first
 * parameter. The rows are ordered by A0221, with a null code sorted as '9999'.
 */
package com.galdario.middle.convert.imp;

import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.spring.BaseDao;

import java.util.Collection;
import java.util.Iterator;

/**
 * 行政职务时间
 *
 */
public class XZZWSJConvert extends AbstractConvert{

	@Override
	public Object getResult() {		
		Object o=this.os[0];
		if (o==null)
			return null;
		String v=o.toString();
		BaseDao basedao=new BaseDao();
		 BaseBO bo=new BaseBO();
		 Collection col=bo.output("select  t.A0221 ,t.A0288 from RS_A02 t where  t.sid =?   order by (case when t.A0221 is null then '9999' else t.A0221 end ) asc ", new Object[]{v});
		 
		 Iterator rowit=col.iterator();
		 // Only the first row is checked. The result is null if that row's A0221 is null or empty,
		 // if its A0288 is null, or if no row matches.
		 if (rowit.hasNext()){
			   DBRow row=(DBRow)rowit.next();
			   String zwcc=row.getField("A0221").getValue()!=null?row.getField("A0221").getValue().toString():"";
			   if(!"".equals(zwcc) && row.getField("A0288").getValue()!=null){
				   return  row.getField("A0288").getValue();
			   }
			}
			
		return  null;
	
	}
	
	
	
}
