<%@ page contentType="text/html; charset=utf-8" %>
<html><head><title>封面编辑</title></head><body>
<h3>封面编辑</h3>
<%@ include file="/bkcomp/tb/attrs.jspf" %>
</body></html>
