-- 政治面貌: the parties of RS_A39.A0141/A3921/A3927 (BaseMap.partyAboutcode; CheckInfo.RS_A39: 01, 02 the Party's members, 12, 13 no party).
CREATE TABLE DIC_RS_GB4762 (
  CODE VARCHAR(50) NOT NULL PRIMARY KEY,
  NAME VARCHAR(200),
  FCODE VARCHAR(50),
  ISVALI INT DEFAULT 1,
  ORDERID INT
);
INSERT INTO DIC_RS_GB4762 (CODE, NAME, FCODE, ISVALI, ORDERID) VALUES
('01', '中共党员', 'BK_ROOT', 1, 1),
('02', '中共预备党员', 'BK_ROOT', 1, 2),
('03', '共青团员', 'BK_ROOT', 1, 3),
('12', '无党派人士', 'BK_ROOT', 1, 4),
('13', '群众', 'BK_ROOT', 1, 5);
