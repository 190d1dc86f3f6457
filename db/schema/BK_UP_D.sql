-- Departments of the user management (FDCODE the parent department).
CREATE TABLE BK_UP_D (
  DCODE VARCHAR(64) NOT NULL PRIMARY KEY,
  DNAME VARCHAR(100),
  FDCODE VARCHAR(64)
);
-- (script) OrgDataServiceAction.SaveOrgService stores the name's spellings (pinyin) with the department.
ALTER TABLE BK_UP_D ADD COLUMN FULLSPELL VARCHAR(400), ADD COLUMN FIRSTSPELL VARCHAR(100), ADD COLUMN FIRSTGBALPHA VARCHAR(10);
