/*
 * Runs once when the web application context starts. It prints a banner and the deployment's real
 * base path to standard output, then creates a com.galdario.log.Logger. If that succeeds, it
 * records an upgrade-success entry with the current time through BzLogger. Any exception is
 * instead logged to log4j and recorded as an upgrade failure. Shutdown does nothing.
 */
package com.galdario.listener.action;

import com.galdario.log.BzLogger;

import java.util.Date;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

public class UpgradeListener implements ServletContextListener {
	private static Logger logger = Logger.getLogger(UpgradeListener.class);

	public void contextDestroyed(ServletContextEvent sc) {
	}

	public void contextInitialized(ServletContextEvent sc) {
		logger.info("监听器任务启动");
		System.out.println("----------------     *******************     ----------------");
		System.out.println("----------------     Human Resource . Acmesoft     ----------------");
		System.out.println("----------------     *******************     ----------------");
		String basePath = sc.getServletContext().getRealPath("/");
		System.out.println("----------------     WORKPATH:__" + basePath);
		try {
			@SuppressWarnings("unused")
			com.galdario.log.Logger logger = new com.galdario.log.Logger();
			BzLogger.error("UPGRADE", "版本升级成功：" + (new Date()).toString());
		} catch (Exception e) {
			logger.error("导入升级包失败：" + e);
			BzLogger.error("UPGRADE", "版本升级失败：" +e.getMessage());
		}
	}
}
