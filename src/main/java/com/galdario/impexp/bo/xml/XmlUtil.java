package com.galdario.impexp.bo.xml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * 描述:<导出文件的xml对象和xml相互转换的工具类>
 */
public class XmlUtil {
	private static Logger logger = Logger.getLogger(XmlUtil.class);

	/**
	 * One shared instance holds the aliases and permissions set in the static block below.
	 */
	private static XStream xstream = new XStream();

	static {
		// classes are resolved by this program's loader, also where XStream sits in a parent loader
		xstream.setClassLoader(XmlUtil.class.getClassLoader());
		xstream.alias("fileinfo", FileInfo.class);
		xstream.alias("category", Category.class);
		xstream.alias("fileset", FileSet.class);
		xstream.alias("table", Table.class);
		xstream.alias("file", SingleFile.class);
		// Java 17 keeps java.util closed to reflection, which XStream's TreeSetConverter needs: a
		// TreeSet (Table.keySet, natural order) is read and written as a plain collection
		xstream.registerConverter(new CollectionConverter(xstream.getMapper(), TreeSet.class));

		// Whitelist starts by denying every type, then adds back only the listed ones; a class
		// outside com.galdario and these lists fails to deserialise.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypes(new Class[] { String.class, Date.class, java.sql.Date.class,
				java.sql.Timestamp.class, BigDecimal.class, BigInteger.class });
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		// Two stars match subpackages at any depth, so every com.galdario class, not just this
		// package, is accepted.
		xstream.allowTypesByWildcard(new String[] { "com.galdario.**" });
	}

	public static Object XmlToObject(String filename) {
		File file = new File(filename);
		BufferedReader reader = null;
		try {
			// Reading and writing both use UTF-8 explicitly, so files move between servers
			// regardless of the platform default charset.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			return xstream.fromXML(reader);
		} catch (Exception e) {
			logger.error("反序列化文件失败", e);
			// Every failure, including a type rejected by the permissions, is rethrown unchecked
			// after logging.
			throw new RuntimeException(e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				logger.error("反序列化文件出错", e);
			}
		}
	}

	public static void ObjectToXml(Object obj, String filename) {
		OutputStreamWriter writer = null;
		File file = new File(filename);
		try {
			// FileOutputStream truncates an existing file, so the old contents are replaced rather
			// than appended.
			if (!file.exists()) {
				file.createNewFile();
			}
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			xstream.toXML(obj, writer);
		} catch (Exception e) {
			logger.error("序列化对象出错", e);
			throw new RuntimeException(e);
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
}
