/*
 * Struts plug-in that prepares shared state at startup. init records the web application's real
 * root path in the static cec_systemPath and loads the DictionaryInstanse and DictionaryJSON
 * singletons, logging how long each took. It then starts a LoggerThread and a DicLoadThread.
 * destroy closes the naming context if one is held. The config path and context factory are
 * static, so a setter called on any instance changes them for all.
 */
package com.galdario.dbutil;

import com.galdario.dictionary.DicLoadThread;
import com.galdario.dictionary.model.DictionaryJSON;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.log.LoggerThread;

import java.net.URL;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.servlet.ServletException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;

public class InitHibernateDataStore implements PlugIn{
	
	/**
	 * Struts calls setConfigFilePath for a matching set-property in the plug-in configuration,
	 * which writes this static field.
	 */
	public static String _configFilePath = ""; //init property
	
	static String contextFactory = "com.sun.jndi.rmi.registry.RegistryContextFactory";
	
	private Context ctx = null;
	
	public static String cec_systemPath = "";
	
	Log lg = LogFactory.getLog(InitHibernateDataStore.class);
	
	public void setContextFactory(String contextFactory){
		InitHibernateDataStore.contextFactory = contextFactory;
	}
	
	public String getContextFactory (){
		return contextFactory;
	}

	public void setConfigFilePath(String filePath){
		InitHibernateDataStore._configFilePath = filePath;
	}
	
	public String getConfigFilePath(){
		return _configFilePath;
	}
	
	/**
	 * Nulling ctx after close makes a second destroy call do nothing; a NamingException is only
	 * printed.
	 */
	public void destroy() {
		try {
			if(ctx != null)
			{
				ctx.close();
				ctx = null;
			}
		} catch (NamingException ex) {
			ex.printStackTrace();
		}
	  }

	 public void init(ActionServlet servlet, ModuleConfig config) throws ServletException {
	    
		 URL configFileURL = null;
		 //裝入需要的配置.
		 cec_systemPath = servlet.getServletContext().getRealPath("/");
		 try {
			 long start = System.currentTimeMillis();
			 lg.info("...............load DictionaryInstanse......");
			 	DictionaryInstanse.getInstance();
			long end = System.currentTimeMillis();
		 	// Integer division by 1000 logs whole seconds only: 1999 ms appears as 1S and anything
		 	// under a second as 0S.
		 	lg.info("load DictionaryInstanse used "+(end-start)/1000+"S");
			
			lg.info("load DictionaryInstanse completed successfully");
			
			  start = System.currentTimeMillis();
			DictionaryJSON.getInstance();
			 end = System.currentTimeMillis();
		 	lg.info("load load dic json used "+(end-start)/1000+"S");
			
			
		 	 start = System.currentTimeMillis();
		 	// Thread.start returns at once, so the logged time covers only starting the thread,
		 	// not its work.
		 	LoggerThread logThread = new LoggerThread();
	        logThread.start();
	        end = System.currentTimeMillis();
		 	lg.info("Log Thread Start "+(end-start)/1000+"S");
			 start = System.currentTimeMillis();
	        DicLoadThread dicloadThread = new DicLoadThread();
	        dicloadThread.start();
	        end = System.currentTimeMillis();
		 	lg.info("DicLoad Thread Start "+(end-start)/1000+"S");
		 }
		 catch (java.lang.Exception ex){
			 lg.info(ex.toString());
			 ex.printStackTrace();
		 }
	  }
	
	 
}
