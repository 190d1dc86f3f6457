-- Entry into the civil service (SID = RS_A01.ID; SubTarget sorts it by A2907): A2907 entered the unit, A2911 how,
-- A2947 entered the civil service, A2949 registered as a civil servant; SYS001 = 1 the current one (CheckInfo.RS_A29,
-- RS_A30).
CREATE TABLE RS_A29 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  SYS001 INT,
  A2907 DATE,
  A2911 VARCHAR(10),
  A2947 DATE,
  A2949 DATE
);
