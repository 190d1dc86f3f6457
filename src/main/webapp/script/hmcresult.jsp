<%@ page contentType="text/html; charset=utf-8" %>
<%-- Result list of a combined query (花名册): the layout held by the ResultService in request attribute BKRS_HMC_LIST. --%>
<html><head><title>hmc result</title></head><body>
<table border="1">
<tr><th>maincode</th><td>${BKRS_HMC_LIST.maincode}</td></tr>
<tr><th>fields</th><td>${BKRS_HMC_LIST.showFileds}</td></tr>
<tr><th>editable</th><td>${editable}</td></tr>
</table>
</body></html>
