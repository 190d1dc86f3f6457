-- Training menu tree (com.lantaria.menu.action.MenuAction): node MCODE under parent FMCODE, ordered by MORDER.
CREATE TABLE BK_RS_TRAIN_MENU (
  MCODE VARCHAR(64) NOT NULL PRIMARY KEY,
  FMCODE VARCHAR(64),
  MNAME VARCHAR(200),
  MDESC VARCHAR(400),
  ICONCLS VARCHAR(100),
  HANDLER TEXT,
  APPENDPARAMS TEXT,
  MORDER INT
);
INSERT INTO BK_RS_TRAIN_MENU (MCODE, FMCODE, MNAME, MDESC, ICONCLS, HANDLER, APPENDPARAMS, MORDER) VALUES
('menu_jypx', 'BK_ROOT', '教育培训', '教育培训', 'menu_folder', NULL, NULL, 1),
('menu_jypx_pxjh', 'menu_jypx', '培训计划', '培训计划管理', 'menu_folder', NULL, NULL, 1),
('menu_jypx_pxjh_edit', 'menu_jypx_pxjh', '编制培训计划', NULL, 'menu_item', 'openJypxPxjh', 'type=edit', 1),
('menu_jypx_pxjg', 'menu_jypx', '培训机构', NULL, 'menu_item', 'openJypxPxjg', NULL, 2);
