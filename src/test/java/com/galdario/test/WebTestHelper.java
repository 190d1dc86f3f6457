package com.galdario.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Shared test helper: starts the real webapp (src/main/webapp, its web.xml and configs, the
 * classes of target/classes) in an embedded Jetty on a free localhost port once per JVM, logs in
 * as the seeded administrator through the real login action and sends requests to *.do.
 */
public final class WebTestHelper {

	public static final String LOGIN_PATH = "/UserLoginAction.do";
	public static final String ADMIN_USER = "admin";
	public static final String ADMIN_PASSWORD = "admin";

	/**
	 * These are set once and shared by every test in the JVM. The synchronized getters make sure
	 * only one caller sets them.
	 */
	private static Server server;
	private static String baseUrl;
	private static Client admin;

	private WebTestHelper() {
	}

	/** http://localhost:PORT of the started webapp; starts it on the first call. */
	public static synchronized String baseUrl() throws Exception {
		if (server == null) {
			Server s = new Server();
			ServerConnector connector = new ServerConnector(s);
			connector.setHost("localhost");
			// Port 0 lets the system pick a free port, which is read back after start() through
			// getLocalPort().
			connector.setPort(0);
			s.addConnector(connector);
			WebAppContext webapp = new WebAppContext();
			webapp.setContextPath("/");
			// Paths are relative to the working directory, so the tests must run from the project
			// root.
			webapp.setResourceBase(new File("src/main/webapp").getAbsolutePath());
			// as in a deployed war: the webapp's own classes come first and find their
			// configuration folder beside them (target/classes/resources)
			webapp.setExtraClasspath(new File("target/classes").getAbsolutePath());
			// A webapp that fails to start throws here, instead of leaving a server that answers
			// every request with an error.
			webapp.setThrowUnavailableOnStartupException(true);
			// the webapp's pages (JSP) are compiled and served as in a deployment
			webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
			webapp.addEventListener(ContainerInitializer.asContextListener(new JettyJasperInitializer()));
			s.setHandler(webapp);
			s.start();
			// server is set only after start() succeeds, so a failed start is tried again on the
			// next call.
			server = s;
			baseUrl = "http://localhost:" + connector.getLocalPort();
		}
		return baseUrl;
	}

	/** The started webapp's class loader: code loaded through it (as its own thread context loader) finds the webapp's Spring context. */
	public static ClassLoader webappClassLoader() throws Exception {
		baseUrl();
		// baseUrl() makes sure server is set before its handler is read.
		return ((WebAppContext) server.getHandler()).getClassLoader();
	}

	/** The session of the seeded administrator, logged in through the login action. */
	public static synchronized Client admin() throws Exception {
		if (admin == null) {
			Client c = new Client();
			String r = c.post(LOGIN_PATH, "method", "LoginNoSec", "userId", ADMIN_USER, "password", ADMIN_PASSWORD);
			// Without success:true every later call would run without a logged-in session, so the
			// failure is raised here with the answer.
			if (!r.contains("success:true")) {
				throw new IllegalStateException("login failed: " + r);
			}
			// Kept only after a successful login, so a failed one is tried again next time.
			admin = c;
		}
		return admin;
	}

	/** GET as the administrator; params are name, value, name, value, ... */
	public static String get(String path, String... params) throws Exception {
		return admin().get(path, params);
	}

	/** POST (form encoded) as the administrator. */
	public static String post(String path, String... params) throws Exception {
		return admin().post(path, params);
	}

	/** POST as the administrator of method=methodAndParams[0] and the name/value pairs after it; the answer trimmed. */
	public static String postMethod(String path, String... methodAndParams) throws Exception {
		// For example, postMethod(p, "save", "a", "1") posts method=save&a=1.
		String[] p = new String[methodAndParams.length + 1];
		p[0] = "method";
		System.arraycopy(methodAndParams, 0, p, 1, methodAndParams.length);
		return post(path, p).trim();
	}

	/** A new connection to the test database that src/main/resources/jdbc.properties names; the caller closes it. */
	public static Connection connect() throws Exception {
		Properties p = new Properties();
		p.load(new FileInputStream("src/main/resources/jdbc.properties"));
		return DriverManager.getConnection(p.getProperty("jdbc.url"), p.getProperty("jdbc.username"),
				p.getProperty("jdbc.password"));
	}

