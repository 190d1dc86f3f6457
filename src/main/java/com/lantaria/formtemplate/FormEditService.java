/*
 * Builds Chinese narrative text for a form from database rows: award rows become "经…批准" sentences,
 * annual assessment rows become a year-by-year summary, and unit/post rows become current and
 * former post strings in two dictionary variants. Each text builder fetches a BaseDictionary from
 * the DictionaryInstanse index by a BaseMap code and turns stored codes into names. Further
 * helpers fill a pinyin column, write Base64-decoded image bytes to a file, and make timestamped
 * copies and 140x196 thumbnails of b.jpg in a photo directory.
 */
package com.lantaria.formtemplate;

import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.altedor.software.waf.database.DBRow;
import com.lantaria.formtemplate.map.BaseMap;
import com.lantaria.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.coobird.thumbnailator.Thumbnails;

import java.util.Base64;

public class FormEditService {
	/**
	 * Placeholders are year string, month and day ints, approving organization, then message;
	 * every sentence ends with a full-width semicolon so results can be concatenated.
	 */
	private static String rpFormat = "%s年%d月%d日经%s批准，%s；";
	private static String rpFormat_nodate = "经%s批准，%s；";
	private static String assessFormat_nodate = "%s年年度考核%s；";
	
	/**
	 * @param y 年
	 * @param m 月
	 * @param d 日
	 * @param org 组织
	 * @param msg 详细信息
	 */
	public static String rpDesc(String y,int m,int d,String org,String msg){
		// Example: rpDesc("2020", 3, 5, org, msg) gives 2020年3月5日经org批准，msg； and month and day
		// print without leading zeros because they are ints.
		return String.format(rpFormat, y,m,d,org,msg);
	}
	/**
	 * @param org 组织
	 * @param msg 详细信息
	 */
	public static String rpDesc_nodate(String org,String msg){
		return String.format(rpFormat_nodate, org,msg);
	}
	public static String assessDesc(String year,String msg){
		return String.format(assessFormat_nodate, year,msg);
	}
	
	/**
	 * 转换获奖信息  Collection<DBRow> dbrows
	 */
	public static String dealRtn(Collection<DBRow> dbrows){
		return dealRtnStr(dbrows);
	}
	
