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
-- (forms) B0198 the kind of unit ('2' = internal institution), ICONCLS its tree icon (UnitNelAction getRootUnit, setSpzs).
ALTER TABLE RS_UNMK ADD B0198 VARCHAR(10);
ALTER TABLE RS_UNMK ADD ICONCLS VARCHAR(64);
UPDATE RS_UNMK SET B0198 = '1', ICONCLS = 'rs_dw_Cls' WHERE ID = '001';
UPDATE RS_UNMK SET B0198 = '2', ICONCLS = 'rs_bm_Cls' WHERE ID = '001001';
-- (forms) B0131 the unit's setting for warning about persons of the same name (FormTemplateAction.getUnitMsg).
ALTER TABLE RS_UNMK ADD B0131 VARCHAR(10);
-- (seed) a second unit and its department whose codes follow the code's ID scheme (units of six characters and more, each level two
-- more, posts three more: UnmkGDAO.getNearOrganAndDepartment), so that a post can be created under a seeded department.
INSERT INTO RS_UNMK (ID, SID, NAME, TYPE, STATE, SYSUMPORDER, UORDER, B0198, ICONCLS) VALUES
('002001', '0', '示范二单位', 'UN', 1, 2, 2, '1', 'rs_dw_Cls'),
('00200101', '002001', '综合科', 'UM', 1, 1, 1, '2', 'rs_bm_Cls');
