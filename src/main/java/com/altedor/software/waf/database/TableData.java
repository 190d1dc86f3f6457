/*
 * A table structure together with its data rows, kept in insertion order in a list that callers
 * may read or replace directly.
 */
package com.altedor.software.waf.database;

import java.util.ArrayList;
import java.util.Iterator;

public class TableData extends TableStructure {
	private ArrayList rows = new ArrayList();
	
	public TableData() {
	}
	public TableData(String tableID) {
		this();
		setTableID(tableID);
	}
	
	public void addRow(DBRow row){
		this.rows.add(row);
	}
	
	 public Iterator iterator()
     {
		 // Shrinks the list's capacity to its size before each iteration. The returned iterator is
		 // the list's own, so adding rows while iterating makes it throw
		 // ConcurrentModificationException.
		 rows.trimToSize();
         return rows.iterator();
     }
	 
	 public Object remove(int index){
		 return rows.remove(index);
	 }
	 
	 public int size(){
		 return rows.size();
	 }
	 
	public ArrayList getRows() {
		// Returns the live list, not a copy, so changes made through it show up in size and
		// iterator.
		return rows;
	}
	public void setRows(ArrayList rows) {
		this.rows = rows;
	}
	public void clear(){
		this.rows.clear();
	}
	
	public boolean isEmpty(){
		return rows.isEmpty();
	}
	
	public Object[] toArray(){
		return rows.toArray();
	}
	public void trimToSize(){
		rows.trimToSize();
	}

}
