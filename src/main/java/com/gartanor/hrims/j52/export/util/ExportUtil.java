/*
 * Packages export output on disk. getBytes loads a whole file into memory. writeDescriptionFile
 * and writeDepict rewrite a file so that it holds two Java-serialized byte arrays: a header, then
 * the file's former contents. zipFiles writes a list of in-memory byte arrays as named zip
 * entries. Readers of a rewritten file must call readObject twice, reading the header first.
 */
package com.gartanor.hrims.j52.export.util;

import com.gartanor.hrims.j52.export.ExportDepict;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExportUtil {
	
	public String getDescriptionFileName(){
		return "description.xml";
	}
 
	/**
	 * Both files are read fully before outFile is deleted and recreated, because outFile's old
	 * bytes become the second object; the description file's bytes are written first.
	 */
	public void writeDescriptionFile(File file,File outFile)throws Exception{	
		OutputStream os = null;
		BufferedOutputStream bos = null;
		ObjectOutputStream oos = null;
		try {
			byte[] datas = getBytes(outFile);
			byte[] desDatas = getBytes(file);		 
			outFile.delete();
			os = new FileOutputStream(outFile);
			bos = new BufferedOutputStream(os);
			oos = new ObjectOutputStream(bos);
			oos.writeObject(desDatas);
			oos.writeObject(datas);
			oos.close();
			bos.close();
			os.close();
		} catch (Exception ex) {
			throw new Exception(ex);
		}finally {
			if(oos != null) {
				oos.close();
			}
			if(bos != null) {
				bos.close();
			}
			if(os != null) {
				os.close();
			}
		}
	}
	
	/**
	 * Serializes obj with Java serialization, so obj must be Serializable; failures are rethrown
	 * wrapped in a plain Exception.
	 */
	public byte[] convertObjectToByte(Object obj)throws Exception{
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		try{
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
		    return bos.toByteArray();
		}catch(Exception ex){
			throw new Exception(ex);	
		}finally {
			if(oos != null) {
				oos.close();
			}
			if(bos != null) {
				bos.close();
			}
		}
	}
	
	/**
	 * Returns the package name of the runtime class, which is com.gartanor.hrims.j52.export.util
	 * unless a subclass in another package is used.
	 */
	public String get123() {
		return this.getClass().getPackage().getName();
	}
	
	/**
	 * Uses the same layout as writeDescriptionFile, but the header is the serialized depict; the
	 * FileOutputStream truncates the file only after its contents have been read into memory.
	 */
	public void writeDepict(File file,ExportDepict depict)throws Exception{		
		OutputStream os = null;
		BufferedOutputStream bos = null;
		ObjectOutputStream oos = null;

		try {
			byte[] bytes = getBytes(file);
			 
			byte[] depictBytes = convertObjectToByte(depict);
			os = new FileOutputStream(file);
			bos = new BufferedOutputStream(os);
			oos = new ObjectOutputStream(bos);
			oos.writeObject(depictBytes);
			oos.writeObject(bytes);
			oos.close();
			bos.close();
			os.close();
		}catch(Exception e) {
			throw new Exception("写导出文件描述失败!",e);
		}finally {
			if(oos != null) {
				oos.close();
			}
			if(bos != null) {
				bos.close();
			}
			if(os != null) {
				os.close();
			}
		}
		 
		 
	}
	
	
	/**
	 * Pairs the i-th byte array of dataList with names[i], so names needs at least as many entries
	 * as the list. Data is copied in 1024-byte chunks, and ZipOutputStream rejects a repeated
	 * entry name with a ZipException, which is rethrown wrapped.
	 */
	public void zipFiles(String[] names ,List dataList, String outFile)throws Exception{		
		 
		ZipOutputStream zos = null;
		try{
			FileOutputStream fos = new FileOutputStream(outFile);
	 
	        CheckedOutputStream cosm = new CheckedOutputStream(fos, new Adler32());
	        zos = new ZipOutputStream(cosm);
 
	        
	        Iterator dataIt = dataList.iterator();
	        int i=0;
	        while(dataIt.hasNext()){
	        	byte[] bytes = (byte[])dataIt.next();
	        	ByteArrayInputStream bas = new ByteArrayInputStream(bytes);
	        	zos.putNextEntry(new ZipEntry(names[i]));
	        	int buffer = 1024;
	        	byte[] BUFF = new byte[buffer];
	        	int length;
				while ((length = bas.read(BUFF)) != -1) {
					zos.write(BUFF, 0, length);
				}
	        	bas.close();
	        	i++;
	        }
 
			zos.close();	                    
	        fos.close();
		}catch(Exception ex){		 
			throw new Exception("文件压缩发生错误!",ex);		 			
		}finally {
			if(zos != null) {
				zos.close();
			}
		}
	}
	
	/**
	 * Sizes the array from file.length() once and fills it one byte per read() call; a length
	 * beyond Integer.MAX_VALUE makes parseInt throw, and that failure is rethrown wrapped.
	 */
	public byte[] getBytes(File file)throws Exception { 		 
	    InputStream is = null;
	    try{
	    	long fileSize = file.length();
			byte[] bytes = new byte[Integer.parseInt(new StringBuffer(String.valueOf(fileSize)).toString())]; 
			is = new FileInputStream(file);
			int data = 0;
			int i = 0;
			while((data=is.read()) != -1){
				bytes[i] = (byte)data;
				i++;
			}
			is.close();
			return bytes;
	    }catch(Exception ex){
	    	throw new Exception(ex);
	    }finally {
	    	if(is != null) {
	    		is.close();
	    	}
	    }
	}

	public static void main(String[] args) {
		ExportUtil u = new ExportUtil();
		try {
			byte[] bytes = u.getBytes(new File("F:\\jProject\\J52DataSendAndReceive\\J52DataSendAndReceive\\webroot\\export_data\\33333.zip"));
		
			System.err.println(bytes.length);
		}catch(Exception e) {
			
		}
	}

}
