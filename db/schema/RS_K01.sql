-- Person subset RS_K01 (one row per person, SID = RS_A01.ID).
CREATE TABLE RS_K01 (
  SID VARCHAR(64) NOT NULL
);
