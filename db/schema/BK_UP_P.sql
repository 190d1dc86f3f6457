-- Permissions.
CREATE TABLE BK_UP_P (
  PCODE VARCHAR(64) NOT NULL PRIMARY KEY,
  PNAME VARCHAR(100)
);
INSERT INTO BK_UP_P (PCODE, PNAME) VALUES ('PRI_MENU_VIEW', '菜单浏览');
-- (menu/trees) View of the training menu (MenuAction) and read of an indicator table (TreeDataServiceAction's Excel tree).
INSERT INTO BK_UP_P (PCODE, PNAME) VALUES ('PRI_JYPX_VIEW', '培训菜单浏览'), ('IREAD', '指标读取');
-- (script) The permission type a permission belongs to (UdgrpmServiceAction's grant trees list the permissions of a type).
ALTER TABLE BK_UP_P ADD COLUMN PMTCODE VARCHAR(64);
UPDATE BK_UP_P SET PMTCODE = 'PRI_MENU' WHERE PCODE = 'PRI_MENU_VIEW';
UPDATE BK_UP_P SET PMTCODE = 'PRI_JYPX_MENU' WHERE PCODE = 'PRI_JYPX_VIEW';
UPDATE BK_UP_P SET PMTCODE = 'INDEX_PRI_TreeConfig' WHERE PCODE = 'IREAD';
