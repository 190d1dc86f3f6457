-- Main menu tree (MenuTreeLoad, and DefaultTreeLoad's default TreeConfig): MCODE under FMCODE, ordered by MORDER.
CREATE TABLE BK_SYS_MENU (
  MCODE VARCHAR(64) NOT NULL PRIMARY KEY,
  FMCODE VARCHAR(64),
  MNAME VARCHAR(200),
  MDESC VARCHAR(400),
  ICONCLS VARCHAR(100),
  HANDLER TEXT,
  APPENDPARAMS TEXT,
  MORDER INT
);
INSERT INTO BK_SYS_MENU (MCODE, FMCODE, MNAME, MDESC, ICONCLS, HANDLER, APPENDPARAMS, MORDER) VALUES
('menu_xtgl', 'BK_ROOT', '系统管理', '系统管理', 'menu_folder', NULL, NULL, 1),
('menu_xtgl_yhgl', 'menu_xtgl', '用户管理', NULL, 'menu_item', 'openXtglYhgl', NULL, 1),
('menu_xtgl_mmxg', 'menu_xtgl', '修改密码', NULL, 'menu_item', 'openXtglMmxg', NULL, 2);
