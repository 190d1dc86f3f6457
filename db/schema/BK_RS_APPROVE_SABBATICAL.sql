-- (org) Holiday schemes (ApproveAction.TreeDataSabbatical): STATE 1 = in use, SIGN 0 = days off (synchronSabbaticalDateData takes those).
CREATE TABLE BK_RS_APPROVE_SABBATICAL (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  NAME VARCHAR(200),
  STATE VARCHAR(10),
  SIGN VARCHAR(10),
  ORDERID INT
);
INSERT INTO BK_RS_APPROVE_SABBATICAL (ID, NAME, STATE, SIGN, ORDERID) VALUES
('SAB01', '法定节假日', '1', '0', 1),
('SAB02', '调休上班日', '1', '1', 2);
