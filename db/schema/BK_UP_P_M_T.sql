-- Permission types; PMTREGRES names the resource tree of a type (used by recursive grants).
CREATE TABLE BK_UP_P_M_T (
  PMTCODE VARCHAR(64) NOT NULL PRIMARY KEY,
  PMTREGRES VARCHAR(64)
);
INSERT INTO BK_UP_P_M_T (PMTCODE, PMTREGRES) VALUES ('PRI_MENU', 'BK_SYS_MENU');
-- (menu/trees) The training menu and the indicator tables as resources.
INSERT INTO BK_UP_P_M_T (PMTCODE, PMTREGRES) VALUES ('PRI_JYPX_MENU', 'BK_RS_TRAIN_MENU'), ('INDEX_PRI_TreeConfig', 'TARGET_MANAGE');
