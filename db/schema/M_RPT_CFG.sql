-- Middle-table settings of report tables (part "report" owns it; tb counts the rows of a table: RPTABLEID).
CREATE TABLE M_RPT_CFG (
  RPTABLEID VARCHAR(32)
);
