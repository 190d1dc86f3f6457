/*
 * Reads one person row from rs_a01 by id and returns eleven strings in a fixed slot order; when no
 * row matches, every slot stays null.
 */
package com.lantaria.person;

import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;

import java.util.Collection;
import java.util.Iterator;

public class GetPersonInfo {

	public static String[] getpersonByid(String id) {
		String[] pinfo = new String[11];
		String sql = "select a0101,a0189,c0103,a0138,a0146,a0135,a0143,"
				+ "(case when a0107='1' then '男'else "
				+ "case when a0107='2' then '女'else '' end end) a0107,"
				+ "(select name from RS_V_UNMKG where id=rs_a01.nid)nid,"
				+ "a0188,"
				+ "(select picpath from RS_A01_USERPIC where usersid=rs_a01.id) pic  "
				+ "from rs_a01 where id=?";
		Collection co = BaseBO.getInstance().output(sql, new Object[] { id });
		if (co != null && co.size() > 0) {
			Iterator it = co.iterator();
			DBRow r = (DBRow) it.next();
			// Slots follow the order set here, not the SELECT order, e.g. the mapped a0107 lands
			// in slot 1; callers index by these positions.
			pinfo[0] = r.getStringValue("A0101");
			pinfo[1] = r.getStringValue("A0107");
			pinfo[2] = r.getStringValue("nid".toUpperCase());
			pinfo[3] = r.getStringValue("a0188".toUpperCase());
			pinfo[4] = r.getStringValue("pic".toUpperCase());
			pinfo[5] = r.getStringValue("A0189");
			pinfo[6] = r.getStringValue("C0103");
			pinfo[7] = r.getStringValue("A0138");
			pinfo[8] = r.getStringValue("A0146");
			pinfo[9] = r.getStringValue("A0135");
			pinfo[10] = r.getStringValue("A0143");
		}
		return pinfo;
	}

}
