-- (forms) Party membership subset of a person (BaseMap.partyTable): SID the person, A0141 the party, A0144 when joined.
-- The drill-down lists of the statistics (TjCell/Cell.getDrillSql) join it.
CREATE TABLE RS_A39 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  A0141 VARCHAR(20),
  A0144 DATE
);
