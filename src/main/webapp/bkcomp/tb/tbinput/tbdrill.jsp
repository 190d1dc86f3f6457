<%@ page contentType="text/html; charset=utf-8" %>
<html><head><title>报表穿透</title></head><body>
<h3>报表穿透</h3>
<%@ include file="/bkcomp/tb/attrs.jspf" %>
</body></html>
