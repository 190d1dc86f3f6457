-- (data) Region codes: a tree dictionary table (FCODE the parent code, BK_ROOT at the top; ISVALI 1 = loaded).
CREATE TABLE PC_JC_ADDV (
  CODE VARCHAR(50) NOT NULL PRIMARY KEY,
  NAME VARCHAR(200),
  TDESC VARCHAR(400),
  FCODE VARCHAR(50),
  ISVALI INT DEFAULT 1,
  ORDERID INT,
  ORDERTYPE VARCHAR(50),
  IMPORTANCE VARCHAR(50)
);
INSERT INTO PC_JC_ADDV (CODE, NAME, TDESC, FCODE, ISVALI, ORDERID) VALUES
('110000', '北京市', '', 'BK_ROOT', 1, 1),
('110100', '北京市市辖区', '', '110000', 1, 2),
('110101', '东城区', '', '110100', 1, 3),
('120000', '天津市', '', 'BK_ROOT', 1, 4);
-- (report) the region tree under the names the custom report tables read it by (CTableGroupAction addvcdSelect)
ALTER TABLE PC_JC_ADDV ADD ADDVCD VARCHAR(50) AS (CODE) VIRTUAL, ADD ADDVNM VARCHAR(200) AS (NAME) VIRTUAL, ADD PADDVCD VARCHAR(50) AS (FCODE) VIRTUAL;
