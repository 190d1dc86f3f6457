/*
 * Orders education rows so that rows with a degree code come before rows without one; among those
 * with a degree, a lower first digit of the code comes first, and then the later degree date. When
 * neither row has a degree, the rows are compared the same way on the education code and the
 * graduation date. A null date sorts ahead of a present one.
 */
package com.lantaria.formtemplate.processor;

import com.altedor.software.waf.database.DBRow;
import com.lantaria.formtemplate.map.BaseMap;

import java.util.Comparator;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class EducationComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		
		DBRow p1=(DBRow)o1;
		DBRow p2=(DBRow)o2;
		
		String p1_a0901=p1.getStringValue(BaseMap.degree);
		String p2_a0901=p2.getStringValue(BaseMap.degree);
		
		if(!StringUtils.isBlank(p1_a0901)&&!StringUtils.isBlank(p2_a0901)){
			
			//按学位代码首位比较
			String p1_1 = p1_a0901.substring(0, 1);
			// The first character must be a digit, or Integer.parseInt throws
			// NumberFormatException; codes starting 2 and 3 compare as 2 < 3, so the row whose
			// code starts with 2 sorts first.
			int p1_i1 = Integer.parseInt(p1_1);
			String p2_1=p2_a0901.substring(0, 1);
			int p2_i1 = Integer.parseInt(p2_1);
			if(p1_i1<p2_i1)
			{
				return -1;
			}
			else if(p1_i1>p2_i1)
			{
				return 1;
			}
			
			//获得学位获得时间
			Object p1date = p1.getValue(BaseMap.degreedate);
			Object p2date = p2.getValue(BaseMap.degreedate);
			
			if(p1date==null&&p2date==null){
				return 0;
			}
			
			if(p1date==null&&p2date!=null){
				return -1;
			}
			
			if(p1date!=null&&p2date==null){
				return 1;
			}
			
			if(p1date!=null&&p2date!=null){
				// The values are cast to java.util.Date; if p1 is before p2 the method returns 1,
				// so the later date sorts first.
				if(((Date)p1date).before((Date)p2date)){
					return 1;
				}

				if(((Date)p1date).after((Date)p2date)){
					return -1;
				}
				return 0;
			}
		}else if(!StringUtils.isBlank(p1_a0901)||!StringUtils.isBlank(p2_a0901)){
			// When only one side has a degree, that side sorts first.
			return StringUtils.isBlank(p1_a0901) ? 1 : -1;
		}else{
			String p1_a0801=p1.getStringValue(BaseMap.education);
			String p2_a0801=p2.getStringValue(BaseMap.education);
			
			if(StringUtils.isNotBlank(p1_a0801)&&StringUtils.isNotBlank(p2_a0801)){
				//按学历代码首位比较
				String p1_1 = p1_a0801.substring(0, 1);
				int p1_i1 = Integer.parseInt(p1_1);
				String p2_1=p2_a0801.substring(0, 1);
				int p2_i1 = Integer.parseInt(p2_1);
				if(p1_i1<p2_i1)
				{
					return -1;
				}
				else if(p1_i1>p2_i1)
				{
					return 1;
				}
				
				//获得毕业时间
				Object p1date = p1.getValue(BaseMap.educationdate);
				Object p2date = p2.getValue(BaseMap.educationdate);
				
				if(p1date==null&&p2date==null){
					return 0;
				}
				
				if(p1date==null&&p2date!=null){
					return -1;
				}
				
				if(p1date!=null&&p2date==null){
					return 1;
				}
				
				if(p1date!=null&&p2date!=null){
					if(((Date)p1date).before((Date)p2date)){
						return 1;
					}

					if(((Date)p1date).after((Date)p2date)){
						return -1;
					}
				}
			}else if(StringUtils.isNotBlank(p1_a0801)||StringUtils.isNotBlank(p2_a0801)){
				return StringUtils.isBlank(p1_a0801) ? 1 : -1;
			}
		}
		
		// Two blank education codes, or equal graduation dates, end here as equal.
		return 0;
	}

}
