-- (org) Training needs reported by a unit (NID; MID the department): A1101 the project, A1131A number, A1166 kind, A1114 start,
-- A1188 form, A1102 hours, A1113A the day reported, A1121 budget, A1167 persons, A1167A remark; A1100B '1' approved, '2' refused
-- (JypxAction setPxxqsp / setPxxqNoagree; an approved need goes into next year's plan BK_RS_PXJHSKY).
CREATE TABLE BK_RS_PXXQSKY (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  NID VARCHAR(64),
  MID VARCHAR(64),
  A1101 VARCHAR(200),
  A1131A VARCHAR(64),
  A1166 VARCHAR(64),
  A1114 VARCHAR(20),
  A1188 VARCHAR(64),
  A1102 VARCHAR(20),
  A1113A DATE,
  A1121 VARCHAR(20),
  A1167 VARCHAR(20),
  A1167A VARCHAR(500),
  A1100B VARCHAR(10)
);
