/*
 * Reads dictionary management rows from the Dic_Manage table and repairs their hierarchy. getDICRS
 * loads every row whose tablecode starts with a prefix into ManageBean objects. trimData walks
 * that list so that each nine-character code gets a parent entry (its code minus the last
 * character) and is linked to that parent through ImportDAO. Each query method opens its own
 * admin-authorized connection through getDatabase and closes it in finally, and main runs the
 * repair for the DIC_RS prefix.
 */
package com.lantaria.constant;

import com.galdario.dictionary.util.DictionaryException;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TrimData {
    public TrimData()
{
}
    /**
     * Builds a database factory with admin authorization; if authorization is refused, the stack
     * trace is printed and null is returned.
     */
    public DataBaseFactory getDatabase()
    {
        DataBaseFactory db = null;
        try {
            db = DataBaseFactory.getInstance(DBAuthorizationFactory.
                                             getInstance().createAdminAuthorization());
        } catch (UnauthorizedException e) {
            e.printStackTrace();
        }
        return db;
    }
    /**
     * 根据code值得到满足条件的管理信息
     * @param tablecode
     */
    public List getManL(String tablecode) throws DictionaryException
     {
       PreparedStatement st = null;
       ResultSet rs = null;
          boolean option = false;
          List dataList = new ArrayList();
        Connection con = getDatabase().getConnection();
        try {
          String sql = "select * from Dic_Manage where tablecode=? ";
          st = con.prepareStatement(sql);
          st.setString(1, tablecode);
          rs = st.executeQuery();
          ResultSetMetaData md = rs.getMetaData();
          String cols_name = "";
          // Flattens all matching rows into one list of column values in column order, so 2 rows
          // of 7 columns give 14 objects, and callers must know the column count to split them
          // back into rows.
          while (rs.next()) {
            for (int i = 0; i < md.getColumnCount(); i++) {

                cols_name = md.getColumnName(i + 1);
                dataList.add(rs.getObject(cols_name));

            }

          }

          return dataList;

        } catch (SQLException e) {
         // The trace is printed and control falls through to the final return, which hands back
         // whatever values were collected before the failure.
         e.printStackTrace();

        } finally {
          try {
            if (st != null)
              st.close();
            if (rs != null)
              rs.close();
            if (con != null)
              con.close();
            con = null;
          } catch (SQLException e) {
            e.printStackTrace();
          }
        }
      return dataList;
      }
      /**
       * 按编码前缀查询字典管理信息
       */
      public List getDICRS(String tablecode) throws DictionaryException
      {

      PreparedStatement st = null;
      ResultSet rs = null;
       List dataList = new ArrayList();
      Connection con = getDatabase().getConnection();

      try {
        String sql = "select * from Dic_Manage where tablecode like ? ";
        st = con.prepareStatement(sql);
        // The trailing % makes this a prefix match: "DIC_RS" matches every tablecode that begins
        // with those six characters.
        st.setString(1, tablecode+"%");
        rs = st.executeQuery();

        while (rs.next()) {
                  // Each row becomes one ManageBean that holds only the seven named columns.
                  ManageBean mb = new ManageBean();

                  mb.setTablecode(rs.getString("tablecode"));
                  mb.setTablename(rs.getString("tablename"));
                  mb.setTabletype(rs.getString("tabletype"));
                  mb.setIsvali(rs.getString("isvali"));
                  mb.setIsleaf(rs.getString("isleaf"));
                  mb.setFtablecode(rs.getString("ftablecode"));
                  mb.setFcode(rs.getString("fcode"));
                  dataList.add(mb);
        }

          return dataList;

        } catch (SQLException e) {
         e.printStackTrace();

        } finally {
          try {
            if (st != null)
              st.close();
            if (rs != null)
              rs.close();
            if (con != null)
              con.close();
            con = null;
          } catch (SQLException e) {
            e.printStackTrace();
          }
        }
      return dataList;
    }
    /**
     * 9位编码的字典：确保其上级字典（去掉末位的编码）存在，并挂到上级下
     */
    public void trimData(List dataList) throws DictionaryException
    {
        ImportDAO imdao=new ImportDAO();

         for(int i=0;i<dataList.size();i++)
         {
            ManageBean mb = (ManageBean) dataList.get(i);
             String tablecode=mb.getTablecode();
            // Only codes of exactly nine characters are touched; all others keep their current
            // parent.
            if(tablecode.length()==9)
            {
              // For example, "DIC_RS012" gives the parent code "DIC_RS01", and substring(7,8)
              // below gives the name "1", which is the eighth character.
              String ftcode=tablecode.substring(0,tablecode.length()-1);
              String ftname=tablecode.substring(7,tablecode.length()-1);

              // The parent is created only when it is missing, but the child is relinked to it in
              // both cases.
              boolean isExist=imdao.IsExitDic(ftcode);
              if(isExist==false)
              {
                imdao.SaveDicManage(ftcode,ftname,ftname,new Long("3"),"1","NORMAL",
                                            0,
                                            "false",
                                            "DIC_RS");
              }
             imdao.updateDicFtablecode(tablecode,ftcode);
            }
         }
    }
     public static void main(String[] arg)
      {
        TrimData td=new TrimData();
          try {
              // getDICRS must supply the list, because trimData casts each element to ManageBean.
              td.trimData(td.getDICRS("DIC_RS"));
          } catch (DictionaryException e) {
              e.printStackTrace();
          }
      }
}
