/*
 * Holds one process-wide list of log entries that are waiting to be written to the database;
 * producers append through add and LoggerThread drains the list.
 */
package com.galdario.log;

import java.util.ArrayList;

public class LoggerInstance {
			private ArrayList  historyDataforDB = new ArrayList();  //保存还未写入库的历史数据
			private static LoggerInstance instance = null;
			public static LoggerInstance getInstance(){
				if(instance == null){
					instance = new LoggerInstance();
				}
				return instance;
			}
			/**
			 * @return Returns the historyDataforDB.
			 */
			public ArrayList getHistoryDataforDB() {
				return historyDataforDB;
			}
			/**
			 * @param historyDataforDB The historyDataforDB to set.
			 */
			public void setHistoryDataforDB(ArrayList historyDataforDB) {
				this.historyDataforDB = historyDataforDB;
			}
			/**
			 * Synchronized on this instance, which is the same monitor LoggerThread locks while
			 * reading and removing, so appends and removals do not interleave.
			 */
			public synchronized void add(Object value){
				try{
					historyDataforDB.add(value);
				}catch(Exception e){
				}
			}
}
