-- Salary templates: the standards a template uses (salary).
CREATE TABLE BK_SAL_TMP_STD (
  STD_CODE VARCHAR(64) NOT NULL,
  TMPID VARCHAR(64) NOT NULL,
  PRIMARY KEY (STD_CODE, TMPID)
);
