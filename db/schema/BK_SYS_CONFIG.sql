-- System settings, one a CODE under a group FCODE (part "person": FCODE 'BK_RS_ORDER' holds each subset's row order ASC/DESC in NAME,
-- PersonServiceAction.ZJOrder*); other parts add their columns and rows here.
CREATE TABLE BK_SYS_CONFIG (
  CODE VARCHAR(64) NOT NULL PRIMARY KEY,
  NAME VARCHAR(200),
  FCODE VARCHAR(64),
  VALID INT
);
