-- (forms) The data quality checks (FormTemplateAction.getCheckCondition): field METACODE of table TABLECODE, TYPE 'M' must
-- be filled in, 'O' must be reasonable; TDESC what is checked.
CREATE TABLE BK_TB_CHECK_DATA (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  TABLECODE VARCHAR(64),
  METACODE VARCHAR(64),
  TYPE VARCHAR(2),
  TDESC VARCHAR(400)
);
INSERT INTO BK_TB_CHECK_DATA (ID, TABLECODE, METACODE, TYPE, TDESC) VALUES
('C001', 'RS_A01', 'A0101', 'M', '姓名必须填写'),
('C002', 'RS_A01', 'A0107', 'O', '出生日期须早于今天');
