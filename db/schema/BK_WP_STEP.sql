-- (org) The checking steps of the work reports (S1 attendance, S2 manager, S3 special; M1 leader, M2 special) and the state column each sets.
CREATE TABLE BK_WP_STEP (
  ID VARCHAR(10) NOT NULL PRIMARY KEY,
  STEPID VARCHAR(10),
  STEPNAME VARCHAR(100),
  TABLEID VARCHAR(10),
  STATECOL VARCHAR(64),
  ORDID INT
);
INSERT INTO BK_WP_STEP (ID, STEPID, STEPNAME, TABLEID, STATECOL, ORDID) VALUES
('S1', 'S1', '考勤', 'STAFF', 'CHECKING_IN_MGR_STATE', 1),
('S2', 'S2', '经理', 'STAFF', 'MGR_STATE', 2),
('S3', 'S3', '专项', 'STAFF', 'SPEC_STATE', 3),
('M1', 'M1', '领导', 'MGR', 'LEAD_STATE', 1),
('M2', 'M2', '专项', 'MGR', 'SPEC_STATE', 2);
