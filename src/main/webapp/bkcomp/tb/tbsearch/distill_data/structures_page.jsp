<%@ page contentType="text/html; charset=utf-8" %>
<%@ page import="java.util.*,com.galdario.tb.statistic.StatisticRpt,com.galdario.tb.statistic.StatisticTable" %>
<%-- The structure of a report (DistilldataAction.StructuresPageHandler): each table with its rows and columns. --%>
<% StatisticRpt rpt = (StatisticRpt) request.getAttribute("statisticRpt"); %>
<html><head><title>报表结构</title></head><body>
<h3><%= rpt.getRptId() %> <%= rpt.getRptName() %></h3>
<% for (Object o : rpt.getStatisticTables()) { StatisticTable t = (StatisticTable) o; %>
<h4 id="<%= t.getTableId() %>"><%= t.getTableId() %> <%= t.getTableName() %></h4>
<ul><% for (Object e : t.getRowsOrderByRowSid().entrySet()) { Map.Entry r = (Map.Entry) e; %>
<li class="row"><%= r.getKey() %> <%= r.getValue() %></li><% } %></ul>
<ul><% for (Object e : t.getColsOrderByColId().entrySet()) { Map.Entry c = (Map.Entry) e; %>
<li class="col"><%= c.getKey() %> <%= c.getValue() %></li><% } %></ul>
<% } %>
</body></html>
