-- 学历: education levels (RS_A08.A0801B; PersonQuerySeriveceAction.imgRegisterQuery shows the name).
CREATE TABLE DIC_RS_ZB64 (
  CODE VARCHAR(50) NOT NULL PRIMARY KEY,
  NAME VARCHAR(200),
  FCODE VARCHAR(50),
  ISVALI INT DEFAULT 1,
  ORDERID INT
);
INSERT INTO DIC_RS_ZB64 (CODE, NAME, FCODE, ISVALI, ORDERID) VALUES
('11', '博士研究生毕业', 'BK_ROOT', 1, 1),
('14', '硕士研究生毕业', 'BK_ROOT', 1, 2),
('21', '大学本科毕业', 'BK_ROOT', 1, 3),
('31', '大学专科毕业', 'BK_ROOT', 1, 4);
-- 中专 and 中技, the lowest of "中专或中技及以上" (CheckInfo.RS_A08).
INSERT INTO DIC_RS_ZB64 (CODE, NAME, FCODE, ISVALI, ORDERID) VALUES
('41', '中等专科毕业', 'BK_ROOT', 1, 5),
('47', '技工学校毕业', 'BK_ROOT', 1, 6);
