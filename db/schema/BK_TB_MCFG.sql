-- (report) Covers of the middle tables (CfgDao.loadCover): MCF places the main table's fields of subject MID on the cover sheet,
-- {"<subject>":{"<field>":[row,column],...},"VERSION_POS":[row,column],"VERSION_NUM":"..."} (the page sends a field as
-- RC_<column>_<row>); the exported sheet carries its version at VERSION_POS, checked when it is imported.
CREATE TABLE BK_TB_MCFG (
  MID VARCHAR(16) NOT NULL PRIMARY KEY,
  MCF TEXT
);
INSERT INTO BK_TB_MCFG (MID, MCF) VALUES
('N', '{"N":{"N0101":[2,1],"N0102":[2,2]},"VERSION_POS":[4,1],"VERSION_NUM":"N-2025"}');
