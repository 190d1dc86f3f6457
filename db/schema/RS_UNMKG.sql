-- Groups (unit groups) under a unit or department SID; STATE 1 = in use.
CREATE TABLE RS_UNMKG (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  NAME VARCHAR(200),
  STATE INT
);
INSERT INTO RS_UNMKG (ID, SID, NAME, STATE) VALUES
('G001', '001', '示范小组', 1),
('G002', '001001', '办公室小组', 1);
