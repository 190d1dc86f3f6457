/*
 * Reads and writes certificate scan-file rows in BK_CERTIFICATE_FILE and certificate-type rows in
 * BK_CERTIFICATE_TYPE, and reads the state dictionary DIC_RS_1C. Most methods take a connection
 * from BaseBO, bind every value as a PreparedStatement parameter and close their resources in
 * finally. The simpler lookups go through the inherited output helper, passing SQL and a parameter
 * array. Row-returning list queries build each SmFileBean through getSmFileBeanFromRS, so a new
 * column must be handled both there and in saveSmFile. Comma-separated key strings are expanded
 * into one placeholder per key, so IN lists stay parameterized.
 */
package com.lantaria.certificate.dao;

import com.galdario.util.AgentLogger;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.lantaria.certificate.SmFileBean;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Uses BaseBO for its static connection source, its instance getDatabase() connection and its
 * output query helpers; apart from the logger, the class keeps no state between calls.
 */
public class CertificateDAO extends BaseBO {
	private static Logger logger = Logger.getLogger(CertificateDAO.class);
	/**
	 * 保存证件扫描件信息
	 * @param sb
	 */
	public void saveSmFile(SmFileBean sb) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = BaseBO.getDatabaseConn();
			// The columns are listed in the same order as the setter indexes below: parameter n
			// fills the n-th column, so a new column needs a matching ? and setter at the same
			// position.
			String insertSql = "INSERT INTO BK_CERTIFICATE_FILE ( ID,USERCODE,UPTIME,MTIME,FILESIZE,FILEPATH,OLDFILENAME,CAREA,CTYPE,COWNED,CSTATE,TABCODE,COLCODE ) VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,? )";
			ps = conn.prepareStatement(insertSql);
			ps.setString(1, sb.getId());
			ps.setString(2, sb.getUserCode());
			// A null uptime or mtime fails at getTime(); the catch below logs that and rethrows it
			// like any SQL error.
			ps.setDate(3, new Date(sb.getUptime().getTime()));
			ps.setDate(4, new Date(sb.getMtime().getTime()));
			ps.setLong(5, sb.getFilesize());
			ps.setString(6, sb.getFilepath());
			ps.setString(7, sb.getOldfilename());
			ps.setString(8, sb.getCarea());
			ps.setString(9, sb.getCtype());
			ps.setString(10, sb.getCowned());
			ps.setString(11, sb.getCstate());
			ps.setString(12, sb.getTabCode());
			ps.setString(13, sb.getColCode());
			ps.executeUpdate();
		}
		catch (Exception e) {
			logger.error("保存扫描件失败！", e);
			throw new RuntimeException(e);
		}
		finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
	}
	
	/**
	 * 删除扫描件
	 * @param id
	 * @return
	 */
	public int deleteSmFile(String id) {
		Connection conn = null;
		PreparedStatement ps = null;
		int resultnum = 0;
		try {
			conn = BaseBO.getDatabaseConn();
			// Only rows whose CSTATE is "0" are removed; an id in any other state, or an unknown
			// id, matches nothing and the method returns 0, so the count tells the caller whether
			// the deletion happened.
			String deleteSql = "DELETE FROM BK_CERTIFICATE_FILE WHERE CSTATE=? AND ID = ?";
			ps = conn.prepareStatement(deleteSql);
			ps.setString(1, "0");
			ps.setString(2, id);
			resultnum = ps.executeUpdate();
		}
		catch (Exception e) {
			logger.error("删除扫描件失败！", e);
			throw new RuntimeException(e);
		}
		finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
		return resultnum;
	}
	
	/**
	 * 查询扫描信息列表
	 * @param carea
	 * @param ctype
	 * @return
	 */
	public List<SmFileBean> loadSmFiles(String carea, String ctype, String cowned) {
		List<SmFileBean> resultList = new ArrayList<SmFileBean>();
		// Returns empty only when all three filters are blank. If any one is given, all three are
		// still bound, so a null carea, ctype or cowned matches no
		// rows.
		if (StringUtils.isBlank(carea) && StringUtils.isBlank(ctype) && StringUtils.isBlank(cowned)) {
			return resultList;
		}
		// Only cowned is trimmed, so spaces around an owner code don't stop matches; carea and
		// ctype are bound exactly as passed, and trim leaves null as null.
		cowned = StringUtils.trim(cowned);
		String sql = "SELECT * FROM BK_CERTIFICATE_FILE WHERE CAREA = ? AND CTYPE = ? AND COWNED = ? ORDER BY MTIME DESC";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		SmFileBean sfb = null;
		try {
			conn = BaseBO.getDatabaseConn();
			ps = conn.prepareStatement(sql);
			ps.setString(1, carea);
			ps.setString(2, ctype);
			ps.setString(3, cowned);
			rs = ps.executeQuery();
			while (rs.next()) {
				resultList.add(getSmFileBeanFromRS(rs));
			}
			return resultList;
		} catch (Exception e) {
			logger.error("查询扫描信息出错！", e);
			throw new RuntimeException(e);
		} finally {
			DbUtils.closeQuietly(conn, ps, rs);
		}
	}
	
	
	/**
	 * 根据ids查询扫描信息列表
	 * @param keys
	 * @return
	 */
	public List<SmFileBean> loadSmFilesByIds(String keys) {
		List<SmFileBean> resultList = new ArrayList<SmFileBean>();
		// Null or whitespace-only keys return the empty list without opening a connection.
		if (keys != null && !"".equals(keys.trim())) {
			// For keys "a,b,c", keysco has three entries and buffersign becomes "?,?,?". Split
			// keeps inner empty entries ("a,,b" binds an empty middle key) and does not trim, so
			// "a, b" binds " b".
			String[] keysco = keys.split(",");
			StringBuffer buffersign = new StringBuffer("?");
			for (int i = 0; i < keysco.length; i++) {
				if (i > 0) {
					buffersign.append(",?");
				}
			}
			String sql = new StringBuilder("SELECT * FROM BK_CERTIFICATE_FILE WHERE ID IN ( ").append(buffersign).append(" ) ORDER BY MTIME DESC").toString();
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			SmFileBean sfb = null;
			try {
				conn = BaseBO.getDatabaseConn();
				ps = conn.prepareStatement(sql);
				// JDBC parameters are numbered from 1, so key i fills placeholder i+1.
				for (int i=0; i<keysco.length; i++) {
					ps.setString(i+1, keysco[i]);
				}
				rs = ps.executeQuery();
				while (rs.next()) {
					resultList.add(getSmFileBeanFromRS(rs));
				}
				return resultList;
			} catch (Exception e) {
				logger.error("查询扫描信息出错！", e);
				throw new RuntimeException(e);
			} finally {
				DbUtils.closeQuietly(conn, ps, rs);
			}
		}
		return resultList;
	}
	
	
		/**
	 * 正本
	 * @param keys
	 * @return
	 */
	public List<SmFileBean> loadSmFiles4ZhengBen(String keys) {
		List<SmFileBean> resultList = new ArrayList<SmFileBean>();
		if (keys != null && !"".equals(keys.trim())) {
			String[] keysco = keys.split(",");
			StringBuffer buffersign = new StringBuffer("?");
			for (int i = 0; i < keysco.length; i++) {
				if (i > 0) {
					buffersign.append(",?");
				}
			}
			System.out.println("buffersign====" + buffersign);
			// Unlike loadSmFilesByIds, the keys are matched against COWNED, not ID, and only rows
			// whose COLCODE is 'zhengben' are returned, newest MTIME first.
			String sql = new StringBuilder("SELECT * FROM BK_CERTIFICATE_FILE WHERE COWNED IN ( ").append(buffersign).append(" ) and COLCODE = 'zhengben' ORDER BY MTIME DESC").toString();
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			SmFileBean sfb = null;
			try {
				conn = BaseBO.getDatabaseConn();
				ps = conn.prepareStatement(sql);
				System.out.println("keysco[0]====" + keysco[0]);
				for (int i=0; i<keysco.length; i++) {
					ps.setString(i+1, keysco[i]);
				}
				rs = ps.executeQuery();
				while (rs.next()) {
					System.out.println("rs.getString(ID)====" + rs.getString("ID"));
					System.out.println("there is a foolish");
					resultList.add(getSmFileBeanFromRS(rs));
				}
			} catch (Exception e) {
				logger.error("查询扫描信息出错！", e);
				throw new RuntimeException(e);
			} finally {
				DbUtils.closeQuietly(conn, ps, rs);
			}
		}
		System.out.println("resultList====" + resultList);
		return resultList;
	}
	
		/**
	 * 副本
	 * @param keys
	 * @return
	 */
	public List<SmFileBean> loadSmFiles4FuBen(String keys) {
		List<SmFileBean> resultList = new ArrayList<SmFileBean>();
		if (keys != null && !"".equals(keys.trim())) {
			String[] keysco = keys.split(",");
			StringBuffer buffersign = new StringBuffer("?");
			for (int i = 0; i < keysco.length; i++) {
				if (i > 0) {
					buffersign.append(",?");
				}
			}
			System.out.println("buffersign====" + buffersign);
			// Same owner-key lookup as loadSmFiles4ZhengBen, restricted here to rows whose COLCODE
			// is 'fuben'.
			String sql = new StringBuilder("SELECT * FROM BK_CERTIFICATE_FILE WHERE COWNED IN ( ").append(buffersign).append(" ) and COLCODE = 'fuben' ORDER BY MTIME DESC").toString();
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			SmFileBean sfb = null;
			try {
				conn = BaseBO.getDatabaseConn();
				ps = conn.prepareStatement(sql);
				System.out.println("keysco[0]====" + keysco[0]);
				for (int i=0; i<keysco.length; i++) {
					ps.setString(i+1, keysco[i]);
				}
				rs = ps.executeQuery();
				while (rs.next()) {
					System.out.println("rs.getString(ID)====" + rs.getString("ID"));
					System.out.println("there is a foolish");
					resultList.add(getSmFileBeanFromRS(rs));
				}
			} catch (Exception e) {
				logger.error("查询扫描信息出错！", e);
				throw new RuntimeException(e);
			} finally {
				DbUtils.closeQuietly(conn, ps, rs);
			}
		}
		System.out.println("resultList====" + resultList);
		return resultList;
	}
	
	/**
	 * 根据id和状态查询调用扫描信息列表
	 * @param keys
	 * @return
	 */
	public List<SmFileBean> loadInvokeSmFilesByIds(String keys, String cstate) {
		List<SmFileBean> resultList = new ArrayList<SmFileBean>();
		if (keys != null && !"".equals(keys.trim())) {
			String[] keysco = keys.split(",");
			StringBuffer buffersign = new StringBuffer("?");
			for (int i = 0; i < keysco.length; i++) {
				if (i > 0) {
					buffersign.append(",?");
				}
			}
			// The CSTATE placeholder comes before the IN list, so the state is parameter 1 and the
			// keys start at parameter 2.
			String sql = new StringBuilder("SELECT * FROM BK_CERTIFICATE_FILE WHERE CSTATE=? AND ID IN ( ").append(buffersign).append(" ) ORDER BY MTIME DESC").toString();
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				conn = BaseBO.getDatabaseConn();
				ps = conn.prepareStatement(sql);
				ps.setString(1, cstate);
				for (int i=0; i<keysco.length; i++) {
					ps.setString(i+2, keysco[i]);
				}
				rs = ps.executeQuery();
				while (rs.next()) {
					resultList.add(getSmFileBeanFromRS(rs));
				}
				return resultList;
			} catch (Exception e) {
				logger.error("查询扫描信息出错！", e);
				throw new RuntimeException(e);
			} finally {
				DbUtils.closeQuietly(conn, ps, rs);
			}
		}
		return resultList;
	}
	
	/**
	 * 证件类型列表
	 * @param ocode
	 * @param trun
	 * @return Collection
	 */
	public Collection getCertificateTypeByArea(String ocode, String trun) {
		String trunstr = "";
		String[] params = null;
		// The TRUN condition and its parameter are added together, so the placeholder count always
		// equals params.length. With trun "1", the SQL has two ? and params is {ocode, "1"}; with
		// null, only ocode is bound.
		if (trun != null) {
			trunstr = " AND T.TRUN = ? ";
			params = new String[]{ocode, trun};
		} else {
			params = new String[]{ocode};
		}
		String sql = new StringBuilder("SELECT * FROM BK_CERTIFICATE_TYPE T WHERE T.OCODE = ? ").append(trunstr).append(" ORDER BY T.OID ASC, T.TID ASC").toString();
		return output(sql, params);
	}
	
	/**
	 * 根据ID获取Picpath
	 * @param id
	 * @return String
	 */
	public String getCertPic(String id) {
		String sql = "SELECT T.FILEPATH FROM BK_CERTIFICATE_FILE T WHERE T.ID = ?";
		// The first row's FILEPATH is concatenated with "", so a null column becomes the text
		// "null"; when output returns null, the empty string is returned.
		Collection<DBRow> cols = output(sql, new String[]{id});
		String picpath = "";
		if (cols != null) {
			picpath = (cols.iterator().next()).getValue("FILEPATH") + "";
		}
		return picpath;
	}

	/**
	 * 各种状态的证件数量
	 * @param carea
	 * @return
	 */
	public Collection getCstateNum(String carea,String cowned) {
		// For each code in DIC_RS_1C, the correlated subquery counts that area's and owner's files
		// in that state. Every code therefore appears once, with CNUM 0 when no file has it. For
		// example, codes 0, 1 and 2 with two files in state 1 give rows (0,0), (1,2) and (2,0).
		String sql = "SELECT T1.CODE,(SELECT COUNT(T2.CSTATE) FROM BK_CERTIFICATE_FILE T2 WHERE T2.CAREA=? AND T2.COWNED=? AND T2.CSTATE = T1.CODE) CNUM FROM DIC_RS_1C T1 ORDER BY T1.CODE";
		return output(sql, new String[]{carea,cowned});
	}
	
	/**
	 * 根据区域编号获取证件id集合
	 * @param carea
	 * @param cstate
	 * @return
	 */
	public Set getCertsData(String carea, String cstate) {
		Set set = new HashSet();
		String sql = "SELECT T.ID FROM BK_CERTIFICATE_FILE T WHERE T.CAREA = ? AND T.CSTATE = ? ";
		// IDs go into a HashSet, so duplicates collapse and order is lost; a null result from
		// output yields an empty set.
		Collection co = output(sql, new String[]{carea, cstate});
		if (co != null) {
			Iterator itr = co.iterator();
			DBRow dbRow = null;
			while (itr.hasNext()) {
				dbRow = (DBRow) itr.next();
				set.add((String) dbRow.getValue("ID"));
			}
			return set;
		} else return set; 		
	}

	/**
	 * 按ID集合删除扫描件
	* */
	public boolean DataDeleteService(String cowned, Set ids) {
		boolean result = false;
		String del_ids = null;
		String table = "BK_CERTIFICATE_FILE";
		String delsql = "DELETE FROM "+table + " WHERE ID IN ( #DELIDS# )";
		
		// One "?," is appended per id and the trailing comma is then cut, so three ids give
		// "?,?,?", which replaces #DELIDS#. A null or empty set returns false before any database
		// work.
		StringBuffer delbuf = new StringBuffer("");
		if (ids != null && !ids.isEmpty()) {
			for (Iterator iter = ids.iterator(); iter.hasNext();) {
				iter.next();
				delbuf.append("?,");
			}
			del_ids = delbuf.substring(0, delbuf.length()-1);
		} else {
			return result;
		}
		
		PreparedStatement stmt = null;
		Connection con = null;
		try {
			// This method takes its connection from the inherited getDatabase(), not from the
			// static getDatabaseConn used by the other methods.
			con = this.getDatabase().getConnection();
			delsql = delsql.replace("#DELIDS#", del_ids);
			stmt = con.prepareStatement(delsql);
			int index = 1;
			// Ids are bound in the same iteration order that produced the placeholders;
			// String.valueOf turns non-String elements into their text.
			for (Iterator iter = ids.iterator(); iter.hasNext();) {
				stmt.setString(index++, String.valueOf(iter.next()));
			}
			// execute returns false when the result is an update count, so result is true once the
			// DELETE has run, even if no rows matched; any exception is logged and gives false
			// instead of propagating.
			result = !stmt.execute();
		} catch (Exception e) {
			AgentLogger.error(e);
			e.printStackTrace();
			result = false;
		} finally {
			try {
				if (stmt != null)stmt.close();
				if (con != null)con.close();
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 证件状态列表
	 * @return
	 */
	public Collection loadAllCstate() {
		String sql = "SELECT * FROM DIC_RS_1C T1 ORDER BY T1.CODE";
		return output(sql);
	}
	
	/**
	 * 查询证件数据
	 * @param carea
	 * @return
	 */
	public Collection certExamineData(String carea, String cstate) {
		// Returns the ID rows for a single area and a single state through output.
		return output("SELECT ID FROM BK_CERTIFICATE_FILE WHERE CAREA=? AND CSTATE=?", new String[]{carea, cstate});
	}
	
	/**
	 * 查询证件数据
	 * @param carea
	 * @return
	 */
	public Collection certExamineData(String carea, String[] zfids, String cstate) {
		// The parameter layout follows the order of ? in the SQL: carea, then each comma-separated
		// state, then each zfid. With cstate "1,2" and zfids {a,b,c}, params is {carea,1,2,a,b,c}
		// and the SQL holds "CSTATE IN ( ?,? ) AND ID IN ( ?,?,? )". A null cstate or zfids throws
		// NullPointerException.
		StringBuffer zfidsbuf = new StringBuffer("?");
		StringBuffer cstatebuf = new StringBuffer("?");
		String[] cstateco = cstate.split(",");
		String[] params = new String[1 + cstateco.length + zfids.length];
		params[0] = carea;
		for (int i=0; i<cstateco.length; i++) {
			if (i > 0) {
				cstatebuf.append(",?");
			}
			params[i+1] = cstateco[i];
		}
		for (int i=0; i<zfids.length; i++) {
			if (i > 0) {
				zfidsbuf.append(",?");
			}
			params[1+i+cstateco.length] = zfids[i];
		}
		return output(new StringBuilder("SELECT ID FROM BK_CERTIFICATE_FILE WHERE CAREA=? AND CSTATE IN ( ").append(cstatebuf).append(" ) AND ID IN ( ").append(zfidsbuf).append(" )").toString(), params);
	}
	
	/**
	 * 创建证件类型id
	 * @return
	 */
	public synchronized String createCertTypeId() {
		// Synchronized, so concurrent calls on one instance read and increment the top TID one at
		// a time. TIDs are sorted as text, which matches numeric order only while all ids share
		// one width; the zero padding below keeps that width up to T9999.
		Collection co = output("SELECT TID FROM BK_CERTIFICATE_TYPE ORDER BY TID DESC", 0, 1);
		String newid = null;
		if (co != null && !co.isEmpty()) {
			DBRow dbRow = (DBRow) co.iterator().next();
			String tid = dbRow.getValue("TID") + "";
			// A top TID shorter than five characters leaves newid null.
			if (tid.length() >= 5) {
				// The leading letter is dropped and the rest parsed: "T0042" gives 42, which is
				// incremented to 43 and padded back to "T0043". From 10000 on, no padding is
				// added, so the result is "T10000".
				int curid = Integer.parseInt(tid.substring(1, tid.length()));
				if (0 < (++curid) && curid < 10) {
					newid = new StringBuilder("T000").append(curid).toString();
				} else if (10 <=curid && curid < 100) {
					newid = new StringBuilder("T00").append(curid).toString();
				} else if (100 <= curid && curid < 1000) {
					newid = new StringBuilder("T0").append(curid).toString();
				} else {
					newid = new StringBuilder("T").append(curid).toString();
				} 
			}
		} else {
			// An empty type table starts numbering at T0001; the same happens when output returns
			// null.
			newid = "T0001";
		}
		return newid;
	}


	/**
	 * 从结果集生成bean
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	private SmFileBean getSmFileBeanFromRS(ResultSet rs) throws SQLException {
		// Every column that saveSmFile writes is read back by name, so a saved bean round-trips;
		// the dates come back as java.sql.Date.
		SmFileBean sfb = new SmFileBean();
		System.out.println("rs.getString(ID)====" + rs.getString("ID"));
		sfb.setId(rs.getString("ID"));
		sfb.setUptime(rs.getDate("UPTIME"));
		sfb.setMtime(rs.getDate("MTIME"));
		sfb.setFilesize(rs.getLong("FILESIZE"));
		sfb.setFilepath(rs.getString("FILEPATH"));
		sfb.setUserCode(rs.getString("USERCODE"));
		sfb.setOldfilename(rs.getString("OLDFILENAME"));
		sfb.setTabCode(rs.getString("TABCODE"));
		sfb.setColCode(rs.getString("COLCODE"));
		sfb.setCarea(rs.getString("CAREA"));
		sfb.setCtype(rs.getString("CTYPE"));
		sfb.setCowned(rs.getString("COWNED"));
		sfb.setCstate(rs.getString("CSTATE"));
		return sfb;
	}
	/**
	 * Counts files whose CTYPE equals cid, so a nonzero result means files still refer to that
	 * certificate type. On SQLException the trace is printed and 0 is returned.
	 */
	public int inUse(String cid){
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		conn = BaseBO.getDatabaseConn();
		int num = 0; 
		
		String selsql = "SELECT  COUNT(*) FROM BK_CERTIFICATE_FILE WHERE CTYPE = ?";
		try {
			ps = conn.prepareStatement(selsql);
			ps.setString(1, cid);
			rs = ps.executeQuery();
			// COUNT(*) always yields exactly one row, so the loop runs once and reads the count.
			while(rs.next()){
				num = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
				if (conn != null)
					conn.close();
				conn = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} 

		return num;
	}

	/**
	 * Deletes the type row whose TID is cid without checking inUse, so files that refer to it are
	 * left as they are. Returns true once the statement produced an update count, and false on
	 * SQLException.
	 */
	public boolean DeleteCate(String cid){
		boolean flag= false;
		Connection conn = null;
		PreparedStatement ps=null;
		conn = BaseBO.getDatabaseConn();
		String delsql = "DELETE FROM BK_CERTIFICATE_TYPE WHERE TID = ?";
		try {
			ps = conn.prepareStatement(delsql);
			ps.setString(1, cid);
			flag = !ps.execute();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally {
			try {
				if (ps != null)
					ps.close();
				if (conn != null)
					conn.close();
				conn = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} 
		
		return flag;
	}
}
