<%@ page contentType="text/html; charset=utf-8" %>
<%-- A custom report table (CTableDefineAction.showTable): the table's HTML with its computed cells. --%>
<html><head><title>Report table</title></head><body>
${htmlStr}
</body></html>
