-- (org) Leadership staffing (LdbzAction): Sort fields of a result layout, DA asc/desc, in SORDER.
CREATE TABLE BK_LDBZ_CX_HM_ORDERS (
  HMSELID VARCHAR(64) NOT NULL,
  FCODE VARCHAR(64) NOT NULL,
  CODE VARCHAR(64) NOT NULL,
  DA VARCHAR(10),
  SORDER INT,
  PRIMARY KEY (HMSELID, FCODE, CODE)
);
