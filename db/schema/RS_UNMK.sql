-- Units (TYPE UN), internal departments (UM), posts (@K) and groups (MG); SID is the parent's ID.
CREATE TABLE RS_UNMK (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  NAME VARCHAR(200),
  TYPE VARCHAR(8),
  STATE INT,
  SYSUMPORDER INT
);
INSERT INTO RS_UNMK (ID, SID, NAME, TYPE, STATE, SYSUMPORDER) VALUES
('001', '0', '示范单位', 'UN', 1, 1),
('001001', '001', '办公室', 'UM', 1, 1);
-- (login) The scheduled work numbers the units from the root row 0 (SID -1) down, by UORDER, into SYSUMPORDER.
ALTER TABLE RS_UNMK ADD COLUMN UORDER INT;
INSERT INTO RS_UNMK (ID, SID, NAME, TYPE, STATE, SYSUMPORDER) VALUES ('0', '-1', '单位根节点', 'UN', 1, 0);
