-- Permissions.
CREATE TABLE BK_UP_P (
  PCODE VARCHAR(64) NOT NULL PRIMARY KEY,
  PNAME VARCHAR(100)
);
INSERT INTO BK_UP_P (PCODE, PNAME) VALUES ('PRI_MENU_VIEW', '菜单浏览');
-- (menu/trees) View of the training menu (MenuAction) and read of an indicator table (TreeDataServiceAction's Excel tree).
INSERT INTO BK_UP_P (PCODE, PNAME) VALUES ('PRI_JYPX_VIEW', '培训菜单浏览'), ('IREAD', '指标读取');
