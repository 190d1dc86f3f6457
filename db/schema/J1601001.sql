-- Data table of report table J1601001 (tb): one row a table row (ROWSID) of a unit and year (DATADATE), J<column>.
CREATE TABLE J1601001 (
  ROWSID VARCHAR(20),
  UNITID VARCHAR(64),
  DATADATE VARCHAR(16),
  J1 VARCHAR(50),
  J2 VARCHAR(50)
);
INSERT INTO J1601001 (ROWSID, UNITID, DATADATE, J1, J2) VALUES ('1', '001', '2025', '10', '3'), ('2', '001', '2025', '6', '1');
