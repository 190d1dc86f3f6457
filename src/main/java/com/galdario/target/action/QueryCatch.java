/*
 * Caches the row count of a paged query in the HTTP session so that later pages of the same query
 * skip the count. getSize compares the request's start parameter, the query code and the count SQL
 * with the stored entry and its age. On a miss it runs the count through BaseBO and replaces the
 * session entry.
 */
package com.galdario.target.action;

import com.altedor.base.BaseBO;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class QueryCatch {
	/**
	 * Cache lifetime in milliseconds, measured from CTime: 180000 ms is three minutes.
	 */
	public static int ValidSpan = 180000;
	private Date CTime;
	private long size =0;
	private int start = 0;
	private int limit = 0;
	private String sizesql = "";
	private String querycode ="";
	
	/**
	 * Session attribute key; each session holds one entry, so counting a different query replaces
	 * the previous one.
	 */
	public static String Session_QueryCatch = "BK_QueryCatch_USERINFO";
	/**
	 * Returns the stored entry whatever its age, or null when the session has none.
	 */
	public static QueryCatch getSession(HttpServletRequest request) {
		HttpSession session = request.getSession();
		Object Obj = session.getAttribute(QueryCatch.Session_QueryCatch);
		if (Obj != null)
			return (QueryCatch) Obj;
		return null;

	}
	
	/**
	 * @return the cTime
	 */
	public Date getCTime() {
		return CTime;
	}

	/**
	 * @param time the cTime to set
	 */
	public void setCTime(Date time) {
		CTime = time;
	}

	

	public static long getSize (HttpServletRequest request,String querycode,String sizesql)
	{
		// A missing start counts as 0; a non-numeric start or limit makes parseInt throw
		// NumberFormatException before the session is read.
		String _start = request.getParameter("start") == null ? "0" : request
				.getParameter("start");
		String _limit = request.getParameter("limit") == null ? "20" : request
				.getParameter("limit");
		int ttstart = Integer.parseInt(_start);
		int ttlimit = Integer.parseInt(_limit);
		HttpSession session = request.getSession();
		Object Obj = session.getAttribute(QueryCatch.Session_QueryCatch);		
		QueryCatch qc =null;
		boolean bcatch = false;
		// reuse the cached count while paging the same query within ValidSpan
		if (Obj != null)
		{
			qc = (QueryCatch) Obj;
			// Example: an entry stamped at time t is reused at t+120000, but at t+180000 the
			// difference is not less than ValidSpan, so the count is run again.
			if ((System.currentTimeMillis()-qc.getCTime().getTime())< QueryCatch.ValidSpan)
			{
				// A start of 0 (the first page) always forces a fresh count, so reopening a list
				// refreshes its total.
				if ((ttstart !=0)&&(querycode.equals(qc.getQuerycode()))&&(sizesql.equals(qc.getSizesql())))
				{				
					bcatch = true;
				}
			}
		}
	
		if (!bcatch)
		{	
			long querystart = System.currentTimeMillis();
			BaseBO base = BaseBO.getInstance();
			long size = base.getSize(sizesql);
			long queryend = System.currentTimeMillis();
			System.out.println("getSize used:"+(queryend-querystart)+" ms");
			qc = new QueryCatch();
			qc.setQuerycode(querycode);
			qc.setSize(size);
			qc.setSizesql(sizesql);
			// CTime is set only here, so reusing the entry does not extend its life.
			qc.setCTime(new Date());
			session.setAttribute(QueryCatch.Session_QueryCatch,qc);
		}
		return qc.getSize();
	}
	
	
	/**
	 * @return the size
	 */
	public long getSize() {
		return size;
	}
	/**
	 * @param size the size to set
	 */
	public void setSize(long size) {
		this.size = size;
	}
	/**
	 * @return the sizesql
	 */
	public String getSizesql() {
		return sizesql;
	}
	/**
	 * @param sizesql the sizesql to set
	 */
	public void setSizesql(String sizesql) {
		this.sizesql = sizesql;
	}
	/**
	 * @return the querycode
	 */
	public String getQuerycode() {
		return querycode;
	}
	/**
	 * @param querycode the querycode to set
	 */
	public void setQuerycode(String querycode) {
		this.querycode = querycode;
	}
}
