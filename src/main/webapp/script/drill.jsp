<%@ page contentType="text/html; charset=utf-8" %>
<%-- Drill into one statistics cell (combined query or statistics analysis): the SQL behind it (a quoted JS string), its column and filter conditions. --%>
<html><head><title>drill</title></head><body>
<script type="text/javascript">
var drill = {sql: ${empty sql ? "''" : sql}};
</script>
<table border="1">
<tr><th>cMStr</th><td>${cMStr}</td></tr>
<tr><th>filterStr</th><td>${filterStr}</td></tr>
</table>
</body></html>
