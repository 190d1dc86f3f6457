-- Units chosen for collecting a report (tb).
CREATE TABLE BK_TB_SEL_UN (
  AD_UN_CODE VARCHAR(64),
  AD_DATADATE VARCHAR(16),
  AD_RPTID VARCHAR(32),
  AD_SEL_UN TEXT
);
