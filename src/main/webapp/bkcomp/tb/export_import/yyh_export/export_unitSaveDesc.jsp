<%@ page contentType="text/html; charset=utf-8" %>
<html><head><title>单位填报说明</title></head><body>
<h3>单位填报说明</h3>
<%@ include file="/bkcomp/tb/attrs.jspf" %>
</body></html>
