-- (data) A person's education (SID = RS_A01.ID): A0405 kind, A0440 degree, A0435 school and subject, A0460 graduation,
-- A0449 1 full-time / 2 in-service, ISOUTPUT 'Y' shown on the appointment form (ExcelDealRyDao.SaveXueli/SaveZaiZiXueli).
CREATE TABLE RS_A04 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  A0405 VARCHAR(50),
  A0440 VARCHAR(50),
  A0435 VARCHAR(200),
  A0460 VARCHAR(50),
  A0449 VARCHAR(10),
  ISOUTPUT VARCHAR(1)
);
