/*
 * Reads and writes approval data: user pick lists, approval ranges, approval results, reusable
 * approval reasons, leave types, and each unit's calendar of rest days in
 * BK_RS_APPROVE_SABBATICAL_DATE. Range, result, reason and user queries go through
 * getJdbcTemplate(). Leave types and rest-day reads use BaseBO.output, and rest-day writes go
 * through DBDataUtil transactions. inUse and DeleteCate take a raw connection from BaseBO and
 * close it themselves. A rest day is switched off by saving it with VALID "false", and reads
 * return only rows whose VALID is "true". synchronSabbaticalDateData rebuilds a whole year by
 * collecting weekends and configured holiday periods, marking the stored rows invalid, and then
 * saving the collected dates.
 */
package com.lantaria.approve;

import com.galdario.impexp.DateUtils;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.lantaria.formtemplate.map.BaseMap;
import com.lantaria.templateapi.DBDataField;
import com.lantaria.templateapi.DBDataRow;
import com.lantaria.templateapi.DBDataUtil;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import net.sf.json.JSONArray;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;

public class ApproveDao extends BaseDao{
	public ApproveDao(){
		// The no-argument constructor uses the data source registered as "RSdataSource" in
		// ConfigManager; the other constructor lets a caller supply one.
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}
	
	public ApproveDao(DataSource ds){
		super(ds);
	}
	
