-- (script) Descriptions of the check-formula functions (script engine), shown by FormulaServiceAction.queryDicDescService.
CREATE TABLE DIC_FORMULA (
  CODE VARCHAR(64) NOT NULL PRIMARY KEY,
  TDESC VARCHAR(400)
);
INSERT INTO DIC_FORMULA (CODE, TDESC) VALUES
('Eq', '@Eq(值1,值2)：两值相等'),
('Len', '@Len(字符串)：字符串长度'),
('Daysmonth', '@Daysmonth(200902)：指定月份的天数'),
('Week', '@Week(yyyy-mm-dd)：星期几，周一为1，周日为7');
