-- (script) Saved common conditions of the queries: folders (CTYPE 'D') and conditions under FCONID (BK_ROOT at top),
-- per main table MAINCODE and unit UNITCODE ('SYSTEM' for the administrator); CommonCondAction and BshFormulaAction.
CREATE TABLE BK_CX_COMMON_CON (
  CONID VARCHAR(64) NOT NULL PRIMARY KEY,
  CONNAME VARCHAR(200),
  MAINCODE VARCHAR(64),
  UNITCODE VARCHAR(64),
  FILTERFORMULA TEXT,
  FILTERSHOW TEXT,
  FILTERSTORE TEXT,
  FILTERSAVE TEXT,
  FCONID VARCHAR(64),
  CTYPE VARCHAR(10),
  CORDER INT
);
