<%@ page contentType="text/html; charset=utf-8" %>
<html><head><title>选择单位</title></head><body>
<h3>选择单位</h3>
<%@ include file="/bkcomp/tb/attrs.jspf" %>
</body></html>
