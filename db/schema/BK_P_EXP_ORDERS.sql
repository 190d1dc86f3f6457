-- Sort order a user picked for the person export and query (PersonExportAction): field CODE of table FCODE, DA asc/desc, rank SORDER.
CREATE TABLE BK_P_EXP_ORDERS (
  FCODE VARCHAR(64) NOT NULL,
  CODE VARCHAR(64) NOT NULL,
  DA VARCHAR(10),
  UCODE VARCHAR(64),
  SORDER VARCHAR(10),
  PRIMARY KEY (FCODE, CODE)
);
