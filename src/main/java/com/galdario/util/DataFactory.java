/*
 * Loads bulk test rows into an Oracle schema over JDBC. getConnection opens a connection with
 * fixed settings. InsertData batches 80000 rows into rs_a01 using the getSQL template, and
 * InsertCData batches 80000 rows using a two-placeholder template from getSQL_A04, getSQL_A07 or
 * getSQL_A08. Both insert methods build the same sequence of IDs, so each child row's second value
 * equals an rs_a01 id written by InsertData.
 */
package com.galdario.util;

import com.galdario.dbutil.UUID;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DataFactory {
    public static void main(String[] args){
    	// Runs only the rs_a08 load; its sid values match rs_a01 rows only if InsertData has also
    	// been run.
    	InsertCData(getSQL_A08());
    }
    
    
    
	public static Connection getConnection(){
		// Returns null when the driver class is missing or the connection fails; the error is only
		// printed.
		Connection conn=null;
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver"); 
			String url="jdbc:oracle:thin:@10.1.98.119:1521:ORCL";
			String name="bkcomp";
			String pwd="<DB_PASSWORD>";
			conn=DriverManager.getConnection(url, name, pwd);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return conn;
	}
	public static boolean InsertData(){
		Connection con = null;
		try {
			con = getConnection();
			// Auto-commit is off so that all 80000 rows commit together or roll back together.
			con.setAutoCommit(false);
			
			String sql = getSQL();
			PreparedStatement pstmt = con.prepareStatement(sql);
			System.out.println(sql);
			for (int i = 1; i <= 80000; i++) {
				// Each ID is 18 characters: i=1 gives 110104197910100001 and i=80000 gives
				// 110104197910180000, since 100000+i always has six digits here.
				String v_id = "110104197910"+(100000+i) ;
				String v_a0101 = "测试"+i;
				System.out.println(v_id+"-"+v_a0101);
				// Placeholders 1 to 4 are id, a0101, A0184 and aorder; the same ID fills both id
				// and A0184.
				pstmt.setString(1, v_id);
				pstmt.setString(2, v_a0101);
				pstmt.setString(3, v_id);
				pstmt.setInt(4, i);
				
				pstmt.addBatch();
			}

			pstmt.executeBatch();
			con.commit();
		} catch (Exception e) {
			try {
				con.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			// Returns true after a rollback as well as after a commit.
			return true;
		} finally {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return true;
		
	}

	public static String getSQL(){
		
		return "insert into rs_a01(id, e0122, a0101, a0107, a0104, A0184, a0141, a0121, a0114, a2210, a0161, a0131, a0144, " +
		"c0101, e0104, e0108, e0110, e0112, c0106, a3405, a3410, e3405, e3410, e0102, z0101, a0164, z0102, a0167, z0103, c0103, a0174, " +
		"z0104, z0105, c0107, a0157, z0106, a0134, z0107, a0137, e0106, a0155, c0102, a0147, e0116, a0154, a0151, e0124, e0126, a0171, " +
		"e0340, e0355, e0127, z0108, c0104, e0118, a0117, e0305, c01rc, c0105, a0124, a0127, a01z0, h01se, a0181, h01s1, h01s2, h01s5, " +
		"h01sg, sid, nid, mid, kid, state, createtime, gid, a0197, h01s6, a0115, a0185, a0179, a0182, a0152, a0172, a0176, a0186, a0180, " +
		"a0187, a0138, a0135, a0143, a0146, a0188, a0189, a0190,aorder)" +
		"" +
		"values(?, '', ?, '2', '1979-10-02', ?, '', '03', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', 'test.user@mail.example', '1', '', " +
		"'', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '北京', '', '', '', '', '', '', '', '', '', '', '', '', '', '2', '', '', '', '', '', '', " +
		"'', '110000', '110000', '', '1', '', '', '', '', 'RJ02', '', '', '北京市宣武区职业介绍中心', '01', '01', '01', '02', '01', " +
		"'示例市示例区示例路1号', '2100', '3285', '', '13800000000', '绘图员', '示例市示例区示例街2号', '',?)";
	}
	
	
	
	
	public static boolean InsertCData(String sql){
		Connection con = null;
		try {
			con = getConnection();
			con.setAutoCommit(false);
			PreparedStatement pstmt = con.prepareStatement(sql);
			System.out.println(sql);
			for (int i = 1; i <= 80000; i++) {
				String v_id = "110104197910"+(100000+i) ;
				// Placeholder 1 gets a fresh UUID as the row id. Placeholder 2 gets the same ID
				// sequence as InsertData, which the child templates store in sid.
				pstmt.setString(1, UUID.randomUUID().toString());
				pstmt.setString(2, v_id);
				pstmt.addBatch();
			}

			pstmt.executeBatch();
			con.commit();
		} catch (Exception e) {
			try {
				con.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return true;
		} finally {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return true;
		
	}
	public static String getSQL_A04(){
		// Two placeholders, id and then sid; every other column is a fixed literal.
		return "insert into rs_a04(id, sid, c0401, a0405, a0410, a0430, a0435, a0440, a0415, a0425, " +
				"a0445, a0455, a0450, a0420, a0406, a0443, sys001, sys002, a0412, a0444, a0449, a0411, a0460)" +
				"" +
				"values(?, ?, '', '21', '020102', '', '武汉大学', '', '', '', '', '', '', '', '', '', " +
				"'1', '1', '', '', '', '经济管理', '')";
	}
	public static String getSQL_A07(){
		return "insert into rs_a07(id, a0704, a0724, a0707, a0711, e0705, a0717, e0711, e0714, a0731, " +
				"a0701, e0703, a0737, a0741, a0744, a0747, a0751, a0754, a0757, a0761, a0764, a0767, e0701, " +
				"a0714, a0727, a0721, a0734, sid, sys001, sys002, a0708)" +
				"" +
				"values(?, '处长', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', " +
				"'', '', '', '', '', '', '', '', '', ?, '1', '1', '')";
	}
	public static String getSQL_A08(){
		return "insert into rs_a08(id, e0801, e0803, e0805, e0807, e0809, a0830, a0835, a0840, sid, sys001, sys002, " +
				"a0806, a0807, a0809)" +
				"" +
				"values(?, '2', '04', '', '', '3', '', '', '', ?, '1', '1', '', '', '')";
	}
}
