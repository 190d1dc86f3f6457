/*
 * Builds the SQL text that lists or counts every LOGRECORD row, with no filtering.
 */
package com.altedor.base.test;

import com.altedor.base.BaseBO;
import com.altedor.base.BaseCondition;

import java.util.ArrayList;
import java.util.Vector;

public class DynamicjsongridBO extends BaseBO{
	/**
	 * Returns a two-item list: the SQL string, then the bind values as a String array; bsize picks
	 * the count form.
	 */
	public ArrayList buildQueryCaseString(BaseCondition condition, boolean bsize) {
		ArrayList reList = new ArrayList();
		String mainbody = " from LOGRECORD po ";
		String count = "select count(*) as count ";
		Vector fieldv = new Vector();
		Vector value = new Vector();
		StringBuffer sb = new StringBuffer();
		if (bsize)
			sb.append(count);
		else
			sb.append(" select * ");
		sb.append(mainbody);
		reList.add(sb.toString());
		// The value vector gets no entries here, so this array is empty.
		String[] sv = new String[value.size()];
		for (int i = 0; i < value.size(); i++)
			sv[i] = (String) value.get(i);
		reList.add(sv);
		return reList;
	}
	public BaseCondition genCondition() { return null; }
}
