package com.gartanor.hrims.j52.proofread.ex.setup;

import java.util.Random;

/**
 * 表间关系设置工具类
 *
 */
public class LogicRelationSetUtil {
	/**
	 * 生成关系ID
	 */
	public static synchronized String getFormulaID()
	{
		// The ID is the millisecond time followed by a signed int, which may carry a minus sign,
		// e.g. "1700000000000-12345".
		long systemTime=System.currentTimeMillis();
		// The generator is seeded independently of the timestamp, so two calls in the same
		// millisecond get different random parts.
		Random ran=new Random();
		return new StringBuilder().append(systemTime).append(ran.nextInt()).toString();
	}
}
