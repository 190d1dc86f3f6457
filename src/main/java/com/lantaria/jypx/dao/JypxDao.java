/*
 * Serves a training-management module by reading and writing training plans, training classes,
 * class registrations and per-person training-hour records in a relational database. Reads go
 * through output or outputs, which fetch a DataBaseFactory with admin authorization on every call
 * and return DBRow collections. Single-row lookups, status updates, deletes and copy inserts use
 * the JdbcTemplate supplied by the base class. Status columns connect the methods: the update
 * methods write A1100B values that the state queries and the year tree then filter on, and they
 * toggle A1170 on classes, which the by-plan class queries select. The two condition builders only
 * return SQL text for a caller to run; that SQL compares each person's summed hours with a yearly
 * or a five-year threshold.
 */
package com.lantaria.jypx.dao;

import com.galdario.tree.TreeNode;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.lantaria.templateapi.DBDataField;
import com.lantaria.templateapi.DBDataRow;
import com.lantaria.templateapi.DBDataUtil;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.sql.DataSource;

/**
 * Declares no fields; every method builds its SQL and parameters in local variables, so calls
 * share no state held in this class.
 */
public class JypxDao extends BaseDao {
	/**
	 * Creates a new DataBaseFactory on each call, authorized through an admin authorization rather
	 * than through the DataSource given to the constructor. If authorization fails, the stack
	 * trace is printed and null is returned. output and outputs call methods on the result without
	 * checking it, so such a failure then shows up in them as a NullPointerException.
	 */
	public DataBaseFactory getDatabase() {
		try {			
			return DataBaseFactory.getInstance(DBAuthorizationFactory
					.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
			return null;
		} 
	     
	}
	/**
	 * Uses the data source registered under the name RSdataSource in the ConfigManager; the other
	 * constructor lets a caller pass its own DataSource instead.
	 */
	public JypxDao(){
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}
	public JypxDao(DataSource ds){
		super(ds);
	}
	
	/**
	 * Runs a parameterized select through the admin DataBaseFactory, binding values to the ?
	 * markers in order. getPlanExamineDataByState, getPlanByState and loadPlanClassNoticesByYear
	 * check the result for null and cast each element to DBRow.
	 */
	public Collection output(String selectQuery, Object[] values){
		
		return getDatabase().output(selectQuery, values);
	}
	/**
	 * 输出Collection<DBRow>格式
	 */
	public Collection<DBRow> outputs(String selectQuery, Object[] values){
		Collection<DBRow> coll;
		coll = getDatabase().output(selectQuery, values);
		return coll;
	}
	/** 
	 * 获得规划相关参评指标
	 * @param states
	 * @param template
	 * @return
	 */
	public Set<String> getPlanExamineDataByState(String[] states,String template){
		// Builds an IN list with one ? per state and binds the states in the same order. For
		// example, states {"1","3"} gives " t.A1100B in (?,?)" with params [1, 3]. The clause is
		// added only when states is non-null and non-empty. template is placed into the SQL as a
		// table name, not as a bound value, so it must name a table that has ID and A1100B
		// columns.
		String tsql = "";
		ArrayList<String> params = new ArrayList<String>();
		if(states!=null && states.length>0){
			tsql += " t.A1100B in (";
			for(int i=0;i<states.length;i++){
				if(i==0){
					tsql +="?";
				}else{
					tsql +=",?";
				}
				params.add(states[i]);
			}
			tsql +=")";
		}
		Set<String> set = new HashSet<String>();		
		Collection co = this.output("select t.ID from "+template+" t where "+tsql, params.toArray());
		// A null result yields the empty set. An ID that appears in several rows is kept once,
		// because a HashSet holds the results.
		if(co!=null){
			Iterator itr = co.iterator();
			DBRow dbRow = null;
			while(itr.hasNext()){
				dbRow = (DBRow)itr.next();
				set.add((String)dbRow.getValue("ID"));
			}
			return set;
		}
		return set;
	}

	


	
	/**
	 * Builds a two-level tree for one unit (NID = curunit). There is one node per distinct plan
	 * year A1100A, newest first. Each year node holds, as children, that year's plans whose A1100B
	 * is '3', the state written by setBbstatey. A year with no such plan still appears, as a leaf.
	 * A null or empty year result returns an empty list.
	 */
	public List loadPlanClassNoticesByYear(String curunit){
		List list = new ArrayList();
		ArrayList params = new ArrayList();
		String tsql = null;	
		params.add(curunit);
		Collection co = this.output("select t.A1100A from BK_RS_JY_PXJH t where T.NID=?  "
				+" group by t.A1100A order by t.A1100A desc", params.toArray());
		if(co==null||co.isEmpty()){
			return list;
		}
		TreeNode node = null;
		TreeNode znode = null;
		DBRow dbRow = null;
		DBRow zDbRow = null;
		String year =null;
		String yearname = null;
		ArrayList zparams = null;
		Collection tco = null;
		ArrayList zlist = null;
		// The child query is shared by all years; its two ? markers take curunit first and then
		// the year.
		String wsql = "select t.ID,t.A1101A from BK_RS_JY_PXJH t where T.NID=? "
					+" and t.A1100A=? AND A1100B='3' ";
		//拼装年
		for(Iterator iter=co.iterator();iter.hasNext();){
			// Year nodes use the year string itself as id and "0" as fid. Their text and tooltip
			// are the year followed by " 年度".
			node = new TreeNode();
			dbRow = (DBRow)iter.next();
			year = (String)dbRow.getValue("A1100A");
			yearname = year+" 年度";
			node.setId(year);
			node.setText(yearname);
			node.setFid("0");
			node.setIconCls("");
			node.setQtip(yearname);
			// Cloning gives every year its own [curunit, year] list. Adding the year to params
			// itself would pile up earlier years, and from the second year on the child query
			// would receive more values than it has markers.
			zparams = (ArrayList) params.clone();
			zparams.add(year);
			tco = this.output(wsql,zparams.toArray());
			if(tco!=null&&!tco.isEmpty()){
				zlist = new ArrayList();
				for(Iterator ziter=tco.iterator();ziter.hasNext();){
					znode = new TreeNode();
					zDbRow = (DBRow)ziter.next();
					// Plan nodes take the plan ID and the name A1101A, point back to their year
					// through fid, and get a tooltip made of the name followed by "@P".
					znode.setId((String)zDbRow.getValue("ID"));
					znode.setText((String)zDbRow.getValue("A1101A"));
					znode.setFid(year);
					znode.setIconCls("");
					znode.setQtip(((String)zDbRow.getValue("A1101A")) + "@P");
					// This sets the leaf flag on the year node, not on znode. It is overwritten by
					// setLeaf(false) once the children are attached, so a year with plans ends as
					// a branch, and no leaf flag is set on plan nodes here.
					node.setLeaf(true);
					zlist.add(znode);
				}
				node.setChildren(zlist);
				node.setLeaf(false);
			}else{
				node.setLeaf(true);
			}
			
			// Year nodes are appended in query order, so the list keeps the descending year order.
			list.add(node);
		}
		
		return list;
	}
	/**
	 * Doubles every single quote so the value can sit inside a quoted SQL literal; for example,
	 * a'b becomes a''b. null is returned unchanged. Both condition builders apply it to id and mid
	 * before concatenating them into LIKE patterns.
	 */
	private static String escapeLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Returns id and name (a1131) of the classes of plan planid whose A1170 is '0', the value
	 * written by setnozxstatey.
	 */
	public Collection loadClassDataByPlanId(String planid){
		return this.output("select t.id,t.a1131 from BK_RS_JY_TRAINCLASS t where t.sid=? and A1170='0'", new String[]{planid});
	}
	/**
	 * Same lookup for classes whose A1170 is '1', the value written by setzxstatey.
	 */
	public Collection loadClassByPlanId(String planid){
		return this.output("select t.id,t.a1131 from BK_RS_JY_TRAINCLASS t where t.sid=? and A1170='1'", new String[]{planid});
	}
	/**
	 * 保存自定义视图
	 */
	public boolean saveCustomViewData(String sid,Set sItem){
		boolean flag = false;		
		DBDataUtil dbUtil = null;
		// The class row is read once, before the transaction opens, and its values are copied into
		// every user's RS_A37 record.
		Collection co = this.output("select t.* from BK_RS_JY_TRAINCLASS t where t.id=?", new String[]{sid});
		DBRow dbRow = null;
		try{
			dbUtil = new DBDataUtil();
			dbUtil.setAutoPrimaryKey(false);
			dbUtil.openTransaction();
			DBDataRow dbDataRow = null;
			DBDataRow dbDataRowForA37 = null;
			DBDataField dbField = null;
			String userid = null;
			for(Iterator itr = sItem.iterator();itr.hasNext();){
				userid = (String)itr.next();
				dbDataRow = new DBDataRow();
				dbDataRowForA37 = new DBDataRow();
				// A fresh random key per user, used as the ID of that user's RS_A37 record.
				String uuid = UUID.randomUUID().toString();
				 dbField = new DBDataField("SID", sid, true);
				 dbDataRow.add(dbField);
				 dbField = new DBDataField("ID", userid, true);
				 dbDataRow.add(dbField);
				 
				 DBDataField dbFieldForA37 = new DBDataField("SID", userid, true);
				 dbDataRowForA37.add(dbFieldForA37);
				 dbFieldForA37 = new DBDataField("ID", uuid, true);
				 dbDataRowForA37.add(dbFieldForA37);
				 
				// op holds the result of building the BK_RS_PXDJ operation. Only 1 counts as
				// success, and a failed RS_A37 insert below forces it to 0.
				int op = dbUtil.buildDBOperate("BK_RS_PXDJ", dbDataRow);
				String insertSql = "INSERT INTO RS_A37(ID,A3735,A3735A,SID," +
						"A3715,A3720,C3701,A3725,A3740,H3701,E3727) VALUES(?,?,?,?,?,?,?,?,?,?,?)";
				for(Iterator iter=co.iterator();iter.hasNext();){
					 dbRow = (DBRow)iter.next();
					 // Class columns map onto the hours record: A1107 and A1111 go to A3715 and
					 // A3720; A1112 and A1102 go to C3701 and A3725 as numbers. A null or
					 // non-numeric A1112 or A1102 makes parseDouble throw, which the catch below
					 // turns into a rollback and a false result.
					 Date A3715 = (Date)dbRow.getValue("A1107");
					 Date A3720 = (Date)dbRow.getValue("A1111");
					 Double C3701 = Double.parseDouble((String)dbRow.getValue("A1112")) ;
					 Double A3725 = Double.parseDouble((String)dbRow.getValue("A1102")) ;
					 // The cast to String runs before the null test, so A1131, A1114, A1101 and
					 // A1104 must come back as String or null; null is stored as "".
					 String A3735 = (String)dbRow.getValue("A1131") == null ? "" : dbRow.getValue("A1131").toString();
					 String A3740 = (String)dbRow.getValue("A1114") == null ? "" : dbRow.getValue("A1114").toString();
					 String H3701 = (String)dbRow.getValue("A1101") == null ? "" : dbRow.getValue("A1101").toString();
					 String E3727 = (String)dbRow.getValue("A1104") == null ? "" : dbRow.getValue("A1104").toString();
					 
					 // A3735A holds the class id and SID holds the user id. deleteHtableInfoa37
					 // deletes records by exactly this pair.
					 String A3735A = sid;
					 String SID = userid;
					if(!dbUtil.buildDBOperateSQL(insertSql, new Object[]{uuid,A3735,A3735A,SID,A3715,A3720,C3701,
							 A3725,A3740,H3701,E3727})){
						op = 0;
					}
				}
				
				// flag reflects only the current user. Breaking here keeps that user's false value
				// for the commit-or-rollback decision below.
				flag = op==1;
				if(!flag){
					break;
				}
			}
			// The return value is the result of commitTransaction, so a failed commit is reported
			// as false even though every row was built.
			if(flag){
				flag = dbUtil.commitTransaction();
			}else{
				dbUtil.rollbackTransaction();
			}
		}catch(Exception ex){
			// Any exception here ends in false. That includes exceptions from building the rows,
			// from the number parsing and from opening the transaction. A rollback runs only if
			// the DBDataUtil was created.
			flag = false;
			ex.printStackTrace();
			if(dbUtil!=null){
				dbUtil.rollbackTransaction();
			}			
		}
		return flag;
	}

	/**
	 * Returns the BK_RS_JY_PXJH rows with the given ID as JdbcTemplate column-name maps; an
	 * unknown ID gives an empty list.
	 */
	public List selectId(String queryIds){
		
		StringBuffer selectsql = new StringBuffer();//评估备案  生成培训计划
		selectsql.append("SELECT * FROM  BK_RS_JY_PXJH  where ID = ?");
		return this.getJdbcTemplate().queryForList(selectsql.toString(), new Object[]{queryIds});
		
	}
	
	/**
	 * Same lookup against BK_RS_JY_XXPXJH, also returning column-name maps.
	 */
	public List ZZselectId(String queryIds){
		
		StringBuffer selectsql = new StringBuffer();//专项   生成培训计划
		selectsql.append("SELECT * FROM  BK_RS_JY_XXPXJH  where ID = ?");
		return this.getJdbcTemplate().queryForList(selectsql.toString(), new Object[]{queryIds});
		
	}
	
	
	
	/**
	 * Sets plan state A1100B to '3'; loadPlanClassNoticesByYear lists only plans in this state.
	 * The update count is discarded, so an unknown ID changes nothing and raises no error.
	 */
	public void setBbstatey(String queryIds){
		
		StringBuffer selectsql = new StringBuffer();//评估备案  更改评估备案状态A1100B 为 3
		selectsql.append("UPDATE BK_RS_JY_PXJH SET A1100B = '3' where ID = ?");
		this.getJdbcTemplate().update(selectsql.toString(), new Object[]{queryIds});
		
	}
	
	/**
	 * Same change to state '3', applied to BK_RS_JY_XXPXJH.
	 */
	public void setZZBbstatey(String queryIds){
		
		StringBuffer selectsql = new StringBuffer();//专项  更改评估备案状态A1100B 为 3
		selectsql.append("UPDATE BK_RS_JY_XXPXJH SET A1100B = '3' where ID = ?");
		this.getJdbcTemplate().update(selectsql.toString(), new Object[]{queryIds});
		
	}
	
	
	
	/**
	 * Sets A1100B to '2' on BK_RS_JY_PXJH; how many rows matched is again ignored.
	 */
	public void setBbstate(String queryIds){
		
		StringBuffer selectsql = new StringBuffer();//评估备案  更改评估备案状态A1100B 为  2
		selectsql.append("UPDATE BK_RS_JY_PXJH SET A1100B = '2' where ID = ?");
		this.getJdbcTemplate().update(selectsql.toString(), new Object[]{queryIds});

		
		
	}
	
	
	/**
	 * Counterpart of setBbstate, applied to BK_RS_JY_XXPXJH.
	 */
	public void setZZBbstate(String queryIds){
		
		StringBuffer selectsql = new StringBuffer();//专项     更改评估备案状态A1100B 为  2
		selectsql.append("UPDATE BK_RS_JY_XXPXJH SET A1100B = '2' where ID = ?");
		this.getJdbcTemplate().update(selectsql.toString(), new Object[]{queryIds});

		
		
	}
	
	
	
	/**
	 * Setting A1170 to '1' moves the class out of the loadClassDataByPlanId result and into the
	 * loadClassByPlanId result.
	 */
	public void setzxstatey(String queryIds){
		
		StringBuffer selectsql = new StringBuffer();//更改培训班状态A1170 为  1
		selectsql.append("UPDATE BK_RS_JY_TRAINCLASS SET A1170 = '1' where ID = ?");
		this.getJdbcTemplate().update(selectsql.toString(), new Object[]{queryIds});
		
	}
	
	/**
	 * Reverses setzxstatey by setting A1170 back to '0', which returns the class to the
	 * loadClassDataByPlanId result.
	 */
	public void setnozxstatey(String queryIds){
		
		StringBuffer selectsql = new StringBuffer();//更改培训班状态A1170 为  0
		selectsql.append("UPDATE BK_RS_JY_TRAINCLASS SET A1170 = '0' where ID = ?");
		this.getJdbcTemplate().update(selectsql.toString(), new Object[]{queryIds});

		
		
	}
	
	
	
	
	/**
	 * Deletes the registration row written by saveCustomViewData, where ID is the user and SID the
	 * class. deleteHtableInfoa37 removes the matching hours records; the two run as separate
	 * updates, with no transaction opened here.
	 */
	public void deleteHtableInfo(String id,String sid){
		String sql="DELETE FROM BK_RS_PXDJ WHERE ID = ? AND SID = ?";
		 this.getJdbcTemplate().update(sql,new Object[]{id,sid});
	}
	/**
	 * 删除RS_A37中的培训记录
	 * @param id
	 * @param sid
	 */
	public void deleteHtableInfoa37(String id,String sid){
		// id is bound to SID (the person) and sid to A3735A (the class), matching how
		// saveCustomViewData fills RS_A37. Every record of that person for that class is removed.
		String sql="DELETE FROM RS_A37 WHERE SID = ? AND A3735A=?";
		 this.getJdbcTemplate().update(sql,new Object[]{id,sid});
	}
	
	/**
	 * Reads only the first row's A0101. The value is concatenated with "", so a null name becomes
	 * the text "null". A null result gives "", while an empty but non-null result makes next()
	 * throw NoSuchElementException.
	 */
	public String selectPeoplename(String id){
		String sql = "select t.A0101 from rs_a01 t where id=?";
		Collection<DBRow> cols = this.outputs(sql,new String[]{id});
		String name = "";
		if(cols != null){
			name = cols.iterator().next().getValue("A0101")+"";
		}
		return name;
	}
	/**
	 * 计算选择的年限的 学时
	 * @param id
	 * @param year
	 * @return
	 */
	public String countxueshi(String id,String year){
		// A SUM without GROUP BY yields one row even when nothing matches. The sum is then null
		// and becomes the text "null" through the concatenation below. Records match on the year
		// of A3715 formatted by to_char, so year must be a four-digit year string. For example,
		// records of 40 and 35 hours in that year sum to 75.
		String sql = "select sum(A3725)A3725 FROM rs_a37 WHERE SID=? and to_char(A3715, 'yyyy')=?";
		Collection<DBRow> cols = this.outputs(sql,new String[]{id,year});
		String xueshi = "";
		if(cols != null){
			xueshi = cols.iterator().next().getValue("A3725")+"";
		}
		return xueshi;
	}
	
	/**
	 * 	api输出sql
	 * @param selectType
	 * @param id
	 * @param mid
	 * @param selectYear
	 * @return
	 */
	public  String dbfxCondition(String selectType,String id,String mid,String selectYear){
		String select = "" ;
		// Parsing and reprinting the year removes surrounding spaces and leading zeros, so only
		// digits reach the SQL text; for example, " 0123 " becomes "123". A null or non-numeric
		// year throws before any SQL is built.
		selectYear = String.valueOf(Integer.parseInt(selectYear.trim()));
		id = escapeLiteral(id);
		mid = escapeLiteral(mid);
		//根据年份获取上一年的
		Calendar cal = Calendar.getInstance();
		int year= cal.get(Calendar.YEAR)-1;
		
		// The three variants share one select list. "0" returns every active person: STATE=1 and
		// an RS_A07 row whose SYS001 is 1. "1" keeps only those whose hours in the year reach
		// their threshold, and "2" keeps only those below it. Any other selectType returns "", and
		// a null selectType throws.
		if(selectType.equals("0")){
			// XUESHI is the person's summed A3725 for records whose A3715 year is selectYear.
			// DABIAO is 90 when A0727 is BK07 to BK10, and 110 otherwise. SHIFO is 0 when the
			// threshold is met and 1 otherwise. For example, 'BK08' with 95 hours gives DABIAO 90
			// and SHIFO 0, while 'BK03' with 95 hours gives DABIAO 110 and SHIFO 1. A code outside
			// both lists, including null, gets DABIAO 110 and SHIFO 1 whatever the hours.
			select = "select RS_A01.ID R1,RS_A01.ID ID,rs_a01.a0101 NAME,(select name from rs_unmk t where t.id = rs_a01.nid ) nid,(select name from rs_unmk t where t.id = rs_a01.mid ) MID,"+
					"(SELECT NAME FROM DIC_RS_AX B WHERE B.CODE = RS_A01.A0107) SEX,"+
					"(SELECT NAME FROM DIC_RS_AE C WHERE C.CODE = RS_A01.A0121) NATUAR,"+
					"RS_A01.A0177 IDCARD,"+
					" RS_A01.A0188 JOB,"+
					"(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,"+
					"(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ," +
					//--XUESHI学时
					"(select sum(rs_a37.A3725) A3725" +
					" from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')='"+selectYear+"') XUESHI,"+
					//--DABIAO 达标学时
					" ( CASE WHEN RS_A07.A0727 IN('BK10','BK07','BK08','BK09')  THEN 90 ELSE 110 END) " +
					" DABIAO,"+
					//--SHIFO
					"(CASE WHEN RS_A07.A0727 " +
					"IN('BK10','BK07','BK08','BK09') and(select sum(rs_a37.A3725) A3725 " +
					"from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')="+selectYear+")>"+
					"=90 then 0 ELSE (CASE WHEN RS_A07.A0727 " +
					" IN('BK06','BK05','BK04','BK03','BK02') and(select sum(rs_a37.A3725) A3725 " +
					"from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')="+selectYear+")>"+
					"=110 then 0 else 1 END) end) SHIFO"+//是否符合
					" FROM RS_A01 RS_A01"+
					" LEFT JOIN RS_A07" +
					" ON RS_A07.SID = RS_A01.ID"+
					" left join RS_UNMK" +
					" on RS_UNMK.ID = RS_A01.NID" +
					" WHERE " +
					"  RS_A07.SYS001 = 1" +
					" AND RS_A01.STATE=1 "
					;
			// A non-empty mid narrows by department prefix: rs_a01.mid LIKE mid followed by %.
			// Otherwise id is used as a prefix on rs_a01.nid, so a null id yields the pattern
			// 'null%'. Rows are ordered by unit order, then department order (0 when there is no
			// department), then person order, then id.
			if(mid!=null&&!"".equals(mid)){
				select = select+" and rs_a01.mid like '"+mid+"%' ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
			}else{
				select = select+" and rs_a01.nid like '"+id+"%'   ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
			}
		}else if(selectType.equals("1")){
			// In this variant a person with no records in the year has a null sum, which fails the
			// >= comparison. Only people with at least one record in the year can therefore
			// qualify.
			select = "select RS_A01.ID R1,RS_A01.ID ID,rs_a01.a0101 NAME,(select name from rs_unmk t where t.id = rs_a01.nid ) nid,(select name from rs_unmk t where t.id = rs_a01.mid ) MID,"+
					"(SELECT NAME FROM DIC_RS_AX B WHERE B.CODE = RS_A01.A0107) SEX,"+
					"(SELECT NAME FROM DIC_RS_AE C WHERE C.CODE = RS_A01.A0121) NATUAR,"+
					"RS_A01.A0177 IDCARD,"+
					" RS_A01.A0188 JOB,"+
					"(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,"+
					"(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ," +
					//--XUESHI学时
					"(select sum(rs_a37.A3725) A3725" +
					" from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')='"+selectYear+"') XUESHI,"+
					//--DABIAO 达标学时
					" ( CASE WHEN RS_A07.A0727 IN('BK10','BK07','BK08','BK09')  THEN 90 ELSE 110 END) " +
					" DABIAO,"+
					//--SHIFO
					"(CASE WHEN RS_A07.A0727 " +
					"IN('BK10','BK07','BK08','BK09') and(select sum(rs_a37.A3725) A3725 " +
					"from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')="+selectYear+")>"+
					"=90 then 0 ELSE (CASE WHEN RS_A07.A0727 " +
					" IN('BK06','BK05','BK04','BK03','BK02') and(select sum(rs_a37.A3725) A3725 " +
					"from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')="+selectYear+")>"+
					"=110 then 0 else 1 END) end) SHIFO"+//是否符合
					" FROM RS_A01 RS_A01"+
					" LEFT JOIN RS_A07" +
					" ON RS_A07.SID = RS_A01.ID"+
					" left join RS_UNMK" +
					" on RS_UNMK.ID = RS_A01.NID" +
					" WHERE " +
					"  RS_A07.SYS001 = 1" +
					" AND RS_A01.STATE=1 "
					+" and  ("+
					"( RS_A07.A0727 IN ('BK06', 'BK05', 'BK04', 'BK03', 'BK02') and"+
					  "(select sum(rs_a37.A3725) A3725 "+
					 "  from rs_a37 rs_a37 "+
					  "  where rs_a37.sid = rs_a01.id "+
  						"   and to_char(A3715, 'yyyy') = "+selectYear+
  						") >= 110 )"
					+" OR( RS_A07.A0727 IN ('BK10', 'BK07', 'BK08', 'BK09') and "+
    							" (select sum(rs_a37.A3725) A3725 "+
   								" from rs_a37 rs_a37 " +
   								" where rs_a37.sid = rs_a01.id "+
     							"  and to_char(A3715, 'yyyy') = "+selectYear+") >= 90))"
					+" ";
			if(mid!=null&&!"".equals(mid)){
				select = select+" and rs_a01.mid like '"+mid+"%' ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
			}else{
				select = select+" and rs_a01.nid like '"+id+"%'   ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
			}
		}else if(selectType.equals("2")){
			// Here nvl turns a missing sum into 0, so people with no records in the year count as
			// 0 hours and are listed as below the threshold. XUESHI in the select list has no nvl,
			// so those rows still report a null XUESHI.
			select = "select RS_A01.ID R1,RS_A01.ID ID,rs_a01.a0101 NAME,(select name from rs_unmk t where t.id = rs_a01.nid ) nid,(select name from rs_unmk t where t.id = rs_a01.mid ) MID,"+
					"(SELECT NAME FROM DIC_RS_AX B WHERE B.CODE = RS_A01.A0107) SEX,"+
					"(SELECT NAME FROM DIC_RS_AE C WHERE C.CODE = RS_A01.A0121) NATUAR,"+
					"RS_A01.A0177 IDCARD,"+
					" RS_A01.A0188 JOB,"+
					"(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,"+
					"(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ," +
					//--XUESHI学时
					"(select sum(rs_a37.A3725) A3725" +
					" from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')='"+selectYear+"') XUESHI,"+
					//--DABIAO 达标学时
					" ( CASE WHEN RS_A07.A0727 IN('BK10','BK07','BK08','BK09')  THEN 90 ELSE 110 END) " +
					" DABIAO,"+
					//--SHIFO
					"(CASE WHEN RS_A07.A0727 " +
					"IN('BK10','BK07','BK08','BK09') and(select sum(rs_a37.A3725) A3725 " +
					"from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')="+selectYear+")>"+
					"=90 then 0 ELSE (CASE WHEN RS_A07.A0727 " +
					" IN('BK06','BK05','BK04','BK03','BK02') and(select sum(rs_a37.A3725) A3725 " +
					"from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')="+selectYear+")>"+
					"=110 then 0 else 1 END) end) SHIFO"+//是否符合
					" FROM RS_A01 RS_A01"+
					" LEFT JOIN RS_A07" +
					" ON RS_A07.SID = RS_A01.ID"+
					" left join RS_UNMK" +
					" on RS_UNMK.ID = RS_A01.NID" +
					" WHERE " +
					"  RS_A07.SYS001 = 1" +
					" AND RS_A01.STATE=1 "
					+" and  ("+
					"( RS_A07.A0727 IN ('BK06', 'BK05', 'BK04', 'BK03', 'BK02') and"+
					  "(select nvl(sum(rs_a37.A3725),0) A3725 "+
					 "  from rs_a37 rs_a37 "+
					  "  where rs_a37.sid = rs_a01.id "+
  						"   and to_char(A3715, 'yyyy') = "+selectYear+
  						") < 110 )"
					+" OR( RS_A07.A0727 IN ('BK10', 'BK07', 'BK08', 'BK09') and "+
    							" (select nvl(sum(rs_a37.A3725),0) A3725 "+
   								" from rs_a37 rs_a37 " +
   								" where rs_a37.sid = rs_a01.id "+
     							"  and to_char(A3715, 'yyyy') = "+selectYear+") < 90))";
			if(mid!=null&&!"".equals(mid)){
				select = select+" and  rs_a01.mid like '"+mid+"%' ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
			}else{
				select = select+" and rs_a01.nid like '"+id+"%'   ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";		
			}
		}

		return select;
	}
	
	/**
	 * 	五年
	 * @param selectType
	 * @param id
	 * @param mid
	 * @param selectYear
	 * @return
	 */
	public  String dbfxfiveCondition(String selectType,String id,String mid,String selectYear){
		// Builds the same three report variants as dbfxCondition, but over a five-year window
		// ending at selectYear. For a year Y, records count when their A3715 year lies between Y-4
		// and Y inclusive. The thresholds become 450 and 550 hours, five times the yearly 90 and
		// 110, chosen by the same BK code lists. For example, 'BK02' with 520 hours across the
		// window gives DABIAO 550 and SHIFO 1.
		String select = "" ;
		Calendar.getInstance();
		int yern=Integer.parseInt(selectYear.trim());
		// nextyear is the first year of the window. Both bounds are written into the SQL as bare
		// digits, after the same trim-and-parse as the yearly builder.
		int nextyear = yern-4;
		selectYear = String.valueOf(yern);
		id = escapeLiteral(id);
		mid = escapeLiteral(mid);
		// selectType has the same meaning as in dbfxCondition. "0" returns everyone, "1" those
		// reaching 450 or 550, "2" those below, and any other value gives "".
		if(selectType.equals("0")){
			select = "select RS_A01.ID R1,RS_A01.ID ID,rs_a01.a0101 NAME,(select name from rs_unmk t where t.id = rs_a01.nid ) nid,(select name from rs_unmk t where t.id = rs_a01.mid ) MID,"+
					"(SELECT NAME FROM DIC_RS_AX B WHERE B.CODE = RS_A01.A0107) SEX,"+
					"(SELECT NAME FROM DIC_RS_AE C WHERE C.CODE = RS_A01.A0121) NATUAR,"+
					"RS_A01.A0177 IDCARD,"+
					" RS_A01.A0188 JOB,"+
					"(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,"+
					"(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ," +
					//--XUESHI学时
					"(select sum(rs_a37.A3725) A3725" +
					" from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')>="+nextyear+" and to_char(A3715, 'yyyy')<="+selectYear+") XUESHI,"+
					//--DABIAO 达标学时
					" ( CASE WHEN RS_A07.A0727 IN('BK10','BK07','BK08','BK09')  THEN 450 ELSE 550 END) " +
					" DABIAO,"+
					//--SHIFO
					"(CASE WHEN RS_A07.A0727 " +
					"IN('BK10','BK07','BK08','BK09') and(select sum(rs_a37.A3725) A3725 " +
					"from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')>="+nextyear+" and to_char(A3715, 'yyyy')<="+selectYear+")>"+
					"=450 then 0 ELSE (CASE WHEN RS_A07.A0727 " +
					" IN('BK06','BK05','BK04','BK03','BK02') and(select sum(rs_a37.A3725) A3725 " +
					"from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')>="+nextyear+" and to_char(A3715, 'yyyy')<="+selectYear+")>"+
					"=550 then 0 else 1 END) end) SHIFO"+//是否符合
					" FROM RS_A01 RS_A01"+
					" LEFT JOIN RS_A07" +
					" ON RS_A07.SID = RS_A01.ID"+
					" left join RS_UNMK" +
					" on RS_UNMK.ID = RS_A01.NID" +
					" WHERE " +
					"  RS_A07.SYS001 = 1" +
					" AND RS_A01.STATE=1 "
					;
			if(mid!=null&&!"".equals(mid)){
				select = select+" and rs_a01.mid like '"+mid+"%' ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
			}else{
				select = select+" and rs_a01.nid like '"+id+"%'   ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
			}
		}else if(selectType.equals("1")){
			// As in the yearly version, a person with no records in the window has a null sum and
			// cannot pass this variant's >= test.
			select = "select RS_A01.ID R1,RS_A01.ID ID,rs_a01.a0101 NAME,(select name from rs_unmk t where t.id = rs_a01.nid ) nid,(select name from rs_unmk t where t.id = rs_a01.mid ) MID,"+
					"(SELECT NAME FROM DIC_RS_AX B WHERE B.CODE = RS_A01.A0107) SEX,"+
					"(SELECT NAME FROM DIC_RS_AE C WHERE C.CODE = RS_A01.A0121) NATUAR,"+
					"RS_A01.A0177 IDCARD,"+
					" RS_A01.A0188 JOB,"+
					"(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,"+
					"(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ," +
					//--XUESHI学时
					"(select sum(rs_a37.A3725) A3725" +
					" from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')>="+nextyear+"  and to_char(A3715, 'yyyy')<="+selectYear+") XUESHI,"+
					//--DABIAO 达标学时
					" ( CASE WHEN RS_A07.A0727 IN('BK10','BK07','BK08','BK09')  THEN 450 ELSE 550 END) " +
					" DABIAO,"+
					//--SHIFO
					"(CASE WHEN RS_A07.A0727 " +
					"IN('BK10','BK07','BK08','BK09') and(select sum(rs_a37.A3725) A3725 " +
					"from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')>="+nextyear+"  and to_char(A3715, 'yyyy')<="+selectYear+")>"+
					"=450 then 0 ELSE (CASE WHEN RS_A07.A0727 " +
					" IN('BK06','BK05','BK04','BK03','BK02') and(select sum(rs_a37.A3725) A3725 " +
					"from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')>="+nextyear+" and to_char(A3715, 'yyyy')<="+selectYear+")>"+
					"=550 then 0 else 1 END) end) SHIFO"+//是否符合
					" FROM RS_A01 RS_A01"+
					" LEFT JOIN RS_A07" +
					" ON RS_A07.SID = RS_A01.ID"+
					" left join RS_UNMK" +
					" on RS_UNMK.ID = RS_A01.NID" +
					" WHERE " +
					"  RS_A07.SYS001 = 1" +
					" AND RS_A01.STATE=1 "
					+" and  ("+
					"( RS_A07.A0727 IN ('BK06', 'BK05', 'BK04', 'BK03', 'BK02') and"+
					  "(select sum(rs_a37.A3725) A3725 "+
					 "  from rs_a37 rs_a37 "+
					  "  where rs_a37.sid = rs_a01.id "+
  						"  and to_char(A3715, 'yyyy')>="+nextyear+"  and to_char(A3715, 'yyyy') <= "+selectYear+
  						") >= 550 )"
					+" OR( RS_A07.A0727 IN ('BK10', 'BK07', 'BK08', 'BK09') and "+
    							" (select sum(rs_a37.A3725) A3725 "+
   								" from rs_a37 rs_a37 " +
   								" where rs_a37.sid = rs_a01.id "+
     							"  and to_char(A3715, 'yyyy')>="+nextyear+" and to_char(A3715, 'yyyy') <= "+selectYear+") >= 450))"
					+" ";
			if(mid!=null&&!"".equals(mid)){
				select = select+" and rs_a01.mid like '"+mid+"%' ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
			}else{
				select = select+" and rs_a01.nid like '"+id+"%'   ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
			}
		}else if(selectType.equals("2")){
			// nvl counts a person with no records in the window as 0 hours, which places them in
			// this below-threshold list.
			select = "select RS_A01.ID R1,RS_A01.ID ID,rs_a01.a0101 NAME,(select name from rs_unmk t where t.id = rs_a01.nid ) nid,(select name from rs_unmk t where t.id = rs_a01.mid ) MID,"+
					"(SELECT NAME FROM DIC_RS_AX B WHERE B.CODE = RS_A01.A0107) SEX,"+
					"(SELECT NAME FROM DIC_RS_AE C WHERE C.CODE = RS_A01.A0121) NATUAR,"+
					"RS_A01.A0177 IDCARD,"+
					" RS_A01.A0188 JOB,"+
					"(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,"+
					"(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ," +
					//--XUESHI学时
					"(select sum(rs_a37.A3725) A3725" +
					" from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')>="+nextyear+" and to_char(A3715, 'yyyy')<="+selectYear+") XUESHI,"+
					//--DABIAO 达标学时
					" ( CASE WHEN RS_A07.A0727 IN('BK10','BK07','BK08','BK09')  THEN 450 ELSE 550 END) " +
					" DABIAO,"+
					//--SHIFO
					"(CASE WHEN RS_A07.A0727 " +
					"IN('BK10','BK07','BK08','BK09') and(select sum(rs_a37.A3725) A3725 " +
					"from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')>="+nextyear+" and to_char(A3715, 'yyyy')<="+selectYear+")>"+
					"=450 then 0 ELSE (CASE WHEN RS_A07.A0727 " +
					" IN('BK06','BK05','BK04','BK03','BK02') and(select sum(rs_a37.A3725) A3725 " +
					"from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')>="+nextyear+" and to_char(A3715, 'yyyy')<="+selectYear+")>"+
					"=550 then 0 else 1 END) end) SHIFO"+//是否符合
					" FROM RS_A01 RS_A01"+
					" LEFT JOIN RS_A07" +
					" ON RS_A07.SID = RS_A01.ID"+
					" left join RS_UNMK" +
					" on RS_UNMK.ID = RS_A01.NID" +
					" WHERE " +
					"  RS_A07.SYS001 = 1" +
					" AND RS_A01.STATE=1 "
					+" and  ("+
					"( RS_A07.A0727 IN ('BK06', 'BK05', 'BK04', 'BK03', 'BK02') and"+
					  "(select nvl(sum(rs_a37.A3725),0) A3725 "+
					 "  from rs_a37 rs_a37 "+
					  "  where rs_a37.sid = rs_a01.id "+
  						"  and to_char(A3715, 'yyyy')>="+nextyear+"  and to_char(A3715, 'yyyy') <= "+selectYear+
  						") < 550 )"
					+" OR( RS_A07.A0727 IN ('BK10', 'BK07', 'BK08', 'BK09') and "+
    							" (select nvl(sum(rs_a37.A3725),0) A3725 "+
   								" from rs_a37 rs_a37 " +
   								" where rs_a37.sid = rs_a01.id "+
     							" and to_char(A3715, 'yyyy')>="+nextyear+"  and to_char(A3715, 'yyyy') <= "+selectYear+") < 450))";
			// Uses the same prefix filter and ordering as the yearly builder; escapeLiteral has
			// already doubled any quotes in mid and id.
			if(mid!=null&&!"".equals(mid)){
				select = select+" and  rs_a01.mid like '"+mid+"%' ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
			}else{
				select = select+" and rs_a01.nid like '"+id+"%'   ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";		
			}
		}

		return select;
	}
	
	
	/** 
	 * 获得需求计划相关参评指标
	 * @param states
	 * @return
	 */
	public Set<String> getPlanByState(String[] states){
		// Builds the IN list the same way as getPlanExamineDataByState, but always against
		// BK_RS_PXXQSKY. States '1' and '2' are the values that setPxxqSp and setPxxqspnot write.
		String tsql = "";
		ArrayList<String> params = new ArrayList<String>();
		if(states!=null && states.length>0){
			tsql += " t.A1100B in (";
			for(int i=0;i<states.length;i++){
				if(i==0){
					tsql +="?";
				}else{
					tsql +=",?";
				}
				params.add(states[i]);
			}
			tsql +=")";
		}
		Set<String> set = new HashSet<String>();		
		Collection co = this.output("select t.ID from BK_RS_PXXQSKY t where "+tsql, params.toArray());
		if(co!=null){
			Iterator itr = co.iterator();
			DBRow dbRow = null;
			while(itr.hasNext()){
				dbRow = (DBRow)itr.next();
				set.add((String)dbRow.getValue("ID"));
			}
			return set;
		}
		return set;
	}
	
	/**
	 * table is concatenated into the SQL as a table name, while the ID is bound. Matching rows
	 * come back as column-name maps.
	 */
	public List getSpId(String table,String queryIds){
		
		StringBuffer selectsql = new StringBuffer();
		selectsql.append("SELECT * FROM  "+table+"  where ID = ?");
		return this.getJdbcTemplate().queryForList(selectsql.toString(), new Object[]{queryIds});
		
	}
	
	
	
	/**
	 * Sets A1100B to '1' on the row with this ID in the named table; getPlanByState reads this
	 * column on BK_RS_PXXQSKY. The number of updated rows is not checked.
	 */
	public void setPxxqSp(String table,String queryIds){
		
		StringBuffer selectsql = new StringBuffer();//培训需求上报  状态为 1 审批通过
		selectsql.append("UPDATE "+table+" SET A1100B = '1' where ID = ?");
		this.getJdbcTemplate().update(selectsql.toString(), new Object[]{queryIds});
		
	}
	
	/**
	 * Counterpart of setPxxqSp on the same column and table argument; an unknown ID again updates
	 * nothing without error.
	 */
	public void setPxxqspnot(String table,String queryIds){
		
		StringBuffer selectsql = new StringBuffer();//培训需求上报  状态为 2 审批不通过
		selectsql.append("UPDATE "+table+" SET A1100B = '2' where ID = ?");
		this.getJdbcTemplate().update(selectsql.toString(), new Object[]{queryIds});
		
	}
/**
 * 保存培训计划到  年度计划
 * @param queryIds
 */
	public void savePxbndjh(String queryIds) {
		
		// Copies the BK_RS_JY_PXJH row with this ID into BK_RS_JYPXNDJH under a new random ID,
		// with the source ID stored in SID. Nothing checks for an earlier copy, and no transaction
		// is opened here, so each call inserts new rows. Every copied column must come back as
		// String or null, because the cast runs before the null test; null is stored as "".
		Collection co=this.output("select t.* from BK_RS_JY_PXJH  t where t.id=? ", new String[] { queryIds});
		
		String insertSql = "INSERT INTO BK_RS_JYPXNDJH(ID,SID,MID,NID,A1101A,A1113A,A1135A,A1112,A1114,A1118,A1121," +
				"REMARK,A1100A,STATE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				for(Iterator iter=co.iterator();iter.hasNext();){
					DBRow dbRow = (DBRow)iter.next();
					String uuid = UUID.randomUUID().toString();

					String A1113A = (String)dbRow.getValue("A1113A") == null ? "" : dbRow.getValue("A1113A").toString();
					String SID = (String)dbRow.getValue("ID") == null ? "" : dbRow.getValue("ID").toString(); //培训计划id
					String A1101A = (String)dbRow.getValue("A1101A") == null ? "" : dbRow.getValue("A1101A").toString();//计划名称
					String A1114 = (String)dbRow.getValue("A1114") == null ? "" : dbRow.getValue("A1114").toString();//开始时间
					String A1135A = (String)dbRow.getValue("A1135A") == null ? "" : dbRow.getValue("A1135A").toString();//培训方式
					String A1112 = (String)dbRow.getValue("A1112") == null ? "" : dbRow.getValue("A1112").toString();//学时
					String A1121 = (String)dbRow.getValue("A1121") == null ? "" : dbRow.getValue("A1121").toString();//预计经费
					String A1118 = (String)dbRow.getValue("A1118") == null ? "" : dbRow.getValue("A1118").toString();//培训内容
					String REMARK = (String)dbRow.getValue("REMARK") == null ? "" : dbRow.getValue("REMARK").toString();//说明
					String NID = (String)dbRow.getValue("NID") == null ? "" : dbRow.getValue("NID").toString();//单位主键
					String MID = (String)dbRow.getValue("MID") == null ? "" : dbRow.getValue("MID").toString();//部门主键
					String A1100A = (String)dbRow.getValue("A1100A") == null ? "" : dbRow.getValue("A1100A").toString();//年度
					String STATE = (String)dbRow.getValue("STATE") == null ? "" : dbRow.getValue("STATE").toString();
					
					// The values array follows the column list one for one. A column added to the
					// INSERT needs its value at the same position here.
					this.getJdbcTemplate().update(insertSql, new Object[]{uuid,SID,MID,NID,A1101A,A1113A,
							A1135A,A1112,A1114,A1118,A1121,REMARK,A1100A,STATE});
				}
}
	
