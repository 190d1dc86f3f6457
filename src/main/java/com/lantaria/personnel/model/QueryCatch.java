/*
 * Caches in the HTTP session the row count of a paged query, so repeated page requests skip the
 * count query. Each entry is keyed by the request parameter queryUuid plus "_QueryCatch", which
 * gives every query its own entry within one session. getSize reuses an entry only while it is
 * younger than ValidSpan and built for the same query code and count SQL, and otherwise runs the
 * count through BaseBO. getSession reads the entry and clear drops it.
 */
package com.lantaria.personnel.model;

import com.altedor.base.BaseBO;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class QueryCatch {
	/**
	 * Lifetime of a cached count: 3*60*1000 = 180000 ms.
	 */
	public static int ValidSpan=3*60*1000;//ms,三分钟以内是有效的
	public static QueryCatch getSession(HttpServletRequest request){
		HttpSession session = request.getSession();
		String queryUuid=request.getParameter("queryUuid");
		// Without a queryUuid parameter, Java string concatenation makes the key
		// "null_QueryCatch", so all such requests share one entry.
		queryUuid=queryUuid+"_QueryCatch";
		Object Obj = session.getAttribute(queryUuid);
		if(Obj!=null){
			return (QueryCatch) Obj;
		}
		return null;
	}
	
	
	private Date CTime;
	private long size=0;
	private int start=0;
	private int limit=0;
	public Date getCTime() {
		return CTime;
	}
	public void setCTime(Date time) {
		CTime = time;
	}


	/**
	 * 从session里面获取已经缓存的sizesql对应的查询数量：
	 * ①session里面是否已经有已经缓存的的结果了，而且未超时
	 * ②否则重新执行 sizesql，并缓存结果到session
	 * 
	 * @param request
	 * @param querycode
	 * @param sizesql
	 */
	public static long getSize(HttpServletRequest request,String querycode,String sizesql){
		HttpSession session = request.getSession();
		String queryUuid=request.getParameter("queryUuid");
		queryUuid=queryUuid+"_QueryCatch";
		Object Obj = session.getAttribute(queryUuid);
		
		QueryCatch qc=null;
		boolean bcatch=false;
		if(Obj!=null){//检查已经缓存情况
			qc=(QueryCatch) Obj;
			// A cache hit needs all three tests to pass. Example: an entry 120 s old with the same
			// codes is reused, while one 200 s old, or one built for different sizesql, triggers a
			// fresh count.
			if(System.currentTimeMillis()-qc.getCTime().getTime()<ValidSpan&&
					querycode.equals(qc.getQuerycode())&&
					sizesql.equals(qc.getSizesql())){
				bcatch=true;
			}
		}
		
		if(!bcatch){//如果没有缓存
			long t1,t2;
			t1=System.currentTimeMillis();
			BaseBO bbo=BaseBO.getInstance();
			long size = bbo.getSize(sizesql);
			t2=System.currentTimeMillis();
			
			qc=new QueryCatch();
			qc.setQuerycode(querycode);
			qc.setSize(size);
			qc.setSizesql(sizesql);
			qc.setCTime(new Date());
			// The new entry replaces any stale one under the same key, and its CTime restarts the
			// three-minute window.
			session.setAttribute(queryUuid, qc);
		}
		return qc.getSize();
	}
	public static void clear(HttpServletRequest request){
		HttpSession session = request.getSession();
		String queryUuid=request.getParameter("queryUuid");
		queryUuid=queryUuid+"_QueryCatch";
		// Per the Servlet API, setting a null value acts like removing the attribute, so the next
		// getSize call recounts.
		session.setAttribute(queryUuid, null);
	}
	
	
	
	
	
	private String sizesql="";
	private String querycode="";
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getSizesql() {
		return sizesql;
	}
	public void setSizesql(String sizesql) {
		this.sizesql = sizesql;
	}
	public String getQuerycode() {
		return querycode;
	}
	public void setQuerycode(String querycode) {
		this.querycode = querycode;
	}

}
