<%@ page contentType="text/html; charset=utf-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<%-- Person photo upload (UserpicAction.uploadUserPic redirects here): step 1 choose a picture, step 2 crop it. --%>
<% String id = StringEscapeUtils.escapeHtml(request.getParameter("id")); String step = request.getParameter("step"); %>
<html><body>
<% if ("2".equals(step)) { String pic = StringEscapeUtils.escapeHtml(request.getParameter("cutPicUrl")); %>
<img src="<%= request.getContextPath() %>/images/temp/<%= pic %>"/>
<form method="post" action="<%= request.getContextPath() %>/uploadPic.do?operate=saveUserPic">
<input type="hidden" name="id" value="<%= id %>"/><input type="hidden" name="picture" value="<%= pic %>"/>
width <input name="txt_width"/> height <input name="txt_height"/> top <input name="txt_top"/> left <input name="txt_left"/>
crop width <input name="txt_DropWidth"/> crop height <input name="txt_DropHeight"/> <input type="hidden" name="txt_Zoom" value="1"/>
<input type="submit" value="save"/>
</form>
<% } else { String msg = StringEscapeUtils.escapeHtml(request.getParameter("msg")); %>
<p><%= msg == null ? "" : msg %></p>
<form method="post" enctype="multipart/form-data" action="<%= request.getContextPath() %>/uploadPic.do?operate=uploadUserPic&id=<%= id %>">
<input type="file" name="file"/> <input type="submit" value="upload"/>
</form>
<% } %>
</body></html>
