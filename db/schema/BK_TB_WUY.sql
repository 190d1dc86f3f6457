-- Tables of a custom report collected from other reports' tables (tb: CollectBO's custom collecting, exported with the report).
CREATE TABLE BK_TB_WUY (
  RPTID VARCHAR(32),
  TABLEID VARCHAR(32)
);
