/*
 * Reads the scheduled-task XML file into a TaskInfo holding its list of Task objects. A single
 * XStream instance is configured once, when the class loads, and every call shares it. The root
 * element is taskinfo, and task elements sit directly under it without a wrapper element.
 */
package com.galdario.quartz;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.Collection;

/**
 * 定时任务配置(TaskInfo.xml)与 TaskInfo 对象的转换
 */
public class QuartzXmlUtil {

	/**
	 * Set up entirely in the static block before any call, and never changed after that.
	 */
	private static XStream xstream = new XStream();

	static {
		// resolve the aliases with the loader of these classes (the webapp's), not XStream's own
		xstream.setClassLoader(QuartzXmlUtil.class.getClassLoader());
		// With these settings a file reads like <taskinfo><task name="a"
		// valid="true"><sql>...</sql></task>...</taskinfo>; name and valid are attributes, while
		// sql is a child element.
		xstream.alias("taskinfo", TaskInfo.class);
		xstream.alias("task", Task.class);
		xstream.addImplicitCollection(TaskInfo.class, "taskList", Task.class);
		xstream.useAttributeFor(Task.class, "name");
		xstream.useAttributeFor(Task.class, "valid");
		// Starts from no permitted types and then adds them back: null, primitives, String, the
		// two task classes and any Collection. XStream rejects any other type named in the file
		// and fromXML throws.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { String.class, TaskInfo.class, Task.class });
		xstream.allowTypeHierarchy(Collection.class);
	}

	/**
	 * Returns an Object that callers cast to TaskInfo. An IOException, including a decoding
	 * failure, is rethrown as a RuntimeException; the reader is still closed, and an error while
	 * closing is only printed.
	 */
	public static Object XmlToObject(String filename) {
		BufferedReader reader = null;
		try {
			// filename comes from URL.getFile(): undo its %-escapes (spaces, non-ASCII folders)
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(URLDecoder.decode(filename, "UTF-8")), "UTF-8"));
			return xstream.fromXML(reader);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
