-- (script) Saved query conditions of the combined queries (CxhmAction, CommonCondAction.loadcxhmsql): NLSQL the
-- condition SQL, SQLTEXT its text, FL the class (DIC_RS_TJCXFL), UNITCODE owner ('SYSTEM' shared).
CREATE TABLE BK_CX_S_C (
  CXSELID VARCHAR(64) NOT NULL PRIMARY KEY,
  CXNAME VARCHAR(200),
  MAINCODE VARCHAR(64),
  NMTYPE VARCHAR(64),
  FL VARCHAR(64),
  UNITCODE VARCHAR(64),
  CXTYPE VARCHAR(20),
  AND_OR VARCHAR(10),
  NLSQL TEXT,
  SQLTEXT TEXT,
  FORMULA TEXT,
  SETTING_STORE TEXT
);
