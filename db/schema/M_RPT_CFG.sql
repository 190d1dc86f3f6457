-- Middle-table settings of report tables (part "report" owns it; tb counts the rows of a table: RPTABLEID).
CREATE TABLE M_RPT_CFG (
  RPTABLEID VARCHAR(32)
);
-- (report) the middle-table settings of a report table (MRPTServiceAction saveZKCfg/loadZKCfg): CAL_TYPE ROW/COL, the subject keys
-- RPCODE, the filter (FILTERSAVE as SQL, FILTERSHOW/FILTERSTORE/FILTERFORMULA as edited) and the cells not calculated
ALTER TABLE M_RPT_CFG ADD CAL_TYPE VARCHAR(16), ADD RPCODE VARCHAR(64), ADD FILTERSAVE TEXT, ADD FILTERSHOW TEXT, ADD FILTERSTORE TEXT,
  ADD FILTERFORMULA TEXT, ADD NOCALCELLS TEXT;
