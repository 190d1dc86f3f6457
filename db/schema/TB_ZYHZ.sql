-- Free collections of a unit (tb): UNCD their code, NM name, TP kind, TBS tables.
CREATE TABLE TB_ZYHZ (
  RPTID VARCHAR(32),
  UNITID VARCHAR(64),
  UNCD VARCHAR(64),
  NM VARCHAR(200),
  TP VARCHAR(8),
  TBS VARCHAR(2000)
);
