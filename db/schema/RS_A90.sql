-- (org) A person's monthly assessment (SID = RS_A01.ID), written by WorkProgressAction.synDataA/synDataB from the work reports:
-- A9001 month, A9002 bonus factor, A9003 score, A9004 grade, A9005 coefficient, A9006 base, A9007 bonus.
CREATE TABLE RS_A90 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  A9001 DATE,
  A9002 DECIMAL(10,2),
  A9003 DECIMAL(10,2),
  A9004 VARCHAR(20),
  A9005 DECIMAL(10,2),
  A9006 DECIMAL(12,2),
  A9007 DECIMAL(14,2),
  A9008 VARCHAR(200),
  SID VARCHAR(64),
  SYS001 VARCHAR(10),
  SYS002 VARCHAR(10)
);
