-- (forms) Yearly assessments of a person (SID = RS_A01.ID; FormTemplateAction saveRpdata / assessAll): A1521 the year,
-- A1517 the result (code); ISOUTPUT 'Y' = goes into the person's summary (RS_A01.A15Z101).
CREATE TABLE RS_A15 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  A1521 VARCHAR(10),
  A1517 VARCHAR(20),
  ISOUTPUT VARCHAR(2)
);
