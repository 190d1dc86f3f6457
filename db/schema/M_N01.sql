-- (report) Middle tables of subject N (MidCfgInstance: 事业单位领导人员信息录入): the main table M_N01 holds one row a unit (UNID),
-- report year (RPT) and kind of filling (TP), keyed by OUUID; its sub-tables M_N04, M_N02, M_N03, M_N05 hold the rows (EUUID, in RNUM
-- order) of that OUUID. Their fields are in TARGETMENT_MANAGE; the cover BK_TB_MCFG places the main table's fields on the sheet.
CREATE TABLE M_N01 (
  OUUID VARCHAR(64) NOT NULL PRIMARY KEY,
  UNID VARCHAR(64),
  RPT VARCHAR(16),
  TP VARCHAR(8),
  N0101 VARCHAR(200),
  N0102 VARCHAR(50)
);