	/** Runs an update (or DDL) statement on the test database, params bound in order; gives the count of rows changed. */
	public static int exec(String sql, String... params) throws Exception {
		Connection con = connect();
		try {
			// Parameters are bound as strings, whatever the column type.
			PreparedStatement ps = con.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			// Under JDBC's default auto-commit each statement commits on its own, so the running
			// webapp sees the change at once.
			con.close();
		}
	}

	/** All rows of a query on the test database, each row its columns' values as text. */
	public static List<String[]> rows(String query, String... params) throws Exception {
		Connection con = connect();
		try {
			PreparedStatement ps = con.prepareStatement(query);
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			List<String[]> rows = new ArrayList<String[]>();
			while (rs.next()) {
				String[] row = new String[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					// Each value is read with getString, so a count comes back as text such as
					// "6", and SQL NULL as null.
					row[i] = rs.getString(i + 1);
				}
				rows.add(row);
			}
			return rows;
		} finally {
			con.close();
		}
	}

	/** The first column of the first row of a query, null when it has no row. */
	public static String value(String query, String... params) throws Exception {
		List<String[]> rows = rows(query, params);
		// Null both when there is no row and when the first column of the first row is SQL NULL.
		return rows.isEmpty() ? null : rows.get(0)[0];
	}

	/** value() of a count query as a number. */
	public static int count(String query, String... params) throws Exception {
		// Throws NumberFormatException when value() gives null.
		return Integer.parseInt(value(query, params));
	}

	/** One browser session: keeps its session cookie; new Client() starts not logged in. */
	public static class Client {
		/**
		 * Only the JSESSIONID cookie is kept, as "JSESSIONID=..." without its attributes. Other
		 * cookies are not sent back.
		 */
		private String cookie;
		/** HTTP status of the last response. */
		public int status;

		public String get(String path, String... params) throws Exception {
			String q = encode(params);
			return send("GET", path + (q.length() > 0 ? "?" + q : ""), null);
		}

		public String post(String path, String... params) throws Exception {
			return send("POST", path, encode(params));
		}

		/** POST multipart/form-data with one file part (an upload); other parameters go in the path's query. */
		public String upload(String path, String field, String fileName, byte[] content) throws Exception {
			// The nanoTime suffix keeps the boundary unlikely to occur in the file. The file bytes
			// are written as they are between the part header and the closing boundary.
			String boundary = "----hr" + System.nanoTime();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			body.write(content);
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			return send("POST", path, body.toByteArray(), "multipart/form-data; boundary=" + boundary);
		}

		private String send(String method, String path, String body) throws Exception {
			return send(method, path, body == null ? null : body.getBytes("UTF-8"), "application/x-www-form-urlencoded; charset=UTF-8");
		}

		private String send(String method, String path, byte[] body, String contentType) throws Exception {
			HttpURLConnection con = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
			con.setRequestMethod(method);
			// Redirects come back as they are (3xx) so the test sees them, and the session cookie
			// of that response is still kept.
			con.setInstanceFollowRedirects(false);
			if (cookie != null) {
				con.setRequestProperty("Cookie", cookie);
			}
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", contentType);
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			status = con.getResponseCode();
			// Header index 0 is the status line, whose key is null, so the scan starts at 1 and
			// stops at the first missing key.
			for (int i = 1; con.getHeaderFieldKey(i) != null; i++) {
				String value = con.getHeaderField(i);
				if ("Set-Cookie".equalsIgnoreCase(con.getHeaderFieldKey(i)) && value.startsWith("JSESSIONID=")) {
					// A later JSESSIONID replaces the one kept, so the client follows a session
					// the server renews.
					cookie = value.split(";")[0];
				}
			}
			// For 4xx and 5xx getInputStream throws, so the error stream is read. It may be null
			// when there is no body.
			InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
				in.close();
			}
			String type = con.getContentType();
			// With no charset in the Content-Type the body is decoded as ISO-8859-1.
			// "text/html;charset=UTF-8" gives UTF-8.
			String charset = "ISO-8859-1";
			if (type != null && type.toLowerCase().contains("charset=")) {
				charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).trim();
			}
			return buf.toString(charset);
		}

		private static String encode(String[] params) throws Exception {
			StringBuilder sb = new StringBuilder();
			// A trailing name without a value is dropped. Names and values are URL-encoded as
			// UTF-8, with spaces as '+'.
			for (int i = 0; i + 1 < params.length; i += 2) {
				sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			return sb.toString();
		}
	}
}
