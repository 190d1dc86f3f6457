/*
 * Holds process-wide configuration and small helpers. At class load, the static block builds
 * resource file paths from LoadPathClass, and the single instance loads properties.xml into an
 * XMLProperties. getProperty looks in the in-memory props table first and falls back to that XML.
 * SetXmlProperty edits the XML document in memory and SaveXMLProperties writes it back, while
 * saveXMLProps writes the props table to a separate file. The database type flags are filled on
 * the first isMysql or isOracle call; the remaining static methods are independent date, string
 * and number helpers.
 */
package com.altedor.software.tool;

import com.altedor.base.BaseBO;
import com.altedor.software.tool.properties.XMLProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * 公共参量类
 */
public class JGlobals {
	/**
	 * 查数据库是否包含有为null的数据
	 */
	public static final boolean HASNULL = true;
	/**
	 * 查询所属原因表中SYS001字段 sql语句 ; SYS001:0--系统中数据 1--单位添加数据
	 * 
	 * @return
	 */
	public static String getOfSql(String tablename) {
		// Builds a filter with no surrounding parentheses, so a caller combining it with AND must
		// add them; for "T" it yields "T.SYS001='1'or T.SYS001 is null ".
		StringBuffer sb = new StringBuffer();
		sb.append(tablename).append(".SYS001='1'");
		sb.append("or ");
		sb.append(tablename);
		sb.append(".SYS001 is null ");
		return sb.toString();
	}
	/**
	 * 查询所属原因表中SYS001字段 sql语句 ; SYS001:0--系统中数据 1--单位添加数据,是否包括 '' 或 null 数据
	 * 
	 * @return
	 */
	public static String getOfHasNullSql(String tablename) {
		// Produces exactly the same text as getOfSql for the same table name.
		StringBuffer sb = new StringBuffer();
		sb.append(tablename).append(".SYS001='1'");
		sb.append("or ");
		sb.append(tablename);
		sb.append(".SYS001 is null ");
		return sb.toString();
	}

	// 保存在系统Session中，标示用户登录标识。
	public final static String SIGNED_ON_USER_KEY = "sigon_user";
	// 在Session中使用SIGNED_ON_USER标识用户信息。
	public final static String SIGNED_ON_USER_SESSION_KEY = "signon";
	// 在Session中使用ORIGINAL_URL_SESSION_KEY标识原始请求URL地址。
	public final static String ORIGINAL_URL_SESSION_KEY = "original_url_session_key";

	/**
	 * The static block assigns these four constants from one configured directory, which is why
	 * they are declared without initializers.
	 */
	public static final String SCREEN_DEFINITION_FILE;
	// 保存资源文件所在目录。
	public static final String RESOURCE_DIRECTORY;
	// 功能资源文件。
	public static final String FUNCTION_RESOURCE_FILE;
	// Server端的properties
	private static XMLProperties xmlProperties;
	// 菜单资源文件
	public final static String MENU_RESOUTCE_FILE;

	// 从配置文件读取配置路径
	static {
		LoadPathClass loadPathClass = new LoadPathClass();
		String configurePath = loadPathClass.getConfigurePath();
		// The file names are appended directly to the directory, so the configured path must
		// already end with a separator.
		RESOURCE_DIRECTORY = configurePath;
		FUNCTION_RESOURCE_FILE = RESOURCE_DIRECTORY + "function.xml";
		MENU_RESOUTCE_FILE = RESOURCE_DIRECTORY + "menu.xml";
		SCREEN_DEFINITION_FILE = RESOURCE_DIRECTORY + "screenDefinitions.xml";
	}

	/**
	 * Filled with the current schema name when initDbVersion detects MySQL.
	 */
	public static String databasename = "";

	public static String getDatabasename() {
		return databasename;
	}

	public static void setDatabasename(String databasename) {
		JGlobals.databasename = databasename;
	}

	/**
	 * Declared before the instance field, so it already exists when the constructor's getProperty
	 * call runs during class initialization.
	 */
	private static Properties props = new Properties();

