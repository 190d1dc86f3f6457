/*
 * Records user operations into the shared LoggerInstance queue: the two info methods fill a Logger
 * from the request's UserSession and enqueue it, while error enqueues an entry attributed to
 * SYSTEM without looking up any session.
 */
package com.galdario.log;

import com.galdario.passport.UserSession;

import javax.servlet.http.HttpServletRequest;

public class BzLogger {
	
	public static void info(HttpServletRequest request, String FUC, String STH) {
		UserSession user = UserSession.getUserSession(request);
		// Without a session nothing is queued, so the call is silently dropped.
		if (user != null) {
			String ucode = user.getUcode();
			String uname = user.getUname();
			String address = user.getAddress();
			String unitid = user.getRootunitid();
			Logger log = new Logger();
			log.setIp(address);
			log.setFuc(FUC);
			log.setSth(STH);
			log.setUcode(ucode);
			log.setUname(uname);
			log.setUnitid(unitid);
			LoggerInstance.getInstance().add(log);
		}
	}

	public static void error(String FUC, String STH) {
		Logger log = new Logger();
		log.setAddress("localhost");
		log.setFuc(FUC);
		log.setSth(STH);
		log.setUcode("SYSTEM");
		log.setUname("SYSTEM");
		LoggerInstance.getInstance().add(log);
	}
	/**
	 * Unlike the three-argument form, this one leaves the function and detail text as the caller
	 * set them and overwrites only the user, unit and IP fields.
	 */
	public static void info(HttpServletRequest request,Logger log) {
		UserSession user = UserSession.getUserSession(request);
		if(user != null) {
			String uCode = user.getUcode();
			String uName = user.getUname();
			String unitid = user.getRootunitid();
			String ip =user.getAddress();
			log.setIp(ip);
			log.setUcode(uCode);
			log.setUname(uName);
			log.setUnitid(unitid);
			LoggerInstance.getInstance().add(log);
		}
	}
}
