-- A role's data rules: the SQL condition NLSQL that limits the rows of table group MAINCODE.
CREATE TABLE BK_UP_R_COND (
  RCODE VARCHAR(64) NOT NULL,
  MAINCODE VARCHAR(64),
  NLSQL VARCHAR(2000)
);
