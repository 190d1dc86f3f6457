<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.galdario.passport.UserSession" %>
<% UserSession us = UserSession.getUserSession(request); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>员工自助</title></head>
<body>
<h3>员工自助：<%= us == null ? "" : us.getUname() %></h3>
<p><a href="<%= request.getContextPath() %>/UserLoginAction.do?method=EssLoginOut">退出</a></p>
</body>
</html>
