-- (org) Persons enrolled in a training class (SID = BK_RS_JY_TRAINCLASS.ID, ID = RS_A01.ID): JypxAction saveCustomView/queryItemInfo.
CREATE TABLE BK_RS_PXDJ (
  SID VARCHAR(64) NOT NULL,
  ID VARCHAR(64) NOT NULL,
  PRIMARY KEY (SID, ID)
);
