<%@ page contentType="text/html; charset=utf-8" %>
<%-- Serial number settings of one business code (UpNumberAction.numberConfig). --%>
<html><body>
<form id="numberConfig">
<input type="hidden" name="xzqhCode" value="<%= request.getAttribute("xzqhCode") %>"/>
<input type="hidden" name="ID" value="<%= request.getAttribute("ID") %>"/>
</form>
</body></html>
