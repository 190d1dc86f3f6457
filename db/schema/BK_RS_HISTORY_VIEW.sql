-- Views copied into each history database (CreateDbAction, by prefix).
CREATE TABLE BK_RS_HISTORY_VIEW (
  VIEW_CODE VARCHAR(128) NOT NULL PRIMARY KEY
);
