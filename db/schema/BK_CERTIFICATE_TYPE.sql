-- (forms) Certificate types of a unit (OCODE): TID 'T' and four digits, TRUN '1' = in use, OID the order.
CREATE TABLE BK_CERTIFICATE_TYPE (
  TID VARCHAR(64) NOT NULL PRIMARY KEY,
  TNAME VARCHAR(200),
  OCODE VARCHAR(64),
  TRUN VARCHAR(10),
  OID INT
);
INSERT INTO BK_CERTIFICATE_TYPE (TID, TNAME, OCODE, TRUN, OID) VALUES
('T0001', '学历证书', '001', '1', 1),
('T0002', '学位证书', '001', '1', 2),
('T0003', '旧版证书', '001', '0', 3);
