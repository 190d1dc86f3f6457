-- A person's education (SID = RS_A01.ID): A0801B the level (DIC_RS_ZB64); imgRegisterQuery shows the highest (lowest code).
CREATE TABLE RS_A08 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  A0801B VARCHAR(10)
);
-- the columns that CheckInfo.RS_A08's rules read: A0801 the education (DIC_RS_ZB64), A0804 enrolled, A0807
-- graduated, A0814 the school, A0827B the subject, A0901 the degree, A0904 when it was awarded.
ALTER TABLE RS_A08 ADD A0801 VARCHAR(10), ADD A0804 DATE, ADD A0807 DATE, ADD A0814 VARCHAR(200), ADD A0827B VARCHAR(200),
  ADD A0901 VARCHAR(10), ADD A0904 DATE;
