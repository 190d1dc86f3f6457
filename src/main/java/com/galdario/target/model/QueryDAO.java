/*
 * Reads field definitions for configurable query views from the database and turns each row into a
 * TargetmentManage bean keyed by a TargetmentManageId of code and fcode. Each database method gets
 * its own connection from getDatabase, runs a prepared statement, copies rows into beans or maps,
 * and closes what it opened in a finally block. The request-aware overloads first call a plain
 * loader, then call GetConfig for the user's column layout, falling back to the "SYSTEM" layout,
 * and reorder the fields to match it; the two permission variants then hide fields or mark them
 * read-only. getTablesByQueryCode reads the view row through getTargetViewInfo and, for four main
 * tables, widens the table list through getTables and getAvaTables, which feeds
 * GetAdvanceTargetMentByTable. saveSearchConfig stores a saved search for one user and view, and
 * getSearchConfigInfo reads it back.
 */
package com.galdario.target.model;

import com.galdario.passport.UserSession;
import com.galdario.target.pojo.CustomViewManage;
import com.galdario.target.pojo.TargetmentManage;
import com.galdario.target.pojo.TargetmentManageId;
import com.galdario.target.util.TargetException;
import com.galdario.udgrpm.util.PriUtil;
import com.galdario.util.StringHelper;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.lantaria.formtemplate.map.BaseMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class QueryDAO
{
  /**
   * Builds a DataBaseFactory under an admin authorization; if authorization throws
   * UnauthorizedException, the stack trace is printed and null is returned.
   */
  public DataBaseFactory getDatabase()
  {
    try
    {
      return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
    }
    catch (UnauthorizedException e) {
      e.printStackTrace(); }
    return null;
  }

  /**
   * Left join from search rows (b) to field definitions (a) on fcode and code, so a search row
   * without a definition still comes back with every a-column null. ISEMPTY, ISREADONLY and
   * ISMULTIPLE are SQL literals, not table columns. The single parameter is the view code; only
   * search rows with ISVALI 'true' are returned, ordered by b.orderid.
   */
  private static String allsql = "select b.ACODE, b.FCODE, b.NAME,a.TYPE, a.TDESC, a.TAGLENGTH,a.TAGPRECISION, a.TAGSCALE, a.ORDERID,   a.ISVALI, b.FORMTYPE,a.ABOUTCODE,   a.VTYPE, a.FORMAT, a.MINLENGTH,   a.MAXLENGTH, 'true' ISEMPTY, a.DEFAULTVALUE,   b.ISDISABLED, 'false' ISREADONLY, 'true' ISMULTIPLE,   b.GROUPID, a.ISKEY, a.ISORDER,   a.GRIDWIDTH GRIDWIDTH,b.showname from TARGETMENT_SERACH_MANAGE b left join TARGETMENT_MANAGE a  on b.fcode = a.fcode and b.code=a.code  where   b.vcode = ? and b.ISVALI = 'true'  order by b.orderid asc";

  /**
   * Maps each allsql row to a bean and puts in a default wherever a value is null or zero, because
   * the left join can leave a whole definition empty. Returns the beans in b.orderid order, an
   * empty list when the view has no valid search rows, or null after an SQLException.
   */
  public List GetAllQueryTargetMent(String vcode) throws TargetException {
    PreparedStatement st = null;
    ResultSet rs = null;
    List list = new ArrayList();
    Connection con = getDatabase().getConnection();
    try {
      st = con.prepareStatement(allsql);
      st.setString(1, vcode);
      rs = st.executeQuery();

      while (rs.next()) {
        TargetmentManage mana = new TargetmentManage();
        TargetmentManageId manaid = new TargetmentManageId();
        // The id code comes from b.ACODE, the search row's code, not from a.CODE; the request
        // overload later matches layout entries against this value.
        String code = rs.getString(1);
        String fcode = rs.getString(2);
        // A missing definition gets type "VARCHAR2" here and form type "TEXT" below.
        String type = rs.getString(4) == null ? "VARCHAR2" : rs.getString(4);
        String tdesc = rs.getString(5);
        // getInt returns 0 for SQL NULL, so testing for zero catches both a null column and a
        // stored zero. For example, a null TAGLENGTH becomes 100, a null TAGPRECISION 4, a null
        // ORDERID 5 and a null MAXLENGTH 100.
        long taglength = rs.getInt(6) == 0 ? 100L : rs.getInt(6);
        long tagprecision = rs.getInt(7) == 0 ? 4L : rs.getInt(7);
        long tagscale = rs.getInt(8) == 0 ? 0L : rs.getInt(8);
        long orderid = rs.getInt(9) == 0 ? 5L : rs.getInt(9);
        String isvali = rs.getString(10) == null ? "true" : rs.getString(10);
        String formtype = rs.getString(11) == null ? "TEXT" : rs.getString(11);
        // A TEXTAREA form type is turned into TEXT for search forms; every other form type passes
        // through unchanged.
        formtype = "TEXTAREA".equals(formtype) ? "TEXT" : formtype;
        String aboutcode = rs.getString(12) == null ? "" : rs.getString(12);
        String vtype = rs.getString(13) == null ? "" : rs.getString(13);
        String format = rs.getString(14) == null ? "" : rs.getString(14);
        long minlength = rs.getInt(15) == 0 ? 0L : rs.getInt(15);
        long maxlength = rs.getInt(16) == 0 ? 100L : rs.getInt(16);
        // Columns 17, 20 and 21 are literals in allsql, so these null defaults cannot apply:
        // ISEMPTY is always "true", ISREADONLY "false" and ISMULTIPLE "true".
        String isempty = rs.getString(17) == null ? "true" : rs.getString(17);
        String defaultvalue = rs.getString(18) == null ? "" : rs.getString(18);
        String isdisabled = rs.getString(19) == null ? "false" : rs
          .getString(19);
        String isreadonly = rs.getString(20) == null ? "false" : rs
          .getString(20);
        String ismultiple = rs.getString(21) == null ? "false" : rs
          .getString(21);
        String groupid = rs.getString(22) == null ? "" : rs.getString(22);
        String iskey = rs.getString(23) == null ? "false" : rs.getString(23);
        String isorder = rs.getString(24) == null ? "false" : rs
          .getString(24);
        // A null or zero GRIDWIDTH becomes 100 here.
        long gridwidth = rs.getInt(25) == 0 ? 100L : rs.getInt(25);
        // Column 26 is b.showname, so the bean's name is the label from the search row rather than
        // the definition's NAME.
        String name = rs.getString(26);
        manaid.setCode(code);
        manaid.setFcode(fcode);
        mana.setId(manaid);
        mana.setName(name);
        mana.setType(type);
        mana.setTdesc(tdesc);
        mana.setTaglength(taglength);
        mana.setTagprecision(tagprecision);
        mana.setTagscale(tagscale);
        mana.setOrderid(orderid);
        mana.setIsvali(isvali);
        mana.setFormtype(formtype);
        mana.setAboutcode(aboutcode);
        mana.setVtype(vtype);
        mana.setFormat(format);
        mana.setMinlength(minlength);
        mana.setMaxlength(maxlength);
        mana.setIsempty(isempty);
        mana.setDefaultvalue(defaultvalue);
        mana.setIsdisabled(isdisabled);
        mana.setIsreadonly(isreadonly);
        mana.setIsmultiple(ismultiple);
        mana.setGroupid(groupid);
        mana.setIskey(iskey);
        mana.setIsorder(isorder == null ? "false" : isorder);
        mana.setGridwidth(gridwidth == 0L ? 40L : gridwidth);
        list.add(mana);
      }
      return list;
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      // The finally block also runs after the return inside try, so the list is fully built before
      // the statement, result set and connection are closed.
      try {
        if (st != null) {
          st.close();
        }
        if (rs != null) {
          rs.close();
        }
        if (con != null)
          con.close();
        con = null;
      }
      catch (SQLException e)
      {
        e.printStackTrace();
      }
    }
    // Reached only after a caught SQLException, so callers receive null in that case.
    return null;
  }

  /**
   * Gives the search fields of a view in the order of the current user's search layout (type "S").
   * A request without a session uses the "SYSTEM" layout. Fields named in the layout come first,
   * in layout order, followed by any leftover HIDDEN fields; non-hidden fields left out of the
   * layout are dropped. Example: fields [A, B, H(hidden), C] with layout [C, A] give [C, A, H].
   */
  public List GetAllQueryTargetMent(String vcode, HttpServletRequest request)
    throws TargetException
  {
    UserSession user = UserSession.getUserSession(request);
    String ucode = null;

    if (user == null)
      ucode = "SYSTEM";
    else {
      ucode = user.getUcode();
    }

    List nlist = new ArrayList();

    // The loader returns a new list, so removing matched entries from it below changes nothing
    // outside this call.
    List slist = GetAllQueryTargetMent(vcode);

    List ulist = GetConfig(ucode, vcode, "S");
    // Falls back to the "SYSTEM" layout only when the user has no layout rows; if that is also
    // empty, nlist becomes the whole unordered field list.
    if (ulist.size() == 0) {
      ulist = GetConfig("SYSTEM", vcode, "S");
      if (ulist.size() == 0) {
        nlist = slist;
      }
    }

    // When both layouts are empty, ulist is empty too, so this returns slist as it is, even if
    // slist has no entries.
    if ((!nlist.isEmpty()) || (ulist.size() <= 0)) {
      return nlist;
    }

    // Each layout entry takes the first remaining field whose id code equals its acode and moves
    // that field from slist to nlist. Because of the move, a repeated acode can only match a
    // second field with the same code, never the same field again. Layout entries with a null
    // acode are skipped.
    Iterator it = ulist.iterator();
    while (it.hasNext()) {
      CustomViewManage cv = (CustomViewManage)it.next();
      String key = cv.getAcode();
      if (key != null)
      {
        for (int j = 0; j < slist.size(); j++) {
          TargetmentManage tm = (TargetmentManage)slist.get(j);
          TargetmentManageId tId = tm.getId();

          if (key.equals(tId.getCode())) {
            nlist.add(slist.get(j));
            // Breaking right after the removal keeps the index j from running past the shifted
            // list.
            slist.remove(j);
            break;
          }
        }
      }
    }
    // The fields left over are the ones the layout did not name; only those whose form type is
    // HIDDEN (any case) are appended, after the laid-out fields.
    for (int k = 0; k < slist.size(); k++) {
      TargetmentManage tm = (TargetmentManage)slist.get(k);
      if (tm.getFormtype().equalsIgnoreCase("HIDDEN")) {
        nlist.add(slist.get(k));
      }
    }

    return nlist;
  }

  /**
   * Looks up column fc in bk_sys_f_config for the given appleytype with ittype 'Q'. Returns the
   * first row's value, "" when no row matches, or null after an SQLException.
   */
  public String getQcTableByObjType(String objtype)
  {
    String searchSql = "select t.fc from bk_sys_f_config t where appleytype = ? and ittype = 'Q'";

    PreparedStatement st = null;
    ResultSet rs = null;
    new ArrayList();
    Connection con = getDatabase().getConnection();
    try {
      st = con.prepareStatement(searchSql);
      st.setString(1, objtype);

      rs = st.executeQuery();

      if (rs.next()) {
        return rs.getString(1);
      }

      return "";
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    } finally {
      try {
        if (st != null) {
          st.close();
        }
        if (rs != null) {
          rs.close();
        }
        if (con != null)
          con.close();
        con = null;
      }
      catch (SQLException e)
      {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Although written as a left join from definitions (a) to search rows (b), the where conditions
   * on b.vcode and b.ISVALI remove definitions without a search row, so only fields valid in both
   * tables come back. Values are copied as read, without the defaults GetAllQueryTargetMent fills
   * in; ISREADONLY comes from the search row, while ISEMPTY and ISMULTIPLE are the literal 'true'.
   * Returns null after an SQLException.
   */
  public List GetAllQueryTargetMentForForm(String vcode)
    throws TargetException
  {
    PreparedStatement st = null;
    ResultSet rs = null;
    List list = new ArrayList();
    Connection con = getDatabase().getConnection();
    try {
      String sql = "select a.CODE, a.FCODE, a.NAME,    a.TYPE, a.TDESC, a.TAGLENGTH,   a.TAGPRECISION, a.TAGSCALE, a.ORDERID,   a.ISVALI, b.FORMTYPE, a.ABOUTCODE,   a.VTYPE, a.FORMAT, a.MINLENGTH,   a.MAXLENGTH, 'true' ISEMPTY, a.DEFAULTVALUE,   b.ISDISABLED, b.ISREADONLY, 'true' ISMULTIPLE,   b.GROUPID, a.ISKEY, a.ISORDER,   a.GRIDWIDTH   from TARGETMENT_MANAGE a left join TARGETMENT_SERACH_MANAGE b on b.fcode = a.fcode and b.code=a.code where   b.vcode = ? and b.ISVALI = 'true' and a.isvali='true' order by b.orderid asc";

      st = con.prepareStatement(sql);
      st.setString(1, vcode);
      rs = st.executeQuery();
      while (rs.next()) {
        TargetmentManage mana = new TargetmentManage();
        TargetmentManageId manaid = new TargetmentManageId();
        String code = rs.getString(1);
        String fcode = rs.getString(2);
        String name = rs.getString(3);
        String type = rs.getString(4);
        String tdesc = rs.getString(5);
        long taglength = rs.getInt(6);
        long tagprecision = rs.getInt(7);
        long tagscale = rs.getInt(8);
        long orderid = rs.getInt(9);
        String isvali = rs.getString(10);
        String formtype = rs.getString(11);
        String aboutcode = rs.getString(12);
        String vtype = rs.getString(13);
        String format = rs.getString(14);
        long minlength = rs.getInt(15);
        long maxlength = rs.getInt(16);
        String isempty = rs.getString(17);
        String defaultvalue = rs.getString(18);
        String isdisabled = rs.getString(19);
        String isreadonly = rs.getString(20);
        String ismultiple = rs.getString(21);

        String groupid = rs.getString(22);
        String iskey = rs.getString(23);
        String isorder = rs.getString(24);
        long gridwidth = rs.getInt(25);

        // The id code joins code and fcode, for example code NAME in table RS_A01 gives
        // "NAME@RS_A01", so the same column code in two tables yields two different keys.
        manaid.setCode(code + "@" + fcode);
        manaid.setFcode(fcode);
        mana.setId(manaid);
        mana.setName(name);
        mana.setType(type);
        mana.setTdesc(tdesc);
        mana.setTaglength(taglength);
        mana.setTagprecision(tagprecision);
        mana.setTagscale(tagscale);
        mana.setOrderid(orderid);
        mana.setIsvali(isvali);
        mana.setFormtype(formtype);
        mana.setAboutcode(aboutcode);
        mana.setVtype(vtype);
        mana.setFormat(format);
        mana.setMinlength(minlength);
        mana.setMaxlength(maxlength);
        mana.setIsempty(isempty);
        mana.setDefaultvalue(defaultvalue);
        mana.setIsdisabled(isdisabled);
        mana.setIsreadonly(isreadonly);
        mana.setIsmultiple(ismultiple);
        mana.setGroupid(groupid);
        mana.setIskey(iskey);
        mana.setIsorder(isorder == null ? "false" : isorder);
        // A null or zero width becomes 40; isorder becomes "false" when null.
        mana.setGridwidth(gridwidth == 0L ? 40L : gridwidth);
        list.add(mana);
      }
      return list;
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      try {
        if (st != null) {
          st.close();
        }
        if (rs != null) {
          rs.close();
        }
        if (con != null)
          con.close();
        con = null;
      }
      catch (SQLException e)
      {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Inner join of field definitions (t) with list-view rows (t1) for one view code, both required
   * to be valid. ORDERID, ISDISABLED, ISREADONLY, showname, acode, ISCAL and VGRIDWIDTH come from
   * the view row; all other attributes come from the definition. Rows come back in t1.orderid
   * order.
   */
  private static String Itemsql = "select t.CODE,t.FCODE,t.NAME,t.TYPE,t.TDESC,t.TAGLENGTH,t.TAGPRECISION,t.TAGSCALE, t1.ORDERID,t.ISVALI,t.FORMTYPE,t.ABOUTCODE,t.VTYPE,t.FORMAT,t.MINLENGTH,t.MAXLENGTH, t.ISEMPTY,t.DEFAULTVALUE,t1.ISDISABLED,t1.ISREADONLY,t.ISMULTIPLE,t.GROUPID,t.ISKEY, t.ISORDER,t.GRIDWIDTH,t.IS_SEARCH,t.ISINDEX,t.ISABSTRACT,t1.showname,t1.acode,t.rege, t.regextext,t.dataurl,t1.ISCAL,t1.VGRIDWIDTH VGRIDWIDTH from TARGETMENT_MANAGE t ,Targetment_View_Manage t1 where t.code=t1.code  and t.fcode=t1.fcode and t.isvali='true' and t1.vcode = ? and t1.ISVALI = 'true' order by t1.orderid asc";

  /**
   * Builds the columns of a list view in two passes on one connection: first the real fields from
   * Itemsql, then the calculated columns (view rows with iscal '1'), which get fixed attributes.
   * Both are sorted together by TagMentComparator. Returns null after an SQLException.
   */
  public List GetAllQueryItemTargetMent(String vcode)
    throws TargetException
  {
    long starttime = System.currentTimeMillis();
    PreparedStatement st = null;
    ResultSet rs = null;
    List list = new ArrayList();
    Connection con = getDatabase().getConnection();
    try
    {
      st = con.prepareStatement(Itemsql);
      st.setString(1, vcode);
      rs = st.executeQuery();

      while (rs.next()) {
        TargetmentManage mana = new TargetmentManage();
        TargetmentManageId manaid = new TargetmentManageId();
        rs.getString(1);
        String fcode = rs.getString(2);
        String type = rs.getString(4);
        String tdesc = rs.getString(5);
        long taglength = rs.getInt(6);
        long tagprecision = rs.getInt(7);
        long tagscale = rs.getInt(8);
        long orderid = rs.getInt(9);
        String isvali = rs.getString(10);
        String formtype = rs.getString(11);
        String aboutcode = rs.getString(12);
        String vtype = rs.getString(13);
        String format = rs.getString(14);
        long minlength = rs.getInt(15);
        long maxlength = rs.getInt(16);
        String isempty = rs.getString(17);
        String defaultvalue = rs.getString(18);
        String isdisabled = rs.getString(19);
        String isreadonly = rs.getString(20);
        String ismultiple = rs.getString(21);

        String groupid = rs.getString(22);
        String iskey = rs.getString(23);
        String isorder = rs.getString(24);
        long gridwidth = rs.getInt(25);
        // Width rule: a null or zero definition GRIDWIDTH becomes 40, then a positive view
        // VGRIDWIDTH overrides it. Example: GRIDWIDTH null and VGRIDWIDTH 120 give 120; GRIDWIDTH
        // 60 and VGRIDWIDTH null give 60.
        gridwidth = gridwidth == 0L ? 40L : gridwidth;
        long vgridwidth = rs.getInt(35);
        gridwidth = vgridwidth > 0L ? vgridwidth : gridwidth;
        String name = rs.getString(29);
        String acode = rs.getString(30);
        String rege = rs.getString(31);
        String regexText = rs.getString(32);
        String dataUrl = rs.getString(33);
        // Calculated only when the view's ISCAL text is exactly "1"; null or any other text counts
        // as false.
        boolean isCal = (rs.getString(34) != null) && (rs.getString(34).equals("1"));
        // The id code is the view's acode, not the definition's code, so layout matching and
        // permission keys later work with acode.
        manaid.setCode(acode);
        manaid.setFcode(fcode);
        mana.setId(manaid);
        mana.setName(name);
        mana.setType(type);
        mana.setTdesc(tdesc);
        mana.setTaglength(taglength);
        mana.setTagprecision(tagprecision);
        mana.setTagscale(tagscale);
        mana.setOrderid(orderid);
        mana.setIsvali(isvali);
        mana.setFormtype(formtype);
        mana.setAboutcode(aboutcode);
        mana.setVtype(vtype);
        mana.setFormat(format);
        mana.setMinlength(minlength);
        mana.setMaxlength(maxlength);
        mana.setIsempty(isempty);
        mana.setDefaultvalue(defaultvalue);
        mana.setIsdisabled(isdisabled);
        mana.setIsreadonly(isreadonly);
        mana.setIsmultiple(ismultiple);
        mana.setGroupid(groupid);
        mana.setIskey(iskey);
        mana.setIsorder(isorder == null ? "false" : isorder);
        mana.setGridwidth(gridwidth == 0L ? 40L : gridwidth);
        mana.setRege(rege);
        mana.setRegexText(regexText);
        mana.setDataUrl(dataUrl);
        mana.setCal(isCal);
        list.add(mana);
      }

      // The first statement and result set are closed here because st and rs are reused next; the
      // finally block only sees the last ones.
      st.close();
      rs.close();

      // Calculated columns are read from the view table alone, since they need no definition row.
      String _sql = "select t1.code,t1.fcode,t1.orderid,t1.showname,t1.acode,t1.vgridwidth vgridwidth from Targetment_View_Manage t1 where   t1.vcode = ? and t1.ISVALI = 'true' and t1.iscal = '1' order by t1.orderid asc";

      st = con.prepareStatement(_sql);
      st.setString(1, vcode);
      rs = st.executeQuery();

      while (rs.next()) {
        TargetmentManage mana = new TargetmentManage();
        TargetmentManageId manaid = new TargetmentManageId();
        rs.getString(1);
        String fcode = rs.getString(2);
        // Calculated columns get fixed attributes: VARCHAR2, TEXT form type, length 400, precision
        // and scale 3, and a width of 80 unless the view gives a positive VGRIDWIDTH.
        String type = "VARCHAR2";
        String tdesc = "";
        long taglength = 400L;
        long tagprecision = 3L;
        long tagscale = 3L;
        long orderid = rs.getInt(3);
        String isvali = "true";
        String formtype = "TEXT";
        String aboutcode = "";
        String vtype = "";
        String format = "";
        long minlength = 0L;
        long maxlength = 0L;
        String isempty = "false";
        String defaultvalue = "";
        String isdisabled = "false";
        String isreadonly = "false";
        String ismultiple = "false";
        String groupid = "";
        String iskey = "false";
        String isorder = "false";
        long gridwidth = 80L;
        long vgridwidth = rs.getInt(6);
        gridwidth = vgridwidth > 0L ? vgridwidth : gridwidth;
        String name = rs.getString(4);
        String acode = rs.getString(5);
        manaid.setCode(acode);
        manaid.setFcode(fcode);
        mana.setId(manaid);
        mana.setName(name);
        mana.setType(type);
        mana.setTdesc(tdesc);
        mana.setTaglength(taglength);
        mana.setTagprecision(tagprecision);
        mana.setTagscale(tagscale);
        mana.setOrderid(orderid);
        mana.setIsvali(isvali);
        mana.setFormtype(formtype);
        mana.setAboutcode(aboutcode);
        mana.setVtype(vtype);
        mana.setFormat(format);
        mana.setMinlength(minlength);
        mana.setMaxlength(maxlength);
        mana.setIsempty(isempty);
        mana.setDefaultvalue(defaultvalue);
        mana.setIsdisabled(isdisabled);
        mana.setIsreadonly(isreadonly);
        mana.setIsmultiple(ismultiple);
        mana.setGroupid(groupid);
        mana.setIskey(iskey);
        mana.setIsorder(isorder == null ? "false" : isorder);
        mana.setGridwidth(gridwidth == 0L ? 40L : gridwidth);
        mana.setCal(true);
        list.add(mana);
      }

      // The two passes each arrive in orderid order and are merged here by TagMentComparator;
      // Collections.sort is stable, so entries it ranks equal keep their insertion order, with
      // real fields ahead of calculated ones.
      TagMentComparator comp = new TagMentComparator();
      Collections.sort(list, comp);

      long endtime = System.currentTimeMillis();
      // Prints the elapsed milliseconds to standard output.
      System.out.println("GetAllQueryItemTargetMent:" + (endtime - starttime));
      return list; } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      try {
        if (st != null) {
          st.close();
        }
        if (rs != null) {
          rs.close();
        }
        if (con != null)
          con.close();
        con = null;
      }
      catch (SQLException e)
      {
        e.printStackTrace();
      }
    }
    return null;
  }
  /**
   * Same two-pass build as the one-argument version, but when is_report is "1" the field query
   * also keeps only definitions with isreport '1'. Any other value, including null, leaves out
   * that filter. ISREPORT is read as column 36 onto each real field. The calculated-column pass
   * ignores is_report.
   */
  public List GetAllQueryItemTargetMent(String vcode,String is_report)
  throws TargetException
{
  long starttime = System.currentTimeMillis();
  PreparedStatement st = null;
  ResultSet rs = null;
  List list = new ArrayList();
  Connection con = getDatabase().getConnection();
  // This local query shadows the static Itemsql, adds t.ISREPORT as a 36th column, and appends the
  // report filter only when asked.
  String Itemsql = "select t.CODE,t.FCODE,t.NAME,t.TYPE,t.TDESC,t.TAGLENGTH,t.TAGPRECISION,t.TAGSCALE, t1.ORDERID,t.ISVALI,t.FORMTYPE,t.ABOUTCODE,t.VTYPE,t.FORMAT,t.MINLENGTH,t.MAXLENGTH, t.ISEMPTY,t.DEFAULTVALUE,t1.ISDISABLED,t1.ISREADONLY,t.ISMULTIPLE,t.GROUPID,t.ISKEY, t.ISORDER,t.GRIDWIDTH,t.IS_SEARCH,t.ISINDEX,t.ISABSTRACT,t1.showname,t1.acode,t.rege, t.regextext,t.dataurl,t1.ISCAL,t1.VGRIDWIDTH VGRIDWIDTH,t.ISREPORT " +
  		" from TARGETMENT_MANAGE t ,Targetment_View_Manage t1 where t.code=t1.code "+
  		" and t.fcode=t1.fcode and t.isvali='true' and t1.vcode = ? and t1.ISVALI = 'true' "+
  		("1".equals(is_report)?" and t.isreport = ?  ":"")+
  		" order by t1.orderid asc"
  		;
  try
  {
    st = con.prepareStatement(Itemsql);
    st.setString(1, vcode);
    // The second placeholder exists only when the report clause was appended, so this binding must
    // follow the same test as the SQL text.
    if ("1".equals(is_report)) {
    	st.setString(2, "1");
    }
    rs = st.executeQuery();

    while (rs.next()) {
      TargetmentManage mana = new TargetmentManage();
      TargetmentManageId manaid = new TargetmentManageId();
      rs.getString(1);
      String fcode = rs.getString(2);
      String type = rs.getString(4);
      String tdesc = rs.getString(5);
      long taglength = rs.getInt(6);
      long tagprecision = rs.getInt(7);
      long tagscale = rs.getInt(8);
      long orderid = rs.getInt(9);
      String isvali = rs.getString(10);
      String formtype = rs.getString(11);
      String aboutcode = rs.getString(12);
      String vtype = rs.getString(13);
      String format = rs.getString(14);
      long minlength = rs.getInt(15);
      long maxlength = rs.getInt(16);
      String isempty = rs.getString(17);
      String defaultvalue = rs.getString(18);
      String isdisabled = rs.getString(19);
      String isreadonly = rs.getString(20);
      String ismultiple = rs.getString(21);

      String groupid = rs.getString(22);
      String iskey = rs.getString(23);
      String isorder = rs.getString(24);
      long gridwidth = rs.getInt(25);
      gridwidth = gridwidth == 0L ? 40L : gridwidth;
      long vgridwidth = rs.getInt(35);
      gridwidth = vgridwidth > 0L ? vgridwidth : gridwidth;
      String name = rs.getString(29);
      String acode = rs.getString(30);
      String rege = rs.getString(31);
      String regexText = rs.getString(32);
      String dataUrl = rs.getString(33);
      boolean isCal = (rs.getString(34) != null) && (rs.getString(34).equals("1"));
      String isreport=rs.getString(36);
      manaid.setCode(acode);
      manaid.setFcode(fcode);
      mana.setId(manaid);
      mana.setName(name);
      mana.setType(type);
      mana.setTdesc(tdesc);
      mana.setTaglength(taglength);
      mana.setTagprecision(tagprecision);
      mana.setTagscale(tagscale);
      mana.setOrderid(orderid);
      mana.setIsvali(isvali);
      mana.setFormtype(formtype);
      mana.setAboutcode(aboutcode);
      mana.setVtype(vtype);
      mana.setFormat(format);
      mana.setMinlength(minlength);
      mana.setMaxlength(maxlength);
      mana.setIsempty(isempty);
      mana.setDefaultvalue(defaultvalue);
      mana.setIsdisabled(isdisabled);
      mana.setIsreadonly(isreadonly);
      mana.setIsmultiple(ismultiple);
      mana.setGroupid(groupid);
      mana.setIskey(iskey);
      mana.setIsorder(isorder == null ? "false" : isorder);
      mana.setGridwidth(gridwidth == 0L ? 40L : gridwidth);
      mana.setRege(rege);
      mana.setRegexText(regexText);
      mana.setDataUrl(dataUrl);
      mana.setCal(isCal);
      mana.setIsreport(isreport);
      list.add(mana);
    }

    // Closed before st and rs are reused for the calculated-column query.
    st.close();
    rs.close();

    String _sql = "select t1.code,t1.fcode,t1.orderid,t1.showname,t1.acode,t1.vgridwidth vgridwidth from Targetment_View_Manage t1 where   t1.vcode = ? and t1.ISVALI = 'true' and t1.iscal = '1' order by t1.orderid asc";

    st = con.prepareStatement(_sql);
    st.setString(1, vcode);
    rs = st.executeQuery();

    while (rs.next()) {
      TargetmentManage mana = new TargetmentManage();
      TargetmentManageId manaid = new TargetmentManageId();
      rs.getString(1);
      String fcode = rs.getString(2);
      String type = "VARCHAR2";
      String tdesc = "";
      long taglength = 400L;
      long tagprecision = 3L;
      long tagscale = 3L;
      long orderid = rs.getInt(3);
      String isvali = "true";
      String formtype = "TEXT";
      String aboutcode = "";
      String vtype = "";
      String format = "";
      long minlength = 0L;
      long maxlength = 0L;
      String isempty = "false";
      String defaultvalue = "";
      String isdisabled = "false";
      String isreadonly = "false";
      String ismultiple = "false";
      String groupid = "";
      String iskey = "false";
      String isorder = "false";
      long gridwidth = 80L;
      // Calculated columns default to width 80; a positive VGRIDWIDTH replaces it.
      long vgridwidth = rs.getInt(6);
      gridwidth = vgridwidth > 0L ? vgridwidth : gridwidth;
      String name = rs.getString(4);
      String acode = rs.getString(5);
      manaid.setCode(acode);
      manaid.setFcode(fcode);
      mana.setId(manaid);
      mana.setName(name);
      mana.setType(type);
      mana.setTdesc(tdesc);
      mana.setTaglength(taglength);
      mana.setTagprecision(tagprecision);
      mana.setTagscale(tagscale);
      mana.setOrderid(orderid);
      mana.setIsvali(isvali);
      mana.setFormtype(formtype);
      mana.setAboutcode(aboutcode);
      mana.setVtype(vtype);
      mana.setFormat(format);
      mana.setMinlength(minlength);
      mana.setMaxlength(maxlength);
      mana.setIsempty(isempty);
      mana.setDefaultvalue(defaultvalue);
      mana.setIsdisabled(isdisabled);
      mana.setIsreadonly(isreadonly);
      mana.setIsmultiple(ismultiple);
      mana.setGroupid(groupid);
      mana.setIskey(iskey);
      mana.setIsorder(isorder == null ? "false" : isorder);
      mana.setGridwidth(gridwidth == 0L ? 40L : gridwidth);
      mana.setCal(true);
      list.add(mana);
    }

    // Real fields and calculated columns are sorted together, as in the one-argument version.
    TagMentComparator comp = new TagMentComparator();
    Collections.sort(list, comp);

    long endtime = System.currentTimeMillis();
    System.out.println("GetAllQueryItemTargetMent:" + (endtime - starttime));
    return list; } catch (SQLException e) {
    e.printStackTrace();
  } finally {
    try {
      if (st != null) {
        st.close();
      }
      if (rs != null) {
        rs.close();
      }
      if (con != null)
        con.close();
      con = null;
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
  }
  return null;
}

  /**
   * List-view counterpart of the search overload: it loads fields through the report-aware loader,
   * using the request's "isreport" parameter, and reorders them by the user's list layout (type
   * "L"), falling back to "SYSTEM". The reorder follows the same rules: laid-out fields first,
   * then leftover HIDDEN fields.
   */
  public List GetAllQueryItemTargetMent(String vcode, HttpServletRequest request)
    throws TargetException
  {
    UserSession user = UserSession.getUserSession(request);
    // When the request has no isreport parameter this is null, so the report filter is not
    // applied.
    String isreport=request.getParameter("isreport");
    String ucode = null;

    if (user == null)
      ucode = "SYSTEM";
    else {
      ucode = user.getUcode();
    }

    List nlist = new ArrayList();

    List slist = GetAllQueryItemTargetMent(vcode,isreport);

    List ulist = GetConfig(ucode, vcode, "L");
    if (ulist.size() == 0) {
      ulist = GetConfig("SYSTEM", vcode, "L");
      if (ulist.size() == 0) {
        nlist = slist;
      }
    }

    // With no user or SYSTEM layout, the loaded list is returned unordered by layout.
    if ((!nlist.isEmpty()) || (ulist.size() <= 0)) {
      return nlist;
    }
    Iterator it = ulist.iterator();
    while (it.hasNext()) {
      CustomViewManage cv = (CustomViewManage)it.next();
      String key = cv.getAcode();
      if (key != null)
      {
        // Layout acodes are compared with the id code set from the view's acode, and each matched
        // field moves from slist to nlist.
        for (int j = 0; j < slist.size(); j++) {
          TargetmentManage tm = (TargetmentManage)slist.get(j);
          TargetmentManageId tId = tm.getId();

          if (key.equals(tId.getCode())) {
            nlist.add(slist.get(j));
            slist.remove(j);
            break;
          }
        }
      }
    }

    // Fields the layout did not name are kept only if their form type is HIDDEN.
    for (int j = 0; j < slist.size(); j++) {
      TargetmentManage tm = (TargetmentManage)slist.get(j);

      if (tm.getFormtype().equalsIgnoreCase("HIDDEN")) {
        nlist.add(slist.get(j));
      }
    }

    return nlist;
  }

  /**
   * Applies resource permissions to the laid-out list fields, changing the beans in place. A field
   * whose table is under privilege control is hidden when the user lacks table-level IREAD on
   * "INDEX_PRI_TreeConfig". Otherwise each visible, non-ID, non-SID, non-calculated field is
   * checked on the key "fcode_code": with none of IREAD, IMODIFY or IADD it is hidden. With read
   * access only, isPriReadonly is "true"; with modify or add it is "false".
   */
  public List GetAllQueryItemTargetMentPermission(String vcode, HttpServletRequest request)
    throws TargetException
  {
    UserSession USession = UserSession.getUserSession(request);
    List tempList = GetAllQueryItemTargetMent(vcode, request);
    Iterator it = tempList.iterator();
    while (it.hasNext()) {
      TargetmentManage tm = (TargetmentManage)it.next();
      TargetmentManageId tId = tm.getId();
      String fcode = tId.getFcode();
      // Fields of tables not under privilege control pass through unchanged.
      if (!PriUtil.getInstance().isPriControl(fcode))
        continue;
      boolean tabRead = USession.getLoginUser().getResPermission(
        "INDEX_PRI_TreeConfig", "IREAD", fcode);
      USession.getLoginUser().getResPermission(
        "INDEX_PRI_TreeConfig", "IADD", fcode);
      USession.getLoginUser().getResPermission(
        "INDEX_PRI_TreeConfig", "IDEL", fcode);
      USession.getLoginUser().getResPermission(
        "INDEX_PRI_TreeConfig", "IMODIFY", fcode);

      // A missing table-level read permission hides the field, whatever its field-level
      // permissions.
      if (!tabRead) {
        tm.setFormtype("HIDDEN");
      }
      else
      {
        // Already hidden fields, ID and SID (any case) and calculated columns keep their settings
        // without field-level checks.
        if ((!"HIDDEN".equalsIgnoreCase(tm.getFormtype())) && (!"ID".equalsIgnoreCase(tId.getCode())) && (!"SID".equalsIgnoreCase(tId.getCode())) && (!tm.isCal()))
        {
          boolean _hasreadpri = false;
          boolean _hasmodifypri = false;
          boolean _hasaddpri = false;

          // Example key: table RS_A01 and field code NAME give "RS_A01_NAME"; the code is the view
          // acode set by the loader.
          _hasreadpri = USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig", "IREAD", tId.getFcode() + "_" + tId.getCode());

          _hasmodifypri = USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig", "IMODIFY", tId.getFcode() + "_" + tId.getCode());

          _hasaddpri = USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig", "IADD", tId.getFcode() + "_" + tId.getCode());

          if ((!_hasreadpri) && (!_hasmodifypri) && (!_hasaddpri))
          {
            tm.setFormtype("HIDDEN");
          }
          else {
            String _hasPri = "true";
            // Modify or add permission makes the field editable; read alone makes it read-only.
            if ((_hasmodifypri) || (_hasaddpri))
            {
              _hasPri = "false";
            }
            tm.setIsPriReadonly(_hasPri);
          }
        }
      }
    }
    return tempList;
  }

  /**
   * Same permission pass as GetAllQueryItemTargetMentPermission with one difference for the field
   * whose code equals BaseMap.unitPostS. That field is checked even when it is already HIDDEN, and
   * when the user has no field-level permission it is set to TEXT instead of being hidden.
   */
  public List GetAllQueryItemTargetMentPermissionPerson(String vcode, HttpServletRequest request) throws TargetException
  {
    UserSession USession = UserSession.getUserSession(request);
    List tempList = GetAllQueryItemTargetMent(vcode, request);
    Iterator it = tempList.iterator();
    while (it.hasNext()) {
      TargetmentManage tm = (TargetmentManage)it.next();
      TargetmentManageId tId = tm.getId();
      String fcode = tId.getFcode();
      if (!PriUtil.getInstance().isPriControl(fcode))
        continue;
      boolean tabRead = USession.getLoginUser().getResPermission(
        "INDEX_PRI_TreeConfig", "IREAD", fcode);
      USession.getLoginUser().getResPermission(
        "INDEX_PRI_TreeConfig", "IADD", fcode);
      USession.getLoginUser().getResPermission(
        "INDEX_PRI_TreeConfig", "IDEL", fcode);
      USession.getLoginUser().getResPermission(
        "INDEX_PRI_TreeConfig", "IMODIFY", fcode);

      if (!tabRead)
        tm.setFormtype("HIDDEN");
      else
      {
        // The unitPostS field enters the field-level check even when its form type is HIDDEN; ID,
        // SID and calculated columns are still left out.
        if (((!"HIDDEN".equalsIgnoreCase(tm.getFormtype())) || (BaseMap.unitPostS.equals(tId.getCode()))) && (!"ID".equalsIgnoreCase(tId.getCode())) && (!"SID".equalsIgnoreCase(tId.getCode())) && (!tm.isCal()))
        {
          boolean _hasreadpri = false;
          boolean _hasmodifypri = false;
          boolean _hasaddpri = false;

          _hasreadpri = USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig", "IREAD", tId.getFcode() + "_" + tId.getCode());

          _hasmodifypri = USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig", "IMODIFY", tId.getFcode() + "_" + tId.getCode());

          _hasaddpri = USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig", "IADD", tId.getFcode() + "_" + tId.getCode());

          if ((!_hasreadpri) && (!_hasmodifypri) && (!_hasaddpri))
          {
            // With no field permission, the unitPostS field is shown as TEXT, and isPriReadonly is
            // left unset; every other field is hidden.
            if (BaseMap.unitPostS.equals(tId.getCode()))
              tm.setFormtype("TEXT");
            else
              tm.setFormtype("HIDDEN");
          }
          else
          {
            String _hasPri = "true";
            if ((_hasmodifypri) || (_hasaddpri)) {
              _hasPri = "false";
            }
            tm.setIsPriReadonly(_hasPri);
          }
        }
      }
    }
    return tempList;
  }

  /**
   * Loads every definition row for the tables behind a view, using the list from
   * getTablesByQueryCode. Returns null when that list is blank, or after an SQLException. Rows
   * come back in the order the database returns them, with values copied as read except isorder
   * and gridwidth.
   */
  public List GetAdvanceTargetMentByTable(String vcode) throws TargetException {
    PreparedStatement st = null;
    ResultSet rs = null;
    List list = new ArrayList();
    String tables = getTablesByQueryCode(vcode);

    if (StringUtils.isBlank(tables))
    {
      return null;
    }
    // The IN list always starts with the literal 'nothistable', so it is never empty. Example:
    // "RS_A01,RS_B01" gives IN ('nothistable','RS_A01','RS_B01').
    String tablesCondition = "'nothistable'";
    String[] tablesArr = tables.split(",");
    for (int i = 0; i < tablesArr.length; i++)
      tablesCondition = tablesCondition + ",'" + tablesArr[i] + "'";
    String sql = "select * from Targetment_Manage where fcode in (" + tablesCondition + ")";
    Connection con = getDatabase().getConnection();
    try {
      st = con.prepareStatement(sql);
      rs = st.executeQuery();
      // The select * result is read by position, so the first 25 columns of Targetment_Manage must
      // be in the order read here, code first and gridwidth last.
      while (rs.next()) {
        TargetmentManage mana = new TargetmentManage();
        TargetmentManageId manaid = new TargetmentManageId();
        String code = rs.getString(1);
        String fcode = rs.getString(2);
        String name = rs.getString(3);
        String type = rs.getString(4);
        String tdesc = rs.getString(5);
        long taglength = rs.getInt(6);
        long tagprecision = rs.getInt(7);
        long tagscale = rs.getInt(8);
        long orderid = rs.getInt(9);
        String isvali = rs.getString(10);
        String formtype = rs.getString(11);
        String aboutcode = rs.getString(12);
        String vtype = rs.getString(13);
        String format = rs.getString(14);
        long minlength = rs.getInt(15);
        long maxlength = rs.getInt(16);
        String isempty = rs.getString(17);
        String defaultvalue = rs.getString(18);
        String isdisabled = rs.getString(19);
        String isreadonly = rs.getString(20);
        String ismultiple = rs.getString(21);

        String groupid = rs.getString(22);
        String iskey = rs.getString(23);
        String isorder = rs.getString(24);
        long gridwidth = rs.getInt(25);

        manaid.setCode(code);
        manaid.setFcode(fcode);
        mana.setId(manaid);
        mana.setName(name);
        mana.setType(type);
        mana.setTdesc(tdesc);
        mana.setTaglength(taglength);
        mana.setTagprecision(tagprecision);
        mana.setTagscale(tagscale);
        mana.setOrderid(orderid);
        mana.setIsvali(isvali);
        mana.setFormtype(formtype);
        mana.setAboutcode(aboutcode);
        mana.setVtype(vtype);
        mana.setFormat(format);
        mana.setMinlength(minlength);
        mana.setMaxlength(maxlength);
        mana.setIsempty(isempty);
        mana.setDefaultvalue(defaultvalue);
        mana.setIsdisabled(isdisabled);
        mana.setIsreadonly(isreadonly);
        mana.setIsmultiple(ismultiple);
        mana.setGroupid(groupid);
        mana.setIskey(iskey);
        mana.setIsorder(isorder == null ? "false" : isorder);
        // Only isorder and gridwidth get defaults here: "false" for a null isorder and 40 for a
        // null or zero width.
        mana.setGridwidth(gridwidth == 0L ? 40L : gridwidth);
        list.add(mana);
      }
      return list;
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      try {
        if (st != null) {
          st.close();
        }
        if (rs != null) {
          rs.close();
        }
        if (con != null)
          con.close();
      }
      catch (SQLException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Replaces the saved search of one user and view: deletes any existing row for that user and
   * view code, then inserts the new values on the same connection. Returns false if either
   * statement throws SQLException, true otherwise.
   */
  public boolean saveSearchConfig(String userCode, String vcode, String sqlDefine, String sqlText, String sqlshowText, String sqlstore)
  {
    String deleteSql = "delete from TARGET_SEARCH_CONFIG where USERCODE=? and VCODE=? ";
    String insertsql = "INSERT INTO TARGET_SEARCH_CONFIG (USERCODE, SQLDEFINE, SQLTEXT,  SQLSHOWTEXT, SQLSTORE, VCODE) VALUES ( ?,? ,? ,?,? ,? )";

    PreparedStatement st = null;
    new ArrayList();
    Connection con = getDatabase().getConnection();
    try {
      // The delete runs first so that the pair of user code and view code keeps at most one row
      // after the insert.
      st = con.prepareStatement(deleteSql);
      st.setString(1, userCode);
      st.setString(2, vcode);
      st.execute();
      st = con.prepareStatement(insertsql);
      st.setString(1, userCode);
      st.setString(2, sqlDefine);
      st.setString(3, sqlText);
      st.setString(4, sqlshowText);
      st.setString(5, sqlstore);
      st.setString(6, vcode);
      st.execute();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      return false;
    } finally {
      try {
        if (st != null) {
          st.close();
        }
        if (con != null)
          con.close();
      }
      catch (SQLException e) {
        e.printStackTrace();
      }
    }

    return true;
  }

  /**
   * Merges a comma-separated table list into the tables found by getAvaTables for maincode. The
   * tree tables come first, followed by each listed table not already present, in first-seen
   * order, joined with commas. Example: tree tables [RS_A01, RS_B01] and tables "RS_B01,RS_X" give
   * "RS_A01,RS_B01,RS_X". Entries are compared exactly, without trimming or case folding.
   */
  public String getTables(String maincode, String tables) {
    List Aval = getAvaTables(maincode);
    String[] _tables = tables.split(",");
    String tb;
    for (String s : _tables) {
       tb = s;
      if (!Aval.contains(tb)) {
        Aval.add(tb);
      }

    }

    String[] ntables = (String[])Aval.toArray(new String[0]);
    return StringHelper.join(",", ntables);
  }

  /**
   * Reads MAINTABLE (trimmed) and TABLES from the view row. Only when the main table is RS_A01,
   * RS_B01, RS_K01 or RS_G01 (any case) is the list widened through getTables; otherwise TABLES is
   * returned as stored.
   */
  public String getTablesByQueryCode(String vcode)
  {
    DBRow viewRow = getTargetViewInfo(vcode);
    String maincode = viewRow.getField("MAINTABLE").getValue().toString().trim();
    String tablestr = viewRow.getField("TABLES").getValue().toString();
    if (("RS_A01".equalsIgnoreCase(maincode)) || ("RS_B01".equalsIgnoreCase(maincode)) || ("RS_K01".equalsIgnoreCase(maincode)) || ("RS_G01".equalsIgnoreCase(maincode)))
    {
      tablestr = getTables(maincode, tablestr);
    }
    return tablestr;
  }

  /**
   * Collects the valid TARGET_MANAGE codes whose own code or parent code equals snode, in code
   * order. For RS_A01 the query also takes RS_B01, RS_K01 and RS_G01 and their children; for those
   * three the query also takes RS_UNMK. Any other node gets only itself and its children.
   */
  public List getAvaTables(String snode)
  {
    String treesql = "";
    // snode is matched here ignoring case, but it is bound into the query exactly as passed.
    if (snode.equalsIgnoreCase("RS_A01"))
    {
      treesql = "select t.name text,t.CODE id,t.FCODE fid,CONCAT(t.CODE,'@',t.type)  qtip,(case when t.type = 2 and t.isvali = 'false' then 'taget_folder_del' when t.type = 2 and t.isvali = 'true' then 'taget_folder_notdel' when t.type = 1 and t.isvali = 'false' then 'taget_leaf_del' when t.type = 1 and t.isvali = 'true' then 'taget_leaf_notdel' else 'folder' end) iconCls  from TARGET_MANAGE t  where ((t.CODE=? or t.FCODE=?) or (t.CODE='RS_B01' or t.FCODE='RS_B01') or (t.CODE='RS_K01' or t.FCODE='RS_K01') or (t.CODE='RS_G01' or t.FCODE='RS_G01') ) and t.isvali = 'true'  order by t.CODE asc,t.isvali desc,t.orderid asc";
    }
    else if (snode.equalsIgnoreCase("RS_B01")) {
      treesql = "select t.name text,t.CODE id,t.FCODE fid,CONCAT(t.CODE,'@',t.type)  qtip,(case when t.type = 2 and t.isvali = 'false' then 'taget_folder_del' when t.type = 2 and t.isvali = 'true' then 'taget_folder_notdel' when t.type = 1 and t.isvali = 'false' then 'taget_leaf_del' when t.type = 1 and t.isvali = 'true' then 'taget_leaf_notdel' else 'folder' end) iconCls  from TARGET_MANAGE t  where (t.CODE=? or t.FCODE=? or t.CODE='RS_UNMK') and t.isvali = 'true'  order by t.CODE asc,t.isvali desc,t.orderid asc";
    }
    else if (snode.equalsIgnoreCase("RS_K01"))
    {
      treesql = "select t.name text,t.CODE id,t.FCODE fid,CONCAT(t.CODE,'@',t.type)  qtip,(case when t.type = 2 and t.isvali = 'false' then 'taget_folder_del' when t.type = 2 and t.isvali = 'true' then 'taget_folder_notdel' when t.type = 1 and t.isvali = 'false' then 'taget_leaf_del' when t.type = 1 and t.isvali = 'true' then 'taget_leaf_notdel' else 'folder' end) iconCls  from TARGET_MANAGE t  where (t.CODE=? or t.FCODE=? or t.CODE='RS_UNMK') and t.isvali = 'true'  order by t.CODE asc,t.isvali desc,t.orderid asc";
    }
    else if (snode.equalsIgnoreCase("RS_G01"))
    {
      treesql = "select t.name text,t.CODE id,t.FCODE fid,CONCAT(t.CODE,'@',t.type)  qtip,(case when t.type = 2 and t.isvali = 'false' then 'taget_folder_del' when t.type = 2 and t.isvali = 'true' then 'taget_folder_notdel' when t.type = 1 and t.isvali = 'false' then 'taget_leaf_del' when t.type = 1 and t.isvali = 'true' then 'taget_leaf_notdel' else 'folder' end) iconCls  from TARGET_MANAGE t  where (t.CODE=? or t.FCODE=? or t.CODE='RS_UNMK') and t.isvali = 'true'  order by t.CODE asc,t.isvali desc,t.orderid asc";
    }
    else
    {
      treesql = "select t.name text,t.CODE id,t.FCODE fid,CONCAT(t.CODE,'@',t.type)  qtip,(case when t.type = 2 and t.isvali = 'false' then 'taget_folder_del' when t.type = 2 and t.isvali = 'true' then 'taget_folder_notdel' when t.type = 1 and t.isvali = 'false' then 'taget_leaf_del' when t.type = 1 and t.isvali = 'true' then 'taget_leaf_notdel' else 'folder' end) iconCls  from TARGET_MANAGE t  where (t.CODE=? or t.FCODE=? ) and t.isvali = 'true'  order by t.CODE asc,t.isvali desc,t.orderid asc";
    }

    BaseBO bo = new BaseBO();
    // Both placeholders, t.CODE=? and t.FCODE=?, are bound to snode.
    Collection co = bo.output(treesql, new String[] { snode, snode });
    Iterator it = co.iterator();
    List l = new ArrayList();
    while (it.hasNext()) {
      DBRow dr = (DBRow)it.next();
      // Only the id alias (t.CODE) of each row is kept.
      String tb = dr.getField("ID").getValue().toString();
      l.add(tb);
    }

    return l;
  }

  /**
   * Returns MAINTABLE of the view as stored; unlike getTablesByQueryCode, it does not trim it.
   */
  public String getMaintByQueryCode(String vcode)
  {
    String mtable = null;
    DBRow viewRow = getTargetViewInfo(vcode);
    mtable = viewRow.getField("MAINTABLE").getValue().toString();
    return mtable;
  }

  /**
   * Returns the first Target_View row for the view code, or null when the view does not exist.
   */
  public DBRow getTargetViewInfo(String vcode) {
    String vsql = "select * from Target_View a where a.vcode = ?";
    BaseBO bo = new BaseBO();
    Collection co = bo.output(vsql, new String[] { vcode });
    Iterator it = co.iterator();
    if (it.hasNext())
      return (DBRow)it.next();
    return null;
  }

  /**
   * Reads the saved search with fallback to the default row enabled.
   */
  public Map getSearchConfigInfo(String vcode, String userCode)
  {
    return getSearchConfigInfo(vcode, userCode, true);
  }
  /**
   * Returns the four saved-search strings under the keys sqlstore, sqldefine, sqltext and
   * sqlshowtext, first for the given user. Passing getDefault false, or asking for "-1" itself,
   * disables the retry. The map stays empty when no row is found or an SQLException occurs, and a
   * value is null when its column is null.
   */
  public Map getSearchConfigInfo(String vcode, String userCode, boolean getDefault) {
    Map resultMap = new HashMap();
    String sql = "select * from Target_Search_Config  t where t.usercode=? and t.vcode=?";
    PreparedStatement st = null;
    ResultSet rs = null;
    new ArrayList();
    Connection con = getDatabase().getConnection();
    try
    {
      st = con.prepareStatement(sql);
      st.setString(1, userCode);
      st.setString(2, vcode);
      rs = st.executeQuery();

      if (rs.next()) {
        resultMap.put("sqlstore", rs.getString("SQLSTORE"));
        resultMap.put("sqldefine", rs.getString("SQLDEFINE"));
        resultMap.put("sqltext", rs.getString("SQLTEXT"));
        resultMap.put("sqlshowtext", rs.getString("SQLSHOWTEXT"));
      } else if ((!"-1".equals(userCode)) && (getDefault)) {
        // fall back to the default configuration stored under user code -1
        userCode = "-1";
        st = con.prepareStatement(sql);
        st.setString(1, userCode);
        st.setString(2, vcode);
        rs = st.executeQuery();

        if (rs.next()) {
          resultMap.put("sqlstore", rs.getString("SQLSTORE"));
          resultMap.put("sqldefine", rs.getString("SQLDEFINE"));
          resultMap.put("sqltext", rs.getString("SQLTEXT"));
          resultMap.put("sqlshowtext", rs.getString("SQLSHOWTEXT"));
        }
      }

    }
    catch (SQLException e)
    {
      e.printStackTrace();
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (st != null) {
          st.close();
        }
        if (con != null)
          con.close();
        con = null;
      }
      catch (SQLException e) {
        e.printStackTrace();
      }
    }
    return resultMap;
  }

  /**
   * Loads layout rows from targetment_search_constom for one view, user and form type, ordered by
   * orderid; the callers here pass "S" for search layouts and "L" for list layouts. Each row
   * becomes a CustomViewManage with all eight columns read as strings. Returns an empty list when
   * none match, or null after an SQLException.
   */
  public List GetConfig(String ucode, String querycode, String type)
  {
    PreparedStatement st = null;
    ResultSet rs = null;
    List list = new ArrayList();
    Connection con = null;
    try {
      con = getDatabase().getConnection();
      String sql = "select ts.id, ts.ucode,ts.formtype,ts.vcode,ts.acode,ts.orderid,ts.showname,ts.fcode  from targetment_search_constom ts  where ts.vcode = ? and ts.ucode = ? and ts.formtype = ? order by ts.orderid ";

      st = con.prepareStatement(sql);
      // Placeholder order is view code, then user code, then form type, matching the where clause
      // rather than this method's parameter order.
      st.setString(1, querycode);
      st.setString(2, ucode);
      st.setString(3, type);
      rs = st.executeQuery();
      while (rs.next()) {
        CustomViewManage cv = new CustomViewManage();
        String id = rs.getString(1);
        String usercode = rs.getString(2);
        String formtype = rs.getString(3);
        String vcode = rs.getString(4);
        String acode = rs.getString(5);
        String orderId = rs.getString(6);
        String showName = rs.getString(7);
        String fcode = rs.getString(8);

        cv.setId(id);
        cv.setUsercode(usercode);
        cv.setFormtype(formtype);
        cv.setVcode(vcode);
        cv.setAcode(acode);
        cv.setOrderId(orderId);
        cv.setShowName(showName);
        cv.setFcode(fcode);
        list.add(cv);
      }
      return list; } catch (SQLException e) {
      e.printStackTrace();
    }
    finally
    {
      try {
        if (st != null) {
          st.close();
        }
        if (rs != null) {
          rs.close();
        }
        if (con != null)
          con.close();
        con = null;
      }
      catch (SQLException e) {
        e.printStackTrace();
      }
    }
    return null;
  }
}
