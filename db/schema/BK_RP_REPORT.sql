-- (forms) Reports of the report tree (RPServiceAction): REPORTPATH the uploaded .raq file, TABLEYEAR the years it
-- serves (comma list), FREPORTID the parent report (BK_ROOT at the top), ISLEAF 'true' for a report, 'false' for a folder.
CREATE TABLE BK_RP_REPORT (
  REPORTID VARCHAR(64) NOT NULL PRIMARY KEY,
  REPORTNAME VARCHAR(200),
  FREPORTID VARCHAR(64),
  ORDERID INT,
  REPORTPATH VARCHAR(400),
  TABLEYEAR VARCHAR(200),
  ISLEAF VARCHAR(10)
);
INSERT INTO BK_RP_REPORT (REPORTID, REPORTNAME, FREPORTID, ORDERID, REPORTPATH, TABLEYEAR, ISLEAF) VALUES
('RP01', '年度统计报表', 'BK_ROOT', 1, '', '2024,2025', 'false'),
('RP0101', '人员情况统计表', 'RP01', 1, 'ryqk.raq', '2025', 'true');
