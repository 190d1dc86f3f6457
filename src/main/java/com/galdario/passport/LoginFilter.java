/*
 * Servlet filter that passes a request on when the HTTP session already holds a UserSession, and
 * otherwise either lets it through or redirects to a login page. init reads the ignore flag and
 * the pattern list once; doFilter rebuilds the request URL and asks needLogin, which runs
 * matchPatterns and matchPattern over that shared list. Without a session, only URLs matching a
 * pattern continue down the chain.
 */
package com.galdario.passport;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginFilter implements Filter {
  protected FilterConfig filterConfig = null;
  /**
   * Defaults to true, so until init sets it otherwise, requests without a user session pass
   * unchecked.
   */
  protected boolean ignore = true;

  public boolean isIgnore() {
    return this.ignore;
  }

  public void setFilterConfig(FilterConfig filterConfig) {
    this.filterConfig = filterConfig;
  }

  public void setIgnore(boolean ignore) {
    this.ignore = ignore;
  }

  public FilterConfig getFilterConfig() {
    return this.filterConfig;
  }

  protected String[] SSO_NOT_NEED_LOGIN_URL_PATTERNS;

  public LoginFilter() {
  }

  public void init(FilterConfig filterConfig) {
    this.filterConfig = filterConfig;
    String value = filterConfig.getInitParameter("ignore");
    String not_need_login = filterConfig.getInitParameter("not_need_login");
    // The not_need_login parameter must be present, since split is called on it directly; entries
    // are split on commas without trimming, so "/a, /b" yields " /b" with a leading space that
    // never matches.
    SSO_NOT_NEED_LOGIN_URL_PATTERNS = not_need_login.split(",");

    // A missing ignore parameter, or "true" or "yes" in any case, keeps the check off; any other
    // value turns it on.
    if (value == null)
      this.ignore = true;
    else if ((value.equalsIgnoreCase("true")) || (value.equalsIgnoreCase("yes")))
      this.ignore = true;
    else
      this.ignore = false;
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException
  {
    boolean needLogin = false;

    if (UserSession.getUserSession((HttpServletRequest)request) != null)
    {
      filterChain.doFilter(request, response);
    }
    else
    {
      if (this.ignore)
      {
        filterChain.doFilter(request, response);
      }
      else
      {
        // Example: context /app, servlet path /public and path info /a.jsp give /app/public/a.jsp,
        // so patterns must include the context path.
        String currentURL = ((HttpServletRequest)request).getContextPath()
          + ((HttpServletRequest)request).getServletPath();
        String pathInfo = ((HttpServletRequest)request).getPathInfo();
        if (pathInfo != null)
          currentURL = currentURL + pathInfo;

        needLogin = needLogin(currentURL);
        if (!needLogin)
        {
          String path = ((HttpServletRequest)request).getContextPath();
          if (currentURL.startsWith(path + "/ess"))
            ((HttpServletResponse)response)
              .sendRedirect(((HttpServletRequest)request)
              .getContextPath() + 
              "/ess/login/top2login.jsp");
          else {
            ((HttpServletResponse)response)
              .sendRedirect(((HttpServletRequest)request)
              .getContextPath() + 
              "/login/top2login.jsp");
          }
        }
        else
        {
          filterChain.doFilter(request, response);
        }
      }
    }
  }

  // True when the URL matches one of the patterns that may be accessed without login.
  public boolean needLogin(String url)
  {
    boolean result = true;
    result = matchPatterns(SSO_NOT_NEED_LOGIN_URL_PATTERNS, url);

    return result;
  }

  private static boolean matchPatterns(String[] patterns, String uri)
  {
    if ((patterns == null) || (patterns.length == 0))
    {
      return false;
    }

    for (int i = 0; i < patterns.length; i++)
    {
      if (matchPattern(patterns[i], uri))
      {
        return true;
      }
    }

    return false;
  }

  private static boolean matchPattern(String pattern, String uri)
  {
    if ((pattern == null) || (pattern.length() == 0))
    {
      return false;
    }

    if ((uri == null) || (pattern.length() == 0))
    {
      return false;
    }

    // Patterns are tried in turn: "*mid*" matches a contained substring, "*suffix" an ending,
    // "prefix*" a beginning, otherwise the URL must be equal. A failed "*mid*" test falls through
    // to the later tests with the other star kept literal. "*" and "**" match every URL.
    if ((pattern.startsWith("*")) && (pattern.endsWith("*")))
    {
      if ((pattern.length() == 1) || (pattern.length() == 2)) {
        return true;
      }
      String mid = pattern.substring(1, pattern.length() - 1);
      if (uri.indexOf(mid) >= 0)
        return true;
    }
    if (pattern.startsWith("*"))
    {
      if (pattern.length() == 1) {
        return true;
      }
      String right = pattern.substring(1);
      if (uri.endsWith(right)) {
        return true;
      }
    }
    if (pattern.endsWith("*"))
    {
      if (pattern.length() == 1) {
        return true;
      }
      String left = pattern.substring(0, 
        pattern.length() - 1);
      if (uri.startsWith(left)) {
        return true;
      }
    }
    return uri.equals(pattern);
  }

  public void destroy()
  {
  }
}
