-- (org) Training classes of a plan (SID = BK_RS_JY_PXJH.ID): A1131 the class name, A1170 '1' = held (JypxAction.moreEditService).
CREATE TABLE BK_RS_JY_TRAINCLASS (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  A1131 VARCHAR(200),
  A1170 VARCHAR(10) DEFAULT '0'
);
