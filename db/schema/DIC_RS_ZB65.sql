-- (forms) 奖惩名称: the kinds of rewards and punishments (RS_A14.A1404B; FormTemplateAction repAll writes their names into RS_A01.A14Z101).
CREATE TABLE DIC_RS_ZB65 (
  CODE VARCHAR(50) NOT NULL PRIMARY KEY,
  NAME VARCHAR(200),
  FCODE VARCHAR(50),
  ISVALI INT DEFAULT 1,
  ORDERID INT
);
INSERT INTO DIC_RS_ZB65 (CODE, NAME, FCODE, ISVALI, ORDERID) VALUES
('01', '嘉奖', 'BK_ROOT', 1, 1),
('02', '记三等功', 'BK_ROOT', 1, 2),
('03', '记二等功', 'BK_ROOT', 1, 3),
('11', '警告', 'BK_ROOT', 1, 4);
