-- Which rows/columns of which table add up into a totalled table (tb).
CREATE TABLE BK_TB_TBL_CFG (
  RPTID VARCHAR(32),
  TABLEID VARCHAR(32),
  SUBTABLEID VARCHAR(32),
  MTJROWS TEXT,
  MTJCOLS TEXT,
  TJROWS TEXT,
  TJCOLS TEXT
);
