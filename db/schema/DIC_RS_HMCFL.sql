-- (script) Classes of the saved result layouts (FL of BK_CX_HM_CONFIG; CxhmAction.hmc_list groups by them).
CREATE TABLE DIC_RS_HMCFL (
  CODE VARCHAR(64) NOT NULL PRIMARY KEY,
  NAME VARCHAR(200),
  VALID VARCHAR(10),
  ORDERID INT
);
INSERT INTO DIC_RS_HMCFL (CODE, NAME, VALID, ORDERID) VALUES
('01', '常用花名册', '1', 1),
('02', '统计花名册', '1', 2);
