-- (forms) Annual training plan notices (EnlargeBaseServiceAction.moreEditReleaseService): C_UNITID the unit it came from.
CREATE TABLE TB_TRM_NOTICEPLAN (
  C_OID_NOTICEPLAN VARCHAR(64) NOT NULL PRIMARY KEY,
  C_UNITID VARCHAR(64)
);
-- (seed) C_STATE the notice's state, which the release sets (moreEditReleaseService), as TB_TRM_NOTICE's.
ALTER TABLE TB_TRM_NOTICEPLAN ADD C_STATE VARCHAR(10);
