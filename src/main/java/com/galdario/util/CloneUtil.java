package com.galdario.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

/**
 * Deep copies of serializable objects, and objects kept as text in a column: object2String
 * writes the serialized object as Base64, getObjectFromString reads it back.
 */
public class CloneUtil {

	/** A copy of the object and of everything it holds. */
	public static Object deepClone(Object obj) {
		// Everything reachable from obj must be Serializable, or an IllegalArgumentException is
		// thrown.
		return fromBytes(toBytes(obj));
	}

	public static String object2String(Object obj) {
		return Base64.getEncoder().encodeToString(toBytes(obj));
	}

	/**
	 * The object that object2String wrote, as it was written; clazz is the type the caller
	 * expects (a Map stored by an older version may come back as another Map type).
	 */
	public static Object getObjectFromString(String str, Class clazz) {
		// trim removes whitespace a column may add around the text. The basic Base64 decoder still
		// rejects line breaks or other characters inside it, and a null str throws.
		return fromBytes(Base64.getDecoder().decode(str.trim()));
	}

	private static byte[] toBytes(Object obj) {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bout);
			out.writeObject(obj);
			out.close();
			return bout.toByteArray();
		} catch (IOException e) {
			// obj cannot be null here, because writing null does not fail.
			throw new IllegalArgumentException("cannot serialize " + obj.getClass().getName(), e);
		}
	}

	private static Object fromBytes(byte[] bytes) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				return in.readObject();
			} finally {
				// The stream is closed in the finally block, also when readObject throws.
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read the serialized object", e);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("class of the serialized object not found", e);
		}
	}
}
