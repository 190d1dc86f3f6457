<%@ page contentType="text/html; charset=utf-8" %>
<%-- Dictionary items removed. --%>
<html><body>{success:true}</body></html>
