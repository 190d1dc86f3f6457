-- A person's photo (SID = RS_A01.ID, PICPATH the stored picture's path).
CREATE TABLE RS_A01_USERPIC (
  SID VARCHAR(64) NOT NULL,
  PICPATH VARCHAR(500)
);
