<%@ page contentType="text/html; charset=utf-8" import="com.galdario.report.domain.CTableInfo,org.apache.commons.lang.StringEscapeUtils" %>
<%-- Preview of a custom report table (CTableDefineAction.preViewTableForCell): its id, name, title and size. --%>
<% CTableInfo t = (CTableInfo) request.getAttribute("tableInfo"); %>
<html><head><title>Report table preview</title></head><body>
<table border="1">
<tr><th>tableId</th><td><%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("TABLEID"))) %></td></tr>
<% if (t != null) { %>
<tr><th>tableName</th><td><%= StringEscapeUtils.escapeHtml(t.getTableName()) %></td></tr>
<tr><th>tableTitle</th><td><%= StringEscapeUtils.escapeHtml(t.getTableTitle()) %></td></tr>
<tr><th>columns x rows</th><td><%= t.getTableColCount() %> x <%= t.getTableRowCount() %></td></tr>
<% } %>
</table>
</body></html>
