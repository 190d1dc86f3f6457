/*
 * Singleton helper that reads and writes JSP attributes by scope name and can read a bean property
 * from an attribute through its getter. The strings "page", "request", "session" and "application"
 * map to the PageContext constants; any other non-null string makes reads return null and writes
 * do nothing.
 */
package com.gartanor.hrims.j51.tags;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.jsp.PageContext;

public class TagUtils {

    public static final String PAGE_SCOPE = "page";

    public static final String REQUEST_SCOPE = "request";

    public static final String SESSION_SCOPE = "session";

    public static final String APPLICATION_SCOPE = "application";

    private static TagUtils tagUtils = new TagUtils();

    private TagUtils() {
    }

    public static TagUtils getInstance() {
        return tagUtils;
    }

    /**
     * A null scope uses findAttribute, which searches page, request, session and application
     * scopes in that order.
     */
    private Object getAttribute(PageContext pageContext, String name,
            String scope) {
        Object obj = null;
        if (scope == null) {
            obj = pageContext.findAttribute(name);
        } else if (scope.equals("page")) {
            obj = pageContext.getAttribute(name, PageContext.PAGE_SCOPE);
        } else if (scope.equals("request")) {
            obj = pageContext.getAttribute(name, PageContext.REQUEST_SCOPE);
        } else if (scope.equals("session")) {
            obj = pageContext.getAttribute(name, PageContext.SESSION_SCOPE);
        } else if (scope.equals("application")) {
            obj = pageContext.getAttribute(name, PageContext.APPLICATION_SCOPE);
        }
        return obj;
    }

    public Object getAttribute(PageContext pageContext, String name,
            String property, String scope) {
        Object obj = getAttribute(pageContext, name, scope);
        if (property == null || obj == null)
            return obj;
        // Property "unitName" gives the getter getUnitName; an empty property throws
        // StringIndexOutOfBoundsException here.
        String methodName = new StringBuilder("get").append(
                property.substring(0, 1).toUpperCase()).append(
                property.substring(1, property.length())).toString();
        try {
            // getMethod finds only public no-argument methods here; setAccessible lets the call
            // succeed when the getter is public but its class is not.
            Method method = obj.getClass().getMethod(methodName, null);
            method.setAccessible(true);
            obj = method.invoke(obj, null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public void setAttribute(PageContext pageContext, String id, Object obj,
            String scope) {
        // A null scope stores the value in page scope.
        if (scope == null) {
            pageContext.setAttribute(id, obj);
        } else if (scope.equals("page")) {
            pageContext.setAttribute(id, obj, PageContext.PAGE_SCOPE);
        } else if (scope.equals("request")) {
            pageContext.setAttribute(id, obj, PageContext.REQUEST_SCOPE);
        } else if (scope.equals("session")) {
            pageContext.setAttribute(id, obj, PageContext.SESSION_SCOPE);
        } else if (scope.equals("application")) {
            pageContext.setAttribute(id, obj, PageContext.APPLICATION_SCOPE);
        }
    }

}