	private static Hashtable functions;
	private static Random rnd = new Random();
	private static Hashtable tables = new Hashtable();

	/**
	 * Durations in milliseconds, each built from the previous unit.
	 */
	public static final long SECOND = 1000;
	public static final long MINUTE = 60 * SECOND;
	public static final long HOUR = 60 * MINUTE;
	public static final long DAY = 24 * HOUR;
	public static final long WEEK = 7 * DAY;
	// 标题版本号
	public static String TITILE_VERSION = "";
	/**
	 * Created eagerly during class loading, so the constructor and its file read run as soon as
	 * the class is first used.
	 */
	private static JGlobals instance = new JGlobals();

	/**
	 * Stays null until initDbVersion runs; the two flags are meaningful only after that.
	 */
	public static String dbversion=null;
	public static boolean ismysql=false;
	public static boolean isoracle=false;
	
	// 时间格式化字串
	public static final String PTN_YMDHMS = "yyyy-MM-dd HH:mm:ss";
	public static final String PTN_YMDHMS_LINE = "yyyy-MM-dd HH-mm-ss";
	public static final String PTN_YMDHM = "yyyy-MM-dd HH:mm";
	public static final String PTN_HMS = "HH:mm:ss";
	public static final String PTN_YMDH = "yyyy-MM-dd HH";
	public static final String PTN_YMD = "yyyy-MM-dd";
	public static final String PTN_MD = "MM-dd";
	public static final SimpleDateFormat SDF_YMDHMS = new SimpleDateFormat(
			PTN_YMDHMS);
	public static final SimpleDateFormat SDF_YMDHMS_LINE = new SimpleDateFormat(
			PTN_YMDHMS_LINE);
	public static final SimpleDateFormat SDF_YMDHM = new SimpleDateFormat(
			PTN_YMDHM);
	public static final SimpleDateFormat SDF_YMDH = new SimpleDateFormat(
			PTN_YMDH);
	public static final SimpleDateFormat SDF_HMS = new SimpleDateFormat(PTN_HMS);
	public static final SimpleDateFormat SDF_YMD = new SimpleDateFormat(PTN_YMD);
	public static final SimpleDateFormat SDF_MD = new SimpleDateFormat(PTN_MD);

	/**
	 * 私有构造函数，防止new JGlobals()方式创建对象构家
	 */
	private JGlobals() {
		// Properties must be loaded before the title version is read, because getProperty falls
		// back to xmlProperties.
		initProperties();
		TITILE_VERSION = getProperty("JGlobals.welcomTitleVersion");
	}

