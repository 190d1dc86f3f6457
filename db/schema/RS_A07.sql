-- (org) A person's posts (SID = RS_A01.ID): A0727 post level code (BK02..BK10), A0707 day of taking it, SYS001 = 1 the current one.
CREATE TABLE RS_A07 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  A0707 DATE,
  A0727 VARCHAR(50),
  SYS001 INT
);
-- A0760 = '1' or A0770 = '2' marks a member of the unit's leading group (FormEditDao.ldbzCondition, PersonServiceAction.getSubLdbzUser).
ALTER TABLE RS_A07 ADD A0760 VARCHAR(10), ADD A0770 VARCHAR(10);