	public void savePxbndjhjg(String queryIds) {
		
		// Copies from BK_RS_JY_PXJH into BK_RS_JGNDJH the same way, with a new random ID and the
		// source ID in SID. It carries A1167 and A1135B instead of STATE.
		Collection co=this.output("select t.* from BK_RS_JY_PXJH  t where t.id=? ", new String[] { queryIds});
		
		String insertSql = "INSERT INTO BK_RS_JGNDJH(ID,SID,MID,NID,A1101A,A1113A,A1135A,A1112,A1114,A1118,A1121," +
				"REMARK,A1100A,A1167,A1135B) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				for(Iterator iter=co.iterator();iter.hasNext();){
					DBRow dbRow = (DBRow)iter.next();
					String uuid = UUID.randomUUID().toString();

					String A1113A = (String)dbRow.getValue("A1113A") == null ? "" : dbRow.getValue("A1113A").toString();
					String SID = (String)dbRow.getValue("ID") == null ? "" : dbRow.getValue("ID").toString(); //培训计划id
					String A1101A = (String)dbRow.getValue("A1101A") == null ? "" : dbRow.getValue("A1101A").toString();//计划名称
					String A1114 = (String)dbRow.getValue("A1114") == null ? "" : dbRow.getValue("A1114").toString();//开始时间
					String A1135A = (String)dbRow.getValue("A1135A") == null ? "" : dbRow.getValue("A1135A").toString();//培训类别
					String A1135B = (String)dbRow.getValue("A1135B") == null ? "" : dbRow.getValue("A1135B").toString();//培训形式
					String A1112 = (String)dbRow.getValue("A1112") == null ? "" : dbRow.getValue("A1112").toString();//学时
					String A1121 = (String)dbRow.getValue("A1121") == null ? "" : dbRow.getValue("A1121").toString();//预计经费
					String A1118 = (String)dbRow.getValue("A1118") == null ? "" : dbRow.getValue("A1118").toString();//培训内容
					String REMARK = (String)dbRow.getValue("REMARK") == null ? "" : dbRow.getValue("REMARK").toString();//说明
					String NID = (String)dbRow.getValue("NID") == null ? "" : dbRow.getValue("NID").toString();//单位主键
					String MID = (String)dbRow.getValue("MID") == null ? "" : dbRow.getValue("MID").toString();//部门主键
					String A1100A = (String)dbRow.getValue("A1100A") == null ? "" : dbRow.getValue("A1100A").toString();//年度
					String A1167 = (String)dbRow.getValue("A1167") == null ? "" : dbRow.getValue("A1167").toString();//局管人数
					
					this.getJdbcTemplate().update(insertSql, new Object[]{uuid,SID,MID,NID,A1101A,A1113A,
							A1135A,A1112,A1114,A1118,A1121,REMARK,A1100A,A1167,A1135B});
				}
}
	
	
	
	public void saveZzxxndjh(String queryIds) {
		
		// Copies the BK_RS_JY_XXPXJH row with this ID into BK_RS_JYPXZZXX, again under a new
		// random ID with SID holding the source ID and nulls stored as "".
		Collection co=this.output("select t.* from BK_RS_JY_XXPXJH  t where t.id=? ", new String[] { queryIds});
		
		String insertSql = "INSERT INTO BK_RS_JYPXZZXX(ID,SID,MID,NID,A1113A,A1166,A1135A,A1114," +
				"A1118,A1131A,REMARK,A1100A,STATE,A1161,A1104) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				for(Iterator iter=co.iterator();iter.hasNext();){
					DBRow dbRow = (DBRow)iter.next();
					String uuid = UUID.randomUUID().toString();

					String A1113A = (String)dbRow.getValue("A1113A") == null ? "" : dbRow.getValue("A1113A").toString();
					String SID = (String)dbRow.getValue("ID") == null ? "" : dbRow.getValue("ID").toString(); //培训计划id
					String A1104 = (String)dbRow.getValue("A1104") == null ? "" : dbRow.getValue("A1104").toString();//计划名称
					String A1131A = (String)dbRow.getValue("A1131A") == null ? "" : dbRow.getValue("A1131A").toString();//培训机构
					String A1114 = (String)dbRow.getValue("A1114") == null ? "" : dbRow.getValue("A1114").toString();//开始时间
					String A1166 = (String)dbRow.getValue("A1166") == null ? "" : dbRow.getValue("A1166").toString();//专项类别
					String A1135A = (String)dbRow.getValue("A1135A") == null ? "" : dbRow.getValue("A1135A").toString();//培训方式
					String A1161 = (String)dbRow.getValue("A1161") == null ? "" : dbRow.getValue("A1161").toString();//培训期数
					String STATE = (String)dbRow.getValue("STATE") == null ? "" : dbRow.getValue("STATE").toString();
					String A1118 = (String)dbRow.getValue("A1118") == null ? "" : dbRow.getValue("A1118").toString();//培训内容
					String REMARK = (String)dbRow.getValue("REMARK") == null ? "" : dbRow.getValue("REMARK").toString();//说明
					String NID = (String)dbRow.getValue("NID") == null ? "" : dbRow.getValue("NID").toString();//单位主键
					String MID = (String)dbRow.getValue("MID") == null ? "" : dbRow.getValue("MID").toString();//部门主键
					String A1100A = (String)dbRow.getValue("A1100A") == null ? "" : dbRow.getValue("A1100A").toString();//年度
					
					this.getJdbcTemplate().update(insertSql, new Object[]{uuid,SID,MID,NID,A1113A,A1166,
							A1135A,A1114,A1118,A1131A,REMARK,A1100A,STATE,A1161,A1104});
				}
}
	
	
	/**
	 * 保存培训需求/专项培训申请到 BK_RS_PXJHSKY  需求计划上报  
	 * @param table
	 * @param queryIds
	 */
	public void savePxxqToJh(String table,String queryIds) {
		
		
		
		// table is concatenated as a table name, so this method works with any source table that
		// has the columns read below; the ID is bound.
		Collection co=this.output("select t.* from "+table+" t where t.id=?", new String[] { queryIds});
		
		
		String insertSql = "INSERT INTO BK_RS_PXJHSKY(" +
				"ID,A1101,A1131A,A1166,A1114,A1188,A1102,A1113A," +
				"A1121,A1167,A1167A,NID," +
				"MID,A1100B,A1100A" +
				") VALUES(" +
				"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" +
				")";
				for(Iterator iter=co.iterator();iter.hasNext();){
					DBRow dbRow = (DBRow)iter.next();
					String uuid = UUID.randomUUID().toString(); //主键
					// Read once per row; only its YEAR field is used, to set A1100A.
					Calendar now = Calendar.getInstance();
					//培训申请的填报日期时间
					 Date A1113A = (Date)dbRow.getValue("A1113A");
					String A1101 = (String)dbRow.getValue("A1101") == null ? "" : dbRow.getValue("A1101").toString();//培训项目名称
					String A1166 = (String)dbRow.getValue("A1166") == null ? "" : dbRow.getValue("A1166").toString();//类别（培训内容）
					String A1114 = (String)dbRow.getValue("A1114") == null ? "" : dbRow.getValue("A1114").toString();//开始时间
					String A1188 = (String)dbRow.getValue("A1188") == null ? "" : dbRow.getValue("A1188").toString();//培训形式
					String A1102 = (String)dbRow.getValue("A1102") == null ? "" : dbRow.getValue("A1102").toString();//学时
					String A1131A = (String)dbRow.getValue("A1131A") == null ? "" : dbRow.getValue("A1131A").toString();//编号
					String A1121 = (String)dbRow.getValue("A1121") == null ? "" : dbRow.getValue("A1121").toString();//预算经费
					String A1167 = (String)dbRow.getValue("A1167") == null ? "" : dbRow.getValue("A1167").toString();//培训人数
					String A1167A = (String)dbRow.getValue("A1167A") == null ? "" : dbRow.getValue("A1167A").toString();//说明
					String NID = (String)dbRow.getValue("NID") == null ? "" : dbRow.getValue("NID").toString();//单位主键
					String MID = (String)dbRow.getValue("MID") == null ? "" : dbRow.getValue("MID").toString();//部门主键
					// New rows start in state '0', a value that no update method in this class
					// writes. A1113A above is copied as a Date, so a null stays null instead of
					// becoming "".
					String A1100B ="0" ;
					//年度取下一年
					String A1100A  = (now.get(Calendar.YEAR)+1)+"" ;
					
					

					this.getJdbcTemplate().update(insertSql, new Object[]{
							uuid,A1101,A1131A,
							A1166,A1114,A1188,A1102,
							A1113A,A1121,A1167,A1167A,
							NID,MID,A1100B,A1100A
					});

				}
	}
	
	
	/**
	 * 保存需求计划 BK_RS_YXZYSKY  保存院校专业信息  
	 * @param table
	 * @param queryIds
	 */
	public void savePxzyToJh(String table,String queryIds) {
		
		
		
		// Copies the row with this ID from the named table into BK_RS_YXZYSKY under a new random
		// ID and does not keep the source ID. A1100B and TYPE are fixed at "1", and null text
		// columns become "".
		Collection co=this.output("select t.* from "+table+" t where t.id=?", new String[] { queryIds});
		
		
		String insertSql = "INSERT INTO BK_RS_YXZYSKY(" +
				"ID,NAME,NID,NIDNAME," +
				"JOB,CLASSNAME,TEL,COURSE," +
				"A1100B,TYPE" +
				") VALUES(" +
				"?,?,?,?,?,?,?,?,?,?" +
				")";
				for(Iterator iter=co.iterator();iter.hasNext();){
					DBRow dbRow = (DBRow)iter.next();
					String uuid = UUID.randomUUID().toString(); //主键
					
					String NAME = (String)dbRow.getValue("NAME") == null ? "" : dbRow.getValue("NAME").toString();//名称
					String NID = (String)dbRow.getValue("NID") == null ? "" : dbRow.getValue("NID").toString();//单位
					String NIDNAME = (String)dbRow.getValue("NIDNAME") == null ? "" : dbRow.getValue("NIDNAME").toString();//单位名称
					String JOB = (String)dbRow.getValue("JOB") == null ? "" : dbRow.getValue("JOB").toString();//专业
					String CLASSNAME = (String)dbRow.getValue("CLASSNAME") == null ? "" : dbRow.getValue("CLASSNAME").toString();//专业名称
					String TEL = (String)dbRow.getValue("TEL") == null ? "" : dbRow.getValue("TEL").toString();//电话
					String COURSE = (String)dbRow.getValue("COURSE") == null ? "" : dbRow.getValue("COURSE").toString();//主要课程
					String A1100B = "1";
					String TYPE = "1";
					
					

					this.getJdbcTemplate().update(insertSql, new Object[]{
							uuid,NAME,NID,NIDNAME,
							JOB,CLASSNAME,TEL,COURSE,
							A1100B,TYPE
					});

				}
	}
	
	
	/**
	 * 保存需求计划 BK_RS_YXSMSKY  保存院校书目信息  
	 * @param table
	 * @param queryIds
	 */
	public void savePxsmToJh(String table,String queryIds) {
		
		
		
		// Follows the same pattern for BK_RS_YXSMSKY. BOOK, NID and REASON are copied, the source
		// ID is not kept, and A1100B and TYPE are fixed at "1".
		Collection co=this.output("select t.* from "+table+" t where t.id=?", new String[] { queryIds});
		
		
		String insertSql = "INSERT INTO BK_RS_YXSMSKY(" +
				"ID,BOOK,NID,REASON," +
				"A1100B,TYPE" +
				") VALUES(" +
				"?,?,?,?,?,?" +
				")";
				for(Iterator iter=co.iterator();iter.hasNext();){
					DBRow dbRow = (DBRow)iter.next();
					String uuid = UUID.randomUUID().toString(); //主键
					
					String BOOK = (String)dbRow.getValue("BOOK") == null ? "" : dbRow.getValue("BOOK").toString();//名称
					String NID = (String)dbRow.getValue("NID") == null ? "" : dbRow.getValue("NID").toString();//单位
					String REASON = (String)dbRow.getValue("REASON") == null ? "" : dbRow.getValue("REASON").toString();
					String A1100B = "1";
					String TYPE = "1";
					
					

					this.getJdbcTemplate().update(insertSql, new Object[]{
							uuid,BOOK,NID,REASON,
							A1100B,TYPE
					});

				}
	}
	
	
	public void savePxjhToYear(String table,String queryIds) {
		
		
		
		// Copies the row with this ID from the named table into BK_RS_PXJHSKY, as savePxxqToJh
		// does. Unlike it, this method keeps the source year A1100A and the plan name A1101A, adds
		// A1161 and A1162, sets TYPE to "1" and leaves A1100B out of the insert.
		Collection co=this.output("select t.* from "+table+" t where t.id=?", new String[] { queryIds});
		
		
		String insertSql = "INSERT INTO BK_RS_PXJHSKY(" +
				"ID,A1101,A1131A,A1166,A1114,A1188,A1102,A1113A," +
				"A1121,A1167,A1167A,NID,MID,A1101A,TYPE,A1100A,A1162,A1161" +
				") VALUES(" +
				"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" +
				")";
				for(Iterator iter=co.iterator();iter.hasNext();){
					DBRow dbRow = (DBRow)iter.next();
					String uuid = UUID.randomUUID().toString(); //主键
					
					//培训申请的填报日期时间
					Date A1113A = (Date)dbRow.getValue("A1113A");
					String A1101 = (String)dbRow.getValue("A1101") == null ? "" : dbRow.getValue("A1101").toString();//培训项目名称
					String A1166 = (String)dbRow.getValue("A1166") == null ? "" : dbRow.getValue("A1166").toString();//类别（培训内容）
					String A1114 = (String)dbRow.getValue("A1114") == null ? "" : dbRow.getValue("A1114").toString();//开始时间
					String A1188 = (String)dbRow.getValue("A1188") == null ? "" : dbRow.getValue("A1188").toString();//培训形式
					String A1102 = (String)dbRow.getValue("A1102") == null ? "" : dbRow.getValue("A1102").toString();//学时
					String A1131A = (String)dbRow.getValue("A1131A") == null ? "" : dbRow.getValue("A1131A").toString();//编号
					String A1121 = (String)dbRow.getValue("A1121") == null ? "" : dbRow.getValue("A1121").toString();//预算经费
					String A1167 = (String)dbRow.getValue("A1167") == null ? "" : dbRow.getValue("A1167").toString();//培训人数
					String A1167A = (String)dbRow.getValue("A1167A") == null ? "" : dbRow.getValue("A1167A").toString();//说明
					String NID = (String)dbRow.getValue("NID") == null ? "" : dbRow.getValue("NID").toString();//单位主键
					String MID = (String)dbRow.getValue("MID") == null ? "" : dbRow.getValue("MID").toString();//部门主键
					String A1101A = (String)dbRow.getValue("A1101A") == null ? "" : dbRow.getValue("A1101A").toString();//计划名称
					String A1100A = (String)dbRow.getValue("A1100A") == null ? "" : dbRow.getValue("A1100A").toString();//年度
					String A1161 = (String)dbRow.getValue("A1161") == null ? "" : dbRow.getValue("A1161").toString();//培训期数
					String A1162 = (String)dbRow.getValue("A1162") == null ? "" : dbRow.getValue("A1162").toString();//备注
					String TYPE = "1";
					
					

					// The 18 values line up one for one with the 18 columns in insertSql. A1113A
					// is passed as the Date read from the source row.
					this.getJdbcTemplate().update(insertSql, new Object[]{
							uuid,A1101,A1131A,
							A1166,A1114,A1188,A1102,
							A1113A,A1121,A1167,A1167A,
							NID,MID,A1101A,TYPE,A1100A,A1162,A1161
					});

				}
	}
}
