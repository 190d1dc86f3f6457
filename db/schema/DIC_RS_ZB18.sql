-- (forms) 考核结论: the results of a yearly assessment (RS_A15.A1517; FormTemplateAction assessAll writes their names into RS_A01.A15Z101).
CREATE TABLE DIC_RS_ZB18 (
  CODE VARCHAR(50) NOT NULL PRIMARY KEY,
  NAME VARCHAR(200),
  FCODE VARCHAR(50),
  ISVALI INT DEFAULT 1,
  ORDERID INT
);
INSERT INTO DIC_RS_ZB18 (CODE, NAME, FCODE, ISVALI, ORDERID) VALUES
('1', '优秀', 'BK_ROOT', 1, 1),
('2', '称职', 'BK_ROOT', 1, 2),
('3', '基本称职', 'BK_ROOT', 1, 3),
('4', '不称职', 'BK_ROOT', 1, 4);
