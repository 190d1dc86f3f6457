/*
 * DBElephant passes each row through its formatters in order, chaining results.
 */
package com.altedor.db.elephant;

import com.altedor.software.waf.database.DBRow;

public interface IFieldFormat {
	public DBRow format(DBRow data);
}
