-- Subset RS_B01 of the units (ID its own key, SID the unit's RS_UNMK.ID).
CREATE TABLE RS_B01 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64)
);
