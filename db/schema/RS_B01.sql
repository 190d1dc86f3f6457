-- Person subset RS_B01 (one row per person, SID = RS_A01.ID).
CREATE TABLE RS_B01 (
  SID VARCHAR(64) NOT NULL
);
