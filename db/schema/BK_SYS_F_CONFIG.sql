-- (data) Template index: one row a form template FC of business type BZTYPE (PC_JC_BTYPE) and kind ITTYPE
-- (T / Q / P); read by the navigation trees (NaviTreeServiceAction) and FCLoadService.
CREATE TABLE BK_SYS_F_CONFIG (
  FC VARCHAR(64) NOT NULL PRIMARY KEY,
  FN VARCHAR(200),
  SFN VARCHAR(200),
  ETCC VARCHAR(64),
  OFFSETX INT,
  OFFSETY INT,
  BZTYPE VARCHAR(50),
  ITTYPE VARCHAR(10),
  TL VARCHAR(200),
  BL VARCHAR(200),
  SEARCHCODE VARCHAR(64),
  STYPE VARCHAR(10),
  A VARCHAR(64),
  T VARCHAR(64),
  K VARCHAR(10),
  APPLEYTYPE VARCHAR(64),
  ISVALID VARCHAR(10),
  FINDEXCODE VARCHAR(64)
);
INSERT INTO BK_SYS_F_CONFIG (FC, FN, SFN, ETCC, OFFSETX, OFFSETY, BZTYPE, ITTYPE, TL, BL, SEARCHCODE, STYPE, A, T, K, APPLEYTYPE, ISVALID, FINDEXCODE) VALUES
('F_RYJBXX', '人员基本信息表', '人员表', '', 0, 0, '01', 'T', '', '', '', '1', 'RS_A01', '', '', '', 'true', ''),
('F_RYCX', '人员查询', '人员查询', '', 0, 0, '01', 'Q', '', '', '', '1', 'RS_A01', '', '', '', 'true', ''),
('F_JGXX', '机构信息表', '机构表', '', 0, 0, '02', 'T', '', '', '', '1', 'RS_B01', '', '', '', 'true', ''),
('F_JGDT', '机构动态', '机构动态', '', 0, 0, '02', 'P', '', '', '', '1', 'RS_B01', '', '', '', 'false', '');
