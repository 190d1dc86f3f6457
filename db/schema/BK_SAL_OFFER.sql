-- Payroll issues (salary, FFAction): one issue a system (CAT_CODE), year-month S_YM, number S_N and unit OP_UN_ID.
CREATE TABLE BK_SAL_OFFER (
  CAT_CODE VARCHAR(64) NOT NULL,
  S_YM VARCHAR(16) NOT NULL,
  S_N VARCHAR(10) NOT NULL,
  OP_UN_ID VARCHAR(64) NOT NULL,
  S_Y VARCHAR(8),
  S_M VARCHAR(8),
  IS_SURE VARCHAR(10),
  S_TIME DATE
);
