<%@ page contentType="text/html; charset=utf-8" %>
<%-- Target import failed. --%>
<html><body>{success:false}</body></html>
