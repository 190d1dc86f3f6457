-- (org) Training classes of a plan (SID = BK_RS_JY_PXJH.ID): A1131 the class name, A1170 '1' = held (JypxAction.moreEditService),
-- A1100B the examination state (ExamineAgreeOrNotAgreeDataService takes the classes in state '1'); A1101 the plan's name, A1104 the
-- organiser, A1107/A1111 first and last day, A1112 hours, A1102 credit hours, A1114 place: saveCustomView writes them into the
-- enrolled persons' training records (RS_A37).
CREATE TABLE BK_RS_JY_TRAINCLASS (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  A1131 VARCHAR(200),
  A1170 VARCHAR(10) DEFAULT '0',
  A1100B VARCHAR(10),
  A1101 VARCHAR(200),
  A1104 VARCHAR(200),
  A1107 DATE,
  A1111 DATE,
  A1112 VARCHAR(20),
  A1102 VARCHAR(20),
  A1114 VARCHAR(200)
);
