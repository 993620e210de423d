<%@ page contentType="text/html; charset=UTF-8" import="login.PasswordLoginService" %>
<%
	request.setCharacterEncoding("UTF-8");
	// 同一请求中登录，验证过滤器在过滤器链之后写回票据Cookie
	String result = request.getParameter("name") == null ? "" : PasswordLoginService.login(request.getParameter("name"), request.getParameter("password"));
%>
<html>
<head><title>登录</title></head>
<body>
<form method="post">
	用户名 <input name="name"> 密码 <input type="password" name="password"> <input type="submit" value="登录">
</form>
<%= "0".equals(result) ? "<script type='text/javascript'>location.replace('dwr/index.html');</script>" : result %>
</body>
</html>
