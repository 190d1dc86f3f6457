-- Printed cover of a unit's report (tb, RptCoverAction); UNITID 'Jcell01' holds the report's default cover.
CREATE TABLE XSSTATISTICRPTCOVER (
  RPTID VARCHAR(32),
  UNITID VARCHAR(64),
  TEMPLATE VARCHAR(2000),
  DATATABLENAME VARCHAR(32)
);
