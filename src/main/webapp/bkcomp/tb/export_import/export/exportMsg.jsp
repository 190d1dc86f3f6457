<%@ page contentType="text/html; charset=utf-8" %>
<html><head><title>导出</title></head><body>
<h3>导出</h3>
<%@ include file="/bkcomp/tb/attrs.jspf" %>
</body></html>
