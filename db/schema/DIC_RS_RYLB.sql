-- 人员类别: RS_A01.A0160 (UnitNelDao counts 11, 12 under the administrative staff, 3 under the civil-service-managed institutions; CheckInfo.RS_A29).
CREATE TABLE DIC_RS_RYLB (
  CODE VARCHAR(50) NOT NULL PRIMARY KEY,
  NAME VARCHAR(200),
  FCODE VARCHAR(50),
  ISVALI INT DEFAULT 1,
  ORDERID INT
);
INSERT INTO DIC_RS_RYLB (CODE, NAME, FCODE, ISVALI, ORDERID) VALUES
('11', '公务员', 'BK_ROOT', 1, 1),
('12', '参照公务员法管理的群团机关工作人员', 'BK_ROOT', 1, 2),
('3', '参照公务员法管理的事业单位工作人员', 'BK_ROOT', 1, 3);
