-- (script) Cells of a form FC: area A, sheet P, row X, column Y of the field CNAME; FormulaServiceAction
-- getPositionService finds where a check formula's fields stand, CheckDao lists the forms (FC).
CREATE TABLE BK_SYS_F_CF_CELLS (
  FC VARCHAR(64),
  A VARCHAR(20),
  P INT,
  X INT,
  Y INT,
  CNAME VARCHAR(200)
);
INSERT INTO BK_SYS_F_CF_CELLS (FC, A, P, X, Y, CNAME) VALUES
('Q601', '1', 1, 3, 2, 'AMOUNT'),
('Q601', '1', 1, 3, 1, 'OBJNAME');
-- (data) the form template's cell settings (FormTemplateDAO.updateTemplate, SysFIndexServiceAction.SaveTemplateService):
-- CORDER the cell's order in its form, K how it is merged (V down, H across, N not), N how many cells it spans, STATUS 1 in
-- use / 0 covered by a merged cell.
ALTER TABLE BK_SYS_F_CF_CELLS ADD CORDER INT, ADD K VARCHAR(1), ADD N INT, ADD STATUS INT DEFAULT 1;
