<%@ page contentType="text/html; charset=utf-8" %>
<%-- Drill into one NRP cell: the SQL behind it (already a quoted JS string), its column/row conditions and result. --%>
<html><head><title>NRP drill</title></head><body>
<script type="text/javascript">
var drill = {sql: ${empty sql ? "''" : sql}, zjsub: ${empty zjsub ? "''" : zjsub}, qbsub: ${empty qbsub ? "''" : qbsub}};
</script>
<table border="1">
<tr><th>cMStr</th><td>${cMStr}</td></tr>
<tr><th>filterStr</th><td>${filterStr}</td></tr>
<tr><th>result</th><td>${result}</td></tr>
</table>
</body></html>
