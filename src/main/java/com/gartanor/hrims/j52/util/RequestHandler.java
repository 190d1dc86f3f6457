/*
 * Wraps a servlet request so that ordinary parameter values are re-encoded with a chosen charset,
 * and parses a multipart/form-data body into File objects by hand. getFiles reads the whole body,
 * cuts it at the boundary lines, and splits each part into header and content; buildFile then
 * turns the header fields into a File. The result is cached in the files field, so later getFiles
 * and getFile calls reuse it instead of reading the request stream again.
 */
package com.gartanor.hrims.j52.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * 这个类用于帮助处理一些HTTP请求
 * 以解决在使用encType="multipart/form-data"的form中使用request.getParameter()方法
 * 返回的参数字符串会出现乱码的问题
 * 
 */
public class RequestHandler {
	
	private HttpServletRequest request;
	private String charsetName;
	/**
	 * Cache filled by the first getFiles call; it is null until then.
	 */
	private File[] files;
	
	/**
	 * Holds one multipart part. Only code in this package can build or fill one, through the
	 * package-private constructor and setters.
	 */
	public class File {

		private String name;
		private int length;
		private byte[] data;
		private String contentDisposition;
		private String filename;
		private String contentType;

		public String getName() {
			return name;
		}

		public int getLength() {
			return length;
		}

		public byte[] getData() {
			return data;
		}

		public String getContentDisposition() {
			return contentDisposition;
		}

		public String getFilename() {
			return filename;
		}

		public String getContentType() {
			return contentType;
		}

		void setName(String name) {
			this.name = name;
		}

		void setLength(int length) {
			this.length = length;
		}

		void setData(byte[] data) {
			this.data = data;
		}

		void setContentDisposition(String contentDisposition) {
			this.contentDisposition = contentDisposition;
		}

		void setFilename(String filename) {
			this.filename = filename;
		}

		void setContentType(String contentType) {
			this.contentType = contentType;
		}

		File() {
			
		}

	}

	/*==============================================
	 * 下面是构造函数，只带request的构造函数
	 * 在this()中调用了带字符集参数的构造函数
	 *==============================================*/

	public RequestHandler(HttpServletRequest request) {
		// getCharacterEncoding may be null; the container then decodes parameters as
		// ISO-8859-1, the servlet default.
		this(request, request.getCharacterEncoding() != null ? request.getCharacterEncoding() : "ISO-8859-1");
	}

	public RequestHandler(HttpServletRequest request, String charsetName) {
		
		// A null request is rejected at construction, so later methods call it without checks.
		if (request == null)
			throw new RuntimeException("\ufffd\ufffd\ufffd\ufffdrequest\ufffd\ufffd\ufffd\ufffd\u03aanull");
		
		this.request = request;
		this.charsetName = charsetName;
	}

	/*===============================================
	 * 这里是针对普通处理的方法，它们应该可以处理
	 * encType="multipart/form-data"以外的请求
	 *===============================================*/

