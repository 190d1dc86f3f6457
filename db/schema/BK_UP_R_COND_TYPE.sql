-- (script) The kinds of data rule a role uses (UdgrpmServiceAction.savePriType / getPriType).
CREATE TABLE BK_UP_R_COND_TYPE (
  RCODE VARCHAR(64) NOT NULL,
  RTYPE VARCHAR(64) NOT NULL,
  PRIMARY KEY (RCODE, RTYPE)
);
