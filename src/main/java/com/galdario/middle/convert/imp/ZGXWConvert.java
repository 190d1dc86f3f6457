/*
 * Takes the lowest first character of A0901B across the person's rs_a08 rows, found by the sid in
 * the first parameter, and shifts it down one step. For example "2" gives "1" and "4" gives "3".
 */
package com.galdario.middle.convert.imp;

import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.spring.BaseDao;

import java.util.Collection;
import java.util.Iterator;

/**
 * 最高学位转换
 *
 */
public class ZGXWConvert extends AbstractConvert{

	@Override
	public Object getResult() {		
		Object o=this.os[0];
		if (o==null)
			return null;
		String v=o.toString();
		BaseDao basedao=new BaseDao();
		 BaseBO bo=new BaseBO();
		 Collection col=bo.output("select  min(substr(t.A0901B,1,1)) XL  from rs_a08 t where  t.sid =?  ", 
				 new Object[]{v});
		 String xl="";
		 Iterator rowit=col.iterator();
		 // The aggregate yields one row, so xl is set once. A null minimum gives an empty string,
		 // and any character other than 2, 3 or 4 is returned as read, so "1" stays "1".
		 while (rowit.hasNext()){
			   DBRow row=(DBRow)rowit.next();
			   xl=row.getField("XL").getValue()!=null?row.getField("XL").getValue().toString():"";
			   if("2".equals(xl)){ //学士学位
				   xl="1";
			   }else if("3".equals(xl)){ //硕士学位
				   xl="2";
			   }else if("4".equals(xl)){ //博士学位
				   xl="3";
			   }
			}
		return  xl;
	
	}
	
	 
	
}
