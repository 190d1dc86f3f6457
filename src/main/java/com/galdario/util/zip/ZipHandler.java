/*
 * Writes every non-HTML file under the directory given to the constructor into data2006.zip, which
 * is created relative to the working directory. zip() opens the stream, hands the root directory
 * to the recursive zip(File), and then closes the stream.
 */
package com.galdario.util.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipHandler {
	public ZipHandler(String mZipDir) {
		this.mZipDir = mZipDir;
	}
	File zipfile = null;
	private String mZipDir;
	private ZipOutputStream zipOut = null;
	public void zip() {
		
		zipfile = new File("data2006.zip");
		FileOutputStream outFile = null;
		try {
			outFile = new FileOutputStream(zipfile);
		} catch (FileNotFoundException ex2) {
			ex2.printStackTrace();
		}
		zipOut = new ZipOutputStream(outFile);
		File d = new File(mZipDir);
		zip(d);
		try {
			zipOut.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	public void zip(File d) {
		
		File []list=d.listFiles();
		 
		
		
		 
		//Zip the files
		for(int i=0;i<list.length;i++) {
			if(list[i].isDirectory()) {
				zip(list[i]);
				 
				
			}
			else {
				String filename = list[i].getName();
			
				if(!filename.toLowerCase().endsWith(".html")) {
					 
					// The entry name is the absolute path after the last backslash in mZipDir, so
					// the root folder's name is kept: mZipDir "D:\a\2006" gives index 4+1=5, and
					// "D:\a\2006\x.txt" becomes "2006\x.txt".
					ZipEntry entry = new ZipEntry(list[i].getAbsolutePath().substring(mZipDir.lastIndexOf("\\")+1));
					 try {
						 zipOut.putNextEntry(entry);
						 
						 FileInputStream in = new FileInputStream(list[i]); 
				          int nNumber;
				          byte[] buffer = new byte[512];
					while((nNumber = in.read(buffer)) != -1) {
					   zipOut.write(buffer, 0, nNumber);
					}
				// If read or write throws, the exception skips this close call and is printed by
				// the catch below.
				in.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}  
				
			}
		}
	}
	public static void main(String[] args) throws Exception {
		ZipHandler zi = 
			new ZipHandler("D:\\mywork\\RSS\\rssnewsgroup\\newsdrag\\2006"); 
		long start = System.currentTimeMillis();
		zi.zip();
		long end = System.currentTimeMillis();
		System.out.println("Used " + (end-start)/1000+"S");		
	}	
}
