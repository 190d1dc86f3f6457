<%@ page contentType="text/html; charset=utf-8" %>
<html><head><title>选择行列</title></head><body>
<h3>选择行列</h3>
<%@ include file="/bkcomp/tb/attrs.jspf" %>
</body></html>
