-- (org) A person's posts (SID = RS_A01.ID): A0727 post level code (BK02..BK10), A0707 day of taking it, SYS001 = 1 the current one.
CREATE TABLE RS_A07 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  A0707 DATE,
  A0727 VARCHAR(50),
  SYS001 INT
);
