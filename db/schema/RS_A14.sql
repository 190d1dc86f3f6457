-- (forms) Rewards and punishments of a person (SID = RS_A01.ID; FormTemplateAction saveRpdata / repAll): A1404B the kind
-- (code), A1404A its name, A1407 its date, A1411A the approving office, A1414/A1415/A1428 further codes, A1424 the date it
-- was revoked; ISOUTPUT 'Y' = goes into the person's summary (RS_A01.A14Z101).
CREATE TABLE RS_A14 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  A1404B VARCHAR(20),
  A1404A VARCHAR(200),
  A1407 DATE,
  A1411A VARCHAR(200),
  A1414 VARCHAR(20),
  A1415 VARCHAR(20),
  A1428 VARCHAR(20),
  A1424 DATE,
  ISOUTPUT VARCHAR(2)
);
