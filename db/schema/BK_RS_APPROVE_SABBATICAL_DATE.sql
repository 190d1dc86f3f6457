-- (org) A unit's days off in a year (ApproveAction save/load/clear/synchronSabbaticalDateData); VALID 'false' = taken back.
CREATE TABLE BK_RS_APPROVE_SABBATICAL_DATE (
  SID VARCHAR(64) NOT NULL,
  YEAR VARCHAR(4) NOT NULL,
  TIME DATE NOT NULL,
  VALID VARCHAR(10),
  PRIMARY KEY (SID, YEAR, TIME)
);
