-- (forms) Party membership subset of a person (BaseMap.partyTable): SID the person, A0141 the party, A0144 when joined.
-- The drill-down lists of the statistics (TjCell/Cell.getDrillSql) join it.
CREATE TABLE RS_A39 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  A0141 VARCHAR(20),
  A0144 DATE
);
-- A3921, A3927 the second and third party (BaseMap.secondParty/thirdParty; CheckInfo.RS_A39 @BkIDEDPXX).
ALTER TABLE RS_A39 ADD A3921 VARCHAR(20), ADD A3927 VARCHAR(20);
