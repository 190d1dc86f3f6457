-- Grants to a user (UCODE): permission PCODE of type PMTCODE on resource RESID; PGRECURSIVE 1 grants the resource's whole subtree.
CREATE TABLE BK_UP_P_U (
  UCODE VARCHAR(64) NOT NULL,
  PCODE VARCHAR(64) NOT NULL,
  PMTCODE VARCHAR(64) NOT NULL,
  RESID VARCHAR(64) NOT NULL,
  PGRECURSIVE VARCHAR(8)
);
-- The administrator may use the system's menus (User.getAdminPermission looks for a PRI_MENU grant).
INSERT INTO BK_UP_P_U (UCODE, PCODE, PMTCODE, RESID, PGRECURSIVE) VALUES ('ADMIN', 'PRI_MENU_VIEW', 'PRI_MENU', 'BK_ROOT', '0');
-- (menu/trees) The administrator sees the training menu but menu_jypx_pxjg, and may read the indicator table RS_A01.
INSERT INTO BK_UP_P_U (UCODE, PCODE, PMTCODE, RESID, PGRECURSIVE) VALUES
('ADMIN', 'PRI_JYPX_VIEW', 'PRI_JYPX_MENU', 'menu_jypx', '0'),
('ADMIN', 'PRI_JYPX_VIEW', 'PRI_JYPX_MENU', 'menu_jypx_pxjh', '0'),
('ADMIN', 'PRI_JYPX_VIEW', 'PRI_JYPX_MENU', 'menu_jypx_pxjh_edit', '0'),
('ADMIN', 'IREAD', 'INDEX_PRI_TreeConfig', 'RS_A01', '0');
-- (person) The administrator may read the person subset RS_A17.
INSERT INTO BK_UP_P_U (UCODE, PCODE, PMTCODE, RESID, PGRECURSIVE) VALUES ('ADMIN', 'IREAD', 'INDEX_PRI_TreeConfig', 'RS_A17', '0');
