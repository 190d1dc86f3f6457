-- Cover (contact) entries of a unit's report (tb).
CREATE TABLE TB_RPT_CV_CFG (
  RPTID VARCHAR(32),
  UNITID VARCHAR(64)
);