	private void initProperties() {
		// 获取配置文件路径
		LoadPathClass loadPathClass = new LoadPathClass();
		String classpath = loadPathClass.getConfigurePath();

		String propertiesFilePath = classpath + "properties.xml";
		try {
			// If the file is missing, the exception is printed and xmlProperties stays unset, so
			// later XML lookups have no document.
			xmlProperties = new XMLProperties(new FileInputStream(
					propertiesFilePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	// 保存配置文件
	public void saveXMLProps(String comm) {
		if (comm == null)
			comm = " Web Application";
		// The target file is fixed as user_props.xml inside the resource directory.
		saveXMLProps(RESOURCE_DIRECTORY + "user_props.xml", comm);
	}

	public void saveXMLProps(String filePath, String comment) {
		if (filePath != null) {
			try {
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(filePath), "GB2312"));
				StringBuffer line = null;
				String text = new String(
						"<?xml version=\"1.0\" encoding=\"gb2312\"?>");
				writer.write(text, 0, text.length());
				writer.newLine();
				text = new String("<!-- Last save: " + (new Date()).toString()
						+ " -->");
				writer.write(text, 0, text.length());
				writer.newLine();
				if (comment == null) {
					comment = new String("Properties");
				}
				comment = "<!-- " + comment + " -->";
				writer.write(comment, 0, comment.length());
				writer.newLine();
				writer.newLine();

				text = new String("<xproperties>");
				writer.write(text, 0, text.length());
				writer.newLine();
				// 设置帐户属性的版本号
				setProperty("user properties.version", "02.10.01.00");
				// 写属性
				boolean flag = false;
				// Keys and values come from two enumerations over the same Hashtable and are
				// paired by position.
				Enumeration keyEnum = props.keys();
				Enumeration valueEnum = props.elements();
				while (valueEnum.hasMoreElements()) {
					String value = null;
					line = new StringBuffer("  <property name=\"");
					line.append(keyEnum.nextElement());

					line.append("\" value=\"");
					value = (String) valueEnum.nextElement();
					// Escapes CR and LF as the two-character sequences \r and \n, doubles
					// backslashes and turns double quotes into &#34;; for example a"b becomes
					// a&#34;b.
					for (int i = 0; i < value.length(); i++) {
						char c = value.charAt(i);
						switch (c) {
						case '\r':
							line.append('\\');
							line.append('r');
							break;
						case '\n':
							line.append('\\');
							line.append('n');
							break;
						case '\\':
							line.append('\\');
							line.append('\\');
							break;
						case '\"':
							line.append("&#34;");
							break;
						default:
							line.append(c);
						}
					}
					line.append("\" />");
					for (int i = 0; i < line.length(); i++) {
						writer.write(line.charAt(i));
					}
					writer.newLine();
				}
				text = new String("</xproperties>");
				writer.write(text, 0, text.length());
				writer.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 设置参数值并添加参数名
	 * 
	 * @param key
	 * @param value
	 */
	public void setProperty(String key, String value) {
		if (key != null && value != null) {
			props.put(key, value);

		}
	}

	/**
	 * 设置xml参数值
	 * 
	 * @param name
	 * @param value
	 */
	public void SetXmlProperty(String name, String value) {
		if (name == null)
			return;
		// Dots become XPath steps relative to the root, so "db.user" selects the child db, then
		// its child user.
		name = name.replaceAll("\\.", "/");
		// 查找路径为zxqh的节点
		Node node = xmlProperties.getDocument().getRootElement()
				.selectSingleNode(name);
		// Any existing node at that path is removed, so the value is then written to a freshly
		// created leaf.
		if (node != null) {
			// 该节点java对象就是zxqh这个元素对象 将它移除
			node.detach();
		}
		// 创建zxqh节点
		Element zxqhElement = xmlProperties.getDocument().getRootElement();
		// Walks the path one step at a time, reusing an existing child and adding a new element
		// only where none exists.
		for (String part : name.split("/")) {
			Element child = zxqhElement.element(part);
			zxqhElement = child != null ? child : zxqhElement.addElement(part);
		}
		// 为zxqh新增文本内容
		zxqhElement.setText(value);

	}

	// 更新xml文本
	public boolean SaveXMLProperties() {
		boolean rok = false;
		// 获取配置文件路径
		LoadPathClass loadPathClass = new LoadPathClass();
		String classpath = loadPathClass.getConfigurePath();

		String propertiesFilePath = classpath + "properties.xml";
		// 创建XMLWriter操作对象
		XMLWriter output = null;
		// 自定义格式类 其中GBK表示编码
		OutputFormat format = OutputFormat.createPrettyPrint();
		// Writes the whole in-memory document back to properties.xml, pretty-printed in GBK; it
		// returns true only when writing and closing succeed.
		format.setEncoding("GBK");
		File file = new File(propertiesFilePath);
		try {
			output = new XMLWriter(new FileOutputStream(file), format);
			output.write(xmlProperties.getDocument());
			output.close();
			rok = true;
		} catch (IOException e) {
			e.printStackTrace();
			rok=false;
		}
		return rok;
	}

	public static synchronized JGlobals getInstance() {
		// The field is set during class loading, so this branch normally does not run.
		if (instance == null) {
			instance = new JGlobals();
		}
		return instance;
	}

	/**
	 * 将字符串转换成中文
	 * 
	 * @param strvalue
	 * @return
	 */
	public static String strToChinese(String strvalue) {
		if (strvalue == null)
			return null;
		try {
			// Reinterprets the ISO-8859-1 bytes of the string in the platform default charset; it
			// returns null if the conversion throws.
			strvalue = new String(strvalue.getBytes("iso-8859-1"));
		} catch (Exception e) {
			return null;
		}
		return strvalue;
	}

	public static InitialContext getContext() {
		String url = getInstance().getProperty(
				"JGlobals.context.connectionURL");
		Properties properties = null;
		InitialContext context = null;
		try {
			properties = new Properties();
			// The factory class and provider URL both come from configuration; on any failure the
			// error is printed and null is returned.
			properties.put(Context.INITIAL_CONTEXT_FACTORY, getInstance()
					.getProperty("JGlobals.context.initialFactory"));
			properties.put(Context.PROVIDER_URL, url);
			context = new InitialContext(properties);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

		return context;
	}

	public String getProperty(String key) {
		if (props.containsKey(key)) {
			return props.getProperty(key);
		}
		// Values set through setProperty take precedence over those from properties.xml.
		return xmlProperties.getProperty(key);
	}

	/**
	 * 根据key取boolean值；
	 * 
	 * @param key
	 * @return
	 */
	public boolean getBooleanValue(String key) {
		String bs = getProperty(key);
		// A missing or blank value counts as false; otherwise only a case-insensitive "true" gives
		// true.
		if (StringUtils.isBlank(bs)) {
			bs = "false";
		}
		return Boolean.parseBoolean(bs);
	}

	public static boolean isMysql() {
		if (dbversion == null) {
			initDbVersion();
		}
		return ismysql;
	}
	
	
	/**
	 * Returns the configured value upper-cased, or an empty string when it is blank or missing.
	 */
	public String getVT(){
		String vt=getProperty("JGlobals.vt");
		if(StringUtils.isBlank(vt)){
			return "";
		}else{
			return vt.toUpperCase();
		}
	}

	public static boolean isOracle() {
		if (dbversion == null) {
			initDbVersion();
		}
		return isoracle;
	}
	
	private static void initDbVersion(){
		Connection conn = null;
		try {
			// The product name is upper-cased before the comparisons, and dbversion is set before
			// them, so later calls skip this method.
			conn = BaseBO.getDatabaseConn();
			String dbName= conn.getMetaData().getDatabaseProductName();
			dbversion=dbName.toUpperCase();
			if (dbversion.equalsIgnoreCase("MYSQL")) {
				Statement sta = conn.createStatement();
				// select database() returns the current schema name, which is then stored in
				// databasename.
				ResultSet res = sta.executeQuery("select database()");
				res.next();
				databasename=res.getString(1);
				res.close();
				ismysql=true;
			}
			if(dbversion.equalsIgnoreCase("ORACLE")){
				isoracle=true;
			}
		} catch (SQLException e) {
			if(conn!=null){
				try {
					conn.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			// SQL failures are rethrown unchecked after the connection is closed; the finally
			// block also closes it on success.
			throw new RuntimeException(e);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}		
	}
	
	

	public static int parseInt(String numStr) {
		// Returns -1 for null or non-numeric input, so it cannot be told apart from a real -1.
		int num = -1;
		try {
			num = Integer.parseInt(numStr);
		} catch (NumberFormatException nfe) {
			num = -1;
		}
		return num;
	}

	public static int[] formatDate(String dateStr, String regex) {
		/**
		 * 格式化Date: 将2007的时间格式化成int[]
		 */
		int[] date = new int[3];
		// Only the first three parts are parsed, and positions with no part stay 0; "2007-5" split
		// on "-" gives {2007, 5, 0}, and a non-numeric part throws NumberFormatException.
		String dates[] = dateStr.split(regex);
		int length = Math.min(dates.length, 3);
		String yearStr = "1900", monthStr = "0", dayStr = "0";
		for (int i = 0; i < length; i++) {
			date[i] = Integer.parseInt(dates[i]);
		}
		return date;
	}

	/**
	 * 取得系统时间的yyyy-MM-dd格式的表示字符串
	 * 
	 * @return
	 */
	public static String getTodayDate() {
		String todayDate = "";
		todayDate = getTodayDate("yyyy-MM-dd");
		return todayDate;
	}

	/**
	 * 取得系统时间的指定模式的表示字符串
	 * 
	 * @param pata
	 * @return
	 */
	public static String getTodayDate(String pata) {
		String todayDate = "";
		// A new formatter is built for each call from the given pattern.
		SimpleDateFormat sdf = new SimpleDateFormat(pata);
		todayDate = sdf.format(new Date());
		return todayDate;
	}

	public static String formatDate(Date date, String pattern) {
		String newDateStr = "";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		newDateStr = sdf.format(date);
		return newDateStr;
	}

	public static Properties getProps() {
		return props;
	}

	public static synchronized String getRandomID(int length) {
		String randomUnitID = "";
		// The first random number gives up to 19 digits; a shorter request is cut from it, and a
		// longer one is padded with leading digits of a second number, so length 25 with 19 digits
		// takes 6 more.
		randomUnitID = new StringBuffer(String.valueOf(Math.abs(rnd.nextLong())))
				.toString();
		int subLength = length - randomUnitID.length();
		if (subLength > 0) {
			String tmpStrID = new StringBuffer(String.valueOf(Math.abs(rnd
					.nextLong()))).toString();
			tmpStrID = tmpStrID.substring(0, subLength);
			randomUnitID += tmpStrID;
		} else {
			randomUnitID = randomUnitID.substring(0, length);
		}
		return randomUnitID;
	}

	public static String replaceAllCR(String value) {
		String strValues = null;
		// Each carriage return becomes a space, then each line feed becomes the four characters
		// \r\n, so "a\r\nb" becomes "a \r\nb" with literal backslashes.
		while (value.indexOf("\r") >= 0) {
			value = value.replace('\r', ' ');
		}
		strValues = value.replaceAll("\n", "\\\\r\\\\n");
		return strValues;
	}

	public static Date formatStrToDate(String dateStr) {
		Date formatedDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat(PTN_YMD);
		try {
			// Returns null when the text does not match yyyy-MM-dd, after printing the parse
			// message.
			formatedDate = sdf.parse(dateStr);
		} catch (ParseException pe) {
			System.err.print(pe.getMessage());
		}
		return formatedDate;
	}

	public static Date formatStrToDate(String dateStr, String patr) {
		Date formatedDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat(patr);
		try {
			// As above, but with the caller's pattern; unparseable text gives null.
			formatedDate = sdf.parse(dateStr);
		} catch (ParseException pe) {
			System.err.println(pe.getMessage());
		}
		return formatedDate;
	}

	public static Timestamp getTodayTimestamp() {
		Date today = new Date();
		return new Timestamp(today.getTime());
	}

	public static String getDicValue(String dicStr) {
		String value = dicStr;
		if (dicStr == null) {
			return null;
		}
		
		// Matches the first parenthesized run of word characters; for "男(1)" the value is "1", and
		// a string with no match is returned whole.
		String pStr = "\\(\\w+\\)";
		Pattern pattern = Pattern.compile(pStr);
		Matcher matcher = pattern.matcher(dicStr);
		if (matcher.find()) {
			value = matcher.group();
			value = value.replace('(', ' ');
			value = value.replace(')', ' ');
			value = value.trim();
		}
		return value;
	}
	public static String getDicText(String dicStr) {
		String value = "";
		if (dicStr == null) {
			return dicStr;
		}
		
		// Removes only the first parenthesized code, so "男(1)" gives "男".
		value=dicStr.replaceFirst("\\(\\w+\\)", "");
		
		
		return value;
	}

	/**
	 * for test
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		System.err.println(RESOURCE_DIRECTORY);
	}

}
