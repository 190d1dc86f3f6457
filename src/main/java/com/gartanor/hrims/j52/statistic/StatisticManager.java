/*
 * Reads report identifiers and lookup maps from the database for the statistics pages. One eagerly
 * built singleton holds a lazily created DataBaseFactory, and every query obtains it through
 * getDatabase. Each method runs one SELECT and walks the returned DBRow collection. It collects
 * rptId values into an insertion-ordered set of StatisticRpt, or two columns into an
 * insertion-ordered map. String arguments are either quoted into the SQL text by format or passed
 * as bind values.
 */
package com.gartanor.hrims.j52.statistic;

import com.galdario.tb.statistic.StatisticRpt;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class StatisticManager {
	/**
	 * Created when the class loads; the private constructor leaves getInstance as the only way to
	 * reach it.
	 */
	private static StatisticManager statisticManager = new StatisticManager();
	private static final String DB_TABLE_NAME = "BK_TB_NAVI";

	/**
	 * Filled on the first getDatabase call and then reused by every query on the singleton.
	 */
	private DataBaseFactory db = null;

	public final static String STRUCTURE_PATH="C:/resource/structures/";
	private StatisticManager() {
	}

	public static StatisticManager getInstance() {
		return statisticManager;
	}

	/**
	 * Returns every report id in BK_TB_NAVI wrapped in StatisticRpt, in row order; the
	 * LinkedHashSet drops duplicates only as far as StatisticRpt's equals and hashCode decide.
	 */
	public Set readRpts() {
		Set rpts = new LinkedHashSet();
		String sql = "SELECT rptId FROM " + DB_TABLE_NAME;
		Iterator iterRow = getDatabase().output(sql, null).iterator();
		while (iterRow.hasNext()) {
			DBRow row = (DBRow) iterRow.next();
			String rptId = (String) row.getField("rptId").getValue();
			rpts.add(new StatisticRpt(rptId));
		}
		return rpts;
	}
	/**
	 * Same as readRpts, but keeps only rows whose flag is the string '1'.
	 */
	public Set readOfficalRpts() {
		Set rpts = new LinkedHashSet();
		String sql = "SELECT rptId FROM " + DB_TABLE_NAME+" where flag = '1' ";
		Iterator iterRow = getDatabase().output(sql, null).iterator();
		while (iterRow.hasNext()) {
			DBRow row = (DBRow) iterRow.next();
			String rptId = (String) row.getField("rptId").getValue();
			rpts.add(new StatisticRpt(rptId));
		}
		return rpts;
	}
	
	/**
	 * The year is quoted through format; a null year becomes the bare word null, and under
	 * standard SQL rptYear = null matches no rows.
	 */
	public Set readYearRpts(String year) {
		Set rpts = new LinkedHashSet();
		String sql = "SELECT rptId FROM " + DB_TABLE_NAME+" where rptYear = "+format(year) ;
		Iterator iterRow = getDatabase().output(sql, null).iterator();
		while (iterRow.hasNext()) {
			DBRow row = (DBRow) iterRow.next();
			String rptId = (String) row.getField("rptId").getValue();
			rpts.add(new StatisticRpt(rptId));
		}
		return rpts;
	}
	
	/**
	 * Maps each dictionary item id to its description for dictionary 'BD'; a repeated id replaces
	 * the earlier description but keeps its first position in the map.
	 */
	public Map getUnitTypes(){
		Map unitTypes = new LinkedHashMap();
		String sql = "SELECT dicItemID, dicItemIllus FROM XSDicItem WHERE dicID = 'BD'";
		Iterator iterRow = getDatabase().output(sql, null).iterator();
		String dicItemId;
		String dicItemIllus;
		while (iterRow.hasNext()) {
			DBRow row = (DBRow) iterRow.next();
			dicItemId = (String) row.getField("dicItemID").getValue();
			dicItemIllus = (String) row.getField("dicItemIllus").getValue();
			unitTypes.put(dicItemId, dicItemIllus);
		}
		return unitTypes;
	}
	
	/**
	 * Both filters go through format, so each value is wrapped in single quotes with inner quotes
	 * doubled; a null argument matches nothing, as in readYearRpts.
	 */
	public Map getUnits(String unitnature,String rptid){
		Map units = new LinkedHashMap();
		String sql = "SELECT unitID, name FROM JHUnit WHERE unitnature = "+format(unitnature)
					+" and rptid = "+format(rptid);
		Iterator iterRow = getDatabase().output(sql, null).iterator();
		String unitId;
		String name;
		while (iterRow.hasNext()) {
			DBRow row = (DBRow) iterRow.next();
			unitId = (String) row.getField("unitID").getValue();
			name = (String) row.getField("name").getValue();
			units.put(unitId, name);
		}
		return units;
	}
	/**
	 * Runs exactly the same query as getUnits(unitnature, rptid) and builds an equal map.
	 */
	public Map getYearUnits(String unitnature,String rptid){
		Map units = new LinkedHashMap();
		String sql = "SELECT unitID, name FROM JHUnit WHERE unitnature = "+format(unitnature)
					+" and rptid = "+format(rptid);
		Iterator iterRow = getDatabase().output(sql, null).iterator();
		String unitId;
		String name;
		while (iterRow.hasNext()) {
			DBRow row = (DBRow) iterRow.next();
			unitId = (String) row.getField("unitID").getValue();
			name = (String) row.getField("name").getValue();
			units.put(unitId, name);
		}
		return units;
	}
	
	/**
	 * Passes rptID as a bind value instead of using format; ORDER BY unitID sets the iteration
	 * order of the returned map.
	 */
	public Map getUnits(String rptID){
		Map units = new LinkedHashMap();
		String sql = "SELECT unitID, name FROM JHUnit where rptID = ? "
				+ " ORDER BY unitID  ";
		String[] values = new String[]{rptID};
		Iterator iterRow = getDatabase().output(sql, values).iterator();
		String unitId;
		String name;
		while (iterRow.hasNext()) {
			DBRow row = (DBRow) iterRow.next();
			unitId = (String) row.getField("unitID").getValue();
			name = (String) row.getField("name").getValue();
			units.put(unitId, name);
		}
		return units;
	}
	
	/**
	 * Same shape as getUnitTypes, for dictionary 'YK'.
	 */
	public Map getSubjectrapports(){
		Map subjectrapports = new LinkedHashMap();
		String sql = "SELECT dicItemID, dicItemIllus FROM XSDicItem WHERE dicID = 'YK'";
		Iterator iterRow = getDatabase().output(sql, null).iterator();
		String dicItemId;
		String dicItemIllus;
		while (iterRow.hasNext()) {
			DBRow row = (DBRow) iterRow.next();
			dicItemId = (String) row.getField("dicItemID").getValue();
			dicItemIllus = (String) row.getField("dicItemIllus").getValue();
			subjectrapports.put(dicItemId, dicItemIllus);
		}
		return subjectrapports;
	}
	
	/**
	 * Creates the factory with an admin authorization on first use. If authorization fails, the
	 * stack trace is printed and db stays null, so the caller's output call throws
	 * NullPointerException. The next call tries again.
	 */
	private DataBaseFactory getDatabase(){
		if (db == null) {
			try {
				db = DataBaseFactory.getInstance(DBAuthorizationFactory
						.getInstance().createAdminAuthorization());
			} catch (UnauthorizedException e) {
				e.printStackTrace();
			}
		}
		return db;
	}

	/**
	 * Example: O'Brien becomes 'O''Brien' because the quotes are doubled and then the value is
	 * wrapped; null returns the unquoted word null for the SQL text.
	 */
	private String format(String s) {
		if (s == null)
			return "null";
		s = s.replaceAll("'", "''");
		s = "'" + s + "'";
		return s;
	}
}
