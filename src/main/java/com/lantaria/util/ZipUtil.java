/*
 * Packs files into zip archives and unpacks them along two paths: the plain methods use
 * java.util.zip, and the "Code" methods use Apache Ant's org.apache.tools.zip classes, which take
 * a charset for entry names. On the Ant path, packing recurses through folders in the private
 * four-argument doZipByOpache and builds each entry name from a base prefix. Unpacking walks the
 * archive entries and resolves each name through entryFile, which throws when the canonical path
 * falls outside the target folder, and then copies the bytes into new files. The doZip, doZipCode,
 * unZip and unZipCode methods print any exception they catch and report the outcome as a boolean.
 */
package com.lantaria.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * Chunk size in bytes for the copy loops and buffered streams of doZip and unZip;
	 * unZipFileByOpache uses its own 1024-byte array instead.
	 */
	public static final int BUFFER = 2048;

	/**
	 * @param zipFileName压缩文件路径
	 * @param inputFileName需要压缩的文件夹路径
	 */
	public static boolean doZip(String zipFileName, String inputFileName) {
		boolean flag = false;
		try {
			BufferedInputStream origin = null;
			FileOutputStream dest = new FileOutputStream(zipFileName);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			byte data[] = new byte[BUFFER];
			File f = new File(inputFileName);
			// Only the direct children are packed, each under its bare name; if inputFileName is
			// not a directory, listFiles yields null, the loop throws, and the catch returns
			// false.
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				FileInputStream fi = new FileInputStream(files[i]);
				origin = new BufferedInputStream(fi, BUFFER);
				ZipEntry entry = new ZipEntry(files[i].getName());
				out.putNextEntry(entry);
				int count;
				// Each read returns up to BUFFER bytes and -1 at the end, and only count bytes are
				// written; a 5000-byte file is copied as 2048, 2048 and 904.
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}
			// Closing the ZipOutputStream writes the archive's central directory and flushes the
			// buffered stream, so flag is set only after that succeeds.
			out.close();
			flag = true;
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 文件压缩
	 * 
	 * @param zipFileName压缩文件路径
	 * @param inputFileName需要压缩的文件路径
	 * @param chartcode
	 *            zip文件的编码
	 */
	public static boolean doZipCode(String zipFileName, String inputFileName, String chartcode) {
		boolean flag = false;
		File inputFile = null;
		org.apache.tools.zip.ZipOutputStream out = null;
		try {
			out = new org.apache.tools.zip.ZipOutputStream(new FileOutputStream(zipFileName));
			// Entry names are stored in the given charset, for example "GBK" as main passes.
			out.setEncoding(chartcode);
			inputFile = new File(inputFileName);
			// Passes first as false with the input's own name as base, so a folder "docs" holding
			// a.txt yields the entry "docs" + separator + "a.txt", and a single file yields just
			// its name.
			doZipByOpache(out, inputFile, inputFile.getName(), false);
			flag = true;
		} catch (FileNotFoundException e) {
			// file not found
			e.printStackTrace();
			flag = false;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			// Closing runs whether or not packing failed, so any entries written so far are
			// finished into the archive.
			try {
				if (out != null) {
					out.close();
				}
				inputFile = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * @param zipFileName压缩文件路径
	 * @param files需要压缩的文件
	 */
	public static boolean doZip(String zipFileName, File[] files) {
		boolean flag = false;
		try {
			BufferedInputStream origin = null;
			FileOutputStream dest = new FileOutputStream(zipFileName);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			byte data[] = new byte[BUFFER];
			ZipEntry entry = null;
			FileInputStream fi = null;
			for (int i = 0; i < files.length; i++) {
				fi = new FileInputStream(files[i]);
				origin = new BufferedInputStream(fi, BUFFER);
				entry = new ZipEntry(files[i].getName());
				out.putNextEntry(entry);
				int count;
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}
			out.close();
			flag = true;
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 文件压缩
	 * 
	 * @param zipFileName压缩文件路径
	 * @param files需要压缩的文件
	 * @param chartcode
	 *            zip文件的编码
	 */
	public static boolean doZipCode(String zipFileName, File[] files, String chartcode) {
		boolean flag = false;
		org.apache.tools.zip.ZipOutputStream out = null;
		try {
			out = new org.apache.tools.zip.ZipOutputStream(new FileOutputStream(zipFileName));
			out.setEncoding(chartcode);
			for (int i = 0; i < files.length; i++) {
				// The three-argument overload passes first as false, so each top-level item
				// becomes the prefix for everything under it.
				doZipByOpache(out, files[i], files[i].getName());
			}
			flag = true;
		} catch (FileNotFoundException e) {
			// file not found
			e.printStackTrace();
			flag = false;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 文件压缩(只记录文件及文件夹的名,不记录路径)
	 * 
	 * @param out
	 *            zip输出流
	 * @param f
	 *            需要压缩的文件或文件夹
	 * @param base
	 *            在压缩包中的条目名
	 */
	public static void doZipByOpache(org.apache.tools.zip.ZipOutputStream out, File f, String base) throws Exception {
		doZipByOpache(out, f, base, false);
	}

	/**
	 * 文件压缩(只记录文件及文件夹的名,不记录路径),总是按顶层目录处理
	 * 
	 * @param out
	 *            zip输出流
	 * @param f
	 *            需要压缩的文件或文件夹
	 */
	public static void doZipByOpache(org.apache.tools.zip.ZipOutputStream out, File f, boolean first)throws Exception {
		// The first argument is ignored; a null base with first set to true lets the private
		// method choose the top-level name itself.
		doZipByOpache(out, f, null, true);
	}

	/**
	 * 文件压缩(只记录文件及文件夹的名,不记录路径)
	 * 
	 * @param out
	 *            zip输出流
	 * @param f
	 *            需要压缩的文件或文件夹
	 * @param base
	 *            在压缩包中的条目名
	 * @param first是否是顶层目录
	 */
	private static void doZipByOpache(org.apache.tools.zip.ZipOutputStream out,File f, String base, boolean first)
			throws Exception {
		// Top-level step: a folder first writes an entry named only File.separator and takes its
		// own name as base, while a file takes its own name as the entry name.
		if (first == true) {
			if (f.isDirectory()) {
				out.putNextEntry(new org.apache.tools.zip.ZipEntry(File.separator));
				base = base != null ? base + f.getName() : f.getName();
				// Cleared so the recursive calls below treat every child as a plain nested item.
				first = false;
			} else {
				base = f.getName();
			}
		}
		if (f.isDirectory()) {
			File[] fl = f.listFiles();
			// Folders add no entry of their own here, so an empty folder leaves nothing in the
			// archive; with base "docs" and separator "/", a child x becomes "docs/x", and a null
			// base gives "/x".
			base = base != null ? base + File.separator : File.separator;
			for (int i = 0; i < fl.length; i++) {
				doZipByOpache(out, fl[i], base + fl[i].getName(), first);
			}
		} else {
			out.putNextEntry(new org.apache.tools.zip.ZipEntry(base));
			FileInputStream in = new FileInputStream(f);
			int b;
			// Copies one byte per read and write call, without buffering.
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			in.close();
		}
	}

	/**
	 * 指定unZip文件路径<br/>
	 * 直接解压去当前路径
	 * 
	 * @param unZipfileName需要解压的文件
	 */
	public static boolean unZip(String unZipfileName) {
		String outPath = null;
		if (unZipfileName != null) {
			// The output folder is the archive path minus its last extension, for example
			// "data/a.zip" becomes "data/a"; a name with no dot makes substring(0, -1) throw, and
			// that is not caught here.
			outPath = unZipfileName.substring(0, unZipfileName.lastIndexOf("."));
		}
		return unZip(unZipfileName, outPath);
	}
	/**
	 * 指定unZip文件路径<br/>
	 * 直接解压去当前路径
	 * 
	 * @param unZipfileName需要解压的文件
	 * @param chartcode zip文件的编码
	 */
	public static boolean unZipCode(String unZipfileName,String chartcode) {
		String outPath = null;
		if (unZipfileName != null) {
			outPath = unZipfileName.substring(0, unZipfileName.lastIndexOf("."));
		}
		return unZipCode(unZipfileName, outPath,chartcode);
	}

	/**
	 * @param unZipfileName需要解压的文件
	 * @param outPath
	 *            指定unZip文件路径
	 */
	public static boolean unZip(String unZipfileName, String outPath) {
		boolean flag = false;
		ZipFile zipFile = null;
		try {
			String ename = null; // 文件名
			zipFile = new ZipFile(unZipfileName);
			// This ZipFile decodes entry names with the JDK default of UTF-8; unZipCode covers
			// other charsets.
			Enumeration<ZipEntry> emu = (Enumeration<ZipEntry>) zipFile.entries();
			while (emu.hasMoreElements()) {
				ZipEntry entry = emu.nextElement();
				ename = entry.getName();
				if (entry.isDirectory()) {
					// Directory entries only create the folder; the entry path is still checked by
					// entryFile.
					entryFile(outPath, ename).mkdirs();
					continue;
				}
				File file = entryFile(outPath, ename);
				BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
				File parent = file.getParentFile();
				// Parent folders are created here because a file entry can appear before its
				// folder entry, or without one.
				if (parent != null && !(parent.exists())) {
					parent.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);
				int count;
				byte data[] = new byte[BUFFER];
				while ((count = bis.read(data, 0, BUFFER)) != -1) {
					bos.write(data, 0, count);
				}
				bos.flush();
				bos.close();
				bis.close();
			}
			flag = true;
		} catch (IOException e) {
			e.printStackTrace();
			flag = false;
		} finally {
			try {
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * unZipCode
	 * 
	 * @param unZipfileName需要解压的文件
	 * @param outPath
	 *            指定unZip文件路径
	 * @param chartcode zip文件编码
	 */
	@SuppressWarnings("unchecked")
	public static boolean unZipCode(String unZipfileName, String outPath,String chartcode) {
		boolean flag = false;
		org.apache.tools.zip.ZipFile zipFile = null;
		try {
			// Opens the archive with entry names decoded in chartcode, so names packed as GBK must
			// be read back as GBK.
			zipFile = new org.apache.tools.zip.ZipFile(unZipfileName, chartcode);
			unZipFileByOpache(zipFile, outPath);
			flag = true;
		} catch (IOException e) {
			e.printStackTrace();
			flag = false;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			try {
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			zipFile = null;
		}
		return flag;
	}
	
	private static void unZipFileByOpache(org.apache.tools.zip.ZipFile zip,String targetDirectory) throws Exception,IOException {
		Enumeration e = zip.getEntries();
		org.apache.tools.zip.ZipEntry zipEntry = null;
		while (e.hasMoreElements()) {
			zipEntry = (org.apache.tools.zip.ZipEntry) e.nextElement();
			// Directory entries are skipped; folders exist only as parents of files, so empty
			// folders are not recreated.
			if (!zipEntry.isDirectory()) {
				File file = entryFile(targetDirectory, zipEntry.getName());
				InputStream fis = zip.getInputStream(zipEntry);
				File parentFile = file.getParentFile();
				parentFile.mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				byte[] b = new byte[1024];
				int len;
				while ((len = fis.read(b, 0, b.length)) != -1) {					
					fos.write(b, 0, len);
				}
				fos.close();
				fis.close();
				file=null;
			}
		}
	}
	
	/**
	 * Joins target and entry name, then compares canonical paths (".." and links resolved); with
	 * target "out", the name "../x.txt" resolves beside "out", fails the prefix test, and throws
	 * IOException.
	 */
	private static File entryFile(String targetDirectory, String name) throws IOException {
		String prefix = targetDirectory + File.separator;
		File file = new File(prefix + name);
		String basePath = new File(prefix).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The trailing separator stops a sibling folder such as "out2" from passing as a child of
		// "out"; a name resolving to the target itself is allowed by the equals test.
		String baseDir = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!filePath.equals(basePath) && !filePath.startsWith(baseDir)) {
			throw new IOException("Zip entry is outside of the target directory: " + name);
		}
		return file;
	}

	/**
	 * Sample run that packs the children of a fixed folder with GBK entry names, and only when
	 * that folder exists as a directory.
	 */
	public static void main(String arg[]) {
		File fileml = new File("C:\\Documents and Settings\\Administrator\\桌面\\示例客户试点\\");
		System.out.println(fileml);
		if (fileml.isDirectory()) {
			System.out.println("fileml.isDirectory():" + fileml.isDirectory() + "," + fileml.listFiles());
			doZipCode("E:\\tmp\\示例客户试点.zip", fileml.listFiles(), "GBK");
		}
	}

}
