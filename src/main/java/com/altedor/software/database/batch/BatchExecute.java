package com.altedor.software.database.batch;

import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.query.Query;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Collects queries and runs them in groups of query_size inside one transaction each; queries
 * added before setStartRun are dropped.
 */
public class BatchExecute {
	/* query */
	private Vector querys = new Vector();

	/* commit size */
	private int query_size = 50;

	private boolean startRun = false;

	private boolean endRun = false;

	/**
	 * run the query
	 */
	private class BatchRun implements Runnable {
		public void run() {
			// A flush happens only when the buffer exactly equals query_size, so a size below 1
			// never flushes until setEndRun.
			if (querys.size() == query_size || endRun) {
				Query[] queryArray = new Query[querys.size()];
				queryArray = (Query[]) querys.toArray(queryArray);
				executeQuery(queryArray);
				// The buffer is cleared even when executeQuery rolled back, so a failed group is
				// not retried.
				querys.removeAllElements();
			}

		}
	}

	/**
	 * set the default commit size
	 */
	public BatchExecute() {
		String str_query_size = JGlobals.getInstance().getProperty("JGlobals.database.batch.commit_size");
		if (str_query_size != null && str_query_size.trim().length() != 0) {
			// A non-numeric property value throws NumberFormatException from the constructor.
			query_size = Integer.parseInt(str_query_size);
		}
	}

	/**
	 * set the user commit size
	 * 
	 * @param query_size -
	 *            user setting the commit size
	 */
	public BatchExecute(int query_size) {
		this.query_size = query_size;
	}

	/**
	 * add the query to the list
	 * 
	 * @param query -
	 *            the query will execute
	 */
	public void add(Query query) {
		// Without setStartRun the query is silently discarded.
		if (startRun) {
			querys.add(query);
			runBatch();
		}
	}

	/**
	 * run the batch method
	 */
	private void runBatch() {
		BatchRun br = new BatchRun();
		// Runs on the calling thread; no new thread is started.
		br.run();
	}

	/*
	 * Setter for startRun; queries are only accepted after this is called
	 */
	public void setStartRun() {
		this.startRun = true;
	}

	/*
	 * Setter for endRun; flushes the remaining queries
	 */
	public void setEndRun() {
		// Once set, every later add flushes immediately, one query per transaction.
		this.endRun = true;
		runBatch();
	}

	public int executeQuery(Query[] querys) {
		int result = 0;
		Connection connection = null;
		PreparedStatement ps = null;

		try {
			connection = BatchConnectionPool.getConnection();

			// The caller's auto-commit mode is saved so the pooled connection can be handed back
			// in the same state.
			boolean isOld = connection.getAutoCommit();
			connection.setAutoCommit(false);
			for (int i = 0; i < querys.length; i++) {
				Query query = querys[i];
				if (ps != null)
					ps.close();
				ps = loadPreparedStatement(connection, query.getQueryText(), query.getValues());
				ps.execute();
			}
			connection.commit();
			connection.setAutoCommit(true);
			connection.setAutoCommit(isOld);
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				if (connection != null)
					connection.rollback();
			} catch (SQLException ex2) {
				ex2.printStackTrace();
			}
		} finally {
			try {
				// Earlier statements are closed in the loop; the last one is closed here.
				if (ps != null)
					ps.close();
				if (connection != null)
					connection.close();
			} catch (SQLException ex1) {
				ex1.printStackTrace();
			}
		}
		// Always 0; failures are not reported to the caller.
		return result;
	}

	public PreparedStatement loadPreparedStatement(Connection connection, String selectText, Object[] values)
			throws SQLException {
		// initialize PreparedStatement to null

		PreparedStatement ps = null;

		ps = connection.prepareStatement(selectText);

		if (values != null) {
			// bind each value to its parameter by type
			for (int i = 0; i < values.length; i++) {
				Object value = values[i];
				// Parameters are 1-based, so values[0] binds to placeholder 1; any type not listed
				// must be a String or null, or the cast throws ClassCastException.
				if (value instanceof Integer)
					ps.setInt(i + 1, (Integer) value);
				else if (value instanceof Float)
					ps.setFloat(i + 1, (Float) value);
				else if (value instanceof Date)
					ps.setDate(i + 1, (java.sql.Date) value);
				else if (value instanceof byte[]) {
					ps.setBytes(i + 1, (byte[]) value);
				} else
					ps.setString(i + 1, (String) value);

			}
			return ps;
		} else
			return ps;
	}
}
