-- (script) A data table of the area checks (FormulaServiceAction CheckTableIn/Out/Page, FormulaUtil, CheckDao):
-- a "Q" form's records, each of area ADDVCD (12 digits), COMMON_CHECK '1' passed / '0' failed its check formulas
-- (SYS_CHECK_CONFIG, FORMULARANGE Q601_0); OBJNAME is shown in the check's progress. AMOUNT the value checked.
CREATE TABLE Q601_0 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  ADDVCD VARCHAR(20),
  OBJNAME VARCHAR(200),
  COMMON_CHECK VARCHAR(10),
  AMOUNT DECIMAL(12,2)
);
INSERT INTO Q601_0 (ID, ADDVCD, OBJNAME, AMOUNT) VALUES
('Q601-1', '110101000000', '东城区水库', 12),
('Q601-2', '110101000000', '东城区泵站', -3),
('Q601-3', '120000000000', '天津市水库', -1);
