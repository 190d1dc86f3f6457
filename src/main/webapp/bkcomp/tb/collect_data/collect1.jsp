<%@ page contentType="text/html; charset=utf-8" %>
<html><head><title>自由汇总</title></head><body>
<h3>自由汇总</h3>
<%@ include file="/bkcomp/tb/attrs.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/CollectServiceAction.do"><input type="hidden" name="method" value="CollectHandler"/>
<input type="hidden" name="UNITID" value="<%= session.getAttribute("collect_rootunitid") %>"/><input type="hidden" name="RPTID" value="<%= session.getAttribute("collect_rptId") %>"/><input type="hidden" name="DATADATE" value="<%= session.getAttribute("collect_year") %>"/>
<% for (Object o : ((Map) request.getAttribute("units")).entrySet()) { Map.Entry u = (Map.Entry) o; %><label><input type="checkbox" name="unit" value="<%= u.getKey() %>" checked/><%= u.getValue() %></label><br/><% } %>
<% for (Object o : ((Map) request.getAttribute("tables")).entrySet()) { Map.Entry t = (Map.Entry) o; %><label><input type="checkbox" name="table" value="<%= t.getKey() %>" checked/><%= t.getValue() %></label><br/><% } %>
<input type="submit" value="汇总"/></form>
</body></html>
