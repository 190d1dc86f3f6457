-- Columns a user picked for the person export (PersonExportAction.index_save): field CODE of table FCODE, in order SORDER.
CREATE TABLE BK_P_EXP_COLS (
  FCODE VARCHAR(64) NOT NULL,
  CODE VARCHAR(64) NOT NULL,
  UCODE VARCHAR(64) NOT NULL,
  SORDER VARCHAR(10),
  PRIMARY KEY (FCODE, CODE, UCODE)
);
