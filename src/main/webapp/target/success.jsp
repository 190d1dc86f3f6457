<%@ page contentType="text/html; charset=utf-8" %>
<%-- Target import done. --%>
<html><body>{success:true}</body></html>
