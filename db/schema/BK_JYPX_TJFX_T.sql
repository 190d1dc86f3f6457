-- (org) Saved training statistics (JypxAction jdtj_/tytj_), laid out as the statistics analyses: TJTYPE the kind, HXINDEX/ZXINDEX the row/column indexes,
-- FL the class (DIC_RS_TJCXFL), UNITCODE owner ('SYSTEM' shared); their items in BK_JYPX_TJFX_TSUBS.
CREATE TABLE BK_JYPX_TJFX_T (
  TJFXSELID VARCHAR(64) NOT NULL PRIMARY KEY,
  TJTYPE VARCHAR(20),
  TJFXNAME VARCHAR(200),
  MAINCODE VARCHAR(64),
  CAL_TYPE VARCHAR(10),
  UNITCODE VARCHAR(64),
  SETTING_STORE TEXT,
  HXINDEX TEXT,
  ZXINDEX TEXT,
  NMTYPE VARCHAR(64),
  FL VARCHAR(64)
);
