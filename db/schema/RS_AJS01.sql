-- Enterprise salary subset of a person (Offer.GZCONFIG "工资子集(企业)"): AJS0101 the month, AJS0200 the issue's number;
-- SYS001 = 1 marks the current row, SYS002 orders a person's rows (SubTarget.RS_GZ_AddSub). SalTmpActon.getYears lists its years.
CREATE TABLE RS_AJS01 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  AJS0101 DATE,
  AJS0200 INT,
  SYS001 INT,
  SYS002 INT
);
