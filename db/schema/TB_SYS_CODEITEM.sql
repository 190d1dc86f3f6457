-- (data) Code items kept in one table (dictionaries of TABLETYPE 4 flat / 5 tree, C_TYPECODE = the dictionary code):
-- C_PARANTID is the parent's C_OID_CODEITEM, -1 at the top. Read by the dictionary load and the system export.
CREATE TABLE TB_SYS_CODEITEM (
  C_OID_CODEITEM INT NOT NULL PRIMARY KEY,
  C_CODE VARCHAR(50),
  C_NAME VARCHAR(200),
  C_TYPECODE VARCHAR(64),
  C_PARANTID INT
);
