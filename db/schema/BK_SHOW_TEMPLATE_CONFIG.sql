-- Cells of a person form template: sheet P, column X, row Y shows field FNAME of table TBNAME;
-- K 0 one value (tables ending in 01 by ID, others by SID), 1 a column of rows, 2 a row of rows (PersonFormDataServiceAction).
CREATE TABLE BK_SHOW_TEMPLATE_CONFIG (
  TCODE VARCHAR(64) NOT NULL,
  P INT NOT NULL,
  X INT NOT NULL,
  Y INT NOT NULL,
  K INT,
  TBNAME VARCHAR(64),
  FNAME VARCHAR(64),
  PRIMARY KEY (TCODE, P, X, Y)
);
INSERT INTO BK_SHOW_TEMPLATE_CONFIG (TCODE, P, X, Y, K, TBNAME, FNAME) VALUES
('T_PERSON', 0, 1, 1, 0, 'RS_A01', 'A0101'),
('T_PERSON', 0, 3, 1, 0, 'RS_A01', 'NID'),
('T_PERSON', 0, 1, 4, 2, 'RS_A17', 'A1915'),
('T_PERSON', 0, 2, 4, 2, 'RS_A17', 'A1920');
INSERT INTO BK_SHOW_TEMPLATE_CONFIG (TCODE, P, X, Y, K, TBNAME, FNAME) VALUES
('T_EXPERT', 0, 1, 1, 0, 'TB_EXPERT_DATABASE', 'C_EXPERTSTATUSTYPE'),
('T_EXPERT', 0, 2, 1, 0, 'TB_EXPERT_DATABASE', 'C_STATUS');
