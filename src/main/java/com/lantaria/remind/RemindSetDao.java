/*
 * Runs reminder queries over personnel tables and reads or updates the reminder settings kept in
 * BK_REMIND (MD, FD, PD, BD). Most query methods build one SQL string by splicing column names
 * from BaseMap and the caller's PersonSql join (getLeftSql) and filter (getWhereSql) into fixed
 * text, store it in the select field, and then run it in the same call. Several queries read MD,
 * FD or BD through scalar subqueries on BK_REMIND, so a change made by updateRemindData takes
 * effect on the next query without passing values in. The retirement methods pick one of four SQL
 * shapes from the retirementType string: "1", "2", "3", or anything else.
 */
package com.lantaria.remind;

import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.lantaria.formtemplate.map.BaseMap;
import com.lantaria.personnel.model.PersonSql;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * <p>ClassName:提醒设置DAO<p>
 *
 */
public class RemindSetDao extends BaseDao{
	
	/** 临时保存查询的Sql文 */
	String select = null;	
	
	/**
	 * Takes the data source registered under "RSdataSource" from the ConfigManager singleton, so
	 * queries through getJdbcTemplate go to that connection unless the other constructor is used.
	 */
	public RemindSetDao() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}

	/**
	 * Hands the given DataSource to BaseDao, so getJdbcTemplate queries run against it instead of
	 * the configured "RSdataSource".
	 */
	public RemindSetDao(DataSource ds) {
		super(ds);
	}

	/*
	 * 提醒设置功能
	 * */	
	public Map getRemindData(){//男、女退休年数等设置及生日提醒天数
		// Reads BK_REMIND with no WHERE clause, and the other queries read MD, FD and BD from it
		// through single-value subqueries, so the settings are expected to live in one row. The
		// returned map is keyed by that row's column names.
		String selectsql = "SELECT * FROM BK_REMIND";
		return getJdbcTemplate().queryForMap(selectsql);
	}
	
	public void updateRemindData(String md,String fd,String pd,String bd){
		// With no WHERE clause, the UPDATE writes the same four values to every row of BK_REMIND.
		String selectsql = "UPDATE BK_REMIND SET MD = ? , FD = ? , PD = ? , BD = ? ";
		// Parameters bind by position, so the array order md, fd, pd, bd must match the
		// placeholders MD, FD, PD, BD.
		getJdbcTemplate().update(selectsql, new Object[]{md,fd,pd,bd});
	}
	
	/**
	 * Selects people whose ID appears as SID in an RS_A02 row whose BaseMap.postHierarchy column
	 * holds one of four listed codes, skips null birthdays, and orders by AORDER. It has no date
	 * condition of its own, so any time filter has to come from PersonSql.
	 */
	public Collection periodBecome(PersonSql  personsql){//近期新任
		select = new StringBuilder()
		.append("SELECT DISTINCT RS_A01.ID,RS_A01.AORDER,RS_A01.A0101,RS_A01.")
		.append(BaseMap.sex)
		.append(" A0107,BKTOCHAR(RS_A01.")
		.append(BaseMap.birthday)
		.append(", 'YYYY-MM-DD') A0111,RS_A01.A0192 ")
		.append(" FROM RS_A01 ")
		.append(personsql.getLeftSql())
		.append(" WHERE ")
		.append(personsql.getWhereSql())
		.append(" AND RS_A01.ID IN (SELECT T.SID ")
		.append(" FROM RS_A02 T WHERE T.")
		.append(BaseMap.postHierarchy)
		.append(" IN ('0198','01B98','01C98','027')) AND RS_A01.")
		.append(BaseMap.birthday)
		.append(" IS NOT NULL")
		.append(" order by RS_A01.AORDER ASC")
		.toString();
		JGlobals.getInstance().getProperty("JGlobals.systype");
		// The query runs through a new BaseBO rather than getJdbcTemplate, and the data source
		// given to this DAO's constructor is not passed to it.
		BaseBO bo = new BaseBO();
		return bo.output(select);
	}
	
	/**
	 * This keeps living-state ('1') people whose birthday, placed in the current year, falls after
	 * now and less than BK_REMIND.BD days away. A null or empty birthday is replaced by '02-02' so
	 * the date conversion never sees a null. A birthday already past this year is rolled into
	 * next year, so late December also finds early January birthdays.
	 */
	public List birthdayRemind(PersonSql  personsql){
		// The birthday CASE expression appears three times in this string, and all three copies
		// must stay identical for the two date tests to compare the same date. Worked example: a
		// birthday of 1980-06-05 gives BKTOCHAR 'MM-DD' = '06-05', which is joined with '-' and
		// BKYEAR(BKNOW()) into '2024-06-05' when the year is 2024, and is then parsed back with
		// 'YYYY-MM-DD'. The threshold is re-read from BK_REMIND.BD on every run.
		select = new  StringBuilder()
		.append("SELECT DISTINCT ")
		.append("RS_A01.ID, RS_A01.AORDER, RS_A01.A0101, RS_A01.")
		.append(BaseMap.sex)
		.append(" A0107, BKTOCHAR(RS_A01.")
		.append(BaseMap.birthday)
		.append(", 'YYYY-MM-DD') A0111, RS_A01.")
		.append(BaseMap.unitPostS)
		.append(" A0192 FROM RS_A01 ")
		.append(personsql.getLeftSql())
		.append("WHERE ")
		.append(personsql.getWhereSql())
		.append("AND BKDAYS(BKNOW(), BKTODATE(BKCONCAT(BKYEAR(BKNOW()),  BKCONCAT('-', ")
		.append("(case when RS_A01.")
		.append(BaseMap.birthday)
		.append(" is null or RS_A01.")
		.append(BaseMap.birthday)
		.append(" = '' then '02-02' else BKTOCHAR(RS_A01.")
		.append(BaseMap.birthday)
		.append(", 'MM-DD') end))), 'YYYY-MM-DD'))")
		.append(" < (SELECT BD FROM BK_REMIND) AND RS_A01.")
		.append(BaseMap.state)
		.append(" = '1'")
		.append("AND (BKTODATE(BKCONCAT(BKYEAR(BKNOW()), ")
		.append("BKCONCAT('-', ")
		.append("(case when RS_A01.")
		.append(BaseMap.birthday)
		.append(" is null or RS_A01.")
		.append(BaseMap.birthday)
		.append(" = '' then '02-02' else ")
		.append("BKTOCHAR(RS_A01.")
		.append(BaseMap.birthday)
		.append(", 'MM-DD') end))")
		.append("),'YYYY-MM-DD') > BKNOW() OR BKDAYS(BKNOW(), BKADDYEAR(BKTODATE(BKCONCAT(BKYEAR(BKNOW()), ")
		.append("BKCONCAT('-', ")
		.append("(case when RS_A01.")
		.append(BaseMap.birthday)
		.append(" is null or RS_A01.")
		.append(BaseMap.birthday)
		.append(" = '' then '02-02' else ")
		.append("BKTOCHAR(RS_A01.")
		.append(BaseMap.birthday)
		.append(", 'MM-DD') end))")
		.append("),'YYYY-MM-DD'), 1)) < (SELECT BD FROM BK_REMIND)) order by RS_A01.AORDER ASC")
		.toString();
		
		// Each list element is a row map keyed by the aliases ID, AORDER, A0101, A0107, A0111 and
		// A0192.
		return getJdbcTemplate().queryForList(select);
	}
	
	//RS_A07.A0707 距今 305 至 366 天之间的人员数据查询
	public List ldbzrzjmynRemind(PersonSql  personsql){
		// Both bounds are strict: BKDAYS values from 306 to 365 pass, while 305 and 366 do not.
		// RS_A07 is not joined here, so getLeftSql must bring RS_A07 into the FROM clause. A null
		// mid gives UMORDER 0 rather than NULL, which gives those rows a fixed sort key. R1
		// repeats ID as the last tie-breaker.
		select = new  StringBuilder()
		.append("SELECT DISTINCT RS_A01.ID R1, RS_A01.ID, ")
		.append("RS_A01.A0101, RS_A01.")
		.append(BaseMap.sex)
		.append(" A0107, BKTOCHAR(RS_A01.")
		.append(BaseMap.birthday)
		.append(", 'YYYY-MM-DD') A0111, RS_A01.")
		.append(BaseMap.unitPostS)
		.append(" A0192,BKTOCHAR(RS_A07.A0707, 'YYYY-MM-DD') A0707,")
		.append("(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,")
		.append("(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ")
		.append("FROM RS_A01 ")
		.append(personsql.getLeftSql())
		.append(" WHERE ")						
		.append(personsql.getWhereSql())
		.append(" and BKDAYS(RS_A07.A0707, BKNOW())>305 and BKDAYS(RS_A07.A0707, BKNOW())<366 ")
		.append(" ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC")
		.toString();
		
		// Returns one row map per person, in the order given by the ORDER BY.
		return getJdbcTemplate().queryForList(select);
	}
	
	

	/*
	 * 提前提醒
	 * */
	public Collection exceededRetirement(String retirementType,PersonSql personsql){//临退休条件		
		
		// A null retirementType throws NullPointerException here. Each of the four branches is a
		// UNION of a sex = 1 half compared with MD and a sex = 2 half compared with FD, and the
		// UNION drops rows that appear in both halves.
		if(retirementType.equals("1")){
			// Branch "1" keeps people whose birth month equals the current month and whose
			// BKYEARS(BKNOW(), birthday) equals the setting. Example: with MD = 60, a sex = 1
			// person whose birth month is the current month and whose BKYEARS value is 60 is kept,
			// while 59 or 61 is not.
			select = new StringBuilder()
			.append("SELECT DISTINCT RS_A01.ID,RS_A01.AORDER, ")
			.append("RS_A01.A0101,RS_A01.")
			.append(BaseMap.sex)
			.append(" A0107, BKTOCHAR(RS_A01.")
			.append(BaseMap.birthday)
			.append(", 'YYYY-MM-DD') A0111, RS_A01.A0192 ")
			.append("FROM RS_A01 ")
			.append(personsql.getLeftSql())
			.append("WHERE ")
			.append(personsql.getWhereSql())
			.append("AND bkMonth(RS_A01.")
			.append(BaseMap.birthday)
			.append(")=bkMonth(BKNOW())")
			.append("AND RS_A01.")
			.append(BaseMap.sex)
			.append("=1 AND RS_A01.")
			.append(BaseMap.state)
			.append(" = '1' ")
			.append("AND BKYEARS(BKNOW(), RS_A01.")
			.append(BaseMap.birthday)
			.append(")=(SELECT MD FROM BK_REMIND) AND RS_A01.")
			.append(BaseMap.birthday)
			.append(" IS NOT NULL ")		
			.append(
			"UNION " +
			//2 女
			"SELECT DISTINCT RS_A01.ID,RS_A01.AORDER, ")
			.append("RS_A01.A0101, RS_A01.")
			.append(BaseMap.sex)
			.append(" A0107, BKTOCHAR(RS_A01.")
			.append(BaseMap.birthday)
			.append(", 'YYYY-MM-DD') A0111, RS_A01.A0192 ")
	
			.append("FROM RS_A01")
			.append(personsql.getLeftSql())
			.append(" WHERE ")
			.append(personsql.getWhereSql())
			.append("AND bkMonth(RS_A01.")
			.append(BaseMap.birthday)
			.append(")=bkMonth(BKNOW())")
			.append("AND RS_A01.")
			.append(BaseMap.sex)
			.append("=2 AND RS_A01.")
			.append(BaseMap.state)
			.append(" = '1' ")
			.append("AND BKYEARS(BKNOW(), RS_A01.")
			.append(BaseMap.birthday)
			.append(")=(SELECT FD FROM BK_REMIND) AND RS_A01.")
			.append(BaseMap.birthday)
			.append(" IS NOT NULL ")
			.toString();
		}else if(retirementType.equals("2")){
			// The next month wraps from 12 to 1, so in December January birth months match.
			select = new StringBuilder()
			//1 男
			.append("SELECT DISTINCT RS_A01.ID,RS_A01.AORDER,RS_A01.A0101,RS_A01.")
			.append(BaseMap.sex)
			.append(" A0107, BKTOCHAR(RS_A01.")
			.append(BaseMap.birthday)
			.append(", 'YYYY-MM-DD') A0111,RS_A01.A0192 FROM RS_A01 ")
			.append(personsql.getLeftSql())
			.append("WHERE ")
			.append(personsql.getWhereSql())
			.append("AND bkMonth(RS_A01.")
			.append(BaseMap.birthday)
			.append(")=(CASE WHEN bkMonth(BKNOW())=12 THEN 1 ELSE bkMonth(BKNOW())+1 END) AND RS_A01.")
			.append(BaseMap.sex)
			.append("=1 AND RS_A01.")
			.append(BaseMap.state)
			.append(" = '1' ")
			.append("AND BKYEARS(BKNOW(), RS_A01.")
			.append(BaseMap.birthday)
			.append(")=(SELECT MD FROM BK_REMIND) AND RS_A01.")
			.append(BaseMap.birthday)
			.append(" IS NOT NULL ")
			.append(
			"UNION " +
			//2 女
			"SELECT DISTINCT RS_A01.ID,RS_A01.AORDER, ")
			.append("RS_A01.A0101, RS_A01.")
			.append(BaseMap.sex)
			.append(" A0107, BKTOCHAR(RS_A01.")
			.append(BaseMap.birthday)
			.append(", 'YYYY-MM-DD') A0111,RS_A01.A0192 ")
			.append("FROM RS_A01 ")
			.append(personsql.getLeftSql())
			.append("WHERE ")
			.append(personsql.getWhereSql())
			.append("AND bkMonth(RS_A01.")
			.append(BaseMap.birthday)
			.append(")=(CASE WHEN bkMonth(BKNOW())=12 THEN 1 ELSE bkMonth(BKNOW())+1 END) AND RS_A01.")
			.append(BaseMap.sex)
			.append("=2 AND RS_A01.")
			.append(BaseMap.state)
			.append(" = '1' ")
			.append("AND BKYEARS(BKNOW(),RS_A01.")
			.append(BaseMap.birthday)
			.append(")=(SELECT FD FROM BK_REMIND) AND RS_A01.")
			.append(BaseMap.birthday)
			.append(" IS NOT NULL")
			.toString();
		}else if(retirementType.equals("3")){
			// Branch "3" has no month test and compares BKYEARS with MD-1 or FD-1, computed inside
			// the subquery. With MD = 60, a sex = 1 person matches at a BKYEARS value of 59.
			select = new StringBuilder()
			//1 男
			.append("SELECT DISTINCT  RS_A01.ID,RS_A01.AORDER,RS_A01.A0101,RS_A01.")
			.append(BaseMap.sex)
			.append(" A0107,BKTOCHAR(RS_A01.")
			.append(BaseMap.birthday)
			.append(", 'YYYY-MM-DD') A0111,RS_A01.A0192 FROM RS_A01")
			.append(personsql.getLeftSql())
			.append("WHERE ")
			.append(personsql.getWhereSql())
			.append("AND RS_A01.")
			.append(BaseMap.sex)
			.append("=1 AND RS_A01.")
			.append(BaseMap.state)
			.append(" = '1' ")
			.append("AND BKYEARS(BKNOW(), RS_A01.")
			.append(BaseMap.birthday)
			.append(")=(SELECT MD-1 FROM BK_REMIND) AND RS_A01.")
			.append(BaseMap.birthday)
			.append(" IS NOT NULL ")		
			//2 女
			.append("UNION " +
			"SELECT DISTINCT RS_A01.ID,RS_A01.AORDER,RS_A01.A0101,RS_A01.")
			.append(BaseMap.sex)
			.append(" A0107,BKTOCHAR(RS_A01.")
			.append(BaseMap.birthday)
			.append(", 'YYYY-MM-DD') A0111,RS_A01.A0192 FROM RS_A01")
			.append(personsql.getLeftSql())
			.append("WHERE ")
			.append(personsql.getWhereSql())
			.append("AND RS_A01.").append(BaseMap.sex)
			.append("=2 AND RS_A01.")
			.append(BaseMap.state)
			.append(" = '1' ")
			.append("AND BKYEARS(BKNOW(), RS_A01.")
			.append(BaseMap.birthday)
			.append(")=(SELECT FD-1 FROM BK_REMIND) AND RS_A01.")
			.append(BaseMap.birthday)
			.append(" IS NOT NULL")
			.toString();
		}else{
			// Any value other than "1", "2" or "3", including an empty string, lands here. The
			// test is strict: with FD = 55, a sex = 2 person with a BKYEARS value of 56 is kept,
			// while 55 is not.
			select = new StringBuilder()
			.append("SELECT DISTINCT RS_A01.ID,RS_A01.AORDER, RS_A01.A0101,RS_A01.")
			.append(BaseMap.sex)
			.append(" A0107,BKTOCHAR(RS_A01.")
			.append(BaseMap.birthday)
			.append(", 'YYYY-MM-DD') A0111,RS_A01.A0192 FROM RS_A01 ")		
			.append(personsql.getLeftSql())
			.append("WHERE ")
			.append(personsql.getWhereSql())
			.append("AND RS_A01.")
			.append(BaseMap.sex)
			.append("=1 AND RS_A01.")
			.append(BaseMap.state)
			.append(" = '1' ")
			.append("AND BKYEARS(BKNOW(), RS_A01.")
			.append(BaseMap.birthday)
			.append(")>(SELECT MD FROM BK_REMIND) AND RS_A01.")
			.append(BaseMap.birthday)
			.append(" IS NOT NULL ")		
			.append(
			//2 女
			"UNION " +
			"SELECT DISTINCT RS_A01.ID,RS_A01.AORDER,RS_A01.A0101,RS_A01.")
			.append(BaseMap.sex)
			.append(" A0107,BKTOCHAR(RS_A01.")
			.append(BaseMap.birthday)
			.append(", 'YYYY-MM-DD') A0111,RS_A01.A0192 FROM RS_A01 ")
				
			.append(personsql.getLeftSql())
			.append("WHERE ")
			.append(personsql.getWhereSql())
			.append("AND RS_A01.")
			.append(BaseMap.sex)
			.append("=2 AND RS_A01.")
			.append(BaseMap.state)
			.append(" = '1' ")
			.append("AND BKYEARS(BKNOW(), RS_A01.")
			.append(BaseMap.birthday)
			.append(")>(SELECT FD FROM BK_REMIND) AND RS_A01.")
			.append(BaseMap.birthday)
			.append(" IS NOT NULL ")
			.toString();
		}
		// These UNION queries have no ORDER BY, so row order is whatever the database returns.
		return getJdbcTemplate().queryForList(select);
	}
	
	/**
	 * Unlike exceededRetirement, this method does not read BK_REMIND. The thresholds are the
	 * literals 60 and 55, chosen from RS_A01.A0107 and the RS_A07.A0727 code of the RS_A07 row
	 * with SYS001 = 1, which is joined here. The WHERE clause reads the literal columns A0107 and
	 * A0111, while the SELECT list reads the BaseMap columns under those aliases.
	 */
	public Collection exceededRetirementSl(String retirementType,PersonSql personsql){//临退休条件		
		// The threshold CASE works as follows. A0107 = 1, or A0107 = 2 with A0727 in BK01 to BK06,
		// gives 60. Any other row with A0107 = 2 or a null A0727 gives 55. A0107 values other than
		// 1 and 2 take the ELSE arms: 0 in the first CASE and BKNOW() in the second. Example: a
		// row with A0107 = 2, A0727 'BK08' and a BKYEARS value of 55 gives 55 - 55 = 0 and passes;
		// BKMONTHSN(BKADDYEAR(A0111, 55), BKNOW()) must then be at most 1.
		if(retirementType.equals("1")){
			// Branch "1" is the only branch in this method that also selects UNORDER and UMORDER,
			// but it still orders by AORDER alone.
			select = new StringBuilder()
			.append(" SELECT RS_A01.ID R1,RS_A01.AORDER,RS_A01.ID,RS_A01.A0101,RS_A01.")
			.append(BaseMap.sex)
			.append(" A0107,BKTOCHAR(RS_A01.")
			.append(BaseMap.birthday)
			.append(", 'YYYY-MM-DD') A0111,RS_A01.A0192,")
			.append("\t(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,")
			.append("(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ")
			.append("FROM RS_A01 ")
			.append(personsql.getLeftSql())
			.append(" LEFT JOIN RS_A07 ON RS_A01.ID = RS_A07.SID ")
			.append(" AND RS_A07.SYS001 = 1 ")
			.append(" WHERE ")
			.append(personsql.getWhereSql())
			.append(" AND (CASE ")
			.append("WHEN RS_A01.A0107 = 1 OR ")
			.append("\t(RS_A01.A0107 = 2 AND RS_A07.A0727 IN ('BK01', 'BK02', 'BK03',"
					+ "'BK04', 'BK05', 'BK06')) THEN"
					+ "(60 - BKYEARS(BKNOW(), RS_A01.A0111)) ")
			.append("\tWHEN(RS_A01.A0107 = 2 AND RS_A07.A0727 IN "
					+ "('BK07', 'BK08', 'BK09', 'BK10') OR ")
			.append("\t(RS_A01.A0107 = 2 OR RS_A07.A0727 IS NULL)) THEN"
					+ "(55 - BKYEARS(BKNOW(), RS_A01.A0111)) ELSE 0 END) = 0 ")
			.append("\tAND BKMONTHSN((CASE ")
			.append("WHEN RS_A01.A0107 = 1 OR (RS_A01.A0107 = 2 AND "
					+ "RS_A07.A0727 IN ('BK01', 'BK02', 'BK03', "
					+ " 'BK04', 'BK05', 'BK06')) ")
			.append("\tTHEN BKADDYEAR(RS_A01.A0111, 60) "
					+ "WHEN(RS_A01.A0107 = 2 AND RS_A07.A0727 IN ('BK07', "
					+ "'BK08', 'BK09', 'BK10') OR ")
			.append("\t(RS_A01.A0107 = 2 OR RS_A07.A0727 IS NULL)) THEN "
					+ "BKADDYEAR(RS_A01.A0111, 55) ELSE BKNOW() END),  "
					+ "BKNOW()) <= 1 ")
			.append("\torder by RS_A01.AORDER ASC ")
			.toString();			
		}else if(retirementType.equals("2")){
			// Same filter as branch "1", except that the BKMONTHSN bound widens to 2, and this
			// branch does not select UNORDER or UMORDER.
			select = new StringBuilder()
			.append(" SELECT RS_A01.ID R1,RS_A01.AORDER,RS_A01.ID,RS_A01.A0101,RS_A01.")
			.append(BaseMap.sex)
			.append(" A0107,BKTOCHAR(RS_A01.")
			.append(BaseMap.birthday)
			.append(", 'YYYY-MM-DD') A0111,RS_A01.A0192 FROM RS_A01 ")
			.append(personsql.getLeftSql())
			.append(" LEFT JOIN RS_A07 ON RS_A01.ID = RS_A07.SID ")
			.append(" AND RS_A07.SYS001 = 1 ")
			.append(" WHERE ")
			.append(personsql.getWhereSql())
			.append(" AND (CASE ")
			.append("WHEN RS_A01.A0107 = 1 OR ")
			.append("\t(RS_A01.A0107 = 2 AND RS_A07.A0727 IN ('BK01', 'BK02', 'BK03',"
					+ "'BK04', 'BK05', 'BK06')) THEN"
					+ "(60 - BKYEARS(BKNOW(), RS_A01.A0111)) ")
			.append("\tWHEN(RS_A01.A0107 = 2 AND RS_A07.A0727 IN ('BK07', 'BK08', "
					+ "'BK09', 'BK10') OR ")
			.append("\t(RS_A01.A0107 = 2 OR RS_A07.A0727 IS NULL)) THEN"
					+ "(55 - BKYEARS(BKNOW(), RS_A01.A0111)) ELSE 0 END) = 0 ")
			.append("\tAND BKMONTHSN((CASE ")
			.append("WHEN RS_A01.A0107 = 1 OR (RS_A01.A0107 = 2 AND RS_A07.A0727 IN"
					+ " ('BK01', 'BK02', 'BK03', "
					+ " 'BK04', 'BK05', 'BK06')) ")
			.append("\tTHEN BKADDYEAR(RS_A01.A0111, 60) WHEN(RS_A01.A0107 = 2 AND "
					+ "RS_A07.A0727 IN ('BK07', 'BK08', 'BK09', 'BK10') OR ")
			.append("\t(RS_A01.A0107 = 2 OR RS_A07.A0727 IS NULL)) THEN "
					+ "BKADDYEAR(RS_A01.A0111, 55) ELSE BKNOW() END),  BKNOW()) <= 2 ")
			.append("\torder by RS_A01.AORDER ASC ")
			.toString();
			
		}else if(retirementType.equals("3")){
			// Here the BKMONTHSN bound is not a constant. It is BKMONTHSN(BKNOW(), A0111),
			// evaluated for each row.
			select = new StringBuilder()
					.append(" SELECT RS_A01.ID R1,RS_A01.AORDER,RS_A01.ID,RS_A01.A0101,RS_A01.")
					.append(BaseMap.sex)
					.append(" A0107,BKTOCHAR(RS_A01.")
					.append(BaseMap.birthday)
					.append(", 'YYYY-MM-DD') A0111,RS_A01.A0192 FROM RS_A01 ")
					.append(personsql.getLeftSql())
					.append(" LEFT JOIN RS_A07 ON RS_A01.ID = RS_A07.SID ")
					.append(" AND RS_A07.SYS001 = 1 ")
					.append(" WHERE ")
					.append(personsql.getWhereSql())
					.append(" AND (CASE ")
					.append("WHEN RS_A01.A0107 = 1 OR ")
					.append("\t(RS_A01.A0107 = 2 AND RS_A07.A0727 IN "
							+ "('BK01', 'BK02', 'BK03',"
							+ "'BK04', 'BK05', 'BK06')) THEN(60 - BKYEARS(BKNOW(), RS_A01.A0111)) ")
					.append("\tWHEN(RS_A01.A0107 = 2 AND "
							+ "RS_A07.A0727 IN ('BK07', 'BK08', 'BK09', 'BK10') OR ")
					.append("\t(RS_A01.A0107 = 2 OR RS_A07.A0727 IS NULL)) THEN"
							+ "(55 - BKYEARS(BKNOW(), RS_A01.A0111)) ELSE 0 END) = 0 ")
					.append("\tAND BKMONTHSN((CASE ")
					.append("WHEN RS_A01.A0107 = 1 OR (RS_A01.A0107 = 2 AND RS_A07.A0727 "
							+ "IN ('BK01', 'BK02', 'BK03', "
							+ " 'BK04', 'BK05', 'BK06')) ")
					.append("\tTHEN BKADDYEAR(RS_A01.A0111, 60) WHEN(RS_A01.A0107 = 2 AND "
							+ "RS_A07.A0727 IN ('BK07', 'BK08', 'BK09', 'BK10') OR ")
					.append("\t(RS_A01.A0107 = 2 OR RS_A07.A0727 IS NULL)) THEN "
							+ "BKADDYEAR(RS_A01.A0111, 55) ELSE BKNOW() END),  BKNOW()) <= BKMONTHSN(BKNOW(), RS_A01.A0111) ")
					.append("\torder by RS_A01.AORDER ASC ")
					.toString();
		}else{
			// The first CASE must be below zero, so BKYEARS is above the threshold. For example,
			// 61 against 60 gives -1 and passes. The BKMONTHSN value must also be at most 0.
			select = new StringBuilder()
					.append(" SELECT RS_A01.ID R1,RS_A01.AORDER,RS_A01.ID,RS_A01.A0101,RS_A01.")
					.append(BaseMap.sex)
					.append(" A0107,BKTOCHAR(RS_A01.")
					.append(BaseMap.birthday)
					.append(", 'YYYY-MM-DD') A0111,RS_A01.A0192 FROM RS_A01 ")
					.append(personsql.getLeftSql())
					.append(" LEFT JOIN RS_A07 ON RS_A01.ID = RS_A07.SID ")
					.append(" AND RS_A07.SYS001 = 1 ")
					.append(" WHERE ")
					.append(personsql.getWhereSql())
					.append(" AND (CASE ")
					.append("WHEN RS_A01.A0107 = 1 OR ")
					.append("\t(RS_A01.A0107 = 2 AND RS_A07.A0727 IN "
							+ "('BK01', 'BK02', 'BK03',"
							+ "'BK04', 'BK05', 'BK06')) THEN(60 - BKYEARS(BKNOW(), RS_A01.A0111)) ")
					.append("\tWHEN(RS_A01.A0107 = 2 AND "
							+ "RS_A07.A0727 IN ('BK07', 'BK08', 'BK09', 'BK10') OR ")
					.append("\t(RS_A01.A0107 = 2 OR RS_A07.A0727 IS NULL)) THEN"
							+ "(55 - BKYEARS(BKNOW(), RS_A01.A0111)) ELSE 0 END) < 0 ")
					.append("\tAND BKMONTHSN((CASE ")
					.append("WHEN RS_A01.A0107 = 1 OR (RS_A01.A0107 = 2 AND RS_A07.A0727 "
							+ "IN ('BK01', 'BK02', 'BK03', "
							+ " 'BK04', 'BK05', 'BK06')) ")
					.append("\tTHEN BKADDYEAR(RS_A01.A0111, 60) WHEN(RS_A01.A0107 = 2 AND "
							+ "RS_A07.A0727 IN ('BK07', 'BK08', 'BK09', 'BK10') OR ")
					.append("\t(RS_A01.A0107 = 2 OR RS_A07.A0727 IS NULL)) THEN "
							+ "BKADDYEAR(RS_A01.A0111, 55) ELSE BKNOW() END),  BKNOW()) <= 0 ")
					.append("\torder by RS_A01.AORDER ASC ")
					.toString();
		}		
		// The result holds one row map per person, with the columns of the chosen branch.
		return getJdbcTemplate().queryForList(select);
	}
	
	
	/**
	 * Uses the same four threshold shapes as exceededRetirementSl, but does not add the RS_A07
	 * join, so getLeftSql must supply RS_A07. Every branch selects UNORDER and UMORDER and orders
	 * by UNORDER, UMORDER, AORDER and then R1.
	 */
	public Collection ldbztxSl(String retirementType,PersonSql personsql){//离退休提醒 提前 -- 临期		
		// Branch "1" uses a strict bound: BKMONTHSN must be below 1. exceededRetirementSl's branch
		// "1" uses <= 1 instead.
		if(retirementType.equals("1")){
			select = new StringBuilder()
					.append(" SELECT RS_A01.ID R1,RS_A01.AORDER,RS_A01.ID,RS_A01.A0101,RS_A01.")
					.append(BaseMap.sex)
					.append(" A0107,BKTOCHAR(RS_A01.")
					.append(BaseMap.birthday)
					.append(", 'YYYY-MM-DD') A0111,RS_A01.A0192,")
					.append("(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,")
					.append("(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ")
					.append(" FROM RS_A01 ")
					.append(personsql.getLeftSql())
					.append(" WHERE ")
					.append(personsql.getWhereSql())
					.append(" AND (CASE ")
					.append("WHEN RS_A01.A0107 = 1 OR ")
					.append("\t(RS_A01.A0107 = 2 AND RS_A07.A0727 IN ('BK01', 'BK02', 'BK03',"
							+ "'BK04', 'BK05', 'BK06')) "
							+ "THEN(60 - BKYEARS(BKNOW(), RS_A01.A0111)) ")
					.append("\tWHEN(RS_A01.A0107 = 2 AND RS_A07.A0727 IN "
							+ "('BK07', 'BK08', 'BK09', 'BK10') OR ")
					.append("\t(RS_A01.A0107 = 2 OR RS_A07.A0727 IS NULL)) THEN"
							+ "(55 - BKYEARS(BKNOW(), RS_A01.A0111)) ELSE 0 END) = 0 ")
					.append("\tAND BKMONTHSN((CASE ")
					.append("WHEN RS_A01.A0107 = 1 OR (RS_A01.A0107 = 2 AND RS_A07.A0727 "
							+ "IN ('BK01', 'BK02', 'BK03', "
							+ " 'BK04', 'BK05', 'BK06')) ")
					.append("\tTHEN BKADDYEAR(RS_A01.A0111, 60) WHEN(RS_A01.A0107 = 2 AND "
							+ "RS_A07.A0727 IN ('BK07', 'BK08', 'BK09', 'BK10') OR ")
					.append("\t(RS_A01.A0107 = 2 OR RS_A07.A0727 IS NULL)) THEN "
							+ "BKADDYEAR(RS_A01.A0111, 55) ELSE BKNOW() END),  BKNOW()) < 1 ")
					.append("\tORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC ")
					.toString();	
		}else if(retirementType.equals("2")){
			// Branch "2" allows a BKMONTHSN value of exactly 1, so it returns every row branch "1"
			// returns plus those at 1.
			select = new StringBuilder()
					.append(" SELECT RS_A01.ID R1,RS_A01.AORDER,RS_A01.ID,RS_A01.A0101,RS_A01.")
					.append(BaseMap.sex)
					.append(" A0107,BKTOCHAR(RS_A01.")
					.append(BaseMap.birthday)
					.append(", 'YYYY-MM-DD') A0111,RS_A01.A0192,")
					.append("(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,")
					.append("(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ")
					.append(" FROM RS_A01 ")
					.append(personsql.getLeftSql())
					.append(" WHERE ")
					.append(personsql.getWhereSql())
					.append(" AND (CASE ")
					.append("WHEN RS_A01.A0107 = 1 OR ")
					.append("\t(RS_A01.A0107 = 2 AND RS_A07.A0727 IN ('BK01', 'BK02', 'BK03',"
							+ "'BK04', 'BK05', 'BK06')) "
							+ "THEN(60 - BKYEARS(BKNOW(), RS_A01.A0111)) ")
					.append("\tWHEN(RS_A01.A0107 = 2 AND RS_A07.A0727 IN ('BK07', 'BK08', "
							+ "'BK09', 'BK10') OR ")
					.append("\t(RS_A01.A0107 = 2 OR RS_A07.A0727 IS NULL)) THEN"
							+ "(55 - BKYEARS(BKNOW(), RS_A01.A0111)) ELSE 0 END) = 0 ")
					.append("\tAND BKMONTHSN((CASE ")
					.append("WHEN RS_A01.A0107 = 1 OR (RS_A01.A0107 = 2 AND RS_A07.A0727 "
							+ "IN ('BK01', 'BK02', 'BK03', "
							+ " 'BK04', 'BK05', 'BK06')) ")
					.append("\tTHEN BKADDYEAR(RS_A01.A0111, 60) WHEN(RS_A01.A0107 = 2 AND "
							+ "RS_A07.A0727 IN ('BK07', 'BK08', 'BK09', 'BK10') OR ")
					.append("\t(RS_A01.A0107 = 2 OR RS_A07.A0727 IS NULL)) THEN "
							+ "BKADDYEAR(RS_A01.A0111, 55) ELSE BKNOW() END),  BKNOW()) <= 1 ")
					.append("\tORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC")
					.toString();
		}else if(retirementType.equals("3")){
			// As in exceededRetirementSl, the bound is BKMONTHSN(BKNOW(), A0111), evaluated for
			// each row.
			select = new StringBuilder()
					.append(" SELECT RS_A01.ID R1,RS_A01.AORDER,RS_A01.ID,RS_A01.A0101,RS_A01.")
					.append(BaseMap.sex)
					.append(" A0107,BKTOCHAR(RS_A01.")
					.append(BaseMap.birthday)
					.append(", 'YYYY-MM-DD') A0111,RS_A01.A0192,")
					.append("(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,")
					.append("(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ")
					.append(" FROM RS_A01 ")
					.append(personsql.getLeftSql())
					.append(" WHERE ")
					.append(personsql.getWhereSql())
					.append(" AND (CASE ")
					.append("WHEN RS_A01.A0107 = 1 OR ")
					.append("\t(RS_A01.A0107 = 2 AND RS_A07.A0727 IN ('BK01', 'BK02', 'BK03',"
							+ "'BK04', 'BK05', 'BK06')) "
							+ "THEN(60 - BKYEARS(BKNOW(), RS_A01.A0111)) ")
					.append("\tWHEN(RS_A01.A0107 = 2 AND RS_A07.A0727 IN ('BK07', 'BK08', "
							+ "'BK09', 'BK10') OR ")
					.append("\t(RS_A01.A0107 = 2 OR RS_A07.A0727 IS NULL)) THEN"
							+ "(55 - BKYEARS(BKNOW(), RS_A01.A0111)) ELSE 0 END) = 0 ")
					.append("\tAND BKMONTHSN((CASE ")
					.append("WHEN RS_A01.A0107 = 1 OR (RS_A01.A0107 = 2 AND RS_A07.A0727 "
							+ "IN ('BK01', 'BK02', 'BK03', "
							+ " 'BK04', 'BK05', 'BK06')) ")
					.append("\tTHEN BKADDYEAR(RS_A01.A0111, 60) WHEN(RS_A01.A0107 = 2 AND "
							+ "RS_A07.A0727 IN ('BK07', 'BK08', 'BK09', 'BK10') OR ")
					.append("\t(RS_A01.A0107 = 2 OR RS_A07.A0727 IS NULL)) THEN "
							+ "BKADDYEAR(RS_A01.A0111, 55) ELSE BKNOW() END),  BKNOW()) <= BKMONTHSN(BKNOW(), RS_A01.A0111) ")
					.append("\tORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC ")
					.toString();
		}else{
			// The fallback keeps rows whose threshold CASE is negative and whose BKMONTHSN value
			// is at most 0. With a threshold of 55, a BKYEARS value of 57 gives -2 and passes the
			// first test.
			select = new StringBuilder()
					.append(" SELECT RS_A01.ID R1,RS_A01.AORDER,RS_A01.ID,RS_A01.A0101,RS_A01.")
					.append(BaseMap.sex)
					.append(" A0107,BKTOCHAR(RS_A01.")
					.append(BaseMap.birthday)
					.append(", 'YYYY-MM-DD') A0111,RS_A01.A0192,")
					.append("(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,")
					.append("(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ")
					.append(" FROM RS_A01 ")
					.append(personsql.getLeftSql())
					.append(" WHERE ")
					.append(personsql.getWhereSql())
					.append(" AND (CASE ")
					.append("WHEN RS_A01.A0107 = 1 OR ")
					.append("\t(RS_A01.A0107 = 2 AND RS_A07.A0727 IN ('BK01', 'BK02', 'BK03',"
							+ "'BK04', 'BK05', 'BK06')) "
							+ "THEN(60 - BKYEARS(BKNOW(), RS_A01.A0111)) ")
					.append("\tWHEN(RS_A01.A0107 = 2 AND RS_A07.A0727 IN "
							+ "('BK07', 'BK08', 'BK09', 'BK10') OR ")
					.append("\t(RS_A01.A0107 = 2 OR RS_A07.A0727 IS NULL)) THEN"
							+ "(55 - BKYEARS(BKNOW(), RS_A01.A0111)) ELSE 0 END) < 0 ")
					.append("\tAND BKMONTHSN((CASE ")
					.append("WHEN RS_A01.A0107 = 1 OR (RS_A01.A0107 = 2 AND RS_A07.A0727 "
							+ "IN ('BK01', 'BK02', 'BK03', "
							+ " 'BK04', 'BK05', 'BK06')) ")
					.append("\tTHEN BKADDYEAR(RS_A01.A0111, 60) WHEN(RS_A01.A0107 = 2 AND "
							+ "RS_A07.A0727 IN ('BK07', 'BK08', 'BK09', 'BK10') OR ")
					.append("\t(RS_A01.A0107 = 2 OR RS_A07.A0727 IS NULL)) THEN "
							+ "BKADDYEAR(RS_A01.A0111, 55) ELSE BKNOW() END),  BKNOW()) <= 0 ")
					.append("\tORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC ")
					.toString();
		}		
		// The rows come back sorted by UNORDER, UMORDER, AORDER and R1, whichever branch built the
		// query.
		return getJdbcTemplate().queryForList(select);
		
	}

}
