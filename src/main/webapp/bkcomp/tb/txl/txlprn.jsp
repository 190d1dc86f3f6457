<%@ page contentType="text/html; charset=utf-8" %>
<html><head><title>通讯录</title></head><body>
<h3>通讯录</h3>
<%@ include file="/bkcomp/tb/attrs.jspf" %>
</body></html>
