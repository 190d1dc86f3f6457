/*
 * Fills jXLS Excel templates kept in the web application's xlsmodel directory, then either streams
 * the result to the client as a download or leaves it at a path the caller chooses. It also writes
 * text to files and opens .xls workbooks with POI. expExcel and expExc find the template the same
 * way: directory, file separator, modelFile, then type, which is one of the extension constants.
 */
package com.lantaria.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.Random;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jxls.transformer.XLSTransformer;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 文件导出/导入工具类
 */
public class ExcUtils {

    /**
     * Template directory under the web app root; generated files go into its temp subfolder, and
     * temp also prefixes temporary file names.
     */
    private static final String XLS_MODEL_PATH = "xlsmodel";    //模板目录
    private static final String XLS_MODEL_TEMP_PATH = "temp";   //临时目录

    public static final String EXCEPT_TYPE_XLSX = ".xlsx";
    public static final String EXCEPT_TYPE_XLS = ".xls";

    /***
     * 导出Excel
     * @param request
     * @param response
     * @param modelFile 模板文件名
     * @param root      导出参数
     * @param type      导出类型
     * @param merged
     */
    public static void expExcel(HttpServletRequest request, HttpServletResponse response,
                                String modelFile, Map root, String type, String... merged) {
        String basePath = request.getSession().getServletContext().getRealPath(XLS_MODEL_PATH);
        // nextInt() may be negative, giving a name such as temp-1234567; the client sees the same
        // name as the download file name.
        String tempFile = XLS_MODEL_TEMP_PATH + (new Random()).nextInt();    //临时文件名
        String modelFileStr = basePath + File.separatorChar + modelFile + type; //模板文件全路径
        String destFilePath = basePath + File.separatorChar + XLS_MODEL_TEMP_PATH
                + File.separatorChar + tempFile + type; //临时文件全路径

        XLSTransformer transformer = new XLSTransformer();
        ServletOutputStream os = null;
        BufferedInputStream bis = null;
        try {
            // The template is filled with root and written to the temp file first, and the
            // response body is written only after this succeeds.
            transformer.transformXLS(modelFileStr, root, destFilePath);
            os = response.getOutputStream();
            File file = new File(destFilePath);
            destFilePath = new String(destFilePath.getBytes("GBK"), "iso-8859-1");
            // reset() clears any headers or buffered output set earlier, before the Excel headers
            // are written.
            response.reset();
            response.setContentType("application/vnd.ms-excel;charset=GBK");
            response.setContentType("application/msexcel");
            response.setHeader("Content-Disposition", "attachment; filename=" + tempFile + type);
            bis = new BufferedInputStream(new FileInputStream(file), BUFFER);
            byte[] data = new byte[BUFFER];
            int b;
            // Copies the file in BUFFER-sized chunks, writing only the b bytes that each read
            // returned.
            while ((b = bis.read(data, 0, BUFFER)) != -1) {
                os.write(data, 0, b);
            }
            // The temporary file is deleted once the copy completes.
            file.delete();
            response.flushBuffer();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bis != null)
                    bis.close();
                if (os != null)
                    os.close();
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Finds the template the same way as expExcel, but writes the filled workbook to destFilePath
     * and sends nothing to the client; errors are only printed.
     */
    public static void expExc(HttpServletRequest request, String destFilePath, String modelFile, Map root, String type) {
        String basePath = request.getSession().getServletContext().getRealPath(XLS_MODEL_PATH);
        String modelFileStr = basePath + File.separatorChar + modelFile + type;
        XLSTransformer transformer = new XLSTransformer();
        try {
            transformer.transformXLS(modelFileStr, root, destFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /***
     * 将内容写入文件
     * @param realPath
     * @param input
     * @return
     */
    public static boolean write(String realPath, String input) {
        // Creates any missing parent directories, then replaces the file's content with input in
        // the platform default encoding. Returns true only when the write succeeded.
        boolean flag = false;
        File filePath = new File(realPath);
        if (!filePath.exists() && filePath.getParentFile() != null) {
            filePath.getParentFile().mkdirs();
        }

        /**
         * 写入Excel工作表
         */
        try {
            FileWriter fw = new FileWriter(filePath);
            fw.write(input);
            flag = true;
            if (fw != null) {
                fw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /***
     * 逐行读取
     * @param realPath
     */
    public static void readfile(String realPath) {
        /**
         * 读取Excel工作表
         */
        File file = new File(realPath);
        try {
            // Opens the file as a binary .xls workbook (HSSF), starting from the first sheet;
            // nothing that is read is returned.
            FileInputStream instream = new FileInputStream(file);
            HSSFWorkbook workbook = new HSSFWorkbook(instream);
            int numOfSheets = workbook.getNumberOfSheets();
            int currSheet = 0;
            int currPosition = 0;
            HSSFSheet sheet = workbook.getSheetAt(currSheet);
            if (currPosition > sheet.getLastRowNum()) {
                currPosition = 0;
                while (currSheet != numOfSheets - 1) {
                    sheet = workbook.getSheetAt(currSheet + 1);
                    if (currPosition == sheet.getLastRowNum()) {
                        currSheet++;
                        continue;
                    } else {
                        int r = currPosition++;
                    }
                }
            }
            instream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs readfile on a fixed local path.
     */
    public static void main(String args[]) {
        String realPath = "D:\\temp661820644.xls";
        readfile(realPath);
    }

    /**
     * Chunk size for the download copy in expExcel.
     */
    static final int BUFFER = 4112;
}
