-- Salary templates: the person filter of a template (salary).
CREATE TABLE BK_SAL_TMP_FILTER (
  TMPID VARCHAR(64) NOT NULL PRIMARY KEY,
  FORMULA TEXT,
  SQLTEXT TEXT,
  SETTING_STORE TEXT,
  NLSQL TEXT
);
