-- (issue 17) A person's education (SID = RS_A01.ID): A0801B the level (DIC_RS_ZB64); imgRegisterQuery shows the highest (lowest code).
CREATE TABLE RS_A08 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  A0801B VARCHAR(10)
);
