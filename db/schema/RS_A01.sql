-- Persons: A0101 name; NID unit, MID department, KID post, GID group (RS_UNMK ids); STATE 1 = serving.
CREATE TABLE RS_A01 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  A0101 VARCHAR(100),
  NID VARCHAR(64),
  MID VARCHAR(64),
  KID VARCHAR(64),
  GID VARCHAR(64),
  STATE INT,
  AORDER INT
);
INSERT INTO RS_A01 (ID, A0101, NID, MID, KID, GID, STATE, AORDER) VALUES
('P0001', '张三', '001', NULL, NULL, NULL, 1, 1),
('P0002', '李四', '001', '001001', NULL, NULL, 1, 2);
-- part "target": A0163 is the person's state code (NRP counts only the states asked for, '1' by default).
ALTER TABLE RS_A01 ADD A0163 VARCHAR(10);
UPDATE RS_A01 SET A0163 = '1';
-- part "person": A0192 the current post (résumé), and the columns the person queries, sorts and photos read.
ALTER TABLE RS_A01 ADD A0192 VARCHAR(200);
UPDATE RS_A01 SET A0192 = '科员' WHERE ID = 'P0001';
-- (forms) A0104 gender (SEX), A0160 personnel category (UnitNelAction setSpzs), A0170 how the person was recruited
-- (KwQuerySeriveceAction: 1 exam, 2 selected graduate, 3 open transfer, 4 open selection), A0192A the current post's
-- full name; the statistics charts (JfreeTjfx*Action) count persons by such a field.
ALTER TABLE RS_A01 ADD A0104 VARCHAR(10);
ALTER TABLE RS_A01 ADD A0160 VARCHAR(10);
ALTER TABLE RS_A01 ADD A0170 VARCHAR(10);
ALTER TABLE RS_A01 ADD A0192A VARCHAR(200);
UPDATE RS_A01 SET A0104 = '1', A0160 = '11', A0170 = '1' WHERE ID = 'P0001';
UPDATE RS_A01 SET A0104 = '2', A0160 = '3', A0170 = '2' WHERE ID = 'P0002';
ALTER TABLE RS_A01 ADD A0184 VARCHAR(18);
UPDATE RS_A01 SET A0184 = '11010519491231002X' WHERE ID = 'P0001';
-- (data) the Excel import stamps the last change: MTIME (yyyyMMdd) and MPERSON (user name).
ALTER TABLE RS_A01 ADD MTIME VARCHAR(20);
ALTER TABLE RS_A01 ADD MPERSON VARCHAR(100);
-- part "person": the person's contact details (PersonServiceAction.savePersonContact): address, e-mail, phone, mobile, fax, other phone.
ALTER TABLE RS_A01 ADD A0189 VARCHAR(200);
ALTER TABLE RS_A01 ADD C0103 VARCHAR(100);
ALTER TABLE RS_A01 ADD A0138 VARCHAR(32);
ALTER TABLE RS_A01 ADD A0146 VARCHAR(32);
ALTER TABLE RS_A01 ADD A0135 VARCHAR(32);
ALTER TABLE RS_A01 ADD A0143 VARCHAR(32);
-- part "person": A0107 birthday, A0121 ethnic group (written when persons are taken over from identity cards, saveSynCardData).
ALTER TABLE RS_A01 ADD A0107 DATE;
ALTER TABLE RS_A01 ADD A0121 VARCHAR(10);
-- (salary) A0186 the person's salary state (SetupPersonAction lists the persons of the state asked for).
ALTER TABLE RS_A01 ADD A0186 VARCHAR(10);
UPDATE RS_A01 SET A0186 = '1';
-- (salary) A01Z0 a person's remark carried into a payroll issue (OfferDao.loadAppendEMPInfo reads it).
ALTER TABLE RS_A01 ADD A01Z0 VARCHAR(150);
-- (org) A0188 the person's post name (WorkProgressAction's reports and person lists).
ALTER TABLE RS_A01 ADD A0188 VARCHAR(200);
-- (org) A0167 the person's post rank (DIC_RS_ZWZC; the work reports' coefficient and bonus factor go by it).
ALTER TABLE RS_A01 ADD A0167 VARCHAR(10);
-- (org) A0177 identity card number shown by the training analysis (JypxDao).
ALTER TABLE RS_A01 ADD A0177 VARCHAR(30);
-- (org) C0101 kind of employment ('2' on the staff list: WorkProgressAction.synDataB, else synDataA), A0115 (carried by them).
ALTER TABLE RS_A01 ADD C0101 VARCHAR(10), ADD A0115 VARCHAR(50);
-- (data) the appointment-form import (ExcelDealRyDao.SaveExcelData): A0131 nationality, A0154 on the staff list,
-- A0176 personnel kind, A0111 birth, E0124 native place, E0126 birthplace, A2210 party entry, A0141 work start, A0124 health,
-- A1701 résumé, A14Z101 rewards and punishments, A15Z101 yearly assessment.
ALTER TABLE RS_A01 ADD A0131 VARCHAR(50), ADD A0154 VARCHAR(10), ADD A0176 VARCHAR(50), ADD A0111 DATE, ADD E0124 VARCHAR(100),
  ADD E0126 VARCHAR(100), ADD A2210 DATE, ADD A0141 DATE, ADD A0124 VARCHAR(50), ADD A1701 TEXT, ADD A14Z101 VARCHAR(500),
  ADD A15Z101 VARCHAR(500);
-- (forms) FormTemplateAction's person jobs: A0172 the highest post level (min RS_A02.A0221, updateMainTable / getZgzwcc),
-- A0171 the main party class (min RS_A39.A0141, updateMainTable), A0197 the text getMData reads.
ALTER TABLE RS_A01 ADD A0172 VARCHAR(10), ADD A0171 VARCHAR(20), ADD A0197 VARCHAR(500);
-- (forms) A0117 the nation (code) that a scanned identity card brings (FormTemplateAction.scanIdcardToDb).
ALTER TABLE RS_A01 ADD A0117 VARCHAR(10);
-- FP/SP the name's full pinyin and its first letters (QuerySeriveceAction.getSimpleQuery: a name typed in Latin
-- letters), kept by the triggers below from BK_PINYIN (BKPINYIN); A0134 the day work began, A0111A native place (text),
-- A0127 health, A0165 management category, A0114 birthplace (DIC_RS_ZB01): imgRegisterQuery and CheckInfo.RS_A01 read them.
ALTER TABLE RS_A01 ADD FP VARCHAR(1000), ADD SP VARCHAR(200), ADD A0134 DATE, ADD A0111A VARCHAR(100), ADD A0127 VARCHAR(10),
  ADD A0165 VARCHAR(10), ADD A0114 VARCHAR(10);
CREATE TRIGGER RS_A01_PINYIN_INSERT BEFORE INSERT ON RS_A01 FOR EACH ROW SET NEW.FP = BKPINYIN(NEW.A0101, 1), NEW.SP = BKPINYIN(NEW.A0101, 0);
CREATE TRIGGER RS_A01_PINYIN_UPDATE BEFORE UPDATE ON RS_A01 FOR EACH ROW SET NEW.FP = BKPINYIN(NEW.A0101, 1), NEW.SP = BKPINYIN(NEW.A0101, 0);
-- the seeded persons' pinyin (张三 ZHANGSAN/ZS, 李四 LISI/LS)
UPDATE RS_A01 SET FP = BKPINYIN(A0101, 1), SP = BKPINYIN(A0101, 0);