	public String getParameter(String name) {
		
		String value = request.getParameter(name);
		
		if (value == null)
			return null;
		
		try {
			// Turns the container's string back into bytes with charsetName and rebuilds it with
			// the platform default charset. An unsupported charset name prints the error and
			// yields null.
			return new String(value.getBytes(charsetName));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public String[] getParameterValues(String name) {
		
		String[] values = request.getParameterValues(name);
		
		if (values == null)
			return null;
		
		String[] resultValues = new String[values.length];
		
		for (int i = 0; i < values.length; i++)
			try {
				// With an unsupported charset every slot stays null, because each conversion fails
				// the same way.
				resultValues[i] = new String(values[i].getBytes(charsetName));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		
		return resultValues;
	}

	/*===============================================
	 * 这里是针对encType="multipart/form-data"的
	 * 方法
	 *===============================================*/
	
	public File[] getFiles() {
		
		// Returns the cached array, so a handler parses the body stream only once.
		if (files != null)
			return files;
		
		String[] elementData = getElementData();
		File[] files = new File[elementData.length];
		
		for (int i = 0; i < elementData.length; i++) {
			String elementDatum = elementData[i];
			// A part's headers and content are divided by the first blank line; the +4 skips its
			// CRLF CRLF.
			int separator = elementDatum.indexOf("\r\n\r\n");
			String elementHead = elementDatum.substring(0, separator);
			String elementContent = elementDatum.substring(separator + 4, elementDatum.length());
			files[i] = buildFile(elementHead, elementContent);
		}
		
		this.files = files;
		return files;
	}

	public File getFile(String name) {
		
		File[] files = getFiles();
		File file = null;
		
		for (int i = 0; i < files.length; i++) {
			// Returns the first part whose name field equals name, or null when none does.
			if (files[i].getName().equals(name)) {
				file = files[i];
				break;
			}
		}
		
		return file;
	}

	/**
	 * 这个方法用于接收文件的上传，也可
	 * 以用于接收其他请求
	 * 
	 * @return
	 */
	private byte[] getContentData() {
		
		DataInputStream dis = null;
		byte[] dataBytes = (byte[]) null;
		
		try {
			dis = new DataInputStream(new BufferedInputStream(
					request.getInputStream()));
			int contentLength = request.getContentLength();
			// An unknown length (-1) returns null without reading.
			if (contentLength < 0)
				return dataBytes;
			ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(contentLength, 8192));
			byte[] buffer = new byte[8192];
			// Reads exactly contentLength bytes in chunks of up to 8192. A stream that ends early
			// throws EOFException, which the catch prints, and the result stays null.
			for (int pos = 0; pos < contentLength;) {
				int n = dis.read(buffer, 0, Math.min(buffer.length, contentLength - pos));
				if (n < 0)
					throw new EOFException();
				bos.write(buffer, 0, n);
				pos += n;
			}
			dataBytes = bos.toByteArray();
			return dataBytes;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return dataBytes;
	}

	private String[] getElementData() {
		
		byte[] baContentData = getContentData();
		// The body is decoded as ISO-8859-1, which maps each byte to one char, so binary file
		// content round-trips through getData.
		String strContentData = new String(baContentData, StandardCharsets.ISO_8859_1);
		// The first line up to CR is the boundary delimiter. begin skips it and its CRLF, and end
		// stops at the CRLF before the last delimiter. For
		// "--b\r\nH1\r\n\r\nC1\r\n--b\r\nH2\r\n\r\nC2\r\n--b--\r\n" the kept text is
		// "H1\r\n\r\nC1\r\n--b\r\nH2\r\n\r\nC2", which the split below cuts at "\r\n--b\r\n" into
		// two parts.
		String separator = strContentData.substring(0,
				strContentData.indexOf('\r'));
		int begin = separator.length() + 2;
		int end = strContentData.lastIndexOf("\r\n" + separator);
		strContentData = strContentData.substring(begin, end);
		separator = separator + "\r\n";
		return strContentData.split("\r\n" + separator);
	}

	private File buildFile(String fileHead, String fileContent) {
		
		File file = new File();
		String contentDisposition = "Content-Disposition: [\\S\\w]+";
		String name = "name=\"[^\"]+\"";
		String fileName = "filename=\"[^\"]*\"";
		String contentType = "Content-Type: [\\S\\w]+";
		boolean contentDispositionFlag = false;
		boolean nameFlag = false;
		boolean fileNameFlag = false;
		boolean contentTypeFlag = false;
		// Fields are split at "; " and CRLF, so a Content-Disposition line with name and filename
		// plus a Content-Type line gives four entries. Each entry is matched whole against the
		// patterns, and a flag keeps only the first match of each kind. An entry "filename=..."
		// cannot match the name pattern, because the match must cover the whole entry.
		String[] props = fileHead.split("(; )|(\r\n)");
		
		for (int i = 0; i < props.length; i++) {
			
			if (!contentDispositionFlag && Pattern.matches(contentDisposition, props[i])) {
				
				int begin = props[i].indexOf(": ");
				String value = props[i].substring(begin + 2);
				file.setContentDisposition(value);
				contentDispositionFlag = true;
				
			} else if (!nameFlag && Pattern.matches(name, props[i])) {
				
				int begin = props[i].indexOf('\"');
				int end = props[i].lastIndexOf('\"');
				String value = props[i].substring(begin + 1, end);
				// The ISO-8859-1 chars are turned back into the raw header bytes and decoded with
				// the platform default charset. A name sent as UTF-8 bytes therefore reads
				// correctly when that default is UTF-8.
				file.setName(new String(value.getBytes(StandardCharsets.ISO_8859_1)));
				nameFlag = true;
				
			} else if (!fileNameFlag && Pattern.matches(fileName, props[i])) {
				
				int begin = props[i].indexOf('\"');
				int end = props[i].lastIndexOf('\"');
				String value = props[i].substring(begin + 1, end);
				file.setFilename(new String(value.getBytes(StandardCharsets.ISO_8859_1)));
				fileNameFlag = true;
				
			} else if (!contentTypeFlag && Pattern.matches(contentType, props[i])) {
				
				int begin = props[i].indexOf(": ");
				String value = props[i].substring(begin + 2);
				file.setContentType(value);
				contentTypeFlag = true;
			}
		}
		
		// The content is re-encoded with ISO-8859-1, giving back the original bytes.
		file.setData(fileContent.getBytes(StandardCharsets.ISO_8859_1));
		
		return file;
	}

}
