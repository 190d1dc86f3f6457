/*
 * Finds the configuration directory that the rest of the tool reads its files from. It first reads
 * the key path from configurePath.properties on the classpath and returns it unchanged. Otherwise
 * it uses the classpath root plus "/resources/", URL-decoded.
 */
package com.altedor.software.tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Properties;

class LoadPathClass {
	public String getConfigurePath(){
		String path= null;
		try {
			//获取配置文件路径
			InputStream in = getClass().getResourceAsStream("/configurePath.properties");  
			Properties prop = new Properties();  
			if(in!=null){
				prop.load(in);
			}
			path = prop.getProperty("path");
			// 配置的路径原样返回，不做URL解码
			if(path!=null){
				// The configured value returns early and skips the URL decoding below.
				return path;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(path==null){
				//获取配置文件路径
				path = getClass().getResource("/").getFile();
				path =path+"/resources/";
			}
		}
		try {
			path = URLDecoder.decode(path, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return path;
	}
}
