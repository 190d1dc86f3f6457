-- Columns of a query view (part "target"): field CODE of table FCODE shown as SHOWNAME (ACODE its alias); ISCAL 1 = computed by CAL.
CREATE TABLE TARGETMENT_VIEW_MANAGE (
  VCODE VARCHAR(64) NOT NULL,
  CODE VARCHAR(64) NOT NULL,
  FCODE VARCHAR(64) NOT NULL,
  NAME VARCHAR(200),
  SHOWNAME VARCHAR(200),
  ACODE VARCHAR(64),
  ORDERID INT,
  ISVALI VARCHAR(10),
  ISDISABLED VARCHAR(10),
  ISREADONLY VARCHAR(10),
  ISORDER VARCHAR(10),
  ISCAL VARCHAR(10) DEFAULT '0',
  CAL TEXT,
  BROWSE VARCHAR(10),
  VGRIDWIDTH INT,
  PRIMARY KEY (VCODE, CODE, FCODE)
);
INSERT INTO TARGETMENT_VIEW_MANAGE (VCODE, CODE, FCODE, NAME, SHOWNAME, ACODE, ORDERID, ISVALI, ISDISABLED, ISREADONLY, ISORDER, ISCAL, CAL, BROWSE, VGRIDWIDTH) VALUES
('VIEW_Q_RS', 'ID', 'RS_A01', '主键', '主键', 'ID', 0, 'true', 'false', 'false', 'false', '0', NULL, '1', 80),
('VIEW_Q_RS', 'A0101', 'RS_A01', '姓名', '姓名', 'A0101', 1, 'true', 'false', 'false', 'true', '0', NULL, '1', 100),
('VIEW_Q_RS', 'NID', 'RS_A01', '单位', '单位', 'NID', 2, 'true', 'false', 'false', 'false', '0', NULL, '1', 100),
('VIEW_Q_RS', 'STATE', 'RS_A01', '状态', '状态', 'STATE', 3, 'true', 'false', 'false', 'false', '0', NULL, '1', 80);
