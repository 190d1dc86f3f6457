package com.galdario.script.util;

import com.galdario.util.JsonUtil;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * Output of the long-running check jobs: an HTML page written line by line into the response
 * as the check goes on, and the JSON rows of the paged lists.
 */
public class PageUtil {

	private PrintWriter out;

	public PageUtil(PrintWriter out) {
		this.out = out;
	}

	/** The rows (column-name maps) as a JSON array, every value as text. */
	public static String printJsonString(List list) {
		// A null list gives an empty array, so the page always receives valid JSON.
		return list == null ? "[]" : JsonUtil.convertListBySelf(list);
	}

	/**
	 * This sets the charset only if it is called before the response's writer is obtained.
	 */
	public void response(HttpServletResponse response) {
		response.setContentType("text/html; charset=UTF-8");
	}

	/** The page head: charset and style. */
	public void printMeta() {
		out.println("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
				+ "<style type=\"text/css\">body{font-size:12px;}</style></head><body>");
		// Every print flushes, so the browser shows each line while the job is still running.
		out.flush();
	}

	/** One line of progress, scrolled into view. */
	public void printMessage(String message) {
		// The message is written as HTML without escaping, so it may carry markup.
		out.println(message + "<br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}

	/** The end of the page; tells the parent frame that the job has finished. */
	public void printEnded() {
		// The guard lets the page end cleanly when the parent frame has no such function.
		out.println("<script type=\"text/javascript\">if(parent.stopProssor)parent.stopProssor();</script></body></html>");
		out.flush();
	}
}
