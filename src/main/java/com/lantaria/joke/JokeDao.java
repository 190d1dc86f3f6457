/*
 * Reads the JOKEINFO column of every row in BK_ESS_JOKE in two ways. JokeList opens its own
 * connection from an admin-authorised DataBaseFactory and collects the values as strings.
 * JokeDetail hands the same query to the JdbcTemplate inherited from BaseDao and gets one
 * column-to-value map per row.
 */
package com.lantaria.joke;

import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;
import com.spring.BaseDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JokeDao extends BaseDao {

	public DataBaseFactory getDatabase()
	{
		// Null is returned when admin authorization is refused, which makes JokeList fail at
		// getConnection and return null.
		DataBaseFactory db = null;
		try {
			db = DataBaseFactory.getInstance(DBAuthorizationFactory
					.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		
		return db;		
	}
	public List JokeList(){
		String sql = "SELECT T.JOKEINFO FROM BK_ESS_JOKE T";
		PreparedStatement ps = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = this.getDatabase().getConnection();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			List list = new ArrayList();
			while (rs.next()) {
				list.add(rs.getString("JOKEINFO"));
			}

			return list;
		} catch (Exception e) {
			e.printStackTrace();
			// Null means the query failed; a table with no rows gives an empty list instead.
			return null;
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException ex1) {
				ex1.printStackTrace(System.err);
			}
		}

		
		
	}
	
	   public List<Map<String, Object>> JokeDetail() {
		      String sql = "SELECT T.JOKEINFO FROM BK_ESS_JOKE T";
		      
		      return getJdbcTemplate().queryForList(sql);
		     
		   }
}
