/*
 * Edits and removes form templates stored in BK_SYS_F_CF_CELLS and BK_SYS_F_CF_ITEMS over JDBC.
 * Each method opens its own admin-authorized connection and closes it in finally. updateTemplate
 * first disables the cells covered by a merge, then re-enables and repositions the cell identified
 * by CORDER. deleteFormTemplate removes a form's cells, drops its per-item data tables, and then
 * removes its item rows.
 */
package com.galdario.form.model;

import com.galdario.form.pojo.FormCell;
import com.galdario.util.AgentLogger;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * 表格模板设置
 */
public class FormTemplateDAO {
	
	public FormTemplateDAO(){
	}
	/***
	 * 获取数据库连接
	 * @return 数据库工厂，授权失败时为null
	 */
	public DataBaseFactory getDatabase(){
		try {
			return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/***
	 * 保存模板单元格设置
	 * @return 成功为true
	 */
	public boolean updateTemplate(String X, String Y ,String FC, String P, String K ,String N, String CORDER){
		Connection con = getDatabase().getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "";
		List<FormCell> cellList = null;
		// These parses run before the try, so a non-numeric X, Y, N or P throws
		// NumberFormatException to the caller instead of returning false.
		int x = Integer.parseInt(X);
		int y = Integer.parseInt(Y);
		int n = Integer.parseInt(N);
		int p = Integer.parseInt(P);
		try {
			// K selects the merge direction. V disables cells in column x from row y through
			// y+n-1, so x=2, y=3, n=3 gives Y IN(3,4,5). H does the same along row y over columns
			// x to x+n-1. N disables only the cell at (x,y). Any other K skips this step.
			if("V".equals(K)){
				StringBuffer sb = new StringBuffer();
				//被合并的单元格置为停用状态
				sb.append(" UPDATE BK_SYS_F_CF_CELLS SET STATUS = 0  WHERE  X = ?  AND FC = ? AND P = ? ");
				sb.append(" AND Y IN(");
				sb.append(y);
				// With n of 1 or less the loop adds nothing, and the IN list holds only the start
				// position.
				for(int i = 1;i<n;i++)
				{
					sb.append(",");
					sb.append(y+i);
				}
				sb.append(")");
				stmt = con.prepareStatement(sb.toString());
				stmt.setInt(1, x);
				stmt.setString(2, FC);
				stmt.setInt(3, p);
				stmt.execute();
			}
			else if("H".equals(K)){
				StringBuffer sb = new StringBuffer();
				//被合并的单元格置为停用状态
				sb.append(" UPDATE BK_SYS_F_CF_CELLS SET STATUS = 0 WHERE  Y = ?  AND FC = ? AND P = ? ");
				sb.append(" AND X IN(");
				sb.append(x);
				for(int i = 1;i<n;i++)
				{
					sb.append(",");
					sb.append(x+i);
				}
				sb.append(")");
				stmt = con.prepareStatement(sb.toString());
				stmt.setInt(1, y);
				stmt.setString(2, FC);
				stmt.setInt(3, p);
				stmt.execute();
			}
			else if("N".equals(K)){
				StringBuffer sb = new StringBuffer();
				sb.append(" UPDATE BK_SYS_F_CF_CELLS SET status = 0 WHERE  X = ? AND Y = ? AND FC = ? AND P = ? ");
				stmt = con.prepareStatement(sb.toString());
				stmt.setInt(1, x);
				stmt.setInt(2, y);
				stmt.setString(3, FC);
				stmt.setInt(4, p);
				stmt.execute();
			}
			// This runs after the disabling step because that step's range includes the start cell
			// (x,y) itself. It sets the CORDER cell back to STATUS 1 with the new position, K and
			// N.
			sql = " UPDATE BK_SYS_F_CF_CELLS SET STATUS = 1 , X = ?, Y = ?,  K = ?, N = ? WHERE FC = ? AND CORDER = ?";
			AgentLogger.info(new StringBuilder("修改模板配置SQL::::").append(sql).toString());
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, x);
			stmt.setInt(2, y);
			stmt.setString(3, K);
			stmt.setInt(4, n);
			stmt.setString(5, FC);
			stmt.setString(6, CORDER);
			stmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			try {
				if (stmt != null)
					stmt.close();
				if (con != null)
					con.close();
				con=null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return true;
	}
	/***
	 * 查询某个表单下的所有项
	 * @param formId
	 * @return 始终为null
	 */
	public List getFormCells(String formId){
		Connection con = getDatabase().getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<FormCell> cellList = null;
		String sql = " SELECT P , X , Y , A , K , N , FC FROM BK_SYS_F_CF_CELLS WHERE FC=?";
		try {
			stmt = con.prepareStatement(sql);
			stmt.setString(1, formId);
			rs = stmt.executeQuery();
			while(rs.next()){
				FormCell cell = new FormCell();
			}

		} catch (Exception e) {
		}
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (con != null)
					con.close();
				con=null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	
	/*
	 * 删除表单模板及其数据表
	 * */
	public boolean deleteFormTemplate(String fc) {
		String sql = " DELETE bk_sys_f_cf_cells WHERE FC  = ?";
		ResultSet rs = null;
		PreparedStatement stmt = null;
		Connection con = getDatabase().getConnection();
		try {
			stmt=con.prepareStatement(sql);
			stmt.setString(1, fc);
			stmt.execute();
			stmt.close();
			// Item numbers are read after the cell rows are deleted but before the item rows are,
			// because each A names a data table fc_A to drop. For example, fc F01 with A 3 drops
			// F01_3.
			sql = " SELECT A FROM BK_SYS_F_CF_ITEMS WHERE FC = ?";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, fc);
			rs = stmt.executeQuery();
			List<Integer> items = new ArrayList<Integer>();
			while (rs.next()) {
				items.add(Integer.valueOf(rs.getInt("A")));
			}
			rs.close();
			rs = null;
			stmt.close();
			// 仅删除数据库中已登记的表单数据表
			for (Integer A : items) {
				sql = new StringBuilder(" DROP TABLE ").append(fc).append("_").append(A.intValue()).toString();
				stmt = con.prepareStatement(sql);
				stmt.execute();
				stmt.close();
			}
			sql = " DELETE BK_SYS_F_CF_ITEMS WHERE FC = ?";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, fc);
			stmt.execute();
			// Any SQL failure, including a DROP of a table that does not exist, is logged and
			// returns false.
			return true;
		} catch (Exception e) {
			AgentLogger.error(e);
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (con != null)
					con.close();
				con=null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
