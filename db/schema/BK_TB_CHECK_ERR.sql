-- (script) Rows that failed a rule of the data checks (CheckBO / SBCheckBo, CheckDataAction): ID the person,
-- TB the check ('0' comprehensive, '1' data to report), NID the person's unit, USERNID the checking user's unit,
-- TP the level ('M' mandatory, 'O' rationality), TABLECODE / FIELDCODE where, ERRMSG what; read by FormEditDao.
CREATE TABLE BK_TB_CHECK_ERR (
  ID VARCHAR(64),
  TB VARCHAR(10),
  NID VARCHAR(64),
  USERNID VARCHAR(64),
  TP VARCHAR(10),
  TABLECODE VARCHAR(64),
  FIELDCODE VARCHAR(64),
  ERRMSG VARCHAR(400)
);
