-- The reporting period (RPID) a unit works in; login puts it into the session.
CREATE TABLE TB_SET_PERIOD (
  UNITID VARCHAR(64) NOT NULL PRIMARY KEY,
  RPID VARCHAR(32)
);
INSERT INTO TB_SET_PERIOD (UNITID, RPID) VALUES ('001', '2025'), ('001001', '2025');
