-- Cost statistics systems (salary, CyServiceAction): CY_CODE its kind (BK_SAL_CY_TYPE), TBNAME names its data
-- table BK_SAL_CY_<TBNAME>, MAX_COL the last column number given to an item.
CREATE TABLE BK_SAL_CY (
  CAT_CODE VARCHAR(64) NOT NULL PRIMARY KEY,
  CAT_NAME VARCHAR(200),
  CAT_SCOPE VARCHAR(64),
  CY_CODE VARCHAR(64),
  ORDERID VARCHAR(10),
  MAX_COL VARCHAR(10),
  TBNAME VARCHAR(64)
);
