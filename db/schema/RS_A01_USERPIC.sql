-- A person's photo (SID = RS_A01.ID, PICPATH the stored picture's path).
CREATE TABLE RS_A01_USERPIC (
  SID VARCHAR(64) NOT NULL,
  PICPATH VARCHAR(500)
);
-- part "person": USERSID the person the photo shows, SYS001 '1' on the current photo (UserpicAction, PersonServiceAction).
ALTER TABLE RS_A01_USERPIC ADD USERSID VARCHAR(64);
ALTER TABLE RS_A01_USERPIC ADD SYS001 VARCHAR(1);
