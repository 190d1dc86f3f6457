-- (report) Data table of report table MN01001 (calculated from the middle tables by MRPTCALServiceAction.calMiddle2TbService):
-- one row a table row (ROWSID) of a unit and year (DATADATE), J<column>.
CREATE TABLE MN01001 (
  ROWSID VARCHAR(20),
  UNITID VARCHAR(64),
  DATADATE VARCHAR(16),
  J1 VARCHAR(50),
  J2 VARCHAR(50)
);
