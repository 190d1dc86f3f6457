-- (org) A person's leave requests (SID = RS_A01.ID; LEAVETYPE = DIC_LEAVE_SYS_LEAVETYPE.CODE): a kind of leave in use is not deleted
-- (ApproveAction.delApproveCategory answers how many use it).
CREATE TABLE RS_AOTH01 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  LEAVETYPE VARCHAR(64)
);
