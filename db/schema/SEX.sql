-- (data) Gender codes: a flat dictionary table (the columns DictionaryDAO.CreateTable gives every dictionary table).
CREATE TABLE SEX (
  CODE VARCHAR(50) NOT NULL PRIMARY KEY,
  NAME VARCHAR(200),
  TDESC VARCHAR(400),
  FCODE VARCHAR(50),
  ISVALI INT DEFAULT 1,
  ORDERID INT,
  ORDERTYPE VARCHAR(50),
  IMPORTANCE VARCHAR(50)
);
INSERT INTO SEX (CODE, NAME, TDESC, FCODE, ISVALI, ORDERID) VALUES
('1', '男', '', 'BK_ROOT', 1, 1),
('2', '女', '', 'BK_ROOT', 1, 2);
