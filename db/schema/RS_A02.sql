-- Posts held by a person (PersonJianliAction.getZhiwujianli): SID = RS_A01.ID, A0243 appointed, A0265 dismissed.
CREATE TABLE RS_A02 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  A0243 DATE,
  A0265 DATE
);
INSERT INTO RS_A02 (ID, SID, A0243, A0265) VALUES
('Z0001', 'P0001', '2015-07-01', NULL);
