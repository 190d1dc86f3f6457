/*
 * Wraps one script definition row and returns column 2 for type "M" and column 5 for any other
 * type.
 */
package com.galdario.jy.datacheck;

public class ScriptInfo {
	private String type = "M";
	private String[] fd;

	public String[] getFd() {
		return fd;
	}
	public String getType() {
		return type;
	}

	public ScriptInfo(String _type, String[] _fd){
		this.type = _type;
		this.fd = _fd;
	}

	public String getScript(){
		if ("M".equals(this.type))
			return fd[2];//转换脚本
		else
			return fd[5];//计算公式
	}
}