	/**
	 * 转换获奖信息
	 */
	public static String dealRtnStr(Collection<DBRow> dbrows){
		String text="";
		
		BaseDictionary rp = (BaseDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get(BaseMap.rpAboutCode);  
		Iterator it = dbrows.iterator();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		while(it.hasNext()){
			DBRow dr = (DBRow)it.next();
			String ymd = "";
			
			// Date source: a TM field, when the row has one, is taken as a string; otherwise A1407
			// is formatted as yyyy-MM-dd, and a null A1407 leaves ymd empty.
			if(dr.getField("TM") == null){
				if(dr.getValue("A1407") != null){
					ymd = sdf.format((Date)dr.getValue("A1407"));
				}
			}else{
				 ymd = dr.getStringValue("TM");
			}
			String org = dr.getStringValue("A1411A") == null ? "" : dr.getStringValue("A1411A");
			String A1404B = dr.getStringValue("A1404B");
			String msg = rp.getName(A1404B);
			msg = msg == null ? "" : msg;
			
//			xxxx年xx月xx日 经 xxxx 批准,全市英语老师信息化教学优质评比一等奖
			if(ymd != null && !"".equals(ymd)){
				// Fixed offsets require the yyyy-MM-dd layout: "2019-07-03" gives y "2019", m 7, d
				// 3.
				String y = ymd.substring(0, 4);
				int m = Integer.parseInt(ymd.substring(5, 7));
				int d = Integer.parseInt(ymd.substring(8, 10));
				text += rpDesc(y, m, d, org, msg);
			}else{
				// Rows with no date still produce a sentence, with empty org or msg when those
				// values are missing.
				text += rpDesc_nodate(org, msg);
			}
		}
		
		return text;
	}
	
	
	public static String dealAssessRtnStr(Collection<DBRow> dbrows){
		String text="";
		BaseDictionary access = (BaseDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get(BaseMap.assessAboutCode);  
		Iterator it = dbrows.iterator();
		while(it.hasNext()){
			DBRow dr = (DBRow)it.next();
			// A missing year becomes "", so that sentence starts directly with 年年度考核.
			String year =  dr.getStringValue("A1521") == null ? "" : dr.getStringValue("A1521");
			
			String A1517 = dr.getStringValue("A1517");
			String msg = access.getName(A1517);
			msg = msg == null ? "" : msg;
			
//			年度考核优秀；
			text += assessDesc(year, msg);
		}
		// Replaces the last semicolon with a full stop, so "A；B；" becomes "A；B。"; an empty
		// collection returns "".
		if(!"".equals(text))
		text = text.substring(0, text.length() - 1)+"。";
		return text;
	}
	/**
	 * String[0]:行政单位信息+职务;
	 * String[1]:事业单位信息+职务;
	 */
	
	public static String[] dealUnitRtnStr(Collection<DBRow> dbrows){
		// Index 0 uses the unit dictionary and index 1 the unitS dictionary; both come from the
		// same rows and the same post names.
		String[] fsname = new String[2];
		BaseDictionary unit = (BaseDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get(BaseMap.unitAboutCode);
		BaseDictionary unit_s = (BaseDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get(BaseMap.unitSAboutCode);
		
		String vtext = "";
		String vtexty = "";
		String vtextn = "";
		String vtext_s = "";
		String vtexty_s = "";
		String vtextn_s = "";
		
		Iterator it = dbrows.iterator();
		while(it.hasNext()){
			
			DBRow dr = (DBRow)it.next();	
			
			String unitkey_ = dr.getStringValue(BaseMap.unit);
			String unitname  = unit.getName(unitkey_);  
			String unitname_s = unit_s.getName(unitkey_);  
			String unitProp = dr.getStringValue("B0198");
			// When B0198 is "2", names of the unit ids returned by getLunit for the row's SID are
			// prepended one at a time, so ids [a, b] yield name(b)+name(a)+unitname.
			if(unitProp != null && "2".equals(unitProp)){
				FormEditDao dao = new FormEditDao();
				String sid = dr.getStringValue("SID");
				List<String> unitIds = dao.getLunit(sid);
				for (String id : unitIds) {
					unitname = unit.getName(id) + unitname;
					unitname_s = unit_s.getName(id) + unitname_s;
				}
			}
			
			String postname = dr.getStringValue(BaseMap.post);
			String postState = dr.getStringValue(BaseMap.postState);
			// Only postState "1" counts as a current post; any other value, null included, goes to
			// the former list.
			if(postState != null && "1".equals(postState)){
				vtexty += unitname + postname + "，";
				vtexty_s += unitname_s + postname + "，";
			}else{
				vtextn += unitname + postname + "，";
				vtextn_s += unitname_s + postname + "，";
			}
		}
		
		// Drops the trailing comma; former posts are wrapped, giving for example "X，Y（原Z）".
		if(!"".equals(vtexty)){
			vtexty = vtexty.substring(0, vtexty.length() - 1);
		}
		if(!"".equals(vtextn)){
			vtextn = vtextn.substring(0, vtextn.length() - 1);
			vtextn = "（原" + vtextn + "）";
		}
		if(!"".equals(vtexty_s)){
			vtexty_s = vtexty_s.substring(0, vtexty_s.length() - 1);
		}
		if(!"".equals(vtextn_s)){
			vtextn_s = vtextn_s.substring(0, vtextn_s.length() - 1);
			vtextn_s = "（原" + vtextn_s + "）";
		}
		
		vtext = vtexty + vtextn;
		vtext_s = vtexty_s + vtextn_s;
		
		fsname[0] = vtext;
		fsname[1] = vtext_s;
		
		return fsname;
	}
	
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void convertBypinyin4j(){
		// Reads every C from BK_PINYIN, converts each with PinyinUtil.hanziToPinyin, and writes
		// all C/P pairs back into FP through one toPinyin call.
		FormEditDao fdao = new FormEditDao();
		String select = "SELECT C FROM BK_PINYIN";
		List list = fdao.getPinyinList(select);
		List<Map<String,String>> listcp = new ArrayList<Map<String,String>>();
		for(int k=0;k<list.size();k++){
			Map map = (Map) list.get(k);
			String c = (String) map.get("C");
			String p = PinyinUtil.hanziToPinyin(c);
			Map<String, String> cp = new HashMap<String, String>();
			cp.put("C", c);
			cp.put("P", p);
			listcp.add(cp);
		}
		
		String update = "UPDATE BK_PINYIN SET FP = ? WHERE C = ?";
		fdao.toPinyin(listcp, update);
	}
	
	/**
	 * base64字符串转化成图片
	 * @param imgStr base64字符串
	 * @param imgFilePath 图片文件路径
	 */
	public static boolean generateImage(final String imgStr, String imgFilePath) {
		// Null returns false without creating a file; the MIME decoder skips line breaks and other
		// characters outside the Base64 alphabet.
		if (imgStr == null)
			return false;
		Base64.Decoder decoder = Base64.getMimeDecoder();
		try {
			// Base64解码
			byte[] bytes = decoder.decode(imgStr);
			for (int i = 0; i < bytes.length; ++i) {
				if (bytes[i] < 0) {// 调整异常数据
					bytes[i] += 256;
				}
			}
			// 生成jpeg图片
			OutputStream out = new FileOutputStream(imgFilePath);
			out.write(bytes);
			out.flush();
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 拷贝原始照片
	 * @param r_spath 照片所在目录
	 * @param nowdateStr 当前时间编码
	 */
	public static void copyOriginalImage(String r_spath, String nowdateStr){
		// Copies b.jpg to <nowdateStr>b.jpg in the same directory.
		ImageUtils.copyFile(r_spath + File.separator + "b.jpg", r_spath	+ File.separator + nowdateStr + "b" + ".jpg",	true);
	}
	
	/**
	 * 拷贝缩小后的照片
	 * @param r_spath 照片所在目录
	 * @param nowdateStr 当前时间编码
	 */

	public static void copySmallImage(String r_spath, String nowdateStr){
		// Thumbnailator's size() fits the image inside a 140x196 box while keeping its aspect
		// ratio.
		int imgwidth = 140;
		int imgheight = 196;
		try {
			Thumbnails.of(r_spath + File.separator + "b.jpg").size(imgwidth, imgheight).toFile(r_spath + File.separator + "x" + ".jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		ImageUtils.copyFile(r_spath + File.separator + "x" + ".jpg", r_spath + File.separator + nowdateStr + "x" + ".jpg", true);
	}
	
	/**
	 * 生成缩小后的照片
	 * @param r_spath 照片所在目录
	 */
	public static void copySmallImage(String r_spath){
		// Unlike the two-argument overload, this one returns silently when b.jpg is absent and
		// makes no timestamped copy.
		File file = new File(r_spath+File.separator+"b.jpg");
		if (!file.exists()){
			return;
		}
		
		int imgwidth = 140;
		int imgheight = 196;
		try {
			Thumbnails.of(r_spath+File.separator+"b.jpg").size(imgwidth, imgheight).toFile(r_spath+File.separator+"x"+".jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
