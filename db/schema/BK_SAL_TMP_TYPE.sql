-- Salary template kinds (salary): the top level of the template tree.
CREATE TABLE BK_SAL_TMP_TYPE (
  CODE VARCHAR(64) NOT NULL PRIMARY KEY,
  NAME VARCHAR(200),
  ORDERID INT
);
INSERT INTO BK_SAL_TMP_TYPE (CODE, NAME, ORDERID) VALUES ('01', '工资变动', 1), ('02', '工资发放', 2);
