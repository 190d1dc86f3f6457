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
-- A0201E '1' head / '2' deputy, A0219 '1' leading / '2' not leading, A0222 '01' = a post (not a title); A0215A the post's
-- name, A0255 '1' = held now, A0281 'Y' = counted, ORDERNUM its order (the persons' post texts after a merge).
ALTER TABLE RS_A02 ADD A0201B VARCHAR(64);
ALTER TABLE RS_A02 ADD A0201D VARCHAR(10);
ALTER TABLE RS_A02 ADD A0201E VARCHAR(10);
ALTER TABLE RS_A02 ADD A0219 VARCHAR(10);
ALTER TABLE RS_A02 ADD A0222 VARCHAR(10);
ALTER TABLE RS_A02 ADD A0215A VARCHAR(200);
ALTER TABLE RS_A02 ADD A0255 VARCHAR(10);
ALTER TABLE RS_A02 ADD A0281 VARCHAR(10);
ALTER TABLE RS_A02 ADD ORDERNUM INT;
UPDATE RS_A02 SET A0201B = '001', A0201D = '1', A0201E = '1', A0219 = '1', A0222 = '01',
  A0215A = '科员', A0255 = '1', A0281 = 'Y', ORDERNUM = 1 WHERE ID = 'Z0001';
-- (org) A0221 the post's level (DIC_RS_ZB09): the new-appointment reminder (RemindSetDao.periodBecome) takes the levels 0198, 01B98, 01C98, 027.
ALTER TABLE RS_A02 ADD A0221 VARCHAR(10);
-- (forms) SYS001 '1' = the person's current post: the statistics' drill-down lists (TjCell/Cell.getDrillSql) join only it.
ALTER TABLE RS_A02 ADD SYS001 VARCHAR(10);
UPDATE RS_A02 SET SYS001 = '1' WHERE ID = 'Z0001';
-- (forms) ISCHECKED 'Y' = the post is ticked to go into the appointment form's post texts (FormTemplateAction.outputToRMB).
ALTER TABLE RS_A02 ADD ISCHECKED VARCHAR(2);
-- the columns that CheckInfo.RS_A02's rules read: A0284 exchange flag with A4904 its way, A4907 its reason and
-- A4901 where to; A0501 post level, A02B1 how appointed, A0288 since when at the post's level, A0201 the appointing body,
-- A0251 the kind of the change (DIC_RS_ZDLX); A0222 the post type (DIC_RS_GWLX), A0255 the post's state (DIC_RS_RZZT).
ALTER TABLE RS_A02 ADD A0284 VARCHAR(10), ADD A4901 VARCHAR(200), ADD A4904 VARCHAR(10), ADD A4907 VARCHAR(10),
  ADD A0501 VARCHAR(10), ADD A02B1 VARCHAR(10), ADD A0288 DATE, ADD A0201 VARCHAR(64), ADD A0251 VARCHAR(10);
