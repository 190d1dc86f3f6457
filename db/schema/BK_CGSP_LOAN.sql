-- (org) Travel documents lent out (LOADID the loan, SID = RS_A01.ID); ISBACK 1 = returned (AbroadQuerySeriveceAction.documentsReturned).
CREATE TABLE BK_CGSP_LOAN (
  LOADID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  ISBACK INT DEFAULT 0
);
