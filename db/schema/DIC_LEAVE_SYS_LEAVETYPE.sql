-- (org) Kinds of leave (ApproveAction.TreeDataService, delApproveCategory).
CREATE TABLE DIC_LEAVE_SYS_LEAVETYPE (
  CODE VARCHAR(64) NOT NULL PRIMARY KEY,
  NAME VARCHAR(200),
  ORDERID INT
);
INSERT INTO DIC_LEAVE_SYS_LEAVETYPE (CODE, NAME, ORDERID) VALUES
('01', '事假', 1),
('02', '病假', 2),
('03', '年休假', 3);
