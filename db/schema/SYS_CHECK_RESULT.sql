-- (script) Check result of a table in an area (CheckDao.updateCheckResult): CHECKSTATUS '1' all passed.
CREATE TABLE SYS_CHECK_RESULT (
  TABLECODE VARCHAR(64),
  ADDVCD VARCHAR(20),
  CHECKTYPE VARCHAR(20),
  CHECKSTATUS VARCHAR(10)
);
