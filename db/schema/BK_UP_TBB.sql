-- (script) Report tables (TBB) listed under a menu node MENUCODE in ORDERNUM order: TbbDataServiceAction saves them
-- through the generic Save (fields described in TARGETMENT_MANAGE), deletes them, numbers the next one;
-- TbbQueryServiceAction lists them through the query view SEARCH_TBB.
CREATE TABLE BK_UP_TBB (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  MENUCODE VARCHAR(64),
  NAME VARCHAR(200),
  ORDERNUM INT
);
