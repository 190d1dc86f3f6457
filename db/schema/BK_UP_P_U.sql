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
