/*
 * Serves a unit listing as a downloadable text file. downFile fetches the unit rows for a unit id
 * and formats one space-separated line per row. writeToTxt writes those lines to unit.txt in the
 * web app's unitdata directory, and downFile then streams the requested file from that directory
 * to the client and deletes it. Writing and sending happen under one class-wide lock because every
 * request shares the same unit.txt.
 */
package com.galdario.tb.action;

import com.galdario.tb.dao.DealUnitDao;
import com.altedor.base.BaseServiceAction;
import com.altedor.software.waf.database.DBRow;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DealWithoutSessionAction extends BaseServiceAction {
    DealUnitDao udao = new DealUnitDao();

    /**
     * Replaces the contents of unitdata/unit.txt under the web app's real path with text plus
     * CRLF, encoded as UTF-8; the directory is created when missing and errors are only printed.
     */
    public static void writeToTxt(HttpServletRequest request, String text) {
        FileOutputStream outSTr = null;
        BufferedOutputStream Buff = null;
        String path = request.getSession().getServletContext().getRealPath("unitdata");
        String enter = "\r\n";
        try {

            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            File f = new File(path + File.separator + "unit.txt");
            f.createNewFile();
            outSTr = new FileOutputStream(f);
            Buff = new BufferedOutputStream(outSTr);

            StringBuffer write = new StringBuffer();
            write.append(text);
            write.append(enter);
            Buff.write(write.toString().getBytes("UTF-8"));
            Buff.flush();
            Buff.close();
        } catch (Exception e) {
        	e.printStackTrace();
        }finally {  
        	 try {  
           	  Buff.close();         	
           	  outSTr.close(); 
                } catch (Exception e) {  
             	  e.printStackTrace(); 
                }
        } 
    }

    public ActionForward downFile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        String rootunitid = request.getParameter("unitid");

        String enter = "\r\n";
        StringBuffer sb = new StringBuffer();
        Collection<DBRow> cols = udao.getUnitMessage(rootunitid);

        if (cols != null) {
            Iterator<DBRow> its = cols.iterator();
            while (its.hasNext()) {
                DBRow tmpRow = its.next();
                String id = tmpRow.getStringValue("ID").toString();
                String sid = tmpRow.getStringValue("SID").toString();
                // Missing NAME, TYPE or UORDER values become empty strings.
                String name = tmpRow.getStringValue("NAME") == null ? "" : tmpRow.getStringValue("NAME").toString();
                String type = tmpRow.getStringValue("TYPE") == null ? "" : tmpRow.getStringValue("TYPE").toString();
                String uorder = tmpRow.getStringValue("UORDER") == null ? "" : tmpRow.getStringValue("UORDER")
                        .toString();

                // Each row becomes fields separated by single spaces with a trailing space before
                // CRLF, e.g. ID 12, SID 1, NAME Head, TYPE 2, UORDER 5 gives "12 1 Head 2 5 "
                // followed by CRLF.
                sb.append(id);
                sb.append(" ");
                sb.append(sid);
                sb.append(" ");
                sb.append(name);
                sb.append(" ");
                sb.append(type);
                sb.append(" ");
                sb.append(uorder);
                sb.append(" ");
                sb.append(enter);

            }
        }
        // The lock spans both writing unit.txt and sending the file, so a concurrent request
        // cannot overwrite the file between the two steps.
        synchronized (DealWithoutSessionAction.class) {
        writeToTxt(request, sb.toString());

        // A missing filename parameter leaves name null, and the path becomes unitdata/null.
        String name = request.getParameter("filename");
        // 只取文件名部分，防止访问unitdata目录以外的文件
        if (name != null) {
            name = new File(name).getName();
        }

        // 设置response的Header
        try {
            String path = request.getSession().getServletContext().getRealPath("unitdata/" + name);
            File file = new File(path);
            String filename = file.getName();
            // Extension is the text after the last dot, upper-cased: report.xls gives XLS; a name
            // without a dot yields the whole name.
            String ext = filename.substring(filename.lastIndexOf(".") + 1).toUpperCase();
            InputStream fis = new BufferedInputStream(new FileInputStream(path));

            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();

            // reset clears any headers or buffered body before the attachment headers are set.
            response.reset();
            response.addHeader("Content-Disposition","attachment;filename=" + new String(filename.getBytes()));
            response.addHeader("Content-Length", "" + file.length());
            OutputStream toClient = new BufferedOutputStream(response.getOutputStream());
            if (ext.equals("XLS")) {
                response.setContentType("application/msexcel");
            } else {
                response.setContentType("application/octet-stream");
            }
            toClient.write(buffer);
            toClient.flush();
            toClient.close();
            // The served file is deleted after sending, so each download needs a new write.
            file.delete();
            return null;
        } catch (IOException ex) {
            ex.printStackTrace();
            return mapping.findForward("error");
        }
        }

    }

}
