/*
 * Sets STATUS and ERRROR on the BK_FILE_TRANS row whose ID is fileid, using a connection from
 * BaseBO that is closed in finally; an SQLException is logged and not rethrown, so callers cannot
 * tell whether the row was updated.
 */
package com.galdario.filetrans.util;

import com.altedor.base.BaseBO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * 传输文件(BK_FILE_TRANS，见 com.galdario.filetrans.pojo.FileInfo)的状态维护
 */
public class FileUtil {
	private static Logger logger = Logger.getLogger(FileUtil.class);

	/** 记录导入文件 fileid 的处理状态和错误描述 */
	public static void updateImpFile(String fileid, String status, String error) {
		Connection con = null;
		try {
			con = BaseBO.getDatabaseConn();
			PreparedStatement ps = con.prepareStatement("update BK_FILE_TRANS set STATUS=?, ERRROR=? where ID=?");
			ps.setString(1, status);
			ps.setString(2, error);
			ps.setString(3, fileid);
			ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			logger.error("更新导入文件状态失败", e);
		} finally {
			try {
				if (con != null)
					con.close();
			} catch (SQLException e) {
				logger.error(e);
			}
		}
	}
}
