-- (forms) Filled forms of a template: ICODE the filled form, USERID the person it is for, UCODE who filled it ('ADMIN' or a
-- root unit id), TBUSINESS its business type; ISTATE '0' to submit, '1' submitted, '2' examined; IEFFECTIVE '1' confirmed
-- effective (only those go into the business tables); TEMPLATEINFO the cells' values [{P,X,Y,VALUE}], APPENDINFO the extra
-- values of a temporary save; IDATETIME/IUSERNAME when and by whom it was last filled or examined.
CREATE TABLE BK_FORM_TEMPLATE_INDENT (
  TCODE VARCHAR(64) NOT NULL,
  ICODE VARCHAR(64) NOT NULL,
  USERID VARCHAR(64),
  UCODE VARCHAR(64),
  TBUSINESS VARCHAR(64),
  ISTATE VARCHAR(2) DEFAULT '0',
  IEFFECTIVE VARCHAR(2),
  TEMPLATEINFO LONGTEXT,
  APPENDINFO LONGTEXT,
  IDATETIME DATETIME,
  IUSERNAME VARCHAR(100),
  PRIMARY KEY (TCODE, ICODE)
);
