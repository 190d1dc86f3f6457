-- (org) Training plans of a unit (NID; MID the department): A1101A name, A1100A year, A1100B filing state ('2' filed back,
-- '3' taken into the year's plan: JypxAction setBbstate/setBbstatey), A1113A/A1135A/A1135B kind and form, A1112 hours,
-- A1114 start, A1118 content, A1121 budget, A1167 persons.
CREATE TABLE BK_RS_JY_PXJH (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  NID VARCHAR(64),
  MID VARCHAR(64),
  A1101A VARCHAR(200),
  A1100A VARCHAR(4),
  A1100B VARCHAR(10),
  A1113A VARCHAR(64),
  A1135A VARCHAR(64),
  A1135B VARCHAR(64),
  A1112 VARCHAR(20),
  A1114 VARCHAR(20),
  A1118 VARCHAR(500),
  A1121 VARCHAR(20),
  A1167 VARCHAR(20),
  REMARK VARCHAR(500),
  STATE VARCHAR(10)
);
