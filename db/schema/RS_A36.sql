-- A person's family (BaseMap.familyTable, SID = RS_A01.ID; CheckInfo.RS_A36): A3601 name, A3604 relation,
-- A3607 born, A3611 work and post, A3627 political status.
CREATE TABLE RS_A36 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  A3601 VARCHAR(100),
  A3604 VARCHAR(10),
  A3607 DATE,
  A3611 VARCHAR(200),
  A3627 VARCHAR(10)
);
