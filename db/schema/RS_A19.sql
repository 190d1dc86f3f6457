-- (forms) Résumé lines of a person (SID = RS_A01.ID; FormTemplateAction dealResume / dealResumeAll join them into
-- RS_A01.A1701): A1905 from, A1910 to, A1915 unit, A1920 post, A19A0 a remark, SYS002 the line's place.
CREATE TABLE RS_A19 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  A1905 DATE,
  A1910 DATE,
  A1915 VARCHAR(200),
  A1920 VARCHAR(200),
  A19A0 VARCHAR(200),
  SYS002 INT
);
