<%@ page contentType="text/html; charset=utf-8" %>
<html><head><title>封面</title></head><body>
<h3>封面</h3>
<%@ include file="/bkcomp/tb/attrs.jspf" %>
</body></html>
