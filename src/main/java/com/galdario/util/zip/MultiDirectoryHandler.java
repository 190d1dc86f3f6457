/*
 * Builds a zip archive with a random name inside the exptemp directory and returns that name.
 * Before zip() is called, the setters must supply abpath, contextname, exptemp, hD and htmls.
 * zip() first walks the directory named by each value of hD, adding every file except .html files
 * through the recursive zip(File). It then adds each htmls path as a single entry. Both methods
 * write to the zipOut stream that zip() opens and closes, so zip(File) works only while zip() is
 * running.
 */
package com.galdario.util.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MultiDirectoryHandler {
	public void setHtmls(String[] htmls) {
		this.htmls = htmls;
	}
	public void setHD(Hashtable hD) {
		this.hD = hD;
	}
	public void setContextname(String contextname) {
		this.contextname = contextname;
	}
	public void setAbpath(String abpath) {
		this.abpath = abpath;
	}
	 
		

	 File zipfile = null;
     private Hashtable hD=null;
     private   String []  htmls;
	 public String[] getHtmls() {
		return htmls;
	}
	public Hashtable getHD() {
		return hD;
	}
	private ZipOutputStream zipOut = null;

	
	
	public String getContextname() {
		return contextname;
	}
	
	public String getAbpath() {
		return abpath;
	}
	private    String abpath = null;
	private    String contextname = null;
	private String outZipFilename=null;
	 private String exptemp =null;
	
	
	 public String getExptemp() {
		return exptemp;
	}
	public void setExptemp(String exptemp) {
		this.exptemp = exptemp;
	}
	public  String zip() {
		 
		    
			// The UUID part gives each call its own file name, so archives made by earlier calls
			// are not overwritten.
			outZipFilename="tempfile"+UUID.randomUUID().toString()+".zip";
			 File d2=new File(exptemp);
			// The output directory is created on demand, including missing parent directories.
			if(!d2.exists()){
				d2.mkdirs();
			}
			zipfile = new File(exptemp+File.separator+outZipFilename);
			FileOutputStream outFile = null;
		try {
			outFile = new FileOutputStream(zipfile);
		} catch (FileNotFoundException ex2) {
			ex2.printStackTrace();
		}
		zipOut = new ZipOutputStream(outFile);
		    
		    // Only the values of the table are read and its keys are ignored; each value must be a
		    // String path that starts with "/" + contextname + "/".
		    Enumeration e=hD.elements();
			
		    
		    while(e.hasMoreElements()){
		    	String path=(String)e.nextElement();
		    	 
		    	 
				// Strips the "/contextname/" prefix and appends the rest to abpath, e.g.
				// contextname "app", path "/app/img/" and abpath "/srv/app/" give "/srv/app/img/".
				String dr=abpath+path.substring(("/"+contextname+"/").length());
				 
				File d = new File(dr);
				
				// A missing directory is skipped without any message.
				if(d.exists()){
			 
				zip(d);
					 
				}
		    }
		    
		    for(int i=0;i<htmls.length;i++){
		     
		    	
				String dr=abpath+htmls[i].substring(("/"+contextname+"/").length());
			
				// Names the entry by the context-relative path with no leading slash, e.g.
				// "/app/index.html" becomes "index.html"; the entry is only written if the file
				// exists.
				ZipEntry entry = new ZipEntry(htmls[i].substring(("/"+contextname+"/").length())); 
				
				File d = new File(dr);
				
				if(d.exists()){
				 
			
					try {
						 // An IOException here, including one from opening the file, is printed
						 // and the loop goes on to the next page.
						 zipOut.putNextEntry(entry);
						 FileInputStream in = new FileInputStream(dr); 
						  int nNumber;
						  byte[] buffer = new byte[512];
							while((nNumber = in.read(buffer)) != -1) {
							   zipOut.write(buffer, 0, nNumber);
							}
							in.close();
					} catch (IOException ex1) {
						ex1.printStackTrace();
					}
					
				 
				}
		   }
		    
		    
		    try {
				// Closing writes the zip central directory, so it must come after the last entry
				// has been added.
				zipOut.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		 
		    return outZipFilename;
	}
	
	/**
	 * Adds every file under d to the open zipOut stream, going into subdirectories first as it
	 * meets them.
	 */
	public  void zip(File d) {
		
		File []list=d.listFiles();
		 
		
		
		 
		//Zip the files
		for(int i=0;i<list.length;i++) {
			if(list[i].isDirectory()) {
				zip(list[i]);
				 
				
			}
			else {
				String filename = list[i].getName();
			
				// HTML files are left out of the directory walk; pages reach the archive only
				// through the htmls array.
				if(!filename.toLowerCase().endsWith(".html")) {
					// Keeps the last character of abpath in the entry name: abpath "/srv/app/"
					// (length 9) and file "/srv/app/img/a.png" give substring(8) = "/img/a.png".
					ZipEntry entry = new ZipEntry(list[i].getAbsolutePath().substring(abpath.length()-1));
					 try {
						 zipOut.putNextEntry(entry);
						 
						 FileInputStream in = new FileInputStream(list[i]); 
				          int nNumber;
				          byte[] buffer = new byte[512];
					while((nNumber = in.read(buffer)) != -1) {
					   zipOut.write(buffer, 0, nNumber);
					}
				in.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}  
				
			}
		}
	}
	public static void main(String[] args) throws Exception {
		MultiDirectoryHandler zi = 
			new MultiDirectoryHandler(); 
		long start = System.currentTimeMillis();
		zi.zip();
		long end = System.currentTimeMillis();
		// Integer division reports elapsed whole seconds, so any run shorter than 1000 ms prints
		// 0.
		System.out.println("Used " + (end-start)/1000+"S");		
	}	
}
