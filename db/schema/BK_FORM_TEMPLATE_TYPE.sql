-- (forms) Types of the form templates (FormTemplateAction: the top tree, FormTypeSaveService): ID the type, UCODE its
-- owner ('ADMIN' or a root unit id), ICONCLS the tree icon, ORDERID the order. Its business types: BK_FORM_TEMPLATE_CDWTYPE.
CREATE TABLE BK_FORM_TEMPLATE_TYPE (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  NAME VARCHAR(200),
  UCODE VARCHAR(64),
  ICONCLS VARCHAR(64),
  ORDERID INT
);
INSERT INTO BK_FORM_TEMPLATE_TYPE (ID, NAME, UCODE, ICONCLS, ORDERID) VALUES
('FT01', '人员信息采集', 'ADMIN', '', 1);
