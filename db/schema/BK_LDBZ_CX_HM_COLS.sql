-- (org) Leadership staffing (LdbzAction): Columns (FCODE table, CODE field) of a result layout, in SORDER.
CREATE TABLE BK_LDBZ_CX_HM_COLS (
  HMSELID VARCHAR(64) NOT NULL,
  FCODE VARCHAR(64) NOT NULL,
  CODE VARCHAR(64) NOT NULL,
  SORDER INT,
  PRIMARY KEY (HMSELID, FCODE, CODE)
);
