<%@ page contentType="text/html; charset=utf-8" %>
<%-- The cell designer / viewer of a custom report table (CTableDefineAction designTableForCell, showTableForCell):
     its template is read from CTableDefineAction.do?method=getTemplateForCell&tableId=... --%>
<% String tableId = org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("TABLEID"))); %>
<html><head><title>Report table <%= tableId %></title></head><body>
<div id="table" data-tableid="<%= tableId %>">Table <%= tableId %></div>
<iframe src="CTableDefineAction.do?method=getTemplateForCell&amp;tableId=<%= java.net.URLEncoder.encode(String.valueOf(request.getAttribute("TABLEID")), "UTF-8") %>" width="100%" height="400"></iframe>
</body></html>
