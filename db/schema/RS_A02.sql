-- Posts held by a person (PersonJianliAction.getZhiwujianli): SID = RS_A01.ID, A0243 appointed, A0265 dismissed.
CREATE TABLE RS_A02 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  A0243 DATE,
  A0265 DATE
);
INSERT INTO RS_A02 (ID, SID, A0243, A0265) VALUES
('Z0001', 'P0001', '2015-07-01', NULL);
-- (forms) the post a person holds (UnitNelAction setSpzs, transferOrg, mergeOrg): A0201B its unit, A0201D '1' = current,
-- A0201E '1' head / '2' deputy, A0219 '1' leading / '2' not leading, A0222 '01' = a post (not a title).
ALTER TABLE RS_A02 ADD A0201B VARCHAR(64);
ALTER TABLE RS_A02 ADD A0201D VARCHAR(10);
ALTER TABLE RS_A02 ADD A0201E VARCHAR(10);
ALTER TABLE RS_A02 ADD A0219 VARCHAR(10);
ALTER TABLE RS_A02 ADD A0222 VARCHAR(10);
UPDATE RS_A02 SET A0201B = '001', A0201D = '1', A0201E = '1', A0219 = '1', A0222 = '01' WHERE ID = 'Z0001';
