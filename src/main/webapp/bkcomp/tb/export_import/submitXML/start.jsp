<%@ page contentType="text/html; charset=utf-8" %>
<html><head><title>保存说明</title></head><body>
<h3>保存说明</h3>
<%@ include file="/bkcomp/tb/attrs.jspf" %>
</body></html>
