-- (org) Whether a trip abroad was reported (AbroadQuerySeriveceAction.setBbstate/setBbstatey: ISREPORT 0/1).
CREATE TABLE BK_CGSP_REPORT (
  REPORTID VARCHAR(64) NOT NULL PRIMARY KEY,
  ISREPORT INT
);
