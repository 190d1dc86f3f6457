-- Salary standards: one value a (vertical code, horizontal code) cell (salary).
CREATE TABLE BK_SAL_STD_VAL (
  UUID VARCHAR(64) NOT NULL PRIMARY KEY,
  STD_CODE VARCHAR(64),
  SEL_H_CODE VARCHAR(64),
  SEL_V_CODE VARCHAR(64),
  STD_VAL VARCHAR(32)
);
