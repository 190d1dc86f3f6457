-- Target tables (metadata layer, part "target"): one row a data table (TYPE 1) or folder (TYPE 2), FCODE its parent.
-- TargetDAO reads it by position (select *): CODE..ISVALI 1-8, COLSUMN 9, WIDTH 11, HEIGHT 12.
CREATE TABLE TARGET_MANAGE (
  CODE VARCHAR(64) NOT NULL PRIMARY KEY,
  NAME VARCHAR(200),
  TDESC VARCHAR(400),
  TYPE INT,
  ORDERID INT,
  IMPORTANCE INT,
  FCODE VARCHAR(64),
  ISVALI VARCHAR(10),
  COLSUMN INT,
  ISCURRENT VARCHAR(10),
  WIDTH INT,
  HEIGHT INT,
  ISREPORT VARCHAR(10)
);
INSERT INTO TARGET_MANAGE (CODE, NAME, TDESC, TYPE, ORDERID, IMPORTANCE, FCODE, ISVALI, COLSUMN, ISCURRENT, WIDTH, HEIGHT, ISREPORT) VALUES
('RS_A01', '人员基本信息', '人员基本信息', 1, 1, 1, 'BK_ROOT', 'true', 2, '1', 600, 400, '1'),
('SYS', '系统表', '', 2, 9, 1, 'BK_ROOT', 'true', 0, '0', 0, 0, '0'),
('TARGET_MANAGE', '指标集', '', 1, 1, 1, 'SYS', 'true', 0, '0', 0, 0, '0'),
('TARGETMENT_MANAGE', '指标', '', 1, 2, 1, 'SYS', 'true', 0, '0', 0, 0, '0'),
('TARGET_VIEW', '查询视图', '', 1, 3, 1, 'SYS', 'true', 0, '0', 0, 0, '0'),
('TARGETMENT_VIEW_MANAGE', '视图栏位', '', 1, 4, 1, 'SYS', 'true', 0, '0', 0, 0, '0'),
('TARGETMENT_SERACH_MANAGE', '视图条件', '', 1, 5, 1, 'SYS', 'true', 0, '0', 0, 0, '0');
-- part "person": the person subsets (FCODE RS_A01) the sorts, résumés and person forms read.
INSERT INTO TARGET_MANAGE (CODE, NAME, TDESC, TYPE, ORDERID, IMPORTANCE, FCODE, ISVALI, COLSUMN, ISCURRENT, WIDTH, HEIGHT, ISREPORT) VALUES
('RS_A17', '工作经历', '工作经历', 1, 17, 1, 'RS_A01', 'true', 2, '0', 600, 400, '0');
-- part "person": ICONCLS the table's icon (written by the target-file import); it stands before ISREPORT, which the
-- person and unit tabs read as column 14.
ALTER TABLE TARGET_MANAGE ADD ICONCLS VARCHAR(64) AFTER HEIGHT;
