-- (org) Post ranks (RS_A01.A0167), read by WorkProgressAction.queryWp.
CREATE TABLE DIC_RS_ZWZC (
  CODE VARCHAR(10) NOT NULL PRIMARY KEY,
  NAME VARCHAR(100)
);
INSERT INTO DIC_RS_ZWZC (CODE, NAME) VALUES ('1', '中层'), ('2', '员工');
