<%@ page contentType="text/html; charset=utf-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<%-- Drill into one cell of a middle-table report (MRPTCALServiceAction.goMiddleDrill): its conditions; the detail rows
     come from MRPTCALServiceAction.do?method=goDrillResult&sqlsessionid=... --%>
<%! String h(Object o) { return StringEscapeUtils.escapeHtml(String.valueOf(o)); } %>
<html><head><title>Drill</title></head><body>
<table border="1">
<tr><th>rptid</th><td><%= h(request.getAttribute("rptid")) %></td></tr>
<tr><th>year</th><td><%= h(request.getAttribute("nowyear")) %></td></tr>
<tr><th>unit</th><td><%= h(request.getAttribute("unitid")) %></td></tr>
<tr><th>table</th><td><%= h(request.getAttribute("MTB")) %></td></tr>
<tr><th>cMStr</th><td><%= h(request.getAttribute("cMStr")) %></td></tr>
<tr><th>filterStr</th><td><%= h(request.getAttribute("filterStr")) %></td></tr>
<tr><th>sqlsessionid</th><td id="sqlsessionid"><%= h(request.getAttribute("sqlsessionid")) %></td></tr>
</table>
</body></html>
