<%@ include file="login_model.jsp" %>
