<%@ page contentType="text/html; charset=utf-8" %>
<%-- A custom report table could not be computed (CTableDefineAction): the reason. --%>
<html><head><title>Report table</title></head><body>
<p class="error"><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("errMessage"))) %></p>
</body></html>
