<%@ page contentType="text/html; charset=utf-8" %>
<html><head><title>导出文件名</title></head><body>
<h3>导出文件名</h3>
<%@ include file="/bkcomp/tb/attrs.jspf" %>
</body></html>
