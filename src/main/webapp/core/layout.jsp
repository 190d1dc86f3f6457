<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.galdario.passport.UserSession" %>
<% UserSession us = UserSession.getUserSession(request); String ctx = request.getContextPath(); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>人力资源管理</title></head>
<body>
<h3>欢迎，<%= us == null ? "" : us.getUname() %></h3>
<ul>
  <li><a href="<%= ctx %>/MenuAction.do?method=loadMenuData">菜单</a></li>
  <li><a href="<%= ctx %>/UserLoginAction.do?method=onlinequery">在线用户</a></li>
  <li><a href="<%= ctx %>/UserLoginAction.do?method=LoginOut">退出</a></li>
</ul>
<form method="post" action="<%= ctx %>/UserLoginAction.do">
  <input type="hidden" name="method" value="ModifyPwd">
  修改密码：登录名 <input name="userCode"> 原密码 <input name="password" type="password">
  新密码 <input name="newpassword" type="password"> <input type="submit" value="修改">
</form>
</body>
</html>
