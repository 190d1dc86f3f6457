<%@ page contentType="text/html; charset=utf-8" %>
<html><head><title>汇总状态</title></head><body>
<h3>汇总状态</h3>
<%@ include file="/bkcomp/tb/attrs.jspf" %>
</body></html>
