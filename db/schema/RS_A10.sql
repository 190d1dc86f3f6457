-- (data) A person's professional titles (SID = RS_A01.ID): A1005 title, E1003 (ExcelDealRyDao.SaveZYjs).
CREATE TABLE RS_A10 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  A1005 VARCHAR(100),
  E1003 VARCHAR(200)
);
