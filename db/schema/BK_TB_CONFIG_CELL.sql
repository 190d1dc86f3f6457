-- Cells of a report table (tb); the code inserts all twelve columns in this order.
CREATE TABLE BK_TB_CONFIG_CELL (
  TABLEID VARCHAR(32),
  RPTID VARCHAR(32),
  ROWSID VARCHAR(20),
  COLID VARCHAR(20),
  ROWNAME VARCHAR(200),
  COLNAME VARCHAR(200),
  DESCRIPTION VARCHAR(500),
  TYPE VARCHAR(20),
  FLAG VARCHAR(8),
  MODEL VARCHAR(50),
  CLASSNAME VARCHAR(200),
  CLASSTEXT VARCHAR(2000)
);
INSERT INTO BK_TB_CONFIG_CELL (TABLEID, RPTID, ROWSID, COLID, ROWNAME, COLNAME, TYPE) VALUES
('J1601001', 'J1601', '1', '1', '合计', '年初人数', 'decimal'), ('J1601001', 'J1601', '1', '2', '合计', '增加人数', 'decimal'),
('J1601001', 'J1601', '2', '1', '机关', '年初人数', 'decimal'), ('J1601001', 'J1601', '2', '2', '机关', '增加人数', 'decimal'),
('J1601002', 'J1601', '1', '1', '合计', '减少人数', 'decimal'), ('J1601002', 'J1601', '1', '2', '合计', '年末人数', 'decimal'),
('J1601002', 'J1601', '2', '1', '机关', '减少人数', 'decimal'), ('J1601002', 'J1601', '2', '2', '机关', '年末人数', 'decimal');
-- (report) cells of the middle-table report table MN01001
INSERT INTO BK_TB_CONFIG_CELL (TABLEID, RPTID, ROWSID, COLID, ROWNAME, COLNAME, TYPE) VALUES
('MN01001', 'MN01', '1', '1', '合计', '人数', 'decimal'), ('MN01001', 'MN01', '1', '2', '合计', '年龄合计', 'decimal'),
('MN01001', 'MN01', '2', '1', '50岁以上', '人数', 'decimal'), ('MN01001', 'MN01', '2', '2', '50岁以上', '年龄合计', 'decimal');
