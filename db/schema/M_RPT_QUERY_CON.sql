-- (report) Saved conditions on one middle table (TB) of the subjects RPCODE (MRPTServiceAction
-- save/load/removeQueryConData, loadQueryConList).
CREATE TABLE M_RPT_QUERY_CON (
  CONID VARCHAR(64) NOT NULL PRIMARY KEY,
  CONNAME VARCHAR(200),
  RPCODE VARCHAR(64),
  TB VARCHAR(64),
  FILTERFORMULA TEXT,
  FILTERSHOW TEXT,
  FILTERSTORE TEXT,
  FILTERSAVE TEXT
);
