/*
 * Looks up a resource by name as a URL, trying several class loaders and file locations in turn,
 * and can open it as a stream.
 */
package com.altedor.software.database;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

class ClassLoaderUtil {
	public ClassLoaderUtil() {
	}

	/**
	 * 寻找指定resource
	 */
	public static URL getResource(String resourceName, Class callingClass) {
		// Each later step runs only while url is still null, so the first place that finds the
		// resource wins. Exceptions inside a step are swallowed and the search moves on.
		URL url = null;

		// 先试图从线程上下文classLoader中加载 resource
		url = Thread.currentThread().getContextClassLoader()
				.getResource(resourceName);

		// 寻找不到，试图从文件系统中加载resource
		if (url == null) {
			try {
				// A name that exists as a file path, relative to the working directory or
				// absolute, is returned as a file URL.
				File tmpFile = new File(resourceName);
				if (tmpFile.exists()) {
					url = new File(resourceName).toURL();
				}
			} catch (MalformedURLException e) {
			}
		}

		// 寻找不到，试图从 ClassLoaderUtil类加载器中加载 resource
		try {
			if (url == null) {
				url = ClassLoaderUtil.class.getClassLoader().getResource(
						resourceName);
			}
		} catch (Exception e) {
		}

		// 寻找不到，试图从 调用类加载器中加载 resource
		try {
			if (url == null) {
				url = callingClass.getClassLoader().getResource(resourceName);
			}
		} catch (Exception e) {
		}

		// 寻找不到，试图从当前目录中加载resource
		try {
			if (url == null) {
				File tmpFile = new File(System.getProperty("user.dir")
						+ File.separator + resourceName);
				if (tmpFile.exists()) {
					url = new File(System.getProperty("user.dir")
							+ File.separator + resourceName).toURL();
				}

			}
		} catch (Exception e) {
		}

		// 如果最后，url还是为空,在资源名前加 '/' 后递归调用getResource进行加载
		if (url == null && resourceName != null && resourceName.charAt(0) != '/') {
			// The retry starts with '/', so this branch is skipped on the second pass and the
			// recursion stops there.
			return getResource('/' + resourceName, callingClass);
		}

		return url;
	}

	public static InputStream getResourceAsStream(String resourceName,
			Class callingClass) {
		try {
			URL url = getResource(resourceName, callingClass);
			// Returns null when nothing is found or opening fails; closing the stream is up to the
			// caller.
			return url != null ? url.openStream() : null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static void main(String[] args) {
		URL url = null;
		// 先试图从线程上下文classLoader中加载 resource
		url = Thread.currentThread().getContextClassLoader().getResource("db.properties");
		System.err.println(url);
	}
}
