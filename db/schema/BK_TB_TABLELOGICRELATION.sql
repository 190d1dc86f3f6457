-- Formulas inside one report table (tb): FTYPE row/col/cell, RANGES the rows or columns @ runs over, MTYPE the kind of check ('M', the only one the checks ask for; TableFormulaAction's import names none).
CREATE TABLE BK_TB_TABLELOGICRELATION (
  FORMULAID VARCHAR(64) NOT NULL PRIMARY KEY,
  RPTID VARCHAR(32),
  RPTTABLE VARCHAR(32),
  FTYPE VARCHAR(16),
  SCRIPT VARCHAR(2000),
  SCRIPTTEXT VARCHAR(2000),
  RANGES VARCHAR(2000),
  VALID VARCHAR(8),
  MTYPE VARCHAR(8) DEFAULT 'M',
  FORMULA VARCHAR(2000)
);
