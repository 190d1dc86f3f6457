-- Units of the statistics (report part's DealMdbServiceAction lists them with the counts of their middle-table rows;
-- tb's ExpImpAction loads and renumbers them): ID, SID the parent unit, NAME.
CREATE TABLE TJ_UN (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  SID VARCHAR(64),
  NAME VARCHAR(200)
);
INSERT INTO TJ_UN (ID, SID, NAME) VALUES
('001', '0', '示范单位');
