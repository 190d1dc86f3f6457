<%@ page contentType="text/html; charset=utf-8" %>
<%-- The file asked for could not be sent. --%>
<html><body>{success:false,tips:'file not found'}</body></html>
