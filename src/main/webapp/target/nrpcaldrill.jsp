<%@ page contentType="text/html; charset=utf-8" %>
<%-- A calculated NRP cell (or none at that position) has no records to drill into. --%>
<html><head><title>NRP drill</title></head><body>该单元格为计算单元格, 没有明细数据</body></html>
