/*
 * Abstract serializable base for data objects. It holds a lazily created table of text values
 * keyed by name, flag-and-column pairs for large character and binary fields, a file type code
 * that starts at 201, and name and content-type fields.
 */
package com.galdario.dbutil;

import java.io.Serializable;
import java.util.Hashtable;

public abstract class DTOBase implements Serializable {

	/**公用的一些参数*/


	/*
	 * text类型保存在hashtable中
	 * */
	private Hashtable lob = null;
	
	/*
	 * 是否是大数据类型数据
	 * */
	boolean dto_bclob = false;
	/*
	 * postgresql&orale中大数据类型字段
	 * */
	String dto_clob = null;
	
	/**
	 * Binary counterpart of dto_bclob and dto_clob; like them these are package-private, so
	 * classes in com.galdario.dbutil can reach them without the accessors.
	 */
	boolean dto_bblob = false;
	String dto_blob = null;
	
	int dto_filetype = 201;
	
	public String getDto_clob() {
		return dto_clob;
	}

	public boolean isDto_bblob() {
		return dto_bblob;
	}
	
	public Hashtable getLob() {
		return lob;
	}

	public boolean isDto_bclob() {
		return dto_bclob;
	}

	public void setDto_blob(String dto_blob) {
		this.dto_blob = dto_blob;
	}

	public void setDto_clob(String dto_clob) {
		this.dto_clob = dto_clob;
	}

	public void setDto_bblob(boolean dto_bblob) {
		this.dto_bblob = dto_bblob;
	}

	public void setLob(Hashtable lob) {
		this.lob = lob;
	}

	public void setDto_bclob(boolean dto_bclob) {
		this.dto_bclob = dto_bclob;
	}

	public void setDto_filetype(int dto_filetype) {
		this.dto_filetype = dto_filetype;
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * setContentTye and setContentType write separate fields; neither updates the other.
	 */
	public void setContentTye(String contentTye) {
		this.contentTye = contentTye;
	}

	public String getDto_blob() {
		return dto_blob;
	}
	
	public int getDto_filetype() { 
		return dto_filetype;
	}
	
	public String getContentType() {
		return contentType;
	}

	public String getName() {
		return name;
	}

	public String getContentTye() {
		return contentTye;
	}
	/*
	 * form 中的文件会产生相应变量如下
	 * 分别保存文件MIME,文件名称
	 * */
	
	private String name;
	private String contentTye;
	private String contentType;
	
	 /**
	  * The table is created on first put; Hashtable rejects a null key or value with
	  * NullPointerException.
	  */
	 public void putLob(String key, String value) {
		if(lob==null){
			lob = new Hashtable();
		}
		lob.put(key, value);
	}
	/**
	 * Returns null both when nothing has been stored yet and when the key is absent; once the
	 * table exists, a null key throws NullPointerException from Hashtable.get.
	 */
	public String gutLob(String key) {
		
		if(lob==null) return null;
		
		if(lob.get(key)==null) return null;
		
		return (String)lob.get(key);
	}
}
