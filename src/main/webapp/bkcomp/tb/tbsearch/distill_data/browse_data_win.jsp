<%@ page contentType="text/html; charset=utf-8" %>
<html><head><title>浏览数据</title></head><body>
<h3>浏览数据</h3>
<%@ include file="/bkcomp/tb/attrs.jspf" %>
</body></html>
