-- Subset RS_G01 of the units (ID its own key, SID the unit's RS_UNMK.ID).
CREATE TABLE RS_G01 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64)
);
