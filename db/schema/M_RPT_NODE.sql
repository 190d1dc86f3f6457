-- (report) Settings of a report table's row or column (R_C ROW/COL, SEQNUM the row/column id of the table) for its calculation from the
-- middle tables (MRPTServiceAction saveNodeCfg/loadNodeCfg, MRPTCALServiceAction): filter, calculation (CAL_TYPE, CAL_FORMULA), decimals;
-- PRIVATE_RANKS 'M' or empty = shared, else the unit whose own setting it is; FNODEID the setting it refines.
CREATE TABLE M_RPT_NODE (
  NODEID VARCHAR(64) NOT NULL PRIMARY KEY,
  FNODEID VARCHAR(64),
  RPCODE VARCHAR(64),
  RPTABLEID VARCHAR(32),
  SEQNUM VARCHAR(32),
  R_C VARCHAR(8),
  PRIVATE_RANKS VARCHAR(64),
  FILTERSAVE TEXT,
  FILTERSHOW TEXT,
  FILTERSTORE TEXT,
  FILTERFORMULA TEXT,
  CAL_TYPE VARCHAR(16),
  CAL_DECIMALNUM INT,
  CAL_FORMULA TEXT,
  CAL_SHOW TEXT
);
