-- Subset RS_G01 of the units (ID its own key, SID the unit's RS_UNMK.ID).
CREATE TABLE RS_G01 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64)
);
-- (org) a post's row (SID = RS_UNMKG.ID) records its nearest unit (NID) and department (MID).
ALTER TABLE RS_G01 ADD NID VARCHAR(64);
ALTER TABLE RS_G01 ADD MID VARCHAR(64);
