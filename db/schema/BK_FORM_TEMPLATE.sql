-- (forms) Form templates: TCODE the template (its type's ID and two digits), TSVTYPE its type (BK_FORM_TEMPLATE_TYPE.ID),
-- UCODE its owner ('ADMIN' or a root unit id), TEMPLATE the designed sheets as the designer saves them (SaveTemlateService),
-- ISENABLE 1 started / 0 stopped, ISESS '1' published to self-service, TDATA how filled forms go into the business tables
-- (0/2 save or update, 1 save into TUSERDB), OPEMPTY '1' empty cells are written too. Its cells: BK_FORM_TEMPLATE_CONFIG.
CREATE TABLE BK_FORM_TEMPLATE (
  TCODE VARCHAR(64) NOT NULL PRIMARY KEY,
  TNAME VARCHAR(200),
  TSVTYPE VARCHAR(64),
  UCODE VARCHAR(64),
  TEMPLATE LONGTEXT,
  ISENABLE INT DEFAULT 0,
  ISESS VARCHAR(2) DEFAULT '0',
  TDATA VARCHAR(2) DEFAULT '0',
  TUSERDB VARCHAR(64),
  OPEMPTY VARCHAR(2) DEFAULT '0',
  ICONCLS VARCHAR(64),
  ORDERID INT
);
INSERT INTO BK_FORM_TEMPLATE (TCODE, TNAME, TSVTYPE, UCODE, TEMPLATE, ISENABLE, ISESS, TDATA, TUSERDB, OPEMPTY, ICONCLS, ORDERID) VALUES
('FT0101', '人员基本信息采集表', 'FT01', 'ADMIN', '{}', 1, '0', '0', NULL, '0', '', 1);
