/*
 * Holds one shared instance, created on the first getInstance call and reused afterwards.
 */
package com.lantaria.util;

public class UploadImg {

	private UploadImg(){}
	private static UploadImg uploadImg=null;

	public static UploadImg getInstance(){
		if(uploadImg==null){
			uploadImg=new UploadImg();
		}
		return uploadImg;
	}

	/**
	 * 上传未实现,始终返回false
	 */
	public boolean upload(String[] type){
		String strExten[] = {".jpg",".bmp",".gif",".png"};
		return false;
	}
}
