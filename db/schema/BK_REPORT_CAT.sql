-- (report) Categories of the custom report tables by year (CTableCategoryAction); CT_DEFINE.INDUSTRYTYPE names the category.
CREATE TABLE BK_REPORT_CAT (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  NAME VARCHAR(200),
  YEAR VARCHAR(10),
  ORDERID INT
);
INSERT INTO BK_REPORT_CAT (ID, NAME, YEAR, ORDERID) VALUES
('CAT01', '人员统计', '2025', 1),
('CAT02', '机构统计', '2025', 2),
('CAT03', '人员统计', '2024', 1);
