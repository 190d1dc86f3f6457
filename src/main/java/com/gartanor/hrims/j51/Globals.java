/*
 * Static helpers that open a DataBaseFactory with admin authorization or with one built for an
 * Account, read the unit number, unit name and staff lists through it, and run Windows commands
 * (nbtstat, cmd dir) whose text output is parsed for a MAC address or a file's creation date. The
 * methods share no state besides the two public static strings; each lookup calls getDataBase
 * anew. The command helpers print the stack trace on an IOException and return an empty string.
 */
package com.gartanor.hrims.j51;

import com.altedor.software.waf.account.Account;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DicManage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class Globals {
    public static String REPORT_ID = "";
    public static String DOC_ID = "";

    /**
     * TOP 1 limits the result to one row, so getUnitNumber reads the B0110 value of whichever row
     * the database returns first.
     */
    private static String QUERY_UNIT_NUMBER = "SELECT top 1 B0110 from B01";

    /**
     * Runs nbtstat -A for the address and takes the first output line where "MAC Address" starts
     * at index 2 or later, keeping everything from 14 characters past the label's start (the
     * 11-character label plus three more). Returns "" when no line matches or reading fails.
     */
    public static String getMacAddress(String remoteIP) {
        String str = "";
        String macAddress = "";
        try {

            // Passing the arguments as an array runs nbtstat directly, with no shell parsing the
            // address.
            Process pp = Runtime.getRuntime()
                    .exec(new String[] { "nbtstat", "-A", remoteIP });
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            for (; (str = input.readLine()) != null;) {
                if (str.indexOf("MAC Address") > 1) {
                    macAddress = str.substring(str.indexOf("MAC Address") + 14,
                            str.length());
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return macAddress;
    }

    /**
     * Returns the first row's B0110 as a String, or "" when the query yields null or no rows.
     */
    public static String getUnitNumber() {
        Collection coll = getDataBase().output(QUERY_UNIT_NUMBER, null);
        if (coll == null || coll.size() == 0)
            return "";
        Iterator it = coll.iterator();
        if (it.hasNext()) {
            DBRow row = (DBRow) it.next();
            return (String) row.getField("B0110").getValue();
        }
        return "";
    }

    /**
     * Looks the unit number up in DicManage and returns that item's getDicItemIllus text; with no
     * unit number it returns "" without the lookup.
     */
    public static String getUnitName() {
        DicManage dicManage = new DicManage();
        String unitNumber = getUnitNumber();
        if (unitNumber == null || unitNumber.equals(""))
            return "";
        return dicManage.getDicItem("", unitNumber)
                .getDicItemIllus();
    }

    /**
     * unitID is a bound parameter; returns the name of the first matching XSunit row, or "" when
     * none match.
     */
    public static String getNameByUnitID(String unitID) {
        String sql = "select name from XSunit where unitID=?";
        String[] values = { unitID };
        Collection coll = getDataBase().output(sql, values);
        Iterator it = coll.iterator();
        if (it.hasNext()) {
            DBRow row = (DBRow) it.next();
            return (String) row.getField("name").getValue();
        }
        return "";
    }

    /**
     * Queries with the caller's account authorization instead of admin; each A01 row becomes
     * String[]{unitID, personID, A0101}, where the first element is the argument, not the row's
     * column. No match gives an empty list.
     */
    public static Collection getPersonsByUnitID(Account account, String unitID) {
        Collection result = new ArrayList();
        String sql = "select unitID,personID,A0101 from A01 where unitID=?";
        String[] values = { unitID };
        Collection coll = getDataBase(account).output(sql, values);
        Iterator it = coll.iterator();
        while (it.hasNext()) {
            DBRow row = (DBRow) it.next();
            String personID = (String) row.getField("personID").getValue();
            String personName = (String) row.getField("A0101").getValue();
            String[] personInfo = { unitID, personID, personName };
            result.add(personInfo);
        }
        return result;
    }

    /**
     * Admin-authorized variant of the overload above.
     */
    public static Collection getPersonsByUnitID(String unitID) {
        Collection result = new ArrayList();
        String sql = "select unitID,personID,A0101 from A01 where unitID=?";
        String[] values = { unitID };
        Collection coll = getDataBase().output(sql, values);
        Iterator it = coll.iterator();
        while (it.hasNext()) {
            DBRow row = (DBRow) it.next();
            String personID = (String) row.getField("personID").getValue();
            String personName = (String) row.getField("A0101").getValue();
            String[] personInfo = { unitID, personID, personName };
            result.add(personInfo);
        }
        return result;
    }

    /**
     * Formats the current time with a SimpleDateFormat pattern, e.g. "yyyy-MM-dd" gives year,
     * month and day joined by dashes; an invalid pattern throws IllegalArgumentException.
     */
    public static String formatCurrentDate(String formatStr) {
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        return format.format(new Date());
    }

    /**
     * Runs dir /tc and takes the first output line containing the file's last path component; the
     * text before its first space is the date, its dashes become slashes ("A-B-C" gives "A/B/C"),
     * new Date(String) parses it and format reformats it. Returns "" for a blank name, a name with
     * a double quote (it would end the quoted argument early), no matching line or an IOException;
     * an unparseable token throws IllegalArgumentException.
     */
    public static String getFileCreatedDate(String fileName, String format) {
        String result = "";
        if (fileName == null || fileName.trim().equals(""))
            return "";
        if (fileName.indexOf('"') != -1)
            return "";
        try {
            Process p = Runtime.getRuntime().exec(dirCommand(fileName));
            InputStream is = p.getInputStream();
            StringBuffer sb = new StringBuffer();
            byte[] data = new byte[2048];
            int r;
            // Each chunk is decoded on its own with the platform charset; only the r bytes
            // actually read are copied.
            while ((r = is.read(data)) != -1) {
                byte[] tmpData = new byte[r];
                System.arraycopy(data, 0, tmpData, 0, r);
                sb.append(new String(tmpData));
            }
            StringReader stringReader = new StringReader(sb.toString());
            BufferedReader bufferedReader = new BufferedReader(stringReader);
            File file = new File(fileName);
            String str = "";
            while ((str = bufferedReader.readLine()) != null) {
                if (str.indexOf(file.getName()) == -1)
                    continue;
                String dateStr = str.substring(0, str.indexOf(" "));
                dateStr = dateStr.replaceAll("-", "/");
                SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                result = dateFormat.format(new Date(dateStr));
                break;
            }
            is.close();
            bufferedReader.close();
            stringReader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Same search as the overload above, but returns the slash-separated token as dir printed it,
     * without parsing or reformatting.
     */
    public static String getFileCreatedDate(String fileName) {
        String result = "";
        if (fileName == null || fileName.trim().equals(""))
            return "";
        if (fileName.indexOf('"') != -1)
            return "";
        try {
            Process p = Runtime.getRuntime().exec(dirCommand(fileName));
            InputStream is = p.getInputStream();
            StringBuffer sb = new StringBuffer();
            byte[] data = new byte[2048];
            int r;
            while ((r = is.read(data)) != -1) {
                byte[] tmpData = new byte[r];
                System.arraycopy(data, 0, tmpData, 0, r);
                sb.append(new String(tmpData));
            }
            StringReader stringReader = new StringReader(sb.toString());
            BufferedReader bufferedReader = new BufferedReader(stringReader);
            File file = new File(fileName);
            String str = "";
            while ((str = bufferedReader.readLine()) != null) {
                if (str.indexOf(file.getName()) == -1)
                    continue;
                String dateStr = str.substring(0, str.indexOf(" "));
                dateStr = dateStr.replaceAll("-", "/");
                result = dateStr;
                break;
            }
            is.close();
            bufferedReader.close();
            stringReader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Builds cmd /c dir /tc "<fileName>"; /tc makes dir list creation times, and the quotes keep a
     * path with spaces as one argument.
     */
    private static String[] dirCommand(String fileName) {
        return new String[] { "cmd", "/c", "dir", "/tc",
                "\"" + fileName + "\"" };
    }

    /**
     * Returns a factory with admin authorization, or null when authorization is refused, so
     * callers must expect null.
     */
    public static DataBaseFactory getDataBase() {
        DataBaseFactory db = null;
        try {
            db = DataBaseFactory.getInstance(DBAuthorizationFactory
                    .getInstance().createAdminAuthorization());
        } catch (UnauthorizedException e) {
            return null;
        }
        return db;
    }

    /**
     * As above, but authorized for the given account.
     */
    public static DataBaseFactory getDataBase(Account account) {
        DataBaseFactory db = null;
        try {
            db = DataBaseFactory.getInstance(DBAuthorizationFactory
                    .getInstance().createDBAuthorization(account));
        } catch (UnauthorizedException e) {
            return null;
        }
        return db;
    }

    /**
     * Prints getMacAddress's result to standard error.
     */
    public static void main(String[] args) {
        System.err.println(Globals.getMacAddress(""));
    }
}
