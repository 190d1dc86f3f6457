-- Salary subset of a person (salary): one row a payroll issue taken over (FFAction.doFFConfirm: ABK0301 the issue's month,
-- ABK0400 its number); SYS001 = 1 marks the current row, SYS002 orders a person's rows. ABK0310 post salary, ABK0311 grade salary.
CREATE TABLE RS_ABK03 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  ABK0301 DATE,
  ABK0400 INT,
  ABK0310 DECIMAL(12,2),
  ABK0311 DECIMAL(12,2),
  SYS001 INT,
  SYS002 INT
);
