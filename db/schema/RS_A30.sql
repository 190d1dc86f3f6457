-- (issue 22) Leaving the unit (SID = RS_A01.ID; CheckInfo.RS_A30): A3001 the kind of leaving, A3004 when.
CREATE TABLE RS_A30 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  A3001 VARCHAR(10),
  A3004 DATE
);
