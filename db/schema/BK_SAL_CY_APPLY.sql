-- Cost statistics systems: the persons they apply to (filter) (salary).
CREATE TABLE BK_SAL_CY_APPLY (
  CAT_CODE VARCHAR(64) NOT NULL PRIMARY KEY,
  OP_UN_ID VARCHAR(64),
  FORMULA TEXT,
  SQLTEXT TEXT,
  SETTING_STORE TEXT,
  NLSQL TEXT
);
