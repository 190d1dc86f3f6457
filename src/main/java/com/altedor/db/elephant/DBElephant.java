package com.altedor.db.elephant;

import com.altedor.database.DBHelper;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.query.Query;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * DBElephant class implementation
 * 
 * Utility class For Database access
 */
public final class DBElephant {
	/**
	 * SearchResultIterator class implementation
	 * <p>
	 * Implements the Iterator interface and wraps the data retrieved by the
	 * query. The filter iterator is used to pass the records retrieved to the
	 * filter objects.
	 * <p>
	 * Inner class for DBElephant class
	 */
	private class SearchResultIterator implements Iterator {
		private ResultSet rs = null;
		private Connection dbconn = null;
		private PreparedStatement pstm = null;
		private DBRow dataRow = null;

		/**
		 * overrides method in Iterator interface - no operation
		 * 
		 * @see DBElephant
		 */
		public void remove() {
			// no-op for this, use filter chain instead
		}
		/**
		 * overrides method in Iterator interface - determines if a new record
		 * exists
		 * 
		 * @return boolean true if row found, false otherwise
		 * @see DBElephant
		 */
		public boolean hasNext() {
			boolean bSuccess = false;
			try {
				while (!bSuccess && rs.next()) {
					DBRow row = loadRow(rs);
					// A row is returned only when every filter accepts it; the filter chain is
					// restarted for each row.
					bSuccess = true;
					filterIterator = filters.iterator();
					while (bSuccess && filterIterator.hasNext()) {
						IResultFilter filter = (IResultFilter) filterIterator
								.next();
						if (filter.filtrate(row) == false) {
							bSuccess = false;
						}
					}
					dataRow = row;
				}
			} catch (SQLException e) {
				bSuccess = false;
				throw new RuntimeException(e);
			}
			finally {
				try {
				// This runs once no further row is found or reading fails, closing the
				// connection, statement and result set.
				if (!bSuccess)
					close(dbconn, pstm, rs);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			return bSuccess;
		}
		/**
		 * overrides method in Iterator interface - gets the next DBRow
		 * 
		 * @return Object in this case a DBRow instance
		 * @see DBElephant
		 */
		public Object next() {
			DBRow tmpRow = dataRow;
			// Formatters run in the order added, each receiving the previous one's output; the
			// format chain is restarted for each row.
			formatIterator = fieldFormats.iterator();
			while (formatIterator.hasNext()) {
				IFieldFormat format = (IFieldFormat) formatIterator.next();
				tmpRow = format.format(tmpRow);
			}
			return tmpRow;
		}
		/**
		 * constructor
		 * @param dbconn Connection instance
		 * @param pstm PreparedStatement instance used to retrieve result set
		 * @param rs ResultSet instance (results from PreparedStatement)
		 * @see ResultSet, PreparedStatement, Connection, DBRow
		 */
		public SearchResultIterator(Connection dbconn,
				PreparedStatement pstm, ResultSet rs) {
			super();
			this.rs = rs;
			this.dbconn = dbconn;
			this.pstm = pstm;
		}
	} // end inner class
	private DBHelper dbhelper = null;
	/**
	 * Filters and formats accumulate across searches on the same instance, since search appends to
	 * these lists and never clears them.
	 */
	private ArrayList filters = new ArrayList(); // list used to contain
											// filters to be applied for
											// record
	private ArrayList fieldFormats = new ArrayList(); // list used to
												// contain field modifiers
												
	private Iterator filterIterator = null; // set for each search
	private Iterator formatIterator = null;	// set for each search
	/**
	 * constructor
	 * @see DBHelper, IResultFilter, IFieldFormat
	 */
	public DBElephant() {
		super();
		dbhelper = new DBHelper();
	}
	/**
	 * add a result filter
	 * @param filter
	 * @see IResultFilter
	 */
	public void addFilter(IResultFilter filter) {
		filters.add(filter);
	}
	/**
	 * add a field processor
	 * @param format
	 * @see IFieldFormat
	 */
	public void addFormat(IFieldFormat format) {
		fieldFormats.add(format);
	}
	/**
	 * performs search operation based upon SQL Query and query values (if any)
	 * @param query
	 * @param filter
	 * @param fieldFormat
	 * @return Iterator Interface
	 * @throws SQLException
	 */
	public Iterator search(Query query, IResultFilter filter, IFieldFormat fieldFormat)
			throws SQLException {
		return search(query.getQueryText(),query.getValues(),filter, fieldFormat);
	}
	/**
	 * performs search operation based upon SQL Query (no parameters)
	 * @param queryText
	 * @param filter
	 * @param fieldFormat
	 * @return Iterator Interface
	 * @throws SQLException
	 */
	public Iterator search(String queryText, IResultFilter filter, IFieldFormat fieldFormat)
			throws SQLException {
		return search(queryText,null,filter, fieldFormat);
	}
	/**
	 * performs search operation based upon SQL Query and parameter values
	 * @param queryText - SQL query
	 * @param values - any values needed for SQL parameters
	 * @param filter - result filter field
	 * @param fieldFormat
	 * @return Iterator Interface
	 * @throws SQLException
	 * @see Iterator
	 */
	public Iterator search(String queryText, Object[] values, IResultFilter filter, IFieldFormat fieldFormat)
			throws SQLException {
		// Null filter or format arguments are skipped, leaving the existing chain unchanged.
		if (filter != null)
			addFilter(filter); // add filter to chain if not null
		if (fieldFormat != null) 
			addFormat(fieldFormat);	// add field modifier to chain if not null
		// Fresh iterators over the whole chain are taken here, once per search, not once per row.
		filterIterator = filters.iterator();
		formatIterator = fieldFormats.iterator();
		// prepare the query
		Connection dbconn = getConnection();	// get connection
		PreparedStatement pstmt = null;
		boolean ok = false;
		try {
			pstmt = getPreparedStatement(dbconn, queryText, values); //prepared statement for parameterized query
			ResultSet result = pstmt.executeQuery();		// execute the query
			// The returned iterator owns the connection, statement and result set and releases them
			// inside hasNext.
			SearchResultIterator it = new SearchResultIterator(dbconn, pstmt, result);
			ok = true;
			return it;
		} finally {
			if (!ok) {
				if (pstmt != null)
					pstmt.close();
				dbconn.close();
			}
		}
	}
	/**
	 * cleans up database connection when necesary
	 * @throws SQLException
	 */
	public void close(Connection dbconn, PreparedStatement pstmt, ResultSet result) throws SQLException {
		cleanUp(dbconn, pstmt, result); // clean up the connection and related and objects
	}
	/**
	 * get connection
	 * @returns Connection
	 * @see Connection
	 */
	private Connection getConnection() throws SQLException {
		return dbhelper.getConnection(); // connect to database
	}
	/**
	 * cleans up database connection and objects created as a result of the
	 * connection
	 * 
	 * @param conn the connection to be processed
	 * @param ps the prepared statement to be processed
	 * @param rs the ResultSet that needs to be closed
	 * @throws SQLException for db related exceptions
	 * @see ResultSet, PreparedStatement, Connection
	 */
	private void cleanUp(Connection conn, PreparedStatement ps, ResultSet rs) throws SQLException {
		dbhelper.cleanUp(conn, ps, rs);
	}
	/**
	 * returns a prepared statement based upon the SQL query string and any
	 * values passed in for parameterization
	 * 
	 * @param conn
	 *            a current connection retrieved from the database
	 * @param query
	 *            query string used to create the prepared statement
	 * @param fieldValues
	 *            field values to be inserted into the prepared statement
	 */
	private PreparedStatement getPreparedStatement(Connection conn, String query, Object[] fieldValues) throws SQLException {
		return dbhelper.getPreparedStatement(conn, query, fieldValues);
	}
	/**
	 * loads the next row of SQL data into DBRow
	 * @see DBRow
	 * @param rs
	 * @return DBRow instance with result set data
	 * @throws SQLException
	 */
	private DBRow loadRow(ResultSet rs) throws SQLException {
		DBRow dataRow = new DBRow();
		ResultSetMetaData meta = rs.getMetaData();
		int metaSize = meta.getColumnCount();
		DataField fieldData;
		Object value;
		int colType;
		// JDBC column indexes start at 1, so the loop runs from 1 to the column count inclusive.
		for (int i = 1; i <= metaSize; i++) {
			fieldData = new DataField();
			colType = meta.getColumnType(i);
			value = getValue(rs, i, colType);
			fieldData.setValue(value);
			// Field ID comes from the column name and the display name from its label, which
			// differ when the query uses an alias.
			fieldData.setFieldID(meta.getColumnName(i));
			fieldData.setName(meta.getColumnLabel(i));
			fieldData.setType(meta.getColumnTypeName(i));
			dataRow.add(fieldData);
		}
		return dataRow;
	}
	private Object getValue(ResultSet rs, int index, int type) throws SQLException {
		Object value = null;
		switch (type) {
			case Types.BINARY:
			case Types.LONGVARBINARY: {
				value = rs.getBytes(index);
				break;
			}
			case Types.DATE:
			// TIMESTAMP columns are read with getTimestamp to keep the time of day; a null date
			// becomes an empty string rather than null.
			case Types.TIMESTAMP: {
				java.util.Date dt = (type == Types.TIMESTAMP) ? rs.getTimestamp(index) : rs.getDate(index);
				if (dt != null)
					value = dt;
				else
					value = "";
				break;
			}
			case Types.FLOAT:
			case Types.REAL: {
				// FLOAT and REAL are read as float; a SQL NULL becomes 0.0 rather than null.
				value = new Float(rs.getFloat(index));
				break;
			}
			default: {
				// Every other type, numbers included, is returned as its string form.
				value = rs.getString(index);
			}
		}
		return value;
	}
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		for (int i = 0; i < 30; i++) { // repeat the search 30 times
			long starttime = System.currentTimeMillis();
			DBElephant db = new DBElephant();
			String sql = "SELECT *   FROM A58  ";
			try {
				Iterator iterator = db.search(sql,null, null);
				while (iterator.hasNext()) {
					DBRow row = (DBRow) iterator.next();
					row.printRow();
				}
			} catch (SQLException e) {
				e.printStackTrace(System.err);
			}
			System.err.println("total time  "
					+ (System.currentTimeMillis() - starttime));
		}
	}
}
