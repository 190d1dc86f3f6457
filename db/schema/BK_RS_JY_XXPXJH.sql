-- (org) Special training plans of a unit (JypxAction setZZBbstate/setZZBbstatey, ZZSubmit/ZZBackExamineDataService): A1104 name,
-- A1166 kind, A1131A institution, A1161 sessions, A1100A year, A1100B filing state ('2' sent back, '3' taken into the year's list).
CREATE TABLE BK_RS_JY_XXPXJH (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  NID VARCHAR(64),
  MID VARCHAR(64),
  A1104 VARCHAR(200),
  A1113A VARCHAR(64),
  A1131A VARCHAR(200),
  A1114 VARCHAR(20),
  A1166 VARCHAR(64),
  A1135A VARCHAR(64),
  A1161 VARCHAR(20),
  A1118 VARCHAR(500),
  REMARK VARCHAR(500),
  A1100A VARCHAR(4),
  A1100B VARCHAR(10),
  STATE VARCHAR(10)
);
