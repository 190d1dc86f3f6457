<%@ page contentType="text/html; charset=utf-8" %>
<html><head><title>报表结构</title></head><body>
<h3>报表结构</h3>
<%@ include file="/bkcomp/tb/attrs.jspf" %>
</body></html>
