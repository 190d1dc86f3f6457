/*
 * Packs a directory tree into a zip archive and unpacks one again, passing archives through
 * EncryptGen. Packing writes a plain archive to zipPath+"_temp", then EncryptGen.encryptFile turns
 * it into zipPath and the temp file is deleted; unpacking does the reverse, decrypting zipPath
 * into the temp file before reading it. The recursive zip helper names every entry relative to the
 * root directory and gives the root itself no entry. encryptZipByFiles adds two count checks, one
 * against fnum and one against getListFiles, before anything is encrypted.
 */
package com.galdario.impexp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.tools.ant.util.FileUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class ZipFileUtils {
	public static void encryptZip(String zipPath,String dir){
		String tempZipPath = zipPath+"_temp";
		FileOutputStream fos = null;
		ZipOutputStream zipout = null;
		try {
			long cur = System.currentTimeMillis();
			fos = new FileOutputStream(tempZipPath);
			zipout = new ZipOutputStream(fos);
			File file = new File(dir);
			zip(zipout, file, "");
			System.out.println("压缩时间为："+(System.currentTimeMillis() - cur));
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}finally{
			try{
				if (zipout != null)
					zipout.close(); 
				if (fos != null)
					fos.close(); 
			}catch(Exception e){
				e.printStackTrace();

			}
			
		}
		// Runs only after zipping succeeded, so a partial or empty temp archive is never encrypted
		// into zipPath.
		try{
			EncryptGen.encryptFile(tempZipPath, zipPath);
			// The temp file is deleted only if encryptFile returned normally; failures here are
			// only printed, so the caller gets no exception from this step.
			FileUtils.delete(new File(tempZipPath));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public static void encryptZipByFiles(String zipPath,String dir,int fnum){
		String tempZipPath = zipPath+"_temp";
		FileOutputStream fos = null;
		ZipOutputStream zipout = null;
		int dirNum = 0;
		try {
			long cur = System.currentTimeMillis();
			fos = new FileOutputStream(tempZipPath);
			zipout = new ZipOutputStream(fos);
			File file = new File(dir);
			// The count includes the root directory itself plus every nested file and folder,
			// while the archive gives the root no entry. For example, root holding a.txt and
			// sub/b.txt lists 4 items and yields 3 entries: a.txt, sub/, sub/b.txt.
			dirNum = getListFiles(file).size();
			zipByFiles(zipout, file, "",fnum);
			System.out.println("压缩时间为："+(System.currentTimeMillis() - cur));
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}finally{
			try{
				if (zipout != null)
					zipout.close(); 
				if (fos != null)
					fos.close(); 
			}catch(Exception e){
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
		ZipFile zp = null;
		try{
			zp = new ZipFile(tempZipPath);
			// 条目数应为文件总数减去根目录
			if(zp.size() != dirNum - 1){
				zp.close();
				// Aborting here skips encryption, so zipPath is not produced and the temp archive
				// is left on disk.
				throw new RuntimeException();
			}
			EncryptGen.encryptFile(tempZipPath, zipPath);
			FileUtils.delete(new File(tempZipPath));
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			if(zp!=null){
				try {
					zp.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
	/**
	 * Writes an unencrypted archive straight to zipPath, without the temp-file and EncryptGen
	 * step. Entry names are encoded as GBK, the archive comment is the path, and deflate runs at
	 * the highest level; the other packers keep the library defaults.
	 */
	public static void zip(String zipPath,String dir){
		FileOutputStream fos = null;
		ZipOutputStream zipout = null;
		try {
			fos = new FileOutputStream(zipPath);
			CheckedOutputStream csum = new CheckedOutputStream(fos, new CRC32());
			zipout = new ZipOutputStream(csum);
			zipout.setEncoding("GBK");
			zipout.setComment(zipPath);
			zipout.setMethod(ZipOutputStream.DEFLATED);
			zipout.setLevel(9);
			File file = new File(dir);
			zip(zipout, file, "");
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}finally{
			try{
				if (zipout != null)
					zipout.close(); 
				if (fos != null)
					fos.close(); 
			}catch(Exception e){
				e.printStackTrace();

			}
			
		}
	}
	/**
	 * An empty base marks the root call; base then becomes the root's absolute path, and each
	 * entry name is the absolute path with base and one separator character cut off. For a root
	 * /data/exp, /data/exp/a/b.txt becomes "a/b.txt". A directory entry is written before its
	 * children, so unpacking sees a folder before the files in it.
	 */
	private static void zip(ZipOutputStream out, File file, String base)  
	        throws IOException {  
		// 如果路径为目录（文件夹）  
        if (file.isDirectory()) {  
            // 取出文件夹中的文件（或子文件夹）  
            File[] fileArr = file.listFiles();  
            if (base.equals("")) {
            	base = file.getAbsolutePath();
        	}else{// 以相对于根目录的路径创建目录条目
    			String apath = file.getAbsolutePath(); 
    			String entryname = apath.substring(base.length()+1);
				entryname += "/";
    			ZipEntry entry = new ZipEntry(entryname);
    				out.putNextEntry(entry);
        	}
            for (File f : fileArr) {  
            	// 递归压缩  
                zip(out, f, base);  
            }  
        }else if(file.isFile()){  
        	String apath = file.getAbsolutePath(); 
			String entryname = apath.substring(base.length()+1);
			ZipEntry entry = new ZipEntry(entryname);
			out.putNextEntry(entry);
			FileInputStream in =new FileInputStream(file);
			byte[] buffer = new byte[10240];  
            int count = 0;
            while((count=in.read(buffer)) != -1){
            	out.write(buffer,0,count);
            }
            in.close();
        }  
    }  
	private static void zipByFiles(ZipOutputStream out, File file, String base,int fnum)  
	        throws Exception {  
		// 如果路径为目录（文件夹）  
        if (file.isDirectory()) {  
            // 取出文件夹中的文件（或子文件夹）  
            File[] fileArr = file.listFiles();  
            // Only the top directory's direct children are checked against fnum, because the
            // children are recursed through zip, not zipByFiles; a root that is a plain file skips
            // the check.
            if(fileArr.length != fnum){
            	throw new RuntimeException();
            }
            if (base.equals("")) {
            	base = file.getAbsolutePath();
        	}else{// 以相对于根目录的路径创建目录条目
    			String apath = file.getAbsolutePath(); 
    			String entryname = apath.substring(base.length()+1);
				entryname += "/";
    			ZipEntry entry = new ZipEntry(entryname);
    				out.putNextEntry(entry);
        	}
            for (File f : fileArr) {  
            	// 递归压缩  
                zip(out, f, base);  
            }  
        }else if(file.isFile()){  
        	String apath = file.getAbsolutePath(); 
			String entryname = apath.substring(base.length()+1);
			ZipEntry entry = new ZipEntry(entryname);
			out.putNextEntry(entry);
			FileInputStream in =new FileInputStream(file);
			byte[] buffer = new byte[10240];  
            int count = 0;
            while((count=in.read(buffer)) != -1){
            	out.write(buffer,0,count);
            }
            in.close();
        }  
    }  
	public static void decryptUnzip(String zipPath,String outdir){
		String tempZipPath = zipPath+"_temp";
		FileInputStream fis = null;
		ZipInputStream zipin = null;
		try {
			// The archive is read from the temp file, which holds the decrypted bytes, or a plain
			// copy when encryption is off.
			EncryptGen.decryptFile(zipPath, tempZipPath);
			java.util.zip.ZipEntry entry = null;
			long cur = System.currentTimeMillis();
			fis = new FileInputStream(tempZipPath);
			zipin = new ZipInputStream(fis);
			// 解压目标目录的规范路径，用于拒绝越出该目录的条目
			String outdirPath = new File(outdir).getCanonicalPath() + File.separator;
			while ((entry = zipin.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					String name = entry.getName();
					File file = new File(outdir + File.separator + name);
					// Entries resolving outside outdir are skipped silently rather than failing
					// the extraction.
					if (!file.getCanonicalPath().startsWith(outdirPath)) {
						continue;
					}
					// Parent directories are not created here, so a file entry must follow the
					// entry of its folder, as the zip helper writes them.
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int count;
					// ZipInputStream.read returns -1 at the end of the current entry, so this loop
					// copies exactly one entry.
					while ((count = zipin.read(buffer)) != -1) {
						fos.write(buffer, 0, count);
					}
					fos.flush();
					fos.close();
				} else {
					String name = entry.getName();
					name = name.substring(0, name.length() - 1);	// 去掉尾部斜杠
					File dir = new File(outdir + File.separator + name);
					// The directory's canonical path has no trailing separator, so one is added
					// before comparing with outdirPath.
					if (!(dir.getCanonicalPath() + File.separator).startsWith(outdirPath)) {
						continue;
					}
					dir.mkdir();
				}
			}
			System.out.println("解压时间为："+(System.currentTimeMillis() - cur));
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}finally{
			try{
				if(zipin!=null)
					zipin.close();
				if(fis!=null){
					fis.close();
					// The temp file is deleted only when it was opened; if decryption threw first,
					// no deletion is attempted.
					FileUtils.delete(new File(tempZipPath));
				}
			}catch(Exception e){
				e.printStackTrace();

			}
		}
	}
	
	/**
	 * Accepts a File or any object whose toString is a path. It returns a depth-first list that
	 * starts with the argument itself, then each child followed by that child's descendants; a
	 * path that is neither file nor directory gives an empty list.
	 */
	public static ArrayList<File> getListFiles(Object obj) 
	{    
        File directory = null;    
        if (obj instanceof File) 
        {    
            directory = (File) obj;    
        } else 
        {    
            directory = new File(obj.toString());    
        }    
  
        ArrayList<File> files = new ArrayList<File>();    
        if (directory.isFile()) 
        {    
            files.add(directory);    
            return files;    
        } else if (directory.isDirectory()) 
        {    
            files.add(directory);    
            File[] fileArr = directory.listFiles();    
            for (int i = 0; i < fileArr.length; i++) 
            {    
                File fileOne = fileArr[i];    
                files.addAll(getListFiles(fileOne));    
            }    
        }    
        return files;  
	}      
}
