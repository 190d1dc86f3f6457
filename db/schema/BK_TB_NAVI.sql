-- Statistical reports (tb): one row a report of a year. NATURE is its kind (rp_type), FLAG '0' = open for filling,
-- MDCFG the middle-table setting. Login falls back to the latest RPTYEAR when a unit has no TB_SET_PERIOD row.
CREATE TABLE BK_TB_NAVI (
  RPTID VARCHAR(32) NOT NULL PRIMARY KEY,
  RPTNAME VARCHAR(200),
  RPTYEAR VARCHAR(16),
  NATURE VARCHAR(16),
  ORDERID INT,
  FLAG VARCHAR(8),
  MDCFG VARCHAR(64)
);
INSERT INTO BK_TB_NAVI (RPTID, RPTNAME, RPTYEAR, NATURE, ORDERID, FLAG) VALUES
('J1601', '人员统计年报', '2025', '1', 1, '0'),
('J1606', '工资统计年报', '2025', '1', 2, '0');
-- (report) a report filled through the middle tables of subject N (MDCFG = the subjects' keys, "_"-joined)
INSERT INTO BK_TB_NAVI (RPTID, RPTNAME, RPTYEAR, NATURE, ORDERID, FLAG, MDCFG) VALUES
('MN01', '事业单位领导人员信息表', '2025', '1', 3, '1', 'N');
