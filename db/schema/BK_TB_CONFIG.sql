-- Tables of a report (tb). XCONFIG: its columns, YCONFIG: its rows, each "id,name" (or "id,pos,name") joined by ';';
-- K_X the number of columns (data columns J1..Jn of the table's own data table); COFFSETX/COFFSETY where the cells
-- start in its Excel sheet; VT the version it belongs to (blank: all).
CREATE TABLE BK_TB_CONFIG (
  TABLEID VARCHAR(32) NOT NULL PRIMARY KEY,
  RPTID VARCHAR(32),
  TABLENAME VARCHAR(200),
  DATATABLENAME VARCHAR(32),
  TABLEYEAR VARCHAR(16),
  NATURE VARCHAR(16),
  RAQPATH VARCHAR(200),
  COFFSETX VARCHAR(8),
  COFFSETY VARCHAR(8),
  ROFFSETX VARCHAR(8),
  ROFFSETY VARCHAR(8),
  K_X INT,
  K_Y INT,
  FLAG VARCHAR(8),
  NAME_X VARCHAR(8),
  NAME_Y VARCHAR(8),
  YEAR_X VARCHAR(8),
  YEAR_Y VARCHAR(8),
  TOPL VARCHAR(8),
  BOTTOML VARCHAR(8),
  XCONFIG VARCHAR(2000),
  YCONFIG VARCHAR(2000),
  ORDERID INT,
  NRPTABLEID VARCHAR(32),
  APPENDORIPOS VARCHAR(200),
  ALNM VARCHAR(200),
  OFFX VARCHAR(8),
  OFFY VARCHAR(8),
  MANUALSET VARCHAR(2000),
  TEMPLATE VARCHAR(2000),
  VT VARCHAR(16)
);
INSERT INTO BK_TB_CONFIG (TABLEID, RPTID, TABLENAME, DATATABLENAME, TABLEYEAR, NATURE, COFFSETX, COFFSETY, K_X, K_Y, XCONFIG, YCONFIG, ORDERID, VT) VALUES
('J1601001', 'J1601', '人员总表', 'J1601001', '2025', '1', '1', '2', 2, 2, '1,年初人数;2,增加人数', '1,合计;2,机关', 1, ''),
('J1601002', 'J1601', '人员变动表', 'J1601002', '2025', '1', '1', '2', 2, 2, '1,减少人数;2,年末人数', '1,合计;2,机关', 2, '');
-- (report) the table of report MN01 calculated from the middle tables (MRPTCALServiceAction; its settings in M_RPT_CFG/M_RPT_NODE)
INSERT INTO BK_TB_CONFIG (TABLEID, RPTID, TABLENAME, DATATABLENAME, TABLEYEAR, NATURE, COFFSETX, COFFSETY, K_X, K_Y, XCONFIG, YCONFIG, ORDERID, VT) VALUES
('MN01001', 'MN01', '事业单位领导人员统计表', 'MN01001', '2025', '1', 1, 2, 2, 2, '1,人数;2,年龄合计', '1,合计;2,50岁以上', 1, '');
-- (tb) J1601001 is calculated from NRP table RP01001 (TBDataServiceAction calNrp2TbService / loadNrpDataService)
UPDATE BK_TB_CONFIG SET NRPTABLEID = 'RP01001' WHERE TABLEID = 'J1601001';
