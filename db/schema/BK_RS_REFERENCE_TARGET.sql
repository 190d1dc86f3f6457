-- Target tables a unit picked for a business code (ReferenceTargetsAction): TARGETS the TARGET_MANAGE codes, comma-separated.
CREATE TABLE BK_RS_REFERENCE_TARGET (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  OPERCODE VARCHAR(64),
  TARGETS VARCHAR(2000),
  XZQHCODE VARCHAR(64)
);
