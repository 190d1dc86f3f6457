-- (script) Formula library of the BeanShell formula editor: folders (FCODE BK_ROOT) and their functions
-- (FORMULA the call, APPSCOPE IMMEDIATE/LATER, APPCJ CAL/CON where it applies); read by BshFormulaAction's trees and
-- by the condition translation (FormulaInstanse: a CON function is written into the SQL, left/right on MySQL; an
-- IMMEDIATE one is computed by BeanShell and its value written in).
CREATE TABLE BK_FORMULA_F (
  CODE VARCHAR(64) NOT NULL PRIMARY KEY,
  FCODE VARCHAR(64),
  FMNAME VARCHAR(200),
  FORMULA VARCHAR(400),
  FMDESC VARCHAR(400),
  FMEXAMPLE VARCHAR(400),
  APPSCOPE VARCHAR(20),
  APPCJ VARCHAR(20),
  ISVALID INT,
  ORDERID INT
);
INSERT INTO BK_FORMULA_F (CODE, FCODE, FMNAME, FORMULA, FMDESC, FMEXAMPLE, APPSCOPE, APPCJ, ISVALID, ORDERID) VALUES
('F_DATE', 'BK_ROOT', '日期函数', '', '', '', NULL, NULL, 1, 1),
('F_STRING', 'BK_ROOT', '字符函数', '', '', '', NULL, NULL, 1, 2),
('F_CHECK', 'BK_ROOT', '校验函数', '', '', '', NULL, NULL, 1, 3),
('F_SQL', 'BK_ROOT', '条件函数', '', '', '', NULL, NULL, 1, 4),
('BkIToday', 'F_DATE', '当前日期', '@BkIToday()', '返回格式为yyyy-MM-dd的字符串', '@BkIToday()', 'IMMEDIATE', 'CAL', 1, 1),
('BkINextday', 'F_DATE', '下一天', '@BkINextday(值)', '指定日期的下一天', '@BkINextday(A0107)', 'LATER', 'CAL,CON', 1, 2),
('BkILeft', 'F_STRING', '左取字符', '@BkILeft(值,长度)', '从左取指定长度', '@BkILeft(A0101,1)', 'LATER', 'CAL,CON', 1, 1),
('BkIDCarD', 'F_CHECK', '合法身份证', '@BkIDCarD(值)', '身份证号码合法', '@BkIDCarD(A0184)', 'LATER', 'CAL', 1, 1),
('BkLeft', 'F_SQL', '左取', '@BkLeft(字段,长度)', '字段值从左取指定长度', '@BkLeft(RS_A01.A0101,1)', 'LATER', 'CON', 1, 1),
('BkRight', 'F_SQL', '右取', '@BkRight(字段,长度)', '字段值从右取指定长度', '@BkRight(RS_A01.A0101,1)', 'LATER', 'CON', 1, 2),
('BkDays', 'F_SQL', '距截止日天数', '@BkDays(日期字段,截止日)', '日期到截止日(yyyy-MM-dd)的天数', '@BkDays(RS_A01.A0107,\'2020-12-31\')', 'LATER', 'CON', 1, 3),
('BkDefaultDays', 'F_SQL', '距今天数', '@BkDefaultDays(日期字段)', '日期到今天的天数', '@BkDefaultDays(RS_A01.A0107)', 'LATER', 'CON', 1, 4);
-- (report) the age at the period's end, written into the middle tables' SQL (MidDao.preCal)
INSERT INTO BK_FORMULA_F (CODE, FCODE, FMNAME, FORMULA, FMDESC, FMEXAMPLE, APPSCOPE, APPCJ, ISVALID, ORDERID) VALUES
('BkAgePiration', 'F_SQL', '截止年龄', '@BkAgePiration(日期,截止日期)', '日期到截止日期的整年数', '@BkAgePiration(M_N02.N0206,:ReportingPeriodEnd)', 'LATER', 'CON', 1, 3);
