-- (org) A person's monthly performance bonus base (SID = RS_A01.ID; AJS0507 year, AJS0508 month, AJS0502 the base), read by WorkProgressAction.queryWp.
CREATE TABLE RS_AJS05 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  AJS0502 DECIMAL(12,2),
  AJS0507 VARCHAR(4),
  AJS0508 VARCHAR(2)
);
