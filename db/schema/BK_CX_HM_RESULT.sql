-- (script) Saved results of a result layout: IDRESULT the person ids, RESULT the saved result sheet (result_Save; result_Open gives it back).
CREATE TABLE BK_CX_HM_RESULT (
  HMRESULTID VARCHAR(64) NOT NULL PRIMARY KEY,
  HMSELID VARCHAR(64),
  MAINCODE VARCHAR(64),
  UNITCODE VARCHAR(64),
  HMR_NAME VARCHAR(200),
  STIME VARCHAR(40),
  RESULT LONGTEXT,
  IDRESULT TEXT
);
