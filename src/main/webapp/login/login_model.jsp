<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>登录</title></head>
<body>
<h3>用户登录</h3>
<form method="post" action="<%= request.getContextPath() %>/UserLoginAction.do">
  <input type="hidden" name="method" value="LoginSec">
  <p>用户名 <input name="userId"></p>
  <p>密码 <input name="password" type="password"></p>
  <p>验证码 <input name="chknumber" size="4"> <img src="<%= request.getContextPath() %>/login/seccode.jsp" alt="验证码"></p>
  <p><input type="submit" value="登录"></p>
</form>
<p><a href="<%= request.getContextPath() %>/ess/login/top2login.jsp">员工自助登录</a></p>
</body>
</html>
