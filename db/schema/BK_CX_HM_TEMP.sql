-- (script) Person ids of a large combined-query result, kept per result XHID while it is listed (ResultService).
CREATE TABLE BK_CX_HM_TEMP (
  XHID VARCHAR(64),
  ID VARCHAR(64),
  CTIME DATETIME
);
