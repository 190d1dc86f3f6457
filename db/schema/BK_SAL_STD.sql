-- Salary standards (salary): one row a standard; its values form a matrix over a vertical (V) and a horizontal (H)
-- selection of codes (BK_SAL_STD_V_SEL / BK_SAL_STD_H_SEL), the values in BK_SAL_STD_VAL. SOERDER holds an integer.
CREATE TABLE BK_SAL_STD (
  STD_CODE VARCHAR(64) NOT NULL PRIMARY KEY,
  STD_NAME VARCHAR(200),
  STD_TAB VARCHAR(64),
  STD_INDEX VARCHAR(64),
  STD_H_TAB VARCHAR(64),
  STD_H_INDEX VARCHAR(64),
  STD_V_TAB VARCHAR(64),
  STD_V_INDEX VARCHAR(64),
  STATUS VARCHAR(10),
  SOERDER VARCHAR(10)
);
