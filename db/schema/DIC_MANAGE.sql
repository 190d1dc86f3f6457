-- Dictionaries: one row per code table (TABLETYPE 0 flat / 1 tree from table TABLECODE, 2/3 from a view,
-- 4/5 from TB_SYS_CODEITEM), grouped under FCODE (SYSTEM / NORMAL); loaded when the program starts.
CREATE TABLE DIC_MANAGE (
  TABLECODE VARCHAR(64) NOT NULL PRIMARY KEY,
  TABLENAME VARCHAR(200),
  TABLEDESC VARCHAR(400),
  TABLETYPE INT,
  ISVALI VARCHAR(8),
  FCODE VARCHAR(64),
  FIELDNAME VARCHAR(64),
  FIELDID VARCHAR(64),
  FIELDPID VARCHAR(64),
  ROOT VARCHAR(64),
  ISLEAF VARCHAR(8),
  TABLEVIEW VARCHAR(200),
  FILTER VARCHAR(1000),
  MORDER INT
);
-- (data) sample dictionaries: gender (flat, system group), regions (tree), business types (flat, business group)
INSERT INTO DIC_MANAGE (TABLECODE, TABLENAME, TABLEDESC, TABLETYPE, ISVALI, FCODE, FIELDNAME, FIELDID, FIELDPID, ROOT, ISLEAF, TABLEVIEW, FILTER, MORDER) VALUES
('SEX', '性别', '性别代码', 0, '1', 'SYSTEM', 'NAME', 'CODE', 'FCODE', '', 'true', '', '', 1),
('PC_JC_ADDV', '行政区划', '行政区划代码', 1, '1', 'SYSTEM', 'NAME', 'CODE', 'FCODE', 'BK_ROOT', 'true', '', '', 2),
('PC_JC_BTYPE', '业务分类', '模板业务分类', 0, '1', 'NORMAL', 'NAME', 'CODE', 'FCODE', '', 'true', '', '', 3);
-- part "person": FTABLECODE the parent dictionary of a nine-character code table (code-file import, TrimData).
ALTER TABLE DIC_MANAGE ADD FTABLECODE VARCHAR(64);
-- (forms) the units and departments by id (trees over RS_UNMK): their names in trees and lists (RS_UN_UM), in the
-- persons' post texts (DIC_UMK full name, DIC_UMK_S short name).
INSERT INTO DIC_MANAGE (TABLECODE, TABLENAME, TABLEDESC, TABLETYPE, ISVALI, FCODE, FIELDNAME, FIELDID, FIELDPID, ROOT, ISLEAF, TABLEVIEW, FILTER, MORDER) VALUES
('RS_UN_UM', '单位部门', '单位与内设机构', 3, '1', 'SYSTEM', 'NAME', 'ID', 'SID', '0', 'true', 'RS_UNMK', '', 20),
('DIC_UMK', '单位全称', '单位与内设机构全称', 3, '1', 'SYSTEM', 'NAME', 'ID', 'SID', '0', 'true', 'RS_UNMK', '', 21),
('DIC_UMK_S', '单位简称', '单位与内设机构简称', 3, '1', 'SYSTEM', 'NAME', 'ID', 'SID', '0', 'true', 'RS_UNMK', '', 22);
-- (forms) what the form template designer's cell grids show (FormTemplateAction getGridShowColumn, getGridQRColumn,
-- getGridRelationColumn).
INSERT INTO DIC_MANAGE (TABLECODE, TABLENAME, TABLEDESC, TABLETYPE, ISVALI, FCODE, FIELDNAME, FIELDID, FIELDPID, ROOT, ISLEAF, TABLEVIEW, FILTER, MORDER) VALUES
('DIC_RS_FSH', '显示配置', '表单单元格是否显示为列', 0, '1', 'SYSTEM', 'NAME', 'CODE', 'FCODE', '', 'true', '', '', 30),
('DIC_RS_FDATADR', '关联值是否带入', '表单关联单元格的值是否带入', 0, '1', 'SYSTEM', 'NAME', 'CODE', 'FCODE', '', 'true', '', '', 31),
('DIC_RS_FDATACU', '操作方式', '表单子集单元格的操作方式', 0, '1', 'SYSTEM', 'NAME', 'CODE', 'FCODE', '', 'true', '', '', 32);
-- (forms) the names that the person summaries take (FormTemplateAction repAll / assessAll: FormEditService) and the
-- field types of getGridTargetCodes.
INSERT INTO DIC_MANAGE (TABLECODE, TABLENAME, TABLEDESC, TABLETYPE, ISVALI, FCODE, FIELDNAME, FIELDID, FIELDPID, ROOT, ISLEAF, TABLEVIEW, FILTER, MORDER) VALUES
('DIC_RS_ZB65', '奖惩名称', '奖励与惩处的名称', 0, '1', 'SYSTEM', 'NAME', 'CODE', 'FCODE', '', 'true', '', '', 33),
('DIC_RS_ZB18', '考核结论', '年度考核的结论', 0, '1', 'SYSTEM', 'NAME', 'CODE', 'FCODE', '', 'true', '', '', 34),
('DIC_COLUMNTYPE', '指标类型', '指标的数据类型', 0, '1', 'SYSTEM', 'NAME', 'CODE', 'FCODE', '', 'true', '', '', 35);
-- the dictionaries of the person checks (CheckInfo.RS_A01: sex, native place and birthplace) and education levels.
INSERT INTO DIC_MANAGE (TABLECODE, TABLENAME, TABLEDESC, TABLETYPE, ISVALI, FCODE, FIELDNAME, FIELDID, FIELDPID, ROOT, ISLEAF, TABLEVIEW, FILTER, MORDER) VALUES
('DIC_RS_GBT2261', '性别', '性别代码(GB/T 2261.1)', 0, '1', 'SYSTEM', 'NAME', 'CODE', 'FCODE', '', 'true', '', '', 40),
('DIC_RS_ZB01', '行政区划', '籍贯与出生地的行政区划代码', 0, '1', 'SYSTEM', 'NAME', 'CODE', 'FCODE', '', 'true', '', '', 41),
('DIC_RS_ZB64', '学历', '学历代码', 0, '1', 'SYSTEM', 'NAME', 'CODE', 'FCODE', '', 'true', '', '', 42);
-- the dictionaries of the subset checks (CheckInfo.RS_A02, RS_A29, RS_A39).
INSERT INTO DIC_MANAGE (TABLECODE, TABLENAME, TABLEDESC, TABLETYPE, ISVALI, FCODE, FIELDNAME, FIELDID, FIELDPID, ROOT, ISLEAF, TABLEVIEW, FILTER, MORDER) VALUES
('DIC_RS_GB4762', '政治面貌', '政治面貌代码', 0, '1', 'SYSTEM', 'NAME', 'CODE', 'FCODE', '', 'true', '', '', 43),
('DIC_RS_RYLB', '人员类别', '人员类别代码', 0, '1', 'SYSTEM', 'NAME', 'CODE', 'FCODE', '', 'true', '', '', 44),
('DIC_RS_GWLX', '岗位类型', '岗位类型代码', 0, '1', 'SYSTEM', 'NAME', 'CODE', 'FCODE', '', 'true', '', '', 45),
('DIC_RS_RZZT', '任职状态', '任职状态代码', 0, '1', 'SYSTEM', 'NAME', 'CODE', 'FCODE', '', 'true', '', '', 46),
('DIC_RS_ZDLX', '职动类型', '职务变动类型代码', 0, '1', 'SYSTEM', 'NAME', 'CODE', 'FCODE', '', 'true', '', '', 47);
