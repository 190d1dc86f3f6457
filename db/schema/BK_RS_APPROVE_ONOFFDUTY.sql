-- (org) Working-hours settings (ApproveAction.selDateOnandOffduty answers their ids).
CREATE TABLE BK_RS_APPROVE_ONOFFDUTY (
  ID VARCHAR(64) NOT NULL PRIMARY KEY
);
