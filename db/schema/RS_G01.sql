-- Person subset RS_G01 (one row per person, SID = RS_A01.ID).
CREATE TABLE RS_G01 (
  SID VARCHAR(64) NOT NULL
);
