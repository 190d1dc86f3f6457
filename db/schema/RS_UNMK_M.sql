-- Departments as joined to a person's department (RS_A01.MID = RS_UNMK_M.ID) by the NRP cell SQL.
CREATE TABLE RS_UNMK_M (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  NAME VARCHAR(200)
);
INSERT INTO RS_UNMK_M (ID, SID, NAME) VALUES ('001001', '001', '办公室');
