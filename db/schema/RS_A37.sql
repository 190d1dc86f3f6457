-- (org) A person's training records (SID = RS_A01.ID), written when the person is enrolled in a class (A3735A the class id):
-- A3735 class, A3715/A3720 first and last day, C3701 hours, A3725 credit hours, A3740 place, H3701 plan, E3727 organiser.
CREATE TABLE RS_A37 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  A3735 VARCHAR(200),
  A3735A VARCHAR(64),
  A3715 DATE,
  A3720 DATE,
  C3701 DECIMAL(10,2),
  A3725 DECIMAL(10,2),
  A3740 VARCHAR(200),
  H3701 VARCHAR(200),
  E3727 VARCHAR(200)
);
