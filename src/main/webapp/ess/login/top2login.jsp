<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>员工自助登录</title></head>
<body>
<h3>员工自助登录</h3>
<form method="post" action="<%= request.getContextPath() %>/UserLoginAction.do">
  <input type="hidden" name="method" value="EssLoginSec">
  <p>用户名 <input name="userId"></p>
  <p>密码 <input name="password" type="password"></p>
  <p>验证码 <input name="chknumber" size="4"> <img src="<%= request.getContextPath() %>/login/seccode.jsp" alt="验证码"></p>
  <p><input type="submit" value="登录"></p>
</form>
</body>
</html>
