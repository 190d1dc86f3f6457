/*
 * Picks one shared processor for the configured database, checking Oracle first, then MySQL. The
 * same instance serves as both Importer and Exporter.
 */
package com.galdario.impexp.processor;

import com.altedor.software.tool.JGlobals;

public class ProcessorFactory {

	private static OracleDataProcessor oracleProcessor=new OracleDataProcessor();
	private static MysqlDataProcessor mysqlProcessor=new MysqlDataProcessor();
	
	public static Importer getImporter(){
		if(JGlobals.isOracle()){
			return oracleProcessor;
		}else if(JGlobals.isMysql()){
			return mysqlProcessor;
		}else{
			// Neither database is configured, so callers receive null.
			return null;
		}
	}
	
	public static Exporter getExporter(){
		if(JGlobals.isOracle()){
			return oracleProcessor;
		}else if(JGlobals.isMysql()){
			return mysqlProcessor;
		}else{
			return null;
		}
	}
}
