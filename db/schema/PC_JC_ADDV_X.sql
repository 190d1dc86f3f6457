-- (data) Regions below county level (12-digit codes), FID the parent code; read by CountryTreeService.
CREATE TABLE PC_JC_ADDV_X (
  ID VARCHAR(20) NOT NULL PRIMARY KEY,
  NAME VARCHAR(200),
  FID VARCHAR(20)
);
INSERT INTO PC_JC_ADDV_X (ID, NAME, FID) VALUES
('110101001000', '东华门街道', '110101000000'),
('110101002000', '景山街道', '110101000000'),
('110101001001', '多福巷社区', '110101001000');
