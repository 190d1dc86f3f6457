-- Comparison settings of a report's tables (tb: exported with the report definitions).
CREATE TABLE BK_TB_COMPARE (
  RPTID VARCHAR(32),
  RPTTABLE VARCHAR(32)
);
