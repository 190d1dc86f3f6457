-- (data) Summary reports: one row a report of business type RTYPE (PC_JC_BTYPE); read by ReportNaviService.
CREATE TABLE BK_SYS_R_MANAGE (
  RCODE VARCHAR(64) NOT NULL PRIMARY KEY,
  RNAME VARCHAR(200),
  RTYPE VARCHAR(50),
  ISVALID VARCHAR(10)
);
INSERT INTO BK_SYS_R_MANAGE (RCODE, RNAME, RTYPE, ISVALID) VALUES
('R_RYTJ', '人员统计表', '01', 'true');
