-- (report) Saved common conditions of the subjects RPCODE (MRPTServiceAction
-- save/load/removeCommonConData, loadCommonConList).
CREATE TABLE M_RPT_COMMON_CON (
  CONID VARCHAR(64) NOT NULL PRIMARY KEY,
  CONNAME VARCHAR(200),
  RPCODE VARCHAR(64),
  FILTERFORMULA TEXT,
  FILTERSHOW TEXT,
  FILTERSTORE TEXT,
  FILTERSAVE TEXT
);
