-- (data) Learned matches of the Excel import: SOURCEVALUE (Excel text) -> COMPVALUE; TYPE 1 = field names, 2 = dictionary items.
CREATE TABLE BK_EXCEL_LEARNLIB (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SOURCEVALUE VARCHAR(200),
  COMPVALUE VARCHAR(200),
  VALID VARCHAR(1),
  TYPE VARCHAR(1)
);
