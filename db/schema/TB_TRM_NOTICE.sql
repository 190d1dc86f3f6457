-- (forms) Training plan notices (EnlargeBaseServiceAction.moreEditService): C_STATE '1' once sent to the units
-- (TB_TRM_NOTICE_UNMK).
CREATE TABLE TB_TRM_NOTICE (
  C_OID_NOTICE VARCHAR(64) NOT NULL PRIMARY KEY,
  C_TITLE VARCHAR(200),
  C_STATE VARCHAR(10)
);
INSERT INTO TB_TRM_NOTICE (C_OID_NOTICE, C_TITLE, C_STATE) VALUES
('N0001', '年度培训计划上报通知', '1'),
('N0002', '专项培训计划上报通知', '0');
