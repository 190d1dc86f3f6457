-- Search conditions of a query view (part "target"): request parameter ACODE filters field CODE of FCODE with OPERATOR.
CREATE TABLE TARGETMENT_SERACH_MANAGE (
  VCODE VARCHAR(64) NOT NULL,
  CODE VARCHAR(64) NOT NULL,
  FCODE VARCHAR(64) NOT NULL,
  NAME VARCHAR(200),
  SHOWNAME VARCHAR(200),
  ACODE VARCHAR(64),
  ORDERID INT,
  DEFAULTVALUE VARCHAR(200),
  ISDISABLED VARCHAR(10),
  ISVALI VARCHAR(10),
  ISREADONLY VARCHAR(10),
  FORMTYPE VARCHAR(30),
  GROUPID VARCHAR(64),
  OPERATOR VARCHAR(20),
  PRIMARY KEY (VCODE, CODE, FCODE)
);
INSERT INTO TARGETMENT_SERACH_MANAGE (VCODE, CODE, FCODE, NAME, SHOWNAME, ACODE, ORDERID, DEFAULTVALUE, ISDISABLED, ISVALI, ISREADONLY, FORMTYPE, GROUPID, OPERATOR) VALUES
('VIEW_Q_RS', 'A0101', 'RS_A01', '姓名', '姓名', 'A0101', 1, '', 'false', 'true', 'false', 'TEXT', '', 'like'),
('VIEW_Q_RS', 'NID', 'RS_A01', '单位', '单位', 'NID', 2, '', 'false', 'true', 'false', 'SELECT', '', 'in');
-- (script) conditions of the views SEARCH_USER (department DCODE; UserQueryServiceAction sets its operator from cn) and SEARCH_TBB (menu).
INSERT INTO TARGETMENT_SERACH_MANAGE (VCODE, CODE, FCODE, NAME, SHOWNAME, ACODE, ORDERID, DEFAULTVALUE, ISDISABLED, ISVALI, ISREADONLY, FORMTYPE, GROUPID, OPERATOR) VALUES
('SEARCH_USER', 'DCODE', 'BK_UP_U_D', '部门', '部门', 'DCODE', 1, '', 'false', 'true', 'false', 'TEXT', '', '='),
('SEARCH_TBB', 'MENUCODE', 'BK_UP_TBB', '菜单', '菜单', 'MENUCODE', 1, '', 'false', 'true', 'false', 'TEXT', '', '=');
-- (forms) the unit and position queries filter by the parent SID (the actions choose its operator)
INSERT INTO TARGETMENT_SERACH_MANAGE (VCODE, CODE, FCODE, NAME, SHOWNAME, ACODE, ORDERID, DEFAULTVALUE, ISDISABLED, ISVALI, ISREADONLY, FORMTYPE, GROUPID, OPERATOR) VALUES
('SEARCH_RS_UNIT', 'SID', 'RS_UNMK', '上级', '上级', 'SID', 1, '', 'false', 'true', 'false', 'TEXT', '', '='),
('SEARCH_RS_POST', 'SID', 'RS_K01', '单位', '单位', 'SID', 1, '', 'false', 'true', 'false', 'TEXT', '', '=');
-- (org) the travel document queries filter by person (SID).
INSERT INTO TARGETMENT_SERACH_MANAGE (VCODE, CODE, FCODE, NAME, SHOWNAME, ACODE, ORDERID, DEFAULTVALUE, ISDISABLED, ISVALI, ISREADONLY, FORMTYPE, GROUPID, OPERATOR) VALUES
('SEARCH_ABROAD_CREDENT', 'SID', 'BK_CGSP_CREDENT', '人员', '人员', 'SID', 1, '', 'false', 'true', 'false', 'TEXT', '', '='),
('SEARCH_ABROAD_LOAN', 'SID', 'BK_CGSP_LOAN', '人员', '人员', 'SID', 1, '', 'false', 'true', 'false', 'TEXT', '', '=');
-- (org) the post query filters by unit and department (GangWQuerySeriveceAction sets their operators from vision).
INSERT INTO TARGETMENT_SERACH_MANAGE (VCODE, CODE, FCODE, NAME, SHOWNAME, ACODE, ORDERID, DEFAULTVALUE, ISDISABLED, ISVALI, ISREADONLY, FORMTYPE, GROUPID, OPERATOR) VALUES
('SEARCH_RS_GANGW', 'NID', 'RS_G01', '单位', '单位', 'NID', 1, '', 'false', 'true', 'false', 'TEXT', '', '='),
('SEARCH_RS_GANGW', 'MID', 'RS_G01', '部门', '部门', 'MID', 2, '', 'false', 'true', 'false', 'TEXT', '', '=');
-- (org) the trip-report query filters by unit (AbroadQuerySeriveceAction.query sets its operator from cn).
INSERT INTO TARGETMENT_SERACH_MANAGE (VCODE, CODE, FCODE, NAME, SHOWNAME, ACODE, ORDERID, DEFAULTVALUE, ISDISABLED, ISVALI, ISREADONLY, FORMTYPE, GROUPID, OPERATOR) VALUES
('SEARCH_ABROAD_BB', 'NID', 'RS_A01', '单位', '单位', 'NID', 1, '', 'false', 'true', 'false', 'SELECT', '', '=');
