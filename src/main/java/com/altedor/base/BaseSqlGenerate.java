/*
 * Builds the grid query for a table named by the request, and picks the generator class by name so
 * a subclass can supply its own query. The result list holds the count SQL, the data SQL and a
 * parameter list, in that order.
 */
package com.altedor.base;

import com.galdario.util.ReflectHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * grid查询工厂
 */
public class BaseSqlGenerate
{
  
  /**
   * grid查询生成sql工厂
   * @return
   */
  public static BaseSqlGenerate getSqlGenerate(String Config)
  {
      // A null or empty class name, or any failure loading or instantiating it, yields a plain
      // BaseSqlGenerate.
      if (Config == null || Config.equals("")) return new BaseSqlGenerate();
      Class clazz = null;
      try
      {
        clazz = ReflectHelper.classForName(Config);
        return (BaseSqlGenerate)clazz.newInstance();
      }
      catch (Exception ex) {}
      return new BaseSqlGenerate();
  }
  
  /**
   * 生成的可执行的sql语句
   * @param request
   * @return ArrayList
   */
  public List buildQueryCaseString(HttpServletRequest request)
		  throws UnsupportedEncodingException
  {
    List rtl = new ArrayList();
    
    List Params = new ArrayList();

    request.getParameter("start");

    request.getParameter("limit");

    String dir = "";

    String sort = "";
    if ((request.getParameter("dir") != null) && (!request.getParameter("dir").equals(""))) {
      dir = URLDecoder.decode(request.getParameter("dir"), "UTF-8");
      // dir and sort are spliced into the SQL text, so each is blanked unless it is asc/desc or
      // word characters.
      if (!dir.equalsIgnoreCase("asc") && !dir.equalsIgnoreCase("desc")) dir = "";
    }

    if ((request.getParameter("sort") != null) && (!request.getParameter("sort").equals(""))) {
      sort = URLDecoder.decode(request.getParameter("sort"), "UTF-8");
      if (!sort.matches("\\w+")) sort = "";
    }

    new BaseBO();
    String tablePre = "SA";
    String mtname = request.getParameter("tabCode");
    // tabCode becomes the table name verbatim, so only word characters and dots pass; anything
    // else throws.
    if (mtname == null || !mtname.matches("[\\w.]+")) throw new IllegalArgumentException("tabCode");

    String sql = "select " + tablePre + ".* from " + mtname + " " + tablePre;
    // The count wraps the unsorted select; e.g. tabCode T_A, sort NAME, dir desc gives "select
    // SA.* from T_A SA" then "order by SA.NAME desc".
    String sizesql = "select count(*) as count from \r\n (" + sql + ") ct";
    if (!sort.equals("")) sql = sql + (new StringBuilder("\r\n order by ")).append(tablePre).append(".").append(sort).append(" ").append(dir).toString();
    
    rtl.add(sizesql);
    rtl.add(sql);
    rtl.add(Params);
    return rtl;
  }
}
