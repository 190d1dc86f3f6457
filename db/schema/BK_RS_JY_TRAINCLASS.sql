-- (org) Training classes of a plan (SID = BK_RS_JY_PXJH.ID): A1131 the class name, A1170 '1' = held (JypxAction.moreEditService),
-- A1100B the examination state (ExamineAgreeOrNotAgreeDataService takes the classes in state '1').
CREATE TABLE BK_RS_JY_TRAINCLASS (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  A1131 VARCHAR(200),
  A1170 VARCHAR(10) DEFAULT '0',
  A1100B VARCHAR(10)
);
