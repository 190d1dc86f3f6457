-- Tables of a report filled by totalling other tables (tb).
CREATE TABLE BK_TB_TBL (
  RPTID VARCHAR(32),
  TABLEID VARCHAR(32),
  TORDER INT
);
