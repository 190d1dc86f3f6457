-- The items a salary report (LISTID, e.g. gzt, gzqmb) shows, in order ORD (CustomViewSeriviceAction):
-- VALID 'true' the report's own items, 'false' those just chosen (saveSalCustomView), USERCODE who chose them.
CREATE TABLE BK_SAL_REPORT_SIGN (
  LISTID VARCHAR(64),
  TARGETCODE VARCHAR(64),
  USERCODE VARCHAR(64),
  VALID VARCHAR(10),
  ORD INT
);
