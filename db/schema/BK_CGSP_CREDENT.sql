-- (org) Travel documents held for a person (SID = RS_A01.ID): passport, permit to Hong Kong/Macao, permit to Taiwan numbers.
CREATE TABLE BK_CGSP_CREDENT (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  PASSPORTS VARCHAR(64),
  PERMITTRAVEL VARCHAR(64),
  PASSTAIWAN VARCHAR(64)
);
