package com.altedor.software.waf.database.searcher;

import com.altedor.software.waf.authentication.Authorization;
import com.altedor.software.waf.database.query.Query;

/**
 * 查询适配器接口，表示通过不同的参数创建具体的查询字符串等查询相关设置操作。
 */
public interface Searcher {
	/**
	 * 设置授权
	 */
	public abstract void setAuthorization(Authorization auth) ;
	
	/**
	 * 创建一个查询对象，该对象应该包含所有的查询字段，并且授权对象中的查询限制条件和基础表结构也是有用的。
	 */
	public abstract Query parseQuery() ;
	
}
