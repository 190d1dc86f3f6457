-- Fields of the target tables (part "target"): CODE is the column of table FCODE.
-- TargetDAO reads it by position (select *, columns 1-34) and inserts 33 values in this order; CONVERTSQL and VT (the version a field is for, blank = all) come after them.
CREATE TABLE TARGETMENT_MANAGE (
  CODE VARCHAR(64) NOT NULL,
  FCODE VARCHAR(64) NOT NULL,
  NAME VARCHAR(200),
  TYPE VARCHAR(30),
  TDESC VARCHAR(400),
  TAGLENGTH INT,
  TAGPRECISION INT,
  TAGSCALE INT,
  ORDERID INT,
  ISVALI VARCHAR(10),
  FORMTYPE VARCHAR(30),
  ABOUTCODE VARCHAR(64),
  VTYPE VARCHAR(100),
  FORMAT VARCHAR(100),
  MINLENGTH INT,
  MAXLENGTH INT,
  ISEMPTY VARCHAR(10),
  DEFAULTVALUE VARCHAR(200),
  ISDISABLED VARCHAR(10),
  ISREADONLY VARCHAR(10),
  ISMULTIPLE VARCHAR(10),
  GROUPID VARCHAR(64),
  ISKEY VARCHAR(10),
  ISORDER VARCHAR(10),
  GRIDWIDTH INT,
  IS_SEARCH VARCHAR(10),
  ISINDEX VARCHAR(10),
  ISCAL VARCHAR(10),
  LOCKED VARCHAR(10),
  REGE VARCHAR(200),
  REGEXTEXT VARCHAR(200),
  DATAURL VARCHAR(400),
  VALIDATEFUN VARCHAR(200),
  ISREPORT VARCHAR(10),
  CONVERTSQL VARCHAR(400),
  VT VARCHAR(20),
  PRIMARY KEY (CODE, FCODE)
);
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('ID', 'RS_A01', '主键', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 1, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('A0101', 'RS_A01', '姓名', 'VARCHAR2', '', 100, 0, 0, 1, 'true', 'TEXT', '', '', '', 1, 100, 'false', '', 'false', 'false', 'false', '', 'NOTKEY', 'true', 100, '1', '0', '0', '', '', '', '', '', '1'),
('NID', 'RS_A01', '单位', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'SELECT', 'DIC_UMK', '', '', 1, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '1', '0', '0', '', '', '', '', '', '1'),
('STATE', 'RS_A01', '状态', 'NUMBER', '', 2, 2, 0, 3, 'true', 'NUMBER', '', '', '', 0, 2, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '1', '0', '0', '', '', '', '', '', '1'),
('A0163', 'RS_A01', '人员状态', 'VARCHAR2', '', 10, 0, 0, 4, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '1', '0', '0', '', '', '', '', '', '1'),
-- the metadata tables themselves, so that the generic form services can save into them
('CODE', 'TARGET_MANAGE', 'CODE', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('NAME', 'TARGET_MANAGE', 'NAME', 'VARCHAR2', '', 200, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TDESC', 'TARGET_MANAGE', 'TDESC', 'VARCHAR2', '', 400, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 400, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TYPE', 'TARGET_MANAGE', 'TYPE', 'NUMBER', '', 22, 10, 0, 3, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ORDERID', 'TARGET_MANAGE', 'ORDERID', 'NUMBER', '', 22, 10, 0, 4, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('IMPORTANCE', 'TARGET_MANAGE', 'IMPORTANCE', 'NUMBER', '', 22, 10, 0, 5, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FCODE', 'TARGET_MANAGE', 'FCODE', 'VARCHAR2', '', 64, 0, 0, 6, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISVALI', 'TARGET_MANAGE', 'ISVALI', 'VARCHAR2', '', 10, 0, 0, 7, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('COLSUMN', 'TARGET_MANAGE', 'COLSUMN', 'NUMBER', '', 22, 10, 0, 8, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISCURRENT', 'TARGET_MANAGE', 'ISCURRENT', 'VARCHAR2', '', 10, 0, 0, 9, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('WIDTH', 'TARGET_MANAGE', 'WIDTH', 'NUMBER', '', 22, 10, 0, 10, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('HEIGHT', 'TARGET_MANAGE', 'HEIGHT', 'NUMBER', '', 22, 10, 0, 11, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISREPORT', 'TARGET_MANAGE', 'ISREPORT', 'VARCHAR2', '', 10, 0, 0, 12, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('CODE', 'TARGETMENT_MANAGE', 'CODE', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FCODE', 'TARGETMENT_MANAGE', 'FCODE', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('NAME', 'TARGETMENT_MANAGE', 'NAME', 'VARCHAR2', '', 200, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TYPE', 'TARGETMENT_MANAGE', 'TYPE', 'VARCHAR2', '', 30, 0, 0, 3, 'true', 'TEXT', '', '', '', 0, 30, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TDESC', 'TARGETMENT_MANAGE', 'TDESC', 'VARCHAR2', '', 400, 0, 0, 4, 'true', 'TEXT', '', '', '', 0, 400, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TAGLENGTH', 'TARGETMENT_MANAGE', 'TAGLENGTH', 'NUMBER', '', 22, 10, 0, 5, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TAGPRECISION', 'TARGETMENT_MANAGE', 'TAGPRECISION', 'NUMBER', '', 22, 10, 0, 6, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TAGSCALE', 'TARGETMENT_MANAGE', 'TAGSCALE', 'NUMBER', '', 22, 10, 0, 7, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ORDERID', 'TARGETMENT_MANAGE', 'ORDERID', 'NUMBER', '', 22, 10, 0, 8, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISVALI', 'TARGETMENT_MANAGE', 'ISVALI', 'VARCHAR2', '', 10, 0, 0, 9, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FORMTYPE', 'TARGETMENT_MANAGE', 'FORMTYPE', 'VARCHAR2', '', 30, 0, 0, 10, 'true', 'TEXT', '', '', '', 0, 30, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ABOUTCODE', 'TARGETMENT_MANAGE', 'ABOUTCODE', 'VARCHAR2', '', 64, 0, 0, 11, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('VTYPE', 'TARGETMENT_MANAGE', 'VTYPE', 'VARCHAR2', '', 100, 0, 0, 12, 'true', 'TEXT', '', '', '', 0, 100, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FORMAT', 'TARGETMENT_MANAGE', 'FORMAT', 'VARCHAR2', '', 100, 0, 0, 13, 'true', 'TEXT', '', '', '', 0, 100, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('MINLENGTH', 'TARGETMENT_MANAGE', 'MINLENGTH', 'NUMBER', '', 22, 10, 0, 14, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('MAXLENGTH', 'TARGETMENT_MANAGE', 'MAXLENGTH', 'NUMBER', '', 22, 10, 0, 15, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISEMPTY', 'TARGETMENT_MANAGE', 'ISEMPTY', 'VARCHAR2', '', 10, 0, 0, 16, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('DEFAULTVALUE', 'TARGETMENT_MANAGE', 'DEFAULTVALUE', 'VARCHAR2', '', 200, 0, 0, 17, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISDISABLED', 'TARGETMENT_MANAGE', 'ISDISABLED', 'VARCHAR2', '', 10, 0, 0, 18, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISREADONLY', 'TARGETMENT_MANAGE', 'ISREADONLY', 'VARCHAR2', '', 10, 0, 0, 19, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISMULTIPLE', 'TARGETMENT_MANAGE', 'ISMULTIPLE', 'VARCHAR2', '', 10, 0, 0, 20, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('GROUPID', 'TARGETMENT_MANAGE', 'GROUPID', 'VARCHAR2', '', 64, 0, 0, 21, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISKEY', 'TARGETMENT_MANAGE', 'ISKEY', 'VARCHAR2', '', 10, 0, 0, 22, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISORDER', 'TARGETMENT_MANAGE', 'ISORDER', 'VARCHAR2', '', 10, 0, 0, 23, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('GRIDWIDTH', 'TARGETMENT_MANAGE', 'GRIDWIDTH', 'NUMBER', '', 22, 10, 0, 24, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('IS_SEARCH', 'TARGETMENT_MANAGE', 'IS_SEARCH', 'VARCHAR2', '', 10, 0, 0, 25, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISINDEX', 'TARGETMENT_MANAGE', 'ISINDEX', 'VARCHAR2', '', 10, 0, 0, 26, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISCAL', 'TARGETMENT_MANAGE', 'ISCAL', 'VARCHAR2', '', 10, 0, 0, 27, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('LOCKED', 'TARGETMENT_MANAGE', 'LOCKED', 'VARCHAR2', '', 10, 0, 0, 28, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('REGE', 'TARGETMENT_MANAGE', 'REGE', 'VARCHAR2', '', 200, 0, 0, 29, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('REGEXTEXT', 'TARGETMENT_MANAGE', 'REGEXTEXT', 'VARCHAR2', '', 200, 0, 0, 30, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('DATAURL', 'TARGETMENT_MANAGE', 'DATAURL', 'VARCHAR2', '', 400, 0, 0, 31, 'true', 'TEXT', '', '', '', 0, 400, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('VALIDATEFUN', 'TARGETMENT_MANAGE', 'VALIDATEFUN', 'VARCHAR2', '', 200, 0, 0, 32, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISREPORT', 'TARGETMENT_MANAGE', 'ISREPORT', 'VARCHAR2', '', 10, 0, 0, 33, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('VCODE', 'TARGET_VIEW', 'VCODE', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('VNAME', 'TARGET_VIEW', 'VNAME', 'VARCHAR2', '', 200, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('VTYPE', 'TARGET_VIEW', 'VTYPE', 'VARCHAR2', '', 10, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('MAINTABLE', 'TARGET_VIEW', 'MAINTABLE', 'VARCHAR2', '', 64, 0, 0, 3, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TABLES', 'TARGET_VIEW', 'TABLES', 'VARCHAR2', '', 400, 0, 0, 4, 'true', 'TEXT', '', '', '', 0, 400, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('LEFTJOINSTR', 'TARGET_VIEW', 'LEFTJOINSTR', 'VARCHAR2', '', 4000, 0, 0, 5, 'true', 'TEXT', '', '', '', 0, 4000, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('VCODE', 'TARGETMENT_VIEW_MANAGE', 'VCODE', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('CODE', 'TARGETMENT_VIEW_MANAGE', 'CODE', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FCODE', 'TARGETMENT_VIEW_MANAGE', 'FCODE', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('NAME', 'TARGETMENT_VIEW_MANAGE', 'NAME', 'VARCHAR2', '', 200, 0, 0, 3, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('SHOWNAME', 'TARGETMENT_VIEW_MANAGE', 'SHOWNAME', 'VARCHAR2', '', 200, 0, 0, 4, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ACODE', 'TARGETMENT_VIEW_MANAGE', 'ACODE', 'VARCHAR2', '', 64, 0, 0, 5, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ORDERID', 'TARGETMENT_VIEW_MANAGE', 'ORDERID', 'NUMBER', '', 22, 10, 0, 6, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISVALI', 'TARGETMENT_VIEW_MANAGE', 'ISVALI', 'VARCHAR2', '', 10, 0, 0, 7, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISDISABLED', 'TARGETMENT_VIEW_MANAGE', 'ISDISABLED', 'VARCHAR2', '', 10, 0, 0, 8, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISREADONLY', 'TARGETMENT_VIEW_MANAGE', 'ISREADONLY', 'VARCHAR2', '', 10, 0, 0, 9, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISORDER', 'TARGETMENT_VIEW_MANAGE', 'ISORDER', 'VARCHAR2', '', 10, 0, 0, 10, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISCAL', 'TARGETMENT_VIEW_MANAGE', 'ISCAL', 'VARCHAR2', '', 10, 0, 0, 11, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('CAL', 'TARGETMENT_VIEW_MANAGE', 'CAL', 'VARCHAR2', '', 4000, 0, 0, 12, 'true', 'TEXT', '', '', '', 0, 4000, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('BROWSE', 'TARGETMENT_VIEW_MANAGE', 'BROWSE', 'VARCHAR2', '', 10, 0, 0, 13, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('VGRIDWIDTH', 'TARGETMENT_VIEW_MANAGE', 'VGRIDWIDTH', 'NUMBER', '', 22, 10, 0, 14, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('VCODE', 'TARGETMENT_SERACH_MANAGE', 'VCODE', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('CODE', 'TARGETMENT_SERACH_MANAGE', 'CODE', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FCODE', 'TARGETMENT_SERACH_MANAGE', 'FCODE', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('NAME', 'TARGETMENT_SERACH_MANAGE', 'NAME', 'VARCHAR2', '', 200, 0, 0, 3, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('SHOWNAME', 'TARGETMENT_SERACH_MANAGE', 'SHOWNAME', 'VARCHAR2', '', 200, 0, 0, 4, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ACODE', 'TARGETMENT_SERACH_MANAGE', 'ACODE', 'VARCHAR2', '', 64, 0, 0, 5, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ORDERID', 'TARGETMENT_SERACH_MANAGE', 'ORDERID', 'NUMBER', '', 22, 10, 0, 6, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('DEFAULTVALUE', 'TARGETMENT_SERACH_MANAGE', 'DEFAULTVALUE', 'VARCHAR2', '', 200, 0, 0, 7, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISDISABLED', 'TARGETMENT_SERACH_MANAGE', 'ISDISABLED', 'VARCHAR2', '', 10, 0, 0, 8, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISVALI', 'TARGETMENT_SERACH_MANAGE', 'ISVALI', 'VARCHAR2', '', 10, 0, 0, 9, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISREADONLY', 'TARGETMENT_SERACH_MANAGE', 'ISREADONLY', 'VARCHAR2', '', 10, 0, 0, 10, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FORMTYPE', 'TARGETMENT_SERACH_MANAGE', 'FORMTYPE', 'VARCHAR2', '', 30, 0, 0, 11, 'true', 'TEXT', '', '', '', 0, 30, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('GROUPID', 'TARGETMENT_SERACH_MANAGE', 'GROUPID', 'VARCHAR2', '', 64, 0, 0, 12, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('OPERATOR', 'TARGETMENT_SERACH_MANAGE', 'OPERATOR', 'VARCHAR2', '', 20, 0, 0, 13, 'true', 'TEXT', '', '', '', 0, 20, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- (data) the dictionary tables, their manager DIC_MANAGE and the template index BK_SYS_F_CONFIG, for the generic saves
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('TABLECODE', 'DIC_MANAGE', '代码', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TABLENAME', 'DIC_MANAGE', '名称', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TABLEDESC', 'DIC_MANAGE', '描述', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TABLETYPE', 'DIC_MANAGE', '类型', 'NUMBER', '', 64, 10, 0, 3, 'true', 'NUMBER', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISVALI', 'DIC_MANAGE', '启用', 'VARCHAR2', '', 64, 0, 0, 4, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FCODE', 'DIC_MANAGE', '分组', 'VARCHAR2', '', 64, 0, 0, 5, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FIELDNAME', 'DIC_MANAGE', '名称字段', 'VARCHAR2', '', 64, 0, 0, 6, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FIELDID', 'DIC_MANAGE', '代码字段', 'VARCHAR2', '', 64, 0, 0, 7, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FIELDPID', 'DIC_MANAGE', '父代码字段', 'VARCHAR2', '', 64, 0, 0, 8, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ROOT', 'DIC_MANAGE', '根代码', 'VARCHAR2', '', 64, 0, 0, 9, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISLEAF', 'DIC_MANAGE', '字典表', 'VARCHAR2', '', 64, 0, 0, 10, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TABLEVIEW', 'DIC_MANAGE', '视图', 'VARCHAR2', '', 64, 0, 0, 11, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FILTER', 'DIC_MANAGE', '过滤条件', 'VARCHAR2', '', 64, 0, 0, 12, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('CODE', 'SEX', '代码', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('NAME', 'SEX', '名称', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TDESC', 'SEX', '描述', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FCODE', 'SEX', '父代码', 'VARCHAR2', '', 64, 0, 0, 3, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISVALI', 'SEX', '启用', 'NUMBER', '', 64, 10, 0, 4, 'true', 'NUMBER', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ORDERID', 'SEX', '顺序', 'NUMBER', '', 64, 10, 0, 5, 'true', 'NUMBER', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('CODE', 'PC_JC_ADDV', '代码', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('NAME', 'PC_JC_ADDV', '名称', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TDESC', 'PC_JC_ADDV', '描述', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FCODE', 'PC_JC_ADDV', '父代码', 'VARCHAR2', '', 64, 0, 0, 3, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISVALI', 'PC_JC_ADDV', '启用', 'NUMBER', '', 64, 10, 0, 4, 'true', 'NUMBER', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ORDERID', 'PC_JC_ADDV', '顺序', 'NUMBER', '', 64, 10, 0, 5, 'true', 'NUMBER', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('CODE', 'PC_JC_BTYPE', '代码', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('NAME', 'PC_JC_BTYPE', '名称', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TDESC', 'PC_JC_BTYPE', '描述', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FCODE', 'PC_JC_BTYPE', '父代码', 'VARCHAR2', '', 64, 0, 0, 3, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISVALI', 'PC_JC_BTYPE', '启用', 'NUMBER', '', 64, 10, 0, 4, 'true', 'NUMBER', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ORDERID', 'PC_JC_BTYPE', '顺序', 'NUMBER', '', 64, 10, 0, 5, 'true', 'NUMBER', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FC', 'BK_SYS_F_CONFIG', '模板代码', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FN', 'BK_SYS_F_CONFIG', '模板名称', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('SFN', 'BK_SYS_F_CONFIG', '简称', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('BZTYPE', 'BK_SYS_F_CONFIG', '业务分类', 'VARCHAR2', '', 64, 0, 0, 3, 'true', 'SELECT', 'PC_JC_BTYPE', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ITTYPE', 'BK_SYS_F_CONFIG', '模板类型', 'VARCHAR2', '', 64, 0, 0, 4, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISVALID', 'BK_SYS_F_CONFIG', '启用', 'VARCHAR2', '', 64, 0, 0, 5, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FINDEXCODE', 'BK_SYS_F_CONFIG', '索引代码', 'VARCHAR2', '', 64, 0, 0, 6, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- part "person": the fields of the subset RS_A17 (work history).
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('ID', 'RS_A17', '主键', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 1, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('SID', 'RS_A17', '人员', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'HIDDEN', '', '', '', 1, 64, 'false', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('A1905', 'RS_A17', '起始时间', 'DATE', '', 0, 0, 0, 2, 'true', 'DATE', '', '', '', 0, 20, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '1', '0', '0', '', '', '', '', '', '1'),
('A1910', 'RS_A17', '终止时间', 'DATE', '', 0, 0, 0, 3, 'true', 'DATE', '', '', '', 0, 20, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '1', '0', '0', '', '', '', '', '', '1'),
('A1915', 'RS_A17', '所在单位', 'VARCHAR2', '', 200, 0, 0, 4, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 150, '1', '0', '0', '', '', '', '', '', '1'),
('A1920', 'RS_A17', '职务', 'VARCHAR2', '', 200, 0, 0, 5, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '1', '0', '0', '', '', '', '', '', '1');
-- (script) the fields of the departments (BK_UP_D, OrgDataServiceAction), roles, their users and groups (BK_UP_R, BK_UP_R_U,
-- BK_UP_G, UdgrpmServiceAction) and report tables (BK_UP_TBB, TbbDataServiceAction)
-- that their save services take from the request.
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('DCODE', 'BK_UP_D', '部门编码', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('DNAME', 'BK_UP_D', '部门名称', 'VARCHAR2', '', 100, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 100, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('FDCODE', 'BK_UP_D', '上级部门', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FULLSPELL', 'BK_UP_D', '全拼', 'VARCHAR2', '', 400, 0, 0, 3, 'true', 'HIDDEN', '', '', '', 0, 400, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FIRSTSPELL', 'BK_UP_D', '简拼', 'VARCHAR2', '', 100, 0, 0, 4, 'true', 'HIDDEN', '', '', '', 0, 100, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FIRSTGBALPHA', 'BK_UP_D', '首字母', 'VARCHAR2', '', 10, 0, 0, 5, 'true', 'HIDDEN', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('DCODE', 'BK_UP_U_D', '部门', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('RCODE', 'BK_UP_R', '角色编码', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('RNAME', 'BK_UP_R', '角色名称', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('RCODE', 'BK_UP_R_U', '角色', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('UCODE', 'BK_UP_R_U', '用户', 'VARCHAR2', '', 64, 0, 0, 3, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('GCODE', 'BK_UP_G', '组编码', 'VARCHAR2', '', 64, 0, 0, 4, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('GNAME', 'BK_UP_G', '组名称', 'VARCHAR2', '', 64, 0, 0, 5, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FGCODE', 'BK_UP_G', '上级组', 'VARCHAR2', '', 64, 0, 0, 6, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ID', 'BK_UP_TBB', '主键', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('MENUCODE', 'BK_UP_TBB', '菜单', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('NAME', 'BK_UP_TBB', '名称', 'VARCHAR2', '', 200, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('ORDERNUM', 'BK_UP_TBB', '序号', 'NUMBER', '', 22, 10, 0, 3, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- part "person": A0184 the person's identity card number (checked when a person is added).
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('A0184', 'RS_A01', '身份证号', 'VARCHAR2', '', 18, 0, 0, 5, 'true', 'TEXT', '', '', '', 0, 18, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 150, '1', '0', '0', '', '', '', '', '', '1');
-- (forms) the fields of the units (RS_UNMK: UnitNelAction.SaveServiceUnit, the unit query) and positions (RS_K01: the position query)
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('ID', 'RS_UNMK', '主键', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 1, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('SID', 'RS_UNMK', '上级', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 1, 64, 'false', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '1', '0', '0', '', '', '', '', '', '0'),
('NAME', 'RS_UNMK', '名称', 'VARCHAR2', '', 200, 0, 0, 2, 'true', 'TEXT', '', '', '', 1, 200, 'false', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 150, '1', '0', '0', '', '', '', '', '', '1'),
('TYPE', 'RS_UNMK', '类型', 'VARCHAR2', '', 8, 0, 0, 3, 'true', 'TEXT', '', '', '', 1, 8, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 60, '0', '0', '0', '', '', '', '', '', '0'),
('B0198', 'RS_UNMK', '机构类别', 'VARCHAR2', '', 10, 0, 0, 4, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 60, '0', '0', '0', '', '', '', '', '', '0'),
('ID', 'RS_K01', '主键', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 1, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('SID', 'RS_K01', '单位', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 1, 64, 'false', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '1', '0', '0', '', '', '', '', '', '0');
-- part "person": the person form templates and their cells, so that the generic template services save into them.
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('TCODE', 'BK_SHOW_TEMPLATE', '模板代码', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TNAME', 'BK_SHOW_TEMPLATE', '模板名称', 'VARCHAR2', '', 200, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TEMPLATE', 'BK_SHOW_TEMPLATE', '启用', 'VARCHAR2', '', 10, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TCODE', 'BK_SHOW_TEMPLATE_CONFIG', '模板代码', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('P', 'BK_SHOW_TEMPLATE_CONFIG', '页', 'NUMBER', '', 4, 4, 0, 1, 'true', 'NUMBER', '', '', '', 0, 4, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('X', 'BK_SHOW_TEMPLATE_CONFIG', '列', 'NUMBER', '', 4, 4, 0, 2, 'true', 'NUMBER', '', '', '', 0, 4, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('Y', 'BK_SHOW_TEMPLATE_CONFIG', '行', 'NUMBER', '', 4, 4, 0, 3, 'true', 'NUMBER', '', '', '', 0, 4, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('K', 'BK_SHOW_TEMPLATE_CONFIG', '方式', 'NUMBER', '', 2, 2, 0, 4, 'true', 'NUMBER', '', '', '', 0, 2, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TBNAME', 'BK_SHOW_TEMPLATE_CONFIG', '表', 'VARCHAR2', '', 64, 0, 0, 5, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FNAME', 'BK_SHOW_TEMPLATE_CONFIG', '字段', 'VARCHAR2', '', 64, 0, 0, 6, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- (forms) the examination state of a scanned certificate (CertificateServiceAction Submit/BackExamineCertsService)
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('ID', 'BK_CERTIFICATE_FILE', '主键', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 1, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('CSTATE', 'BK_CERTIFICATE_FILE', '审核状态', 'VARCHAR2', '', 10, 0, 0, 1, 'true', 'SELECT', 'DIC_RS_1C', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- (tb) the fields of the reports (BK_TB_NAVI), their tables (BK_TB_CONFIG) and covers (TB_RPT_CV) that the tb save services take from the request.
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('RPTID', 'BK_TB_NAVI', '报表代码', 'VARCHAR2', '', 32, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 32, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('RPTNAME', 'BK_TB_NAVI', '报表名称', 'VARCHAR2', '', 200, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('RPTYEAR', 'BK_TB_NAVI', '年度', 'VARCHAR2', '', 16, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 16, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('NATURE', 'BK_TB_NAVI', '类别', 'VARCHAR2', '', 16, 0, 0, 3, 'true', 'TEXT', '', '', '', 0, 16, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ORDERID', 'BK_TB_NAVI', '顺序', 'NUMBER', '', 22, 10, 0, 4, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FLAG', 'BK_TB_NAVI', '状态', 'VARCHAR2', '', 8, 0, 0, 5, 'true', 'TEXT', '', '', '', 0, 8, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TABLEID', 'BK_TB_CONFIG', '表代码', 'VARCHAR2', '', 32, 0, 0, 6, 'true', 'TEXT', '', '', '', 0, 32, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('RPTID', 'BK_TB_CONFIG', '报表代码', 'VARCHAR2', '', 32, 0, 0, 7, 'true', 'TEXT', '', '', '', 0, 32, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TABLENAME', 'BK_TB_CONFIG', '表名称', 'VARCHAR2', '', 200, 0, 0, 8, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('DATATABLENAME', 'BK_TB_CONFIG', '数据表', 'VARCHAR2', '', 32, 0, 0, 9, 'true', 'TEXT', '', '', '', 0, 32, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TABLEYEAR', 'BK_TB_CONFIG', '年度', 'VARCHAR2', '', 16, 0, 0, 10, 'true', 'TEXT', '', '', '', 0, 16, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('K_X', 'BK_TB_CONFIG', '列数', 'NUMBER', '', 22, 10, 0, 11, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('K_Y', 'BK_TB_CONFIG', '行数', 'NUMBER', '', 22, 10, 0, 12, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('XCONFIG', 'BK_TB_CONFIG', '列', 'VARCHAR2', '', 4000, 0, 0, 13, 'true', 'TEXT', '', '', '', 0, 4000, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('YCONFIG', 'BK_TB_CONFIG', '行', 'VARCHAR2', '', 4000, 0, 0, 14, 'true', 'TEXT', '', '', '', 0, 4000, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('COFFSETX', 'BK_TB_CONFIG', '起始列', 'VARCHAR2', '', 8, 0, 0, 15, 'true', 'TEXT', '', '', '', 0, 8, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('COFFSETY', 'BK_TB_CONFIG', '起始行', 'VARCHAR2', '', 8, 0, 0, 16, 'true', 'TEXT', '', '', '', 0, 8, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ORDERID', 'BK_TB_CONFIG', '顺序', 'NUMBER', '', 22, 10, 0, 17, 'true', 'NUMBER', '', '', '', 0, 22, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('VT', 'BK_TB_CONFIG', '版本', 'VARCHAR2', '', 16, 0, 0, 18, 'true', 'TEXT', '', '', '', 0, 16, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('RPTID', 'TB_RPT_CV', '报表代码', 'VARCHAR2', '', 32, 0, 0, 19, 'true', 'TEXT', '', '', '', 0, 32, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- (forms) the fields of the training expenses, notices and their units that EnlargeBaseServiceAction saves
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('C_OID_EXPENSE', 'TB_TRM_EXPENSE', '主键', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 1, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('C_NAME', 'TB_TRM_EXPENSE', '项目', 'VARCHAR2', '', 200, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 120, '0', '0', '0', '', '', '', '', '', '0'),
('C_STANDARD', 'TB_TRM_EXPENSE', '标准', 'NUMBER', '', 12, 12, 2, 2, 'true', 'NUMBER', '', '', '', 0, 12, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('C_PNUMBER', 'TB_TRM_EXPENSE', '人数', 'NUMBER', '', 10, 10, 0, 3, 'true', 'NUMBER', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 60, '0', '0', '0', '', '', '', '', '', '0'),
('C_DNUMBER', 'TB_TRM_EXPENSE', '天数', 'NUMBER', '', 10, 10, 0, 4, 'true', 'NUMBER', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 60, '0', '0', '0', '', '', '', '', '', '0'),
('C_OID_NOTICE', 'TB_TRM_NOTICE', '主键', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 1, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('C_TITLE', 'TB_TRM_NOTICE', '标题', 'VARCHAR2', '', 200, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 150, '0', '0', '0', '', '', '', '', '', '0'),
('C_STATE', 'TB_TRM_NOTICE', '状态', 'VARCHAR2', '', 10, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 60, '0', '0', '0', '', '', '', '', '', '0'),
('ID', 'TB_TRM_NOTICE_UNMK', '主键', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 1, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('NOYTICE_ID', 'TB_TRM_NOTICE_UNMK', '通知', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('UNIT_ID', 'TB_TRM_NOTICE_UNMK', '单位', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- (data) the person's gender takes its codes from the dictionary SEX (the Excel import maps and checks it)
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('A0104', 'RS_A01', '性别', 'VARCHAR2', '', 10, 0, 0, 6, 'true', 'SELECT', 'SEX', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '1', '0', '0', '', '', '', '', '', '1');

-- (report) row headers of the custom report tables (CTableDefineAction addNode/editNode/delNode)
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('NODEID', 'CT_ROWNODE', '节点', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('NODENAME', 'CT_ROWNODE', '名称', 'VARCHAR2', '', 200, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FNODEID', 'CT_ROWNODE', '上级节点', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'HIDDEN', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TABLEID', 'CT_ROWNODE', '表格', 'VARCHAR2', '', 64, 0, 0, 3, 'true', 'HIDDEN', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('NODETYPE', 'CT_ROWNODE', '节点类型', 'VARCHAR2', '', 10, 0, 0, 4, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('SORDER', 'CT_ROWNODE', '顺序', 'NUMBER', '', 10, 0, 0, 5, 'true', 'NUMBER', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FILTERFORMULA', 'CT_ROWNODE', '公式', 'VARCHAR2', '', 1000, 0, 0, 6, 'true', 'TEXT', '', '', '', 0, 1000, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('CURSHEET', 'CT_ROWNODE', '页', 'VARCHAR2', '', 20, 0, 0, 7, 'true', 'TEXT', '', '', '', 0, 20, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('XAXIS', 'CT_ROWNODE', 'X', 'VARCHAR2', '', 20, 0, 0, 8, 'true', 'TEXT', '', '', '', 0, 20, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('YAXIS', 'CT_ROWNODE', 'Y', 'VARCHAR2', '', 20, 0, 0, 9, 'true', 'TEXT', '', '', '', 0, 20, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- (report) column headers of the custom report tables
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('NODEID', 'CT_COLNODE', '节点', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('NODENAME', 'CT_COLNODE', '名称', 'VARCHAR2', '', 200, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FNODEID', 'CT_COLNODE', '上级节点', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'HIDDEN', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TABLEID', 'CT_COLNODE', '表格', 'VARCHAR2', '', 64, 0, 0, 3, 'true', 'HIDDEN', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('NODETYPE', 'CT_COLNODE', '节点类型', 'VARCHAR2', '', 10, 0, 0, 4, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('SORDER', 'CT_COLNODE', '顺序', 'NUMBER', '', 10, 0, 0, 5, 'true', 'NUMBER', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FILTERFORMULA', 'CT_COLNODE', '公式', 'VARCHAR2', '', 1000, 0, 0, 6, 'true', 'TEXT', '', '', '', 0, 1000, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('CURSHEET', 'CT_COLNODE', '页', 'VARCHAR2', '', 20, 0, 0, 7, 'true', 'TEXT', '', '', '', 0, 20, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('XAXIS', 'CT_COLNODE', 'X', 'VARCHAR2', '', 20, 0, 0, 8, 'true', 'TEXT', '', '', '', 0, 20, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('YAXIS', 'CT_COLNODE', 'Y', 'VARCHAR2', '', 20, 0, 0, 9, 'true', 'TEXT', '', '', '', 0, 20, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- (report) custom report tables (CTableDefineAction editSheetDesign)
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('TABLEID', 'CT_DEFINE', '表格', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TABLENAME', 'CT_DEFINE', '表名', 'VARCHAR2', '', 200, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TABLETITLE', 'CT_DEFINE', '标题', 'VARCHAR2', '', 200, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('INDUSTRYTYPE', 'CT_DEFINE', '类别', 'VARCHAR2', '', 64, 0, 0, 3, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('FTABLEID', 'CT_DEFINE', '上级', 'VARCHAR2', '', 64, 0, 0, 4, 'true', 'HIDDEN', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('SORDER', 'CT_DEFINE', '顺序', 'NUMBER', '', 10, 0, 0, 5, 'true', 'NUMBER', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ROWCELLWIDTH', 'CT_DEFINE', '行宽', 'NUMBER', '', 10, 0, 0, 6, 'true', 'NUMBER', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('COLCELLWIDTH', 'CT_DEFINE', '列宽', 'NUMBER', '', 10, 0, 0, 7, 'true', 'NUMBER', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');

-- (report) middle table of subject N: the unit's cover fields (MiddleServiceAction)
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('N0101', 'M_N01', '单位名称', 'VARCHAR2', '', 200, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('N0102', 'M_N01', '填报人', 'VARCHAR2', '', 50, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 50, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- (report) middle table M_N04: units
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('N0401', 'M_N04', '单位名称', 'VARCHAR2', '', 200, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('N0402', 'M_N04', '单位性质', 'VARCHAR2', '', 50, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 50, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- (report) middle table M_N02: leaders (N0206_1 the age at the period's end, computed by preCal)
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('N0201', 'M_N02', '姓名', 'VARCHAR2', '', 50, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 50, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('N0202', 'M_N02', '身份证号', 'VARCHAR2', '', 18, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 18, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('N0206', 'M_N02', '出生日期', 'DATE', '', 10, 0, 0, 2, 'true', 'DATE', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('N0206_1', 'M_N02', '年龄', 'NUMBER', '', 10, 0, 0, 3, 'true', 'NUMBER', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- (report) middle table M_N03: changes
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('N0301', 'M_N03', '姓名', 'VARCHAR2', '', 50, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 50, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('N0302', 'M_N03', '身份证号', 'VARCHAR2', '', 18, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 18, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('N0303', 'M_N03', '变化类型', 'VARCHAR2', '', 50, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 50, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- (report) middle table M_N05: sanctions
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('N0501', 'M_N05', '姓名', 'VARCHAR2', '', 50, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 50, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('N0502', 'M_N05', '身份证号', 'VARCHAR2', '', 18, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 18, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('N0503', 'M_N05', '处分', 'VARCHAR2', '', 200, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');

-- (report) the unit of a row of M_N04 (listed, hidden, in a drilled cell's rows: MRPTCALServiceAction.goMiddleDrill)
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('UNID', 'M_N04', '填报单位', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- (report) the unit of a row of M_N02 (listed, hidden, in a drilled cell's rows: MRPTCALServiceAction.goMiddleDrill)
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('UNID', 'M_N02', '填报单位', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- (report) the unit of a row of M_N03 (listed, hidden, in a drilled cell's rows: MRPTCALServiceAction.goMiddleDrill)
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('UNID', 'M_N03', '填报单位', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- (report) the unit of a row of M_N05 (listed, hidden, in a drilled cell's rows: MRPTCALServiceAction.goMiddleDrill)
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('UNID', 'M_N05', '填报单位', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- (tb) the fields of a table's description (REPORTDESC) that TBDataServiceAction.SaveService takes from the request.
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('RPTID', 'REPORTDESC', '报表代码', 'VARCHAR2', '', 32, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 32, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TABLEID', 'REPORTDESC', '表代码', 'VARCHAR2', '', 32, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 32, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('UNITID', 'REPORTDESC', '单位', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('DESCDATE', 'REPORTDESC', '年度', 'VARCHAR2', '', 16, 0, 0, 3, 'true', 'TEXT', '', '', '', 0, 16, 'true', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('CONTENT', 'REPORTDESC', '说明', 'VARCHAR2', '', 2000, 0, 0, 4, 'true', 'TEXT', '', '', '', 0, 2000, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- (salary) fields of the salary tables a grid saves through the generic services (BaseServiceAction.SaveService/CellSaveService
-- with tabCode): cost kinds, the formulas and variables of templates and cost systems (the *_fm_save actions then edit them).
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('CY_CODE', 'BK_SAL_CY_TYPE', '代码', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('CY_NAME', 'BK_SAL_CY_TYPE', '名称', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('CY_SYMBOL', 'BK_SAL_CY_TYPE', '符号', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('CY_UNIT', 'BK_SAL_CY_TYPE', '单位', 'VARCHAR2', '', 64, 0, 0, 3, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('CAT_CODE', 'BK_SAL_CY_F', '体系', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('F_CODE', 'BK_SAL_CY_F', '公式代码', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'HIDDEN', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('CY_ITEM_CODE', 'BK_SAL_CY_F', '体系项', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('F_NAME', 'BK_SAL_CY_F', '名称', 'VARCHAR2', '', 64, 0, 0, 3, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('EXT_TYPE', 'BK_SAL_CY_F', '类型', 'VARCHAR2', '', 64, 0, 0, 4, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('STD_CODE', 'BK_SAL_CY_F', '标准', 'VARCHAR2', '', 64, 0, 0, 5, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('F_FORMULA', 'BK_SAL_CY_F', '公式', 'VARCHAR2', '', 4000, 0, 0, 6, 'true', 'TEXT', '', '', '', 0, 4000, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('F_F_SHOW', 'BK_SAL_CY_F', '公式显示', 'VARCHAR2', '', 4000, 0, 0, 7, 'true', 'TEXT', '', '', '', 0, 4000, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('F_VALID', 'BK_SAL_CY_F', '有效', 'VARCHAR2', '', 64, 0, 0, 8, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('F_SORDER', 'BK_SAL_CY_F', '序号', 'VARCHAR2', '', 64, 0, 0, 9, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('CAT_CODE', 'BK_SAL_CY_ITEMS_VAR', '体系', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('VAR_CODE', 'BK_SAL_CY_ITEMS_VAR', '变量代码', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'HIDDEN', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('VAR_NAME', 'BK_SAL_CY_ITEMS_VAR', '名称', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('VAR_TYPE', 'BK_SAL_CY_ITEMS_VAR', '类型', 'VARCHAR2', '', 64, 0, 0, 3, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('TAGLENGTH', 'BK_SAL_CY_ITEMS_VAR', '长度', 'VARCHAR2', '', 64, 0, 0, 4, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('TAGPRECISION', 'BK_SAL_CY_ITEMS_VAR', '精度', 'VARCHAR2', '', 64, 0, 0, 5, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('VAR_FORMULA', 'BK_SAL_CY_ITEMS_VAR', '公式', 'VARCHAR2', '', 4000, 0, 0, 6, 'true', 'TEXT', '', '', '', 0, 4000, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('VAR_F_SHOW', 'BK_SAL_CY_ITEMS_VAR', '公式显示', 'VARCHAR2', '', 4000, 0, 0, 7, 'true', 'TEXT', '', '', '', 0, 4000, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('ISVALID', 'BK_SAL_CY_ITEMS_VAR', '有效', 'VARCHAR2', '', 64, 0, 0, 8, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('SORDER', 'BK_SAL_CY_ITEMS_VAR', '序号', 'VARCHAR2', '', 64, 0, 0, 9, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('F_CODE', 'BK_SAL_TMP_F', '公式代码', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('TMPID', 'BK_SAL_TMP_F', '模板', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('UUID', 'BK_SAL_TMP_F', '指标', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('F_NAME', 'BK_SAL_TMP_F', '名称', 'VARCHAR2', '', 64, 0, 0, 3, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('EXT_TYPE', 'BK_SAL_TMP_F', '类型', 'VARCHAR2', '', 64, 0, 0, 4, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('STD_CODE', 'BK_SAL_TMP_F', '标准', 'VARCHAR2', '', 64, 0, 0, 5, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('F_FORMULA', 'BK_SAL_TMP_F', '公式', 'VARCHAR2', '', 4000, 0, 0, 6, 'true', 'TEXT', '', '', '', 0, 4000, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('F_F_SHOW', 'BK_SAL_TMP_F', '公式显示', 'VARCHAR2', '', 4000, 0, 0, 7, 'true', 'TEXT', '', '', '', 0, 4000, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('F_VALID', 'BK_SAL_TMP_F', '有效', 'VARCHAR2', '', 64, 0, 0, 8, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('F_SORDER', 'BK_SAL_TMP_F', '序号', 'VARCHAR2', '', 64, 0, 0, 9, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('VAR_CODE', 'BK_SAL_TMP_VAR', '变量代码', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('TMPID', 'BK_SAL_TMP_VAR', '模板', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('VAR_NAME', 'BK_SAL_TMP_VAR', '名称', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('VAR_TYPE', 'BK_SAL_TMP_VAR', '类型', 'VARCHAR2', '', 64, 0, 0, 3, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('TAGLENGTH', 'BK_SAL_TMP_VAR', '长度', 'VARCHAR2', '', 64, 0, 0, 4, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('TAGPRECISION', 'BK_SAL_TMP_VAR', '精度', 'VARCHAR2', '', 64, 0, 0, 5, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('VAR_FORMULA', 'BK_SAL_TMP_VAR', '公式', 'VARCHAR2', '', 4000, 0, 0, 6, 'true', 'TEXT', '', '', '', 0, 4000, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('VAR_F_SHOW', 'BK_SAL_TMP_VAR', '公式显示', 'VARCHAR2', '', 4000, 0, 0, 7, 'true', 'TEXT', '', '', '', 0, 4000, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('ISVALID', 'BK_SAL_TMP_VAR', '有效', 'VARCHAR2', '', 64, 0, 0, 8, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('SORDER', 'BK_SAL_TMP_VAR', '序号', 'VARCHAR2', '', 64, 0, 0, 9, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0');
-- (salary) fields of the salary subset RS_ABK03.
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('ID', 'RS_ABK03', '主键', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('SID', 'RS_ABK03', '人员', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'HIDDEN', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('ABK0301', 'RS_ABK03', '工资年月', 'DATE', '', 10, 0, 0, 2, 'true', 'DATE', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('ABK0400', 'RS_ABK03', '发放次数', 'NUMBER', '', 4, 4, 0, 3, 'true', 'NUMBER', '', '', '', 0, 4, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('ABK0310', 'RS_ABK03', '岗位工资', 'NUMBER', '', 12, 12, 2, 4, 'true', 'NUMBER', '', '', '', 0, 12, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('ABK0311', 'RS_ABK03', '薪级工资', 'NUMBER', '', 12, 12, 2, 5, 'true', 'NUMBER', '', '', '', 0, 12, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('SYS001', 'RS_ABK03', '当前记录', 'NUMBER', '', 1, 1, 0, 6, 'true', 'HIDDEN', '', '', '', 0, 1, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('SYS002', 'RS_ABK03', '序号', 'NUMBER', '', 4, 4, 0, 7, 'true', 'HIDDEN', '', '', '', 0, 4, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0');
-- (org) a post's unit and department (RS_G01.NID/MID): the post query (SEARCH_RS_GANGW) filters by them.
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('NID', 'RS_G01', '单位', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '1', '0', '0', '', '', '', '', '', '0'),
('MID', 'RS_G01', '部门', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '1', '0', '0', '', '', '', '', '', '0');
-- (org) a training plan's and a class's key and examination state (JypxAction Submit/Back/ExamineAgreeOrNotAgreeDataService update A1100B through them).
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('ID', 'BK_RS_JY_PXJH', '主键', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 1, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('A1100B', 'BK_RS_JY_PXJH', '审核状态', 'VARCHAR2', '', 10, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 60, '0', '0', '0', '', '', '', '', '', '0'),
('ID', 'BK_RS_JY_TRAINCLASS', '主键', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 1, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('A1100B', 'BK_RS_JY_TRAINCLASS', '审核状态', 'VARCHAR2', '', 10, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 60, '0', '0', '0', '', '', '', '', '', '0');
-- (forms) the fields of the form templates, their types and cells (FormTemplateAction saves them through the generic services)
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('ID', 'BK_FORM_TEMPLATE_TYPE', '类型代码', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('NAME', 'BK_FORM_TEMPLATE_TYPE', '类型名称', 'VARCHAR2', '', 200, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('UCODE', 'BK_FORM_TEMPLATE_TYPE', '所属', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ICONCLS', 'BK_FORM_TEMPLATE_TYPE', '图标', 'VARCHAR2', '', 64, 0, 0, 3, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ORDERID', 'BK_FORM_TEMPLATE_TYPE', '顺序', 'NUMBER', '', 10, 10, 0, 4, 'true', 'NUMBER', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TCODE', 'BK_FORM_TEMPLATE', '模板代码', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TNAME', 'BK_FORM_TEMPLATE', '模板名称', 'VARCHAR2', '', 200, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TSVTYPE', 'BK_FORM_TEMPLATE', '模板类型', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('UCODE', 'BK_FORM_TEMPLATE', '所属', 'VARCHAR2', '', 64, 0, 0, 3, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TEMPLATE', 'BK_FORM_TEMPLATE', '模板', 'VARCHAR2', '', 4000, 0, 0, 4, 'true', 'TEXT', '', '', '', 0, 4000, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISENABLE', 'BK_FORM_TEMPLATE', '启用', 'NUMBER', '', 2, 2, 0, 5, 'true', 'NUMBER', '', '', '', 0, 2, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISESS', 'BK_FORM_TEMPLATE', '发布', 'VARCHAR2', '', 2, 0, 0, 6, 'true', 'TEXT', '', '', '', 0, 2, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TDATA', 'BK_FORM_TEMPLATE', '业务处理方式', 'VARCHAR2', '', 2, 0, 0, 7, 'true', 'TEXT', '', '', '', 0, 2, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TUSERDB', 'BK_FORM_TEMPLATE', '保存表', 'VARCHAR2', '', 64, 0, 0, 8, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('OPEMPTY', 'BK_FORM_TEMPLATE', '空值写入', 'VARCHAR2', '', 2, 0, 0, 9, 'true', 'TEXT', '', '', '', 0, 2, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ICONCLS', 'BK_FORM_TEMPLATE', '图标', 'VARCHAR2', '', 64, 0, 0, 10, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ORDERID', 'BK_FORM_TEMPLATE', '顺序', 'NUMBER', '', 10, 10, 0, 11, 'true', 'NUMBER', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TCODE', 'BK_FORM_TEMPLATE_CONFIG', '模板代码', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('P', 'BK_FORM_TEMPLATE_CONFIG', '页', 'NUMBER', '', 4, 4, 0, 1, 'true', 'NUMBER', '', '', '', 0, 4, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('X', 'BK_FORM_TEMPLATE_CONFIG', '列', 'NUMBER', '', 4, 4, 0, 2, 'true', 'NUMBER', '', '', '', 0, 4, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('Y', 'BK_FORM_TEMPLATE_CONFIG', '行', 'NUMBER', '', 4, 4, 0, 3, 'true', 'NUMBER', '', '', '', 0, 4, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('K', 'BK_FORM_TEMPLATE_CONFIG', '方式', 'NUMBER', '', 2, 2, 0, 4, 'true', 'NUMBER', '', '', '', 0, 2, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('KNUM', 'BK_FORM_TEMPLATE_CONFIG', '行数', 'NUMBER', '', 4, 4, 0, 5, 'true', 'NUMBER', '', '', '', 0, 4, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TABLECODE', 'BK_FORM_TEMPLATE_CONFIG', '表', 'VARCHAR2', '', 64, 0, 0, 6, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TABLECOLUMN', 'BK_FORM_TEMPLATE_CONFIG', '字段', 'VARCHAR2', '', 64, 0, 0, 7, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('CNAME', 'BK_FORM_TEMPLATE_CONFIG', '名称', 'VARCHAR2', '', 200, 0, 0, 8, 'true', 'TEXT', '', '', '', 0, 200, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('INPUTTYPE', 'BK_FORM_TEMPLATE_CONFIG', '输入类型', 'VARCHAR2', '', 2, 0, 0, 9, 'true', 'TEXT', '', '', '', 0, 2, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('OPDATA', 'BK_FORM_TEMPLATE_CONFIG', '操作方式', 'VARCHAR2', '', 10, 0, 0, 10, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISHOWCOLUMN', 'BK_FORM_TEMPLATE_CONFIG', '显示配置', 'VARCHAR2', '', 2, 0, 0, 11, 'true', 'TEXT', '', '', '', 0, 2, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('SHOWORDER', 'BK_FORM_TEMPLATE_CONFIG', '显示顺序', 'NUMBER', '', 4, 4, 0, 12, 'true', 'NUMBER', '', '', '', 0, 4, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('RPXY', 'BK_FORM_TEMPLATE_CONFIG', '关联单元格', 'VARCHAR2', '', 64, 0, 0, 13, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('RDRAGIN', 'BK_FORM_TEMPLATE_CONFIG', '关联值是否带入', 'VARCHAR2', '', 2, 0, 0, 14, 'true', 'TEXT', '', '', '', 0, 2, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('EXPCLASS', 'BK_FORM_TEMPLATE_CONFIG', '取值类', 'VARCHAR2', '', 100, 0, 0, 15, 'true', 'TEXT', '', '', '', 0, 100, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- (forms) the fields of the filled forms that their submission, return, examination and confirmation update
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('TCODE', 'BK_FORM_TEMPLATE_INDENT', '模板', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 1, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ICODE', 'BK_FORM_TEMPLATE_INDENT', '表单', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'HIDDEN', '', '', '', 1, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('ISTATE', 'BK_FORM_TEMPLATE_INDENT', '状态', 'VARCHAR2', '', 2, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 2, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('IEFFECTIVE', 'BK_FORM_TEMPLATE_INDENT', '是否有效', 'VARCHAR2', '', 2, 0, 0, 3, 'true', 'TEXT', '', '', '', 0, 2, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('TEMPLATEINFO', 'BK_FORM_TEMPLATE_INDENT', '表单数据', 'CLOB', '', 0, 0, 0, 4, 'true', 'TEXT', '', '', '', 0, 0, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('IDATETIME', 'BK_FORM_TEMPLATE_INDENT', '填报时间', 'DATE', '', 0, 0, 0, 5, 'true', 'DATE', '', '', '', 0, 0, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('IUSERNAME', 'BK_FORM_TEMPLATE_INDENT', '填报人', 'VARCHAR2', '', 100, 0, 0, 6, 'true', 'TEXT', '', '', '', 0, 100, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- (seed) a unit's state and orders (RS_UNMK: UnmkServiceAction.SaveService, UnitNelAction.SaveServiceUnit; the trees show STATE 1, sorted by UORDER/SYSUMPORDER)
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('STATE', 'RS_UNMK', '状态', 'NUMBER', '', 2, 2, 0, 5, 'true', 'HIDDEN', '', '', '', 0, 2, 'true', '1', 'false', 'false', 'false', '', 'NOTKEY', 'false', 60, '0', '0', '0', '', '', '', '', '', '0'),
('UORDER', 'RS_UNMK', '排序', 'NUMBER', '', 10, 10, 0, 6, 'true', 'NUMBER', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 60, '0', '0', '0', '', '', '', '', '', '0'),
('SYSUMPORDER', 'RS_UNMK', '系统排序', 'NUMBER', '', 10, 10, 0, 7, 'true', 'HIDDEN', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 60, '0', '0', '0', '', '', '', '', '', '0');
-- (seed) a special training plan's and a training need's key and examination state (JypxAction ZZSubmit/ZZBackExamineDataService, AgreeOrNotAgreeDataService update A1100B)
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('ID', 'BK_RS_JY_XXPXJH', '主键', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('A1100B', 'BK_RS_JY_XXPXJH', '审核状态', 'VARCHAR2', '', 10, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 60, '0', '0', '0', '', '', '', '', '', '0'),
('ID', 'BK_RS_PXXQSKY', '主键', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('A1100B', 'BK_RS_PXXQSKY', '审核状态', 'VARCHAR2', '', 10, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 60, '0', '0', '0', '', '', '', '', '', '0');
-- (seed) the annual plan notices and the units they are released to (EnlargeBaseServiceAction.moreEditReleaseService, getReleaseUnmk)
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('C_OID_NOTICEPLAN', 'TB_TRM_NOTICEPLAN', '主键', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('C_UNITID', 'TB_TRM_NOTICEPLAN', '单位', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('C_STATE', 'TB_TRM_NOTICEPLAN', '状态', 'VARCHAR2', '', 10, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 60, '0', '0', '0', '', '', '', '', '', '0'),
('ID', 'TB_TRM_NOTICEPLAN_UNMK', '主键', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('NOTICEPLAN_ID', 'TB_TRM_NOTICEPLAN_UNMK', '通知', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('UNIT_ID', 'TB_TRM_NOTICEPLAN_UNMK', '单位', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- (seed) users, their departments and groups, and the roles of groups and departments (UdgrpmServiceAction save/delete, tree relations)
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('UCODE', 'BK_UP_U', '用户编码', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('UPCODE', 'BK_UP_U', '登录名', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('UPWD', 'BK_UP_U', '密码', 'VARCHAR2', '', 64, 0, 0, 2, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('UNAME', 'BK_UP_U', '用户名称', 'VARCHAR2', '', 100, 0, 0, 3, 'true', 'TEXT', '', '', '', 0, 100, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('UTEL', 'BK_UP_U', '电话', 'VARCHAR2', '', 32, 0, 0, 4, 'true', 'TEXT', '', '', '', 0, 32, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('UNITID', 'BK_UP_U', '单位', 'VARCHAR2', '', 64, 0, 0, 5, 'true', 'TEXT', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('VALID', 'BK_UP_U', '有效', 'VARCHAR2', '', 8, 0, 0, 6, 'true', 'TEXT', '', '', '', 0, 8, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 60, '0', '0', '0', '', '', '', '', '', '0'),
('UCODE', 'BK_UP_U_D', '用户', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('UCODE', 'BK_UP_U_G', '用户', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('GCODE', 'BK_UP_U_G', '组', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('RCODE', 'BK_UP_R_G', '角色', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('GCODE', 'BK_UP_R_G', '组', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('RCODE', 'BK_UP_R_D', '角色', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'TEXT', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0'),
('DCODE', 'BK_UP_R_D', '部门', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'TEXT', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 80, '0', '0', '0', '', '', '', '', '', '0');
-- (seed) the enterprise salary subset RS_AJS01 (Offer.GZCONFIG: AJS0101 the month, AJS0200 the issue; SalTmpActon.getYears)
INSERT INTO TARGETMENT_MANAGE (CODE, FCODE, NAME, TYPE, TDESC, TAGLENGTH, TAGPRECISION, TAGSCALE, ORDERID, ISVALI, FORMTYPE, ABOUTCODE,
  VTYPE, FORMAT, MINLENGTH, MAXLENGTH, ISEMPTY, DEFAULTVALUE, ISDISABLED, ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, GRIDWIDTH,
  IS_SEARCH, ISINDEX, ISCAL, LOCKED, REGE, REGEXTEXT, DATAURL, VALIDATEFUN, ISREPORT) VALUES
('ID', 'RS_AJS01', '主键', 'VARCHAR2', '', 64, 0, 0, 0, 'true', 'HIDDEN', '', '', '', 0, 64, 'false', '', 'false', 'false', 'false', '', 'KEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('SID', 'RS_AJS01', '人员', 'VARCHAR2', '', 64, 0, 0, 1, 'true', 'HIDDEN', '', '', '', 0, 64, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('AJS0101', 'RS_AJS01', '工资年月', 'DATE', '', 10, 0, 0, 2, 'true', 'DATE', '', '', '', 0, 10, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('AJS0200', 'RS_AJS01', '发放次数', 'NUMBER', '', 4, 4, 0, 3, 'true', 'NUMBER', '', '', '', 0, 4, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('SYS001', 'RS_AJS01', '当前记录', 'NUMBER', '', 1, 1, 0, 4, 'true', 'HIDDEN', '', '', '', 0, 1, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0'),
('SYS002', 'RS_AJS01', '序号', 'NUMBER', '', 4, 4, 0, 5, 'true', 'HIDDEN', '', '', '', 0, 4, 'true', '', 'false', 'false', 'false', '', 'NOTKEY', 'false', 100, '0', '0', '0', '', '', '', '', '', '0');
