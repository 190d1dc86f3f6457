-- Formulas across the tables of a report (tb): MTYPE the kind of check ('M', the only one the checks ask for; TableFormulaAction's import names none).
CREATE TABLE BK_TB_TABLESLOGICRELATION (
  FORMULAID VARCHAR(64) NOT NULL PRIMARY KEY,
  RPTID VARCHAR(32),
  RPTTABLES VARCHAR(2000),
  SCRIPT VARCHAR(2000),
  SCRIPTTEXT VARCHAR(2000),
  VALID VARCHAR(8),
  MTYPE VARCHAR(8) DEFAULT 'M',
  FTYPE VARCHAR(16),
  RANGES VARCHAR(2000)
);
