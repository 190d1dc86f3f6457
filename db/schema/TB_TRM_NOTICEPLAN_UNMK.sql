-- (forms) Units a plan notice was released to (EnlargeBaseServiceAction.getReleaseUnmk).
CREATE TABLE TB_TRM_NOTICEPLAN_UNMK (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  NOTICEPLAN_ID VARCHAR(64),
  UNIT_ID VARCHAR(64)
);
