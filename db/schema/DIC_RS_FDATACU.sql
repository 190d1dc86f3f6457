-- (forms) 操作方式: how a subset cell's value goes into the person's record (BK_FORM_TEMPLATE_CONFIG.OPDATA: '1' a new row, else the rows updated).
CREATE TABLE DIC_RS_FDATACU (
  CODE VARCHAR(50) NOT NULL PRIMARY KEY,
  NAME VARCHAR(200),
  FCODE VARCHAR(50),
  ISVALI INT DEFAULT 1,
  ORDERID INT
);
INSERT INTO DIC_RS_FDATACU (CODE, NAME, FCODE, ISVALI, ORDERID) VALUES
('0', '更新', 'BK_ROOT', 1, 1),
('1', '新增', 'BK_ROOT', 1, 2);
