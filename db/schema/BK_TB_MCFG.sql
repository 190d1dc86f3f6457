-- (report) Covers of the middle tables (CfgDao.loadCover): MCF places the main table's fields of subject MID on the cover sheet,
-- {"<subject>":{"<field>":[column,row],...}}: the field is read from and written to cell RC_<row>_<column>.
CREATE TABLE BK_TB_MCFG (
  MID VARCHAR(16) NOT NULL PRIMARY KEY,
  MCF TEXT
);
INSERT INTO BK_TB_MCFG (MID, MCF) VALUES
('N', '{"N":{"N0101":[2,1],"N0102":[2,2]}}');
