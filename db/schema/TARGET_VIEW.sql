-- Query views (part "target"): VCODE names a view over MAINTABLE and the TABLES it joins (LEFTJOINSTR); VTYPE 1 = fields taken from TABLES.
CREATE TABLE TARGET_VIEW (
  VCODE VARCHAR(64) NOT NULL PRIMARY KEY,
  VNAME VARCHAR(200),
  VTYPE VARCHAR(10),
  MAINTABLE VARCHAR(64),
  TABLES VARCHAR(400),
  LEFTJOINSTR TEXT
);
INSERT INTO TARGET_VIEW (VCODE, VNAME, VTYPE, MAINTABLE, TABLES, LEFTJOINSTR) VALUES
('VIEW_Q_RS', '人员查询', '1', 'RS_A01', 'RS_A01', '');
-- part "person": persons with their work history (everyday searches over RS_A01 and RS_A17).
INSERT INTO TARGET_VIEW (VCODE, VNAME, VTYPE, MAINTABLE, TABLES, LEFTJOINSTR) VALUES
('VIEW_Q_RS_A17', '人员与工作经历', '1', 'RS_A01', 'RS_A01,RS_A17', ' left join RS_A17 on RS_A01.ID=RS_A17.SID');
-- (script) users with their departments (UserQueryServiceAction, queryCode SEARCH_USER) and the report tables (TbbQueryServiceAction).
INSERT INTO TARGET_VIEW (VCODE, VNAME, VTYPE, MAINTABLE, TABLES, LEFTJOINSTR) VALUES
('SEARCH_USER', '用户查询', '1', 'BK_UP_U', 'BK_UP_U,BK_UP_U_D', ' left join BK_UP_U_D on BK_UP_U.UCODE=BK_UP_U_D.UCODE'),
('SEARCH_TBB', '填报表查询', '1', 'BK_UP_TBB', 'BK_UP_TBB', '');
-- (forms) units (UnitQuerySeriveceAction, KwQuerySeriveceAction) and positions (PositionSeriveceAction, PostQuerySeriveceAction) by parent.
INSERT INTO TARGET_VIEW (VCODE, VNAME, VTYPE, MAINTABLE, TABLES, LEFTJOINSTR) VALUES
('SEARCH_RS_UNIT', '单位查询', '1', 'RS_UNMK', 'RS_UNMK', ''),
('SEARCH_RS_POST', '职位查询', '1', 'RS_K01', 'RS_K01', '');
-- part "person": persons with their photo (the photo zip of a query, PersonQuerySeriveceAction.downLoadQueryImgsZip).
INSERT INTO TARGET_VIEW (VCODE, VNAME, VTYPE, MAINTABLE, TABLES, LEFTJOINSTR) VALUES
('VIEW_Q_RS_PIC', '人员照片', '1', 'RS_A01', 'RS_A01,RS_A01_USERPIC', ' left join RS_A01_USERPIC on RS_A01.ID=RS_A01_USERPIC.SID');
-- (salary) the views a salary template/system makes for its data table (ChangTargetUtil/TargetUtil.saveView) write these too.
ALTER TABLE TARGET_VIEW ADD FVCODE VARCHAR(64), ADD VIEWNAME VARCHAR(200), ADD TDESC VARCHAR(400), ADD ICONCLS VARCHAR(64),
  ADD MORDER INT, ADD COLSNUM INT, ADD WIDTH INT, ADD HEIGHT INT;
-- (salary) the persons a payroll issue or salary change takes in (FFAction/SalChangAction query this view).
INSERT INTO TARGET_VIEW (VCODE, VNAME, VTYPE, MAINTABLE, TABLES, LEFTJOINSTR) VALUES
('SEARCH_RS_PERSON', '人员查询', '1', 'RS_A01', 'RS_A01', '');
-- (org) the travel documents and their loans (AbroadQuerySeriveceAction zjdjquery / loanquery).
INSERT INTO TARGET_VIEW (VCODE, VNAME, VTYPE, MAINTABLE, TABLES, LEFTJOINSTR) VALUES
('SEARCH_ABROAD_CREDENT', '证件登记查询', '1', 'BK_CGSP_CREDENT', 'BK_CGSP_CREDENT', ''),
('SEARCH_ABROAD_LOAN', '证件借出查询', '1', 'BK_CGSP_LOAN', 'BK_CGSP_LOAN', '');
-- (org) posts with the unit and department they belong to (GangWQuerySeriveceAction.query: NID, MID, SID by the operator vision asks).
INSERT INTO TARGET_VIEW (VCODE, VNAME, VTYPE, MAINTABLE, TABLES, LEFTJOINSTR) VALUES
('SEARCH_RS_GANGW', '岗位查询', '1', 'RS_UNMKG', 'RS_UNMKG,RS_G01', ' left join RS_G01 on RS_UNMKG.ID=RS_G01.SID');
-- (org) persons with their trip-report state (AbroadQuerySeriveceAction.query, queryCode SEARCH_ABROAD_BB; setBbstate/y keys BK_CGSP_REPORT by the person).
INSERT INTO TARGET_VIEW (VCODE, VNAME, VTYPE, MAINTABLE, TABLES, LEFTJOINSTR) VALUES
('SEARCH_ABROAD_BB', '报备人员查询', '1', 'RS_A01', 'RS_A01,BK_CGSP_REPORT', ' left join BK_CGSP_REPORT on RS_A01.ID=BK_CGSP_REPORT.REPORTID');
-- (org) persons with their posts (RemindSetAction.ldbzrzmynData reads RS_A07.A0707 of the person query's join).
INSERT INTO TARGET_VIEW (VCODE, VNAME, VTYPE, MAINTABLE, TABLES, LEFTJOINSTR) VALUES
('VIEW_Q_RS_A07', '人员与职务', '1', 'RS_A01', 'RS_A01,RS_A07', ' left join RS_A07 on RS_A01.ID=RS_A07.SID');
