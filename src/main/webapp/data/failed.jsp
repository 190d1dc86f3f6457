<%@ page contentType="text/html; charset=utf-8" %>
<%-- Dictionary items could not be removed. --%>
<html><body>{success:false}</body></html>
