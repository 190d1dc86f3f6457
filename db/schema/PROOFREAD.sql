-- State of a unit's report of a year (tb): STATE checked (1 passed), DESCSTATE described, COLLECT collected.
CREATE TABLE PROOFREAD (
  UNITID VARCHAR(64),
  RPTID VARCHAR(32),
  DATADATE VARCHAR(16),
  STATE INT,
  DESCSTATE INT,
  COLLECT INT
);
