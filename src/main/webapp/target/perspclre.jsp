<%@ page contentType="text/html; charset=utf-8" import="java.util.List,com.galdario.nrp.bean.PerspclreBean" %>
<%-- NRP cells over time (request "datelist": one list of PerspclreBean a date), drawn as a plain table; "style" names the chart. --%>
<html><head><title>NRP ${style}</title></head><body>
<table border="1">
<tr><th>date</th><th>column</th><th>row</th><th>value</th></tr>
<% List datelist = (List) request.getAttribute("datelist");
   if (datelist != null) for (Object l : datelist) for (Object o : (List) l) { PerspclreBean b = (PerspclreBean) o; %>
<tr><td><%= b.getDate() %></td><td><%= b.getCname() %></td><td><%= b.getRname() %></td><td><%= b.getValue() %></td></tr>
<% } %>
</table>
</body></html>
