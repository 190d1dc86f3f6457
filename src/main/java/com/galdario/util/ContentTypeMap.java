/*
 * Maps numeric content codes to a MIME type, a file extension and a disposition (inline or
 * attachment) through a fixed table, and maps a MIME type back to its code. Each lookup scans the
 * table in order and compares ignoring case.
 */
package com.galdario.util;

public class ContentTypeMap {
    /**
     * Each row is {code, MIME type, extension, disposition}; the getters read columns 1 to 3 of
     * the matched row.
     */
    private static final String[][] maps = {
        //code   type/subtype   extname   method
        { "101", "text/txt",  "txt", "inline"},
        { "102", "text/html",  "html", "inline"},
        { "103", "text/plain",  "txt", "inline"},
        { "104", "text/sgml",  "txt", "inline"},
        { "105", "text/xml",  "xml", "inline"},
        { "106", "text/rtf",  "rtf", "inline"},
       
        { "201", "image/gif",   "gif", "inline"},
        { "202", "image/jpeg",  "jpeg", "inline"},
        { "205", "image/pjpeg", "jpeg", "inline"},
        { "203", "image/tiff",  "tiff", "inline"},
        { "204", "image/png",   "png", "inline"},
        
        { "601", "application/exe",  "exe", "attachment"},
        { "602", "application/pdf",  "pdf", "attachment"},
        { "604", "application/zip",  "zip", "attachment"},
        { "605", "application/zip",  "rar", "attachment"},
        { "606", "application/msword",       "doc", "attachment"  },
        { "607", "application/msexcel",      "xls", "attachment"  },
        { "608", "application/mspowerpoint", "ppt", "attachment"  }
    };

    public void ContentTypeMap(){
    	
    }

    public static String getMapType(String iCode) {
    	if(iCode!=null&&!iCode.equals("")){
    		return getMapElement(iCode)[1];
    	}else{
    		return "";
    	}
        
    }
    public static String getMapExt(String iCode){
    	return getMapElement(iCode)[2];
    }
    public static String getMapMethod(String iCode){
    	return getMapElement(iCode)[3];
    }

    private static String[] getMapElement(String iCode) {
        for (int i = 0; i < maps.length; i++) {
            if (maps[i][0].equalsIgnoreCase(iCode)){
            	return maps[i];
            }
        }
        // Unknown codes get a row of empty strings, so the getters return "" instead of throwing.
        // This includes null, because equalsIgnoreCase(null) is false.
        String[] tmp={"","","",""};
        return tmp;
    }
    
    public static String getMapIDbyType(String type){
        // The first matching row wins: "application/zip" returns "604", never "605". A type with
        // no match falls back to "201".
        for (int i = 0; i < maps.length; i++) {
            if (maps[i][1].equalsIgnoreCase(type)){
            	return maps[i][0];
            }
        }
        return "201";
    }

}
