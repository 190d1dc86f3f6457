<%@ page contentType="text/html; charset=utf-8" %>
<%@ page import="java.util.*,com.galdario.tb.statistic.StatisticRpt,com.gartanor.hrims.j52.browsedata.PrintCoverBean" %>
<%-- The cover of a report (RptCoverAction): the reports to choose from and the cover's template. --%>
<% PrintCoverBean cover = (PrintCoverBean) request.getAttribute("printcoverbean"); %>
<html><head><title>封面</title></head><body>
<ul><% for (Object o : (Set) request.getAttribute("statisticRpts")) { StatisticRpt r = (StatisticRpt) o; %>
<li><%= r.getRptId() %> <%= r.getRptName() %> <%= r.getRptYear() %></li><% } %></ul>
<div id="rptID"><%= cover.getRptID() %></div>
<div id="template"><%= cover.getTempLate() == null ? "" : cover.getTempLate() %></div>
</body></html>
