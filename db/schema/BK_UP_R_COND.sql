-- A role's data rules: the SQL condition NLSQL that limits the rows of table group MAINCODE.
CREATE TABLE BK_UP_R_COND (
  RCODE VARCHAR(64) NOT NULL,
  MAINCODE VARCHAR(64),
  NLSQL VARCHAR(2000)
);
-- (script) UdgrpmServiceAction.datapri_save/datapri_load keep the rule's editor state with it.
ALTER TABLE BK_UP_R_COND ADD COLUMN NMTYPE VARCHAR(64), ADD COLUMN FORMULA TEXT, ADD COLUMN SQLTEXT TEXT, ADD COLUMN SETTING_STORE TEXT;
