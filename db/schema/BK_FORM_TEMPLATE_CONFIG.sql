-- (forms) Cells of a form template: sheet P, column X, row Y of template TCODE hold field TABLECOLUMN of table TABLECODE
-- (TARGETMENT_MANAGE CODE/FCODE; a template's own fields are C1, C2, ... of table BK_FORM_<TCODE>, see createSaveColumn).
-- K 0 one value; 1 KNUM rows of a subset downwards from Y; 2 KNUM rows of a subset rightwards from X.
-- INPUTTYPE '0' filled in, '1' filled in with an operation mode OPDATA, '2' shown only, '3' a label with no field.
-- ISHOWCOLUMN '1' shown as a column of the filled forms' grid (order SHOWORDER); RPXY 'P;X;Y' a cell this one is related
-- to, RDRAGIN '1' its value is carried in; CNAME the cell's title; EXPCLASS the class of
-- com.lantaria.formtemplate.processor that turns the person's rows into the cell's value (blank: CommonExp).
CREATE TABLE BK_FORM_TEMPLATE_CONFIG (
  TCODE VARCHAR(64) NOT NULL,
  P INT NOT NULL,
  X INT NOT NULL,
  Y INT NOT NULL,
  K INT DEFAULT 0,
  KNUM INT DEFAULT 1,
  TABLECODE VARCHAR(64),
  TABLECOLUMN VARCHAR(64),
  CNAME VARCHAR(200),
  INPUTTYPE VARCHAR(2) DEFAULT '0',
  OPDATA VARCHAR(10),
  ISHOWCOLUMN VARCHAR(2) DEFAULT '0',
  SHOWORDER INT,
  RPXY VARCHAR(64),
  RDRAGIN VARCHAR(2),
  EXPCLASS VARCHAR(100),
  PRIMARY KEY (TCODE, P, X, Y)
);
INSERT INTO BK_FORM_TEMPLATE_CONFIG (TCODE, P, X, Y, K, KNUM, TABLECODE, TABLECOLUMN, CNAME, INPUTTYPE, ISHOWCOLUMN, SHOWORDER) VALUES
('FT0101', 0, 1, 1, 0, 1, 'RS_A01', 'A0101', '姓名', '0', '1', 1),
('FT0101', 0, 3, 1, 0, 1, 'RS_A01', 'A0104', '性别', '0', '1', 2),
('FT0101', 0, 1, 2, 0, 1, 'RS_A01', 'A0184', '身份证号', '0', '0', 3),
('FT0101', 0, 0, 4, 1, 3, 'RS_A17', 'A1915', '所在单位', '0', '0', 4),
('FT0101', 0, 1, 4, 1, 3, 'RS_A17', 'A1920', '职务', '0', '0', 5);
