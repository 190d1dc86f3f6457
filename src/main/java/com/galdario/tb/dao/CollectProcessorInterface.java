/*
 * Declares summing report table values over units for one year, as row/column maps or raw rows,
 * and writing summed values back per unit and year.
 */
package com.galdario.tb.dao;

import java.util.Collection;
import java.util.Map;

/**
 * 用SQL语句分组求和并存入数据库
 */

public interface CollectProcessorInterface {
		public Map SumCollect(String[] Units,String rptId,String tableId,int year);
		public Map SumRptsCollect(String[] Units,String rptId,Map mp,String[] selrptids,int year);
		public boolean InsertCollect(Map tableValues,String currentUnitId,int year);
		public Collection getSumCollect(String[] Units,String rptId,String tableId,int year);
}
