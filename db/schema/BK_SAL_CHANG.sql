-- Salary changes (salary, SalChangAction): one change made with a template (TMPID).
CREATE TABLE BK_SAL_CHANG (
  CHANGID VARCHAR(64) NOT NULL PRIMARY KEY,
  TMPID VARCHAR(64),
  TITLE VARCHAR(200),
  UNID VARCHAR(64),
  STATUS VARCHAR(10),
  CTIME DATE
);
