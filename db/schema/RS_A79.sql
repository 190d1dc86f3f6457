-- (data) A person's family members (SID = RS_A01.ID): A7905 name, A7910 relation, A7915 birth, A7920 work unit and post,
-- A7925 political status; SYS002 order, SYS001 '1' on the last one (ExcelDealRyDao.SaveFamily).
CREATE TABLE RS_A79 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  SYS001 VARCHAR(1),
  SYS002 VARCHAR(10),
  A7905 VARCHAR(100),
  A7910 VARCHAR(50),
  A7915 DATE,
  A7920 VARCHAR(200),
  A7925 VARCHAR(50)
);
