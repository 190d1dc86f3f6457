-- Units whose reports a unit collects, per period (RPID) and report (TBID) (tb).
CREATE TABLE TB_SET_UNIT (
  RPID VARCHAR(32),
  TBID VARCHAR(32),
  TBUNITID VARCHAR(64),
  UNITID VARCHAR(64)
);
