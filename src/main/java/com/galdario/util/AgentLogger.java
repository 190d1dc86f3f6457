package com.galdario.util;

import org.apache.log4j.Logger;

public class AgentLogger{
	/**
     * The apache log4j Logger instance
     */
		private static Logger logger;
    public static void debug(Object obj)
    {
        // All methods share one logger field. Its name comes from whichever method runs first:
        // "PSFRAME" from debug, "com.galdario" from the others.
        if(logger==null){
        	logger = Logger.getLogger("PSFRAME");
        }
        logger.debug(obj);
    }
    public static void error(Object obj){
    	if(logger==null){
    		logger = Logger.getLogger("com.galdario");
    	}
    	logger.error(obj);
    }
    public static void warn(Object obj){
    	if(logger==null){
    		logger = Logger.getLogger("com.galdario");
    	}
    	logger.warn(obj);
    }
    public static void fatal(Object obj){
    	if(logger==null){
    		logger = Logger.getLogger("com.galdario");
    	}
    	logger.fatal(obj);
    }
    public static void info(Object obj){
    	if(logger==null){
    		logger = Logger.getLogger("com.galdario");
    	}
    	logger.info(obj);
    }
}
