-- (report) Which fields of a table have their changes kept (AlterAction): ATCODE table, ACODE field, AINSERT/AUPDATE/ADELETE 1 = kept
-- for that operation, ASTATE 1 = in use (dictionary DIC_RS_USING).
CREATE TABLE BK_ALTER_COMMAND (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  ATCODE VARCHAR(64),
  ACODE VARCHAR(64),
  AINSERT INT,
  AUPDATE INT,
  ADELETE INT,
  ASTATE INT
);
