/*
 * DBElephant returns a row only when every filter returns true.
 */
package com.altedor.db.elephant;

import com.altedor.software.waf.database.DBRow;

public interface IResultFilter {
	public boolean filtrate(DBRow data);
}
