/*
 * Finds the person's RS_A02 rows by the sid passed as the first parameter and recodes the first
 * row's A0221 value into a new code string, using A0219 for some codes. A null parameter returns
 * null, and when no row matches the result is an empty string.
 */
package com.galdario.middle.convert.imp;

import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.spring.BaseDao;

import java.util.Collection;
import java.util.Iterator;

/**
 * 行政级别
 *
 */
public class XZJCCConvert extends AbstractConvert{

	@Override
	public Object getResult() {		
		Object o=this.os[0];
		if (o==null)
			return null;
		String v=o.toString();
		BaseDao basedao=new BaseDao();
		 BaseBO bo=new BaseBO();
		 // The ORDER BY sorts a null A0221 as '9999', so such rows come after rows whose code
		 // sorts below it. The first row therefore carries the lowest such code.
		 Collection col=bo.output("select  t.A0221 ,t.A0219 from RS_A02 t where  t.sid =?   order by (case when t.A0221 is null then '9999' else t.A0221 end ) asc ", new Object[]{v});
		 String zwcc="";
		 String ldzw="";
		 Iterator rowit=col.iterator();
		 // Only the first row is read, and a null column value becomes an empty string.
		 if (rowit.hasNext()){
			   DBRow row=(DBRow)rowit.next();
			   zwcc=row.getField("A0221").getValue()!=null?row.getField("A0221").getValue().toString():"";
			   ldzw=row.getField("A0219").getValue()!=null?row.getField("A0219").getValue().toString():"";
			   
			  // Codes 0101 to 0112 map directly. Codes 0121 to 0142 also depend on A0219: "1" and
			  // "2" each give their own code, so 0121 gives 0105 with "1" and 0106 with "2". Any
			  // other A0219 value leaves the code as read.
			  if("0101".equals(zwcc)){
				zwcc="0101";
			  }else if("0102".equals(zwcc)){
				zwcc="0102";
			  }else if("0111".equals(zwcc)){
				zwcc="0103";
			  }else if("0112".equals(zwcc)){
				zwcc="0104";
			  }else if("0121".equals(zwcc) && "1".equals(ldzw)){
				zwcc="0105";
			  }else if("0121".equals(zwcc) && "2".equals(ldzw)){
				zwcc="0106";
			  }else if("0122".equals(zwcc) && "1".equals(ldzw)){
					zwcc="0107";
			  }else if("0122".equals(zwcc) && "2".equals(ldzw)){
					zwcc="0108";
			  }else if("0131".equals(zwcc) && "1".equals(ldzw)){
					zwcc="0109";
			  }else if("0131".equals(zwcc) && "2".equals(ldzw)){
					zwcc="0110";
			  }else if("0132".equals(zwcc) && "1".equals(ldzw)){
					zwcc="0111";
			  }else if("0132".equals(zwcc) && "2".equals(ldzw)){
					zwcc="0112";
			  }else if("0141".equals(zwcc) && "1".equals(ldzw)){
					zwcc="0113";
			  }else if("0141".equals(zwcc) && "2".equals(ldzw)){
					zwcc="0114";
			  }else if("0142".equals(zwcc) && "1".equals(ldzw)){
					zwcc="0115";
			  }else if("0142".equals(zwcc) && "2".equals(ldzw)){
					zwcc="0116";
			  }else if("0150".equals(zwcc)){
					zwcc="0117";
			  }else if("0160".equals(zwcc)){
					zwcc="0118";
			  }else if("0198".equals(zwcc)){
					zwcc="0119";
			  }else if("0199".equals(zwcc)){
					// Codes 020 to 028 map to 0201 to 0209, and 09 maps to 0210. A code that
					// matches no branch is returned exactly as read.
					zwcc="0120";
			  }else if("020".equals(zwcc)){
					zwcc="0201";
			  }else if("020".equals(zwcc)){
					zwcc="0201";
			  }else if("021".equals(zwcc)){
					zwcc="0202";
			  }else if("022".equals(zwcc)){
					zwcc="0203";
			  }else if("023".equals(zwcc)){
					zwcc="0204";
			  }else if("024".equals(zwcc)){
					zwcc="0205";
			  }else if("025".equals(zwcc)){
					zwcc="0206";
			  }else if("026".equals(zwcc)){
					zwcc="0207";
			  }else if("027".equals(zwcc)){
					zwcc="0208";
			  }else if("028".equals(zwcc)){
					zwcc="0209";
			  }else if("028".equals(zwcc)){
					zwcc="0209";
			  }else if("09".equals(zwcc)){
					zwcc="0210";
			  }
				  
			}
		
		return  zwcc;
	
	}
	
	
	
}