	/**
	 * 用户列表
	 * @param xzqhCode
	 * @param state
	 * @return
	 */
	public List allUserList(String xzqhCode,String state){
		// Each label is the person's a0101 value followed by up to three RS_UNMK names in
		// brackets, looked up through nid, mid and kid, and the CASE picks how many names to
		// append. Rows are sorted by the unit chain and then by label, and the LIKE keeps only
		// people whose nid starts with xzqhCode.
		String sql = new StringBuilder().
						append("select p.id,(case when un.name='' and um.name='' and uk.name='' then p.a0101 when un.name is not null and um.name is null and uk.name is null ")
						.append("then p.a0101||'['||un.name||']' when un.name is not null and um.name is not null and uk.name is null ") 
						.append("then p.a0101||'['||un.name||' '||um.name||']' ") 
						.append("else p.a0101||'['||un.name||' '||um.name||' '||uk.name||']' end ) pname,p.nid nid from rs_a01 p ")
						.append("left join RS_UNMK un on p.nid=un.id ") 
						.append("left join RS_UNMK um on p.mid=um.id ") 
						.append("left join RS_UNMK uk on p.kid=uk.id ") 
						.append("where p.nid like ?||'%' and p.").append(BaseMap.state).append("=? ").
						append("order by p.nid,p.mid,p.kid,pname ").toString();
		// MySQL gets the same query built with concat, because there || is not string
		// concatenation by default. Both versions must be changed together. The LIKE prefix uses
		// ?||'%' here and concat(?,'%') in the MySQL version.
		if(JGlobals.isMysql()){
			sql = new StringBuilder().
			append("select p.id,(case when un.name='' and um.name='' and uk.name='' then p.a0101 when un.name is not null and um.name is null and uk.name is null ")
			.append("then concat(p.a0101,'[',un.name,']') when un.name is not null and um.name is not null and uk.name is null ") 
			.append("then concat(p.a0101,'[',un.name,' ',um.name,']') ") 
			.append("else concat(p.a0101,'[',un.name,' ',um.name,' ',uk.name,']') end ) pname,p.nid nid from rs_a01 p ")
			.append("left join RS_UNMK un on p.nid=un.id ") 
			.append("left join RS_UNMK um on p.mid=um.id ") 
			.append("left join RS_UNMK uk on p.kid=uk.id ") 
			.append("where p.nid like concat(?,'%') and p.").append(BaseMap.state).append("=? ").
			append("order by p.nid,p.mid,p.kid,pname ").toString();
		}
		// Both query versions bind xzqhCode to the prefix first and state to the BaseMap.state
		// column second.
		return this.getJdbcTemplate().query(sql,new Object[]{xzqhCode, state},new RowMapper(){
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					Map map = new HashMap();
					map.put("ID", rs.getString(1));
					String name = rs.getString(2);
					String nid = rs.getString(3);
					// Indents the label by unit depth, one "---" per two characters of nid beyond
					// six. A 10-character nid gives (10 - 6) / 2 = 2 and "------name", while a nid
					// of seven characters or fewer gives zero or a negative count and no prefix.
					int nLevel = (nid.length() - 6) / 2;
					for (int i = 0; i < nLevel; i++) {
						name = new StringBuilder("---").append(name).toString();  
					}
					map.put("NAME", name);
					return map;
				}
    		
    	});
	}
	
	/**
	 * 用户列表
	 * @param userStr
	 * @return
	 */
	public List rangeUserList(String userStr){
		StringBuffer sbf = new StringBuffer();
		List<String> params = new ArrayList<String>();
		// With no ids, the IN list gets the quoted text 'is null' and no parameters, so the
		// statement stays valid and can match only an id equal to that text.
		if(userStr==null||userStr.length()<1){
			sbf.append("'is null'");
		}else{
			// Each comma-separated id becomes one placeholder and one bound value; "a,b,c" gives
			// "?,?,?" with parameters a, b, c, so ids are bound and never spliced into the SQL.
			String [] sArray = userStr.split(",");
			for(int i=0;i<sArray.length;i++){
				if(i==0){
					sbf.append("?");
				}else{
					sbf.append(",?");
				}
				params.add(sArray[i]);
			}
		}
		String sql = new StringBuilder()
						.append("select p.id,(case when un.name='' and um.name='' and uk.name='' then p.a0101 when un.name is not null and um.name is null and uk.name is null ")
						.append("then p.a0101||'['||un.name||']' when un.name is not null and um.name is not null and uk.name is null ") 
						.append("then p.a0101||'['||un.name||' '||um.name||']' ") 
						.append("else p.a0101||'['||un.name||' '||um.name||' '||uk.name||']' end ) pname,p.nid nid from rs_a01 p ")
						.append("left join RS_UNMK un on p.nid=un.id ") 
						.append("left join RS_UNMK um on p.mid=um.id ") 
						.append("left join RS_UNMK uk on p.kid=uk.id ") 
						.append("where p.id in( ").append(sbf).append(" ) ").
						append("order by p.nid,p.mid,p.kid,pname ").toString();
		// Same query written with concat instead of ||, as in allUserList; both versions share the
		// placeholder list built above.
		if(JGlobals.isMysql()){
			 sql = new StringBuilder()
			.append("select p.id,(case when un.name='' and um.name='' and uk.name='' then p.a0101 when un.name is not null and um.name is null and uk.name is null ")
			.append("then concat(p.a0101,'[',un.name,']') when un.name is not null and um.name is not null and uk.name is null ") 
			.append("then concat(p.a0101,'[',un.name,' ',um.name,']') ") 
			.append("else concat(p.a0101,'[',un.name,' ',um.name,' ',uk.name,']') end ) pname,p.nid nid from rs_a01 p ")
			.append("left join RS_UNMK un on p.nid=un.id ") 
			.append("left join RS_UNMK um on p.mid=um.id ") 
			.append("left join RS_UNMK uk on p.kid=uk.id ") 
			.append("where p.id in( ").append(sbf).append(" ) ").
			append("order by p.nid,p.mid,p.kid,pname ").toString();
		}
		
		// Rows are mapped and indented exactly as in allUserList.
		return this.getJdbcTemplate().query(sql,params.toArray(),new RowMapper(){
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					Map map = new HashMap();
					map.put("ID", rs.getString(1));
					String name = rs.getString(2);
					String nid = rs.getString(3);
					int nLevel = (nid.length() - 6) / 2;
					for (int i = 0; i < nLevel; i++) {
						name = new StringBuilder("---").append(name).toString();  
					}
					map.put("NAME", name);
					return map;
				}
    		
    	});
	}
	
	/**
	 * 获得审核范围
	 * @param operCode
	 * @param appLevel
	 * @return
	 */
	public String getRange(final String xzqhCode,final String operCode,final String appLevel){
		// The array binds operCode, xzqhCode, appLevel in the order of the WHERE clause, not the
		// order of the method's parameters.
		String sql = "select apprange from BK_RS_APPROVE_RANGE where opercode=? and xzqhcode=? and applevel=?";
		String returnStr = null;
		try{
			returnStr = (String) this.getJdbcTemplate().queryForObject(sql, new Object[]{operCode,xzqhCode,appLevel}, new RowMapper(){
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
        			return rs.getString(1);
				}
			});		
		}catch(EmptyResultDataAccessException e){
			returnStr = null;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return returnStr;
	}
	
	/**
	 * 删除审核范围
	 * @param operCode
	 * @param appLevel
	 * @return
	 */
	public boolean deleteRange(final String xzqhCode,final String operCode,final String appLevel){
		String sql = "delete from BK_RS_APPROVE_RANGE where opercode=? and xzqhcode=? and applevel=?";
		int update = 0;
		try {
			// Returns true whenever the statement runs, even if no row matched, and false only
			// when it throws.
			update = this.getJdbcTemplate().update(sql, new Object[]{operCode,xzqhCode,appLevel});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 保存审核结果
	 * @param id
	 * @param sid
	 * @param appLevel
	 * @param passer
	 * @param operCode
	 * @return
	 */
	public boolean saveAppResult(final String id,final String sid,final int appLevel,final String passer,final String operCode){
		String sql = "insert into BK_RS_APPROVE_RESULT (ID, SID, APPLEVEL, PASSER, APPSTATE, OPERCODE) values(?,?,?,?,?,?)";
		int update = 0;
		try {
			// Every new result starts with APPSTATE "01", which updateAppResult changes later. The
			// method returns true when the insert runs and false on any exception.
			update = this.getJdbcTemplate().update(sql, new PreparedStatementSetter(){
			public void setValues(PreparedStatement pStat) throws SQLException {
				pStat.setString(1, id);
				pStat.setString(2, sid);
				pStat.setInt(3, appLevel);
				pStat.setString(4, passer);
				pStat.setString(5, "01");//审核状态判断逻辑定义
				pStat.setString(6, operCode);
			}
		});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 更新审核结果状态
	 * @param id
	 * @param appstate
	 * @return
	 */
	public boolean updateAppResult(final String id,final String appstate){
		String sql = "update BK_RS_APPROVE_RESULT set appstate=? where id=?";
		try {
			// As with deleteRange, an id that matches no row still yields true.
			this.getJdbcTemplate().update(sql, new Object[]{appstate,id});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 获得审核意见列表
	 * @param operState
	 * @param operCode
	 * @return
	 */
	public List getReasonList(final String operState ,final String operCode){
		String sql = "select p.id,p.reason from BK_RS_APPROVE_REASON p where p.OPERSTATE=? and p.OPERCODE=? order by p.reason ";
		// Rows use the same ID/NAME map shape as the user lists and come back sorted by reason
		// text.
		return this.getJdbcTemplate().query(sql,new Object[]{operState,operCode},new RowMapper(){
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					Map map = new HashMap();
					map.put("ID", rs.getString(1));
					map.put("NAME", rs.getString(2));
					return map;
				}
    		
    	});
	}
	
	/**
	 * 是否意见存在
	 * @param operState
	 * @param operCode
	 * @param reason
	 * @return
	 */
	public boolean isReasonExist(final String operState ,final String operCode,final String reason){
		String sql = "select count(p.reason) from BK_RS_APPROVE_REASON p where p.OPERSTATE=? and p.OPERCODE=? and p.reason=?";
		// Counts exact matches on state, operator code and text; any count above zero means the
		// reason is already stored.
		int count = this.getJdbcTemplate().queryForInt(sql,new Object[]{operState,operCode,reason});
		return (count>0 ? true : false);
	}
	
	/**
	 * 保存审核意见
	 * @param id
	 * @param operState
	 * @param operCode
	 * @param reason
	 * @return
	 */
	public boolean saveReasonInfo(final String id ,final String operState,final String operCode,final String reason){
		String sql = "insert into BK_RS_APPROVE_REASON (ID, REASON, OPERCODE, OPERSTATE) values(?,?,?,?)";
		try {
			// Values follow the column list ID, REASON, OPERCODE, OPERSTATE, which differs from
			// the order of the method's parameters.
			this.getJdbcTemplate().update(sql, new Object[]{id,reason,operCode,operState});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public Collection<DBRow> getLeaveTypes(){
		BaseBO bo=new BaseBO();
		String sql="SELECT * FROM DIC_LEAVE_SYS_LEAVETYPE T ORDER BY T.ORDERID";
		// A null argument means no bind parameters, and rows come back in ORDERID order.
		return bo.output(sql, null);

	}
	
	public Collection<DBRow> getsabbatical(){
		BaseBO bo=new BaseBO();
		String sql="SELECT * FROM BK_RS_APPROVE_SABBATICAL T ORDER BY T.ORDERID";
		return bo.output(sql, null);

	}
	
	/**
	 * 假别是否使用
	 * @param cid
	 * @return
	 */
	public int inUse(String cid){
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		conn = BaseBO.getDatabaseConn();
		int num = 0;
		// Counts leave records that use the code. The result is 0 both when none do and when the
		// query fails, because the exception is only printed.
		String selsql = "SELECT  COUNT(*) FROM RS_AOTH01 WHERE LEAVETYPE = ?";
		try{
			ps = conn.prepareStatement(selsql);
			ps.setString(1, cid);
			rs = ps.executeQuery();
			while(rs.next()){
				num = rs.getInt(1);
			}
		}
		catch(SQLException e){
			e.printStackTrace();
		}
		finally{
			// Closes in reverse order of opening: result set, statement, then connection. A
			// failure while closing is printed and does not change the count.
			try{
				if(rs != null){
					rs.close();
				}
				if(ps != null){
					ps.close();
				}
				if(conn != null){
					conn.close();
				}
				conn = null;
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return num;
	}
	
	public boolean DeleteCate(String cid)
	{
		boolean flag = false;
		Connection conn = null;
		PreparedStatement ps = null;
		conn = BaseBO.getDatabaseConn();		
		String delsql = "DELETE FROM DIC_LEAVE_SYS_LEAVETYPE WHERE CODE = ?";
		try
		{
			ps = conn.prepareStatement(delsql);
			ps.setString(1, cid);
			// execute returns false for a DELETE because it produces an update count, so flag
			// becomes true whenever the statement runs, whether or not a row matched.
			flag = !ps.execute();
		} catch (SQLException e)
		{
			e.printStackTrace();
			// The finally block still closes the statement and the connection before this false is
			// returned.
			return false;
		} finally
		{
			try
			{
				
				if (ps != null)
				{
					ps.close();
				}
				if (conn != null)
				{
					conn.close();
				}
				conn = null;
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return flag;
	}
	/**
	 * 删除休假圈
	 * @param cid
	 */
	public void delSab(String cid)
	{
		String delsql = "delete from bk_rs_approve_sabbatical where id = ? ";
		// Removes one BK_RS_APPROVE_SABBATICAL row by id and leaves its rows in the date table as
		// they are; unlike the other deletes, errors propagate to the caller.
		getJdbcTemplate().update(delsql, new Object[] { cid});
	}
	/**
	 * 保存休假日单位数据
	 * @param sid  id
	 * @param year 年
	 * @param dateData  日期数据集 JSONArray字符串
	 * @return boolean
	 */
	@SuppressWarnings("unchecked")
	public boolean saveSabbaticalDateData(String sid,String year,String dateData){
		boolean flag=false;
		// dateData is a JSON array of objects whose DATE field is a yyyy-MM-dd string, and it is
		// compared against the stored valid dates. For stored {d1, d2} and a request of [d2, d3],
		// a model is built for d3 and one for d1 marked "false", while d2 is not written again.
		JSONArray jArray=JSONArray.fromObject(dateData);
		List<SabbatcalModel> sabbatcals=null;
		Set<String>storedDates=new HashSet<String>();
		// Stored dates are formatted to the same yyyy-MM-dd strings so that they compare equal to
		// the request strings.
		Collection co=getSabbatcalDateData(sid,year);
		if(co!=null&&!co.isEmpty()){
			DBRow dbRow=null;
			for(Iterator iter=co.iterator();iter.hasNext();){
				dbRow=(DBRow)iter.next();
				storedDates.add(DateUtils.Date2Str((Date)dbRow.getValue("time"), "yyyy-MM-dd"));
			}
		}
		
		SabbatcalModel sabbatcalModel=null;
		// An empty request leaves sabbatcals null, so nothing is written, the stored dates stay
		// valid and false is returned.
		if(jArray!=null&&!jArray.isEmpty()){
			String datestr=null;
			if(sabbatcals==null){
				sabbatcals=new ArrayList<SabbatcalModel>();
			}
			for(int i=0;i<jArray.size();i++){
				datestr=jArray.getJSONObject(i).getString("DATE");
				sabbatcalModel=new SabbatcalModel(sid,year,new java.sql.Date(DateUtils.Str2Date(datestr, "yyyy-MM-dd").getTime()));
				// Dates in both the request and the stored valid set stay untouched and leave
				// storedDates, so whatever remains in storedDates afterwards is a stored date the request no
				// longer holds.
				if(!storedDates.contains(datestr)){
					sabbatcals.add(sabbatcalModel);	
				}else{
					storedDates.remove(datestr);
				}
			}
			// Dropped dates use the four-argument constructor with "false"; new dates above use
			// the three-argument constructor.
			if (!storedDates.isEmpty()) {
				for (String date : storedDates) {
					sabbatcalModel = new SabbatcalModel(sid, year,
							new java.sql.Date(DateUtils.Str2Date(date,
									"yyyy-MM-dd").getTime()), "false");
					sabbatcals.add(sabbatcalModel);
				}	
			}
		}
		if(sabbatcals!=null){
			flag=saveSabbaticalDateData(sabbatcals);
		}
		return flag;
	}

	/**
	 * 保存休假日单位数据
	 * @param sabbatcals 休假单位日期模型集合
	 * @return boolean
	 */
	public boolean saveSabbaticalDateData(List<SabbatcalModel> sabbatcals){
		boolean flag=false;
		DBDataRow dbDataRow=null;
		DBDataField field=null;
		DBDataUtil dbDataUtil=null;
		try {
			dbDataUtil=new DBDataUtil();
			dbDataUtil.setAutoPrimaryKey(false);
			// All rows go into one transaction opened here and ended by the commit or rollback
			// below.
			dbDataUtil.openTransaction();
			for(SabbatcalModel sabbatcal:sabbatcals){
				dbDataRow=new DBDataRow();
				field=new DBDataField("SID",sabbatcal.getSid(),true);
				dbDataRow.add(field);
				field=new DBDataField("YEAR",sabbatcal.getYear(),true);
				dbDataRow.add(field);
				field=new DBDataField("TIME",sabbatcal.getDate(),true);
				dbDataRow.add(field);
				field=new DBDataField("VALID",sabbatcal.getValid());
				dbDataRow.add(field);
				// A result of 1 or 2 from buildDBOperate counts as success. Any other value stops
				// the loop and rolls back the whole batch, so the rows are saved all together or
				// not at all.
				int op =dbDataUtil.buildDBOperate("BK_RS_APPROVE_SABBATICAL_DATE",dbDataRow);
				if(op==1||op==2){
					flag=true;
				}else{
					flag=false;
					break;
				}
			}
			// An empty list never sets flag, so it rolls back and returns false; otherwise the
			// commit result becomes the return value.
			if(flag){
				flag=dbDataUtil.commitTransaction();
			}else{
				dbDataUtil.rollbackTransaction();
			}
		} catch (Exception e) {
			// Any exception rolls back the batch and returns false.
			flag=false;
			dbDataUtil.rollbackTransaction();
		}
		return flag;
	}

	/**
	 * 清空休假日单位数据 valid变为false
	 * @return boolean
	 */
	public boolean clearSabbaticalDateData(String sid,String year){
		boolean flag=false;
		DBDataUtil dbDataUtil=null;
		try {
			dbDataUtil=new DBDataUtil();
			dbDataUtil.openTransaction();
			// Marks every row of the unit and year invalid in its own committed transaction; the
			// rows are kept and only VALID changes.
			flag=dbDataUtil.buildDBOperateSQL("update bk_rs_approve_sabbatical_date set valid=? where sid=? and year=?",
					new String[]{"false",sid,year});
			if(flag){
				flag=dbDataUtil.commitTransaction();
			}else{
				dbDataUtil.rollbackTransaction();
			}
		} catch (Exception e) {
			flag=false;
			dbDataUtil.rollbackTransaction();
		}
		return flag;
	}
	
	/**
	 * 加载休假日单位数据
	 * @param sid 单位id
	 * @param year 年
	 * @return 指定单位的当前年的日期字符串
	 */
	public StringBuffer loadSabbaticalDateData(String sid,String year){
		StringBuffer buffer=null;
		// Only valid dates are read, in ascending order, and joined with '@'. Values t1, t2, t3
		// give "t1@t2@t3" once the trailing '@' is removed, and with no valid rows the result is
		// null rather than an empty buffer.
		Collection co=getSabbatcalDateData(sid,year);
		if(co!=null&&!co.isEmpty()){
			DBRow dbRow=null;
			buffer=new StringBuffer();
			for(Iterator iter=co.iterator();iter.hasNext();){
				dbRow=(DBRow)iter.next();
				buffer.append(dbRow.getValue("time")).append("@");
			}
			buffer=buffer.deleteCharAt(buffer.length()-1);
			return buffer;
		}
		return buffer;
	}
	
	/**
	 * 得到某个单位指定年份的休假圈日期
	 * @param sid
	 * @param year
	 * @return Collection  date
	 */
	public Collection getSabbatcalDateData(String sid,String year){
		// Each row carries only the time column; callers rely on the VALID "true" filter to leave
		// out dates that were switched off.
		return new BaseBO().output("select time from bk_rs_approve_sabbatical_date " +
				" where sid=? and year=? and valid=? order by time asc", new String[]{sid,year,"true"});
	}
	
	/**
	 * 获得1年的中指定月的天数
	 * @param year
	 * @param month
	 * @return
	 */
	private int getYearMonthDayNum(int year,int month){
		// month is zero-based as in Calendar, so index 0 is January. For February, the calendar is
		// set to 1 March and moved back one day, and 29 on that day marks a leap year; otherwise
		// the table's 28 is used.
		int[]dayNum={31,28,31,30,31,30,31,31,30,31,30,31};
		if(month==Calendar.FEBRUARY){
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, Calendar.MARCH);
			cal.set(Calendar.DATE, 1);
			cal.add(Calendar.DATE, -1);
			if(cal.get(Calendar.DATE)==29){
				return 29;
			}
		}
		return dayNum[month];
	}
	
	/**
	 * 获得日期型数据
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 * @return Calendar
	 */
	private Calendar getCalendar(int year,int month,int day){
		// month is zero-based. The time of day stays at the current time because only the date
		// fields are set.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, day);
		return cal;
	}
	
	/**
	 * 获得2个日期型的集合日期
	 * @param year 指定年份
	 * @param beginDate 日期
	 * @param endDate 日期
	 * @return Set<String>
	 */
	@SuppressWarnings("deprecation")
	private Set<String> getDatesStrFrom(int year,Calendar beginDate,Calendar endDate){
		// Returns each yyyy-MM-dd string from begin to end inclusive when both lie in the given
		// year, so the 1st to the 3rd of a month gives three strings. It returns null when either
		// argument is null, when the range leaves the year, or when begin falls after end on
		// another day.
		Set<String> dates=null;
		if(beginDate!=null&&endDate!=null){
			if(beginDate.before(endDate)){
				if(beginDate.get(Calendar.YEAR)==year&&endDate.get(Calendar.YEAR)==year){
					dates=new HashSet<String>();
				}else{
					return dates;
				}
				dates.add(DateUtils.Date2Str(beginDate.getTime(), "yyyy-MM-dd"));
				// tDate is the same object as beginDate, so the caller's begin calendar ends up
				// one day past end.
				Calendar tDate=beginDate;
				while(true){
					tDate.add(Calendar.DAY_OF_YEAR, 1);
					// Stops once the year moves past the end year or the day-of-year passes the
					// end day, so an end on the last day of the year also stops.
					if(tDate.get(Calendar.YEAR)>endDate.get(Calendar.YEAR)||tDate.get(Calendar.DAY_OF_YEAR)>endDate.get(Calendar.DAY_OF_YEAR)){
						break;
					}
					dates.add(DateUtils.Date2Str(tDate.getTime(), "yyyy-MM-dd"));

				}
			}else{
				// begin is not strictly before end: a single date is returned when both fall on
				// the same day, otherwise null.
				if(beginDate.get(Calendar.YEAR)==endDate.get(Calendar.YEAR)&&beginDate.get(Calendar.DAY_OF_YEAR)==endDate.get(Calendar.DAY_OF_YEAR)){
					dates=new HashSet<String>();
					dates.add(DateUtils.Date2Str(beginDate.getTime(), "yyyy-MM-dd"));
				}
			}
		}
		return dates;
	}
	
	/**
	 * 同步休假圈的单位休假日数据
	 * @param sid
	 * @param year
	 * @return boolean
	 */
	@SuppressWarnings("unchecked")
	public boolean synchronSabbaticalDateData(String sid,String year){
		boolean flag=false;
		Calendar cal=null;
		Set<String> dates=new HashSet<String>();
		List<SabbatcalModel> sabbatcals=new ArrayList<SabbatcalModel>();
		// A year that is not numeric throws NumberFormatException here, before anything is
		// written.
		int iyear=Integer.parseInt(year);
		SabbatcalModel sabbatcalModel=null;
		// Each Saturday and Sunday of the year becomes a model, and its string goes into dates so
		// that the holiday periods below do not add it twice.
		for(int i=0;i<12;i++){
			int mdays=getYearMonthDayNum(iyear, i);
			for(int j=1;j<=mdays;j++){
				cal=getCalendar(iyear,i,j);
				int weeknum=cal.get(Calendar.DAY_OF_WEEK);//得到的是周几
				if(weeknum==Calendar.SATURDAY||weeknum==Calendar.SUNDAY){
					sabbatcalModel=new SabbatcalModel(sid,year,new java.sql.Date(cal.getTime().getTime()));
					sabbatcals.add(sabbatcalModel);
					dates.add(DateUtils.Date2Str(cal.getTime(), "yyyy-MM-dd"));
				}
			}
		}
		
		
		// Holiday periods come from every sabbatical with state "1" and sign "0" for the year. The
		// query does not filter on the sid argument, so the same periods go into every unit's
		// calendar.
		Collection co=new BaseBO().output("select t1.begintime,t1.endtime from bk_rs_approve_sabbatical_time t1" +
				" left join bk_rs_approve_sabbatical t2 on t2.id=t1.sid" +
				" where t1.year=? and t2.state=? and t2.sign=? order by t2.orderid asc",
				 new String[]{year,"1","0"});
		if(co!=null&&!co.isEmpty()){
			DBRow dbRow=null;
			String beginDate=null;
			String endDate=null;
			Calendar beginCal=null;
			Calendar endCal=null;
			Set<String> dateset=new HashSet<String>();
			Set<String>tdateset=null;
			for(Iterator iter=co.iterator();iter.hasNext();){
				dbRow=(DBRow)iter.next();
				beginCal=Calendar.getInstance();
				beginDate=DateUtils.Date2Str((Date)dbRow.getValue("begintime"), "yyyy-MM-dd");
				// Each timestamp is cut down to year, month and day and rebuilt as a Calendar with
				// a zero-based month, keeping the current time of day.
				beginCal.set(Integer.parseInt(beginDate.split("-")[0]), Integer.parseInt(beginDate.split("-")[1])-1, Integer.parseInt(beginDate.split("-")[2]));
				
				endCal=Calendar.getInstance();
				endDate=DateUtils.Date2Str((Date)dbRow.getValue("endtime"), "yyyy-MM-dd");
				endCal.set(Integer.parseInt(endDate.split("-")[0]), Integer.parseInt(endDate.split("-")[1])-1, Integer.parseInt(endDate.split("-")[2]));
			
				// Periods that leave the year or run backwards give null and are skipped, and
				// dateset merges overlapping periods.
				tdateset=getDatesStrFrom(iyear, beginCal, endCal);
				if(tdateset!=null){
					dateset.addAll(tdateset);
				}
			}
			
			for(String date:dateset){
				if(!dates.contains(date)){
					sabbatcalModel=new SabbatcalModel(sid,year,new java.sql.Date(DateUtils.Str2Date(date, "yyyy-MM-dd").getTime()));
					sabbatcals.add(sabbatcalModel);
				}
			}
		}
		
		// The clear and the save run as two separate transactions, so a failed save leaves the
		// cleared rows with VALID "false".
		if(!sabbatcals.isEmpty()){
			flag=clearSabbaticalDateData(sid,year);
			if(flag){
				flag=saveSabbaticalDateData(sabbatcals);
			}	
		}
		return flag;
	}

}
