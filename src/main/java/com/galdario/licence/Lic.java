/*
 * Tests for the licence file under a directory and reads licence terms from a path, which Lic
 * returns as null for every path.
 */
package com.galdario.licence;

import java.io.File;

/**
 * 产品授权检查：授权文件 bkhr.lic 位于类路径根目录。
 */
public class Lic {

	public static final String licfile = "bkhr.lic";

	public boolean existsLic(String realpath) {
		// A directory named bkhr.lic gives false, because isFile requires a regular file.
		return new File(realpath, licfile).isFile();
	}

	/**
	 * 读取并校验授权文件，返回其中的授权信息；无法校验时返回 null。
	 * 授权文件由产品方签发，本程序不含校验其签名的密钥，因此任何文件都不予承认。
	 */
	public static CertInfo Lic(String licpath) {
		return null;
	}
}
