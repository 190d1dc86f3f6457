-- (script) Classes of the saved queries and statistics analyses (FL of BK_CX_S_C, BK_TJFX_T).
CREATE TABLE DIC_RS_TJCXFL (
  CODE VARCHAR(64) NOT NULL PRIMARY KEY,
  NAME VARCHAR(200),
  VALID VARCHAR(10),
  ORDERID INT
);
INSERT INTO DIC_RS_TJCXFL (CODE, NAME, VALID, ORDERID) VALUES
('01', '常用', '1', 1),
('02', '统计', '1', 2);
