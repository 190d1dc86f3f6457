<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*" %>
<%-- Recruitment of the units below a unit (KwQuerySeriveceAction sumKlxxTotal / sumDdaKLxxTotal): request attributes list, map, organizationNid, flag. --%>
<html>
<head><title>下级单位公务员考录信息统计</title></head>
<body>
<h3>下级单位公务员考录信息统计</h3>
<table border="1" id="klxx">
<tr><th>单位</th><th>考试录用人员</th><th>选调生</th><th>公开选调</th><th>公开遴选</th></tr>
<%
	List list = (List) request.getAttribute("list");
	if (list != null) {
		for (Object o : list) {
			Map row = (Map) o;
%>
<tr><td><%= row.get("NAME") %></td><td><%= row.get("KSLYRY") %></td><td><%= row.get("XDS") %></td><td><%= row.get("GKXD") %></td><td><%= row.get("GKLX") %></td></tr>
<%
		}
	}
	Map map = (Map) request.getAttribute("map");
	if (map != null) {
%>
<tr><td>合计</td><td><%= map.get("KSLYRY") %></td><td><%= map.get("XDS") %></td><td><%= map.get("GKXD") %></td><td><%= map.get("GKLX") %></td></tr>
<%
	}
%>
</table>
</body>
</html>
