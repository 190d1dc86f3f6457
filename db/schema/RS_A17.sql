-- Work history of a person (résumé lines, PersonJianliAction): SID = RS_A01.ID, A1905 from, A1910 to, A1915 unit, A1920 post;
-- SYS002 the row's place in the person's sorted subset, SYS001 1 on the last (PersonSortAction.setSubSort).
CREATE TABLE RS_A17 (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  A1905 DATE,
  A1910 DATE,
  A1915 VARCHAR(200),
  A1920 VARCHAR(200),
  SYS001 INT,
  SYS002 INT
);
INSERT INTO RS_A17 (ID, SID, A1905, A1910, A1915, A1920) VALUES
('J0001', 'P0001', '2010-03-01', '2015-06-30', '第一中学', '教师'),
('J0002', 'P0001', '2015-07-01', NULL, '教育局', '科员');
