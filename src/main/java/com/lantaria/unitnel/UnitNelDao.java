/*
 * Reads and changes the unit tree in RS_UNMK, where SID holds the parent's ID, together with the
 * person rows in RS_A01 and the post rows in RS_A02 that point at units. Unit IDs encode their
 * ancestry: a child's ID is its parent's ID followed by a three-digit sequence, and units under
 * "0" get four-digit IDs. getMaxidBySid produces the next such ID, and transferUnit relies on it
 * to re-key a moved unit. Counting methods return aggregate maps for the action's JSON replies,
 * and the update methods repoint persons and posts when units move or merge. Most work goes
 * through the inherited JdbcTemplate; only getMaxidBySid queries through BaseBO.
 */
package com.lantaria.unitnel;

import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

/**
 * 
 * <p>Title: 内设机构Dao
 * 
 */
public class UnitNelDao extends BaseDao
{
	/**
	 * Returns a factory under an admin authorization, or null after printing the stack trace when
	 * that authorization is refused.
	 */
	public DataBaseFactory getDatabase()
	{
		try
		{
			return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization()) ;
		}
		catch (UnauthorizedException e)
		{
			e.printStackTrace() ;
		}
		return null ;
	}
	
	public UnitNelDao()
	{
		// The default constructor binds to the "RSdataSource" data source from ConfigManager.
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}
	
	public UnitNelDao(DataSource ds)
	{
		super(ds) ;
	}
	
	/**
	 * <p>Title: getMaxidBySid
	 * <p>Description: 获取最大业务ID
	 * @param sid 父级机构ID
	 * @return
	 */
	public String getMaxidBySid(String sid)
	{
		String id = "" ;
		BaseBO bo = new BaseBO() ;
		// Takes the highest ID among the existing children of sid and adds one.
		String selectSql = "SELECT MAX(ID) ID FROM RS_UNMK WHERE SID = ?" ;
		Collection co = bo.output(selectSql, new String[] { sid }) ;
		if (co != null && !co.isEmpty())
		{
			DBRow dbRow = (DBRow) co.iterator().next() ;
			id = (String) dbRow.getValue("ID") ;
		}
		if (id != null && !"".equals(id))
		{
			// Long parsing drops leading zeros. For example, sid "0102" with max "0102007" gives
			// 102008; its last three digits "008" are appended, giving "0102008".
			String maxNum = String.valueOf(Long.parseLong(id) + 1) ;
			if ("0".equals(sid))
			{
				// Top-level IDs are left-padded to four digits, so max "0003" becomes "0004".
				if (maxNum.length() == 1)
				{
					id = "000" + maxNum ;
				}
				else if (maxNum.length() == 2)
				{
					id = "00" + maxNum ;
				}
				else if (maxNum.length() == 3)
				{
					id = "0" + maxNum ;
				}
				else
				{
					id = maxNum ;
				}
			}
			else
			{
				id = sid + maxNum.substring(maxNum.length() - 3) ;
			}
		}
		else
		{
			// With no children yet, numbering starts at the first sequence value.
			if ("0".equals(sid))
			{
				id = "0001" ;
			}
			else
			{
				id = sid + "001" ;
			}
		}
		return id ;
	}
	
	/**
	 * <p>Title: getSpzsMap
	 * <p>Description: 班子结构信息情况
	 * @param nid 单位ID
	 * @param type 单位级别
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public Map getSpzsMap(String nid,String type)
	{
		Map map = new HashMap() ;
		StringBuffer sb_spzs = new StringBuffer() ;
		sb_spzs.append("SELECT ") ;
		// Counts the unit's RS_A02 post rows for each of the four pairings of the A0201E and A0219
		// codes, limited to rows with A0222 '01' and A0201D '1'.
		sb_spzs.append(" SUM(CASE WHEN T.A0201E = '1' AND T.A0219 = '1' THEN 1 ELSE 0 END) ZZLD, ") ;
		sb_spzs.append(" SUM(CASE WHEN T.A0201E = '2' AND T.A0219 = '1' THEN 1 ELSE 0 END) FZLD, ") ;
		sb_spzs.append(" SUM(CASE WHEN T.A0201E = '1' AND T.A0219 = '2' THEN 1 ELSE 0 END) ZZFLD, ") ;
		sb_spzs.append(" SUM(CASE WHEN T.A0201E = '2' AND T.A0219 = '2' THEN 1 ELSE 0 END) FZFLD ") ;
		sb_spzs.append(" FROM RS_A02 T ") ;
		sb_spzs.append(" WHERE T.A0222 = '01' AND T.A0201D = '1' AND T.A0201B IS NOT NULL AND T.A0201E IN ('1','2') AND T.A0219 IN ('1','2') ") ;
		sb_spzs.append(" AND T.A0201B = ?");
		Map map_spzs = (Map) getJdbcTemplate().queryForMap(sb_spzs.toString(), new Object[]{nid}) ;
		// An aggregate without GROUP BY always returns one row, so queryForMap succeeds even when
		// nothing matches. In that case SUM yields null, which is replaced by 0.
		if (!map_spzs.isEmpty())
		{
			map.put("ZZLD", map_spzs.get("ZZLD") == null ? 0 : map_spzs.get("ZZLD")) ;
			map.put("FZLD", map_spzs.get("FZLD") == null ? 0 : map_spzs.get("FZLD")) ;
			map.put("ZZFLD", map_spzs.get("ZZFLD") == null ? 0 : map_spzs.get("ZZFLD")) ;
			map.put("FZFLD", map_spzs.get("FZFLD") == null ? 0 : map_spzs.get("FZFLD")) ;
		}
		StringBuffer sb_bzs = new StringBuffer() ;
		sb_bzs.append("SELECT ") ;
		// Joins each post to its person through RS_A02.SID = RS_A01.ID and counts the persons by
		// groups of A0160 codes.
		sb_bzs.append(" SUM(CASE WHEN A.A0160 IN ('11','12','13','2') THEN 1 ELSE 0 END) XZBZ, ") ;
		sb_bzs.append(" SUM(CASE WHEN A.A0160 = '3' THEN 1 ELSE 0 END) CGSYBZ, ") ;
		sb_bzs.append(" SUM(CASE WHEN A.A0160 IN ('41','42') THEN 1 ELSE 0 END) QTSYBZ ") ;
		sb_bzs.append(" FROM RS_A02 T ") ;
		sb_bzs.append(" LEFT JOIN RS_A01 A ON T.SID = A.ID ") ;
		sb_bzs.append(" WHERE A.A0160 IN ('11','12','13','2','3','41','42') AND T.A0201B IS NOT NULL ") ;
		sb_bzs.append(" AND T.A0201B = ?");
		Map map_bzs = (Map) getJdbcTemplate().queryForMap(sb_bzs.toString(), new Object[]{nid}) ;
		if (!map_bzs.isEmpty())
		{
			map.put("XZBZ", map_bzs.get("XZBZ") == null ? 0 : map_bzs.get("XZBZ")) ;
			map.put("CGSYBZ", map_bzs.get("CGSYBZ") == null ? 0 : map_bzs.get("CGSYBZ")) ;
			map.put("QTSYBZ", map_bzs.get("QTSYBZ") == null ? 0 : map_bzs.get("QTSYBZ")) ;
		}
		if ("1".equals(type))
		{
			// Only for TYPE "1": the same four pairings, counted over posts in direct child units
			// whose B0198 is '2'.
			StringBuffer sb_nsjg = new StringBuffer() ;
			sb_nsjg.append("SELECT ") ;
			sb_nsjg.append(" SUM(CASE WHEN T.A0201E = '1' AND T.A0219 = '1' THEN 1 ELSE 0 END) NSJGLDZZ, ") ;
			sb_nsjg.append(" SUM(CASE WHEN T.A0201E = '2' AND T.A0219 = '1' THEN 1 ELSE 0 END) NSJGLDFZ, ") ;
			sb_nsjg.append(" SUM(CASE WHEN T.A0201E = '1' AND T.A0219 = '2' THEN 1 ELSE 0 END) NSJGZZFLD, ") ;
			sb_nsjg.append(" SUM(CASE WHEN T.A0201E = '2' AND T.A0219 = '2' THEN 1 ELSE 0 END) NSJGFZFLD ") ;
			sb_nsjg.append(" FROM RS_A02 T WHERE T.A0222 = '01' AND T.A0201E IN ('1','2') AND T.A0219 IN ('1','2') ") ;
			sb_nsjg.append(" AND T.A0201B IN ( ") ;
			sb_nsjg.append(" SELECT ID FROM RS_UNMK WHERE B0198 = '2' AND SID = ? ") ;
			sb_nsjg.append(" )");
			Map map_nsjg = (Map) getJdbcTemplate().queryForMap(sb_nsjg.toString(), new Object[]{nid});
			if (!map_bzs.isEmpty())
			{
				map.put("NSJGLDZZ", map_nsjg.get("NSJGLDZZ") == null ? 0 : map_nsjg.get("NSJGLDZZ")) ;
				map.put("NSJGLDFZ", map_nsjg.get("NSJGLDFZ") == null ? 0 : map_nsjg.get("NSJGLDFZ")) ;
				map.put("NSJGZZFLD", map_nsjg.get("NSJGZZFLD") == null ? 0 : map_nsjg.get("NSJGZZFLD")) ;
				map.put("NSJGFZFLD", map_nsjg.get("NSJGFZFLD") == null ? 0 : map_nsjg.get("NSJGFZFLD")) ;
			}
		}
		return map ;
	}
	
	/**
	 * <p>Title: getSLbzsMap
	 * <p>Description: 单位在编人员统计信息
	 * @param nid 单位ID
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public Map getSLbzsMap(String nid)
	{
		Map map = new HashMap() ;
		StringBuffer sb_spzs = new StringBuffer() ;
		// Counts the unit's RS_A01 persons with A0154 '1', in total and by C0101 code. The
		// returned map is the row map itself, with null sums replaced by 0.
		sb_spzs.append("SELECT COUNT(*) FACTALL, ") ;
		sb_spzs.append(" SUM(CASE WHEN C0101 = '4' THEN 1 ELSE 0 END) FACTXZZX, ") ;
		sb_spzs.append(" SUM(CASE WHEN C0101 IN ('1','2') THEN 1 ELSE 0 END) FACTGYSY ") ;
		sb_spzs.append(" FROM RS_A01 ") ;
		sb_spzs.append(" WHERE A0154 = '1' AND NID = ?");
		map = (Map) getJdbcTemplate().queryForMap(sb_spzs.toString(), new Object[]{nid}) ;
		if (!map.isEmpty())
		{
			map.put("FACTALL", map.get("FACTALL") == null ? 0 : map.get("FACTALL")) ;
			map.put("FACTXZZX", map.get("FACTXZZX") == null ? 0 : map.get("FACTXZZX")) ;
			map.put("FACTGYSY", map.get("FACTGYSY") == null ? 0 : map.get("FACTGYSY")) ;
		}
		
		return map ;
	}
	
	/**
	 * <p>Title: subUnits
	 * <p>Description: 获取Parent节点下的所有下级单位信息
	 * @param nid
	 * @return
	 */
	public List<Map<String,String>> subUnits(final String nid)
	{
		String select = "SELECT ID FROM RS_UNMK WHERE SID = ?" ;
		// Returns direct children only, as row maps keyed by ID; deeper descendants are not
		// included.
		return (List) getJdbcTemplate().queryForList(select, new Object[]{nid});
	}
	
	/**
	 * <p>Title: transferUnit
	 * <p>Description: 转移单位
	 * @param NID 待转移单位ID
	 * @param TONID 转移到机构的ID
	 */
	public String transferUnit(final String NID,final String TONID)
	{
		// The new ID is taken under the target parent, so the moved unit follows that parent's
		// numbering. It is returned to the caller.
		String newnid = getMaxidBySid(TONID) ;
		String update = "UPDATE RS_UNMK SET ID = ?,SID = ? WHERE ID = ?" ;
		//转移单位：RS_UNMK
		getJdbcTemplate().update(update, new Object[]{newnid,TONID,NID});
		
		//转移人员关联信息：RS_A02
		update = "UPDATE RS_A02 SET A0201B = ? WHERE A0201B = ?" ;
		// Posts and the persons' NID and MID references are moved from the old ID to the new one.
		// The four updates run as separate statements.
		getJdbcTemplate().update(update, new Object[]{newnid,NID});
		
		//顺带更改RS_A01表中人员的上级主管单位信息NID和所属单位信息MID
		update = "UPDATE RS_A01 SET NID = ? WHERE NID = ?" ;
		getJdbcTemplate().update(update,new Object[]{newnid,NID});
		update = "UPDATE RS_A01 SET MID = ? WHERE MID = ?" ;
		getJdbcTemplate().update(update, new Object[]{newnid,NID});
		
		return newnid;
	}
	public void mergePersons(final String NID,final String TONID)
	{
		String update = "UPDATE RS_A02 SET A0201B = ? WHERE A0201B =?" ;
		// Posts and persons' NID move straight to the target unit and MID is cleared. The merged
		// unit's own row is not touched here.
		getJdbcTemplate().update(update,new Object[]{TONID,NID});
		
		//顺带更改RS_A01人员的信息
		update = "UPDATE RS_A01 SET NID = ?,MID = '' WHERE NID = ?" ;
		getJdbcTemplate().update(update,new Object[]{TONID,NID});
	}
	
	/** 查询待合并节点下的所有人员 */
	
	public List<Map<String, String>> getPersons(final String NID)
	{
		// RS_A02.SID joins to RS_A01.ID elsewhere in this class, so this returns the IDs of
		// persons holding posts in the unit, each listed once.
		String update = "SELECT DISTINCT SID FROM RS_A02 WHERE A0201B =?";
		return (List) getJdbcTemplate().queryForList(update, new Object[]{NID});
	}
	
	/**
	 * <p>Title: updatePersons
	 * <p>Description: 批量更新人员A0192A、A0192字段
	 * @param params 每项格式：A0192A$A0192$ID
	 */
	public void updatePersons(final String[] params)
	{
		String update = "UPDATE RS_A01 SET A0192A = ?,A0192 = ? WHERE ID =?" ;
		getJdbcTemplate().batchUpdate(update, new BatchPreparedStatementSetter()
		{

			@Override
			public void setValues(PreparedStatement pStat, int i) throws SQLException
			{
				String pas_ = params[i];
				// The dollar sign is escaped because split takes a regular expression. "X$Y$123"
				// sets A0192A to X and A0192 to Y for ID 123.
				String[] pas = pas_.split("\\$") ;
				pStat.setString(1, pas[0]);
				pStat.setString(2, pas[1]);
				pStat.setString(3, pas[2]);
			}

			@Override
			public int getBatchSize()
			{
				// One batch entry per array element.
				return params.length;
			}
		});
	}
	
	/**
	 * <p>Title: getRootUnitMap
	 * <p>Description: 获取单位ID对应的单位信息
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public Map getRootUnitMap(String rootunitid)
	{
		Map map = new HashMap() ;
		String select = "SELECT ID,NAME,B0198,ICONCLS,SID FROM RS_UNMK WHERE ID = ?" ;
		// The HashMap created above is replaced. Spring's queryForMap throws unless exactly one
		// row matches.
		map = (Map) getJdbcTemplate().queryForMap(select, new Object[]{rootunitid}) ;
		return map ;
	}
	
	/**
	 * <p>Title: judgeSub
	 * <p>Description: 判断是否有子单位
	 * @param NID 单位ID
	 * @return
	 */
	public boolean judgeSub(String NID)
	{
		boolean flag = true ;
		String select = "SELECT COUNT(*) FROM RS_UNMK WHERE SID = ?" ;
		// Returns true when at least one unit names NID as its parent.
		int count = getJdbcTemplate().queryForInt(select, new Object[]{NID}) ;
		if (count == 0)
		{
			flag = false ;
		}
		return flag ;
	}
	
	/**
	 * <p>Title: ifdeleteUnit
	 * <p>Description: 判断单位下面是否有人员关联
	 * @param NID
	 * @return
	 */
	public boolean ifdeleteUnit(String NID)
	{
		boolean flag = true ;
		// True means deletable. First it checks persons linked through NID or MID; under GWY it
		// then also requires that no RS_A02 posts point at the unit.
		String select = "SELECT COUNT(*) FROM RS_A01 WHERE NID = ? OR MID = ?" ;
		int count = getJdbcTemplate().queryForInt(select, new Object[]{NID,NID}) ;
		if (count > 0)
		{
			flag = false ;
		}
		String systype = JGlobals.getInstance().getProperty("JGlobals.systype") ;
		if (flag && "GWY".equals(systype))
		{
			// Runs only if no linked persons were found, since flag is already false otherwise.
			String select_a02 = "SELECT COUNT(*) FROM RS_A02 WHERE A0201B = ?" ;
			int count_a02 = getJdbcTemplate().queryForInt(select_a02, new Object[]{NID}) ;
			if (count_a02 > 0)
			{
				flag = false ;
			}
		}
		return flag;
	}
	
	/**
	 * <p>Title: ifdeleteUnitSL
	 * <p>Description: 判断单位下面是否有人员关联
	 * @param NID
	 * @return
	 */
	public boolean ifdeleteUnitSL(String NID)
	{
		boolean flag = true ;
		// Same person check as ifdeleteUnit but without the RS_A02 post check.
		String select = "SELECT COUNT(*) FROM RS_A01 WHERE NID = ? OR MID = ?" ;
		int count = getJdbcTemplate().queryForInt(select, new Object[]{NID,NID}) ;
		if (count > 0)
		{
			flag = false ;
		}
		return flag;
	}
	
	public void deleteUnit(String NID)
	{
		// Removes only this unit's row; children, persons and posts that refer to it are left
		// unchanged.
		String delete = "DELETE FROM RS_UNMK WHERE ID = ?" ;
		getJdbcTemplate().update(delete,new Object[]{NID});
	}
}
