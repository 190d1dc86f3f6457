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
-- (script) columns of the views SEARCH_USER and SEARCH_TBB.
INSERT INTO TARGETMENT_VIEW_MANAGE (VCODE, CODE, FCODE, NAME, SHOWNAME, ACODE, ORDERID, ISVALI, ISDISABLED, ISREADONLY, ISORDER, ISCAL, CAL, BROWSE, VGRIDWIDTH) VALUES
('SEARCH_USER', 'UCODE', 'BK_UP_U', '用户编码', '用户编码', 'UCODE', 0, 'true', 'false', 'false', 'true', '0', NULL, '1', 80),
('SEARCH_USER', 'UNAME', 'BK_UP_U', '用户名称', '用户名称', 'UNAME', 1, 'true', 'false', 'false', 'false', '0', NULL, '1', 100),
('SEARCH_USER', 'DCODE', 'BK_UP_U_D', '部门', '部门', 'DCODE', 2, 'true', 'false', 'false', 'false', '0', NULL, '1', 80),
('SEARCH_TBB', 'ID', 'BK_UP_TBB', '主键', '主键', 'ID', 0, 'true', 'false', 'false', 'false', '0', NULL, '1', 80),
('SEARCH_TBB', 'NAME', 'BK_UP_TBB', '名称', '名称', 'NAME', 1, 'true', 'false', 'false', 'false', '0', NULL, '1', 100),
('SEARCH_TBB', 'ORDERNUM', 'BK_UP_TBB', '序号', '序号', 'ORDERNUM', 2, 'true', 'false', 'false', 'true', '0', NULL, '1', 80);
-- (forms) columns of the unit and position queries
INSERT INTO TARGETMENT_VIEW_MANAGE (VCODE, CODE, FCODE, NAME, SHOWNAME, ACODE, ORDERID, ISVALI, ISDISABLED, ISREADONLY, ISORDER, ISCAL, CAL, BROWSE, VGRIDWIDTH) VALUES
('SEARCH_RS_UNIT', 'ID', 'RS_UNMK', '主键', '主键', 'ID', 0, 'true', 'false', 'false', 'true', '0', NULL, '1', 80),
('SEARCH_RS_UNIT', 'NAME', 'RS_UNMK', '名称', '名称', 'NAME', 1, 'true', 'false', 'false', 'false', '0', NULL, '1', 150),
('SEARCH_RS_UNIT', 'SID', 'RS_UNMK', '上级', '上级', 'SID', 2, 'true', 'false', 'false', 'false', '0', NULL, '1', 80),
('SEARCH_RS_POST', 'ID', 'RS_K01', '主键', '主键', 'ID', 0, 'true', 'false', 'false', 'true', '0', NULL, '1', 80),
('SEARCH_RS_POST', 'SID', 'RS_K01', '单位', '单位', 'SID', 1, 'true', 'false', 'false', 'false', '0', NULL, '1', 80);
-- part "person": columns of the view VIEW_Q_RS_PIC.
INSERT INTO TARGETMENT_VIEW_MANAGE (VCODE, CODE, FCODE, NAME, SHOWNAME, ACODE, ORDERID, ISVALI, ISDISABLED, ISREADONLY, ISORDER, ISCAL, CAL, BROWSE, VGRIDWIDTH) VALUES
('VIEW_Q_RS_PIC', 'ID', 'RS_A01', '主键', '主键', 'ID', 0, 'true', 'false', 'false', 'false', '0', NULL, '1', 80),
('VIEW_Q_RS_PIC', 'A0101', 'RS_A01', '姓名', '姓名', 'A0101', 1, 'true', 'false', 'false', 'true', '0', NULL, '1', 100),
('VIEW_Q_RS_PIC', 'PICPATH', 'RS_A01_USERPIC', '照片', '照片', 'PICPATH', 2, 'true', 'false', 'false', 'false', '0', NULL, '1', 100);
-- (salary) columns of the view SEARCH_RS_PERSON.
INSERT INTO TARGETMENT_VIEW_MANAGE (VCODE, CODE, FCODE, NAME, SHOWNAME, ACODE, ORDERID, ISVALI, ISDISABLED, ISREADONLY, ISORDER, ISCAL, CAL, BROWSE, VGRIDWIDTH) VALUES
('SEARCH_RS_PERSON', 'ID', 'RS_A01', '主键', '主键', 'ID', 0, 'true', 'false', 'false', 'false', '0', NULL, '1', 80),
('SEARCH_RS_PERSON', 'A0101', 'RS_A01', '姓名', '姓名', 'A0101', 1, 'true', 'false', 'false', 'true', '0', NULL, '1', 100),
('SEARCH_RS_PERSON', 'NID', 'RS_A01', '单位', '单位', 'NID', 2, 'true', 'false', 'false', 'false', '0', NULL, '1', 100);
-- (org) columns of the views SEARCH_ABROAD_CREDENT and SEARCH_ABROAD_LOAN.
INSERT INTO TARGETMENT_VIEW_MANAGE (VCODE, CODE, FCODE, NAME, SHOWNAME, ACODE, ORDERID, ISVALI, ISDISABLED, ISREADONLY, ISORDER, ISCAL, CAL, BROWSE, VGRIDWIDTH) VALUES
('SEARCH_ABROAD_CREDENT', 'ID', 'BK_CGSP_CREDENT', '主键', '主键', 'ID', 0, 'true', 'false', 'false', 'false', '0', NULL, '1', 80),
('SEARCH_ABROAD_CREDENT', 'SID', 'BK_CGSP_CREDENT', '人员', '人员', 'SID', 1, 'true', 'false', 'false', 'true', '0', NULL, '1', 80),
('SEARCH_ABROAD_CREDENT', 'PASSPORTS', 'BK_CGSP_CREDENT', '护照', '护照', 'PASSPORTS', 2, 'true', 'false', 'false', 'false', '0', NULL, '1', 100),
('SEARCH_ABROAD_CREDENT', 'PERMITTRAVEL', 'BK_CGSP_CREDENT', '港澳通行证', '港澳通行证', 'PERMITTRAVEL', 3, 'true', 'false', 'false', 'false', '0', NULL, '1', 100),
('SEARCH_ABROAD_LOAN', 'LOADID', 'BK_CGSP_LOAN', '借出', '借出', 'LOADID', 0, 'true', 'false', 'false', 'true', '0', NULL, '1', 80),
('SEARCH_ABROAD_LOAN', 'SID', 'BK_CGSP_LOAN', '人员', '人员', 'SID', 1, 'true', 'false', 'false', 'false', '0', NULL, '1', 80),
('SEARCH_ABROAD_LOAN', 'ISBACK', 'BK_CGSP_LOAN', '已归还', '已归还', 'ISBACK', 2, 'true', 'false', 'false', 'false', '0', NULL, '1', 60);
-- (org) columns of the view SEARCH_RS_GANGW.
INSERT INTO TARGETMENT_VIEW_MANAGE (VCODE, CODE, FCODE, NAME, SHOWNAME, ACODE, ORDERID, ISVALI, ISDISABLED, ISREADONLY, ISORDER, ISCAL, CAL, BROWSE, VGRIDWIDTH) VALUES
('SEARCH_RS_GANGW', 'ID', 'RS_UNMKG', '岗位编码', '岗位编码', 'ID', 0, 'true', 'false', 'false', 'true', '0', NULL, '1', 100),
('SEARCH_RS_GANGW', 'NAME', 'RS_UNMKG', '岗位名称', '岗位名称', 'NAME', 1, 'true', 'false', 'false', 'false', '0', NULL, '1', 150),
('SEARCH_RS_GANGW', 'NID', 'RS_G01', '单位', '单位', 'NID', 2, 'true', 'false', 'false', 'false', '0', NULL, '1', 80),
('SEARCH_RS_GANGW', 'MID', 'RS_G01', '部门', '部门', 'MID', 3, 'true', 'false', 'false', 'false', '0', NULL, '1', 80);
-- (org) columns of the view SEARCH_ABROAD_BB.
INSERT INTO TARGETMENT_VIEW_MANAGE (VCODE, CODE, FCODE, NAME, SHOWNAME, ACODE, ORDERID, ISVALI, ISDISABLED, ISREADONLY, ISORDER, ISCAL, CAL, BROWSE, VGRIDWIDTH) VALUES
('SEARCH_ABROAD_BB', 'ID', 'RS_A01', '主键', '主键', 'ID', 0, 'true', 'false', 'false', 'false', '0', NULL, '1', 80),
('SEARCH_ABROAD_BB', 'A0101', 'RS_A01', '姓名', '姓名', 'A0101', 1, 'true', 'false', 'false', 'true', '0', NULL, '1', 100),
('SEARCH_ABROAD_BB', 'NID', 'RS_A01', '单位', '单位', 'NID', 2, 'true', 'false', 'false', 'false', '0', NULL, '1', 100),
('SEARCH_ABROAD_BB', 'ISREPORT', 'BK_CGSP_REPORT', '已报备', '已报备', 'ISREPORT', 3, 'true', 'false', 'false', 'false', '0', NULL, '1', 60);
-- (org) columns of the view VIEW_Q_RS_A07 (persons with their posts).
INSERT INTO TARGETMENT_VIEW_MANAGE (VCODE, CODE, FCODE, NAME, SHOWNAME, ACODE, ORDERID, ISVALI, ISDISABLED, ISREADONLY, ISORDER, ISCAL, CAL, BROWSE, VGRIDWIDTH) VALUES
('VIEW_Q_RS_A07', 'ID', 'RS_A01', '主键', '主键', 'ID', 0, 'true', 'false', 'false', 'false', '0', NULL, '1', 80),
('VIEW_Q_RS_A07', 'A0101', 'RS_A01', '姓名', '姓名', 'A0101', 1, 'true', 'false', 'false', 'true', '0', NULL, '1', 100);
